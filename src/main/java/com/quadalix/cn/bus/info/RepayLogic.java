/*
 * Fetches the repayment list of the open customer and business from the server and keeps the
 * ordered id list that RepayAdapter reads. The parsed answer fills RepayDataManager; when it
 * matches the open business, the id list is replaced, the business info is refreshed and the
 * adapter is notified. A tap opens the repayment detail screen, and certain result codes on return
 * trigger a fresh fetch.
 */
package com.quadalix.cn.bus.info;

import android.content.Intent;

import com.quadalix.cn.customer.repay.RepayDataManager;
import com.quadalix.cn.customer.repay.RepayInfoActivity;
import com.quadalix.cn.customer.repay.RepayJsonManager;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class RepayLogic {

    private BusInfoActivity mActivity;
    private TeamApplication mApp;
    private BusInfoLogic mLogic;
    private ArrayList<Integer> mRepayList;
    private RepayJsonManager mJsonManager;
    private RepayDataManager mRepayData;

    protected RepayLogic(BusInfoActivity mActivity, BusInfoLogic mLogic) {

        this.mActivity = mActivity;
        this.mLogic = mLogic;
        mApp = (TeamApplication) mActivity.getApplication();
        mRepayList = new ArrayList<Integer>();
        mJsonManager = new RepayJsonManager(mApp);
        mRepayData = new RepayDataManager();
    }

    protected ArrayList<Integer> getRepayList() {
        return mRepayList;
    }

    protected RepayDataManager getRepayData() {
        return mRepayData;
    }

    protected void onGetCustomerRepayList() {

        byte[] data = mJsonManager.onGetCustomerRepayList(mLogic.getBusItem().getCustomer_id(),
                mLogic.getBusItem().getBusiness_id());
        mApp.getTcpManager().onAddSendData(false, data);
    }

    protected void onRevGetCustomerRepayList(String json) {

        // results holds a code, a flag, the customer id and the business id. Only a code below
        // 20000, flag 1 and both ids matching the open business change the list, so answers for
        // another business are dropped.
        int[] results = mJsonManager.onRevGetCustomerRepayList(json, mLogic.getBusItem(), mRepayData);

        if (results[0] < 20000) {
            if (results[1] == 1 && results[2] == mLogic.getBusItem().getCustomer_id() && results[3] == mLogic.getBusItem().getBusiness_id()) {
                // Clears before copying, so the list mirrors the manager's id order with no
                // leftovers from earlier answers.
                mRepayList.clear();
                mRepayList.addAll(mRepayData.getRepayIdList());
                mLogic.onSetBusinessInfo();
                mActivity.onNotifyRepaySetChanged();
            }
        }
    }

    protected void onItemClick(int index) {

        // An index outside the list opens nothing.
        if (index >= 0 && index < mRepayList.size()) {
            int repay_id = mRepayList.get(index);
            Intent intent = new Intent(mActivity, RepayInfoActivity.class);
            intent.putExtra("KEY_REPAY_ID", repay_id);
            mActivity.startActivityForResult(intent, 2721);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result 2722 from the detail screen, or 10088 after any request, reloads the list from
        // the server.
        if (requestCode == 2721 && resultCode == 2722) {
            onGetCustomerRepayList();
        } else if (resultCode == 10088) {
            onGetCustomerRepayList();
        }
    }

}

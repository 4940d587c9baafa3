/*
 * Drives the detail rows of a business-opportunity screen for BusInfoActivity. Taps become intents
 * to editor screens, the dialer or SMS, clipboard copies, or date pickers. Picked dates are
 * written into the business item or the contract item, queued to the server over TCP, and the list
 * is redrawn. Most edit actions return early unless the signed-in user's id equals the business
 * leader's id. mConItem starts empty and is replaced in onRevGetBusinessInfo by the business's
 * first contract, filled from SQLite and then re-requested; results from launched screens come
 * back through onActivityResult.
 */
package com.quadalix.cn.bus.info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessInfoEditActivity;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.business.SellStepSelectedActivity;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contacts.ContactsDetailInfoActivity;
import com.quadalix.cn.customer.contract.ContractFileActivity;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.InfoDataEditActivity;
import com.quadalix.cn.customer.contract.StatusActivity;
import com.quadalix.cn.customer.info.CustomerDataActivity;
import com.quadalix.cn.customer.manage.BusLeaderActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Holds no business data of its own: the business item always comes from mLogic.getBusItem(), and
 * only the contract item is kept here.
 */
public class DetailLogic {

    /**
     * Until onRevGetBusinessInfo finds a contract, this is a blank ContractItem, so contract
     * actions send whatever id a blank item holds.
     */
    private ContractItem mConItem;			// 合同实体类
    private ClipboardManager cmb;			// 剪切板服务
    private TeamToast mToast;				// 弹出文字工具类
    private BusInfoActivity mActivity;		// 商机详情页面
    private BusInfoLogic mLogic;			// 商机详情页逻辑处理类
    private CustomerJsonManager mJsonManager;// 客户模块tcp发送数据类
    private TeamApplication mApp;

    /**
     * The cast works because the platform clipboard service is an
     * android.content.ClipboardManager, which extends the older android.text class used here.
     */
    protected DetailLogic(BusInfoActivity activity, BusInfoLogic logic) {
        this.mActivity = activity;
        this.mLogic = logic;
        this.mApp = (TeamApplication) activity.getApplication();
        this.mToast = TeamToast.getToast(activity);
        this.mJsonManager = new CustomerJsonManager(mApp);
        this.mConItem = new ContractItem();
        this.cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    protected ContractItem getConItem() {
        return mConItem;
    }

    /**
     * Request code 1 is shared by every contract editor; onActivityResult does not test for it and
     * reacts only to result codes.
     */
    protected void onGotConFile() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, ContractFileActivity.class);
        intent.putExtra("contract_id", mConItem.getCon_id());
        mActivity.startActivityForResult(intent, 1);
    }

    protected void onGotCtm() {
        Intent intent = new Intent(mActivity, CustomerDataActivity.class);
        intent.putExtra("customer_id", mLogic.getBusItem().getCustomer_id());
        mActivity.startActivity(intent);
    }

    /**
     * Only the first contact in the business's list is opened; with no contacts the tap does
     * nothing.
     */
    protected void onGotCtt() {
        if(mLogic.getBusItem().getContacterListSize()>0){
            Intent intent = new Intent(mActivity, ContactsDetailInfoActivity.class);
            intent.putExtra("contacter_id", mLogic.getBusItem().getContacterListItem(0));
            mActivity.startActivity(intent);
        }
    }

    /**
     * The dialog title is the first contact's mobile number, and entries 5, 6 and 7 are added in
     * that order; dialog id 0L is passed so the activity can tell this dialog apart.
     */
    protected void onClickPhone() {
        if(mLogic.getBusItem().getContacterListSize()>0){
            ListDialogData data = new ListDialogData();
            int ctt_id = mLogic.getBusItem().getContacterListItem(0);
            ContacterItem mCttItem = mApp.getCustomerData().getContacterMap(ctt_id);
            data.setTitle(mCttItem.getMobile());
            data.addNameList(5);
            data.addNameList(6);
            data.addNameList(7);
            mActivity.onShowDialog(0L, data);
        }
    }

    /**
     * ACTION_CALL dials at once rather than opening the dialer, which needs the CALL_PHONE
     * permission; a null or empty number is ignored.
     */
    protected void onGotPhone(String phone) {
        if(TextUtils.isEmpty(phone)){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        mActivity.startActivity(intent);
    }

    /**
     * The smsto: URI opens a messaging app addressed to the number, without sending anything.
     */
    protected void onGotSMS(String phone) {
        if(TextUtils.isEmpty(phone)){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        mActivity.startActivity(intent);
    }

    /**
     * Unlike calling and SMS, the string is copied without an empty check.
     */
    protected void onCopyPhone(String phone) {
        cmb.setText(phone);
    }

    /**
     * Name and money use the same editor, told apart by modify_type 1 here and 2 in onEditMoney;
     * request code 10030 is the one onActivityResult pairs with result 10031.
     */
    protected void onEditName(){
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, BusinessInfoEditActivity.class);
        intent.putExtra("Business_id",mLogic.getBusItem().getBusiness_id());
        intent.putExtra("modify_type",1);
        mActivity.startActivityForResult(intent, 10030);
    }

    /**
     * The current leader id goes along as Staff_Id, alongside the business id.
     */
    protected void onEditLeader(){
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, BusLeaderActivity.class);
        intent.putExtra("business_id",mLogic.getBusItem().getBusiness_id());
        intent.putExtra("Staff_Id",mLogic.getBusItem().getLeader());
        mActivity.startActivityForResult(intent, 10030);
    }

    protected void onEditSellStep(){
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, SellStepSelectedActivity.class);
        intent.putExtra("Business_id",mLogic.getBusItem().getBusiness_id());
        mActivity.startActivityForResult(intent, 10030);
    }

    protected void onEditMoney(){
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, BusinessInfoEditActivity.class);
        intent.putExtra("Business_id",mLogic.getBusItem().getBusiness_id());
        intent.putExtra("modify_type",2);
        mActivity.startActivityForResult(intent, 10030);
    }

    /**
     * The tag "deal" lets the activity tell this picker apart from the contract's "start" and
     * "end" pickers.
     */
    protected void onShowDateMenu() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        mActivity.onShowDateMenu("deal", mLogic.getBusItem().getDeal_date());
    }

    /**
     * Clearing the calendar before set() zeroes the time fields, so the value is local midnight of
     * that day; month follows Calendar's zero-based numbering.
     */
    protected void onSetDealDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        // Milliseconds are divided down to seconds, the unit the stored dates are compared in,
        // e.g. 1,500,000 ms becomes 1,500.
        long deal_date = calendar.getTimeInMillis() / 1000L;
        // Picking the stored date again sends nothing.
        if(deal_date != mLogic.getBusItem().getDeal_date()){
            BusinessItem busItem = mLogic.getBusItem();
            // A day before the epoch gives a negative value, e.g. -3600, which is stored as 0. The
            // check above compares the value before this clamping.
            busItem.setDeal_date(deal_date > 0 ? deal_date : 0);
            byte[] data = mJsonManager.getUpdateBusinessInfo(mLogic.getBusItem());
            mApp.getTcpManager().onAddSendData(true, data);
            mLogic.onSetBusinessInfo();
            mActivity.onNotifyDetailSetChanged();
        }
    }

    /**
     * Contract name, number and money share InfoDataEditActivity, selected by modify_type 5, 7 and
     * 8.
     */
    protected void onGotConName(){
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, InfoDataEditActivity.class);
        intent.putExtra("contract_id", mConItem.getCon_id());
        intent.putExtra("modify_type", 5);
        mActivity.startActivityForResult(intent, 1);
    }

    protected void onGotConNumber() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, InfoDataEditActivity.class);
        intent.putExtra("contract_id", mConItem.getCon_id());
        intent.putExtra("modify_type", 7);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * The current repay status is passed so the picker can show it, and save is set to true.
     */
    protected void onGotConStatus() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, StatusActivity.class);
        intent.putExtra("status_type", mConItem.getRepay_status());
        intent.putExtra("contract_id", mConItem.getCon_id());
        intent.putExtra("save",true);
        mActivity.startActivityForResult(intent, 1);
    }

    protected void onGotConMoney() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        Intent intent = new Intent(mActivity, InfoDataEditActivity.class);
        intent.putExtra("contract_id", mConItem.getCon_id());
        intent.putExtra("modify_type", 8);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * A stored time of 0 or 1 is treated as unset, so the picker opens at the app's system time
     * instead of the epoch.
     */
    protected void onGotConStartTime() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        long time = mConItem.getStart_time();
        if(time <= 1){
            time = mApp.getSystermTime();
        }
        mActivity.onShowDateMenu("start", time);
    }

    protected void onGotConEndTime() {
        if(mLogic.getBusItem().getLeader() != mApp.getUserInfo().getUserId()){
            return ;
        }
        long time = mConItem.getEnd_time();
        if(time <= 1){
            time = mApp.getSystermTime();
        }
        mActivity.onShowDateMenu("end", time);
    }

    protected void onSetStartDate(int year, int month, int day){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        long start_time = calendar.getTimeInMillis() / 1000L;
        if(start_time != mConItem.getStart_time()){
            // A new start later than a set end (above 1) is refused with a toast; if the end is
            // unset, any start is accepted. Update code 9 marks the start field.
            if(mConItem.getEnd_time() > 1 && start_time > mConItem.getEnd_time()){
                mToast.showToast(R.string.apply_time_select_limit);
            }else{
                mConItem.setStart_time(start_time > 0 ? start_time : 0);
                byte[] data = mJsonManager.getUpdateContractInfo(9, mConItem);
                mApp.getTcpManager().onAddSendData(true, data);
                mLogic.onSetBusinessInfo();
                mActivity.onNotifyDetailSetChanged();
            }
        }
    }

    protected void onSetEndDate(int year, int month, int day){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        long end_time = calendar.getTimeInMillis() / 1000L;
        if(end_time != mConItem.getEnd_time()){
            // Here the start is not checked for being unset: with a start of 0 any later end
            // passes, and an end equal to the start is allowed. Update code 10 marks the end
            // field.
            if(end_time >= mConItem.getStart_time()){
                mConItem.setEnd_time(end_time > 0 ? end_time : 0);
                byte[] data = mJsonManager.getUpdateContractInfo(10, mConItem);
                mApp.getTcpManager().onAddSendData(true, data);
                mLogic.onSetBusinessInfo();
                mActivity.onNotifyDetailSetChanged();
            }else{
                mToast.showToast(R.string.apply_time_select_limit);
            }
        }
    }

    /**
     * Only the first contract is used, and nothing happens when the business has none. Cached
     * SQLite values are loaded and drawn first; the server request goes out afterwards.
     */
    protected void onRevGetBusinessInfo() {
        if(mLogic.getBusItem().getContractListSize() > 0){
            int con_id = mLogic.getBusItem().getContractListItem(0);
            mConItem = mApp.getCustomerData().getContractMap(con_id);
            int team_id = mApp.getUserInfo().getTeamId();
            int user_id = mApp.getUserInfo().getUserId();
            mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, mConItem);
            mActivity.onNotifyDetailSetChanged();
            onGetContractInfo();
        }
    }

    /**
     * Re-reads the current contract from SQLite into the same mConItem and redraws; it does not
     * pick a contract, so it relies on onRevGetBusinessInfo having set one.
     */
    protected void onRevGetContractInfo(){
        int team_id = mApp.getUserInfo().getTeamId();
        int user_id = mApp.getUserInfo().getUserId();
        mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, mConItem);
        mActivity.onNotifyDetailSetChanged();
    }

    /**
     * Asks the server for mConItem's current contract by id; the request is only queued.
     */
    protected void onGetContractInfo() {
        byte[] data = mJsonManager.getContractInfo(mConItem.getCon_id());
        mApp.getTcpManager().onAddSendData(true, data);
    }

    /**
     * Result 10031 counts only for request 10030. It is passed up to this screen's caller, and the
     * business info is reloaded. Result 10067 from any request forwards the returned intent, and
     * any other result is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10030 && resultCode == 10031){
            mActivity.setResult(10031);
            mLogic.onSetBusinessInfo();
            mActivity.onNotifyDetailSetChanged();
        }else if(resultCode == 10067){
            mActivity.onNotifyDetailSetChanged();
            mActivity.setResult(10067, data);
        }
    }
}

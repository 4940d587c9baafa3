/*
 * Drives the work screen's data: fills the CRM and order item lists through WorkInfoLogic, works
 * out the current month's range in seconds, asks the server for dashboard statistics over that
 * range, and turns the reply into a completion total that the fragment shows. onInitData must run
 * before onGetSaleStarsInfo so the request carries this month's bounds. The reply comes back
 * through onRevGetDashboardStatisticalData, which fills the shared BoardData before summing it.
 */
package com.quadalix.cn.main;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.dashboard.BoardData;
import com.quadalix.cn.customer.dashboard.BoardItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.talbenor.data.TeamApplication;

public class WorkLogic {

    /**
     * The fragment must already have an activity when this class is built, since the constructor
     * reads the application from it.
     */
    private WorkFragment mFragment;
    private TeamApplication mApp;

    private ArrayList<WorkItem> mCrmList;
    private ArrayList<WorkItem> mOrderList;

    private CustomerJsonManager mJsonManager;
    private BoardData mBoardData;

    public WorkLogic(WorkFragment fragment) {
        mFragment = fragment;
        mApp = (TeamApplication) mFragment.getActivity().getApplication();
        mCrmList = new ArrayList<WorkItem>();
        mOrderList = new ArrayList<WorkItem>();
        mJsonManager = new CustomerJsonManager(mApp);
        mBoardData = new BoardData();
    }

    protected ArrayList<WorkItem> getCrmList() {
        return mCrmList;
    }

    protected ArrayList<WorkItem> getOrderList() {
        return mOrderList;
    }

    protected void onInitData(){
        onInitItem();
        Calendar calendar = Calendar.getInstance();
        // The app clock is in seconds, so it is scaled to milliseconds for Calendar.
        calendar.setTimeInMillis(mApp.getCurrSystermTime() * 1000L);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Start and end of the current month, in seconds
        calendar.set(year, month, 1, 0, 0, 0);
        // The six-argument set() keeps the millisecond field from the current time, and the
        // division by 1000 drops it. For example, in March the start is March 1 00:00:00 and the
        // end is April 1 00:00:00 less one second, which is March 31 23:59:59. In December, month
        // + 1 rolls over to January of the next year.
        long start_time = calendar.getTimeInMillis() / 1000l;
        calendar.set(year, month + 1, 1, 0, 0, 0);
        long end_time = calendar.getTimeInMillis() / 1000l - 1;

        mBoardData.setStart_month(start_time);
        mBoardData.setEnd_month(end_time);
    }

    protected void onGetSaleStarsInfo(){
        byte[] buf = mJsonManager.getGetDashboardStatisticalData(mBoardData.getStart_month(), mBoardData.getEnd_month());
        mApp.getTcpManager().onAddSendData(true, buf);
    }

    protected void onInitItem(){
        WorkInfoLogic.getInstance().onInitItem(mApp, mCrmList, mOrderList);
        mFragment.onNotifyDataSetChanged();
    }

    protected void onCrmItemClick(int position){
        if (position < mCrmList.size()) // the blank cells that pad the grid open nothing
        WorkInfoLogic.getInstance().onGotActivity(mFragment, mCrmList.get(position));
    }

    protected void onOrderItemClick(int position){
        if (position < mOrderList.size())
        WorkInfoLogic.getInstance().onGotActivity(mFragment, mOrderList.get(position));
    }

    protected void onRevGetDashboardStatisticalData(String object){
        // Only state 1 refreshes the total; any other result leaves the shown value unchanged.
        int state = mJsonManager.onRevGetDashboardStatisticalData(object, mBoardData);
        if(state == 1){
            onSetData();
        }
    }

    private void onSetData(){
        // Each item's complete value is floored before it is added, so 12.7 and 3.9 give 15.0, and
        // an empty month board shows 0.0.
        double complete = 0.00;
        Iterator<Map.Entry<Integer, BoardItem>> iterator = mBoardData.getMonthBoard().entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer, BoardItem> entry = iterator.next();
            BoardItem value = entry.getValue();
            complete += Math.floor(value.getComplete());
        }
        mFragment.onShowComplete(complete);
    }
}

/*
 * Drives a picker screen that returns either one business or one customer, chosen by the
 * "modify_type" extra: 0 means business mode and any other value means customer mode. The activity
 * calls initData, and the SQLite helper then reports back through BusinessListener, which refills
 * mBusinessList from the shared customer data. onSearchList filters that list into mSearchList. A
 * click on either list stores the picked id and closes the activity with a result.
 * registerReceiver and unregisterReceiver must be called in pairs; the receiver reloads the list
 * when certain JsonClient broadcasts arrive.
 */
package com.quadalix.cn.customer.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.CustomerComparator;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.main.VersionUpActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.talbenor.data.TeamApplication;
import org.talbenor.sql.SQLiteHelper;

class BusinessSelectLogic {

	private TeamApplication ta;
	private BusinessSelectActivity mCustomer;
	private Handler handler = new Handler();
	private CustomerJsonManager mJsonManager;
	private ArrayList<Integer> mBusinessList;
	private ArrayList<Integer> mSearchList;

	private BusinessListener listener;
	private BusinessSelectReceiver mReceiver;
	/**
	 * Set once in the constructor and never changed afterwards, so every branch below takes the
	 * same mode for the life of the screen.
	 */
	private int changeType=0;
	/**
	 * Only the id for the active mode is read from the intent. The other id stays 0, and both ids
	 * are still sent back in the result.
	 */
	private int bus_id=0;
	private int ctm_id=0;

	public BusinessSelectLogic(BusinessSelectActivity mCustomer) {
		this.mCustomer = mCustomer;
		this.ta = (TeamApplication) mCustomer.getApplication();
		this.mJsonManager = new CustomerJsonManager(ta);
		this.listener = new BusinessListener();
		this.mBusinessList = new ArrayList<Integer>();
		this.mSearchList = new ArrayList<Integer>();
		changeType = mCustomer.getIntent().getIntExtra("modify_type", 0);

		if(changeType==0) {
			bus_id = mCustomer.getIntent().getIntExtra("business_id", 0);
		}else{
			ctm_id = mCustomer.getIntent().getIntExtra("customer_id", 0);
		}
	}

	protected void registerReceiver() {
		mReceiver = new BusinessSelectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33, a receiver registered at runtime must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mCustomer.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mCustomer.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Must follow registerReceiver, because Android throws when asked to unregister a receiver
	 * that was never registered.
	 */
	protected void unregisterReceiver() {
		mCustomer.unregisterReceiver(mReceiver);
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}

	/**
	 * Returns the id selected in the active mode, or the id passed in by the caller if nothing has
	 * been picked yet.
	 */
	protected int getBusiness_id() {
		return changeType==0?bus_id:ctm_id;
	}

	public int getChangeType() {
		return changeType;
	}

	protected void initData() {
		onGetBusinessData(false);
	}

	/**
	 * Queues a request for the id list of the active mode on the shared TCP manager.
	 */
	protected void onHeadLoading() {
		if(changeType==0) {
			byte[] data = mJsonManager.getBusinessIDList();
			ta.getTcpManager().onAddSendData(true, data);
		}else{
			byte[] data = mJsonManager.getCustomerIDList();
			ta.getTcpManager().onAddSendData(true, data);
		}
	}

	/**
	 * The query reports back through listener. isRevBus is handed to the helper, and a Boolean
	 * true that comes back to the listener is treated as the end of a refresh.
	 */
	protected void onGetBusinessData(boolean isRevBus) {
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		if(changeType==0) {
			ta.getSQLiteHelper().queryBusinessAllList(mCustomer, teamId, userId, ta.getCustomerData(), listener, isRevBus);
		}else{
			ta.getSQLiteHelper().queryCustomer(mCustomer, teamId, userId, ta.getCustomerData(), listener, isRevBus);
		}
	}

	protected void onItemClick(int index) {
		// Out-of-range indexes are ignored, so a stale click after the list has been reloaded does
		// nothing.
		if (index < 0 || index >= mBusinessList.size()) {
			return;
		}
		if(changeType==0) {
			bus_id = mBusinessList.get(index);
		}else{
			ctm_id = mBusinessList.get(index);
		}
		mCustomer.onNotifyDataSetChanged();
		onFinish();
	}

	private void onFinish() {
		// The result is posted 300 ms after the list was told to redraw, so the new selection is
		// drawn before the screen closes. The caller gets both ids, the mode and result code
		// 10084.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("business_id", bus_id);
				data.putExtra("customer_id", ctm_id);
				data.putExtra("modify_type", changeType);
				mCustomer.setResult(10084, data);
				mCustomer.finish();
			}
		}, 300);
	}

	/**
	 * Only the name is lowercased before it is compared. The sprll fields are searched as they
	 * are, with the query already lowercased. For example, the query "AB" becomes "ab" and matches
	 * the name "Abc".
	 */
	protected void onSearchList(String search) {
		mSearchList.clear();
		if(!TextUtils.isEmpty(search)){
			for(int i=0; i<mBusinessList.size(); i++){
				if(changeType==0){
					int business_id = mBusinessList.get(i);
					BusinessItem item = ta.getCustomerData().getBusinessMap(business_id);
					search = search.toLowerCase();
					String bus_name = item.getBusiness_name().toLowerCase();
					if(bus_name.indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1
							|| item.getSprll2().indexOf(search) != -1){
						mSearchList.add(business_id);
					}
				}else{
					int customer_id = mBusinessList.get(i);
					CustomerItem item = ta.getCustomerData().getCustomerMap(customer_id);
					search = search.toLowerCase();
					String ctm_name = item.getCustomer_name().toLowerCase();
					if(ctm_name.indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1
							|| item.getSprll2().indexOf(search) != -1){
						mSearchList.add(customer_id);
					}
				}
			}
			// When there are no matches, the empty view is shown (VISIBLE); otherwise it is
			// hidden.
			mCustomer.onShowVisibility(mSearchList.size()>0?View.GONE:View.VISIBLE);
			mCustomer.onNotifySearchDataSetChanged();
		}else{
			mCustomer.onShowVisibility(View.GONE);
			mCustomer.onNotifySearchDataSetChanged();
		}

	}

	protected void onSearchItemClick(int index) {
		if (index < 0 || index >= mSearchList.size()) {
			return;
		}
		// The soft keyboard is hidden first because the search field is focused while the search
		// results are shown.
		mCustomer.hideSoftInput();
		if(changeType==0) {
			bus_id = mSearchList.get(index);
		}else{
			ctm_id = mSearchList.get(index);
		}
		mCustomer.onNotifyDataSetChanged();
		mCustomer.onNotifySearchDataSetChanged();
		onFinish();
	}

	protected void onCreateBusiness() {
		int team_pay_type = ta.getUserInfo().getTeam_pay_type();
		// A team_pay_type of 10 opens VersionUpActivity instead of the create screen.
		if(team_pay_type == 10){
			Intent intent = new Intent(mCustomer, VersionUpActivity.class);
			mCustomer.startActivity(intent);
		}else{
			if(changeType==0) {
				mCustomer.startActivity(new Intent(mCustomer, CreateBusinessActivity.class));
			}else{
				mCustomer.startActivity(new Intent(mCustomer, CreateCustomerActivity.class));
			}
		}
	}

	class BusinessListener implements SQLiteHelper.OnSqlHelperListener{

		@Override
		public void onSqlHelper(Object object) {
			// A result that is not a Boolean counts as false, so onRefreshComplete is not called
			// for it.
			boolean isRevContract = false;
			if(object instanceof Boolean){
				isRevContract = (Boolean)object;
			}
			mBusinessList.clear();
			if(changeType==0) {
				mBusinessList.addAll(ta.getCustomerData().getBusinessList());
			}else{
				mBusinessList.addAll(ta.getCustomerData().getCustomerList());
				try {
					// Only customers are sorted. Any exception from the comparator is swallowed,
					// so the list is still shown in whatever order it has.
					Collections.sort(mBusinessList,new CustomerComparator(ta,0));
				}catch (Exception e){
				}
			}
			if(isRevContract){
				mCustomer.onRefreshComplete();
			}
			// An empty list switches on the tips view.
			mCustomer.onShowTips(mBusinessList.size() == 0);
			mCustomer.onNotifyDataSetChanged();
		}

	}

	class BusinessSelectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("org.crm.data.JsonClient.Action".equals(action)) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// Types 192, 193, 221 and 222 all trigger a reload marked as a refresh. Every
				// other type is ignored.
				switch (type) {
				case 192:
				case 193:
					onGetBusinessData(true);
					break;
				case 221:
				case 222:
					onGetBusinessData(true);
				break;
				default:
					break;
				}
			}

		}

	}

}

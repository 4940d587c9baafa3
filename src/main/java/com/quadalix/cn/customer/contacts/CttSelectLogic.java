/*
 * Drives the contact picker. It turns the application's contacts into initial-letter groups,
 * narrowed to one customer when the launching intent carries customer_id, and it runs substring
 * searches into a separate list. A chosen id goes back to the caller as the activity result.
 * initData has to run first: it builds the A–Z/# labels, loads contacts from SQLite, groups them
 * and registers the receiver. Later broadcasts reach onRevGetContacterList, which reloads and
 * regroups, and onUnRegisterReceiver undoes the registration.
 */
package com.quadalix.cn.customer.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.Collections;

import org.talbenor.data.TeamApplication;

public class CttSelectLogic {
	
	private CttSelectActivity mActivity;
	private ContactsData mCttData;
	private ArrayList<String> mLabList;
	
	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private CttSelectReceiver mReceiver;
	/**
	 * A value of 0, which is also the default when the extra is missing, turns off the customer
	 * filter in both grouping and search.
	 */
	private final int ctm_id;
	
	/**
	 * Five avatar backgrounds, which the adapters cycle through by row index.
	 */
	private int[] name_bg;

	public CttSelectLogic(CttSelectActivity activity) {
		mActivity = activity;
		mCttData = new ContactsData();
		mLabList = new ArrayList<String>();
		mApp = (TeamApplication)activity.getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		name_bg = new int[]{ R.drawable.contacts_item_name_bg_1, R.drawable.contacts_item_name_bg_2,
				R.drawable.contacts_item_name_bg_3, R.drawable.contacts_item_name_bg_4, R.drawable.contacts_item_name_bg_5 };
		ctm_id = activity.getIntent().getIntExtra("customer_id", 0);
	}
	
	protected ContactsData getContactsData(){
		return mCttData;
	}
	
	protected int[] getName_bg(){
		return name_bg;
	}
	
	protected ArrayList<String> getLabList(){
		return mLabList;
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new CttSelectReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From Android 13, registration takes an export flag, and RECEIVER_NOT_EXPORTED stops
		// broadcasts from other apps reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver(){
		// Must follow onRegisterReceiver, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		mActivity.unregisterReceiver(mReceiver);
	}
	
	protected void initData(){
		// index letters A-Z
		for (int i = 0x41; i < 0x5b; i++) {
			mLabList.add(String.valueOf((char) i));
		}
		// "#" goes last and collects contacts whose spelling does not start with a letter.
		mLabList.add("#");
		
		int team_id = mApp.getUserInfo().getTeamId();
		int user_id = mApp.getUserInfo().getUserId();
		// Fills the shared customer data, which onGetContacts then reads to build the groups.
		mApp.getSQLiteHelper().queryContacter(mActivity, team_id, user_id, mApp.getCustomerData());
		onGetContacts();
		
		// Registered only after the first load, so later refresh broadcasts regroup data that
		// already exists.
		onRegisterReceiver();
	}
	
	/**
	 * Sends the contact id list request built by the JSON manager through the application's TCP
	 * manager.
	 */
	protected void onHeadLoading(){
		byte[] data = mJsonManager.getContacterIdList();
		mApp.getTcpManager().onAddSendData(false, data);
	}
	
	protected void onGetContacts(){
		// Clearing first keeps a regroup from adding every contact a second time.
		mCttData.clearAllContactList();
		String initial;
		// Iterates a copy, so changes to the shared contact list cannot disturb the loop.
		ArrayList<Integer> mCttList = new ArrayList<Integer>(mApp.getCustomerData().getContacterList());
		for( int i=0; i<mCttList.size(); i++ ){
			int cut_id = mCttList.get(i);
			ContacterItem item = mApp.getCustomerData().getContacterMap(cut_id);
			if(ctm_id == 0 || ctm_id == item.getCustomer_id()){
				// The group key is the first character of sprll2: "zhang" gives "Z", an empty
				// value gives "#", and "3d" fails the letter test below and also ends in "#".
				if( !TextUtils.isEmpty(item.getSprll2()) ){
					initial = "" + item.getSprll2().charAt(0);
				} else {
					initial = "#";
				}
				if (initial.matches("^[A-Za-z]+$")) {
					mCttData.addInitialList(initial.toUpperCase());
					mCttData.addContactList(initial.toUpperCase(), cut_id);
				} else {
					mCttData.addInitialList("#");
					mCttData.addContactList("#", cut_id);
				}
			}
		}
		// Only the initial list is sorted, with CttComparator, before the activity is told to
		// refresh.
		Collections.sort(mCttData.getInitialList(), new CttComparator());
		mActivity.onNotifyDataSetChanged();
	}
	
	protected void onSetSelection(String str){
		// A negative index means no contacts have that letter, so tapping it does not move the
		// list.
		int index = mCttData.indexOfInitialListSize(str);
		if(index >= 0)
			mActivity.onSetSelectedGroup(index);
	}
	
	protected void onSearchList(String search){

		// Matching uses the lower-cased query against the lower-cased name and against sprll1 and
		// sprll2 as stored. For example, "li" matches the name "Li Na".
		mCttData.clearSearchList();
		if (!TextUtils.isEmpty(search)) {
			search = search.toLowerCase();
			for (int i = 0; i < mApp.getCustomerData().getContacterListSize(); i++) {
				int cut_id = mApp.getCustomerData().getContacterListItem(i);
				ContacterItem item = mApp.getCustomerData().getContacterMap(cut_id);
				if (ctm_id != 0 && ctm_id != item.getCustomer_id()) continue;
				String name = item.getContacter_name().toLowerCase();
				if (name.indexOf(search) != -1
						|| item.getSprll1().indexOf(search) != -1
						|| item.getSprll2().indexOf(search) != -1) {
					mCttData.addSearchList(cut_id);
				}
			}
			// The empty-result view shows only for a non-empty query with no matches; a blank
			// query hides it.
			mActivity.onShowVisibility(
					mCttData.getSearchListSize() > 0 ? View.GONE : View.VISIBLE);
			mActivity.onNotifySearchDataSetChanged();
		} else {
			mActivity.onShowVisibility(View.GONE);
			mActivity.onNotifySearchDataSetChanged();
		}
	
	}
	
	protected void onRevGetContacterList(){
		int team_id = mApp.getUserInfo().getTeamId();
		int user_id = mApp.getUserInfo().getUserId();
		// Repeats the initData load, ends the pull-to-refresh, then regroups.
		mApp.getSQLiteHelper().queryContacter(mActivity, team_id, user_id, mApp.getCustomerData());
		mActivity.onRefreshComplete();
		onGetContacts();
	}
	
	protected void onChildClick(int groupPosition, int childPosition){
		String initial = mCttData.getInitialListItem(groupPosition);
		int ctt_id = mCttData.getContactListItem(initial, childPosition);
		Intent data = new Intent();
    	data.putExtra("contacter_id", ctt_id);
    	// Returns result code 12018 with the picked id under "contacter_id", then closes.
    	// onItemClick does the same but takes the id from the search list.
    	mActivity.setResult(12018, data);
    	mActivity.finish();
	}
	
	protected void onItemClick(int position){
		int ctt_id = mCttData.getSearchListItem(position);
		Intent data = new Intent();
    	data.putExtra("contacter_id", ctt_id);
    	mActivity.setResult(12018, data);
    	mActivity.finish();
	}

}

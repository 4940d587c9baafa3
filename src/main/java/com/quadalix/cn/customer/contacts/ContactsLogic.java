/*
 * Builds the grouped contacts list for ContactsAcitvity and handles its searches and clicks.
 * onGetContacts reloads contacts from SQLite into the application's shared customer data, regroups
 * them by initial into ContactsData, sorts the groups and tells the activity to redraw. It runs at
 * start, on each 291 or 292 broadcast, and after a contact is created. onHeadLoading only sends a
 * request; the broadcast that follows triggers the reload. initData runs once before use, and
 * onUnRegisterReceiver runs when the activity is destroyed.
 */
package com.quadalix.cn.customer.contacts;

import android.content.BroadcastReceiver;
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

/**
 * All my contacts grouped A-Z ("#" last), with search; the list is read from SQLite and refreshed
 * from the server (291, 292).
 */
class ContactsLogic {

	private ContactsAcitvity mActivity;
	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private ContactsData mCttData;
	private BroadcastReceiver mReceiver;
	/**
	 * Avatar backgrounds, cycled by each row's flat position in ContactsAdapter.
	 */
	private int[] name_bg = { R.drawable.contacts_item_name_bg_1, R.drawable.contacts_item_name_bg_2,
			R.drawable.contacts_item_name_bg_3, R.drawable.contacts_item_name_bg_4, R.drawable.contacts_item_name_bg_5 };

	protected ContactsLogic(ContactsAcitvity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mJsonManager = new CustomerJsonManager(mApp);
		this.mCttData = new ContactsData();
	}

	protected ContactsData getContactsData() {
		return mCttData;
	}

	protected int[] getName_bg() {
		return name_bg;
	}

	protected void initData() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 291 || type == 292) {
					onGetContacts();
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
		// The local list shows first, and the server request then refreshes it through the
		// receiver.
		onGetContacts();
		onHeadLoading();
	}

	protected void onUnRegisterReceiver() {
		// The null check and reset make a second call do nothing.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	protected void onHeadLoading() {
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getContacterIdList());
	}

	protected void onGetContacts() {
		// Refills the shared customer data from SQLite for this team and user before it is
		// regrouped.
		mApp.getSQLiteHelper().queryContacter(mActivity, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
				mApp.getCustomerData());
		mCttData.clearAllContactList();
		ArrayList<Integer> list = new ArrayList<Integer>(mApp.getCustomerData().getContacterList());
		for (int ctt_id : list) {
			ContacterItem item = mApp.getCustomerData().getContacterMap(ctt_id);
			// The initial is the upper-cased first character of getSprll2(). An empty value, or a
			// character outside A-Z, goes to "#". Example: "zhang" gives "Z" and "3com" gives "#".
			String initial = TextUtils.isEmpty(item.getSprll2()) ? "#" : ("" + item.getSprll2().charAt(0)).toUpperCase();
			if (!initial.matches("^[A-Z]$")) {
				initial = "#";
			}
			mCttData.addInitialList(initial);
			mCttData.addContactList(initial, ctt_id);
		}
		// Sorted in place only after all groups exist. Group positions are valid only after this
		// call, and the adapters rely on them.
		Collections.sort(mCttData.getInitialList(), new CttComparator());
		mActivity.onNotifyDataSetChanged(mCttData.getInitialListSize() == 0);
	}

	protected void onSearchList(String search) {
		mCttData.clearSearchList();
		if (!TextUtils.isEmpty(search)) {
			// Matches a case-insensitive substring against the name, both getSprll fields and the
			// mobile number, keeping the shared list's order.
			search = search.toLowerCase();
			for (int i = 0; i < mApp.getCustomerData().getContacterListSize(); i++) {
				int ctt_id = mApp.getCustomerData().getContacterListItem(i);
				ContacterItem item = mApp.getCustomerData().getContacterMap(ctt_id);
				if (contains(item.getContacter_name(), search) || contains(item.getSprll1(), search)
						|| contains(item.getSprll2(), search) || contains(item.getMobile(), search)) {
					mCttData.addSearchList(ctt_id);
				}
			}
			// A search with no hits still shows the result list, with the no-result text visible.
			mActivity.onShowSearch(true, mCttData.getSearchListSize() > 0 ? View.GONE : View.VISIBLE);
		} else {
			mActivity.onShowSearch(false, View.GONE);
		}
	}

	private boolean contains(String s, String search) {
		return s != null && s.toLowerCase().contains(search);
	}

	protected void onChildClick(int groupPosition, int childPosition) {
		String initial = mCttData.getInitialListItem(groupPosition);
		// Maps positions back through the same sorted initial list the adapter used.
		onOpen(mCttData.getContactListItem(initial, childPosition));
	}

	protected void onSearchItemClick(int position) {
		onOpen(mCttData.getSearchListItem(position));
	}

	private void onOpen(int ctt_id) {
		Intent intent = new Intent(mActivity, ContactsDetailInfoActivity.class);
		intent.putExtra("contacter_id", ctt_id);
		mActivity.startActivity(intent);
	}

	protected void onCreateContacts() {
		// Uses request code 1. ContactsAcitvity acts only on result code 10042.
		mActivity.startActivityForResult(new Intent(mActivity, CreateContactsActivity.class), 1);
	}
}

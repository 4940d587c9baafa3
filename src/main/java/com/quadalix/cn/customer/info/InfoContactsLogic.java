/*
 * Holds the contact ids of one customer, loaded from the SQLite store by loadContacters. The list
 * is folded to FOLD_SIZE rows until onShowContacter toggles it open, and isFold and getShowSize
 * tell the screen how many rows to draw.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contacts.ContactsDetailInfoActivity;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The contacts of one customer; at first only the first few are shown.
 */
class InfoContactsLogic {

	private static final int FOLD_SIZE = 3;

	private CustomerInfoActivity mActivity;
	private TeamApplication mApp;
	private int ctm_id;
	private boolean isShowAll;
	private ArrayList<Integer> mContacterList = new ArrayList<Integer>();

	protected InfoContactsLogic(CustomerInfoActivity activity, int ctm_id) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.ctm_id = ctm_id;
	}

	protected void initData() {
		mContacterList.clear();
		// addAll copies the customer's ids, so later changes to the customer's own list do not
		// alter this one.
		mContacterList.addAll(loadContacters(mApp, ctm_id));
		mActivity.onDataNotifyChange();
	}

	/** The customer's contacts as the store links them (the 199 reply only writes the store). */
	static ArrayList<Integer> loadContacters(TeamApplication app, int ctm_id) {
		int team_id = app.getUserInfo().getTeamId();
		int user_id = app.getUserInfo().getUserId();
		CustomerItem customer = app.getCustomerData().getCustomerMap(ctm_id);
		// Reloads customer data from the store into the customer cache before the contact ids are
		// read.
		app.getSQLiteHelper().queryCustomer(app, team_id, user_id, app.getCustomerData(), null, false);
		for (int ctt_id : customer.getContacterList()) {
			ContacterItem item = app.getSQLiteHelper().queryContacterInfo(app, team_id, user_id, ctt_id);
			// Ids with no stored contact are still returned but get no cache entry.
			if (item != null) {
				app.getCustomerData().putContacterMap(ctt_id, item);
			}
		}
		return customer.getContacterList();
	}

	/** Shows all contacts, or folds them back to the first few. */
	protected void onShowContacter() {
		isShowAll = !isShowAll;
		mActivity.onDataNotifyChange();
	}

	protected boolean isFold() {
		// Folding applies only above FOLD_SIZE. With 5 contacts, the folded screen shows 3; with 3
		// or fewer, it shows all of them.
		return !isShowAll && mContacterList.size() > FOLD_SIZE;
	}

	protected int getShowSize() {
		return isFold() ? FOLD_SIZE : mContacterList.size();
	}

	protected int getContacterId(int index) {
		// index must be within the list, or get throws.
		return mContacterList.get(index);
	}

	protected void onItemClick(int index) {
		Intent intent = new Intent(mActivity, ContactsDetailInfoActivity.class);
		intent.putExtra("contacter_id", mContacterList.get(index));
		mActivity.startActivity(intent);
	}
}

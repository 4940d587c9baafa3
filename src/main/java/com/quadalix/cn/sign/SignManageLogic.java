/*
 * Keeps the chosen date, that date's records and the set of selected sign ids, and drives the
 * activity's list and buttons from them. Choosing a date sends request 363 unless the date is
 * after today; the reply replaces all records and clears the selection. Marking sends one 359
 * request per id and drops those ids from the selection at once, but a record changes group only
 * when its reply arrives through the receiver, which must be registered first.
 */
package com.quadalix.cn.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.TextLogic;

/**
 * The clock-in records of the chosen day (363), in groups by check status: not checked, normal,
 * abnormal. Records can be selected and marked; each mark is sent to the server (359) and shown
 * when its reply comes.
 */
public class SignManageLogic {

	private SignManageActivity mActivity;
	private TeamApplication mApp;
	private SignJsonManager mJsonManager;
	private MyReceiver mReceiver;

	/**
	 * The chosen date, with month 1 to 12; it starts at the app's current time.
	 */
	private int mYear, mMonth, mDay;
	/** The check statuses that have records, in order 0, 1, 2. */
	private ArrayList<Integer> mGroupList = new ArrayList<Integer>();
	private ArrayList<SignManageItem> mSignList = new ArrayList<SignManageItem>();
	/**
	 * Sign ids picked by the user; only not-checked records can be picked from the list.
	 */
	private ArrayList<Integer> mSelectList = new ArrayList<Integer>();

	public SignManageLogic(SignManageActivity mActivity) {
		this.mActivity = mActivity;
		mApp = (TeamApplication) mActivity.getApplication();
		mJsonManager = new SignJsonManager(mApp);
		Calendar today = Calendar.getInstance();
		// App time is in seconds; MONTH is zero-based, hence the + 1 below.
		today.setTimeInMillis(mApp.getCurrSystermTime() * 1000L);
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH) + 1;
		mDay = today.get(Calendar.DAY_OF_MONTH);
	}

	protected void onRegisterReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onShowMenu() {
		mActivity.onShowMenu();
	}

	protected void onDismissMenu() {
	}

	/**
	 * month is 1 to 12.
	 */
	protected void onSetDate(int year, int month, int day, boolean isItemClick) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mActivity.onShowSignDate(getDateStr(), View.VISIBLE);
		// Old records are dropped before the request, so the list never shows the previous day
		// while waiting.
		clearData();
		// A date after today has no records, so no request goes out and the refresh ends at once.
		if (isTodayLater()) {
			mActivity.showTodayLater(true);
			mActivity.onRefreshComplete();
		} else {
			mActivity.showTodayLater(false);
			getDailySignedListJson();
		}
	}

	protected void getDailySignedListJson() {
		if (isTodayLater()) {
			mActivity.onRefreshComplete();
			return;
		}
		mApp.getTcpManager().onAddSendData(false, mJsonManager.getDailySignedListJson(getDateStr()));
	}

	protected boolean isToday() {
		return compareToday() == 0;
	}

	protected boolean isTodayLater() {
		return compareToday() > 0;
	}

	private int compareToday() {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(mApp.getCurrSystermTime() * 1000L);
		// Dates become yyyyMMdd integers, which compare in calendar order; only the sign of the
		// difference counts, since going from day 31 of month 1 (131) to day 1 of month 2 (201)
		// gives 70, not 1.
		int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		int day = mYear * 10000 + mMonth * 100 + mDay;
		return day - now;
	}

	private String getDateStr() {
		return String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
	}

	protected int getGroupSize() {
		return mGroupList.size();
	}

	protected int getGroupStatus(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	protected ArrayList<SignManageItem> getChildList(int groupPosition) {
		// A new filtered list on each call, keeping reply order within the group.
		ArrayList<SignManageItem> list = new ArrayList<SignManageItem>();
		int status = mGroupList.get(groupPosition);
		for (SignManageItem item : mSignList) {
			if (item.getCheckStatus() == status) {
				list.add(item);
			}
		}
		return list;
	}

	protected int getNotAuditCount() {
		int count = 0;
		for (SignManageItem item : mSignList) {
			if (item.getCheckStatus() == 0) {
				count++;
			}
		}
		return count;
	}

	protected boolean isSelected(int signId) {
		return mSelectList.contains(signId);
	}

	protected void onSelect(int signId) {
		if (mSelectList.contains(signId)) {
			mSelectList.remove(Integer.valueOf(signId));
		} else {
			mSelectList.add(signId);
		}
		onShowSelectState();
	}

	/**
	 * Selects every record not checked yet, or clears the selection if all are selected.
	 */
	protected void onSelectAll() {
		// With 3 records not checked, 2 selected gives isAll false and all 3 get selected; 3
		// selected gives true and the selection is cleared.
		boolean isAll = mSelectList.size() > 0 && mSelectList.size() == getNotAuditCount();
		mSelectList.clear();
		if (!isAll) {
			for (SignManageItem item : mSignList) {
				if (item.getCheckStatus() == 0) {
					mSelectList.add(item.getSignId());
				}
			}
		}
		onShowSelectState();
	}

	protected void checkToOk() {
		// A copy is passed because onSetStatus removes the handled ids from mSelectList.
		onSetStatus(new ArrayList<Integer>(mSelectList), 1);
	}

	protected void checkToError() {
		onSetStatus(new ArrayList<Integer>(mSelectList), 2);
	}

	protected void checkOkToError(ArrayList<Integer> handle_id_list) {
		onSetStatus(handle_id_list, 2);
	}

	protected void checkErrorToOk(ArrayList<Integer> handle_id_list) {
		onSetStatus(handle_id_list, 1);
	}

	private void onSetStatus(ArrayList<Integer> handle_id_list, int status) {
		// One packet per record; nothing changes locally until each reply arrives.
		for (int sign_id : handle_id_list) {
			mApp.getTcpManager().onAddSendData(false, mJsonManager.getSignCheckJson(sign_id, status));
		}
		mSelectList.removeAll(handle_id_list);
		onShowSelectState();
	}

	private void onRevSignCheck(String json) {
		// A failed reply only shows a toast, and the record stays in its group.
		if (mJsonManager.getJsonResult(json) >= 20000) {
			TeamToast.getToast(mActivity).showToast(R.string.opreate_failed);
			return;
		}
		for (SignManageItem item : mSignList) {
			// Every record with the replied sign_id takes the replied status; the groups are then
			// rebuilt so the record moves.
			if (item.getSignId() == mJsonManager.getJsonSignId(json)) {
				item.setCheckStatus(mJsonManager.getJsonCheckStatus(json));
			}
		}
		onBuildGroup();
	}

	private void clearData() {
		mSignList.clear();
		onBuildGroup();
	}

	private void onBuildGroup() {
		mGroupList.clear();
		// Groups follow status order 0, 1, 2 and exist only for statuses that have records; a
		// record with any other status is in no group and is not shown.
		for (int status = 0; status <= 2; status++) {
			for (SignManageItem item : mSignList) {
				if (item.getCheckStatus() == status) {
					mGroupList.add(status);
					break;
				}
			}
		}
		// Expands all groups, then onShowSelectState redraws again with the new button state.
		mActivity.onNotifyDataSetChanged(0);
		onShowSelectState();
	}

	private void onShowSelectState() {
		int notAudit = getNotAuditCount();
		mActivity.onShowSelectAllVisible(notAudit > 0 ? View.VISIBLE : View.GONE);
		mActivity.onShowOpreateVisible(mSelectList.size() > 0 ? View.VISIBLE : View.GONE);
		mActivity.selectedAll(notAudit > 0 && mSelectList.size() == notAudit);
		mActivity.onNotifyDataSetChanged(1);
	}

	private void onRevGetDailySignedList(String json) {
		// Both lists are cleared before parsing, so a failed or malformed reply leaves an empty
		// day, and ids from another date never stay selected.
		mSignList.clear();
		mSelectList.clear();
		try {
			JSONObject parser = (JSONObject) new JSONTokener(json).nextValue();
			int result = parser.isNull("result") ? 20000 : parser.getInt("result");
			if (result < 20000 && !parser.isNull("sign_list")) {
				TextLogic text = TextLogic.getInstance();
				JSONArray array = parser.getJSONArray("sign_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					SignManageItem item = new SignManageItem();
					// optInt and optString give 0 and "" for missing keys, so a record without
					// check_status lands in the not-checked group.
					item.setSignId(obj.optInt("sign_id"));
					item.setUserId(obj.optInt("user_id"));
					item.setSignedType(obj.optInt("signed_type"));
					item.setAddr(text.deCodeUrl(obj.optString("detailed_address")));
					item.setSmallPic(text.deCodeUrl(obj.optString("small_pic")));
					item.setBigPic(text.deCodeUrl(obj.optString("big_pic")));
					item.setSignTime(obj.optInt("sign_time"));
					item.setCheckStatus(obj.optInt("check_status"));
					mSignList.add(item);
				}
			}
		} catch (Exception e) {
		}
		onBuildGroup();
		// Called on every reply, even a failed one, so the activity's refresh always ends.
		mActivity.onRefreshComplete();
	}

	protected String getStatusText(int status) {
		switch (status) {
		case 1:
			return mActivity.getString(R.string.work_sign_group_ok);
		case 2:
			return mActivity.getString(R.string.work_sign_group_error);
		default:
			return mActivity.getString(R.string.work_sign_group_not_audit);
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			// Only replies to 363 and 359 are handled; other types sent on this action are
			// ignored.
			if (type == 363) {
				onRevGetDailySignedList(intent.getStringExtra("org.crm.data.JsonClient.json"));
			} else if (type == 359) {
				onRevSignCheck(intent.getStringExtra("org.crm.data.JsonClient.json"));
			}
		}
	}
}

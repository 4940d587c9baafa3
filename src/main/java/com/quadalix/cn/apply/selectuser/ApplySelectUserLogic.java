/*
 * Holds the state and logic behind ApplySelectUserActivity's staff picker: the department being
 * browsed, its breadcrumb of parent departments and the search results. initData loads the user's
 * own department. Taps come in through onItemClick, onSearchItemClick and onClickGroupView, and
 * every change calls back into the activity to refresh its lists or the breadcrumb. Did is the
 * department whose rows are shown, and an organization broadcast (102 or 260) resets it to the
 * user's department and rebuilds everything. The optional list of mTreeData serves as an exclusion
 * set: its ids get no row and no search hit.
 */
package com.quadalix.cn.apply.selectuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.cn.depart.select.SelectUserGroupView;

import org.talbenor.data.TeamApplication;

import java.util.ArrayList;

/**
 * Picks one staff member from the department tree. The current user and the applicant (extra
 * ApplyStaffId) are not listed; the staff given as StaffId shows as chosen. A tap on a staff row
 * returns it as StaffId with result 101.
 */
public class ApplySelectUserLogic {

	private ApplySelectUserActivity mActivity;
	private TeamApplication mApp;
	private TreeData mTreeData;
	private ArrayList<Integer> mSearchList;
	private BroadcastReceiver mReceiver;

	/**
	 * Department whose rows are shown; it starts at the user's own department.
	 */
	private int Did;
	/**
	 * Starts as the preselected staff from the intent, is replaced when a row is chosen, and is
	 * exposed by getStaffId.
	 */
	private int mStaffId;

	public ApplySelectUserLogic(ApplySelectUserActivity activity) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mTreeData = new TreeData();
		mSearchList = new ArrayList<Integer>();
		Did = mApp.getUserInfo().getDepartment_id();
		mStaffId = activity.getIntent().getIntExtra(ApplySelectUserActivity.Value_Select_StaffId, 0);
		mTreeData.addOptionalList(mApp.getUserInfo().getUserId());
		int applyStaffId = activity.getIntent().getIntExtra(ApplySelectUserActivity.Value_Apply_StaffId, 0);
		// 0 means no applicant was passed, so only the current user is excluded.
		if (applyStaffId != 0) {
			mTreeData.addOptionalList(applyStaffId);
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 102 || type == 260) {
					// After an organization update the view returns to the user's own department
					// and the breadcrumb is rebuilt from it.
					Did = mApp.getUserInfo().getDepartment_id();
					initData();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void initData() {
		// Rows are rebuilt first, then the breadcrumb is cleared and refilled for Did, and only
		// then does the activity redraw it.
		onAddTreeId(mApp.getDepartData().getDepartMap(Did));
		mTreeData.clearUpList();
		SelectUserGroupView.addDepartId(mApp, mTreeData, Did);
		mActivity.onChangedGroupView();
	}

	/** Rows: the department's staff, then its sub-departments. */
	private void onAddTreeId(DepartItem mItem) {
		mTreeData.clearTreeIdList();
		// Excluded staff get no row, but every sub-department is listed, so an empty department
		// still appears.
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			int id = mItem.getStaffListItem(i);
			if (!mTreeData.containsOptionalList(id)) {
				TreeItem item = new TreeItem();
				item.setId(id);
				mTreeData.addTreeIdList(item);
			}
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			TreeItem item = new TreeItem();
			item.setId(mItem.getDepartListItem(i));
			item.setDepart(true);
			mTreeData.addTreeIdList(item);
		}
		mActivity.onNotifyDataSetChanged();
		mActivity.onNotifySearchDataSetChanged();
	}

	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		SelectUserGroupView.addGroupView(mActivity, mTreeData, group_layout, listener);
	}

	protected void onClickGroupView(String tag) {
		// cutUpList gives -1 for a tag it cannot cut back to, and then nothing changes; otherwise
		// the returned department becomes current and its rows are loaded.
		int departId = SelectUserGroupView.cutUpList(mTreeData, tag);
		if (departId != -1) {
			mActivity.onChangedGroupView();
			Did = departId;
			onAddTreeId(mApp.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	protected void onItemClick(int position) {
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(position);
		// A department row drills down: it is pushed onto the breadcrumb before its rows are
		// loaded. A staff row ends the picker.
		if (mTreeItem.isDepart()) {
			Did = mTreeItem.getId();
			mTreeData.addUpList(Did);
			mActivity.onChangedGroupView();
			onAddTreeId(mApp.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		} else {
			onSelected(mTreeItem.getId());
		}
	}

	protected void onSearchItemClick(int position) {
		mActivity.hideSoftInput();
		onSelected(mSearchList.get(position));
	}

	private void onSelected(int staffId) {
		mStaffId = staffId;
		mActivity.onNotifyDataSetChanged();
		Intent intent = new Intent();
		// The choice is returned under the same extra key the caller used for the preselection.
		intent.putExtra(ApplySelectUserActivity.Value_Select_StaffId, staffId);
		mActivity.setResult(ApplySelectUserActivity.Select_ResultCode, intent);
		mActivity.finish();
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected TreeData getTreeData() {
		return mTreeData;
	}

	protected int getStaffId() {
		return mStaffId;
	}

	/** Matches name, id and the two spellings; the staff not listed in the tree are left out. */
	protected void onSearchList(String search) {
		// Cleared first, so an empty query leaves no results; the "nothing found" view is updated
		// only for a non-empty query.
		mSearchList.clear();
		if (!TextUtils.isEmpty(search)) {
			for (int i = 0; i < mApp.getDepartData().getDepartStaffSize(); i++) {
				int userId = mApp.getDepartData().getDepartStaffItem(i);
				if (!mTreeData.containsOptionalList(userId)) {
					StaffItem item = mApp.getDepartData().getStaffMap(userId);
					// Plain case-sensitive substring matching; an id matches on its decimal text,
					// so searching "12" finds ids 12, 120 and 312.
					if (item.getUserName().indexOf(search) != -1
							|| (item.getUserId() + "").indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1
							|| item.getSprll2().indexOf(search) != -1) {
						mSearchList.add(userId);
					}
				}
			}
			mActivity.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
		}
		mActivity.onNotifySearchDataSetChanged();
	}
}

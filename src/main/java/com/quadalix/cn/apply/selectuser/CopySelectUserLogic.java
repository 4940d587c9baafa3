package com.quadalix.cn.apply.selectuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

import java.util.ArrayList;

/**
 * Picks the staff to copy an application (extra RowId) to. The current user, the applicant
 * (ApplyStaffId) and the staff copied before (StaffList) show as not optional. "Complete" sends
 * the copy (reply 170) and returns result 1001 when it is done.
 */
public class CopySelectUserLogic {

	private CopySelectUserActivity mActivity;
	private TeamApplication mApp;
	private TreeData mTreeData;
	private ArrayList<Integer> mSearchList;
	private BroadcastReceiver mReceiver;
	private ApplyJsonManager mJsonManager;

	private final long rowId;
	private int Did;

	public CopySelectUserLogic(CopySelectUserActivity activity) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mJsonManager = new ApplyJsonManager(activity);
		mTreeData = new TreeData();
		mSearchList = new ArrayList<Integer>();
		Did = mApp.getUserInfo().getDepartment_id();
		rowId = activity.getIntent().getLongExtra(CopySelectUserActivity.Apply_RowId, 0);
		mTreeData.addOptionalList(mApp.getUserInfo().getUserId());
		mTreeData.addOptionalList(activity.getIntent().getIntExtra(CopySelectUserActivity.Apply_StaffId, 0));
		ArrayList<Integer> list = activity.getIntent().getIntegerArrayListExtra(CopySelectUserActivity.Select_StaffList);
		if (list != null) {
			for (int id : list) {
				mTreeData.addOptionalList(id);
			}
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 102:
				case 260:
					Did = mApp.getUserInfo().getDepartment_id();
					initData();
					break;
				case 170:
					onRevCopyApply(intent.getStringExtra("org.crm.data.JsonClient.json"));
					break;
				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		mActivity.registerReceiver(mReceiver, filter);
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void initData() {
		onAddTreeId(mApp.getDepartData().getDepartMap(Did));
		mTreeData.clearUpList();
		SelectUserGroupView.addDepartId(mApp, mTreeData, Did);
		mActivity.onChangedGroupView();
		mActivity.onShowCreate(mTreeData.getSelectListSize());
	}

	/** Rows: the department's staff, then its sub-departments with their select state. */
	private void onAddTreeId(DepartItem mItem) {
		mTreeData.clearTreeIdList();
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			TreeItem item = new TreeItem();
			item.setId(mItem.getStaffListItem(i));
			mTreeData.addTreeIdList(item);
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			TreeItem item = new TreeItem();
			int id = mItem.getDepartListItem(i);
			item.setId(id);
			item.setDepart(true);
			item.setSelect(isDepartSelect(id));
			mTreeData.addTreeIdList(item);
		}
		mActivity.onNotifyDataSetChanged();
		mActivity.onNotifyDataSetAddChanged();
		mActivity.onNotifySearchDataSetChanged();
	}

	/** 0: not all selected, 1: all selected, 2: nobody in it can be selected. */
	private int isDepartSelect(int departId) {
		DepartItem item = mApp.getDepartData().getDepartMap(departId);
		int select = 2;
		for (int i = 0; i < item.getStaffListSize(); i++) {
			int id = item.getStaffListItem(i);
			if (!mTreeData.containsOptionalList(id)) {
				if (!mTreeData.containsSelectList(id)) {
					return 0;
				}
				select = 1;
			}
		}
		for (int i = 0; i < item.getDepartListSize(); i++) {
			int sub = isDepartSelect(item.getDepartListItem(i));
			if (sub == 0) {
				return 0;
			} else if (sub == 1) {
				select = 1;
			}
		}
		return select;
	}

	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		SelectUserGroupView.addGroupView(mActivity, mTreeData, group_layout, listener);
	}

	protected void onClickGroupView(String tag) {
		int departId = SelectUserGroupView.cutUpList(mTreeData, tag);
		if (departId != -1) {
			mActivity.onChangedGroupView();
			Did = departId;
			onAddTreeId(mApp.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	/** A staff row toggles its selection; a department row opens the department. */
	protected void onItemClick(int position) {
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(position);
		if (mTreeItem.isDepart()) {
			Did = mTreeItem.getId();
			mTreeData.addUpList(Did);
			mActivity.onChangedGroupView();
			onAddTreeId(mApp.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		} else {
			onToggleStaff(mTreeItem.getId());
		}
	}

	/** Selects or clears everyone who can be selected in the department and below. */
	protected void onItemClickDepart(TreeItem item) {
		if (item.getSelect() != 2) {
			setDepartSelect(item.getId(), item.getSelect() == 0);
			onAddTreeId(mApp.getDepartData().getDepartMap(Did));
			mActivity.onShowCreate(mTreeData.getSelectListSize());
		}
	}

	private void setDepartSelect(int departId, boolean select) {
		DepartItem mItem = mApp.getDepartData().getDepartMap(departId);
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			int id = mItem.getStaffListItem(i);
			if (!mTreeData.containsOptionalList(id)) {
				if (select && !mTreeData.containsSelectList(id)) {
					mTreeData.addSelectList(id);
				} else if (!select) {
					mTreeData.removeSelectList(id);
				}
			}
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			setDepartSelect(mItem.getDepartListItem(i), select);
		}
	}

	private void onToggleStaff(int staffId) {
		if (mTreeData.containsOptionalList(staffId)) {
			return;
		}
		if (mTreeData.containsSelectList(staffId)) {
			mTreeData.removeSelectList(staffId);
		} else {
			mTreeData.addSelectList(staffId);
		}
		onAddTreeId(mApp.getDepartData().getDepartMap(Did));
		mActivity.onShowCreate(mTreeData.getSelectListSize());
	}

	/** A tap on the strip of chosen staff takes that one out. */
	protected void onPicItemClick(int position) {
		onToggleStaff(mTreeData.getSelectListItem(position));
	}

	protected void onSearchItemClick(int position) {
		onToggleStaff(mSearchList.get(position));
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected TreeData getTreeData() {
		return mTreeData;
	}

	protected void onSearchList(String search) {
		mSearchList.clear();
		if (!TextUtils.isEmpty(search)) {
			for (int i = 0; i < mApp.getDepartData().getDepartStaffSize(); i++) {
				int userId = mApp.getDepartData().getDepartStaffItem(i);
				if (userId != mApp.getUserInfo().getUserId()) {
					StaffItem item = mApp.getDepartData().getStaffMap(userId);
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

	/** Sends the copy: the staff copied before and the ones chosen now. */
	protected void onClickCreate() {
		if (mActivity.isShowing() || mTreeData.getSelectListSize() == 0) {
			return;
		}
		mActivity.onShowProgressDialog();
		ApplyItem item = mApp.getApplyData().getItemMap(rowId);
		ArrayList<Integer> ccList = new ArrayList<Integer>(item.getCcList());
		ccList.addAll(mTreeData.getSelectList());
		byte[] data = mJsonManager.getJsonCopyApply(rowId, ccList, mApp.getCurrSystermTime());
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevCopyApply(String json) {
		if (!mActivity.isShowing()) {
			return;
		}
		mActivity.onCancelProgressDialog();
		if (mJsonManager.parserJsonSaveApply(json) < 20000) {
			TeamToast.getToast(mActivity).showToast(R.string.apply_copy_ok);
			mActivity.setResult(CopySelectUserActivity.Select_ResultCode);
			mActivity.finish();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.apply_copy_failed);
		}
	}
}

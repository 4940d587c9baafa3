package com.quadalix.cn.depart.select;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Picks several staff from the department tree. Ids in the optional list cannot be picked (the
 * current user is always among them). Did is the department listed now.
 */
public class StaffPickLogic {

	private StaffTreeActivity mActivity;
	private TeamApplication mApplication;
	private TreeData mTreeData;
	private ArrayList<Integer> mSearchList;

	private int Did;

	protected StaffPickLogic(StaffTreeActivity activity) {
		this.mActivity = activity;
		mApplication = (TeamApplication) activity.getApplication();
		mTreeData = new TreeData();
		mSearchList = new ArrayList<Integer>();
		Did = mApplication.getUserInfo().getDepartment_id();
		mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
	}

	/** Called after every change of the picks, and once the tree is first built. */
	protected void onSelectChanged() {
	}

	/** The organisation changed: list the user's own department again. */
	protected void onRevTeamOrganization() {
		Did = mApplication.getUserInfo().getDepartment_id();
		initData();
	}

	public void initData() {
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		mTreeData.clearUpList();
		SelectUserGroupView.addDepartId(mApplication, mTreeData, Did);
		mActivity.onChangedGroupView();
		onSelectChanged();
	}

	/** Rows: the department's staff, then its sub-departments with their select state. */
	protected void onAddTreeId(DepartItem mItem) {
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

	/** 0: not all picked, 1: all picked, 2: nobody in it can be picked. */
	private int isDepartSelect(int departId) {
		DepartItem item = mApplication.getDepartData().getDepartMap(departId);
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

	public void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		SelectUserGroupView.addGroupView(mActivity, mTreeData, group_layout, listener);
	}

	/** Goes back to the department of the tapped path entry. */
	public void onClickGroupView(String tag) {
		int departId = SelectUserGroupView.cutUpList(mTreeData, tag);
		if (departId != -1) {
			mActivity.onChangedGroupView();
			Did = departId;
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	/** A staff row toggles the pick; a department row opens the department. */
	public void onItemClick(int position) {
		TreeItem item = mTreeData.getTreeIdListItem(position);
		if (!item.isDepart()) {
			onSelectStaff(item.getId());
		} else {
			Did = item.getId();
			mTreeData.addUpList(Did);
			mActivity.onChangedGroupView();
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	/** The department's mark picks or drops everybody in it; state 2 cannot be changed. */
	public void onItemClickDepart(TreeItem item) {
		if (item.getSelect() != 2) {
			onSelectDepart(item.getId(), item.getSelect() == 0);
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			onSelectChanged();
		}
	}

	private void onSelectStaff(int userId) {
		if (!mTreeData.containsOptionalList(userId)) {
			if (mTreeData.containsSelectList(userId)) {
				mTreeData.removeSelectList(userId);
			} else {
				mTreeData.addSelectList(userId);
			}
		}
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		onSelectChanged();
	}

	private void onSelectDepart(int departId, boolean isSelect) {
		DepartItem item = mApplication.getDepartData().getDepartMap(departId);
		for (int i = 0; i < item.getStaffListSize(); i++) {
			int id = item.getStaffListItem(i);
			if (!mTreeData.containsOptionalList(id)) {
				if (isSelect && !mTreeData.containsSelectList(id)) {
					mTreeData.addSelectList(id);
				} else if (!isSelect) {
					mTreeData.removeSelectList(id);
				}
			}
		}
		for (int i = 0; i < item.getDepartListSize(); i++) {
			onSelectDepart(item.getDepartListItem(i), isSelect);
		}
	}

	/** A tap in the strip of picked staff drops that pick. */
	public void onPicItemClick(int position) {
		mTreeData.removeSelectList(mTreeData.getSelectListItem(position));
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		onSelectChanged();
	}

	public void onSearchItemClick(int position) {
		onSelectStaff(mSearchList.get(position));
	}

	public ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	public TreeData getTreeData() {
		return mTreeData;
	}

	/** Staff whose name, id or name spellings contain the text; the user is left out. */
	public void onSearchList(String search) {
		mSearchList.clear();
		if (!TextUtils.isEmpty(search)) {
			int myId = mApplication.getUserInfo().getUserId();
			for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
				int userId = mApplication.getDepartData().getDepartStaffItem(i);
				if (userId != myId) {
					StaffItem item = mApplication.getDepartData().getStaffMap(userId);
					if (item.getUserName().indexOf(search) != -1 || (item.getUserId() + "").indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1 || item.getSprll2().indexOf(search) != -1) {
						mSearchList.add(userId);
					}
				}
			}
			mActivity.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
		}
		mActivity.onNotifySearchDataSetChanged();
	}
}

package com.quadalix.cn.depart.select;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Picks one staff member from the organisation tree. The tree starts at the current user's own
 * department; user_id is the choice so far (0 for none). The screen that shows it implements
 * OnSelectUserListener.
 */
public class SelectUserLogic {

	/** What the picking screen refreshes. */
	public interface OnSelectUserListener {
		/** The path changed: another department is shown. */
		void onChangedGroupView();

		void onNotifyDataSetChanged();

		void onShowVisibility(int visibility);
	}

	private Activity mActivity;
	private OnSelectUserListener mListener;
	private TeamApplication mApplication;
	private TreeData mTreeData;
	private ArrayList<Integer> mSearchList;
	private SelectUserReceiver mReceiver;
	private int user_id;

	public SelectUserLogic(Activity mActivity, OnSelectUserListener mListener, int user_id) {
		this.mActivity = mActivity;
		this.mListener = mListener;
		this.user_id = user_id;
		mApplication = (TeamApplication) mActivity.getApplication();
		mTreeData = new TreeData();
		mSearchList = new ArrayList<Integer>();
	}

	public void onRegisterReceiver() {
		mReceiver = new SelectUserReceiver(this);
		IntentFilter IF = new IntentFilter();
		IF.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, IF, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, IF);
		}
	}

	public void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	/** The user's own department, with the path from the top department down to it. */
	public void initData() {
		int did = mApplication.getUserInfo().getDepartment_id();
		mTreeData.clearUpList();
		int id = did;
		while (id != 0) {
			mTreeData.addUpList(0, id);
			id = mApplication.getDepartData().getDepartMap(id).getDepartUpId();
		}
		onAddTreeId(did);
	}

	/** Staff first, then the sub-departments. */
	private void onAddTreeId(int did) {
		mTreeData.clearTreeIdList();
		DepartItem mItem = mApplication.getDepartData().getDepartMap(did);
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			TreeItem item = new TreeItem();
			item.setId(mItem.getStaffListItem(i));
			mTreeData.addTreeIdList(item);
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			TreeItem item = new TreeItem();
			item.setId(mItem.getDepartListItem(i));
			item.setDepart(true);
			mTreeData.addTreeIdList(item);
		}
		mListener.onChangedGroupView();
		mListener.onNotifyDataSetChanged();
	}

	/** A department opens and joins the path; a staff row becomes the choice. */
	public void onItemClick(int position) {
		TreeItem item = mTreeData.getTreeIdListItem(position);
		if (item.isDepart()) {
			mTreeData.addUpList(item.getId());
			onAddTreeId(item.getId());
		} else if (!mTreeData.containsOptionalList(item.getId())) {
			user_id = item.getId();
			mListener.onNotifyDataSetChanged();
		}
	}

	/** Goes back to the path entry tagged "index_N"; the current (last) one does nothing. */
	public void onClickGroupView(String tag) {
		try {
			int index = Integer.valueOf(tag.replace("index_", ""));
			if (index < mTreeData.getUpListSize() - 1) {
				ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());
				mTreeData.clearUpList();
				for (int i = 0; i <= index; i++) {
					mTreeData.addUpList(mUpList.get(i));
				}
				onAddTreeId(mTreeData.getUpListItem(index));
			}
		} catch (Exception e) {
		}
	}

	/** Name, id digits or pinyin containing the text. */
	public void onSearchList(String search) {
		mSearchList.clear();
		if (!TextUtils.isEmpty(search)) {
			for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
				StaffItem item = mApplication.getDepartData().getStaffMap(mApplication.getDepartData().getDepartStaffItem(i));
				if (item.getUserName().indexOf(search) != -1 || (item.getUserId() + "").indexOf(search) != -1
						|| item.getSprll1().indexOf(search) != -1 || item.getSprll2().indexOf(search) != -1) {
					mSearchList.add(item.getUserId());
				}
			}
			mListener.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
		}
		mListener.onNotifyDataSetChanged();
	}

	public void onSearchItemClick(int position) {
		int id = mSearchList.get(position);
		if (!mTreeData.containsOptionalList(id)) {
			user_id = id;
			mListener.onNotifyDataSetChanged();
		}
	}

	public TreeData getTreeData() {
		return mTreeData;
	}

	public ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	public int getUser_id() {
		return user_id;
	}

	/** The organisation was reloaded (102, 260): back to the user's own department. */
	protected void onRevTeamOrganization(String json) {
		initData();
	}

}

package com.quadalix.cn.customer.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Walks the department tree from the team root (department 0) and keeps the staff member picked
 * as leader; the extra Staff_Id is the current leader.
 */
class LeaderLogic {

	private LeaderActivity mActivity;
	private TeamApplication mApp;
	private TreeData mTreeData;
	private ArrayList<Integer> mSearchList;
	private LeaderReceiver mReceiver;
	private int user_id;

	protected LeaderLogic(LeaderActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mTreeData = new TreeData();
		this.mSearchList = new ArrayList<Integer>();
		user_id = activity.getIntent().getIntExtra("Staff_Id", 0);
	}

	protected void onRegisterReceiver() {
		mReceiver = new LeaderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	protected void initData() {
		mTreeData.clearUpList();
		mTreeData.addUpList(0);
		onAddTreeId(0);
		mActivity.onChangedGroupView();
	}

	protected TreeData getTreeData() {
		return mTreeData;
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected int getUser_id() {
		return user_id;
	}

	protected void onClickCreate() {
		mActivity.onSave(user_id);
	}

	/** Staff first, then the sub-departments of the department. */
	private void onAddTreeId(int did) {
		mTreeData.clearTreeIdList();
		DepartItem depart = mApp.getDepartData().getDepartMap(did);
		for (int i = 0; i < depart.getStaffListSize(); i++) {
			TreeItem item = new TreeItem();
			item.setId(depart.getStaffListItem(i));
			mTreeData.addTreeIdList(item);
		}
		for (int i = 0; i < depart.getDepartListSize(); i++) {
			TreeItem item = new TreeItem();
			item.setId(depart.getDepartListItem(i));
			item.setDepart(true);
			mTreeData.addTreeIdList(item);
		}
		mActivity.onNotifyDataSetChanged();
	}

	protected void onItemClick(int pos) {
		if (pos < 0 || pos >= mTreeData.getTreeIdListSize()) {
			return;
		}
		TreeItem item = mTreeData.getTreeIdListItem(pos);
		if (item.isDepart()) {
			mTreeData.addUpList(item.getId());
			mActivity.onChangedGroupView();
			onAddTreeId(item.getId());
			mActivity.onSetFirstSelection();
		} else {
			user_id = item.getId();
			mActivity.onNotifyDataSetChanged();
		}
	}

	protected void onSearchList(String search) {
		mSearchList.clear();
		if (!TextUtils.isEmpty(search)) {
			search = search.toLowerCase();
			for (int i = 0; i < mApp.getDepartData().getDepartStaffSize(); i++) {
				StaffItem item = mApp.getDepartData().getStaffMap(mApp.getDepartData().getDepartStaffItem(i));
				if (contains(item.getUserName(), search) || ("" + item.getUserId()).contains(search)
						|| contains(item.getSprll1(), search) || contains(item.getSprll2(), search)) {
					mSearchList.add(item.getUserId());
				}
			}
			mActivity.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
		} else {
			mActivity.onShowVisibility(View.GONE);
		}
		mActivity.onNotifySearchDataSetChanged();
	}

	private boolean contains(String s, String search) {
		return s != null && s.toLowerCase().contains(search);
	}

	protected void onSearchItemClick(int pos) {
		if (pos < 0 || pos >= mSearchList.size()) {
			return;
		}
		mActivity.hideSoftInput();
		user_id = mSearchList.get(pos);
		mActivity.onNotifySearchDataSetChanged();
		mActivity.onNotifyDataSetChanged();
	}

	/** One crumb per department walked into, each tagged "index_N" on group_name_text. */
	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		group_layout.removeAllViews();
		int size = mTreeData.getUpListSize();
		for (int i = 0; i < size; i++) {
			View view = View.inflate(mActivity, R.layout.list_depart_group_item, null);
			TextView group_name_text = (TextView) view.findViewById(R.id.group_name_text);
			int did = mTreeData.getUpListItem(i);
			if (did == 0) {
				group_name_text.setText(R.string.leader_depart_root);
			} else {
				group_name_text.setText(mApp.getDepartData().getDepartMap(did).getDepartName());
			}
			group_name_text.setSelected(i == size - 1);
			group_name_text.setTag("index_" + i);
			group_name_text.setOnClickListener(listener);
			group_layout.addView(view);
		}
	}

	protected void onClickGroupView(String tag) {
		try {
			int index = Integer.valueOf(tag.replace("index_", ""));
			if (index < mTreeData.getUpListSize() - 1) {
				ArrayList<Integer> upList = new ArrayList<Integer>(mTreeData.getUpList());
				mTreeData.clearUpList();
				for (int i = 0; i <= index; i++) {
					mTreeData.addUpList(upList.get(i));
				}
				mActivity.onChangedGroupView();
				onAddTreeId(mTreeData.getUpListItem(index));
				mActivity.onSetFirstSelection();
			}
		} catch (NumberFormatException e) {
		}
	}

	/** The organisation was reloaded (102, 260): the tree starts again from the root. */
	class LeaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 102 || type == 260) {
					initData();
				}
			}
		}
	}
}

/*
 * Keeps mNodeList for the node fragment and tells the fragment to redraw after each add or
 * removal; renaming changes the item but does not redraw. New nodes come from a 41217 pick result
 * and carry the picked user id, that user's name from depart data, the next node id and a default
 * name.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.nb.NBNodeItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Holds the nodes being set for a new report form. A node is added for the user picked with
 * CreateReportSelectAdminUserActivity and is named "节点n" until renamed.
 */
class NodeFragmentLogic {

	private NodeFragment mFragment;
	private TeamApplication mApp;
	private ArrayList<NBNodeItem> mNodeList = new ArrayList<NBNodeItem>();
	/**
	 * Only ever counts up from 0, so node ids stay unique even after removals.
	 */
	private int mNextNodeId = 0;

	public NodeFragmentLogic(NodeFragment fragment) {
		this.mFragment = fragment;
		mApp = (TeamApplication) fragment.getActivity().getApplication();
	}

	protected ArrayList<NBNodeItem> getNodeList() {
		return mNodeList;
	}

	protected void onModify(int index, String node_name) {
		mNodeList.get(index).setNode_name(node_name);
	}

	protected void removeNodeItem(int index) {
		mNodeList.remove(index);
		mFragment.onNotifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 41217 && resultCode == CreateReportSelectAdminUserActivity.result_code && data != null) {
			int user_id = data.getIntExtra(CreateReportSelectAdminUserActivity.key_user_id, 0);
			StaffItem staff = mApp.getDepartData().getStaffMap(user_id);

			NBNodeItem item = new NBNodeItem();
			item.setNode_id(mNextNodeId++);
			item.setReport_uid(user_id);
			item.setUser_name(staff.getUserName());
			// The id above took the old count before the increment, so the first node gets id 0
			// and its name is formatted with 1. After removing a node, the next one still gets id
			// 2 and name 3.
			item.setNode_name(mFragment.getString(R.string.nb_node_default_name, mNextNodeId));
			mNodeList.add(item);
			mFragment.onNotifyDataSetChanged();
		}
	}
}

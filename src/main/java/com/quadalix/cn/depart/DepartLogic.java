/*
 * Builds and navigates the directory tree for DepartFragment. TreeData holds two lists: the rows
 * of the department being viewed (its staff, then its sub-departments) and the breadcrumb path of
 * department ids from the top down to that department. onNotifyDataSetChanged resets both to the
 * user's own department, while onItemClick and onClickGroupView move down and up the path. Each
 * change rebuilds the rows, has the fragment redraw the breadcrumb and scrolls to the top.
 */
package com.quadalix.cn.depart;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.login.LoginJsonManager;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.AndroidSystem;

/**
 * 
 * 通讯录Fragment逻辑类
 *
 */
public class DepartLogic {

	// Fragment实例
	private DepartFragment mDepart = null;
	// 全局变量管理类
	private TeamApplication mApplication = null;
	// 树形结构数据
	private TreeData mTreeData = null;
	private DepartJsonManager mJsonManager = null;
	private LoginJsonManager mLoginJsonManager = null;
	private int Did = 0;

	public DepartLogic(DepartFragment fragment){
		this.mDepart = fragment;
		mTreeData = new TreeData();
		this.mApplication = (TeamApplication)fragment.getActivity().getApplication();
		this.mJsonManager = new DepartJsonManager(mApplication);
		mLoginJsonManager = new LoginJsonManager(mApplication.getClientAPI());
	}

	/**
	 * The flag is not read; the first load and later loads both reset to the user's department.
	 */
	protected void initData(boolean isInit){
		onNotifyDataSetChanged();
	}

	/**
	 * 更新数据
	 */
	protected void onNotifyDataSetChanged() {
		// Always starts from the user's own department, so any navigation the user has done is
		// discarded.
		Did = mApplication.getUserInfo().getDepartment_id();
		DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
		onAddTreeId(mItem);

		// The breadcrumb is rebuilt from the same department by walking its parent ids; department
		// 12 with parent 4, whose parent is 0, gives the path [4, 12].
		mTreeData.clearUpList();
		addDepartId(mItem.getDepartId());
		mDepart.onChangedGroupView();
	}

	/**
	 * 生成树形结构数据
	 * @param mItem 部门数据
	 */
	private void onAddTreeId(DepartItem mItem) {
		mTreeData.clearTreeIdList();
		for (int j = 0; j < mItem.getStaffListSize(); j++) {
			TreeItem item = new TreeItem();
			int id = mItem.getStaffListItem(j);
			item.setId(id);
			mTreeData.addTreeIdList(item);
		}

		// Collects the user's department and its ancestors so that a child department on that
		// chain can be moved forward.
		int did = mApplication.getUserInfo().getDepartment_id();
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(did);
		addUpId(list, did);

		for (int j = 0; j < mItem.getDepartListSize(); j++) {
			TreeItem item = new TreeItem();
			int id = mItem.getDepartListItem(j);
			item.setId(id);
			item.setDepart(true);

			// 自己所在部门链上的部门排在员工之后、其他部门之前
			if (list.contains(id)) {
				// Inserting at the staff count places the department right after the staff; with
				// staff [7, 8] and child departments [3, 5], where 5 is on the chain, the rows
				// become 7, 8, 5, 3.
				mTreeData.addTreeIdList(mItem.getStaffListSize(), item);
			} else {
				mTreeData.addTreeIdList(item);
			}
		}

		mDepart.onNotifyDataSetChanged();
	}

	/**
	 * 当Id大于0时，把所有父级的部门，全部加入集合
	 *
	 * @param list
	 *            临时集合
	 * @param did
	 *            部门id
	 */
	private void addUpId(ArrayList<Integer> list, int did) {
		// Recursion ends at an id of 0 or below, and that id is still added as the last parent;
		// starting from [12] with 12 under 4 under 0, the list becomes [12, 4, 0].
		if (did > 0) {
			DepartItem item = mApplication.getDepartData().getDepartMap(did);
			list.add(item.getDepartUpId());
			addUpId(list, item.getDepartUpId());
		}
	}


	/**
	 * 
	 * 反向递归把up id 加入集合
	 * @param DepartUpId 部门的up id
	 */
	private void addDepartId(int DepartUpId){
		if (DepartUpId != 0) {
			DepartItem item = mApplication.getDepartData().getDepartMap(DepartUpId);
			// Each parent is inserted at the front, so the path ends up ordered from the top
			// department down.
			mTreeData.addUpList(0, DepartUpId);
			addDepartId(item.getDepartUpId());
		}
	}


	/**
	 * 通知树形结构UI更新
	 * @param group_layout 树形结构容器
	 */
	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		Resources res = mApplication.getResources();
		group_layout.removeAllViews();
		int size = mTreeData.getUpListSize();
		// The last entry is styled as selected and the rest as unselected; a lone entry and the
		// first entry of a longer path each get their own leading image, and middle entries get a
		// spacer color.
		if(size == 1){
			View child = View.inflate(mDepart.getActivity(), R.layout.list_depart_group_item, null);
			TextView group_pre_img = (TextView) child.findViewById(R.id.group_pre_img);
			TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
			ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);

			group_pre_img.setBackgroundResource(R.drawable.group_arrow_1);

			group_name_text.setBackgroundColor(res.getColor(R.color.group_selected_textbg));
			group_name_text.setTextColor(res.getColor(R.color.group_selected_textcolor));

			group_arrow_image.setBackgroundResource(R.drawable.group_arrow_2);
			group_name_text.setOnClickListener(listener);
			group_layout.addView(child);

			DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(0));
			group_name_text.setText(item.getDepartName());
			// The tag index_N records the entry's position in the path for onClickGroupView.
			group_name_text.setTag("index_" + 0);
		}else if(size > 1){
			for (int i = 0; i < size; i++) {
				View child = View.inflate(mDepart.getActivity(), R.layout.list_depart_group_item, null);
				TextView group_pre_img = (TextView) child.findViewById(R.id.group_pre_img);
				TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
				ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
				if (i == size - 1) {
					group_pre_img.setBackgroundResource(R.drawable.group_arrow_3);
					group_name_text.setBackgroundColor(res.getColor(R.color.group_selected_textbg));
					group_name_text.setTextColor(res.getColor(R.color.group_selected_textcolor));
					group_arrow_image.setBackgroundResource(R.drawable.group_arrow_2);
				} else {
					if (i == 0) {
						group_pre_img.setBackgroundResource(R.drawable.group_arrow_4);
					} else {
						group_pre_img.setBackgroundColor(res.getColor(R.color.group_selectno_space));
					}
					group_name_text.setBackgroundColor(res.getColor(R.color.group_selectno_textbg));
					group_name_text.setTextColor(res.getColor(R.color.group_selectno_textcolor));
					group_arrow_image.setBackgroundResource(R.drawable.group_arrow_5);
				}
				group_name_text.setOnClickListener(listener);
				group_layout.addView(child);

				DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(i));
				group_name_text.setText(item.getDepartName());
				group_name_text.setTag("index_" + i);
			}
		}
	}

	/**
	 * 改变当前部门信息，并跳到第一条
	 * @param tag 当前点击的index
	 */
	protected void onClickGroupView(String tag){
		String s = tag.replace("index_", "");
		try {
			// A tag that does not parse falls into the catch block, and the click is ignored.
			int index = Integer.valueOf(s);

			// Clicking the last (current) entry does nothing; clicking an earlier one cuts the
			// path back to it, so path [4, 12, 20] with index_0 becomes [4] and department 4 is
			// shown.
			if (index < mTreeData.getUpListSize() - 1) {
				ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());

				mTreeData.clearUpList();
				for (int i = 0; i < mUpList.size(); i++) {
					if (i <= index) {
						mTreeData.addUpList(mUpList.get(i));
					} else {
						break;
					}
				}

				mDepart.onChangedGroupView();
				int groupId = mTreeData.getUpListItem(index);

				Did = groupId;
				DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
				onAddTreeId(mItem);
				mDepart.onSetFirstSelection();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 根据位置，查看详情或进入下级目录
	 */
	protected void onItemClick(int index) {
		// Negative indexes come from clicks on rows above the tree entries and are ignored.
		if (index >= 0) {

			TreeItem item = mTreeData.getTreeIdListItem(index);
			if (item.isDepart()) {
				Did = item.getId();
				// A department row moves one level down by appending its id to the path; a staff
				// row opens its detail screen instead.
				mTreeData.addUpList(Did);
				mDepart.onChangedGroupView();
				DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
				onAddTreeId(mItem);
				mDepart.onSetFirstSelection();
			} else {
				StaffItem mItem = mApplication.getDepartData().getStaffMap(item.getId());
				Intent intent = new Intent(mDepart.getActivity(), StaffInfoActivity.class);
				intent.putExtra("StaffItem", mItem);
				mDepart.startActivity(intent);
			}
		}
	}

	/**
	 * 获取树形结构数据
	 * @return 树形结构数据集合
	 */
	protected TreeData getTreeData() {
		return mTreeData;
	}

	/**
	 * 接收团队结构返回
	 * @param recvBuf 收到的信息
	 */
	protected void onRevTeamOrganization(String recvBuf) {
		int result = mJsonManager.getJsonResult(recvBuf);
		// Only results below 20000 rebuild the tree; any other result leaves the view as it is.
		if (result < 20000) {
			onNotifyDataSetChanged();
		}
	}

	public void onRevTeamEmployeeList(){
		onNotifyDataSetChanged();
	}

	public void onHeadLoading(){
		// Queues a misc-info request carrying the app version code on the TCP manager; the refresh
		// ends when DepartFragment.onRevGetMiscInfo is called.
		byte[] head = mLoginJsonManager.getMiscInfo(AndroidSystem.getInstance().getiVersionCode(mApplication));
		mApplication.getTcpManager().onAddSendData(true, head);
	}

	/**
	 * 更新团队数据
	 */
	protected void onUpdataTeam() {
		onNotifyDataSetChanged();
	}


}

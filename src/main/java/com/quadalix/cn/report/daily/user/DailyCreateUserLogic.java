package com.quadalix.cn.report.daily.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
 * Picks the staff a report is sent to. Extras: SelectList (ids already picked) and OptionalList
 * (ids that cannot be picked; the user never can). The title tells how many are picked. "Done"
 * returns DailyCopyUserActivity.Select_ResultCode with the picked ids in SelectList. Did is the
 * department listed now.
 */
class DailyCreateUserLogic {

	private DailyCreateUserActivity mActivity;
	private TeamApplication mApplication;
	private TreeData mTreeData;
	private BroadcastReceiver mReceiver;
	private ArrayList<Integer> mSearchList;

	private int Did;

	protected DailyCreateUserLogic(DailyCreateUserActivity activity) {
		this.mActivity = activity;
		mApplication = (TeamApplication) activity.getApplication();
		mTreeData = new TreeData();
		mSearchList = new ArrayList<Integer>();
		Did = mApplication.getUserInfo().getDepartment_id();
		mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		ArrayList<Integer> optional = activity.getIntent().getIntegerArrayListExtra(DailyCopyUserLogic.Key_OptionalList);
		if (optional != null) {
			for (int id : optional) {
				mTreeData.addOptionalList(id);
			}
		}
		ArrayList<Integer> list = activity.getIntent().getIntegerArrayListExtra(DailyCopyUserLogic.Key_SelectList);
		if (list != null) {
			mTreeData.addAllSelectList(list);
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// The organisation changed: list the user's own department again.
				if (type == 102 || type == 260) {
					Did = mApplication.getUserInfo().getDepartment_id();
					initData();
				}
			}
		};
		mActivity.registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void initData() {
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		mTreeData.clearUpList();
		addDepartId(Did);
		mActivity.onChangedGroupView();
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
		mActivity.showTitleString(mActivity.getString(R.string.a14_daily_send_to_title, mTreeData.getSelectListSize()));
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

	/** Puts the department and its parents in the up list, root first. */
	private void addDepartId(int departId) {
		if (departId > 0) {
			mTreeData.addUpList(0, departId);
			addDepartId(mApplication.getDepartData().getDepartMap(departId).getDepartUpId());
		}
	}

	/** Draws the path of departments; the last one is the current one. Tags are "index_i". */
	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		Resources res = mApplication.getResources();
		group_layout.removeAllViews();
		int size = mTreeData.getUpListSize();
		for (int i = 0; i < size; i++) {
			View child = View.inflate(mActivity, R.layout.list_depart_group_item, null);
			TextView group_pre_img = (TextView) child.findViewById(R.id.group_pre_img);
			TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
			ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
			if (i == size - 1) {
				group_pre_img.setBackgroundResource(size == 1 ? R.drawable.group_arrow_1 : R.drawable.group_arrow_3);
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
			group_name_text.setText(mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(i)).getDepartName());
			group_name_text.setTag("index_" + i);
			group_name_text.setOnClickListener(listener);
			group_layout.addView(child);
		}
	}

	/** Goes back to the department of the tapped path entry. */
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
				Did = mTreeData.getUpListItem(index);
				onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
				mActivity.onSetFirstSelection();
			}
		} catch (NumberFormatException e) {
		}
	}

	/** A staff row toggles the pick; a department row opens the department. The header row gives -1. */
	protected void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		TreeItem item = mTreeData.getTreeIdListItem(position);
		if (!item.isDepart()) {
			onSelectStaff(item.getId());
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		} else {
			Did = item.getId();
			mTreeData.addUpList(Did);
			mActivity.onChangedGroupView();
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	/** The department's mark picks or drops everybody in it; state 2 cannot be changed. */
	protected void onDepart(TreeItem item) {
		if (item.getSelect() == 1) {
			onSelectDepart(item.getId(), false);
		} else if (item.getSelect() == 0) {
			onSelectDepart(item.getId(), true);
		} else {
			return;
		}
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
	}

	private void onSelectStaff(int userId) {
		if (!mTreeData.containsOptionalList(userId)) {
			if (mTreeData.containsSelectList(userId)) {
				mTreeData.removeSelectList(userId);
			} else {
				mTreeData.addSelectList(userId);
			}
		}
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
	protected void onPicItemClick(int position) {
		mTreeData.removeSelectList(mTreeData.getSelectListItem(position));
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
	}

	protected void onSearchItemClick(int position) {
		onSelectStaff(mSearchList.get(position));
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected TreeData getTreeData() {
		return mTreeData;
	}

	/** Staff whose name, id or name spellings contain the text; the user is left out. */
	protected void onSearchList(String search) {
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

	/** Returns the picked ids to the caller. */
	protected void onClickCreate() {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra(DailyCopyUserLogic.Key_SelectList, new ArrayList<Integer>(mTreeData.getSelectList()));
		mActivity.setResult(DailyCopyUserActivity.Select_ResultCode, intent);
		mActivity.finish();
	}
}

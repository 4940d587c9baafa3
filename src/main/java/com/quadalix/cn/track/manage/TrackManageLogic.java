/*
 * Holds the state behind a picker that lets the user browse the departments they may track and
 * choose one staff member, whose id is handed back to the caller. The constructor collects the
 * staff ids reachable from the managed departments into TreeData's optional set and picks the
 * starting department Did. initData then fills the tree list and the breadcrumb path and registers
 * a receiver. Row clicks and breadcrumb clicks rewrite Did, the path and the tree list, then call
 * back into the activity to refresh. Refresh broadcasts recompute the optional set and Did and
 * rerun initData.
 */
package com.quadalix.cn.track.manage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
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

public class TrackManageLogic {

	private TrackTreeActivity sign;
	private TeamApplication mApplication;
	private TreeData mTreeData;
	/**
	 * Staff ids matching the current search text, in the department data's staff order; rows of
	 * the search list index into it.
	 */
	private ArrayList<Integer> mSearchList;

	private TrackManageReceiver mReceiver;
	private Handler handler = new Handler();

	/**
	 * UserId is the chosen staff id, starting from the caller's Staff_Id extra or 0; Did is the
	 * department on screen, with -1 standing for the top level that lists every managed
	 * department.
	 */
	private int UserId, Did;

	protected TrackManageLogic(TrackTreeActivity mActivity) {
		this.sign = mActivity;
		mTreeData = new TreeData();
		mApplication = (TeamApplication) mActivity.getApplication();
		mSearchList = new ArrayList<Integer>();
		UserId = mActivity.getIntent().getIntExtra("Staff_Id", 0);

		// Every staff member under each managed department, searched depth first, becomes
		// selectable; the current user is added too, so they can pick themselves even from outside
		// those departments.
		for (int i = 0; i < mApplication.getUserInfo().getTrackManageListSize(); i++) {
			int did = mApplication.getUserInfo().getTrackManageListItem(i);
			DepartItem mItem = mApplication.getDepartData().getDepartMap(did);
			onAddOptional(mItem);
		}

		if (!mTreeData.containsOptionalList(mApplication.getUserInfo().getUserId())) {
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}

		// None or one managed department opens straight into the user's own department or that
		// one; several open at the top level, marked by -1.
		if (mApplication.getUserInfo().getTrackManageListSize() == 0) {
			Did = mApplication.getUserInfo().getDepartment_id();
		} else if (mApplication.getUserInfo().getTrackManageListSize() == 1) {
			Did = mApplication.getUserInfo().getTrackManageListItem(0);
		} else {
			Did = -1;
		}

	}

	public void onRegisterReceiver() {
		// initData runs again on every refresh broadcast; register only once
		if (mReceiver != null) {
			return;
		}
		mReceiver = new TrackManageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From Android 13 the receiver is registered as not exported, so only broadcasts sent from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			sign.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			sign.registerReceiver(mReceiver, filter);
		}
	}

	public void onUnRegisterReceiver() {
		if (mReceiver != null) {
			sign.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	protected int getUserId() {
		return UserId;
	}

	public void initData() {

		// The path is rebuilt from scratch: addDepartId inserts ids at the front while walking
		// upward, and the -1 root crumb is inserted last so it ends up first. Example: managed
		// list [5] and Did 8 with parent 5 gives [8], then [5, 8], then [-1, 5, 8].
		mTreeData.clearUpList();

		if (Did == -1) {
			onAddDepart();
		} else {
			DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
			onAddTreeId(mItem);
			addDepartId(Did);
		}
		mTreeData.addUpList(0, -1);
		sign.onChangedGroupView();
		onRegisterReceiver();
	}

	private void onAddDepart() {

		// The top level lists the user's own department first unless it is itself managed, in
		// which case the loop below adds it; managed ids missing from the department map are
		// skipped.
		mTreeData.clearTreeIdList();
		if (!mApplication.isTrackManage(mApplication.getUserInfo().getDepartment_id())) {
			TreeItem item = new TreeItem();
			item.setId(mApplication.getUserInfo().getDepartment_id());
			item.setDepart(true);
			mTreeData.addTreeIdList(item);
		}

		for (int i = 0; i < mApplication.getUserInfo().getTrackManageListSize(); i++) {

			int did = mApplication.getUserInfo().getTrackManageListItem(i);
			if (mApplication.getDepartData().containsDepartMap(did)) {
				TreeItem item = new TreeItem();
				item.setId(did);
				item.setDepart(true);
				mTreeData.addTreeIdList(item);
			}
		}

		sign.onNotifyDataSetChanged();
		sign.onNotifySearchDataSetChanged();
	}

	public TreeData getTreeData() {
		return mTreeData;
	}

	public ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	private void onAddOptional(DepartItem mItem) {

		int StaffId;
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			StaffId = mItem.getStaffListItem(i);
			mTreeData.addOptionalList(StaffId);
		}

		// Recurses into each sub-department, so the staff of the whole subtree is collected.
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			DepartItem item = mApplication.getDepartData().getDepartMap(mItem.getDepartListItem(i));
			onAddOptional(item);
		}
	}

	private void onAddTreeId(DepartItem mItem) {
		mTreeData.clearTreeIdList();

		// Only staff in the optional set appear, and sub-departments are listed only when this
		// department is itself managed.
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			TreeItem item = new TreeItem();
			int id = mItem.getStaffListItem(i);
			if (mTreeData.containsOptionalList(id)) {
				item.setId(id);
				mTreeData.addTreeIdList(item);
			}
		}

		if (mApplication.isTrackManage(mItem.getDepartId())) {
			for (int i = 0; i < mItem.getDepartListSize(); i++) {
				TreeItem item = new TreeItem();
				int id = mItem.getDepartListItem(i);
				item.setId(id);
				item.setDepart(true);
				mTreeData.addTreeIdList(item);
			}
		}

		sign.onNotifyDataSetChanged();
		sign.onNotifySearchDataSetChanged();
	}

	private void addDepartId(int did) {

		// With managed departments, climbs parent links until it reaches a managed department or
		// id 0, so the path never goes above what the user manages; without any, the path holds
		// just the given department.
		if (mApplication.getUserInfo().getTrackManageListSize() > 0) {
			if (mApplication.getUserInfo().containsTrackManageList(did)) {
				mTreeData.addUpList(0, did);
			} else {
				if (did != 0) {
					DepartItem item = mApplication.getDepartData().getDepartMap(did);
					mTreeData.addUpList(0, did);
					addDepartId(item.getDepartUpId());
				}
			}
		} else {
			mTreeData.addUpList(0, did);
		}
	}

	public void onSearchList(String search) {

		if (!TextUtils.isEmpty(search)) {

			mSearchList.clear();
			int UserId = 0;
			// Matching is a case-sensitive substring test on the name, the id's digits and the two
			// sprll fields, limited to selectable staff.
			for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {

				UserId = mApplication.getDepartData().getDepartStaffItem(i);

				if (mTreeData.containsOptionalList(UserId)) {

					StaffItem item = mApplication.getDepartData().getStaffMap(UserId);

					if (item.getUserName().indexOf(search) != -1
							|| ("" + item.getUserId()).indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1
							|| item.getSprll2().indexOf(search) != -1) {
						mSearchList.add(item.getUserId());
					}
				}
			}

			// The empty-result view is hidden when something matched and shown otherwise.
			sign.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
			sign.onNotifySearchDataSetChanged();
		} else {
			mSearchList.clear();
			sign.onNotifySearchDataSetChanged();
		}
	}

	public void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {

		Resources res = mApplication.getResources();
		group_layout.removeAllViews();
		View view = null;
		int size = mTreeData.getUpListSize();
		TextView group_pre_img, group_name_text;
		ImageView group_arrow_image;
		// A one-crumb path shows a single selected root chip; longer paths style the last chip as
		// selected, give the first a leading arrow and the middle ones a spacer; an empty path
		// draws nothing.
		if (size == 1) {
			view = View.inflate(sign, R.layout.list_depart_group_item, null);
			group_pre_img = (TextView) view.findViewById(R.id.group_pre_img);
			group_name_text = (TextView) view.findViewById(R.id.group_name_text);
			group_arrow_image = (ImageView) view.findViewById(R.id.group_arrow_image);
			group_pre_img.setBackgroundResource(R.drawable.group_arrow_1);
			group_name_text.setBackgroundColor(res.getColor(R.color.group_selected_textbg));
			group_name_text.setTextColor(res.getColor(R.color.group_selected_textcolor));
			group_arrow_image.setBackgroundResource(R.drawable.group_arrow_2);
			group_name_text.setOnClickListener(listener);
			group_layout.addView(view);
			group_name_text.setText("部门目录");
			group_name_text.setTag("index_0");

		} else if (size > 1) {

			for (int i = 0; i < size; i++) {
				view = View.inflate(sign, R.layout.list_depart_group_item, null);
				group_pre_img = (TextView) view.findViewById(R.id.group_pre_img);
				group_name_text = (TextView) view.findViewById(R.id.group_name_text);
				group_arrow_image = (ImageView) view.findViewById(R.id.group_arrow_image);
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
				group_layout.addView(view);

				int did = mTreeData.getUpListItem(i);

				// -1 is the top-level crumb and gets the fixed root label; any other id shows its
				// department's name.
				if (did == -1) {
					group_name_text.setText("部门目录");
				} else {
					DepartItem item = mApplication.getDepartData().getDepartMap(did);
					group_name_text.setText(item.getDepartName());

				}
				group_name_text.setTag("index_" + i);
			}
		}

	}

	public void onClickGroupView(String tag) {
		String s = tag.replace("index_", "");
		// Any exception in this block, including a tag whose remainder is not a number, is
		// swallowed.
		try {
			int index = Integer.valueOf(s);
			// Clicking the last crumb, the one already shown, does nothing. Otherwise the path is
			// copied before clearing and cut back to entries 0 through index. Example: [-1, 5, 8]
			// with index_1 becomes [-1, 5], and Did becomes 5.
			if (index < mTreeData.getUpListSize() - 1) {
				ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());
				mTreeData.clearUpList();
				for (int i = 0; i < mUpList.size(); i++) {
					if (i <= index) {
						mTreeData.addUpList(mUpList.get(i).intValue());
					}
				}
				sign.onChangedGroupView();
				Did = mTreeData.getUpListItem(index);
				if (Did == -1) {
					onAddDepart();
				} else {
					DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
					onAddTreeId(mItem);
				}

				sign.onSetFirstSelection();
			}

		} catch (Exception e) {
		}
	}

	protected void onItemClick(int arg2) {
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(arg2);
		// A department row drills down by appending itself to the path; a staff row records the
		// choice and refreshes so its mark shows, then after 300 ms hands Staff_Id back with
		// result code 10071 and closes.
		if (mTreeItem.isDepart()) {
			Did = mTreeItem.getId();
			mTreeData.addUpList(Did);
			sign.onChangedGroupView();
			DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
			onAddTreeId(mItem);
			sign.onSetFirstSelection();
		} else {

			UserId = mTreeItem.getId();
			sign.onNotifyDataSetChanged();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent data = new Intent();
					data.putExtra("Staff_Id", UserId);
					sign.setResult(10071,
							data);
					sign.finish();
				}
			}, 300);
		}
	}

	protected void onSearchItemClick(int arg2) {
		// Same hand-back as a staff row in the tree, but the index points into the search results,
		// and the soft keyboard is hidden first.
		UserId = mSearchList.get(arg2);
		sign.onNotifySearchDataSetChanged();
		sign.hideSoftInput();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("Staff_Id", UserId);
				sign.setResult(10071, data);
				sign.finish();
			}
		}, 300);

	}

	protected void onRevTeamOrganization(String json) {
		// Recomputes the selectable set and the start department from the refreshed application
		// data, as the constructor does, then initData resets the tree and the path, dropping any
		// navigation the user had done.
		mTreeData.clearOptionalList();

		for (int i = 0; i < mApplication.getUserInfo()
				.getTrackManageListSize(); i++) {
			int did = mApplication.getUserInfo().getTrackManageListItem(i);
			DepartItem mItem = mApplication.getDepartData().getDepartMap(did);
			onAddOptional(mItem);
		}

		if (!mTreeData.containsOptionalList(mApplication.getUserInfo()
				.getUserId())) {
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}

		if (mApplication.getUserInfo().getTrackManageListSize() == 0) {
			Did = mApplication.getUserInfo().getDepartment_id();
		} else if (mApplication.getUserInfo().getTrackManageListSize() == 1) {
			Did = mApplication.getUserInfo().getTrackManageListItem(0);
		} else {
			Did = -1;
		}

		initData();
	}

	protected void onRevGetManageDepartList(String json) {

		// Repeats onRevTeamOrganization's rebuild for the other broadcast type.
		mTreeData.clearOptionalList();

		for (int i = 0; i < mApplication.getUserInfo()
				.getTrackManageListSize(); i++) {
			int did = mApplication.getUserInfo().getTrackManageListItem(i);
			DepartItem mItem = mApplication.getDepartData().getDepartMap(did);
			onAddOptional(mItem);
		}

		if (!mTreeData.containsOptionalList(mApplication.getUserInfo()
				.getUserId())) {
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}

		if (mApplication.getUserInfo().getTrackManageListSize() == 0) {
			Did = mApplication.getUserInfo().getDepartment_id();
		} else if (mApplication.getUserInfo().getTrackManageListSize() == 1) {
			Did = mApplication.getUserInfo().getTrackManageListItem(0);
		} else {
			Did = -1;
		}

		initData();
	}
}

package com.quadalix.cn.track;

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
import com.quadalix.cn.location.LocationItem;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * The staff tracking list: the departments the user may track (and the user's own), their staff
 * with the tracking status of reply 180. A staff row asks for that user's positions (182) and
 * shows the latest on a map.
 */
class TrackLogic {

	private TrackActivity sign;
	private TeamApplication mApplication;
	private TreeData mTreeData;
	private ArrayList<Integer> mSearchList;

	private MyReceiver mReceiver;
	private TrackJsonManager mJsonManager;
	/** The user whose positions were asked for, or 0. */
	private int mTrackUserId;

	/**
	 * Did is the department on screen, where -1 means the root listing.
	 */
	private int Did;

	protected TrackLogic(TrackActivity mActivity) {
		this.sign = mActivity;
		mTreeData = new TreeData();
		mApplication = (TeamApplication) mActivity.getApplication();
		mSearchList = new ArrayList<Integer>();
		mJsonManager = new TrackJsonManager(mApplication);

		// Staff of every managed department and of all their sub-departments become pickable.
		for (int i = 0; i < mApplication.getUserInfo().getTrackManageListSize(); i++) {
			int did = mApplication.getUserInfo().getTrackManageListItem(i);
			DepartItem mItem = mApplication.getDepartData().getDepartMap(did);
			onAddOptional(mItem);
		}

		// The user can always pick themselves, even when outside every managed department.
		if (!mTreeData.containsOptionalList(mApplication.getUserInfo().getUserId())) {
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}

		// With no managed department the user's own department opens, with exactly one that
		// department opens, and with more the root listing opens.
		if (mApplication.getUserInfo().getTrackManageListSize() == 0) {
			Did = mApplication.getUserInfo().getDepartment_id();
		} else if (mApplication.getUserInfo().getTrackManageListSize() == 1) {
			Did = mApplication.getUserInfo().getTrackManageListItem(0);
		} else {
			Did = -1;
		}

	}

	protected void onRegisterReceiver() {
		// initData runs again on every refresh broadcast; register only once
		if (mReceiver != null) {
			return;
		}
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		sign.registerReceiver(mReceiver, filter);
	}

	protected void onUnRegisterReceiver() {
		if (mReceiver != null) {
			sign.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	protected void initData() {

		// The path is rebuilt from scratch and the root crumb -1 is put in front last, so Did 5
		// gives [-1, 5].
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

		mTreeData.clearTreeIdList();
		// At the root the user's own department comes first unless isTrackManage holds for it.
		// Managed ids missing from the department map are skipped.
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

	protected TreeData getTreeData() {
		return mTreeData;
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	private void onAddOptional(DepartItem mItem) {

		int StaffId;
		// Recurses depth-first through sub-departments; every staff id found goes to
		// addOptionalList.
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			StaffId = mItem.getStaffListItem(i);
			mTreeData.addOptionalList(StaffId);
		}

		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			DepartItem item = mApplication.getDepartData().getDepartMap(mItem.getDepartListItem(i));
			onAddOptional(item);
		}
	}

	private void onAddTreeId(DepartItem mItem) {
		mTreeData.clearTreeIdList();

		// Staff rows come before sub-department rows, and only pickable staff are listed.
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			TreeItem item = new TreeItem();
			int id = mItem.getStaffListItem(i);
			if (mTreeData.containsOptionalList(id)) {
				item.setId(id);
				mTreeData.addTreeIdList(item);
			}
		}

		// Sub-departments are listed only for a department where isTrackManage holds.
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

		// Walks up through getDepartUpId, inserting at the front, until it reaches a managed
		// department or id 0. For example, Did 9 under managed 5 gives [5, 9]. With no managed
		// departments only did itself is added.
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

	protected void onSearchList(String search) {

		// Matching is a plain, case-sensitive substring test on name, id, getSprll1 and getSprll2,
		// limited to pickable staff.
		if (!TextUtils.isEmpty(search)) {

			mSearchList.clear();
			int UserId = 0;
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

			// Passes VISIBLE only when nothing matched, GONE otherwise.
			sign.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
			sign.onNotifySearchDataSetChanged();
		} else {
			// An empty query clears the results without calling onShowVisibility.
			mSearchList.clear();
			sign.onNotifySearchDataSetChanged();
		}
	}

	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {

		Resources res = mApplication.getResources();
		group_layout.removeAllViews();
		View view = null;
		int size = mTreeData.getUpListSize();
		TextView group_pre_img, group_name_text;
		ImageView group_arrow_image;
		// A single crumb is the root and is drawn selected. With several crumbs the last is drawn
		// selected and the first gets its own leading arrow. An empty path leaves the layout
		// empty.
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

				if (did == -1) {
					group_name_text.setText("部门目录");
				} else {
					DepartItem item = mApplication.getDepartData().getDepartMap(did);
					group_name_text.setText(item.getDepartName());

				}
				// This index tag is how onClickGroupView knows which crumb was tapped.
				group_name_text.setTag("index_" + i);
			}
		}

	}

	protected void onClickGroupView(String tag) {
		String s = tag.replace("index_", "");
		try {
			int index = Integer.valueOf(s);
			// Tapping the current (last) crumb does nothing. A tag that does not parse is
			// swallowed by the catch.
			if (index < mTreeData.getUpListSize() - 1) {
				// The snapshot is taken before clearUpList so the loop still reads the old path.
				// Crumbs 0 through index are kept.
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
		// arg2 indexes the tree list directly; in the adapter that row sits at arg2 + 1.
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(arg2);
		if (mTreeItem.isDepart()) {
			Did = mTreeItem.getId();
			mTreeData.addUpList(Did);
			sign.onChangedGroupView();
			DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
			onAddTreeId(mItem);
			sign.onSetFirstSelection();
		} else {
			onGetUserTrackLog(mTreeItem.getId());
		}
	}

	protected void onSearchItemClick(int arg2) {
		sign.hideSoftInput();
		onGetUserTrackLog(mSearchList.get(arg2));
	}

	/**
	 * The track settings screen hands back a picked staff member with result 10071.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 10071 && data != null) {
			onGetUserTrackLog(data.getIntExtra("Staff_Id", 0));
		}
	}

	protected void onGetUserTrackStatusListJson() {
		mApplication.getTcpManager().onAddSendData(false, mJsonManager.getUserTrackStatusListJson());
	}

	private void onGetUserTrackLog(int userId) {
		mTrackUserId = userId;
		mApplication.getTcpManager().onAddSendData(false, mJsonManager.getUserTrackLogJson(userId));
	}

	private void onRevGetUserTrackLog(String json) {
		if (mTrackUserId == 0) {
			return;
		}
		LocationItem item = mJsonManager.getJsonUserLastPosition(json, mTrackUserId);
		mTrackUserId = 0;
		if (item == null) {
			TeamToast.getToast(sign).showToast(R.string.area16_track_no_position);
			return;
		}
		Intent intent = new Intent(sign, MapActivity.class);
		intent.putExtra("latitude", item.getLatitude());
		intent.putExtra("longitude", item.getLongitude());
		intent.putExtra("addressName", item.getAddress());
		sign.startActivity(intent);
	}

	protected void onRevTeamOrganization(String json) {
		// Recomputes the pickable staff and the start department, then initData rebuilds the path,
		// so any navigation done so far is lost.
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

	/**
	 * Same steps as onRevTeamOrganization.
	 */
	protected void onRevGetManageDepartList(String json) {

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

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			String data = intent.getStringExtra("org.crm.data.JsonClient.json");
			switch (type) {
			case 102:
			case 260:
				onRevTeamOrganization(data);
				break;
			case 323:
				onRevGetManageDepartList(data);
				break;
			case 180:
				sign.onNotifyDataSetChanged();
				sign.onNotifySearchDataSetChanged();
				sign.onRefreshComplete();
				break;
			case 182:
				onRevGetUserTrackLog(data);
				break;
			}
		}
	}
}

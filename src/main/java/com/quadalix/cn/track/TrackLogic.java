package com.quadalix.cn.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.depart.TreeItem;
import com.quadalix.cn.location.LocationItem;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.track.manage.TrackManageLogic;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * The staff tracking list: the department tree of TrackManageLogic, its staff with the tracking
 * status of reply 180. A staff row asks for that user's positions (182) and shows the latest on a
 * map.
 */
class TrackLogic extends TrackManageLogic {

	private TrackActivity sign;
	private TeamApplication mApplication;

	private MyReceiver mReceiver;
	private TrackJsonManager mJsonManager;
	/** The user whose positions were asked for, or 0. */
	private int mTrackUserId;

	protected TrackLogic(TrackActivity mActivity) {
		super(mActivity);
		this.sign = mActivity;
		mApplication = (TeamApplication) mActivity.getApplication();
		mJsonManager = new TrackJsonManager(mApplication);
	}

	/**
	 * Adds a receiver for replies 180 and 182; the tree's own receiver keeps 102, 260 and 323.
	 */
	@Override
	public void onRegisterReceiver() {
		super.onRegisterReceiver();
		if (mReceiver != null) {
			return;
		}
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			sign.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			sign.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onUnRegisterReceiver() {
		super.onUnRegisterReceiver();
		if (mReceiver != null) {
			sign.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected void onItemClick(int arg2) {
		// arg2 indexes the tree list directly; in the adapter that row sits at arg2 + 1.
		TreeItem mTreeItem = getTreeData().getTreeIdListItem(arg2);
		if (mTreeItem.isDepart()) {
			super.onItemClick(arg2);
		} else {
			onGetUserTrackLog(mTreeItem.getId());
		}
	}

	@Override
	protected void onSearchItemClick(int arg2) {
		sign.hideSoftInput();
		onGetUserTrackLog(getSearchList().get(arg2));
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
			TeamToast.getToast(sign).showToast(R.string.work_track_no_position);
			return;
		}
		Intent intent = new Intent(sign, MapActivity.class);
		intent.putExtra("latitude", item.getLatitude());
		intent.putExtra("longitude", item.getLongitude());
		intent.putExtra("addressName", item.getAddress());
		sign.startActivity(intent);
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			String data = intent.getStringExtra("org.crm.data.JsonClient.json");
			switch (type) {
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

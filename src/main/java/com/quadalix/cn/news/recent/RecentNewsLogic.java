package com.quadalix.cn.news.recent;

import android.content.Intent;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.news.GroupNewsActivity;
import com.quadalix.cn.news.NewJsonManager;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The recent chats of the messages tab, newest first, read from the local store into
 * RecentNewsData (key staffId + "_" + groupId).
 */
public class RecentNewsLogic {

	private RecentNewsFragment mFragment;
	private TeamApplication mApp;
	private NewJsonManager mJsonManager;

	private ArrayList<String> mList;

	public RecentNewsLogic(RecentNewsFragment fragment) {
		this.mFragment = fragment;
		this.mApp = (TeamApplication) fragment.getActivity().getApplication();
		this.mJsonManager = new NewJsonManager(mApp);
		this.mList = new ArrayList<String>();
	}

	protected void onResume() {
		onLoadData();
	}

	/** The tips rows above the chats: work tips, then NB-plus and join tips when there are any. */
	protected int getNewlySize() {
		MainFragmentActivity activity = (MainFragmentActivity) mFragment.getActivity();
		return 1 + (activity.getNbNewlySize() > 0 ? 1 : 0) + (activity.getJoinNewlySize() > 0 ? 1 : 0);
	}

	protected ArrayList<String> getList() {
		return mList;
	}

	private void onLoadData() {
		int teamId = mApp.getUserInfo().getTeamId();
		int userId = mApp.getUserInfo().getUserId();
		ArrayList<RecentNewsItem> list = mApp.getSQLiteHelper().queryRecentNewsList(mApp, teamId, userId);
		mList.clear();
		for (RecentNewsItem item : list) {
			String key = item.getStaffId() + "_" + item.getGroupId();
			RecentNewsItem data = mApp.getRecentNewsData().getRecentNewsMap(key);
			data.setStaffId(item.getStaffId());
			data.setGroupId(item.getGroupId());
			data.setItem(item.getItem());
			data.setTitle(item.getItem().getTitle());
			data.setReadSzie(item.getReadSzie());
			data.setKeyType(item.getType());
			data.setKeyContent(item.getContent());
			mList.add(key);
		}
		mFragment.onNotifyDataSetChanged();
	}

	/** Reply 108 (the offline messages, stored by JsonLogic). */
	protected void onRevTeamEmployeeList(String json) {
		onLoadData();
	}

	protected void onRevOfflineMessage() {
		onLoadData();
	}

	protected void onRevGetHandleGroupChatLogList() {
		onLoadData();
	}

	protected void onRevGetUserJoinTeamRequestList() {
		mFragment.onNotifyDataSetChanged();
	}

	/** Pull down: asks for the offline messages again (reply 108 ends the refresh). */
	protected void onHeadLoading() {
		byte[] data = mJsonManager.getOfflineMessageListJson(mApp.getUserInfo().getUserId(), 20);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	protected void onItemClick(int index) {
		RecentNewsItem item = mApp.getRecentNewsData().getRecentNewsMap(mList.get(index));
		Intent intent;
		if (item.getGroupId() == 0) {
			intent = new Intent(mFragment.getActivity(), StaffNewsActivity.class);
			intent.putExtra("StaffId", item.getStaffId());
		} else {
			intent = new Intent(mFragment.getActivity(), GroupNewsActivity.class);
			intent.putExtra("GroupId", item.getGroupId());
			intent.putExtra("Title", item.getTitle());
		}
		mFragment.startActivity(intent);
	}

	/** Offers to delete the chat; the index of the chat is the dialog's row id. */
	protected void onItemLongClick(int index) {
		RecentNewsItem item = mApp.getRecentNewsData().getRecentNewsMap(mList.get(index));
		ListDialogData data = new ListDialogData();
		data.setTitle(getName(item));
		data.addNameList(1);
		mFragment.onShowDialog(index, data);
	}

	private String getName(RecentNewsItem item) {
		if (item.getGroupId() != 0) {
			String name = mApp.getGroupData().getGroupMap(item.getGroupId()).getGroupName();
			return name == null || name.length() == 0 ? item.getTitle() : name;
		}
		if (item.getStaffId() == 10000) {
			return mApp.getString(R.string.administrator_text);
		}
		if (item.getStaffId() == 10001) {
			return mApp.getString(R.string.nb_plus_msg_tips);
		}
		StaffItem staff = mApp.getDepartData().getStaffMap(item.getStaffId());
		return staff.getUserName();
	}

	/** Type 1 deletes the chat from the recent list (its messages stay). */
	protected void onListItemDialog(long RowId, int type) {
		if (type == 1 && RowId < mList.size()) {
			RecentNewsItem item = mApp.getRecentNewsData().getRecentNewsMap(mList.get((int) RowId));
			mApp.getSQLiteHelper().deleteRecentNews(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
					item.getStaffId(), item.getGroupId());
			onLoadData();
		}
	}
}

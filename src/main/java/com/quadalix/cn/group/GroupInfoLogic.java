/*
 * Holds the state behind the group info screen: the shared GroupItem for the group id in the
 * intent, a local list of member ids that the adapter indexes by position, and a delete-mode flag.
 * It handles taps forwarded by the activity and server events forwarded by GroupInfoReceiver. It
 * updates the shared data, sends JSON requests through the TCP manager, and refreshes the screen
 * through the activity's callbacks.
 */
package com.quadalix.cn.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.quadalix.cn.depart.StaffInfoActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class GroupInfoLogic {

	/**
	 * The application-wide GroupItem, so changes such as removeStaffList are seen by other
	 * screens.
	 */
	private GroupItem item;

	/**
	 * While this is true, tapping a member removes them instead of opening their profile.
	 */
	private boolean isDelete;
	
	private GroupInfoActivity mGroupInfo;
	private TeamApplication mApplication;
	private GroupInfoReceiver mReceiver;
	private GroupJsonManager mJsonManager;
	
	/**
	 * Copy of the item's member ids, refilled on restart and on group info events. Adapter
	 * positions index this list.
	 */
	private ArrayList<Integer> mStaffList;
	private TeamToast mToast;

	public GroupInfoLogic(GroupInfoActivity mGroupInfo) {
		this.mGroupInfo = mGroupInfo;
		mApplication = (TeamApplication) mGroupInfo.getApplication();
		mJsonManager = new GroupJsonManager(mApplication);
		mStaffList = new ArrayList<Integer>();
		int GroupId = mGroupInfo.getIntent().getIntExtra(GroupInfoActivity.GROUPID_STRING, 0);
		item = mApplication.getGroupData().getGroupMap(GroupId);
		mToast = TeamToast.getToast(mGroupInfo);
		// The creator is shown the delete-group text on the drop button instead of its default.
		if (item.getCreater_id() == mApplication.getUserInfo().getUserId()) {
			mGroupInfo.onShowDrop(mGroupInfo.getString(R.string.drop_out_delete_group_chat_text));
		}
		// System groups hide the drop button and show the explanation block.
		if (item.getSystem_group_flag() == 1) {
			mGroupInfo.onVisibleGone();
			mGroupInfo.onShowVisibility(View.VISIBLE);
		}else{
			mGroupInfo.onShowVisibility(View.GONE);
		}
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new GroupInfoReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the flag form is used, so the receiver gets only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mGroupInfo.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mGroupInfo.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver(){
		mGroupInfo.unregisterReceiver(mReceiver);
	}
	
	protected void onRestart(){
		mGroupInfo.onShowName(item.getGroupName());
		// Clears before refilling to avoid duplicate ids. initData needs no clear because the list
		// starts empty.
		mStaffList.clear();
		mStaffList.addAll(item.getStaffList());
		mGroupInfo.onNotifyDataSetChanged();
	}
	
	protected void initData(){
		mGroupInfo.onShowName(item.getGroupName());
		mStaffList.addAll(item.getStaffList());
		mGroupInfo.onNotifyDataSetChanged();
	}
	
	protected ArrayList<Integer> getStaffList(){
		return mStaffList;
	}
	
	protected int getCount(){
		// Delete mode and system groups show only members. Otherwise the creator gets 2 extra
		// tiles (add and delete) and others get 1 (add). For example, 5 members for the creator
		// gives 7, which the adapter pads to 8.
		return isDelete ? mStaffList.size() : item.getSystem_group_flag() == 1 ? mStaffList.size() : isCreater() ? mStaffList.size()+2 : mStaffList.size()+1;
	}
	
	protected boolean isCreater(){
		return item.getCreater_id() == mApplication.getUserInfo().getUserId();
	}
	
	protected boolean isDelete(){
		return isDelete;
	}
	
	protected boolean isSystemGroup() {
		return item.getSystem_group_flag() == 1;
	}
	
	protected void onItemClick(int position){
		StaffItem item;
		byte[] data;
		// In delete mode, tapping another member removes them from the shared item and the local
		// list, refreshes the grid, then sends the delete-member request. Tapping your own cell or
		// a non-member cell leaves delete mode.
		if (isDelete) {
			if (position < mStaffList.size()) {
				int id = mStaffList.get(position);
				if (id != mApplication.getUserInfo().getUserId()) {
					this.item.removeStaffList(id);
					// position is an int, so this removes by index and not by id value.
					mStaffList.remove(position);
					mGroupInfo.onNotifyDataSetChanged();
					data = mJsonManager.getDeleteMemberFromGroupChatJson(this.item.getGroupId(), id);
					mApplication.getTcpManager().onAddSendData(true, data);
				}else{
					onSizeStatus();
				}
			}else{
				onSizeStatus();
			}
		}else if (position < mStaffList.size()) {
			item = mApplication.getDepartData().getStaffMap(mStaffList.get(position));
			Intent intent = new Intent(mGroupInfo, StaffInfoActivity.class);
			intent.putExtra("StaffItem", item);
			mGroupInfo.startActivity(intent);
		}else if (!isSystemGroup() && position == mStaffList.size()) {
			Intent intent = new Intent(mGroupInfo, CreateGroupActivity.class);
			intent.putExtra("GroupId", this.item.getGroupId());
			mGroupInfo.startActivity(intent);
		}else if (!isSystemGroup() && isCreater() && position == mStaffList.size()+1) {
			isDelete = true;
			mGroupInfo.onNotifyDataSetChanged();
		}
	}
	
	/**
	 * Refreshes only when the mode actually changes.
	 */
	protected void onSizeStatus() {
		if (isDelete) {
			isDelete = false;
			mGroupInfo.onNotifyDataSetChanged();
		}
	}
	
	protected void onGotName() {
		Intent intent = new Intent(mGroupInfo, GroupNameActivity.class);
		intent.putExtra("GroupId", item.getGroupId());
		mGroupInfo.startActivity(intent);
	}
	
	/**
	 * Removes the group locally, sends the quit request, deletes this group's recent-news entry,
	 * then finishes with result 500 so the caller can react.
	 */
	protected void onDropOut(){
		mApplication.getGroupData().removeGroupList(item.getGroupId());
		byte [] data = mJsonManager.getQuitGroupChatJson(item.getGroupId());
		mApplication.getTcpManager().onAddSendData(true, data);
		mApplication.getSQLiteHelper().deleteRecentNews(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), 0, item.getGroupId());
		mGroupInfo.setResult(500);
		mGroupInfo.finish();
	}
	
	protected void onRevOnlineGroupChatNameChanged(String json){
		// Takes the name from the shared GroupItem and not from the JSON.
		mGroupInfo.onShowName(item.getGroupName());
	}
	
	protected void onRevGroupChatInfoChanged(String json){
		// Events for other groups are ignored, and change type 30 closes the screen with a notice.
		if (mJsonManager.getJsonGroupId(json) == item.getGroupId()) {
			switch (mJsonManager.getJsonChangeType(json)) {
			// group disbanded
			case 30:
				mToast.showToast(R.string.group_disbanded_text);
				mGroupInfo.finish();
				break;

			default:
				break;
			}
		}
	}
	
	protected void onRevGetGroupChatInfo(String json){
		// Refills the member list from the shared item only when the event is for this group.
		if (mJsonManager.getJsonGroupId(json) == item.getGroupId()) {
			mStaffList.clear();
			mStaffList.addAll(item.getStaffList());
			mGroupInfo.onNotifyDataSetChanged();
		}
	}
	
	protected void onRevBeKickOutFromGroupChat(String json){
		if (mJsonManager.getJsonGroupId(json) == item.getGroupId()) {
			mToast.showToast(R.string.group_bekick_text);
			mGroupInfo.finish();
		}
	}

}

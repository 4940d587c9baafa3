/*
 * Binds the shared chat screen to GroupNewsLogic. Each hook of ChatActivity hands its work to the
 * logic object, and the activity adds only the lifecycle order and the exit after leaving the
 * group.
 */
package com.quadalix.cn.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadalix.cn.file.WordItem;

/**
 * The chat of one group (extra "GroupId", with "Title" as the name to show when the group's name
 * is not known). Finishes when the group info screen reports that the user left (result 500).
 */
public class GroupNewsActivity extends ChatActivity {

	private GroupNewsLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The logic must exist before super.onCreate, which calls onCreateAdapter and passes
		// mLogic to the adapter.
		mLogic = new GroupNewsLogic(this);
		super.onCreate(savedInstanceState);
		// The receiver is registered and the data loaded only after the views exist.
		mLogic.onRegisterReceiver();
		mLogic.initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from another screen, the logic is told to restart and to set the info button's
		// visibility again.
		mLogic.onRestart();
		mLogic.onShowVisibility();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, which still calls onLogicDestroy on mLogic.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 with result 500 closes the chat without passing the result on; anything else
		// goes to ChatActivity, which ignores results other than RESULT_OK.
		if (requestCode == 1 && resultCode == 500) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected BaseAdapter onCreateAdapter(ListView listView) {
		return new GroupNewsAdapter(this, mLogic, listView);
	}

	@Override
	protected void onLogicSendMsg(String content) {
		mLogic.onSendMsg(content);
	}

	@Override
	protected void onLogicSendPic(String[] path) {
		mLogic.onSendPic(path);
	}

	@Override
	protected void onLogicSendAudio(String path, int time) {
		mLogic.onSendAudio(path, time);
	}

	@Override
	protected void onLogicSendLocation(double latitude, double longitude, String addressName) {
		mLogic.onSendLocation(latitude, longitude, addressName);
	}

	@Override
	protected void onLogicSendFile(WordItem item, int index) {
		mLogic.onSendFile(item, index);
	}

	@Override
	protected void onLogicRefresh() {
		mLogic.onRefresh();
	}

	@Override
	protected void onLogicListItemDialog(long RowId, int type, String title) {
		mLogic.onListItemDialog(RowId, type, title);
	}

	@Override
	protected void onLogicProgress(ListView listView, long RowId, int offset, long len) {
		mLogic.onProgress(listView, RowId, offset, len);
	}

	@Override
	protected void onLogicFailed(ListView listView, long RowId) {
		mLogic.onFailed(listView, RowId);
	}

	@Override
	protected void onLogicDestroy(boolean isSendAudio, String content) {
		mLogic.onDestroy(isSendAudio, content);
	}

	@Override
	protected void onClickInfo() {
		mLogic.onGetToInfo();
	}
}

package com.quadalix.cn.news;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadalix.cn.file.WordItem;

/**
 * The chat with one staff (extra "StaffId").
 */
public class StaffNewsActivity extends ChatActivity {

	private StaffNewsLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLogic = new StaffNewsLogic(this);
		super.onCreate(savedInstanceState);
		onShowVisibility(View.GONE);
		mLogic.onRegisterReceiver();
		mLogic.initData();
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected BaseAdapter onCreateAdapter(ListView listView) {
		return new StaffNewsAdapter(this, mLogic, listView);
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
	}
}

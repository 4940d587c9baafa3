/*
 * Shows one collaboration and its replies in a pull-to-refresh tree list.
 * MicroCollaborationInfoLogic holds the data and talks to the server, and
 * MicroCollaborationInfoAdapter draws the rows from that logic. A head refresh asks the logic to
 * send a request; when the reply broadcast arrives, the logic calls back onShowTitle and
 * onRefreshComplete. The logic's receiver is registered in init and unregistered in onDestroy.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.RefreshIphoneTreeView;

/**
 * One collaboration (extra "cooperation_id") followed by its replies by day. Pull to refresh
 * loads it again; "detail" opens MicroCollaborationInfoDataActivity.
 */
public class MicroCollaborationInfo extends MyActivity {

	public static final String key_cooperation_id = "cooperation_id";

	private MicroCollaborationInfoLogic mLogic;
	private MicroCollaborationInfoAdapter mAdapter;
	private RefreshIphoneTreeView data_list;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_collaboration_info);
		init();
	}

	@Override
	protected void onDestroy() {
		mLogic.unregisterReceiver();
		super.onDestroy();
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		data_list = (RefreshIphoneTreeView) findViewById(R.id.data_list);
		data_list.setGroupIndicator(null);
		// A ColorDrawable of 0 is fully transparent, so pressed rows get no highlight.
		data_list.setSelector(new ColorDrawable(0));

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.detail_text).setOnClickListener(listener);
		data_list.setOnRefreshListener(listener);

		mLogic = new MicroCollaborationInfoLogic(this);
		mAdapter = new MicroCollaborationInfoAdapter(this, mLogic, data_list);
		data_list.setAdapter(mAdapter);

		// The first title comes from the cached collaboration; onShowTitle runs again when a fresh
		// reply arrives.
		onShowTitle(mLogic.getInfoData().getTitle());

		mLogic.registerReceiver();
		// The receiver is registered before the head refresh starts, so any reply broadcast from
		// then on reaches the logic.
		data_list.onRefreshHeadView(true);
	}

	protected void onShowTitle(String title) {
		title_text.setText(title);
	}

	protected void onRefreshComplete() {
		mAdapter.notifyDataSetChanged();
		data_list.onRefreshComplete();
	}

	class MyListener implements View.OnClickListener, OnRefreshListner {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.detail_text:
				Intent intent = new Intent(MicroCollaborationInfo.this, MicroCollaborationInfoDataActivity.class);
				intent.putExtra(key_cooperation_id, mLogic.getCooperationId());
				startActivity(intent);
				break;
			}
		}

		@Override
		public void onHeadLoading(boolean isTouch) {
			mLogic.getCooperationInfo();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onFootComplete() {
			return true;
		}
	}
}

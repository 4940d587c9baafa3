/*
 * Lists the user's group chats through GroupAdapter and keeps the list current: on creation, on
 * every return to the screen, and whenever GroupReceiver passes on a group change. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
 * activity. A row opens GroupNewsActivity with the group's id and name, and the create button
 * opens CreateGroupActivity with no group id, which puts it in create mode.
 */
package com.quadalix.cn.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.news.GroupNewsActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

/**
 * The group chats of the user. A row opens its chat; the create button opens CreateGroupActivity
 * for a new group.
 */
public class GroupActivity extends MyActivity {

	private TeamApplication mApp;
	private GroupAdapter mAdapter;
	private GroupReceiver mReceiver;
	private TextView group_null_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		mApp = (TeamApplication) getApplication();
		GroupListener listener = new GroupListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_image).setOnClickListener(listener);
		group_null_text = (TextView) findViewById(R.id.group_null_text);
		ListView group_data_list = (ListView) findViewById(R.id.group_data_list);
		mAdapter = new GroupAdapter(this);
		group_data_list.setAdapter(mAdapter);
		group_data_list.setOnItemClickListener(listener);

		mReceiver = new GroupReceiver(this);
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		// From Android 13 the receiver must be declared as not exported, so only the app itself
		// can deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		onNotifyDataSetChanged();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Covers returning from CreateGroupActivity or a chat, where groups may have been created,
		// joined or left.
		onNotifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		// The empty-list text shows only when the adapter has no rows.
		group_null_text.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	/** Replies 112, 114, 146 and 261: the list of groups may have changed. */
	public void onRevGroupChatInfoChanged(String json) {
		onNotifyDataSetChanged();
	}

	/** Push 122: a group was renamed. */
	public void onRevOnlineGroupChatNameChanged(String json) {
		onNotifyDataSetChanged();
	}

	class GroupListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.create_image:
				startActivity(new Intent(GroupActivity.this, CreateGroupActivity.class));
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes GroupData's id list, so the adapter's rows must follow that
			// list's order.
			int groupId = mApp.getGroupData().getGroupListItem(position);
			Intent intent = new Intent(GroupActivity.this, GroupNewsActivity.class);
			intent.putExtra("GroupId", groupId);
			intent.putExtra("Title", mApp.getGroupData().getGroupMap(groupId).getGroupName());
			startActivity(intent);
		}
	}
}

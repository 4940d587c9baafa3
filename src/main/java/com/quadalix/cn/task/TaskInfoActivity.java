/*
 * Shows one mission from TaskData in a list filled by TaskInfoAdapter and offers a reply button
 * while the mission is open. TaskInfoLogic supplies the data and calls onNotifyDataSetChanged
 * whenever a broadcast changes it. The reply button opens ReplyTaskActivity with the same
 * "Task_Id" extra.
 */
package com.quadalix.cn.task;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

/**
 * A mission's detail, files and progress; an open mission can be replied to.
 */
public class TaskInfoActivity extends MyActivity {

	private TaskInfoLogic mLogic;
	private TaskInfoAdapter mAdapter;
	private View reply_task_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogic = new TaskInfoLogic(this);
		// Finishing before setContentView skips all views and the receiver when the id is unknown,
		// for example id 0 from an absent extra.
		if (mLogic.getTaskItem() == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_task_info);
		mLogic.onSetRead();

		ListView task_info_list = (ListView) findViewById(R.id.task_info_list);
		task_info_list.setSelector(new ColorDrawable(0));
		mAdapter = new TaskInfoAdapter(this, mLogic);
		task_info_list.setAdapter(mAdapter);

		reply_task_text = findViewById(R.id.reply_task_text);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_image:
					finish();
					break;
				case R.id.reply_task_text:
					Intent intent = new Intent(TaskInfoActivity.this, ReplyTaskActivity.class);
					intent.putExtra("Task_Id", mLogic.getTaskId());
					startActivity(intent);
					break;
				}
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		reply_task_text.setOnClickListener(listener);

		mLogic.onRegisterReceiver();
		onNotifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// mAdapter is only set after the early return, so it is non-null exactly when the receiver
		// was registered.
		if (mAdapter != null) {
			mLogic.onUnRegisterReceiver();
		}
		super.onDestroy();
	}

	protected void onNotifyDataSetChanged() {
		// Visibility is recomputed on each refresh, so a mission that a 367 reply shows as closed
		// loses its reply button.
		reply_task_text.setVisibility(mLogic.getTaskItem().getTaskCloseState() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}
}

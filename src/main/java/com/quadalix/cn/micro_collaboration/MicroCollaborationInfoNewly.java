/*
 * Lists the newest collaboration and the unread replies. MicroCollaborationInfoNewlyLogic fetches
 * them, MicroCollaborationInfoNewlyAdapter draws them, and the logic calls onUpdate when its reply
 * arrives.
 */
package com.quadalix.cn.micro_collaboration;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

/**
 * The new collaboration and replies not read yet.
 */
public class MicroCollaborationInfoNewly extends MyActivity {

	private MicroCollaborationInfoNewlyLogic mLogic;
	private MicroCollaborationInfoNewlyAdapter mAdapter;
	private TextView no_ret_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_collaboration_newly);
		init();
	}

	@Override
	protected void onDestroy() {
		mLogic.unregisterReceiver();
		super.onDestroy();
	}

	private void init() {
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		ListView data_list = (ListView) findViewById(R.id.data_list);
		data_list.setSelector(new ColorDrawable(0));

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLogic = new MicroCollaborationInfoNewlyLogic(this);
		mAdapter = new MicroCollaborationInfoNewlyAdapter(this, mLogic, data_list);
		data_list.setAdapter(mAdapter);

		// The receiver is registered before initData sends the request, so the reply cannot be
		// broadcast before anything listens.
		mLogic.registerReceiver();
		mLogic.initData();
	}

	protected void onUpdate() {
		mAdapter.notifyDataSetChanged();
		// The empty-state text shows whenever the adapter reports no rows after an update,
		// including after a failed reply.
		no_ret_text.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}
}

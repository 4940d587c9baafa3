/*
 * Shows the unread notice count held in the application's user info and keeps it current. On
 * create it shows the stored count, then queues request 298 through the TCP manager. A receiver on
 * the JSON client broadcast redraws the count when a broadcast of type 298 or 301 arrives, and
 * tapping the count sends the request again. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.quadalix.cn.pubnotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

/**
 * The team's notices as far as the protocol carries them: the number of unread notices (298,
 * raised by the online notice push 301). Tapping the count asks the server again.
 */
public class NewsPublicNotice extends MyActivity {

	private TeamApplication mApp;
	private TextView notice_count_text;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_notice);
		mApp = (TeamApplication) getApplication();
		notice_count_text = (TextView) findViewById(R.id.notice_count_text);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		notice_count_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetUnReadCount();
			}
		});
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// The receiver parses no JSON; it only redraws from the user info, so what it
				// shows is whatever that holds when the broadcast arrives.
				if (type == 298 || type == 301) {
					onShowCount();
				}
			}
		};
		// From Android 13 (TIRAMISU) a receiver registered at runtime must say whether it is
		// exported; here it is not, so only broadcasts from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}
		// The stored count is drawn before the request goes out, so the screen has a value while
		// the reply is pending.
		onShowCount();
		onGetUnReadCount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onGetUnReadCount() {
		mApp.getTcpManager().onAddSendData(false, new PublicNoticeJsonManager(mApp).getJsonGetUnReadPublicMsgSum());
	}

	private void onShowCount() {
		int count = mApp.getUserInfo().getUnread_pubnotice_count();
		// Zero, or any count below it, shows the "none" text instead.
		if (count > 0) {
			notice_count_text.setText(getString(R.string.work_notice_unread, count));
		} else {
			notice_count_text.setText(R.string.work_notice_none);
		}
	}
}

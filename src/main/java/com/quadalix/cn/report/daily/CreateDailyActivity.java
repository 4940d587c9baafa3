/*
 * Builds one ReportItem from the screen and sends it as request 137 through the app's TCP manager.
 * Tapping send-to or copy-to opens a picker, passing that list's ids as selected and the other
 * list's ids as optional; the returned ids replace that list and its shown names. A receiver
 * registered for the JsonClient action for the activity's life handles the 137 reply only while
 * isSending is set, closing the screen on success and showing a toast on failure.
 */
package com.quadalix.cn.report.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.daily.user.DailyCopyUserActivity;
import com.quadalix.cn.report.daily.user.DailyCopyUserLogic;
import com.quadalix.cn.report.daily.user.DailyCreateUserActivity;
import com.quadalix.crm.R;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Writes a report: its text, the staff it is sent to (DailyCreateUserActivity) and those it is
 * copied to (DailyCopyUserActivity). Sends it (137) and closes once the server has stored it.
 */
public class CreateDailyActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Request code for the send-to picker; the copy-to picker uses
	 * DailyCopyUserActivity.Select_RequestCode, and onActivityResult tells the two apart by these
	 * codes.
	 */
	private static final int Request_SendTo = 101;

	private TeamApplication mApp;
	private DailyJsonManager mJsonManager;
	private BroadcastReceiver mReceiver;
	private ReportItem mItem = new ReportItem();
	private EditText content_edit;
	private TextView sendto_text;
	private TextView copyto_text;
	/**
	 * Set when a report is sent and cleared on its reply; it drops 137 replies that arrive when
	 * nothing is pending and blocks a second send.
	 */
	private boolean isSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_daily);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new DailyJsonManager(this);
		content_edit = (EditText) findViewById(R.id.content_edit);
		sendto_text = (TextView) findViewById(R.id.sendto_text);
		copyto_text = (TextView) findViewById(R.id.copyto_text);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.complete_text).setOnClickListener(this);
		findViewById(R.id.sendto_layout).setOnClickListener(this);
		findViewById(R.id.copyto_layout).setOnClickListener(this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 137 && isSending) {
					onRevCreateReport(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		};
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a reply that arrives after this point is not
		// handled.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers return Select_ResultCode on a choice; any other result code leaves both
		// lists unchanged.
		if (resultCode != DailyCopyUserActivity.Select_ResultCode) {
			return;
		}
		ArrayList<Integer> ids = data.getIntegerArrayListExtra(DailyCopyUserLogic.Key_SelectList);
		if (requestCode == Request_SendTo) {
			sendto_text.setText(onSetUsers(mItem.getUserList(), ids));
		} else if (requestCode == DailyCopyUserActivity.Select_RequestCode) {
			copyto_text.setText(onSetUsers(mItem.getCopyList(), ids));
		}
	}

	/** Puts the picked staff into the list; returns their names as the report rows show them. */
	private String onSetUsers(ArrayList<UserItem> list, ArrayList<Integer> ids) {
		// Replaces the contents in place, so mItem keeps the same list object; an empty selection
		// clears the list and returns an empty string.
		list.clear();
		StringBuffer buffer = new StringBuffer();
		for (int id : ids) {
			UserItem user = new UserItem();
			user.setUserId(id);
			user.setUserName(mApp.getDepartData().getStaffMap(id).getUserName());
			list.add(user);
			// Comma-separated: for picked staff named A and B the text is "A, B".
			buffer.append(buffer.length() > 0 ? ", " : "").append(user.getUserName());
		}
		return buffer.toString();
	}

	private static ArrayList<Integer> getIds(ArrayList<UserItem> list) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (UserItem user : list) {
			ids.add(user.getUserId());
		}
		return ids;
	}

	private void onSelectUser(Class<?> cls, ArrayList<UserItem> selected, ArrayList<UserItem> optional, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putIntegerArrayListExtra(DailyCopyUserLogic.Key_SelectList, getIds(selected));
		// The other list's ids go as the optional list, so the send-to picker sees the copy-to
		// picks and the copy-to picker sees the send-to picks.
		intent.putIntegerArrayListExtra(DailyCopyUserLogic.Key_OptionalList, getIds(optional));
		startActivityForResult(intent, requestCode);
	}

	private void onSend() {
		String content = content_edit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			TeamToast.getToast(this).showToast(R.string.report_daily_content_null);
			return;
		}
		mItem.setReporterId(mApp.getUserInfo().getUserId());
		mItem.setReporterName(mApp.getUserInfo().getNick_name());
		mItem.setReportContent(content);
		mItem.setReportTime(mApp.getCurrSystermTime());
		// Set before the request is queued, so the reply is accepted whenever it arrives and the
		// complete button is ignored until then.
		isSending = true;
		mApp.getTcpManager().onAddSendData(true, mJsonManager.sendJsonCreateReport(mItem));
	}

	private void onRevCreateReport(String json) {
		// Cleared whether the send worked or not, so after a failure the complete button can send
		// again.
		isSending = false;
		// A parse result of -1 means failure; any other value closes the screen.
		if (mJsonManager.parseJsonCreateReport(json) != -1) {
			finish();
		} else {
			TeamToast.getToast(this).showToast(R.string.report_daily_send_failed);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.complete_text:
			if (!isSending) {
				onSend();
			}
			break;
		case R.id.sendto_layout:
			onSelectUser(DailyCreateUserActivity.class, mItem.getUserList(), mItem.getCopyList(), Request_SendTo);
			break;
		case R.id.copyto_layout:
			onSelectUser(DailyCopyUserActivity.class, mItem.getCopyList(), mItem.getUserList(), DailyCopyUserActivity.Select_RequestCode);
			break;
		default:
			break;
		}
	}
}

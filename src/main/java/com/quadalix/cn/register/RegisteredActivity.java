/*
 * Sign-in screen shown after sign-up, which leaves the work to RegisteredLogic. init binds the
 * three text views and the progress dialog, then creates the logic and registers its receiver; the
 * onShow methods fill the views and the progress methods drive the dialog. The login button calls
 * onLogin, the back image finishes, and cancelling the progress dialog tears down the TCP
 * connection.
 */
package com.quadalix.cn.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;

/**
 * After sign-up: shows the new team's id and name and the account, and signs in with them
 * (extras team_id, team_name, passwd, phone, read by RegisteredLogic).
 */
public class RegisteredActivity extends MyActivity {

	private TextView team_id_text;
	private TextView team_name_text;
	private TextView account_text;

	private ProgressDialog mProgressDialog;
	private RegisteredLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		init();
	}

	@Override
	protected void onDestroy() {
		// mLogic is created in onCreate through init, so this unregister pairs with the
		// onRegisterReceiver made there.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		team_id_text = (TextView) findViewById(R.id.team_id_text);
		team_name_text = (TextView) findViewById(R.id.team_name_text);
		account_text = (TextView) findViewById(R.id.account_text);

		RegisteredListener listener = new RegisteredListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.login_text).setOnClickListener(listener);
		mProgressDialog = new ProgressDialog(this, listener);

		// Created after the views and dialog are set, so any call back into the onShow or progress
		// methods finds them bound.
		mLogic = new RegisteredLogic(this);
		mLogic.onRegisterReceiver();
	}

	protected void onShowTeamId(int teamId) {
		// The id is shown in plain decimal, e.g. 1024 as "1024".
		team_id_text.setText(String.valueOf(teamId));
	}

	protected void onShowTeamName(String teamName) {
		team_name_text.setText(teamName);
	}

	protected void onShowAccount(String account) {
		account_text.setText(account);
	}

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.login_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	class RegisteredListener implements View.OnClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.login_text:
				mLogic.onLogin();
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			((TeamApplication) getApplication()).getTcpManager().onDestroyTcp();
			mProgressDialog.cancelDialog();
		}
	}
}

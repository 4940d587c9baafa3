/*
 * Login screen whose work is done by LoginLogic. init creates the logic, registers its receiver
 * and hands it the launching intent, and onDestroy unregisters it, so those two calls stay paired.
 * The protected methods let other code in the package fill the fields, show or hide the progress
 * dialog, and start a login from the typed values. A single LoginListener handles the three
 * buttons and the dialog's cancel.
 */
package com.quadalix.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quadalix.MyActivity;
import com.quadalix.cn.experience.RoleSelectActivity;
import com.quadalix.cn.register.RegisterActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

/**
 * The launcher: team id, account and password. It signs in again by itself with the saved login,
 * unless it was opened because the user was kicked, must sign in again, or the trial has ended.
 */
public class LoginActivity extends MyActivity {

	private EditText login_team_edit;
	private EditText login_account_edit;
	private EditText login_password_edit;

	private ProgressDialog mProgressDialog;
	private LoginLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		login_team_edit = (EditText) findViewById(R.id.login_team_edit);
		login_account_edit = (EditText) findViewById(R.id.login_account_edit);
		login_password_edit = (EditText) findViewById(R.id.login_password_edit);

		LoginListener listener = new LoginListener();
		findViewById(R.id.login_text).setOnClickListener(listener);
		findViewById(R.id.register_text).setOnClickListener(listener);
		findViewById(R.id.experience_text).setOnClickListener(listener);
		mProgressDialog = new ProgressDialog(this, listener);

		mLogic = new LoginLogic(this);
		// The receiver is registered before onStart, so replies to a login that onStart may begin
		// are not missed.
		mLogic.onRegisterReceiver();
		mLogic.onStart(getIntent());
	}

	protected void onShowLogin(int teamId, String account, String password) {
		// A team id of 0 or less shows an empty field rather than "0".
		login_team_edit.setText(teamId > 0 ? String.valueOf(teamId) : "");
		login_account_edit.setText(account);
		login_password_edit.setText(password);
	}

	protected void onLogin() {
		// Team and account are trimmed, but the password is passed exactly as typed, so spaces in
		// it are kept.
		mLogic.onLogin(login_team_edit.getText().toString().trim(), login_account_edit.getText().toString().trim(),
				login_password_edit.getText().toString());
	}

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.login_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	class LoginListener implements View.OnClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_text:
				onLogin();
				break;
			case R.id.register_text:
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				break;
			case R.id.experience_text:
				startActivity(new Intent(LoginActivity.this, RoleSelectActivity.class));
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling the progress dialog also cancels the login that is in progress.
			mLogic.onCancelLogin();
			mProgressDialog.cancelDialog();
		}
	}
}

/*
 * Screen where a trial user enters a phone number and an SMS code. Clicks go to
 * VerifyExperienceLogic, which sends the requests and later calls back into startCount, the
 * progress dialog methods and finish. One listener object handles button clicks, countdown ticks
 * and dialog cancellation. The logic registers its receiver in init and unregisters it in
 * onDestroy, so those two calls must stay paired.
 */
package com.quadalix.cn.experience;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.CountTime_Thread;

public class VerifyExperienceActivity extends MyActivity {

	private CountTime_Thread time_Thread;

	private TextView get_verify_code_text;

	private EditText phone_edit;
	private EditText verify_edit;

	private ProgressDialog mProgressDialog;

	private VerifyExperienceLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);

		init();

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy so that replies arriving later no
		// longer reach the logic for this closed screen.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		verify_edit = (EditText) findViewById(R.id.verify_edit);

		this.get_verify_code_text = (TextView) findViewById(R.id.get_verify_code_text);

		VerifyExperienceListener mVerifyListener = new VerifyExperienceListener();
		findViewById(R.id.back_image).setOnClickListener(mVerifyListener);
		findViewById(R.id.login_text).setOnClickListener(mVerifyListener);

		get_verify_code_text.setOnClickListener(mVerifyListener);

		// This Handler is bound to the main looper, because init runs from onCreate.
		this.time_Thread = new CountTime_Thread(new Handler(), mVerifyListener);
		this.mProgressDialog = new ProgressDialog(this, mVerifyListener);

		// The logic reads the user_type extra from this activity's intent in its constructor. It
		// is created after the views and dialog that its callbacks use.
		mLogic = new VerifyExperienceLogic(this);
		mLogic.onRegisterReceiver();

	}

	/**
	 * 恢复获取验证码按钮
	 */
	private void onGetVerfyCode() {
		get_verify_code_text.setText(R.string.regist_info_verify_code_get);
		get_verify_code_text.setClickable(true);
		get_verify_code_text.setFocusable(true);
		get_verify_code_text.setTextColor(Color.WHITE);
		get_verify_code_text.setBackgroundColor(0xff129cff);
	}

	/**
	 * 验证码倒计时
	 */
	protected void startCount() {
		// The button is disabled first so a second code request can't start during the countdown.
		// The countdown starts at 60, and isOver restores the button.
		get_verify_code_text.setClickable(false);
		get_verify_code_text.setFocusable(false);
		get_verify_code_text.setTextColor(0xffa0a0a0);
		get_verify_code_text.setText(getString(R.string.regist_info_verify_code_reget, 60));
		get_verify_code_text.setBackgroundColor(0xffcccccc);
		time_Thread.startCount(60);
	}

	/**
	 * 显示等待框
	 */
	protected void onShowProgressDialog(int resid) {
		mProgressDialog.showDialog("", resid);
	}

	/**
	 * 关闭等待框
	 */
	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	/**
	 * 等待框是否显示
	 */
	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	class VerifyExperienceListener implements View.OnClickListener, CountTime_Thread.CountTime_Thread_CallBack,
			ProgressDialog.CancelListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_image:
				VerifyExperienceActivity.this.finish();
				break;
			case R.id.login_text:
				mLogic.getGuestUserTryRequest(phone_edit.getText().toString(), verify_edit.getText().toString());
				break;
			case R.id.get_verify_code_text:
				mLogic.onGetMobilephoneVerifyCode(phone_edit.getText().toString());
				break;
			default:
				break;
			}
		}

		@Override
		public void count(int count) {
			// Each tick rewrites the label with the count passed in and keeps the greyed colours.
			get_verify_code_text.setText(getString(R.string.regist_info_verify_code_reget, count));
			get_verify_code_text.setBackgroundColor(0xffcccccc);
			get_verify_code_text.setTextColor(0xffa0a0a0);
		}

		@Override
		public void isOver() {
			onGetVerfyCode();
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling the wait dialog also calls onDestroyTcp on the application's TCP manager
			// before the dialog closes.
			TeamApplication mApp = (TeamApplication) getApplication();
			mApp.getTcpManager().onDestroyTcp();
			mProgressDialog.cancelDialog();
		}

	}

}

/*
 * Validates the sign-up form, sends the register request (18) to the login server and turns its
 * reply into the next screen. onRegister keeps the phone, team name and password in fields because
 * onRevRegister, called by RegisterReceiver, reads only the result and team id from the reply and
 * needs the rest for RegisteredActivity. onRegisterReceiver must run before any reply can be
 * delivered, and onUnRegisterReceiver once when the activity is destroyed.
 */
package com.quadalix.cn.register;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.cn.login.LoginJsonManager;
import com.quadalix.cn.login.LoginLogic;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Asks the login server to create a team and its first account (18) with the phone's SMS code;
 * the reply's team_id, the team name, the password and the phone go to RegisteredActivity.
 */
public class RegisterLogic {

	private RegisterActivity mRegister;
	private RegisterReceiver mReceiver;

	private LoginJsonManager mJsonManager;
	private TeamApplication mApplication;

	private TeamToast mToast;

	private String phone;
	private String team_name;
	private String password;

	public RegisterLogic(RegisterActivity mRegister) {
		this.mRegister = mRegister;
		this.mApplication = (TeamApplication) mRegister.getApplication();
		this.mJsonManager = new LoginJsonManager(mApplication.getClientAPI());
		this.mToast = TeamToast.getToast(mRegister);
	}

	protected void onRegisterReceiver() {
		mReceiver = new RegisterReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mRegister.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mRegister.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mRegister.unregisterReceiver(mReceiver);
	}

	protected void onRegister(String phone, String code, String team_name, String password) {
		// The checks run in order and the first failure toasts and stops. The phone must be
		// exactly 11 characters, so a 10-digit number is refused; the team name arrives already
		// trimmed, so one made only of spaces counts as empty.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			mToast.showToast(R.string.regist_info_phone_number_hint);
		} else if (TextUtils.isEmpty(code)) {
			mToast.showToast(R.string.regist_info_verify_code_input_tips);
		} else if (TextUtils.isEmpty(team_name)) {
			mToast.showToast(R.string.regist_team_name_hint);
		} else if (TextUtils.isEmpty(password)) {
			mToast.showToast(R.string.login_password_hint);
		} else {
			// The dialog opens before the connect and is closed by onRevRegister.
			mRegister.onShowProgressDialog(R.string.login_processing_prompt);
			this.phone = phone;
			this.team_name = team_name;
			this.password = password;
			byte[] data = mJsonManager.getRegisterTeamJson(phone, code, team_name, password);
			// The request goes to the login server's host and port through onLoginConnect, not
			// through the send queue.
			mApplication.getTcpManager().onLoginConnect(LoginLogic.LOGIN_HOST, LoginLogic.LOGIN_PORT, data);
		}
	}

	protected void onRevRegister(String json) {
		// The dialog closes first, whatever the outcome.
		mRegister.onCancelProgressDialog();
		int ret = mJsonManager.getJsonResult(json);
		// A result below 20000 is success; 20049 gets its own verify-code toast, and any other
		// code the general failure toast.
		if (ret < 20000) {
			Intent intent = new Intent(mRegister, RegisteredActivity.class);
			intent.putExtra("team_id", mJsonManager.getJsonTeamId(json));
			intent.putExtra("team_name", team_name);
			intent.putExtra("passwd", password);
			intent.putExtra("phone", phone);
			mRegister.startActivity(intent);
			// Finishing takes the sign-up form off the back stack once RegisteredActivity is on
			// its way.
			mRegister.finish();
		} else if (ret == 20049) {
			mToast.showToast(R.string.regist_verifycode_error);
		} else {
			mToast.showToast(R.string.regist_failed);
		}
	}

}

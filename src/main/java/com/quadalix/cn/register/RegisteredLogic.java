/*
 * Drives the screen shown after registration. It reads the new team id, team name, password and
 * phone from the launching intent, shows them on the activity, and on request logs in with them
 * over the application's TCP manager. Replies arrive as broadcasts that RegisteredReceiver routes
 * back into onRevLoginVerify, onRevLogin or onConnectFailed. On failure, each of these closes the
 * progress dialog and shows a toast chosen by the result code. The receiver must be registered
 * before a login so that replies are not missed, and unregistered when the activity ends.
 */
package com.quadalix.cn.register;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.login.LoginJsonManager;
import com.quadalix.cn.login.LoginLogic;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class RegisteredLogic {

	private TeamApplication mApplication;
	private TeamToast mToast;
	private RegisteredActivity mRegistered;
	private RegisteredReceiver mReceiver;

	private LoginJsonManager mJsonManager;

	private int team_id;
	private String team_name;
	private String password;
	private String account;

	public RegisteredLogic(RegisteredActivity mRegistered) {
		super();
		this.mRegistered = mRegistered;
		this.mApplication = (TeamApplication) mRegistered.getApplication();
		this.mToast = TeamToast.getToast(mRegistered);
		this.mJsonManager = new LoginJsonManager(mApplication.getClientAPI());
		// A missing team_id falls back to 0. The string extras stay null if absent and are passed
		// to the activity as they are.
		this.team_id = mRegistered.getIntent().getIntExtra("team_id", 0);
		this.team_name = mRegistered.getIntent().getStringExtra("team_name");
		this.password = mRegistered.getIntent().getStringExtra("passwd");
		this.account = mRegistered.getIntent().getStringExtra("phone");
		mRegistered.onShowTeamId(team_id);
		mRegistered.onShowTeamName(team_name);
		mRegistered.onShowAccount(account);
	}

	protected void onRegisterReceiver() {
		mReceiver = new RegisteredReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.crm.data.JsonClient.Action");
		mFilter.addAction("org.crm.data.Push.action");
		mFilter.addAction("org.crm.data.Connect.Action");
		// From Android 13 (API 33) on, a runtime receiver must declare whether it is exported, and
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mRegistered.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mRegistered.registerReceiver(mReceiver, mFilter);
		}
	}

	protected void onUnRegisterReceiver() {
		mRegistered.unregisterReceiver(mReceiver);
	}

	protected void onLogin(){
		mRegistered.onShowProgressDialog();
		// The credentials are written into the shared login item first, so the request JSON is
		// built from it and later steps read the same values.
		mApplication.getLoginItem().setAccount(account);
		mApplication.getLoginItem().setPassword(password);
		mApplication.getLoginItem().setTeamId(team_id);
		byte[] data = mJsonManager.getLoginAddrJson(mApplication.getLoginItem().getTeamId(), 0);
		mApplication.getTcpManager().onLoginConnect("server.example", LoginLogic.LOGIN_PORT, data);
	}

	protected void onRevLoginVerify(String json){
		mRegistered.onCancelProgressDialog();
		int result = mJsonManager.getJsonResult(json);
		// Codes 1 to 19999 count as success and close the screen. Zero, negatives and codes from
		// 20000 up get error toasts: for example 20023 shows the password-failure text, and 20050
		// shows the generic login failure.
		if(result < 20000 && result > 0){
			mRegistered.finish();
		}else{
			if(result == 20023){
				mToast.showToast(R.string.set_user_passwd_failure_prompt);
			}else if(result == 20036){
				mToast.showToast(R.string.set_user_failure_prompt);
			}else{
				mToast.showToast(R.string.login_failure_prompt);
			}
		}
	}

	protected void onRevLogin(String json){
		// Only failures are handled here: 20036 gets its own toast and other codes from 20000 up
		// get the generic one. A code below 20000 does nothing, so the progress dialog stays up.
		int result = mJsonManager.getJsonResult(json);
		if(result==20036){
			mRegistered.onCancelProgressDialog();
			mToast.showToast(R.string.set_user_failure_prompt);
		}else{
			if(result >= 20000){
				mRegistered.onCancelProgressDialog();
				mToast.showToast(R.string.login_failure_prompt);
			}
		}
	}

	protected void onConnectFailed(){
		mRegistered.onCancelProgressDialog();
		mToast.showToast(R.string.communication_failure_prompt);
	}

}

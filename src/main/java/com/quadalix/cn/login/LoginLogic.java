package com.quadalix.cn.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.system.SystemConfig;

/**
 * Signs in as JsonLogic expects it: the login server (reply 11) names the logic server, whose
 * reply 100 (or 189 for a trial signed in from VerifyExperienceActivity) opens the main screen.
 */
public class LoginLogic {

	/** The login server (the stand-in's names resolve to it). */
	public static final String LOGIN_HOST = "login.example";
	public static final int LOGIN_PORT = 49850;

	private LoginActivity mLogin;
	private TeamApplication mApplication;
	private TeamToast mToast;
	private LoginJsonManager mJsonManager;
	private LoginReceiver mReceiver;

	/** True while this screen waits for the reply of its own sign-in. */
	private boolean isLogining = false;

	public LoginLogic(LoginActivity login) {
		this.mLogin = login;
		this.mApplication = (TeamApplication) login.getApplication();
		this.mToast = TeamToast.getToast(login);
		this.mJsonManager = new LoginJsonManager(mApplication.getClientAPI());
	}

	protected void onRegisterReceiver() {
		mReceiver = new LoginReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.Connect.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mLogin.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mLogin.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mLogin.unregisterReceiver(mReceiver);
	}

	/**
	 * Shows the saved login. Extras Login_Json (kicked, 96/99) and Login_Json_Type (1030 sign in
	 * again, -100 the trial has ended) end the session and turn the automatic sign-in off; without
	 * them a saved login of a non-trial account signs in by itself.
	 */
	protected void onStart(Intent intent) {
		SystemConfig config = SystemConfig.getIntence(mLogin);
		LoginItem item = mApplication.getLoginItem();
		boolean saved = mApplication.getSQLiteHelper().queryLoginInfo(mLogin, item);
		if (saved) {
			mLogin.onShowLogin(item.getTeamId(), item.getAccount(), item.getPassword());
		}

		String kickJson = intent.getStringExtra("Login_Json");
		int type = intent.getIntExtra("Login_Json_Type", 0);
		if (kickJson != null || type != 0) {
			config.saveLogin(false);
			mApplication.getTcpManager().onStopTcpThread();
			if (kickJson != null) {
				mToast.showToast(R.string.login_kicked_prompt);
			} else if (type == -100) {
				mToast.showToast(R.string.experience_end_prompt);
			} else {
				mToast.showToast(R.string.login_again_prompt);
			}
		} else if (saved && config.isLogin() && !config.isExperience() && !TextUtils.isEmpty(item.getPassword())) {
			mLogin.onLogin();
		}
	}

	protected void onLogin(String team, String account, String password) {
		int teamId;
		try {
			teamId = Integer.parseInt(team);
		} catch (NumberFormatException e) {
			mToast.showToast(R.string.login_team_hint);
			return;
		}
		if (TextUtils.isEmpty(account)) {
			mToast.showToast(R.string.login_account_hint);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			mToast.showToast(R.string.login_password_hint);
			return;
		}
		isLogining = true;
		mLogin.onShowProgressDialog();
		mApplication.getLoginItem().setAccount(account);
		mApplication.getLoginItem().setPassword(password);
		mApplication.getLoginItem().setTeamId(teamId);
		byte[] data = mJsonManager.getLoginAddrJson(teamId, 0);
		mApplication.getTcpManager().onLoginConnect(LOGIN_HOST, LOGIN_PORT, data);
	}

	/** The progress dialog was cancelled: drop the connection. */
	protected void onCancelLogin() {
		isLogining = false;
		mApplication.getTcpManager().onDestroyTcp();
	}

	/** Reply 11: only its errors concern the screen. */
	protected void onRevLogin(String json) {
		if (!isLogining) {
			return;
		}
		int result = mJsonManager.getJsonResult(json);
		if (result == 20036) {
			onLoginFailed(R.string.set_user_failure_prompt);
		} else if (result >= 20000) {
			onLoginFailed(R.string.login_failure_prompt);
		}
	}

	/** Reply 100 or 189: on success the main screen replaces every screen of the task. */
	protected void onRevLoginVerify(String json) {
		int result = mJsonManager.getJsonResult(json);
		if (result > 0 && result < 20000) {
			isLogining = false;
			mLogin.onCancelProgressDialog();
			Intent intent = new Intent(mLogin, MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mLogin.startActivity(intent);
			mLogin.finish();
		} else if (isLogining) {
			if (result == 20023) {
				onLoginFailed(R.string.set_user_passwd_failure_prompt);
			} else if (result == 20036) {
				onLoginFailed(R.string.set_user_failure_prompt);
			} else {
				onLoginFailed(R.string.login_failure_prompt);
			}
		}
	}

	protected void onConnectFailed() {
		if (isLogining) {
			onLoginFailed(R.string.communication_failure_prompt);
		}
	}

	private void onLoginFailed(int resId) {
		isLogining = false;
		mLogin.onCancelProgressDialog();
		mToast.showToast(resId);
	}
}

/*
 * Drives the trial-account flow in three network steps, each sent through the application's TCP
 * manager and answered through VerifyExperienceReceiver. First it requests an SMS code, then a
 * guest account for the phone and code, then it logs in to the logic server named in that reply. A
 * result below 20000 counts as success. The phone number is kept between the guest request and its
 * reply, and the role the server returns must match user_type from the launching intent.
 */
package com.quadalix.cn.experience;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.cn.login.LoginJsonManager;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

public class VerifyExperienceLogic {

	private VerifyExperienceActivity mExperience;
	private VerifyExperienceReceiver mReceiver;

	private LoginJsonManager mJsonManager;
	private TeamApplication mApplication;
	private AndroidSystem mSystem;

	private TeamToast mToast;

	private String phone;
	/**
	 * The role chosen on the previous screen, or 0 if the extra is absent.
	 */
	private final int user_type;

	public VerifyExperienceLogic(VerifyExperienceActivity mExperience) {
		this.mExperience = mExperience;
		this.mApplication = (TeamApplication) mExperience.getApplication();
		this.mJsonManager = new LoginJsonManager(mApplication.getClientAPI());
		this.mToast = TeamToast.getToast(mExperience);
		this.user_type = mExperience.getIntent().getIntExtra("user_type", 0);
		this.mSystem = AndroidSystem.getInstance();
	}

	/**
	 * 注册广播
	 */
	protected void onRegisterReceiver() {
		mReceiver = new VerifyExperienceReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// don't reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mExperience.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mExperience.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Must follow onRegisterReceiver, because unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	protected void onUnRegisterReceiver() {
		mExperience.unregisterReceiver(mReceiver);
	}

	/**
	 * 获取体验验证码
	 */
	protected void onGetMobilephoneVerifyCode(String phone) {
		// Only the length is checked: a 10-character entry shows the hint and sends nothing, while
		// any 11 characters pass.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			mToast.showToast(R.string.regist_info_phone_number_hint);
		} else {
			mExperience.onShowProgressDialog(R.string.regist_getcode_progress);
			byte[] data = mJsonManager.getMobilephoneVerifyCode(phone);
			// The progress dialog stays up until the type 16 reply reaches
			// onRevGetMobilephoneVerifyCode.
			mApplication.getTcpManager().onLoginConnect("login.example", 49850, data);
		}
	}

	/**
	 * 收到获取验证码回调 调用回调刷新UI
	 */
	protected void onRevGetMobilephoneVerifyCode(String json) {
		mExperience.onCancelProgressDialog();

		int ret = mJsonManager.getJsonResult(json);

		// For example, a result of 0 or 10000 starts the countdown, while 20000 or higher shows
		// the failure toast.
		if (ret < 20000) {
			mToast.showToast(R.string.regist_getcode_sended);
			mExperience.startCount();
		} else {
			mToast.showToast(R.string.regist_getcode_failed);
		}

	}

	/**
	 * 申请体验账号
	 */
	protected void getGuestUserTryRequest(String phone, String code) {
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			mToast.showToast(R.string.regist_info_phone_number_hint);
		} else {
			if (TextUtils.isEmpty(code)) {
				mToast.showToast(R.string.regist_info_verify_code_input_tips);
			} else {
				mExperience.onShowProgressDialog(R.string.login_processing_prompt);
				// Kept for onRevGuestUserTryRequest, which stores it as the login account.
				this.phone = phone;
				byte[] data = mJsonManager.getGuestUserTryRequest(phone, code, user_type);
				mApplication.getTcpManager().onLoginConnect("login.example", 49850, data);
			}
		}
	}

	protected void onRevGuestUserTryRequest(String json) {
		// This call fills the application's login item from the reply, and the next step reads the
		// role and logic server address from that item.
		int ret = mJsonManager.onRevGuestUserTryRequest(json, mApplication.getLoginItem());
		if (ret < 20000) {
			int role_type = mApplication.getLoginItem().getUser_type();
			// If the roles differ, for example the server returns 2 after 1 was picked, the flow
			// ends with a failure toast.
			if (role_type == user_type) {
				mApplication.getLoginItem().setAccount(phone);
				int version = mSystem.getiVersionCode(mExperience);
				String mac_str = mSystem.getLocalMacAddress(mExperience);
				String imsi_str = mSystem.getimsi(mExperience);
				// The flag is 2 when getNetType reports 4, and 1 otherwise.
				int net_flag = mSystem.getNetType(mExperience) == 4 ? 2 : 1;

				byte[] data = mJsonManager.getExperienceUserLogin(mApplication.getLoginItem(), version, mac_str,
						imsi_str, net_flag);
				// The dialog stays open here; onRevExperienceUserLogin closes it when the type 189
				// reply arrives.
				mApplication.getTcpManager().onLogicConnect(mApplication.getLoginItem().getLogic_server_ip(),
						mApplication.getLoginItem().getLogic_server_port(), data, false);
			} else {
				mExperience.onCancelProgressDialog();
				mToast.showToast("体验失败");
			}
		} else if (ret == 20049) {
			mExperience.onCancelProgressDialog();
			mToast.showToast(R.string.regist_verifycode_error);
		} else {
			mExperience.onCancelProgressDialog();
			mToast.showToast("体验失败");
		}
	}

	protected void onRevExperienceUserLogin(String json) {
		int ret = mJsonManager.getJsonResult(json);
		mExperience.onCancelProgressDialog();
		if (ret < 20000) {
			mExperience.finish();
		} else {
			mToast.showToast("体验失败");
		}
	}

}

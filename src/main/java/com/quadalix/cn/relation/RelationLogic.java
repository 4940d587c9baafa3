package com.quadalix.cn.relation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.login.LoginJsonManager;
import com.quadalix.cn.login.LoginLogic;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.log.TeamToast;

/**
 * The related accounts: asks for the list, adds, deletes, and switches the login to a related
 * account (through the login server, then reply 164).
 */
public class RelationLogic {

	private RelationActivity mActivity;
	private TeamApplication mApplication;
	private RelationJsonManager mJsonManager;
	private RelationReceiver mReceiver;
	private TeamToast mToast;
	private UserInfo mSwitchInfo;
	private String mAccount;

	public RelationLogic(RelationActivity mActivity) {
		this.mActivity = mActivity;
		this.mApplication = (TeamApplication) mActivity.getApplication();
		this.mJsonManager = new RelationJsonManager(mApplication);
		this.mToast = TeamToast.getToast(mActivity);
	}

	/** Registers for the replies and asks for the current list (153). */
	protected void onRegisterReceiver() {
		mReceiver = new RelationReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.Connect.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getRelatedUserListJson());
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onAddRelation() {
		mActivity.startActivity(new Intent(mActivity, AddRelationActivity.class));
	}

	/** idx: the RelationData index of the account to drop. */
	protected void onDeleteRelation(int idx) {
		if (idx < 0 || idx >= RelationData.getIntence().getCount()) {
			return;
		}
		UserInfo info = RelationData.getIntence().getData(idx);
		byte[] data = mJsonManager.getDeleteRelatedUserJson(info.getTeamId(), info.getUserId());
		mApplication.getTcpManager().onAddSendData(true, data);
		RelationData.getIntence().removeData(idx);
		mActivity.onNotifyDataSetChanged();
		mActivity.showEditBtn();
	}

	/**
	 * position: the list position (row 0 is the logged-in account). The login item takes the
	 * related account, with the current one as its peer, and the login server is asked again
	 * with client flag 1, so that JsonLogic sends the switch (164).
	 */
	protected void onItemClick(int position) {
		if (mActivity.isShowing() || position < 1 || position > RelationData.getIntence().getCount()) {
			return;
		}
		mSwitchInfo = RelationData.getIntence().getData(position - 1);
		LoginItem item = mApplication.getLoginItem();
		mAccount = item.getAccount();
		item.setPeer_team_id(item.getTeamId());
		item.setPeer_user_id(item.getUserId());
		item.setTeamId(mSwitchInfo.getTeamId());
		item.setUserId(mSwitchInfo.getUserId());
		item.setAccount(mSwitchInfo.getAccount());
		mActivity.onShowProgressDialog();
		byte[] data = new LoginJsonManager(mApplication.getClientAPI()).getLoginAddrJson(mSwitchInfo.getTeamId(), 1);
		mApplication.getTcpManager().onLoginConnect(LoginLogic.LOGIN_HOST, LoginLogic.LOGIN_PORT, data);
	}

	protected void onRevRelatedUserList() {
		mActivity.onNotifyDataSetChanged();
		mActivity.showEditBtn();
	}

	/**
	 * Reply 164 (JsonLogic has already taken the new user). On success the app starts again from
	 * the main screen; an account whose relation has expired is offered re-verification.
	 */
	protected void onRevRelatedUserLogin(String json) {
		if (!mActivity.isShowing()) {
			return;
		}
		mActivity.onCancelProgressDialog();
		int result = new LoginJsonManager(mApplication.getClientAPI()).getJsonResult(json);
		if (result < 20000 && result > 0) {
			RelationData.getIntence().clearData();
			mSwitchInfo = null;
			Intent intent = new Intent(mActivity, MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
			mActivity.finish();
		} else {
			onRestoreLogin();
			if (result == 20023) {
				mActivity.showAccExpiredDialog(mSwitchInfo);
			} else {
				mToast.showToast(R.string.switch_failure_prompt);
			}
		}
	}

	/** The login item takes the current account back after a failed switch. */
	private void onRestoreLogin() {
		LoginItem item = mApplication.getLoginItem();
		item.setTeamId(item.getPeer_team_id());
		item.setUserId(item.getPeer_user_id());
		item.setAccount(mAccount);
	}

	protected void onRevConnectFailed() {
		if (mActivity.isShowing()) {
			mActivity.onCancelProgressDialog();
			onRestoreLogin();
			mToast.showToast(R.string.switch_failure_prompt);
		}
	}
}

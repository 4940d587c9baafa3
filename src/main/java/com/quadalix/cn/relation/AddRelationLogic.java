/*
 * Validates and sends the add-relation request, then handles its reply. submitAccInfo checks the
 * three fields, remembers the team id and account, and sends a request built with the current
 * login item's credentials through the TCP manager. The verify flag, read once at construction,
 * picks the request type. AddRelationReceiver delivers the reply to onRevAddRelatedUser, which
 * fills a UserInfo and shows a toast with the outcome. On success it also adds a new account to
 * the shared RelationData list and closes the screen.
 */
package com.quadalix.cn.relation;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.log.TeamToast;

public class AddRelationLogic {

	private AddRelationActivity mAccAdd;
	private TeamApplication mApplication;
	private TeamToast mToast;
	private AddRelationReceiver mReceiver;

	private RelationJsonManager mJsonManager;
	private String related_login_name;
	private int teamId;
	private boolean Key_Verify;
	
	public AddRelationLogic(AddRelationActivity mAccAdd) {
		super();
		this.mAccAdd = mAccAdd;
		this.mApplication = (TeamApplication) mAccAdd.getApplication();
		this.mToast = TeamToast.getToast(mAccAdd);
		this.mJsonManager =new RelationJsonManager(mApplication);
		Key_Verify=mAccAdd.getIntent().getBooleanExtra(AddRelationActivity.Data_Key_Verify, false);
	}

	protected void onRegisterReceiver() {
		mReceiver = new AddRelationReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mAccAdd.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mAccAdd.registerReceiver(mReceiver, mFilter);
		}
	}

	protected void onUnRegisterReceiver() {
		mAccAdd.unregisterReceiver(mReceiver);
	}

	protected void submitAccInfo(String TeamId, String acc, String pwd){
		// Fields are checked in the order team id, account, password, and only the first empty one
		// gets a hint toast. Nothing is sent until all three are filled.
		if(TextUtils.isEmpty(TeamId)){
			mToast.showToast(R.string.login_team_hint);
		}else if(TextUtils.isEmpty(acc)){
			mToast.showToast(R.string.login_account_hint);
		}else if(TextUtils.isEmpty(pwd)){
			mToast.showToast(R.string.login_password_hint);
		}else{
			mAccAdd.onShowProgressDialog();
			// Kept so the reply handler can seed the UserInfo with the team id and account that
			// were sent.
			this.teamId=Integer.valueOf(TeamId);
			this.related_login_name=acc;
			// 165 re-verifies an expired account, 149 adds a new relation
			byte[] data = mJsonManager.getAddRelatedUserJson(acc, Integer.valueOf(TeamId), pwd, mApplication.getLoginItem().getAccount(), mApplication.getLoginItem().getPassword(),Key_Verify ? 165 : 149);
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}

	protected void onRevAddRelatedUser(String json){
		mAccAdd.onCancelProgressDialog();
		UserInfo info=new UserInfo();
		info.setTeamId(teamId);
		info.setAccount(related_login_name);
		int result = mJsonManager.getJsonAddRelatedUser(json, info);
		// Any code below 20000, including 0 or negatives, counts as success. From 20000 up, codes
		// 25012, 25013, 25014, 20017 and 20023 each get a specific toast, and any other code gets
		// the generic relation failure.
		if(result < 20000){
			mToast.showToast(Key_Verify?R.string.relation_verify_success:R.string.relation_success);
			// a re-verified account is already in the list
			if(!Key_Verify){
				RelationData.getIntence().addData(info);
			}
			mAccAdd.finish();
		}else{
			if(result == 25012){
				mToast.showToast(R.string.relation_size_failure);
			}else if(result == 25013){
				mToast.showToast(R.string.relation_verify_size_failure);
			}else if(result == 25014){
				mToast.showToast(R.string.relation_verify_yourself_failure);
			}else if(result == 20017){
				mToast.showToast(R.string.relation_verify_already_failure);
			}else if(result == 20023){
				mToast.showToast(R.string.set_user_passwd_failure_prompt);
			}else{
				mToast.showToast(R.string.relation_failure);
			}
		}
	}

}

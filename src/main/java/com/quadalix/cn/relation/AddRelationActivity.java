/*
 * Form for linking another account by team id, account and password, or for re-verifying an
 * expired one. Input is passed to AddRelationLogic, which shows and cancels this activity's
 * progress dialog and finishes the activity on success. The logic's broadcast receiver is
 * registered during setup and unregistered in onDestroy.
 */
package com.quadalix.cn.relation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

public class AddRelationActivity extends MyActivity {

	/**
	 * Intent extra keys shared with AccExpiredDialog and AddRelationLogic; Data_Key_Verify
	 * switches both the form and the request into re-verify mode.
	 */
	protected static final String Data_Key_TeamId="TeamId";
	protected static final String Data_Key_Email="Email";
	protected static final String Data_Key_Verify="Verify";
	
	private AddRelationLogic mLogic;
	private EditText teamIdTv,accTv,pwdTv;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accadd);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLogic.onUnRegisterReceiver();
	}

	private void init(){
		mLogic = new AddRelationLogic(this);
		teamIdTv=(EditText) findViewById(R.id.login_team_edit);
		accTv=(EditText) findViewById(R.id.login_account_edit);
		pwdTv=(EditText) findViewById(R.id.login_password_edit);
		AccAddListener listener=new AccAddListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.login_text).setOnClickListener(listener);
		// In verify mode the team id and account come from the intent and are locked, so only the
		// password can be typed. A missing team id shows as "0".
		if(getIntent().getBooleanExtra(Data_Key_Verify, false)){
			teamIdTv.setText(getIntent().getIntExtra(Data_Key_TeamId, 0)+"");
			accTv.setText(getIntent().getStringExtra(Data_Key_Email));
			teamIdTv.setEnabled(false);
			accTv.setEnabled(false);
		}
		// The same listener serves as the dialog's cancel callback, and its onCancel just closes
		// the dialog.
		mProgressDialog=new ProgressDialog(this, listener);
		mLogic.onRegisterReceiver();
	}
	
	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.relation_add_processing_prompt);
	}
	
	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}
	
	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}

	class AccAddListener implements View.OnClickListener,ProgressDialog.CancelListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.login_text:
				// Raw field text is passed unchecked; AddRelationLogic does the empty checks and
				// the number parsing.
				mLogic.submitAccInfo(teamIdTv.getText().toString(), accTv.getText().toString(), pwdTv.getText().toString());
				break;
			}
		}

		@Override
		public void onCancel(String str) {
			mProgressDialog.cancelDialog();
		}
		
	}
}

package com.quadalix.cn.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quadalix.cn.experience.VerifyExperienceActivity;
import com.quadalix.crm.R;

/**
 * Sign-up, opened by the launcher's "注册团队": the trial's phone and SMS code step (its logic
 * asks for the code, 16, and counts down), with a team name and password. RegisterLogic asks the
 * server to create the team and its first account, then opens RegisteredActivity to sign in.
 */
public class RegisterActivity extends VerifyExperienceActivity {

	private EditText phone_edit;
	private EditText verify_edit;
	private EditText team_name_edit;
	private EditText password_edit;

	private RegisterLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		verify_edit = (EditText) findViewById(R.id.verify_edit);
		team_name_edit = (EditText) findViewById(R.id.team_name_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);

		// the trial screen's button starts the trial; here it signs up
		findViewById(R.id.login_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogic.onRegister(phone_edit.getText().toString(), verify_edit.getText().toString(),
						team_name_edit.getText().toString().trim(), password_edit.getText().toString());
			}
		});

		mLogic = new RegisterLogic(this);
		mLogic.onRegisterReceiver();
	}

	/** The trial screen's views with the team name and password fields. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_register);
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	/** The trial screen's progress dialog, opened to RegisterLogic in this package. */
	@Override
	protected void onShowProgressDialog(int resid) {
		super.onShowProgressDialog(resid);
	}

	@Override
	protected void onCancelProgressDialog() {
		super.onCancelProgressDialog();
	}

}

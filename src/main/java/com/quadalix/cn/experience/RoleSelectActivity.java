/*
 * Lets the user pick a manager or employee role before trying the app. Tapping a role layout shows
 * its check image, hides the other one and stores the choice in user_type. The login text then
 * opens VerifyExperienceActivity with that value. If no role was picked, it shows a toast instead.
 */
package com.quadalix.cn.experience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;

public class RoleSelectActivity extends MyActivity {

	private ImageView manage_select_image;
	private ImageView employee_select_image;

	/**
	 * 0 means no choice yet, 1 comes from the manage layout and 2 from the employee layout. The
	 * value is passed on as the user_type extra.
	 */
	private int user_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_select);

		init();
	}

	private void init() {
		this.manage_select_image = (ImageView) findViewById(R.id.manage_select_image);
		this.employee_select_image = (ImageView) findViewById(R.id.employee_select_image);

		RoleSelectListener roleListener = new RoleSelectListener();
		findViewById(R.id.back_image).setOnClickListener(roleListener);
		findViewById(R.id.manage_layout).setOnClickListener(roleListener);
		findViewById(R.id.employee_layout).setOnClickListener(roleListener);
		findViewById(R.id.login_text).setOnClickListener(roleListener);

		// Starts with no role chosen, so pressing login at once only shows the toast.
		user_type = 0;
	}

	class RoleSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_image:
				RoleSelectActivity.this.finish();
				break;
			case R.id.manage_layout:
				manage_select_image.setVisibility(View.VISIBLE);
				employee_select_image.setVisibility(View.GONE);
				user_type = 1;
				break;
			case R.id.employee_layout:
				manage_select_image.setVisibility(View.GONE);
				employee_select_image.setVisibility(View.VISIBLE);
				user_type = 2;
				break;
			case R.id.login_text:
				if (user_type == 0) {
					TeamToast.getToast(RoleSelectActivity.this).showToast("请选择一个角色");
					// This break leaves the switch, so the next screen never opens while user_type
					// is 0.
					break;
				}
				Intent intent = new Intent(RoleSelectActivity.this, VerifyExperienceActivity.class);
				intent.putExtra("user_type", user_type);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}

	}

}

package com.quadalix.cn.customer.manage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quadalix.crm.R;

/**
 * Picks the checker who confirms a new repayment; extra Staff_Id is the one picked so far, and
 * the pick comes back as result 10089 with Staff_Id.
 */
public class RepayCheckerActivity extends LeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText(R.string.repay_info_checker);
	}

	@Override
	public void onSave(int user_id) {
		if (user_id != 0) {
			setResult(10089, new Intent().putExtra("Staff_Id", user_id));
		}
		finish();
	}
}

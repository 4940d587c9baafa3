package com.quadalix.cn.news.recent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.repay.RepayActivity;
import com.quadalix.cn.micro_collaboration.MicroCollaborationActivity;
import com.quadalix.cn.pubnotice.NewsPublicNotice;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;

/**
 * The work tips of the messages tab: the unread customers, repayments, cooperations and public
 * notices, each opening its screen.
 */
public class ActivityWorkTips extends MyActivity implements View.OnClickListener {

	private TeamApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_tips);
		mApp = (TeamApplication) getApplication();
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.customer_layout).setOnClickListener(this);
		findViewById(R.id.repay_layout).setOnClickListener(this);
		findViewById(R.id.cooperation_layout).setOnClickListener(this);
		findViewById(R.id.notice_layout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfo info = mApp.getUserInfo();
		onShowSize(R.id.customer_size_text, info.getUnread_ctm_count());
		onShowSize(R.id.repay_size_text, info.getUnread_repay_count());
		onShowSize(R.id.cooperation_size_text, info.getUnread_cooperation_count());
		onShowSize(R.id.notice_size_text, info.getUnread_pubnotice_count());
	}

	private void onShowSize(int id, int size) {
		TextView text = (TextView) findViewById(id);
		text.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
		text.setText(String.valueOf(size));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.customer_layout:
			startActivity(new Intent(this, CustomerActivity.class));
			break;
		case R.id.repay_layout:
			startActivity(new Intent(this, RepayActivity.class));
			break;
		case R.id.cooperation_layout:
			startActivity(new Intent(this, MicroCollaborationActivity.class));
			break;
		case R.id.notice_layout:
			startActivity(new Intent(this, NewsPublicNotice.class));
			break;
		}
	}
}

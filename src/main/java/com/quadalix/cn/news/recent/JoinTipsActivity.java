package com.quadalix.cn.news.recent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.teammanager.TeamUserManager;
import com.quadalix.crm.R;

/**
 * The join tips of the messages tab: how many users asked to join the team (reply 416).
 */
public class JoinTipsActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_tips);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.join_size_text)).setText(getString(R.string.join_tips_size_text,
				TeamUserManager.getIntence().getJoinListSize()));
	}
}

/*
 * Shows a list of recent reply messages, with a row at the end for loading more. The activity
 * builds the list view, a NewlyReplyLogic that holds the data, and a NewlyReplyAdapter that reads
 * from that logic, then starts loading with initData. Item clicks and footer loading call back
 * into the logic, and onRefreshComplete updates the footer lock and redraws the list.
 */
package com.quadalix.cn.report.newlyreply;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class NewlyReplyActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListner {

	public static final String report_UserType = "userType";
	public static final int UserType_Recv = 1;
	public static final int UserType_Mine = 2;
	public static final int UserType_Copy = 3;

	private CustomListView listView;

	private NewlyReplyLogic mLogic;
	private NewlyReplyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_daily);
		init();
	}


	private void init() {
		listView = (CustomListView) findViewById(R.id.daily_data_list);

		findViewById(R.id.back_image).setOnClickListener(this);

		listView.setOnItemClickListener(this);
		listView.setOnRefreshListner(this);
		// Pull-down refresh at the top is locked, so onHeadLoading is left empty.
		listView.setHeaderLock(true);

		mLogic = new NewlyReplyLogic(this);

		// A transparent selector hides the default highlight when a row is pressed.
		listView.setSelector(new ColorDrawable(0));
		mAdapter = new NewlyReplyAdapter(this, mLogic);
		listView.setAdapter(mAdapter);

		mLogic.initData();
	}

	/**
	 * A true isFinish locks the footer so no further load-more is triggered, and a false value
	 * unlocks it.
	 */
	protected void onRefreshComplete(boolean isFinish) {
		listView.setFooterLock(isFinish);
		listView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are offset by one from the message index, so message 0 is at position 1
		// and only positions up to the message count open a message; anything past that is the
		// "more" row.
		if (position < mLogic.getNewlyMsgSize() + 1) {
			mLogic.onItemClick(position - 1);
		} else {
			mAdapter.setLoadMore(true);
			listView.setFooterLock(false);
			mLogic.getLocalReplyData(1);
			// Setting the early count to zero makes the adapter stop counting the extra "more"
			// row.
			mLogic.setEarlyRecordNum(0);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHeadLoading(boolean isUpdate) {

	}

	@Override
	public boolean onFootComplete() {
		return false;
	}

	@Override
	public void onFootLoading() {
		mLogic.getLocalReplyData(1);
		mAdapter.notifyDataSetChanged();
	}


}

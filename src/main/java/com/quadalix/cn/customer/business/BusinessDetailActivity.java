/*
 * Shows the follow-ups of one business in a pull-to-refresh tree list. The title is the business
 * name if the cache has one. InfoProgressLogic owns the data and the reply input.
 * InfoProgressAdapter draws from it, and this activity routes server broadcasts and back presses
 * to the logic. Pulling the header and starting the screen both call onHeadLoading. Replies 208 to
 * 213 then reload the logic's data and end the refresh.
 */
package com.quadalix.cn.customer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.RefreshIphoneTreeView;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.data.TeamApplication;

/**
 * The follow-ups of the business in extra business_id (customer_id optional), grouped by day.
 */
public class BusinessDetailActivity extends MyActivity {

	private RefreshIphoneTreeView progress_list;
	private InfoProgressLogic mLogic;
	private InfoProgressAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);

		TeamApplication app = (TeamApplication) getApplication();
		// getBusinessMap never returns null. An unknown id gives an empty item with a null name,
		// so the layout's own title stays.
		String name = app.getCustomerData().getBusinessMap(getIntent().getIntExtra("business_id", 0)).getBusiness_name();
		if (name != null && name.trim().length() > 0) {
			((TextView) findViewById(R.id.title_text)).setText(name);
		}

		progress_list = (RefreshIphoneTreeView) findViewById(R.id.progress_list);
		// A transparent selector, so pressed rows are not highlighted.
		progress_list.setSelector(new ColorDrawable(0));
		ResizeRelativeLayout resize_layout = (ResizeRelativeLayout) findViewById(R.id.resize_layout);
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		progress_list.setOnRefreshListener(listener);

		// The logic is built first because the adapter takes it.
		mLogic = new InfoProgressLogic(this, resize_layout, progress_list);
		mAdapter = new InfoProgressAdapter(this, progress_list, mLogic);
		progress_list.setAdapter(mAdapter);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 208:
					// 208 handles the id list and ends the refresh. 209, 210 and 213 reload
					// through initData. 212 passes the reply's int result array.
					mLogic.onRevGetProgressIDList();
					progress_list.onRefreshComplete();
					break;
				case 209:
				case 210:
				case 213:
					mLogic.initData();
					progress_list.onRefreshComplete();
					break;
				case 212:
					mLogic.onRevGetReplyProgressRet(intent.getIntArrayExtra("org.crm.data.JsonClient.Result"));
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Shows stored follow-ups first, then starts the same load that a header pull does.
		mLogic.initData();
		mLogic.onHeadLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the reply input is open, Back switches to the follow-up view instead of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && mLogic.isReplyInputShowing()) {
			mLogic.onSwitchToFollow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// The receiver is removed before the logic is torn down, so no reply reaches it
		// afterwards.
		mLogic.onDestroy();
		super.onDestroy();
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private class MyListener implements View.OnClickListener, OnRefreshListner {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_image) {
				finish();
			}
		}

		@Override
		public void onHeadLoading(boolean headLoading) {
			mLogic.onHeadLoading();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}
	}
}

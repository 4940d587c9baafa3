/*
 * Shows the follow-up feed in an IphoneTreeView, with the data work done by BusProgressLogic and
 * row drawing by BusProgressAdapter, both sharing that list view. The activity wires clicks and
 * pull-to-refresh, then registers the logic's receiver and loads data; the logic calls back
 * onNotifyDataSetChanged and onRefreshComplete. Writing a follow-up is a two-step flow:
 * BusinessSelectActivity returns a business id with result 10084, then CustomerCreateFollow opens
 * with that business and its customer.
 */
package com.quadalix.cn.customer.business.progress;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.create.BusinessSelectActivity;
import com.quadalix.cn.customer.create.CustomerCreateFollow;
import com.quadalix.crm.R;
import com.quadalix.view.IphoneTreeView;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.data.TeamApplication;

/**
 * The team's follow-up feed (Work_Dynamic), grouped by day, with the new-reply header when there
 * are unread replies. The write button picks a business, then writes a follow-up of it.
 */
public class BusProgressActivity extends MyActivity {

	/**
	 * Lets onActivityResult tell the business picker's result apart from other requests.
	 */
	private static final int Request_Select = 1;

	private IphoneTreeView data_list;
	private BusProgressLogic mLogic;
	private BusProgressAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_progress);
		init();
	}

	private void init() {
		data_list = (IphoneTreeView) findViewById(R.id.bus_progress_list);
		// A fully transparent colour, so tapped rows show no selection highlight.
		data_list.setSelector(new ColorDrawable(0));
		ResizeRelativeLayout resize_layout = (ResizeRelativeLayout) findViewById(R.id.resize_layout);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		data_list.setOnRefreshListener(listener);

		// The logic is built first because the adapter takes it, and the adapter is attached
		// before initData so the first redraw reaches it.
		mLogic = new BusProgressLogic(this, resize_layout, data_list);
		mAdapter = new BusProgressAdapter(this, data_list, mLogic);
		data_list.setAdapter(mAdapter);
		// Registered before initData so server results that follow the first load are not missed.
		mLogic.onRegisterReceiver();
		mLogic.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The new-reply header goes once its count was cleared.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the reply input is open, Back only hides it and the event is consumed; the next
		// Back leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mLogic.isReplyInputShowing()) {
			mLogic.onGoneReply();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen started with request code 222222 reloads the feed whatever its result.
		if (requestCode == 222222) {
			mLogic.initData();
		} else if (requestCode == Request_Select && resultCode == 10084) {
			// The business picker returns no customer; it is the business's.
			int bus_id = data.getIntExtra("business_id", 0);
			Intent intent = new Intent(this, CustomerCreateFollow.class);
			intent.putExtra("business_id", bus_id);
			// The business must already be in the cached customer data for its customer id to be
			// found.
			intent.putExtra("customer_id", ((TeamApplication) getApplication()).getCustomerData().getBusinessMap(bus_id).getCustomer_id());
			// Its 208 redraws this feed.
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forwarded so the adapter can react to the window gaining or losing focus.
		mAdapter.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// Audio is stopped before the adapter and the logic release their resources.
		mAdapter.stopPlayAduio();
		mAdapter.onDestroy();
		mLogic.onDestroy();
		super.onDestroy();
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onRefreshComplete() {
		data_list.onRefreshComplete();
	}

	private class MyListener implements View.OnClickListener, OnRefreshListner {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.create_text:
				Intent intent = new Intent(BusProgressActivity.this, BusinessSelectActivity.class);
				// Passed as 0 to the picker, which returns the chosen id in extra business_id.
				intent.putExtra("modify_type", 0);
				startActivityForResult(intent, Request_Select);
				break;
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

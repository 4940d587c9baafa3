/*
 * Shows a pool customer's name in a list header, with its follow-ups below in a pull-to-refresh
 * list. onCreate builds the header, then InfoProgressLogic and its adapter, and registers the
 * receiver before any request goes out. Type 196 redraws the header from the shared customer data.
 * Type 208 ends the pull refresh and lets the logic fetch missing details. Types 209 and 210
 * reread the stored follow-ups. The logic calls onNotifyDataSetChanged to redraw.
 */
package com.quadalix.cn.customer.pool.ctminfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import org.talbenor.data.TeamApplication;

/**
 * A customer of the public pool (extra customer_id): its name and its follow-ups, read only.
 */
public class PoolCtmInfoActivity extends MyActivity {

	private TeamApplication mApp;
	private int ctm_id;
	private PullRefreshListView listView;
	private TextView head_title_text;
	private InfoProgressLogic mLogic;
	private InfoProgressAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_pull_list);
		mApp = (TeamApplication) getApplication();
		ctm_id = getIntent().getIntExtra("customer_id", 0);

		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_pool_customer_title);
		// The right button is hidden because this screen offers no actions.
		findViewById(R.id.right_text).setVisibility(View.GONE);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullRefreshListView) findViewById(R.id.list_view);
		// The header reuses a group-title row to hold the customer's name.
		View headView = View.inflate(this, R.layout.list_contacts_group, null);
		head_title_text = (TextView) headView.findViewById(R.id.group_name);
		listView.addHeaderView(headView);
		listView.setOnRefreshListner(new OnRefreshListner() {
			@Override
			public void onHeadLoading(boolean flag) {
				// A pull asks for the follow-up id list again; the 208 reply ends the refresh.
				new CustomerProgressJsonManager(mApp).getJsonGetProgressIDList(ctm_id, 0);
			}

			@Override
			public void onFootLoading() {
			}

			// Returning false here means no foot loading; the whole list comes from the store.
			@Override
			public boolean onFootComplete() {
				return false;
			}
		});

		mLogic = new InfoProgressLogic(this, ctm_id);
		mAdapter = new InfoProgressAdapter(this, mLogic, listView);
		listView.setAdapter(mAdapter);
		// The header first shows whatever name is cached, then is updated by the 196 reply.
		onShowHead();

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 196:
					onShowHead();
					break;
				case 208:
					// The refresh indicator stops on every id list reply, whether it came from a
					// pull or from initData.
					listView.onRefreshComplete();
					mLogic.onRevGetProgressIDList();
					break;
				case 209:
				case 210:
					mLogic.onLoad();
					break;
				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Both requests go out after the receiver is registered, so a fast reply still reaches
		// this screen.
		mApp.getTcpManager().onAddSendData(true, new CustomerJsonManager(mApp).getCustomerInfo(ctm_id));
		mLogic.initData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter is told of focus changes too.
		mAdapter.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// The adapter's audio is stopped and the adapter torn down before the activity is
		// destroyed.
		mAdapter.stopPlayAduio();
		mAdapter.onDestroy();
		super.onDestroy();
	}

	private void onShowHead() {
		CustomerItem item = mApp.getCustomerData().getCustomerMap(ctm_id);
		head_title_text.setText(item.getCustomer_name());
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
}

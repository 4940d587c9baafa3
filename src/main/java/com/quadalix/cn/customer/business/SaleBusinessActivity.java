/*
 * Lists the current user's businesses from the local database, with six funnel totals for the year
 * so far in the list header. onCreate draws the funnel, loads the stored list, then requests a
 * fresh id list and the funnel from the server; pull-to-refresh repeats both requests. A broadcast
 * receiver handles JsonClient results: types 221 and 222 reload the list from the database, and
 * 347 parses the funnel into mFunnelData and redraws the header. Every return from a started
 * screen reloads the list, and result 10061 also fetches the funnel again.
 */
package com.quadalix.cn.customer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.bus.info.BusInfoActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.funnel.SaleFunnelData;
import com.quadalix.cn.customer.business.funnel.SaleFunnelItem;
import com.quadalix.cn.customer.create.CreateBusinessActivity;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
import org.talbenor.sql.SQLiteHelper;

/**
 * My businesses (sales chances), newest change first, under the sale funnel of this year (347).
 * Pull refresh syncs the list (221/222); a row opens the business, the title's button creates one.
 */
public class SaleBusinessActivity extends MyActivity {

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	/**
	 * Holds the requested time range and one item per salesman; getSaleMap creates a missing item
	 * instead of returning null.
	 */
	private SaleFunnelData mFunnelData = new SaleFunnelData();
	/**
	 * Business ids in the order of getBusinessList; adapter rows and item clicks index this copy,
	 * which is refilled on every load.
	 */
	private ArrayList<Integer> mBusList = new ArrayList<Integer>();
	/**
	 * Step names; both the funnel header and each row's step text index into this array.
	 */
	private String[] sale_level;

	private PullRefreshListView data_list;
	private TextView no_data_text;
	/**
	 * Six header views in the order first to fourth step, completed, failed, matching the six sums
	 * in onShowFunnel.
	 */
	private TextView[] funnel_texts = new TextView[6];
	private BusinessAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_business);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		sale_level = getResources().getStringArray(R.array.sale_chance_level);

		data_list = (PullRefreshListView) findViewById(R.id.data_list);
		no_data_text = (TextView) findViewById(R.id.no_data_text);
		View headView = View.inflate(this, R.layout.include_sale_funnel, null);
		int[] ids = { R.id.funnel_step1_text, R.id.funnel_step2_text, R.id.funnel_step3_text, R.id.funnel_step4_text,
				R.id.funnel_step5_text, R.id.funnel_step6_text };
		for (int i = 0; i < ids.length; i++) {
			funnel_texts[i] = (TextView) headView.findViewById(ids[i]);
		}
		data_list.onSetHeadView(headView);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		data_list.setOnRefreshListner(listener);
		data_list.setOnItemClickListener(listener);
		data_list.setFooterLock(true);
		mAdapter = new BusinessAdapter();
		data_list.setAdapter(mAdapter);

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		// RECEIVER_NOT_EXPORTED only exists from API 33, where Android requires runtime receivers
		// for non-system broadcasts to state whether they are exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		// The funnel is drawn before any 347 arrives, so the header shows zero sums until the
		// server answers; the stored list appears before the network refresh.
		onShowFunnel();
		onLoadLocal();
		onHeadLoading();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so returning from either the create screen or a
		// business reloads the list.
		onLoadLocal();
		if (resultCode == 10061) {
			onGetFunnel();
		}
	}

	/** Sends the list sync (221) and the funnel of this year (347). */
	private void onHeadLoading() {
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getBusinessIDList());
		onGetFunnel();
	}

	private void onGetFunnel() {
		Calendar calendar = Calendar.getInstance();
		// The end is taken before clear(), which wipes every field; both bounds are in seconds.
		long end_time = calendar.getTimeInMillis() / 1000L;
		int year = calendar.get(Calendar.YEAR);
		calendar.clear();
		// After clear() the hour, minute, second and millisecond are zero, and month 0 is January,
		// so the range runs from midnight on January 1 of the current year up to now.
		calendar.set(year, 0, 1);
		mFunnelData.setStart_time(calendar.getTimeInMillis() / 1000L);
		mFunnelData.setEnd_time(end_time);
		byte[] data = mJsonManager.getJsonGetSaleBusinessInfo(mFunnelData.getStart_time(), mFunnelData.getEnd_time());
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** Reads my businesses from the database into the cache, then shows them. */
	private void onLoadLocal() {
		// The query fills the shared customer data and then calls back, where the id list is
		// copied, the empty text is toggled and any pull animation is ended.
		mApp.getSQLiteHelper().queryBusinessAllList(this, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
				mApp.getCustomerData(), new SQLiteHelper.OnSqlHelperListener() {
					@Override
					public void onSqlHelper(Object object) {
						mBusList.clear();
						mBusList.addAll(mApp.getCustomerData().getBusinessList());
						no_data_text.setVisibility(mBusList.size() > 0 ? View.GONE : View.VISIBLE);
						mAdapter.notifyDataSetChanged();
						data_list.onRefreshComplete();
					}
				}, false);
	}

	/** Per step, the number and money of all salesmen together. */
	private void onShowFunnel() {
		// Sums each step across all salesmen; for example, first_num values of 3 and 2 give 5 in
		// the first header row.
		int[] nums = new int[6];
		double[] moneys = new double[6];
		for (int user_id : mFunnelData.getUserList()) {
			SaleFunnelItem item = mFunnelData.getSaleMap(user_id);
			nums[0] += item.getFirst_num();
			nums[1] += item.getSecond_num();
			nums[2] += item.getThird_num();
			nums[3] += item.getFourth_num();
			nums[4] += item.getComplete_num();
			nums[5] += item.getFailed_num();
			moneys[0] += item.getFirst_step();
			moneys[1] += item.getSecond_step();
			moneys[2] += item.getThird_step();
			moneys[3] += item.getFourth_step();
			moneys[4] += item.getComplete();
			moneys[5] += item.getFailed();
		}
		// Bounded by both arrays, so a shorter sale_level array leaves the remaining header rows
		// unchanged.
		for (int i = 0; i < funnel_texts.length && i < sale_level.length; i++) {
			funnel_texts[i].setText(getString(R.string.crm_funnel_step, sale_level[i], nums[i],
					TextLogic.getInstance().getFormatMoney2(moneys[i])));
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra gives 0, which matches no case and is ignored.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 221:
			case 222:
				onLoadLocal();
				break;
			case 347:
				mJsonManager.onRevGetSaleBusinessInfo(intent.getStringExtra("org.crm.data.JsonClient.json"), mFunnelData);
				onShowFunnel();
				break;
			}
		}
	}

	private class MyListener implements View.OnClickListener, OnRefreshListner, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.create_text:
				startActivityForResult(new Intent(SaleBusinessActivity.this, CreateBusinessActivity.class), 1);
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions count the funnel header, so it is subtracted; a tap on the header gives a
			// negative index and is ignored.
			int index = position - data_list.getHeaderViewsCount();
			if (index >= 0 && index < mBusList.size()) {
				BusinessItem item = mApp.getCustomerData().getBusinessMap(mBusList.get(index));
				Intent intent = new Intent(SaleBusinessActivity.this, BusInfoActivity.class);
				// Both ids are passed so the business screen does not need to look up the
				// customer.
				intent.putExtra("business_id", item.getBusiness_id());
				intent.putExtra("customer_id", item.getCustomer_id());
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void onHeadLoading(boolean headLoading) {
			SaleBusinessActivity.this.onHeadLoading();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}
	}

	private class BusinessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBusList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SaleBusinessActivity.this, R.layout.list_sale_business_item, null);
			}
			// A recycled row has all four texts rewritten, so no value from an earlier business
			// remains.
			BusinessItem item = mApp.getCustomerData().getBusinessMap(mBusList.get(position));
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getBusiness_name());
			((TextView) convertView.findViewById(R.id.item_ctm_text)).setText(
					mApp.getCustomerData().getCustomerMap(item.getCustomer_id()).getCustomer_name());
			((TextView) convertView.findViewById(R.id.item_money_text)).setText(getString(R.string.crm_money, item.getPresell()));
			// Clamps the step into the array: step 3 gives index 2, step 0 gives index 0, and step
			// 9 with six names gives index 5.
			int level = Math.min(Math.max(item.getSell_step() - 1, 0), sale_level.length - 1);
			((TextView) convertView.findViewById(R.id.item_step_text)).setText(sale_level[level]);
			return convertView;
		}
	}
}

/*
 * Shows the user's own customers, meaning those with pool_id 0, sorted by spelling and filtered
 * live by the search box. The list loads from the local database at once and reloads when the
 * server's customer-id replies arrive. Tapping a row ticks it, then returns the id to the caller.
 * mList holds the sorted customers and mShowList the filtered subset the adapter draws. Every
 * reload and every keystroke rebuilds mShowList through onFilter.
 */
package com.quadalix.cn.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.Collections;

import org.talbenor.data.TeamApplication;
import org.talbenor.sql.SQLiteHelper;
import org.talbenor.system.AndroidSystem;

/**
 * Picks one of my customers; extra customer_id marks the current one, and the pick goes back as
 * result 10085 with customer_id.
 */
public class CustomerSelectActivity extends MyActivity {

	private TeamApplication mApp;
	/**
	 * All of my customers, in spelling order. onFilter reads this list and never changes it.
	 */
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private ArrayList<Integer> mShowList = new ArrayList<Integer>();
	/**
	 * The ticked customer, starting from the caller's extra. The default 0 ticks no row unless a
	 * cached customer has id 0.
	 */
	private int customer_id;
	private EditText search_edit;
	private TextView empty_text;
	private CustomerAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_select);
		mApp = (TeamApplication) getApplication();
		customer_id = getIntent().getIntExtra("customer_id", 0);

		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_select_customer_title);
		// This reuses the business-select layout, so its create button and second result list are
		// hidden.
		findViewById(R.id.create_text).setVisibility(View.GONE);
		findViewById(R.id.search_data_list).setVisibility(View.GONE);
		empty_text = (TextView) findViewById(R.id.empty_text);
		search_edit = (EditText) findViewById(R.id.search_edit);
		ListView data_list = (ListView) findViewById(R.id.data_list);
		mAdapter = new CustomerAdapter();
		data_list.setAdapter(mAdapter);

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving, since it may be open for the search box.
				AndroidSystem.getInstance().onHideInputKeyboard(CustomerSelectActivity.this, search_edit);
				finish();
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onFilter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header count is subtracted so positions index mShowList. Clicks that map
				// outside it, such as on headers or footers, are ignored.
				int idx = position - ((ListView) parent).getHeaderViewsCount();
				if (idx < 0 || idx >= mShowList.size()) {
					return;
				}
				customer_id = mShowList.get(idx);
				// Redraws so the tick moves to the tapped row. The 300 ms delay leaves it visible
				// before the screen closes.
				mAdapter.notifyDataSetChanged();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent data = new Intent();
						data.putExtra("customer_id", customer_id);
						setResult(10085, data);
						finish();
					}
				}, 300);
			}
		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// Reloads from the database when either reply of the customer-id exchange arrives.
				if (type == 192 || type == 193) {
					onLoad();
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		// On API 33 and later the receiver is registered as not exported, so other apps'
		// broadcasts do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Shows stored customers at once, before any server reply.
		onLoad();
		// The stored list is brought up to date from the server's (192, then 193).
		mApp.getTcpManager().onAddSendData(true, new CustomerJsonManager(mApp).getCustomerIDList());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onLoad() {
		// queryCustomer fills the shared CustomerData. The callback then rebuilds mList from the
		// cache.
		mApp.getSQLiteHelper().queryCustomer(this, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
				mApp.getCustomerData(), new SQLiteHelper.OnSqlHelperListener() {
					@Override
					public void onSqlHelper(Object object) {
						mList.clear();
						// false keeps only customers whose pool_id is 0.
						mList.addAll(mApp.getCustomerData().getCustomerList(false));
						Collections.sort(mList, new CustomerComparator(mApp, 0));
						// Reapplies the current search text so a reload keeps the user's filter.
						onFilter(search_edit.getText().toString());
					}
				}, false);
	}

	/** Name or spelling contains the text; an empty text shows all. */
	private void onFilter(String search) {
		mShowList.clear();
		// Matching is case-insensitive, because contains lower-cases each field too. For example,
		// " AB " becomes "ab" and matches the name "Fab Co".
		search = search.trim().toLowerCase();
		for (int id : mList) {
			CustomerItem item = mApp.getCustomerData().getCustomerMap(id);
			if (TextUtils.isEmpty(search) || contains(item.getCustomer_name(), search)
					|| contains(item.getSprll1(), search) || contains(item.getSprll2(), search)) {
				mShowList.add(id);
			}
		}
		empty_text.setVisibility(mShowList.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private boolean contains(String s, String search) {
		// A null field never matches.
		return s != null && s.toLowerCase().contains(search);
	}

	class CustomerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShowList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CustomerSelectActivity.this, R.layout.list_crm_select_item, null);
			}
			CustomerItem item = mApp.getCustomerData().getCustomerMap(mShowList.get(position));
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getCustomer_name());
			((TextView) convertView.findViewById(R.id.item_info_text)).setText(item.getLeader_name());
			((ImageView) convertView.findViewById(R.id.item_select_image)).setVisibility(
					item.getCustomer_id() == customer_id ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}

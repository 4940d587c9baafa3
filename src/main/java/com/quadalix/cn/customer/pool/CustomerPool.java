/*
 * Lists the pooled customers from the app's shared customer data and refreshes them whenever a
 * customer list reply arrives. onCreate shows what is already stored, then asks the server for the
 * id list. A reply of type 192 or 193 rereads SQLite into the shared data, and onFilter rebuilds
 * mList from it. Tapping a row opens the pool customer screen with that customer's id. The right
 * button opens customer creation and, when a customer is created, redraws the list and asks for
 * the list again.
 */
package com.quadalix.cn.customer.pool;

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
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.cn.customer.pool.ctminfo.PoolCtmInfoActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.sql.SQLiteHelper;

/**
 * The public pool: the customers of the customer list (192, 193) that a pool holds (pool_id set),
 * opened read only. The right button creates a customer into my department's pool (pool_id is
 * the department id, as the pool request 290 uses).
 */
public class CustomerPool extends MyActivity {

	private TeamApplication mApp;
	/**
	 * Customer ids in the order getCustomerList(true) returns them; each row looks its customer up
	 * by id when it is drawn.
	 */
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private PoolAdapter mAdapter;
	private TextView empty_text;
	private CustomerJsonManager mJsonManager;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_list);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_seas_client);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText(R.string.crm_pool_create);
		empty_text = (TextView) findViewById(R.id.empty_text);
		ListView list_view = (ListView) findViewById(R.id.list_view);
		mAdapter = new PoolAdapter();
		list_view.setAdapter(mAdapter);

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerPool.this, CreateCustomerActivity.class);
				// The pool id passed is my department id, so the new customer goes into my
				// department's pool.
				intent.putExtra(CreateCustomerActivity.value_pool_id, mApp.getUserInfo().getDepartment_id());
				startActivityForResult(intent, CreateCustomerActivity.request_Code);
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CustomerPool.this, PoolCtmInfoActivity.class);
				// Only the id is passed; the info screen reads the customer from the shared data
				// itself.
				intent.putExtra("customer_id", mList.get(position));
				startActivity(intent);
			}
		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// Both list reply types only trigger a reload from the store; the JSON in the
				// broadcast is not read here.
				if (type == 192 || type == 193) {
					onLoad();
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Stored data is shown first so the list is not blank while the request below is pending.
		onLoad();
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerIDList());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CreateCustomerActivity.request_Code && resultCode == CreateCustomerActivity.result_Code) {
			// Shown at once from the cache; stored with the server's next list.
			onFilter();
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerIDList());
		}
	}

	private void onLoad() {
		// onFilter runs in the callback, so mList is rebuilt only once the query has filled the
		// shared customer data.
		mApp.getSQLiteHelper().queryCustomer(this, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
				mApp.getCustomerData(), new SQLiteHelper.OnSqlHelperListener() {
					@Override
					public void onSqlHelper(Object object) {
						onFilter();
					}
				}, false);
	}

	private void onFilter() {
		// mList is refilled in place because the adapter reads this same list object.
		mList.clear();
		mList.addAll(mApp.getCustomerData().getCustomerList(true));
		// The empty text appears when no pooled customer is found.
		empty_text.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	class PoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout is a selection item; its check image is hidden once per inflated
				// view, and recycled views keep it hidden.
				convertView = View.inflate(CustomerPool.this, R.layout.list_crm_select_item, null);
				convertView.findViewById(R.id.item_select_image).setVisibility(View.GONE);
			}
			// The customer is read by id at draw time; the info line is always cleared, so a row
			// shows only the name.
			CustomerItem item = mApp.getCustomerData().getCustomerMap(mList.get(position));
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getCustomer_name());
			((TextView) convertView.findViewById(R.id.item_info_text)).setText("");
			return convertView;
		}
	}
}

/*
 * Shows the current user's customers from the local database and asks the server for the customer
 * list at start, on pull-down and after a customer is created. onLoad queries SQLite through a
 * callback, fills mList with the customers outside public pools sorted by CustomerComparator, and
 * hands over to onFilter. onFilter narrows mList into mShowList, which is the list the adapter and
 * row taps both index. A broadcast of type 192 or 193 ends the pull refresh and reloads from the
 * database, so server data reaches the screen only by way of the database.
 */
package com.quadalix.cn.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.cn.customer.info.CustomerInfoActivity;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import org.talbenor.data.TeamApplication;
import org.talbenor.sql.SQLiteHelper;

/**
 * My customers (those in no public pool), newest change first, with search and pull refresh (192,
 * 193); a row opens the customer and the right button creates one.
 */
public class CustomerActivity extends MyActivity {

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	/**
	 * Every loaded customer, sorted; mShowList is the filtered view of it that the adapter shows.
	 */
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private ArrayList<Integer> mShowList = new ArrayList<Integer>();
	private PullRefreshListView data_list;
	private EditText search_edit;
	private TextView empty_text;
	private CustomerAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_select);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);

		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_customer);
		// This layout's separate search list is not used; searching filters data_list in place.
		findViewById(R.id.search_data_list).setVisibility(View.GONE);
		data_list = (PullRefreshListView) findViewById(R.id.data_list);
		search_edit = (EditText) findViewById(R.id.search_edit);
		empty_text = (TextView) findViewById(R.id.empty_text);
		mAdapter = new CustomerAdapter();
		data_list.setAdapter(mAdapter);

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.create_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CustomerActivity.this, CreateCustomerActivity.class),
						CreateCustomerActivity.request_Code);
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke against the lists in memory, with no server request.
				onFilter();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the pull-refresh header rows, so they are shifted; a tap on a
				// header gives an index outside the range and is ignored.
				int idx = position - data_list.getHeaderViewsCount();
				if (idx >= 0 && idx < mShowList.size()) {
					Intent intent = new Intent(CustomerActivity.this, CustomerInfoActivity.class);
					intent.putExtra("customer_id", mShowList.get(idx));
					// Whatever the info screen returns, onActivityResult reloads from the
					// database.
					startActivityForResult(intent, 222222);
				}
			}
		});
		data_list.setOnRefreshListner(new OnRefreshListner() {
			@Override
			public void onHeadLoading(boolean flag) {
				mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerIDList());
			}

			@Override
			public void onFootLoading() {
			}

			@Override
			public boolean onFootComplete() {
				return false;
			}
		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 192 || type == 193) {
					// The spinner is stopped for either broadcast type, even when this screen sent
					// no request.
					data_list.onRefreshComplete();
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
		// Cached rows show at once, then the header spinner runs until the server answer arrives.
		onLoad();
		data_list.onRefreshHeadView(true);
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
		if (resultCode == CreateCustomerActivity.result_Code) {
			// The new customer is stored with the server's next list.
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerIDList());
		}
		// Reloads after any returning screen, so changes made on the info or create screens show
		// up.
		onLoad();
	}

	private void onLoad() {
		mApp.getSQLiteHelper().queryCustomer(this, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
				mApp.getCustomerData(), new SQLiteHelper.OnSqlHelperListener() {
					@Override
					public void onSqlHelper(Object object) {
						// Clearing inside the callback rather than before the query keeps the old
						// rows on screen until the new data is ready.
						mList.clear();
						// A customer in a public pool is no longer mine.
						mList.addAll(mApp.getCustomerData().getCustomerList(false));
						Collections.sort(mList, new CustomerComparator(mApp, 1));
						onFilter();
					}
				}, false);
	}

	/** Name or spelling contains the search text. */
	private void onFilter() {
		// Lowercased once here, while contains lowercases each field, so matching ignores case; a
		// blank or all-space search shows every customer.
		String search = search_edit.getText().toString().trim().toLowerCase();
		mShowList.clear();
		for (int id : mList) {
			CustomerItem item = mApp.getCustomerData().getCustomerMap(id);
			if (TextUtils.isEmpty(search) || contains(item.getCustomer_name(), search) || contains(item.getSprll1(), search)
					|| contains(item.getSprll2(), search)) {
				mShowList.add(id);
			}
		}
		empty_text.setVisibility(mShowList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private boolean contains(String s, String search) {
		// A null field never matches.
		return s != null && s.toLowerCase().contains(search);
	}

	class CustomerAdapter extends BaseAdapter {

		private String[] mStatus = getResources().getStringArray(R.array.customer_status_array);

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
				// Views are reused, so the selection icon is hidden only once, when a row is first
				// inflated.
				convertView = View.inflate(CustomerActivity.this, R.layout.list_crm_select_item, null);
				convertView.findViewById(R.id.item_select_image).setVisibility(View.GONE);
			}
			CustomerItem item = mApp.getCustomerData().getCustomerMap(mShowList.get(position));
			// Status codes start at 1 and the array at 0, so status 2 shows the second entry; 0 or
			// a value past the array's end shows nothing.
			String status = item.getCtm_status() >= 1 && item.getCtm_status() <= mStatus.length ? mStatus[item.getCtm_status() - 1] : "";
			String leader = item.getLeader_name() == null ? "" : item.getLeader_name();
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getCustomer_name());
			((TextView) convertView.findViewById(R.id.item_info_text)).setText(status + "  " + leader);
			return convertView;
		}
	}
}

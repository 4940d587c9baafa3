/*
 * Provides the month navigation that subclasses fill with data. onMonth sets start_time and
 * end_time to the first and last second of the shown month, clears the rows and calls onRequest.
 * The subclass sends its query and gets each broadcast reply through onReply. It then calls
 * onShowRows with a total and {label, value} pairs, which RowAdapter draws.
 */
package com.quadalix.cn.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.talbenor.data.TeamApplication;

/**
 * A month with previous and next, a total line and {label, value} rows: the base of the ranking,
 * the sales dashboard and the customer check. The month runs from its first second to its last
 * (epoch seconds).
 */
public abstract class MonthListActivity extends MyActivity {

	protected TeamApplication mApp;
	protected CustomerJsonManager mJsonManager;
	/**
	 * Inclusive bounds in epoch seconds, reset by onMonth before each onRequest.
	 */
	protected long start_time, end_time;
	/**
	 * After each onMonth, this is midnight on the first day of the shown month.
	 */
	private Calendar mMonth;
	private TextView month_text, total_text, empty_text;
	private ArrayList<String[]> mRows = new ArrayList<String[]>();
	private RowAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	/** Sends the request for start_time..end_time. */
	protected abstract void onRequest();

	/** Handles a reply of the given type; returns false for types not its own. */
	protected abstract boolean onReply(int type, String json);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_month_list);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		month_text = (TextView) findViewById(R.id.month_text);
		total_text = (TextView) findViewById(R.id.total_text);
		empty_text = (TextView) findViewById(R.id.empty_text);
		mAdapter = new RowAdapter();
		((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_image:
					finish();
					break;
				case R.id.prev_text:
					onMonth(-1);
					break;
				case R.id.next_text:
					onMonth(1);
					break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.prev_text).setOnClickListener(listener);
		findViewById(R.id.next_text).setOnClickListener(listener);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every reply is passed on, and the subclass ignores types not its own. The return
				// value is not used here.
				onReply(intent.getIntExtra("org.crm.data.JsonClient.type", 0), intent.getStringExtra("org.crm.data.JsonClient.json"));
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		mMonth = Calendar.getInstance();
		// getCurrSystermTime is multiplied by 1000 because Calendar takes milliseconds.
		mMonth.setTimeInMillis(mApp.getCurrSystermTime() * 1000L);
		onMonth(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onMonth(int step) {
		int year = mMonth.get(Calendar.YEAR);
		// month may become -1 or 12. The lenient Calendar rolls these over: January with step -1
		// gives month -1, read as December of the year before.
		int month = mMonth.get(Calendar.MONTH) + step;
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes milliseconds and other fields, so start_time is exactly the month's first
		// second.
		calendar.clear();
		calendar.set(year, month, 1, 0, 0, 0);
		mMonth = calendar;
		start_time = calendar.getTimeInMillis() / 1000L;
		Calendar end = Calendar.getInstance();
		end.clear();
		end.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1, 0, 0, 0);
		// The first second of the next month, minus one. For a 30-day month without a clock
		// change, this is start_time + 2592000 - 1.
		end_time = end.getTimeInMillis() / 1000L - 1;
		// Calendar.MONTH counts from 0, hence the + 1 for display.
		month_text.setText(getString(R.string.crm_month_text, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
		// Empties the rows so the previous month's data is not shown while the request is pending.
		onShowRows("", new ArrayList<String[]>());
		onRequest();
	}

	protected void onShowRows(String total, ArrayList<String[]> rows) {
		total_text.setText(total);
		// The caller's list is kept, not copied. Each row must hold at least two strings, since
		// getView reads indexes 0 and 1.
		mRows = rows;
		empty_text.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MonthListActivity.this, R.layout.list_crm_data_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_label_text)).setText(mRows.get(position)[0]);
			((TextView) convertView.findViewById(R.id.item_value_text)).setText(mRows.get(position)[1]);
			return convertView;
		}
	}
}

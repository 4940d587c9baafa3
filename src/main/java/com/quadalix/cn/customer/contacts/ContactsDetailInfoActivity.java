/*
 * Shows one contact as label/value rows built from the application's shared customer data. It
 * draws the stored copy at once, registers a receiver, then sends a request for that contact. A
 * type 200 reply whose contact id matches is parsed into the shared data, and the rows are
 * rebuilt. Tapping a row that has a third entry and a non-empty value dials that value. The
 * receiver is registered in onCreate and released in onDestroy.
 */
package com.quadalix.cn.customer.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.AndroidSystem;

/**
 * The data of one contact (extra contacter_id), read only; it asks the server for the contact
 * (200) and redraws on the reply. A phone row calls that number.
 */
public class ContactsDetailInfoActivity extends MyActivity {

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	/**
	 * Contact id from the intent, or 0 when the extra is absent.
	 */
	private int ctt_id;
	/**
	 * Each row is {label, value}, or {label, value, marker} for a phone row. The adapter shows
	 * only the first two entries.
	 */
	private ArrayList<String[]> mRows = new ArrayList<String[]>();
	private DetailAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_list);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		ctt_id = getIntent().getIntExtra("contacter_id", 0);

		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_contacts_detail_title);
		findViewById(R.id.right_text).setVisibility(View.GONE);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.list_view);
		mAdapter = new DetailAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] row = mRows.get(position);
				// Only the mobile and telephone rows have a third entry. An empty number is
				// ignored.
				if (row.length > 2 && !TextUtils.isEmpty(row[1])) {
					AndroidSystem.getInstance().onCallPhone(ContactsDetailInfoActivity.this, row[1]);
				}
			}
		});
		// Drawn from the stored copy before the server is asked, so the screen has content while
		// the reply is awaited.
		onShowData();

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 200) {
					String json = intent.getStringExtra("org.crm.data.JsonClient.json");
					// Type 200 replies can be about any contact, so only one whose id matches
					// ctt_id is applied.
					if (json != null && mJsonManager.getContactsId(json) == ctt_id) {
						mJsonManager.onRevGetCustomerContacterInfo(json);
						onShowData();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		// From API 33, a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		ContacterItem item = mApp.getCustomerData().getContacterMap(ctt_id);
		// The request also needs the customer id, which is taken from the stored contact.
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getGetCustomerContacterInfo(item.getCustomer_id(), ctt_id));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** {label, value}; a third entry marks a phone row. */
	private void onShowData() {
		// Every row is rebuilt from scratch after the clear below, so repeated replies never
		// duplicate rows.
		ContacterItem item = mApp.getCustomerData().getContacterMap(ctt_id);
		String[] sexs = getResources().getStringArray(R.array.contacts_sex_array);
		mRows.clear();
		mRows.add(new String[] { getString(R.string.crm_contacts_name), text(item.getContacter_name()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_belong),
				text(mApp.getCustomerData().getCustomerMap(item.getCustomer_id()).getCustomer_name()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_job), text(item.getJob()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_mobile), text(item.getMobile()), "phone" });
		mRows.add(new String[] { getString(R.string.crm_contacts_tele), text(item.getTele()), "phone" });
		mRows.add(new String[] { getString(R.string.crm_contacts_email), text(item.getEmail()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_sex),
				item.getSex() >= 1 && item.getSex() <= sexs.length ? sexs[item.getSex() - 1] : "" });
		mRows.add(new String[] { getString(R.string.crm_contacts_birthday), text(item.getBirthday()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_address), text(item.getAddress()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_hobby), text(item.getHobby()) });
		mRows.add(new String[] { getString(R.string.crm_contacts_note), text(item.getNote()) });
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps a missing field to an empty string, so the rows hold no null values.
	 */
	private String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Reads mRows on every call, so calling notifyDataSetChanged after a rebuild is enough to
	 * redraw.
	 */
	class DetailAdapter extends BaseAdapter {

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
				convertView = View.inflate(ContactsDetailInfoActivity.this, R.layout.list_crm_data_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_label_text)).setText(mRows.get(position)[0]);
			((TextView) convertView.findViewById(R.id.item_value_text)).setText(mRows.get(position)[1]);
			return convertView;
		}
	}
}

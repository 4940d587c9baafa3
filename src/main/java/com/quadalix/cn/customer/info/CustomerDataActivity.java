/*
 * Rows are rebuilt from locally stored data each time: the field rows come from InfoDataLogic,
 * then one row per contact id from InfoContactsLogic, looked up in the app's customer data.
 * onCreate draws that stored data at once, registers the receiver and only then sends the two
 * requests, so the replies cannot arrive unheard. Any reply of either type triggers a full
 * rebuild; the receiver does not check which customer it was for.
 */
package com.quadalix.cn.customer.info;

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
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The data of one customer (extra customer_id) and its contacts, read only; it asks the server for
 * both (196, 199) and redraws on their replies.
 */
public class CustomerDataActivity extends MyActivity {

	private TeamApplication mApp;
	private int ctm_id;
	private InfoDataLogic mDataLogic;
	private ArrayList<String[]> mRows = new ArrayList<String[]>();
	private DataAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_list);
		mApp = (TeamApplication) getApplication();
		// Defaults to 0 when the extra is missing.
		ctm_id = getIntent().getIntExtra("customer_id", 0);
		mDataLogic = new InfoDataLogic(this, ctm_id);

		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_customer_data_title);
		findViewById(R.id.right_text).setVisibility(View.GONE);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new DataAdapter();
		((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
		// Draws whatever is already stored, before any reply.
		onShowData();

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 196 || type == 199) {
					onShowData();
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Sent after registration so neither reply is missed.
		CustomerJsonManager jsonManager = new CustomerJsonManager(mApp);
		mApp.getTcpManager().onAddSendData(true, jsonManager.getCustomerInfo(ctm_id));
		mApp.getTcpManager().onAddSendData(true, jsonManager.getCustomerContacterList(ctm_id));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** The fields, then one row per contact with job and mobile. */
	private void onShowData() {
		// The list is replaced, not cleared, on each rebuild; the adapter reads the field each
		// time, so it sees the new list.
		mRows = mDataLogic.getDataList(true);
		ArrayList<Integer> ctts = InfoContactsLogic.loadContacters(mApp, ctm_id);
		for (int ctt_id : ctts) {
			// Every id loadContacters returns must be in the contact map, as the item is used
			// without a null check.
			ContacterItem item = mApp.getCustomerData().getContacterMap(ctt_id);
			mRows.add(new String[] { getString(R.string.crm_contacts_title) + "：" + item.getContacter_name(),
					item.getJob() + "  " + item.getMobile() });
		}
		mAdapter.notifyDataSetChanged();
	}

	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			// Each row is a two-string array: label at index 0, value at index 1.
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its two texts are reset.
			if (convertView == null) {
				convertView = View.inflate(CustomerDataActivity.this, R.layout.list_crm_data_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_label_text)).setText(mRows.get(position)[0]);
			((TextView) convertView.findViewById(R.id.item_value_text)).setText(mRows.get(position)[1]);
			return convertView;
		}
	}
}

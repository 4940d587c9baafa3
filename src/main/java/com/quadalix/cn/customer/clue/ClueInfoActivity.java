/*
 * Shows one clue. A header of label and value rows, built from the cached ClueItem, sits above a
 * follow-up list served by InfoProgressAdapter. onCreate draws the cached data at once and then
 * asks the server for the clue, and each 328 broadcast redraws the header from the cache. The
 * right button sends the convert request behind a progress dialog. A 330 answer, handled only
 * while that dialog shows, either sets result 10331 and finishes or shows a failure toast.
 */
package com.quadalix.cn.customer.clue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.view.PullRefreshListView;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * One clue (extra clue_id): its data (asked for with 328) and its follow-ups. The right button
 * turns it into a customer (330); success returns 10331.
 */
public class ClueInfoActivity extends MyActivity implements ProgressDialog.CancelListener {

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private int clue_id;
	private LinearLayout data_layout;
	private InfoProgressAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_pull_list);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		// Becomes 0 when the extra is missing.
		clue_id = getIntent().getIntExtra("clue_id", 0);
		mProgressDialog = new ProgressDialog(this, this);

		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_clue_info_title);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText(R.string.crm_clue_to_customer);
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open dialog marks a convert in progress; if the user cancels it, a later 330
				// answer is ignored.
				mProgressDialog.showDialog("", R.string.audir_processing_prompt);
				mApp.getTcpManager().onAddSendData(true, mJsonManager.getChangeClueToCustomer(clue_id));
			}
		});
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PullRefreshListView listView = (PullRefreshListView) findViewById(R.id.list_view);
		data_layout = new LinearLayout(this);
		data_layout.setOrientation(LinearLayout.VERTICAL);
		listView.addHeaderView(data_layout);
		mAdapter = new InfoProgressAdapter(this, new InfoProgressLogic(), listView);
		listView.setAdapter(mAdapter);
		onShowData();

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				String json = intent.getStringExtra("org.crm.data.JsonClient.json");
				if (type == 328) {
					onShowData();
				} else if (type == 330 && mProgressDialog.isShowing()) {
					mProgressDialog.cancelDialog();
					// Results below 20000 count as success.
					if (mJsonManager.getJsonResult(json) < 20000) {
						TeamToast.getToast(ClueInfoActivity.this).showToast(R.string.crm_clue_to_customer_success);
						// The new customer comes with the next customer list.
						mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerIDList());
						// ClueActivity looks for this result code to remove the clue from its
						// list.
						ClueInfoActivity.this.setResult(10331);
						finish();
					} else {
						TeamToast.getToast(ClueInfoActivity.this).showToast(R.string.crm_clue_to_customer_failure);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerClueInfo(clue_id));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mAdapter.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Audio playback and the adapter are stopped before the activity goes away.
		mAdapter.stopPlayAduio();
		mAdapter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onCancel(String tag) {
		mProgressDialog.cancelDialog();
	}

	/**
	 * Clears and rebuilds every header row from the cache, so repeated 328 answers replace the
	 * rows instead of adding more. A clue without a contacter shows empty contact fields.
	 */
	private void onShowData() {
		ClueItem item = mApp.getCustomerData().getClueMap(clue_id);
		ContacterItem ctt = item.getConItem();
		data_layout.removeAllViews();
		addRow(R.string.crm_clue_name, item.getClue_name());
		addRow(R.string.crm_customer_leader, item.getLeader_name());
		addRow(R.string.crm_contacts_title, ctt == null ? "" : ctt.getContacter_name());
		addRow(R.string.crm_contacts_mobile, ctt == null ? "" : ctt.getMobile());
		addRow(R.string.crm_customer_business, item.getBusiness());
		addRow(R.string.crm_customer_address, item.getAddress());
		addRow(R.string.crm_customer_note, item.getNote());
		mAdapter.notifyDataSetChanged();
	}

	private void addRow(int label, String value) {
		View row = View.inflate(this, R.layout.list_crm_data_item, null);
		((TextView) row.findViewById(R.id.item_label_text)).setText(label);
		((TextView) row.findViewById(R.id.item_value_text)).setText(value == null ? "" : value);
		data_layout.addView(row);
	}
}

/*
 * Lists the repayment status labels as a single-choice list and pre-checks the incoming
 * "status_type". The contract is loaded from the local database into a fresh ContractItem by
 * "contract_id". In save mode a pick sets the item's status, shows a progress dialog and queues a
 * 268 update. StatusReceiver passes each 268 reply to onRevUpdateContractInfo, which acts only
 * while the dialog shows; on success it writes the database and the in-memory contract, then
 * finishes. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Picks a contract's repayment status. With "save" the pick is sent at once (268, change type
 * 6) and the result is 10067; otherwise the pick is handed back as "status_type".
 */
public class StatusActivity extends MyActivity {

	/**
	 * Sent as the change type of the update and handed back as "modify_type".
	 */
	private static final int TYPE_STATUS = 6;

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private ProgressDialog mProgressDialog;
	private StatusReceiver mReceiver;
	private ContractItem mItem;
	private boolean isSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_status);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		isSave = getIntent().getBooleanExtra("save", false);
		// Only the id is set here; the query below fills the rest of the item from the local
		// database.
		mItem = new ContractItem();
		mItem.setCon_id(getIntent().getIntExtra("contract_id", 0));
		mApp.getSQLiteHelper().queryContractInfoItem(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mItem);

		((TextView) findViewById(R.id.title_text)).setText(R.string.contract_status_title);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressDialog = new ProgressDialog(this, new ProgressDialog.CancelListener() {
			@Override
			public void onCancel(String tag) {
				mProgressDialog.cancelDialog();
			}
		});

		ListView status_list = (ListView) findViewById(R.id.status_list);
		status_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		status_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.contract_repay_status_arr)));
		// A status outside the label range, such as -1, leaves nothing checked.
		int status = getIntent().getIntExtra("status_type", 0);
		if (status >= 0 && status < status_list.getCount()) {
			status_list.setItemChecked(status, true);
		}
		status_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSelected(position);
			}
		});

		mReceiver = new StatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the not-exported flag is passed, so broadcasts from other apps are not
		// delivered; older releases take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onSelected(int status) {
		if (isSave) {
			mItem.setRepay_status(status);
			mProgressDialog.showDialog("", R.string.audir_processing_prompt);
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getUpdateContractInfo(TYPE_STATUS, mItem));
		} else {
			Intent intent = new Intent();
			intent.putExtra("status_type", status);
			setResult(10067, intent);
			finish();
		}
	}

	private void onRevUpdateContractInfo(String json) {
		// A showing dialog is the sign of a pending request, so replies after a cancel, or with no
		// request sent, are dropped.
		if (!mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog.cancelDialog();
		// Results below 20000 count as success.
		if (mJsonManager.getJsonResult(json) < 20000) {
			// The update time is stamped before the row is stored.
			mItem.setUpdate_time(mApp.getSystermTime());
			mApp.getSQLiteHelper().updateContractInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mItem);
			// The cached contract is updated too, so screens reading the cache see the new status
			// without reloading.
			mApp.getCustomerData().getContractMap(mItem.getCon_id()).setRepay_status(mItem.getRepay_status());
			TeamToast.getToast(this).showToast(R.string.save_ok);
			Intent intent = new Intent();
			intent.putExtra("modify_type", TYPE_STATUS);
			setResult(10067, intent);
			finish();
		} else {
			TeamToast.getToast(this).showToast(R.string.save_failed);
		}
	}

	class StatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only replies of type 268 are handled; other JsonClient broadcasts are ignored.
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())
					&& intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 268) {
				onRevUpdateContractInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
			}
		}
	}
}

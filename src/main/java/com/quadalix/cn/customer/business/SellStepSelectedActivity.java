/*
 * Shows the step names as a single-choice list with the business's current step checked, and a tap
 * sends an update of the whole business carrying the new step. The step is written into the cached
 * BusinessItem before sending and set back from old_step if the user cancels the dialog or the
 * server answers with a code of 20000 or more. Only a type-204 broadcast that arrives while the
 * dialog is showing is handled. A success also saves the item to the database, sets result 10031
 * and closes.
 */
package com.quadalix.cn.customer.business;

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

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Picks the sell step (1..6, the entries of sale_chance_level) of the business in extra
 * Business_id and saves it with update 204; success returns 10031.
 */
public class SellStepSelectedActivity extends MyActivity implements AdapterView.OnItemClickListener, ProgressDialog.CancelListener {

	private TeamApplication mApp;
	private BusinessItem mBusItem;
	private int old_step;
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_step_selected);
		mApp = (TeamApplication) getApplication();
		// The extra key is "Business_id" with a capital B; the cached item itself is edited, so
		// other screens using the cache see the change.
		mBusItem = mApp.getCustomerData().getBusinessMap(getIntent().getIntExtra("Business_id", 0));

		ListView step_list = (ListView) findViewById(R.id.step_list);
		step_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.sale_chance_level)));
		// List positions are step - 1, so step 3 checks the third entry, and a step of 0 or less
		// checks none.
		if (mBusItem.getSell_step() > 0) {
			step_list.setItemChecked(mBusItem.getSell_step() - 1, true);
		}
		step_list.setOnItemClickListener(this);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressDialog = new ProgressDialog(this, this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The isShowing check drops 204 results that arrive after a cancel or when no
				// update of this screen is pending.
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 204 && mProgressDialog.isShowing()) {
					onRevUpdateBusiness(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= 33) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the step already set closes the screen without sending anything.
		if (position + 1 == mBusItem.getSell_step()) {
			finish();
			return;
		}
		// Saved before the cached item is changed, so both a cancel and a failed result can undo
		// it.
		old_step = mBusItem.getSell_step();
		mBusItem.setSell_step(position + 1);
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		byte[] data = new CustomerJsonManager(mApp).getUpdateBusinessInfo(mBusItem);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	@Override
	public void onCancel(String tag) {
		mBusItem.setSell_step(old_step);
		mProgressDialog.cancelDialog();
	}

	private void onRevUpdateBusiness(String json) {
		mProgressDialog.cancelDialog();
		// Codes below 20000 count as success; only then is the changed item written to the
		// database.
		if (new CustomerJsonManager(mApp).getJsonResult(json) < 20000) {
			mApp.getSQLiteHelper().updateBusinessInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mBusItem);
			TeamToast.getToast(this).showToast(R.string.crm_update_success);
			setResult(10031);
			finish();
		} else {
			mBusItem.setSell_step(old_step);
			TeamToast.getToast(this).showToast(R.string.crm_update_failure);
		}
	}
}

/*
 * Edits one field of a cached business: its name, or for modify_type 2 its presell amount. The
 * input is checked, the new value is written into the cached item, and the item is sent with a
 * wait dialog open. The 204 reply is handled only while that dialog shows. On success the item is
 * saved to the database and the screen returns 10031. On failure or cancel the field is restored
 * from oldValue.
 */
package com.quadalix.cn.customer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Edits the name (modify_type 1) or the expected money (modify_type 2) of the business in extra
 * Business_id with update 204; success returns 10031.
 */
public class BusinessInfoEditActivity extends MyActivity implements View.OnClickListener, ProgressDialog.CancelListener {

	/**
	 * Compared with String.length(), which counts UTF-16 units.
	 */
	private final int MaxName = 50;
	private final double maxMoney = 99999999.99d;

	private TeamApplication mApp;
	private BusinessItem mBusItem;
	private int modify_type;
	/**
	 * The field's value before the write, restored on cancel or failure.
	 */
	private String oldValue;
	private EditText edit_text;
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info_edit);
		mApp = (TeamApplication) getApplication();
		// The extra key is "Business_id" with a capital B. A missing extra gives id 0 and an empty
		// cached item.
		mBusItem = mApp.getCustomerData().getBusinessMap(getIntent().getIntExtra("Business_id", 0));
		// Any value other than 2, including the default 1, edits the name.
		modify_type = getIntent().getIntExtra("modify_type", 1);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		edit_text = (EditText) findViewById(R.id.edit_text);
		if (modify_type == 2) {
			title_text.setText(R.string.crm_label_presell);
			edit_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edit_text.setText(mBusItem.getPresell());
		} else {
			title_text.setText(R.string.crm_label_bus_name);
			edit_text.setText(mBusItem.getBusiness_name());
		}
		// Places the cursor after the existing text.
		edit_text.setSelection(edit_text.getText().length());
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.save_text).setOnClickListener(this);
		mProgressDialog = new ProgressDialog(this, this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The dialog check drops a 204 reply that arrives after the user cancelled.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.save_text:
			onSave(edit_text.getText().toString().trim());
			break;
		}
	}

	@Override
	public void onCancel(String tag) {
		// Cancelling reverts the cached item, because onSave changed it before sending.
		mProgressDialog.cancelDialog();
		if (modify_type == 2) {
			mBusItem.setPresell(oldValue);
		} else {
			mBusItem.setBusiness_name(oldValue);
		}
	}

	private void onSave(String str) {
		if (modify_type == 2) {
			if (TextUtils.isEmpty(str)) {
				TeamToast.getToast(this).showToast(R.string.crm_business_money_input_tips);
				return;
			}
			double money;
			try {
				// Text that Double cannot parse shows an input error.
				money = Double.valueOf(str);
			} catch (NumberFormatException e) {
				TeamToast.getToast(this).showToast(R.string.fee_input_error);
				return;
			}
			int pointIdx = str.indexOf(".");
			// At most two decimals. For "12.345", pointIdx 2 gives 5 < 6, so it is rejected. For
			// "12.34", 5 < 5 is false, so it is accepted.
			if (pointIdx != -1 && pointIdx + 1 + 2 < str.length()) {
				TeamToast.getToast(this).showToast(getString(R.string.fee_input_point_limit, 2));
				return;
			}
			// Exactly 99999999.99 is still accepted.
			if (money > maxMoney) {
				TeamToast.getToast(this).showToast(R.string.fee_input_max);
				return;
			}
			// The cached item is updated before sending because getUpdateBusinessInfo builds the
			// request from it.
			oldValue = mBusItem.getPresell();
			mBusItem.setPresell(str);
		} else {
			if (TextUtils.isEmpty(str)) {
				TeamToast.getToast(this).showToast(R.string.crm_business_name_input_tips);
				return;
			}
			if (str.length() > MaxName) {
				TeamToast.getToast(this).showToast(R.string.input_limit_tips);
				return;
			}
			oldValue = mBusItem.getBusiness_name();
			mBusItem.setBusiness_name(str);
		}
		// The showing dialog is what lets the receiver accept the reply.
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		byte[] data = new CustomerJsonManager(mApp).getUpdateBusinessInfo(mBusItem);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevUpdateBusiness(String json) {
		mProgressDialog.cancelDialog();
		// Results below 20000 count as success. Only then is the change written to the database.
		if (new CustomerJsonManager(mApp).getJsonResult(json) < 20000) {
			mApp.getSQLiteHelper().updateBusinessInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mBusItem);
			TeamToast.getToast(this).showToast(R.string.crm_update_success);
			// 10031 tells the caller that the business changed.
			setResult(10031);
			finish();
		} else {
			if (modify_type == 2) {
				mBusItem.setPresell(oldValue);
			} else {
				mBusItem.setBusiness_name(oldValue);
			}
			TeamToast.getToast(this).showToast(R.string.crm_update_failure);
		}
	}
}

/*
 * Backs a one-field contract editor. initData registers for server replies, loads a private copy
 * of the stored contract and shows the field chosen by modify_type. onInputData checks each
 * keystroke and keeps the last accepted text; onSave writes it into the copy and sends it. When
 * reply 268 reports success, the copy is written to the store and name, number and money are
 * copied into the shared ContractItem before the screen closes. An unknown modify_type is handled
 * as the name.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.EditText;

import java.math.BigDecimal;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Edits one field of a contract, picked by modify_type (5 name, 7 number, 8 money), and saves it
 * with 268. On success the result is 10067 with the modify_type.
 */
public class InfoDataEditLogic {

	private static final int TYPE_NAME = 5;
	private static final int TYPE_NUM = 7;
	private static final int TYPE_MONEY = 8;
	/**
	 * Text limit for all three fields, money included.
	 */
	private static final int maxLen = 50;
	/**
	 * Largest money accepted: "99999999.99" passes and "100000000" is reverted.
	 */
	private static final double maxMoney = 99999999.99;

	private InfoDataEditActivity mActivity;
	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	private EditReceiver mReceiver;
	private final int con_id;
	private final int modify_type;
	private ContractItem mItem;
	private String mContent = "";

	public InfoDataEditLogic(InfoDataEditActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mJsonManager = new CustomerJsonManager(mApp);
		this.mToast = TeamToast.getToast(activity);
		// 0 when the caller passed no id.
		this.con_id = activity.getIntent().getIntExtra("contract_id", 0);
		this.modify_type = activity.getIntent().getIntExtra("modify_type", TYPE_NAME);
	}

	protected void initData() {
		mReceiver = new EditReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}

		// A separate instance, so an edit reaches the shared map item only after the server
		// accepts it.
		mItem = new ContractItem();
		mItem.setCon_id(con_id);
		mApp.getSQLiteHelper().queryContractInfoItem(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mItem);
		switch (modify_type) {
		case TYPE_NUM:
			mActivity.onShowTitle(R.string.contract_edit_num_title);
			mActivity.onShowContent(mItem.getCon_num() == null ? "" : mItem.getCon_num());
			break;
		case TYPE_MONEY:
			mActivity.onShowTitle(R.string.contract_edit_money_title);
			mActivity.setInputTypeNum();
			// toPlainString avoids exponent notation. Double.toString prints 12345678.0 as
			// "1.2345678E7", but here it shows as "12345678". A value of 0 or less shows an empty
			// field.
			mActivity.onShowContent(mItem.getTotal_money() > 0 ? BigDecimal.valueOf(mItem.getTotal_money()).toPlainString() : "");
			break;
		default:
			mActivity.onShowTitle(R.string.contract_edit_name_title);
			mActivity.onShowContent(mItem.getCon_name() == null ? "" : mItem.getCon_name());
			break;
		}
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	/** Text longer than 50 characters, or money above the limit or with more than 2 decimals, is reverted. */
	protected void onInputData(String str, EditText edit) {
		// Example: in "12.345" the point is at 2, so 6 - 2 - 1 = 3 decimals and the text is
		// reverted; "12.34" passes.
		boolean ok = str.length() <= maxLen;
		if (ok && modify_type == TYPE_MONEY && str.length() > 0) {
			int point = str.indexOf('.');
			try {
				ok = Double.valueOf(str) <= maxMoney && (point < 0 || str.length() - point - 1 <= 2);
			} catch (NumberFormatException e) {
				// A lone "." cannot be parsed but is kept, so the user can start typing a decimal
				// such as ".5".
				ok = str.equals(".");
			}
		}
		if (ok) {
			mContent = str;
		} else {
			edit.setText(mContent);
			// Restores the last accepted text and puts the cursor at its end.
			edit.setSelection(edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		}
	}

	protected void onSave() {
		// Text made only of spaces trims to empty and is refused.
		String content = mContent.trim();
		if (content.length() == 0) {
			mToast.showToast(R.string.contract_edit_empty_tips);
			return;
		}
		switch (modify_type) {
		case TYPE_NUM:
			mItem.setCon_num(content);
			break;
		case TYPE_MONEY:
			// mContent already passed onInputData, so this catch only sees kept but unparsable
			// input such as ".".
			try {
				mItem.setTotal_money(Double.valueOf(content));
			} catch (NumberFormatException e) {
				mToast.showToast(R.string.contract_edit_empty_tips);
				return;
			}
			break;
		default:
			mItem.setCon_name(content);
			break;
		}
		// The dialog stays up until the 268 reply arrives.
		mActivity.onShowProgressDialog();
		byte[] data = mJsonManager.getUpdateContractInfo(modify_type, mItem);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevUpdateContractInfo(String json) {
		// A reply that arrives after the screen is gone is dropped.
		if (!mActivity.isShowing()) {
			return;
		}
		mActivity.onCancelProgressDialog();
		// Results below 20000 count as success.
		if (mJsonManager.getJsonResult(json) < 20000) {
			mItem.setUpdate_time(mApp.getSystermTime());
			mApp.getSQLiteHelper().updateContractInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mItem);
			// Updates the shared item the info screens read; all three fields are copied,
			// whichever one was edited.
			ContractItem item = mApp.getCustomerData().getContractMap(con_id);
			item.setCon_name(mItem.getCon_name());
			item.setCon_num(mItem.getCon_num());
			item.setTotal_money(mItem.getTotal_money());
			mToast.showToast(R.string.save_ok);
			Intent intent = new Intent();
			intent.putExtra("modify_type", modify_type);
			// Tells the caller which field changed.
			mActivity.setResult(10067, intent);
			mActivity.finish();
		} else {
			mToast.showToast(R.string.save_failed);
		}
	}

	class EditReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())
					&& intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 268) {
				onRevUpdateContractInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
			}
		}
	}
}

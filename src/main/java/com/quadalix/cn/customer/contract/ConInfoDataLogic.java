/*
 * Loads one contract's details in two stages. First it reads the local SQLite cache and shows the
 * result at once; then it sends a contract info request through the app's TCP manager. When a
 * broadcast of type 265 arrives, it closes the progress dialog and rereads the cache to show the
 * updated values. The same mContractItem is shared with the file adapter, and registerReceiver
 * must run before unregisterReceiver.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

class ConInfoDataLogic {
	
	private TeamApplication ta;
	private ConInfoDataActivity mActivity;
	private CustomerJsonManager mJsonManager;
	private ContractItem mContractItem;
	private DateLogic dateLogic;
	
	private MyReceiver receiver;
	private ProgressDialog dialog;
	private Format mFormat;

	public ConInfoDataLogic(ConInfoDataActivity infoData) {
		this.mActivity = infoData;
		this.ta = (TeamApplication) infoData.getApplication();
		// If the extra is missing, the contract id is 0.
		int con_id = mActivity.getIntent().getIntExtra(ConInfoDataActivity.KEY_CON_ID, 0);
		this.mContractItem = new ContractItem();
		mContractItem.setCon_id(con_id);
		this.mJsonManager = new CustomerJsonManager(ta);
		this.dialog = new ProgressDialog(infoData, new ProgressDialog.CancelListener() {
			
			@Override
			public void onCancel(String tag) {
				dialog.cancelDialog();
			}
		});
		// Money format with grouping and two decimals, so 1234567.5 becomes "1,234,567.50".
		this.mFormat = new DecimalFormat("#,##0.00");
		this.dateLogic = new DateLogic(infoData);
	}

	public void registerReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// On API 33 and later the flagged overload is used, marking the receiver as not exported
		// so that only broadcasts from inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver);
	}

	public ContractItem getContractItem() {
		return mContractItem;
	}

	public void initData() {
		// The dialog stays up until the reply broadcast arrives or the user cancels it.
		dialog.showDialog("", R.string.get_processing_prompt);
		// Cached values are shown before the network request goes out, so the screen is filled
		// even if no reply comes.
		queryContractInfoItem();
		byte[] data = mJsonManager.getContractInfo(mContractItem.getCon_id());
		ta.getTcpManager().onAddSendData(true, data);
	}
	
	private void queryContractInfoItem() {
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		ta.getSQLiteHelper().queryContractInfoItem(mActivity, teamId, userId, mContractItem);
		mActivity.showCon_name(mContractItem.getCon_name());
		mActivity.showCon_money(mFormat.format(Double.valueOf(mContractItem.getTotal_money())));
		mActivity.showCon_num(mContractItem.getCon_num());
		// Times are stored in seconds and multiplied by 1000 to get milliseconds, so 86400 becomes
		// 86400000. Values of 0 or 1 are treated as unset and shown as blank.
		if (mContractItem.getStart_time() > 1) {
			mActivity.showCon_start_time(dateLogic.getDate(mContractItem.getStart_time()*1000, "yyyy-MM-dd"));
		}else {
			mActivity.showCon_start_time("");
		}
		if (mContractItem.getEnd_time() > 1) {
			mActivity.showCon_end_time(dateLogic.getDate(mContractItem.getEnd_time()*1000, "yyyy-MM-dd"));
		}else {
			mActivity.showCon_end_time("");
		}
		// Called last so the file list and its empty label reflect the file list just loaded.
		mActivity.showCon_file();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other broadcast types on this action are ignored.
			if (intent.getAction().equals("org.crm.data.JsonClient.Action")) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				switch (type) {
				case 265:// contract info reply
					dialog.cancelDialog();
					queryContractInfoItem();
					break;

				default:
					break;
				}
			}
		}
	}
}

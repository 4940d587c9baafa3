/*
 * Shows one repayment log. It starts from an empty RepayItemData holding only the id and fills it
 * in place from the 442 reply. onShowData redraws every field from mItem and decides the actions:
 * the check row appears only for the checker while status is 0, and delete appears only for the
 * creator while status is not 1. Confirm and return send 443 with type 1 or 2, and delete sends
 * 277 with the contract and repay ids. Each request shows a progress dialog that its reply closes.
 * A 445 broadcast for this log updates its status live.
 */
package com.quadalix.cn.customer.repay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

/**
 * One repayment log (KEY_REPAY_ID), fetched with 442. Its checker can confirm or return it
 * (443) while it waits; its creator can delete it (277). A change gives the result 2722.
 */
public class RepayInfoActivity extends MyActivity {

	/**
	 * Extra key for the log id; a missing extra gives id 0.
	 */
	public static final String KEY_REPAY_ID = "KEY_REPAY_ID";

	private TeamApplication mApp;
	private RepayJsonManager mJsonManager;
	private TeamToast mToast;
	private ProgressDialog mProgressDialog;
	private RepayInfoReceiver mReceiver;
	private DateLogic mDateLogic;
	private TextLogic mTextLogic;
	/**
	 * The 442 parser fills this in place; the check and delete requests read their ids from it.
	 */
	private RepayItemData mItem;

	private TextView con_name_text, repay_money_text, repay_time_text, creator_text, checker_text, status_text, note_text,
			invoice_text;
	private View check_layout, delete_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_info);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new RepayJsonManager(mApp);
		mToast = TeamToast.getToast(this);
		mDateLogic = new DateLogic(this);
		mTextLogic = new TextLogic();
		mItem = new RepayItemData();
		mItem.setRepay_id(getIntent().getIntExtra(KEY_REPAY_ID, 0));

		((TextView) findViewById(R.id.title_text)).setText(R.string.repay_info_title);
		con_name_text = (TextView) findViewById(R.id.con_name_text);
		repay_money_text = (TextView) findViewById(R.id.repay_money_text);
		repay_time_text = (TextView) findViewById(R.id.repay_time_text);
		creator_text = (TextView) findViewById(R.id.creator_text);
		checker_text = (TextView) findViewById(R.id.checker_text);
		status_text = (TextView) findViewById(R.id.status_text);
		note_text = (TextView) findViewById(R.id.note_text);
		invoice_text = (TextView) findViewById(R.id.invoice_text);
		check_layout = findViewById(R.id.check_layout);
		delete_text = findViewById(R.id.delete_text);

		RepayInfoListener listener = new RepayInfoListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.confirm_text).setOnClickListener(listener);
		findViewById(R.id.return_text).setOnClickListener(listener);
		delete_text.setOnClickListener(listener);
		// The same listener also handles cancelling the progress dialog.
		mProgressDialog = new ProgressDialog(this, listener);

		mReceiver = new RepayInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		// Drawn once with the near-empty item, then again when the 442 reply fills it.
		onShowData();
		mProgressDialog.showDialog("", R.string.get_processing_prompt);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetCustomerContractRepayLogInfo(mItem.getRepay_id()));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onShowData() {
		String[] status = getResources().getStringArray(R.array.repay_check_status_arr);
		con_name_text.setText(mItem.getCon_name());
		repay_money_text.setText(mTextLogic.getFormatMoney2(mItem.getRepay_money()));
		// Seconds are converted to milliseconds in long arithmetic; 0 or less shows blank.
		repay_time_text.setText(mItem.getRepay_time() > 0 ? mDateLogic.getDate(mItem.getRepay_time() * 1000L, "yyyy-MM-dd") : "");
		creator_text.setText(mItem.getCreator_name());
		checker_text.setText(mItem.getChecker_name());
		int s = mItem.getRepay_status();
		status_text.setText(s >= 0 && s < status.length ? status[s] : "");
		note_text.setText(mItem.getRepay_note());
		// With is_invoice 1 the line joins title, money and number, and a null number shows as
		// empty; otherwise the no-invoice text is shown.
		invoice_text.setText(mItem.getIs_invoice() == 1 ? mItem.getInvoice_title() + " " + mTextLogic.getFormatMoney2(mItem.getInvoice_money()) + " "
				+ (mItem.getInvoice_num() == null ? "" : mItem.getInvoice_num()) : getString(R.string.repay_invoice_none));
		int user_id = mApp.getUserInfo().getUserId();
		// Both visibilities are recomputed on every redraw, so a status change from 443 or 445
		// hides buttons that no longer apply.
		check_layout.setVisibility(mItem.getChecker_id() == user_id && s == 0 ? View.VISIBLE : View.GONE);
		delete_text.setVisibility(mItem.getCreator_id() == user_id && s != 1 ? View.VISIBLE : View.GONE);
	}

	private void onCheck(int type) {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonCheckCustomerContractRepayLog(mItem.getRepay_id(), type));
	}

	private void onDelete() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		// Delete needs the contract id as well, which is known only once the 442 reply has filled
		// mItem.
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getDeleteRepayLog(mItem.getCon_id(), mItem.getRepay_id()));
	}

	class RepayInfoListener implements View.OnClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.confirm_text:
				onCheck(1);
				break;
			case R.id.return_text:
				onCheck(2);
				break;
			case R.id.delete_text:
				onDelete();
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog; the request is not withdrawn, and a late reply is
			// still handled by the receiver.
			mProgressDialog.cancelDialog();
		}
	}

	class RepayInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				return;
			}
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 442:
				mProgressDialog.cancelDialog();
				// Codes under 20000 count as success, and even a plain fetch sets 2722.
				if (mJsonManager.paserJsonGetCustomerContractRepayLogInfo(json, mItem) < 20000) {
					onShowData();
					RepayInfoActivity.this.setResult(2722);
				}
				break;
			case 443:
				mProgressDialog.cancelDialog();
				int[] ret = mJsonManager.paserJsonCheckCustomerContractRepayLog(json);
				// ret holds the code, the repay id and the new status; a reply for another log
				// counts as a failure. For example, {0, 12, 1} with mItem id 15 shows the failure
				// toast.
				if (ret[0] < 20000 && ret[1] == mItem.getRepay_id()) {
					mItem.setRepay_status(ret[2]);
					onShowData();
					mToast.showToast(R.string.save_ok);
					RepayInfoActivity.this.setResult(2722);
				} else {
					mToast.showToast(R.string.save_failed);
				}
				break;
			case 277:
				mProgressDialog.cancelDialog();
				// On success the screen closes at once, since the log no longer exists.
				if (mJsonManager.paserJsonDeleteRepayLog(json) < 20000) {
					RepayInfoActivity.this.setResult(2722);
					finish();
				} else {
					mToast.showToast(R.string.save_failed);
				}
				break;
			case 445:
				// The array holds the repay id and the new status; results for other logs are
				// ignored, and no dialog is closed because no request of this screen is pending.
				int[] result = intent.getIntArrayExtra("org.crm.data.JsonClient.Result");
				if (result != null && result[0] == mItem.getRepay_id()) {
					mItem.setRepay_status(result[1]);
					onShowData();
				}
				break;
			}
		}
	}
}

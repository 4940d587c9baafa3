/*
 * Collects a date, a money amount, a note and, for repayments, a checker. onSave checks the input
 * in a fixed order, builds a PlanItem or a RepayItem, shows a progress dialog and queues the JSON
 * through the TCP manager. RepayReceiver forwards only the reply type of the current mode (272 for
 * a plan, 275 for a log) to onRevCreate. onRevCreate acts only while the dialog shows, and on
 * success sets 10088 and finishes. The checker comes back from RepayCheckerActivity as result
 * 10089. One listener object serves clicks, date picks and dialog cancel.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.manage.RepayCheckerActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.menu.DatePickerMenu;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

/**
 * Enters a repayment (275) of a contract ("contract_id", optionally tied to "plan_id") with the
 * checker who confirms it, or with KEY_IS_PLAN a repayment plan (272): date, money and note. The
 * result is 10088.
 */
public class CreateRepayActivity extends MyActivity {

	public static final String KEY_IS_PLAN = "KEY_IS_PLAN";

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDatePickerMenu;
	private RepayReceiver mReceiver;
	private DateLogic mDateLogic;

	private TextView date_text;
	private TextView checker_text;
	private EditText money_edit;
	private EditText note_edit;

	/**
	 * Decides the title, whether the checker row shows, which item is built and which reply type
	 * is accepted.
	 */
	private boolean isPlan;
	private int ctm_id;
	private int bus_id;
	private int con_id;
	/**
	 * 0 when the caller passed no plan.
	 */
	private int plan_id;
	/** Seconds at midnight of the chosen day; 0 while none is chosen. */
	private int repay_time;
	/** The staff member picked to confirm the repayment; 0 while none is picked. */
	private int checker_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_repay);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		mToast = TeamToast.getToast(this);
		mDateLogic = new DateLogic(this);

		isPlan = getIntent().getBooleanExtra(KEY_IS_PLAN, false);
		ctm_id = getIntent().getIntExtra("customer_id", 0);
		bus_id = getIntent().getIntExtra("business_id", 0);
		con_id = getIntent().getIntExtra("contract_id", 0);
		plan_id = getIntent().getIntExtra("plan_id", 0);

		((TextView) findViewById(R.id.title_text)).setText(isPlan ? R.string.repay_plan_create_title : R.string.repay_log_create_title);
		date_text = (TextView) findViewById(R.id.date_text);
		money_edit = (EditText) findViewById(R.id.money_edit);
		note_edit = (EditText) findViewById(R.id.note_edit);
		checker_text = (TextView) findViewById(R.id.checker_text);
		// The checker row is hidden for plans, and onSave does not ask for a checker in that mode.
		checker_text.setVisibility(isPlan ? View.GONE : View.VISIBLE);

		CreateRepayListener listener = new CreateRepayListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		date_text.setOnClickListener(listener);
		checker_text.setOnClickListener(listener);
		mProgressDialog = new ProgressDialog(this, listener);
		mDatePickerMenu = new DatePickerMenu(this, listener);

		mReceiver = new RepayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 10089 sets a checker; any other result, back included, leaves the current
		// pick unchanged.
		if (resultCode == 10089) {
			checker_id = data.getIntExtra("Staff_Id", 0);
			// The shown name is looked up in the staff map by the returned id.
			checker_text.setText(mApp.getDepartData().getStaffMap(checker_id).getUserName());
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onSave() {
		double money;
		try {
			// Empty or unparsable text becomes 0, which then fails the money check; "abc" gives
			// the money tip, while "12.5" passes with 12.5.
			money = Double.valueOf(money_edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			money = 0;
		}
		// The checks run in order and only the first failing one shows its tip; for example, with
		// no date and no money only the date tip appears.
		if (con_id == 0) {
			mToast.showToast(R.string.repay_no_contract_tips);
		} else if (repay_time == 0) {
			mToast.showToast(R.string.repay_date_input_tips);
		} else if (money <= 0) {
			mToast.showToast(R.string.repay_money_input_tips);
		} else if (!isPlan && checker_id == 0) {
			mToast.showToast(R.string.repay_checker_input_tips);
		} else {
			String note = note_edit.getText().toString().trim();
			byte[] data;
			if (isPlan) {
				PlanItem item = new PlanItem();
				item.setCon_id(con_id);
				item.setPlan_time(repay_time);
				item.setPlan_money(money);
				item.setNote(note);
				data = mJsonManager.getCreateRepayPlan(ctm_id, bus_id, item);
			} else {
				RepayItem item = new RepayItem();
				item.setCon_id(con_id);
				item.setPlan_id(plan_id);
				item.setRepay_time(repay_time);
				item.setRepay_money(money);
				item.setRepay_note(note);
				item.setFinance_userId(checker_id);
				data = mJsonManager.getCreateRepayLog(ctm_id, bus_id, item);
			}
			// The showing dialog marks the pending save that onRevCreate waits for.
			mProgressDialog.showDialog("", R.string.audir_processing_prompt);
			mApp.getTcpManager().onAddSendData(true, data);
		}
	}

	private void onRevCreate(String json) {
		if (!mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog.cancelDialog();
		// Below 20000 counts as success. On failure the dialog is closed and the form stays filled
		// for another try.
		if (mJsonManager.getJsonResult(json) < 20000) {
			mToast.showToast(R.string.save_ok);
			setResult(10088);
			finish();
		} else {
			mToast.showToast(R.string.save_failed);
		}
	}

	class CreateRepayListener implements View.OnClickListener, DatePickerMenu.OnDateTimeListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.save_text:
				onSave();
				break;
			case R.id.date_text:
				mDatePickerMenu.onShowMenu("date");
				break;
			case R.id.checker_text:
				Intent intent = new Intent(CreateRepayActivity.this, RepayCheckerActivity.class);
				// The current checker id is passed to the picker, with request code 1.
				intent.putExtra("Staff_Id", checker_id);
				startActivityForResult(intent, 1);
				break;
			}
		}

		@Override
		public void onDate(String tag, int year, int month, int day) {
			Calendar calendar = Calendar.getInstance();
			// clear() resets every field first, so the time is midnight of the chosen day in the
			// default time zone; month is zero-based as Calendar expects.
			calendar.clear();
			calendar.set(year, month, day);
			// Milliseconds divided by 1000 give the seconds that are sent.
			repay_time = (int) (calendar.getTimeInMillis() / 1000);
			date_text.setText(mDateLogic.getDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
			mDatePickerMenu.dismissMenu();
		}

		@Override
		public void onCancel(String tag) {
			// Once the dialog is cancelled, a late reply is dropped, because onRevCreate checks
			// isShowing.
			mProgressDialog.cancelDialog();
		}
	}

	class RepayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// A reply of the other mode's type is ignored.
				if ((isPlan && type == 272) || (!isPlan && type == 275)) {
					onRevCreate(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		}
	}
}

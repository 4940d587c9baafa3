/*
 * The activity drives it in a fixed order: the constructor reads the pool id, initData fills
 * defaults and registers a receiver for client broadcasts, the onInput methods take each typed
 * field, onSave checks and sends, and onUnRegisterReceiver must run before the activity goes away.
 * Every typed field goes into the two shared items, mCustomerItem and mContacterItem. The save
 * packet is built from them, and the reply handler then fills them and writes them to the local
 * database. The create reply reaches this class only through the receiver, since onSave returns
 * nothing.
 */
package com.quadalix.cn.customer.create;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.TransToSpellLogic;

/**
 * Holds the customer and its first contact while they are typed in, picks status and level, and
 * sends the create request (194); on its reply it stores both and closes the screen.
 */
class CreateCustomerLogic {

	/**
	 * Maximum lengths, in characters of the trimmed text, for the customer name and the contact's
	 * name, mobile, telephone and job; longer input is rolled back by onLimit rather than cut.
	 */
	private final int MaxLen_name = 50, MaxLen_contacter = 20, MaxLen_phone = 20, MaxLen_tele = 20, MaxLen_job = 20;

	private CreateCustomerActivity mActivity;
	private TeamApplication mApp;
	private TeamToast mToast;
	private CustomerJsonManager mJsonManager;
	private CreateCustomerReceiver mReceiver;

	private CustomerItem mCustomerItem;
	private ContacterItem mContacterItem;
	private int pool_id;

	protected CreateCustomerLogic(CreateCustomerActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mToast = TeamToast.getToast(activity);
		this.mJsonManager = new CustomerJsonManager(mApp);
		this.mCustomerItem = new CustomerItem();
		this.mContacterItem = new ContacterItem();
		// Defaults to 0 when the starting intent carries no pool id; the same value is set on the
		// item and passed again to the create packet.
		pool_id = activity.getIntent().getIntExtra(CreateCustomerActivity.value_pool_id, 0);
		mCustomerItem.setPool_id(pool_id);
	}

	/**
	 * Must run before any picker or input. It sets the leader to the signed-in user, sets the
	 * empty name that onSave rejects, and sets status and level to 1. Those values match the first
	 * entry of each array, which the labels show, because the pickers store index plus one.
	 */
	protected void initData() {
		mCustomerItem.setLeader_id(mApp.getUserInfo().getUserId());
		mCustomerItem.setLeader_name(mApp.getUserInfo().getNick_name());
		mCustomerItem.setCustomer_name("");
		mCustomerItem.setCtm_status(1);
		mCustomerItem.setLevel(1);
		mActivity.onShowStatus(mActivity.getResources().getStringArray(R.array.customer_status_array)[0]);
		mActivity.onShowLevel(mActivity.getResources().getStringArray(R.array.customer_level_array)[0]);

		mReceiver = new CreateCustomerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// The overload with a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		// The null check and reset make a second call harmless, as unregistering a receiver that
		// is not registered throws.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/** No screen started from here returns a result. */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onGotStatus() {
		final String[] items = mActivity.getResources().getStringArray(R.array.customer_status_array);
		new AlertDialog.Builder(mActivity).setTitle(R.string.crm_customer_status_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is zero based while the stored status is one based: the third
						// entry, which 2, stores 3.
						mCustomerItem.setCtm_status(which + 1);
						mActivity.onShowStatus(items[which]);
					}
				}).show();
	}

	protected void onGotLevel() {
		final String[] items = mActivity.getResources().getStringArray(R.array.customer_level_array);
		new AlertDialog.Builder(mActivity).setTitle(R.string.crm_customer_level_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCustomerItem.setLevel(which + 1);
						mActivity.onShowLevel(items[which]);
					}
				}).show();
	}

	protected void onInputName(EditText edit, String name) {
		// The length is checked on the trimmed text, and a name over 50 characters puts back the
		// last accepted name. So the item always holds a trimmed value within the limit; the same
		// pattern holds for the four contact fields below.
		if (name.trim().length() > MaxLen_name) {
			onLimit(edit, mCustomerItem.getCustomer_name());
		} else {
			mCustomerItem.setCustomer_name(name.trim());
		}
	}

	protected void onInputContacter(EditText edit, String name) {
		if (name.trim().length() > MaxLen_contacter) {
			onLimit(edit, mContacterItem.getContacter_name());
		} else {
			mContacterItem.setContacter_name(name.trim());
		}
	}

	protected void onInputContacterPhone(EditText edit, String phone) {
		if (phone.trim().length() > MaxLen_phone) {
			onLimit(edit, mContacterItem.getMobile());
		} else {
			mContacterItem.setMobile(phone.trim());
		}
	}

	protected void onInputContacterTele(EditText edit, String tele) {
		if (tele.trim().length() > MaxLen_tele) {
			onLimit(edit, mContacterItem.getTele());
		} else {
			mContacterItem.setTele(tele.trim());
		}
	}

	protected void onInputContacterJob(EditText edit, String job) {
		if (job.trim().length() > MaxLen_job) {
			onLimit(edit, mContacterItem.getJob());
		} else {
			mContacterItem.setJob(job.trim());
		}
	}

	/** Puts back the last accepted text and tells the user the limit was reached. */
	private void onLimit(EditText edit, String old) {
		edit.setText(old);
		// Moves the cursor to the end of the restored text so typing carries on there.
		edit.setSelection(edit.getText().length());
		mToast.showToast(R.string.input_limit_tips);
	}

	protected void onSave() {
		// Only the first missing value is reported: with both names empty the user sees just the
		// customer name tip.
		if (TextUtils.isEmpty(mCustomerItem.getCustomer_name())) {
			mToast.showToast(R.string.crm_customer_name_input_tips);
		} else if (TextUtils.isEmpty(mContacterItem.getContacter_name())) {
			mToast.showToast(R.string.crm_contacts_name_input_tips);
		} else {
			// The dialog goes up before sending; the reply handler takes it down again on any
			// outcome.
			mActivity.onShowProgressDialog();
			byte[] data = mJsonManager.getCreateCustomer(mCustomerItem, mContacterItem, pool_id);
			mApp.getTcpManager().onAddSendData(true, data);
		}
	}

	private void onRevCreateCustomer(String json) {
		mActivity.onCancelProgressDialog();
		// The parser fills the two items from the reply. Any result below 20000 is treated as
		// success; the rest only show a failure toast and leave the screen open for another try.
		int result = mJsonManager.onRevCreateCustomer(json, mCustomerItem, mContacterItem);
		if (result < 20000) {
			int team_id = mApp.getUserInfo().getTeamId();
			int user_id = mApp.getUserInfo().getUserId();
			// Index 0 and 1 of the array from getSpells are stored as sprll1 and sprll2, so it
			// must hold at least two entries; the contact below is handled the same way.
			String[] sprll = TransToSpellLogic.getInstance().getSpells(mCustomerItem.getCustomer_name());
			mCustomerItem.setSprll1(sprll[0]);
			mCustomerItem.setSprll2(sprll[1]);
			// Create and update time are two separate reads of the same clock.
			mCustomerItem.setCreate_time(mApp.getCurrSystermTime());
			mCustomerItem.setUpdate_time(mApp.getCurrSystermTime());
			mApp.getSQLiteHelper().insertCustomerInfo(mApp, team_id, user_id, mCustomerItem);
			// The contact is stored only when the reply gave it a positive id. It is then tied to
			// the new customer id, listed under that customer, saved with its details and added to
			// the in-memory contact list.
			if (mContacterItem.getContacter_id() > 0) {
				String[] cs = TransToSpellLogic.getInstance().getSpells(mContacterItem.getContacter_name());
				mContacterItem.setSprll1(cs[0]);
				mContacterItem.setSprll2(cs[1]);
				mContacterItem.setCustomer_id(mCustomerItem.getCustomer_id());
				mContacterItem.setUpdate_time(mApp.getCurrSystermTime());
				mApp.getSQLiteHelper().insertContacterList(mApp, team_id, user_id, mCustomerItem.getCustomer_id(),
						mContacterItem.getContacter_id());
				mApp.getSQLiteHelper().insertContacterInfo(mApp, team_id, user_id, mContacterItem);
				mApp.getCustomerData().addContacterList(mContacterItem.getContacter_id());
			}
			mToast.showToast(R.string.crm_create_customer_success);
			// The caller gets the new customer id under value_customer_id with result_Code.
			Intent data = new Intent();
			data.putExtra(CreateCustomerActivity.value_customer_id, mCustomerItem.getCustomer_id());
			mActivity.setResult(CreateCustomerActivity.result_Code, data);
			mActivity.finish();
		} else {
			mToast.showToast(R.string.crm_create_customer_failure);
		}
	}

	class CreateCustomerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// Only the reply to this screen's own request, sent while the dialog shows.
				if (type == 194 && mActivity.isShowing()) {
					onRevCreateCustomer(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		}
	}
}

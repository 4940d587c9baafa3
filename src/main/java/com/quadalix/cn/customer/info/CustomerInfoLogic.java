/*
 * Drives the customer detail screen for the customer id passed in the starting intent. initData
 * must run first: it registers a receiver for the JSON client broadcast, draws the header from
 * cached customer data and sends the info, contacts, business and contract requests, marking each
 * one pending in packageFlag. InfoReceiver sends each reply, by its type number, either to the
 * activity or to the private handlers for marking and for returning the customer to the pool.
 * onUnRegisterReceiver releases the receiver. The attention and delete actions open a progress
 * dialog, and the matching reply handler closes it.
 */
package com.quadalix.cn.customer.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.create.CreateBusinessActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

/**
 * The customer shown (extra customer_id): sends its requests, keeps one pending flag per request
 * (0 progress ids, 1 businesses, 2 contacts, 3 info, 4 progress details, 5 contracts) and routes
 * the replies to the screen.
 */
public class CustomerInfoLogic {

	private CustomerInfoActivity mActivity;
	private TeamApplication mApp;
	private TeamToast mToast;
	private CustomerJsonManager mJsonManager;
	private InfoReceiver mReceiver;
	/**
	 * Read once from the intent extra and 0 when the extra is absent. The header lookup and every
	 * request use it.
	 */
	private final int customer_id;
	/**
	 * This class only raises flags 1, 2, 3 and 5, and it never clears any of them itself. Clearing
	 * goes through setPackageFalg.
	 */
	private boolean[] packageFlag = new boolean[6];

	protected CustomerInfoLogic(CustomerInfoActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mToast = TeamToast.getToast(activity);
		this.mJsonManager = new CustomerJsonManager(mApp);
		customer_id = activity.getIntent().getIntExtra("customer_id", 0);
	}

	protected int getCustomer_id() {
		return customer_id;
	}

	/**
	 * Nothing is held here: each call reads the app-wide customer map again, so later changes to
	 * that map, such as a new mark flag, are seen.
	 */
	private CustomerItem getItem() {
		return mApp.getCustomerData().getCustomerMap(customer_id);
	}

	protected void initData() {
		mReceiver = new InfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
		// restricts it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
		// The header is drawn from cached data before the requests go out, so the screen has
		// content while replies are pending. The 196 reply draws it again.
		onShowHead();
		onHeadLoadingInfoData();
		onHeadLoadingContacts();
		onHeadLoadingBusiness();
		onHeadLoadingContract();
	}

	protected void onUnRegisterReceiver() {
		// The null check makes a second call, or a call before initData, do nothing. Unregistering
		// the same receiver twice would throw IllegalArgumentException.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/** True while any request is pending. */
	protected boolean getPackageFalg() {
		for (boolean flag : packageFlag) {
			if (flag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * idx must be 0 to 5, or the array access throws.
	 */
	protected boolean getPackageFalg(int idx) {
		return packageFlag[idx];
	}

	protected void setPackageFalg(int idx, boolean flag) {
		packageFlag[idx] = flag;
	}

	/**
	 * Raises flag 3 before queuing, so the request already counts as pending when its reply can
	 * arrive. The contacts, business and contract loaders follow the same pattern with flags 2, 1
	 * and 5.
	 */
	protected void onHeadLoadingInfoData() {
		setPackageFalg(3, true);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerInfo(customer_id));
	}

	protected void onHeadLoadingContacts() {
		setPackageFalg(2, true);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerContacterList(customer_id));
	}

	protected void onHeadLoadingBusiness() {
		setPackageFalg(1, true);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerBusinessList(customer_id));
	}

	protected void onHeadLoadingContract() {
		setPackageFalg(5, true);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerContractList(customer_id, 0));
	}

	/** Name, leader, last follow time, the delete item (leader only) and the attention label. */
	private void onShowHead() {
		CustomerItem item = getItem();
		mActivity.setCustomerName(item.getCustomer_name());
		String leader = item.getLeader_name();
		// When the record has no leader name but does have a leader id, the name is taken from the
		// staff cache instead.
		if (TextUtils.isEmpty(leader) && item.getLeader_id() > 0) {
			leader = mApp.getDepartData().getStaffMap(item.getLeader_id()).getUserName();
		}
		// Newest stored follow-up time for this customer, with business id 0, in seconds. The
		// 1000L makes the multiplication long: 1700000000 * 1000 would overflow an int, but as a
		// long it gives 1700000000000 ms.
		int lastTime = mApp.getSQLiteHelper().queryCustomerProgressLastCreateTime(mApp, mApp.getUserInfo().getUserId(),
				mApp.getUserInfo().getTeamId(), customer_id, 0);
		String follow = lastTime > 0
				? mActivity.getString(R.string.crm_customer_last_follow, new DateLogic(mApp).getDate(lastTime * 1000L, "yyyy-MM-dd HH:mm"))
				: mActivity.getString(R.string.crm_customer_no_follow);
		mActivity.setHeadInfo(leader == null ? "" : leader, follow, View.VISIBLE);
		// The delete item is only offered when the current user is the customer's leader.
		mActivity.initMenuShowDelete(item.getLeader_id() == mApp.getUserInfo().getUserId());
		mActivity.setCustomerAttentionFlag(item.getMark_flag() == 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new follow-up needs nothing here: its screen asks for the progress ids, and 208 redraws.
		if (resultCode == 10042) {
			mActivity.onRevGetCustomerContacterList();
		} else if (resultCode == 10061) {
			onHeadLoadingBusiness();
		}
		onShowHead();
	}

	protected void onCreateBus() {
		Intent intent = new Intent(mActivity, CreateBusinessActivity.class);
		intent.putExtra("customer_id", customer_id);
		mActivity.startActivityForResult(intent, 1);
	}

	protected void onAttention() {
		mActivity.onShowProgressDialog();
		// Asks for the opposite of the cached mark: 1 becomes 0, and any other value becomes 1.
		byte[] data = mJsonManager.getAddOrCancelMarkCustomer(customer_id, getItem().getMark_flag() == 1 ? 0 : 1);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	protected void onDeletePromt() {
		mActivity.onShowDialog(mActivity.getString(R.string.crm_customer_delete_prompt, getItem().getCustomer_name()));
	}

	/** Gives the customer back to the public pool (290), which removes it from my customers. */
	protected void onDelete() {
		mActivity.onShowProgressDialog();
		// The customer's department id travels with the request.
		byte[] data = mJsonManager.getRemovePrivateCustomerToPool(customer_id, getItem().getDepid());
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevAddOrCancelMarkCustomer(String json) {
		mActivity.onCancelProgressDialog();
		int mark = mJsonManager.getJsonMarkFlag(json);
		// A result below 20000 takes the success branch. The toast text follows the mark in the
		// reply, while the label is redrawn from the cached item.
		if (mJsonManager.getJsonResult(json) < 20000) {
			mToast.showToast(mark == 1 ? R.string.customer_mark_success : R.string.customer_markcancel_success);
			mActivity.setCustomerAttentionFlag(getItem().getMark_flag() == 1);
		} else {
			mToast.showToast(mark == 1 ? R.string.customer_mark_failure : R.string.customer_markcancel_failure);
		}
	}

	private void onRevDeleteCustomer(String json) {
		mActivity.onCancelProgressDialog();
		if (mJsonManager.getJsonResult(json) < 20000) {
			// Integer.valueOf selects remove(Object), so the id itself is dropped. remove(int)
			// would treat customer_id as a position.
			mApp.getCustomerData().getCustomerList().remove(Integer.valueOf(customer_id));
			// The stored list is brought up to date from the server's list.
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getCustomerIDList());
			mToast.showToast(R.string.crm_delete_customer_success);
			Intent data = new Intent();
			data.putExtra("customer_id", customer_id);
			// Result 10051 with the customer id tells the caller which customer has left the list.
			mActivity.setResult(10051, data);
			mActivity.finish();
		} else {
			mToast.showToast(R.string.crm_delete_customer_failure);
		}
	}

	/**
	 * Repeats the filter's action check. A missing type becomes 0, falls to default and is
	 * ignored.
	 */
	class InfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				return;
			}
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			switch (type) {
			case 196:
				onShowHead();
				mActivity.onRevGetCustomerInfo();
				break;
			case 199:
				mActivity.onRevGetCustomerContacterList();
				break;
			case 207:
			case 222:
				mActivity.onRevGetCustomerBusinessList();
				break;
			case 271:
				mActivity.onRevGetCustomerContractList();
				break;
			case 208:
				mActivity.onRevGetProgressIDList();
				break;
			case 209:
				mActivity.onRevGetDataProgressByID();
				break;
			case 210:
				mActivity.onRevGetDataNewlyReplyByID();
				break;
			case 212:
				mActivity.onRevGetReplyProgressRet(intent.getIntArrayExtra("org.crm.data.JsonClient.Result"), true);
				break;
			case 213:
				mActivity.onRevGetReplyProgress(intent.getIntArrayExtra("org.crm.data.JsonClient.array"), false);
				break;
			case 201:
				mActivity.onRetCreateCustomerProgress(intent.getIntExtra("org.crm.data.JsonClient.Result", -1));
				break;
			case 214:
				// Mark and pool replies are only handled while the screen is showing. A 290 reply
				// must also carry this customer's id, so a reply for another customer is ignored.
				if (mActivity.isShowing()) {
					onRevAddOrCancelMarkCustomer(json);
				}
				break;
			case 290:
				if (mActivity.isShowing() && mJsonManager.getCtm_id(json) == customer_id) {
					onRevDeleteCustomer(json);
				}
				break;
			default:
				break;
			}
		}
	}
}

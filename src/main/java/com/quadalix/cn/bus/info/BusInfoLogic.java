/*
 * Backs the business detail screen: it loads one business record from the shared customer data,
 * sends network requests for its info, contracts and contacts, and turns the replies into display
 * values and navigation. Requests go out through the application's TCP manager. Replies come back
 * as broadcasts that BusInfoReceiver hands to the onRev methods here, which mostly forward to
 * BusInfoActivity. The activity, the business item and the JSON manager are shared by all methods,
 * so the receiver must be registered before requests are sent and unregistered when the screen
 * goes away.
 */
package com.quadalix.cn.bus.info;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contract.repayplan.CreateRepayActivity;
import com.quadalix.cn.customer.create.CustomerCreateFollow;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.crm.R;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

public class BusInfoLogic {

	private TeamApplication mApp = null;
	private TeamToast mToast = null;
	private BusInfoActivity mActivity = null;
	private BusInfoReceiver mReceiver = null;
	private CustomerJsonManager mJsonManager = null;
	private DateLogic mDateLogic = null;
	private BusinessItem mBusItem = null;

	/**
	 * Six sales-step labels, indexed by sell step minus one; steps 5 and 6 also select the win and
	 * loss backgrounds in onSetBusinessInfo.
	 */
	private String[] Strs = {"初步接洽", "需求确定", "方案/报价", "合同谈判","赢单","输单"};

	public BusInfoLogic(BusInfoActivity activity) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mDateLogic = new DateLogic(mApp);
		mJsonManager = new CustomerJsonManager(mApp);
		mToast = TeamToast.getToast(activity);

		// A missing extra yields id 0, which is looked up like any other id.
		int bus_id = activity.getIntent().getIntExtra("business_id", 0);
		this.mBusItem = mApp.getCustomerData().getBusinessMap(bus_id);
	}

	protected BusinessItem getBusItem() {
		return mBusItem;
	}

	/**
	 * From Android 13 (TIRAMISU) the receiver is registered as not exported, so only this app's
	 * broadcasts reach it; each call creates a new receiver, so calls must pair with
	 * onUnRegisterReceiver.
	 */
	protected void onRegisterReceiver() {
		this.mReceiver = new BusInfoReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onHeadLoading() {
		byte[] data;
		// Three requests are queued in order: business info, then contracts, then contacts; only
		// the first passes false as the send flag.
		data = mJsonManager.getBusinessInfo(mBusItem.getBusiness_id());
		mApp.getTcpManager().onAddSendData(false, data);

		data = mJsonManager.getCustomerContractList(mBusItem.getCustomer_id(), mBusItem.getBusiness_id());
		mApp.getTcpManager().onAddSendData(true, data);

		data = mJsonManager.getBusinessContacterList(mBusItem.getCustomer_id(), mBusItem.getBusiness_id());
		mApp.getTcpManager().onAddSendData(true, data);
	}

	protected void onRevGetBusinessInfo(String json) {
		// Result 20047 shows the deleted prompt and closes the screen with result 10051; any other
		// result renders the item and asks for the repay list.
		if (mJsonManager.getJsonResult(json) == 20047){
			mToast.showToast(R.string.business_delete_prompt);
			mActivity.setResult(10051);
			mActivity.finish();
		}else {
			mActivity.onProbar();
			onSetBusinessInfo();
			mActivity.onGetCustomerRepayList();
		}
	}

	protected void onSetBusinessInfo() {
		mActivity.onSetDetele(mBusItem.getLeader() == mApp.getUserInfo().getUserId());

		Format mFormat = new DecimalFormat("#,##0.00");
		String sell_step = "";
		String date = "";
		String sale = "";
		String presell = "";
		double pre = 0;
		int create_time = 0;
		int sys_time = 0;
		long diffDay = 0;
		int resid = 0;

		// A presell value that fails to parse leaves pre at 0, so the amount shows as ￥0.00.
		try {
			pre = Double.valueOf(mBusItem.getPresell());
		} catch (Exception e) {
		}
		// Clamp the step index into the label table
		int sell = mBusItem.getSell_step()-1;
		if (sell >= Strs.length)
			sell = Strs.length - 1;
		if (sell < 0)
			sell = 0;
		sell_step = Strs[sell];
		// Example: 1234.5 formats as ￥1,234.50 with the "#,##0.00" pattern.
		sale = "￥" + mFormat.format(pre);
		presell = "￥" + mFormat.format(mBusItem.getChecked_repay_money());
		create_time = mBusItem.getCreate_time();
		// Won (5) and lost (6) show no day count; every other step shows the days since creation.
		if (mBusItem.getSell_step() == 5){
			date = "";
			resid = R.drawable.ctm_complete_bg;
		}else if(mBusItem.getSell_step() == 6){
			date = "";
			resid = R.drawable.ctm_lose_bg;
		}else {
			if (create_time > 0) {
				sys_time = mApp.getCurrSystermTime();
				// Times are seconds; multiplying by 1000L widens to long before scaling, so the
				// millisecond values cannot overflow int.
				diffDay = mDateLogic.getDiffDayNum(create_time * 1000L, sys_time * 1000L);
				date = diffDay + "";
			} else {
				date = "0";
			}
			resid = R.drawable.ctm_day_bg;
		}

		mActivity.onRevGetBusinessInfo(mBusItem.getBusiness_name(),date,sale,presell,sell_step,resid);
	}

	protected void onRevGetContractInfo() {
		mActivity.onRevGetContractInfo();
	}

	protected void onRevGetBusinessContacterList(String json) {
		mJsonManager.onRevGetBusinessContacterList(json, mBusItem);
		mActivity.onNotifyDetailSetChanged();
	}

	protected void onRevDeleteBusiness(String json) {
		int business_id = mJsonManager.getBusinessId(json);
		int ctm_id = mJsonManager.getCustomerId(json);
		// Replies for other businesses are ignored, and the dialog stays open for them.
		if (business_id == mBusItem.getBusiness_id()) {
			mActivity.onCancelDialog();
			// Results below 20000 take the success path: local database row, in-memory customer
			// list entry, result 10051 carrying both ids, then finish.
			if (mJsonManager.getJsonResult(json) < 20000) {
				mApp.getSQLiteHelper().deleteBusiness(mApp, mApp.getUserInfo().getTeamId(),
						mApp.getUserInfo().getUserId(), business_id);
				mApp.getCustomerData().getCustomerMap(ctm_id).removeBusinessList(business_id);
				mToast.showToast(R.string.crm_delete_business_success);
				Intent intent = new Intent();
				intent.putExtra("business_id", business_id);
				intent.putExtra("customer_id", ctm_id);
				mActivity.setResult(10051, intent);
				mActivity.finish();

				// A progress ID list request for the customer still goes out after finish is
				// called.
				CustomerProgressJsonManager jsonManager = new CustomerProgressJsonManager(mActivity);
				jsonManager.getJsonGetProgressIDList(ctm_id, 0);
			}else {
				mToast.showToast(R.string.crm_delete_business_failure);
			}
		}
	}

	protected void onRevGetProgressIDList() {
		mActivity.onRevGetProgressIDList();
	}

	protected void onRevGetDataProgressByID() {
		mActivity.onRevGetDataProgressByID();
	}

	protected void updateProgressDataOfNewlyReply() {
		mActivity.updateProgressDataOfNewlyReply();
	}

	protected void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit) {
		mActivity.onRevGetReplyProgressRet(arr, isGoneInputEdit);
	}

	protected void onRevGetReplyProgress(int[] arr, boolean isGoneInputEdit) {
		mActivity.onRevGetReplyProgress(arr, isGoneInputEdit);
	}

	protected void onRevAddOrCancelMarkBusiness(String json) {
		mActivity.onCancelDialog();
		// The flag echoed in the reply, not the item's flag, chooses between the mark and unmark
		// messages.
		int mark_flag = mJsonManager.getJsonMarkFlag(json);
		if (mJsonManager.getJsonResult(json) < 20000) {
			if (mark_flag == 1) {
				mToast.showToast(R.string.customer_mark_success);
			} else {
				mToast.showToast(R.string.customer_markcancel_success);
			}
			// The attention icon follows the item's stored mark_flag, where 1 means marked.
			mActivity.setBusinessAttentionFlag((mBusItem.getMark_flag()==1)?true:false);
		} else {
			if (mark_flag == 1) {
				mToast.showToast(R.string.customer_mark_failure);
			} else {
				mToast.showToast(R.string.customer_markcancel_failure);
			}
		}
	}

	protected void onRevGetCustomerContractList(String json) {
		int[] results = mJsonManager.onRevGetCusConList(json);
		// results[1] is compared to this business id and results[2] is the contract id to add; 0
		// adds nothing, and both lists are refreshed either way.
		if(mBusItem.getBusiness_id() == results[1]){
			if (results[2] != 0) {
				mBusItem.addContractList(results[2]);
				mActivity.onRevGetBusinessInfo();
			}
		}
		mActivity.onNotifyProgressSetChanged();
		mActivity.onNotifyDetailSetChanged();
	}

	protected void onRetCreateCustomerProgress(int ret) {
		mActivity.onRetCreateCustomerProgress(ret);
	}

	protected void onRevGetCustomerRepayList(String json) {
		mActivity.onRevGetCustomerRepayList(json);
	}

	protected void onCreateFollow() {
		Intent intent = new Intent(mActivity, CustomerCreateFollow.class);
		intent.putExtra("customer_id", mBusItem.getCustomer_id());
		intent.putExtra("business_id", mBusItem.getBusiness_id());
		mActivity.startActivityForResult(intent, 10020);
	}

	public void onCreateRepay() {
		Intent intent = new Intent(mActivity, CreateRepayActivity.class);
		intent.putExtra("customer_id", mBusItem.getCustomer_id());
		intent.putExtra("business_id", mBusItem.getBusiness_id());
		// Only the first contract id is passed, and only when the business has at least one.
		if (mBusItem.getContractListSize() > 0) {
			intent.putExtra("contract_id", mBusItem.getContractListItem(0));
		}
		mActivity.startActivityForResult(intent, 1);
	}

	protected void onAttention() {
		mActivity.onShowDialog(R.string.audir_processing_prompt);
		// Toggles the mark: a current flag of 1 sends 0, any other value sends 1.
		byte[] data = mJsonManager.getAddOrCancelMarkBusiness(mBusItem.getBusiness_id(),
				(mBusItem.getMark_flag() == 1) ? 0 : 1);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	protected void onDeleteBusiness(){
		mActivity.onShowDialog(R.string.audir_processing_prompt);
		byte[] data = mJsonManager.getDeleteBusiness(mBusItem.getCustomer_id(), mBusItem.getBusiness_id());
		mApp.getTcpManager().onAddSendData(true, data);
	}
}

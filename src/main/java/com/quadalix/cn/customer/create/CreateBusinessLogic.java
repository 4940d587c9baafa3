/*
 * Drives the create-business screen. It collects name, amount, date, sales step and customer into
 * a BusinessItem, checks it on submit, and then sends a two-step request chain through the app's
 * TCP manager. The customer-info reply (type 525) fills in the customer and contact ids and then
 * sends the business creation. That reply (type 202) updates cached customer data and SQLite,
 * queues contact-update and contract messages, and finishes the activity. initData registers the
 * receiver, so replies are handled only after it runs, and onUnRegisterReceiver must only follow
 * it.
 */
package com.quadalix.cn.customer.create;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contacts.CttSelectActivity;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.lebelmanager.LebelManager;
import com.quadalix.crm.R;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

class CreateBusinessLogic {
	
	/**
	 * Sale chance level strings read from resources in initData.
	 */
	private String[] lebels;

	private LebelManager lebelManager;
	private TeamApplication mApp;
	private CreateBusinessActivity mActivity;
	private BusinessItem mBusItem;
	private CreateBusinessReceiver mReceiver;
	private CustomerJsonManager mJsonManager;
	
	private DateLogic mDateLogic;
	private TeamToast mToast;
	
	/**
	 * Customer id from the launching intent's "customer_id" extra; it is 0 when absent, which
	 * means no preselected customer.
	 */
	private final int ctm_id;
	private final int MaxName = 50;
	private final double maxMoney = 99999999.99d;
	/**
	 * Last amount text that onInputMoney accepted. It is restored into the field when new input is
	 * rejected, and copied into the item at submit.
	 */
	private String tempMoney = "";
	
	/**
	 * Customer name sent with the customer-info request, kept so the reply handler can write it
	 * into the cached customer.
	 */
	private String ctm_name;
	
	public CreateBusinessLogic(CreateBusinessActivity activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) mActivity.getApplication();
		
		this.mBusItem = new BusinessItem();
		this.mToast = TeamToast.getToast(activity);
		
		this.lebelManager = new LebelManager();
		this.mDateLogic = new DateLogic(activity);
		
		this.mJsonManager = new CustomerJsonManager(mApp);
		
		this.ctm_id = activity.getIntent().getIntExtra("customer_id", 0);
	}
	
	/**
	 * Sets defaults (current user as leader, responsible 1, sell step 1), rebuilds the label list,
	 * shows any preselected customer and starts listening for replies.
	 */
	protected void initData() {
		mBusItem.setLeader(mApp.getUserInfo().getUserId());
		mBusItem.setLeader_name(mApp.getUserInfo().getNick_name());
		mBusItem.setResponsible(1);
		
		// Clearing first keeps labels from being added twice if initData runs again.
		lebelManager.clearLebelData();
		lebels = mActivity.getResources().getStringArray(R.array.sale_chance_level);
		for (int i=0; i<lebels.length; i++) {
			lebelManager.addLebel(lebels[i]);
		}
		
		mBusItem.setSell_step(1);
		onSetContacter();
		mActivity.onShowCtm(ctm_id == 0 ? false : true);
		
		onRegisterReceiver();
	}
	
	protected void onRegisterReceiver() {
		mReceiver = new CreateBusinessReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver() {
		// Android throws IllegalArgumentException if this receiver was not registered first.
		mActivity.unregisterReceiver(mReceiver);
	}
	
	protected LebelManager getLebelManager() {
		return lebelManager;
	}
	
	/**
	 * Acts only with a preselected customer. It binds the item to that customer, shows the name
	 * and blanks the contact fields; the local name here does not set the ctm_name field.
	 */
	protected void onSetContacter() {
		if (ctm_id > 0) {
			CustomerItem item = mApp.getCustomerData().getCustomerMap(ctm_id);
			mBusItem.setCustomer_id(ctm_id);
			String ctm_name = item.getCustomer_name();
			mActivity.onShowCtm(ctm_name);
			mActivity.onShowCttName("");
			mActivity.onShowCttPhone("");
		}
	}
	
	/**
	 * Month is zero-based as Calendar expects. clear() zeroes the time fields, so the stored value
	 * is local midnight, divided by 1000 into seconds.
	 */
	protected void onDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		
		// deal date is kept in seconds
		long deal_date = calendar.getTimeInMillis()/1000;
		
		// Dates at or before the epoch give a non-positive value and are stored as 0, which
		// onCreate treats as no date chosen.
		mBusItem.setDeal_date(deal_date <= 0 ? 0 : deal_date);
		mActivity.onShowDate(mDateLogic.getDate(calendar.getTime(), "yyyy-MM-dd"));
	}
	
	/**
	 * Copies the remembered amount into the item first, then checks the fields in order; the first
	 * failing check shows its prompt and stops, and only a fully valid form starts the request
	 * chain.
	 */
	protected void onCreate(String ctm_name, String contacter, String ctt_mobile) {
		mBusItem.setPresell(tempMoney);
		if (TextUtils.isEmpty(mBusItem.getBusiness_name())) {
			mToast.showToast(R.string.crm_business_name_input_tips);
		} else if (TextUtils.isEmpty(mBusItem.getPresell())) {
			mToast.showToast(R.string.crm_business_money_input_tips);
		} else if (mBusItem.getDeal_date() == 0) {
			mToast.showToast(R.string.crm_bus_pre_date_no_tips);
		} else if (TextUtils.isEmpty(ctm_name)) {
			mToast.showToast("请输入客户名称");
		} else if (TextUtils.isEmpty(contacter)) {
			mToast.showToast("请输入联系人名称");
		} else if (TextUtils.isEmpty(ctt_mobile)) {
			mToast.showToast("请输入联系人手机号");
		} else {
			mActivity.onShowProgressDialog();
			onReplaceCustomerInfo(ctm_name, contacter, ctt_mobile);
		}
	}
	
	protected void onReplaceCustomerInfo(String ctm_name, String contacter, String ctt_mobile) {
		this.ctm_name = ctm_name;
		// The reply arrives as broadcast type 525 and is handled by onRevReplaceCustomerInfo.
		byte[] data = mJsonManager.onReplaceCustomerInfo(ctm_name, contacter, ctt_mobile);
		mApp.getTcpManager().onAddSendData(false, data);
	}
	
	/**
	 * Runs from onRevReplaceCustomerInfo, after the server ids are set on the item; the reply
	 * arrives as type 202.
	 */
	protected void onCreateCustomerBusiness() {
		byte[] data = mJsonManager.getCreateCustomerBusiness(mBusItem);
		mApp.getTcpManager().onAddSendData(false, data);
	}

	/**
	 * Input over 50 characters is undone by restoring the last stored name with the cursor at its
	 * end. Shorter input is stored trimmed, so a 51st character brings back the 50-character name.
	 */
	protected void onInputName(String str, EditText name_edit) {
		if (str.length() > MaxName) {
			name_edit.setText(mBusItem.getBusiness_name());
			name_edit.setSelection(name_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mBusItem.setBusiness_name(str.trim());
		}
	}
	
	// Normalizes the amount input: leading point/zero, at most two decimals, upper limit
	protected void onInputMoney(String str, EditText money_edit) {
		if (str.length() > 0) {
			// A leading point becomes "0.", so typing "." shows "0.".
			if (str.indexOf(".") == 0) {
				money_edit.setText("0.");
				money_edit.setSelection(money_edit.getText().length());
			} else if (str.indexOf("0") == 0 && str.indexOf("0.") != 0 && str.length() > 1) {
				money_edit.setText(str.substring(1, str.length()));
				money_edit.setSelection(money_edit.getText().length());
			} else {
				int pointIdx = str.indexOf(".");
				// More than two decimals is cut back. For "12.345", pointIdx is 2 and 2+3=5 < 6,
				// so the text becomes "12.34".
				if (pointIdx != -1 && ((pointIdx + 1 + 2) < str.length())) {
					String s = str.substring(0, pointIdx + 1 + 2);
					money_edit.setText(s);
					money_edit.setSelection(s.length());
					mToast.showToast(mActivity.getString(R.string.fee_input_point_limit, 2));
				} else {
					try {
						// Amounts above 99999999.99, or text that does not parse, put back the
						// last accepted amount.
						if (Double.valueOf(str) > maxMoney) {
							money_edit.setText(tempMoney);
							money_edit.setSelection(money_edit.getText().length());
							mToast.showToast(R.string.fee_input_max);
						} else {
							tempMoney = str;
						}
					} catch (NumberFormatException e) {
						money_edit.setText(tempMoney);
						mToast.showToast(R.string.fee_input_error);
					}
				}
			}
		} else {
			// Empty input clears the remembered amount.
			tempMoney = str;
		}
	}
	
	protected void onRevCreateCustomerBusiness(String json) {
		// The parser receives mBusItem, and the business id is read from it afterwards. Any result
		// below 20000 counts as success.
		int result = mJsonManager.onRevCreateCustomerBusiness(json, mBusItem);
		mActivity.onCancelProgressDialog();
		if (result < 20000) {
			mToast.showToast(R.string.crm_create_business_success);
			CustomerItem item = mApp.getCustomerData().getCustomerMap(mBusItem.getCustomer_id());
			int bus_id = mBusItem.getBusiness_id();
			item.addBusinessList(bus_id);
			item.setUpdate_time(mApp.getCurrSystermTime());
			
			// Create and update times are both set to the same current app time.
			mBusItem.setCreate_time(mApp.getCurrSystermTime());
			mBusItem.setUpdate_time(mBusItem.getCreate_time());
			mApp.getCustomerData().putBusinessMap(bus_id, mBusItem);
			mApp.getCustomerData().addBusinessList(0, bus_id);
			mApp.getSQLiteHelper().insertBusiness(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
					mBusItem.getCustomer_id(), mBusItem);
			
			byte[] data = mJsonManager.getUpdateBusinessContacter(mBusItem.getCustomer_id(), bus_id, mBusItem.getContacterList());
			mApp.getTcpManager().onAddSendData(true, data);
			
			onCreateContract();
			
			// Result 10061 reports to the caller that a business was created.
			mActivity.setResult(10061);
			mActivity.finish();
			
			// The progress-id request is still made after finish() has been called.
			new CustomerProgressJsonManager(mActivity).getJsonGetProgressIDList(mBusItem.getCustomer_id(), mBusItem.getBusiness_id());
		} else {
			mToast.showToast(R.string.crm_create_business_failure);
		}
	}
	
	/**
	 * Builds a contract that mirrors the new business: same ids and name, the current user as
	 * leader and executor, and the amount as total. An amount that does not parse gives 0.
	 */
	protected void onCreateContract() {
		ContractItem mConItem = new ContractItem();
		mConItem.setBus_id(mBusItem.getBusiness_id());
		mConItem.setCtm_id(mBusItem.getCustomer_id());
		mConItem.setLeader(mApp.getUserInfo().getUserId());
		mConItem.setExecutor(mApp.getUserInfo().getUserId());
		mConItem.setCon_name(mBusItem.getBusiness_name());
		double presell = 0.0d;
		try {
			presell = Double.valueOf(mBusItem.getPresell());
		} catch (NumberFormatException ignored) {
		}
		mConItem.setTotal_money(presell);
		byte[] data = mJsonManager.getCreateContract(mConItem);
		mApp.getTcpManager().onAddSendData(true, data);
	}
	
	/**
	 * Takes the server-assigned customer and contact ids from the reply and renames the cached
	 * customer to the submitted name. Only then does it send the business creation, so that
	 * message carries these ids.
	 */
	protected void onRevReplaceCustomerInfo(String json) {
		int ctm_id = mJsonManager.getCtm_id(json);
		int ctt_id = mJsonManager.getCtt_id(json);
		mBusItem.setCustomer_id(ctm_id);
		mBusItem.addContacterList(ctt_id);
		CustomerItem mCtmItem = mApp.getCustomerData().getCustomerMap(ctm_id);
		mCtmItem.setCustomer_name(ctm_name);
		
		onCreateCustomerBusiness();
	}
	
	protected void onSetSell_step(int index) {
		// The UI index is zero-based and the stored step one-based: index 0 gives step 1.
		mBusItem.setSell_step(index + 1);
	}
	
	/**
	 * Opens the contact picker with request code 1, passing the preselected customer id (0 when
	 * none).
	 */
	protected void onGotCustomer() {
		Intent intent = new Intent(mActivity, CttSelectActivity.class);
		intent.putExtra("customer_id", ctm_id);
		mActivity.startActivityForResult(intent, 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 12018 carries the chosen contact. The request code is not checked. The contact's
		// customer, name and mobile fill the three display fields.
		if (resultCode == 12018 && data != null) {
			int ctt_id = data.getIntExtra("contacter_id", 0);
			ContacterItem mCttItem = mApp.getCustomerData().getContacterMap(ctt_id);
			CustomerItem item = mApp.getCustomerData().getCustomerMap(mCttItem.getCustomer_id());
			mActivity.onShowCtm(item.getCustomer_name());
			mActivity.onShowCttName(mCttItem.getContacter_name());
			mActivity.onShowCttPhone(mCttItem.getMobile());
		}
	}
}

/*
 * Holds the business item being shown and does the work behind the detail screen. It sends the two
 * load requests and turns replies delivered by BusDetailReceiver into redraws of the activity. It
 * also starts the customer, contacter, call and SMS screens. The item is looked up once in the
 * constructor from the business_id extra, and every later action reads it.
 */
package com.quadalix.cn.bus.info;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contacts.ContactsDetailInfoActivity;
import com.quadalix.cn.customer.info.CustomerDataActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class BusDetailLogic {
	
	private TeamApplication mApp;
	private BusinessItem mBusItem;
	private BusDetailActivity mActivity;
	private CustomerJsonManager mJsonManager;
	private BusDetailReceiver mReceiver;
	private TeamToast mToast;
	private ClipboardManager cmb;
	
	public BusDetailLogic(BusDetailActivity mActivity) {
		this.mActivity = mActivity;
		mApp = (TeamApplication) mActivity.getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		mToast = TeamToast.getToast(mActivity);
		// A missing extra reads as 0.
		int bus_id = mActivity.getIntent().getIntExtra("business_id", 0);
		mBusItem = mApp.getCustomerData().getBusinessMap(bus_id);
		cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	protected BusinessItem getBusItem(){
		return mBusItem;
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new BusDetailReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// Android 13 added the export flag to registerReceiver; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver(){
		mActivity.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Queues a business info request and then a contacter list request; their replies come back as
	 * broadcasts of type 203 and 206.
	 */
	protected void onHeadLoading() {
		byte[] data = mJsonManager.getBusinessInfo(mBusItem.getBusiness_id());
		mApp.getTcpManager().onAddSendData(false, data);
		data = mJsonManager.getBusinessContacterList(mBusItem.getCustomer_id(), mBusItem.getBusiness_id());
		mApp.getTcpManager().onAddSendData(false, data);
	}
	
	/**
	 * Any other result redraws the screen from the cached item; on 20047 the result code 10051 is
	 * set for the caller before the screen closes.
	 */
	protected void onRevGetBusinessInfo(String json){
		// 20047: the business no longer exists
		if(mJsonManager.getJsonResult(json) == 20047){
			mToast.showToast(R.string.business_delete_prompt);
			mActivity.setResult(10051);
			mActivity.finish();
		}else{
			onSetBusinessInfo();
		}
	}
	
	protected void onRevGetBusinessContacterList(String json){
		// The contacter list is parsed into mBusItem before the redraw so onShowInfo can read its
		// first contacter.
		mJsonManager.onRevGetBusinessContacterList(json, mBusItem);
		onSetBusinessInfo();
	}
	
	protected void onSetBusinessInfo(){
		mActivity.onShowInfo();
	}
	
	public void onCheckCustomerInfo(){
		Intent mIntent = new Intent(mActivity,CustomerDataActivity.class);
		mIntent.putExtra("customer_id", mBusItem.getCustomer_id());
		mActivity.startActivity(mIntent);
	}
	
	protected void onGotCtt(){
		if(mBusItem.getContacterListSize() > 0){
			Intent intent = new Intent(mActivity,ContactsDetailInfoActivity.class);
			intent.putExtra("contacter_id", mBusItem.getContacterListItem(0));
			mActivity.startActivity(intent);	
		}
	}
		
	protected void onClickPhone(){
		// Builds a three-action menu titled with the first contacter's mobile; the chosen action
		// comes back through BusInfoDataListener.onListItemDialog. With no contacters the tap does
		// nothing.
		if(mBusItem.getContacterListSize() > 0){
			ListDialogData data = new ListDialogData();
			int ctt_id = mBusItem.getContacterListItem(0);
			ContacterItem mCttItem = mApp.getCustomerData().getContacterMap(ctt_id);
			data.setTitle(mCttItem.getMobile());
			// 5: call, 6: SMS, 7: copy
			data.addNameList(5);
			data.addNameList(6);
			data.addNameList(7);
			mActivity.onShowDialog(0, data);
		}
	}
	
	protected void onGotPhone(String phone){
		if(!TextUtils.isEmpty(phone)){
			// ACTION_CALL dials straight away instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phone));  
			mActivity.startActivity(intent);
		}
	}
	
	protected void onGotSMS(String phone){
		if(!TextUtils.isEmpty(phone)){
			Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+ phone));  
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * android.text.ClipboardManager is the deprecated clipboard class, hence the suppression;
	 * setText replaces the clipboard text with the number.
	 */
	@SuppressWarnings("deprecation")
	protected void onCopyPhone(String phone){
		cmb.setText(phone);
	}
	

}

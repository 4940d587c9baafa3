/*
 * Drives the report-details screen for the NBReportItem passed in the nb_report_item intent extra.
 * It fills the activity's header, sends the info and delete requests through the application's TCP
 * manager, and handles the JSON replies. Replies arrive through a broadcast receiver registered in
 * onInitData and unregistered in the activity's onDestroy. Each handler skips JSON whose form id
 * differs from this report's, cancels the progress dialog, and treats results below 20000 as
 * success. The same report item goes to the JSON manager with the info reply and is what the
 * header and all three adapters read.
 */
package com.quadalix.cn.nb.report.info;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.nb.NBColumnItem;
import com.quadalix.cn.nb.NBJsonManager;
import com.quadalix.cn.nb.NBReportItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class MyNBManagerInfoLogic{
	
	private MyNBManagerInfoActivity mManagerInfo;
	private TeamApplication mApplication;
	private NBJsonManager mJsonManager;
	private NBReportItem mReportItem;
	private MyNBManagerInfoReceiver mReceiver;
	private TeamToast mToast;
	
	public MyNBManagerInfoLogic(MyNBManagerInfoActivity mManagerInfo) {
		this.mManagerInfo = mManagerInfo;
		mApplication = (TeamApplication) mManagerInfo.getApplication();
		mJsonManager = new NBJsonManager(mApplication);
		// Every later method dereferences this item, so the activity must be started with the
		// extra present.
		mReportItem = mManagerInfo.getIntent().getParcelableExtra("nb_report_item");
		mToast = TeamToast.getToast(mManagerInfo);
	}
	
	protected NBReportItem getReportItem() {
		return mReportItem;
	}
	
	/**
	 * Order matters: the receiver is registered before the request goes out, so the reply can be
	 * caught.
	 */
	protected void onInitData(){
		onRegisterReceiver();
		onShowData();
		getReportFormsInfo();
	}
	
	/**
	 * Listens for one action. On TIRAMISU and later it is registered as not exported, so
	 * broadcasts from outside the app do not reach it.
	 */
	protected void onRegisterReceiver(){
		mReceiver = new MyNBManagerInfoReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mManagerInfo.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mManagerInfo.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver(){
		mManagerInfo.unregisterReceiver(mReceiver);
	}
	
	protected void onShowData(){
		mManagerInfo.onShowName(mReportItem.getTitle());
		// Appends the suffix 前 to the report time as given.
		mManagerInfo.onShowTime(mReportItem.getReport_time() + "前");
		mManagerInfo.onShowCreator(mReportItem.getCreator());
		
		// The delete button appears only when the check flag equals 2.
		if(mReportItem.getCheck_flag() == 2){
			mManagerInfo.onSetVisibility(View.VISIBLE);
		}else{
			mManagerInfo.onSetVisibility(View.GONE);
		}
	}

	protected void onShowColumnView(LinearLayout nb_container) {
		// Old rows are cleared first, so repeated refreshes do not stack duplicate columns. One
		// row is added per column id, showing its name and unit.
		nb_container.removeAllViews();
		for (int i = 0; i < mReportItem.getColumnListSize(); i++) {
			int column_id = mReportItem.getColumnListItem(i);
			NBColumnItem item = mReportItem.getColumnMap(column_id);
			
			View child = View.inflate(mManagerInfo, R.layout.include_nb_column_item, null);
			TextView item_name_text = (TextView) child.findViewById(R.id.item_name_text);
			TextView item_unit_text = (TextView) child.findViewById(R.id.item_unit_text);
			
			item_name_text.setText(item.getColumn_name());
			item_unit_text.setText(item.getColumn_unit());
			
			nb_container.addView(child);
		}
	}
	
	private void getReportFormsInfo() {
		// The progress dialog opens before the request is queued, and the matching reply handler
		// cancels it.
		mManagerInfo.onShowProgressDialog(R.string.get_processing_prompt);
		byte[] data = mJsonManager.getReportFormsInfo(mReportItem.getForm_id());
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	protected void onRevGetReportFormsInfo(String json) {
		int form_id = mJsonManager.getForm_id(json);
		// A reply with another form id is skipped entirely and leaves the dialog open.
		if (form_id == mReportItem.getForm_id()) {
			int result = mJsonManager.onRevGetReportFormsInfo(json, mReportItem);

			mManagerInfo.onCancelProgressDialog();

			// Only a result below 20000 refreshes the lists and the header; otherwise the screen
			// keeps its earlier content.
			if (result < 20000) {
				mManagerInfo.onNotifyDataSetChanged();
				onShowData();
			}
		}
	}
	
	protected void getDeleteReportForms(){
		mManagerInfo.onShowProgressDialog(R.string.audir_processing_prompt);
		byte[] data = mJsonManager.getDeleteReportForms(mReportItem.getForm_id());
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	protected void onRevDeleteReportForms(String json) {
		int form_id = mJsonManager.getForm_id(json);
		if (form_id == mReportItem.getForm_id()) {
			int result = mJsonManager.getJsonResult(json);
			mManagerInfo.onCancelProgressDialog();
			
			if(result < 20000){//删除成功
				mToast.showToast(R.string.delete_ret_ok);

				// The local cached entries are keyed by the signed-in user's team id and user id
				// together with the form id.
				int team_id = mApplication.getUserInfo().getTeamId();
				int user_id = mApplication.getUserInfo().getUserId();

				//删除本地缓存
				mApplication.getSQLiteHelper().deleteNeedItem(mApplication, team_id, user_id, mReportItem.getForm_id());
				mApplication.getSQLiteHelper().deleteManageItem(mApplication, team_id, user_id, mReportItem.getForm_id());

				// Hands the deleted form id back to the caller with result code 12004, then closes
				// the screen.
				Intent data = new Intent();
				data.putExtra("form_id", form_id);
				mManagerInfo.setResult(12004, data);
				mManagerInfo.finish();
			}else{
				mToast.showToast(R.string.delete_ret_failed);
			}
		}
	}
}

/*
 * Shows one user's daily reports in a pull-to-refresh list and lets the viewer reply through
 * SendReplyLogic. Header and footer pulls both ask ReportPersonalLogic to load data.
 * ReportPersonalReceiver, registered in onCreate and unregistered in onDestroy, calls back into
 * the protected methods when server results arrive, and these requery data and refresh the
 * adapter. The list stops its refresh animation only once the logic reports that all requested
 * data has arrived.
 */
package com.quadalix.cn.report.personal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.data.TeamApplication;

public class ReportPersonalActivity extends MyActivity implements View.OnClickListener, View.OnTouchListener, OnRefreshListner,
		SendReplyLogic.OnProgressSendReplyListener {

	public static final String Key_UserId = "UserId";
	public static final String Key_UserName = "UserName";

	private CustomListView listView;

	private TeamApplication ta;

	private ReportPersonalLogic mLogic;
	private ReportPersonalReceiver receiver;
	private SendReplyLogic mSendLogic;
	private ReportPersonalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new ReportPersonalReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From Android 13, a dynamically registered receiver must declare whether it is exported.
		// This one accepts only broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		ta = (TeamApplication) getApplication();
		setContentView(R.layout.activity_report_personal);
		init();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes an open reply input and consumes the key. It leaves the screen
				// only when no input is showing.
				if(mSendLogic.isShowing() == true){
					mSendLogic.onGoneEditText();
					isReturn = true;
				}else{
					isReturn = super.onKeyDown(keyCode, event);
				}
				break;

			default:
				isReturn = super.onKeyDown(keyCode, event);
				break;
		}
		return isReturn;
	}

	/**
	 * Reads the target user from the intent extras, with 0 as the id when the extra is missing. It
	 * then wires the list, the reply input and the adapter, and starts a header refresh.
	 */
	private void init() {
		int userId = getIntent().getIntExtra(Key_UserId, 0);
		String userName = getIntent().getStringExtra(Key_UserName);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		listView = (CustomListView) findViewById(R.id.report_data_list);
		listView.setSelector(new ColorDrawable(0));
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnTouchListener(this);
		listView.setOnRefreshListner(this);
		mLogic = new ReportPersonalLogic(this, userId);
		mSendLogic = new SendReplyLogic(this, (ResizeRelativeLayout) findViewById(R.id.resize_layout), listView);
		mSendLogic.setOnSendReplyListener(this);
		adapter = new ReportPersonalAdapter(this, mLogic, listView);
		listView.setAdapter(adapter);
		// The title name falls back from the intent extra to the staff map, and then to the id
		// itself. For example, user 42 with no name is shown as "42".
		if(userName == null || userName.trim().length() == 0){
			StaffItem si = ta.getDepartData().getStaffMap(userId);
			userName = si.getUserName();
			if(userName == null || userName.trim().length() == 0){
				userName = "" + userId;
			}
		}
		title_text.setText(getString(R.string.report_check_list_daily, userName));
		listView.onRefreshHeadView(true);
	}

	protected void setLimitHeaderLoad(){
		listView.setHeaderLock(true);
	}

	protected void setLimitFooterLoad(){
		listView.setFooterLock(true);
	}

	/**
	 * Leaves the list refreshing until ReportPersonalLogic says every pending response has come
	 * in.
	 */
	protected void onRefreshComplete(){
		if(mLogic.isGetDataOver()){
			listView.onRefreshComplete();
		}
	}

	protected void onNotifyDataSetChanged(){
		onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	protected void onShowEditText(int replyType, int reportId, View itemView, int receiverId, String receiverName){
		mSendLogic.onShowEditText(replyType, reportId, itemView, receiverId, receiverName);
	}

	/**
	 * Unlike the direct mSendLogic.onGoneEditText calls on back and touch, this also clears the
	 * typed text.
	 */
	protected void onGoneEditText(){
		mSendLogic.onGoneEditText();
		mSendLogic.clearEditText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image:
				onGoneEditText();
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onFootComplete() {
		return false;
	}

	@Override
	public void onFootLoading() {
		mLogic.loadReportData();
	}

	@Override
	public void onHeadLoading(boolean isRefresh) {
		mLogic.loadReportData();
	}

	/**
	 * Any touch on the list hides the reply input. Returning false lets the list still scroll and
	 * handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mSendLogic.onGoneEditText();
		return false;
	}

	@Override
	public void onSendMsg(int replyType, int reportId, String replyContent, int receiverId, String receiverName) {
		mLogic.sendReplyDaily(replyType, reportId, replyContent, receiverId, receiverName);
	}

	/**
	 * Hides the reply input, then opens the gallery with the images of the report at that list
	 * position, starting at index.
	 */
	protected void onStartShowBig(int index, int position){
		onGoneEditText();
		int reportId = mLogic.getReportId(position);
		ReportItem item = mLogic.getReportData(reportId);
		Intent intent = new Intent(this, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(item.getImageUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	protected void cancelReplyDialog(){
		mSendLogic.cancelReplyDialog();
	}

	protected void onRecvDailyReportOnline(int [] arr){
		mLogic.onRecvDailyReportOnline(arr);
	}

	/**
	 * Requeries replies only when the report is in this user's list, so updates for other reports
	 * do not redraw it.
	 */
	protected void onReplyDailyReport(int reportId){
		if(mLogic.contains(reportId)){
			mLogic.queryDailyReply(reportId);
			onNotifyDataSetChanged();
		}
	}

	protected void onRecvDailyReplyOnline(int reportId){
		if(mLogic.contains(reportId)){
			mLogic.queryDailyReply(reportId);
			onNotifyDataSetChanged();
		}
	}

	/**
	 * Clears data-over flag 0 before reloading, and flag 1 in the method below. onRefreshComplete
	 * then depends on these flags.
	 */
	protected void onGetDailyReportListByIdArr(){
		mLogic.setGetDataOver(0, false);
		mLogic.loadData();
	}

	protected void onGetDailyReplyListByUTime(){
		mLogic.setGetDataOver(1, false);
		mLogic.loadData();
	}

}

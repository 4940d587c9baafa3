/*
 * Runs the review screen for one day's sign records. It has a refreshable expandable list, a date
 * label with previous and next arrows backed by a calendar menu, and flag-error and flag-ok
 * actions. SignManageLogic holds the data and calls the protected methods here to update views.
 * Clicks, calendar changes and list refresh all go through one SignManageListener, which forwards
 * to the logic, the adapter or the calendar menu. The list adapter and the five calendar adapters
 * share the same logic instance.
 */
package com.quadalix.cn.sign;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.menu.CalendarMenu;
import com.quadalix.view.IphoneTreeView;
import com.quadalix.view.OnRefreshListner;

import java.util.ArrayList;

public class SignManageActivity extends MyActivity{

	private SignManageAdapter adapter;

	private View mainView;
	
	private IphoneTreeView sign_listView;
	private LinearLayout flag_opreate_layout;
	private ImageView last_image,next_image;
	private TextView select_all_text,sign_date_text,sign_no_data,sign_no_ret;
	
	private SignManageLogic mLogic;
	
	private CalendarMenu mCalendarMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The root view is kept because CalendarMenu is built with it.
        mainView = View.inflate(this, R.layout.activity_sign_manage, null);  
		setContentView(mainView);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy to pair with the registration in init.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {

		select_all_text = (TextView) findViewById(R.id.select_all_text);
		sign_no_data = (TextView) findViewById(R.id.sign_no_data);
		sign_date_text = (TextView)findViewById(R.id.sign_date_text);

		sign_listView = (IphoneTreeView) findViewById(R.id.listView);
		flag_opreate_layout = (LinearLayout)findViewById(R.id.flag_opreate_layout);

		last_image = (ImageView)findViewById(R.id.last_image);
		next_image = (ImageView)findViewById(R.id.next_image);
		sign_no_ret = (TextView)findViewById(R.id.sign_no_ret);

		// The transparent selector and null group indicator remove the default row highlight and
		// expand arrow.
		sign_listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		sign_listView.setGroupIndicator(null);
		
		SignManageListener listener = new SignManageListener();

		findViewById(R.id.back_image).setOnClickListener(listener);
		last_image.setOnClickListener(listener);
		next_image.setOnClickListener(listener);
		findViewById(R.id.flag_error).setOnClickListener(listener);
		findViewById(R.id.flag_ok).setOnClickListener(listener);
		sign_date_text.setOnClickListener(listener);
		select_all_text.setOnClickListener(listener);
		
		sign_listView.setOnRefreshListener(listener);

		mLogic = new SignManageLogic(this);
		
		// The menu receives five adapters, each built with the same logic, so calendar state and
		// the list read from one source.
		SignManageCalendarAdapter[] mAdapters = new SignManageCalendarAdapter[5];
		
		for(int i = 0;i < mAdapters.length;i++){
			mAdapters[i] = new SignManageCalendarAdapter(this, mLogic);
		}
		
		mCalendarMenu = new CalendarMenu(this, mainView, mAdapters, listener);

		adapter = new SignManageAdapter(this,mLogic,sign_listView);
		sign_listView.setAdapter(adapter);
		
		mLogic.onRegisterReceiver();
		// These run last, after the logic, adapter and receiver are all in place.
		sign_listView.onRefreshHeadView(false);
		mCalendarMenu.initData();
	}

	protected void onShowSignDate(String sign_date,int triangleVisibility){
		sign_date_text.setText(sign_date);
		// Both arrows share one visibility value, so they are always shown or hidden together.
		last_image.setVisibility(triangleVisibility);
		next_image.setVisibility(triangleVisibility);
	}

	protected void onShowOpreateVisible(int visibility){
		flag_opreate_layout.setVisibility(visibility);
	}

	protected void onShowSelectAllVisible(int visibility){
		select_all_text.setVisibility(visibility);
	}

	/**
	 * After the adapter updates, the no-result text is shown only when the adapter has zero
	 * groups.
	 */
	protected void onNotifyDataSetChanged(int How) {
		adapter.onNotifyDataSetChanged(How);
		if(adapter.getGroupCount() > 0){
			sign_no_ret.setVisibility(View.GONE);
		}else{
			sign_no_ret.setVisibility(View.VISIBLE);
		}
	}

	protected void onRefreshComplete() {
		sign_listView.onRefreshComplete();
	}
	
	protected void checkOkToError(ArrayList<Integer> handle_id_list){
		mLogic.checkOkToError(handle_id_list);
	}
	
	protected void checkErrorToOk(ArrayList<Integer> handle_id_list){
		mLogic.checkErrorToOk(handle_id_list);
	}
	
	protected boolean isToday(){
		return mLogic.isToday();	
	}
	
	protected boolean isTodayLater(){
		return mLogic.isTodayLater();	
	}
	
	/**
	 * When b is true, this hides select-all, the operate bar and the list, and shows the no-data
	 * text. When false, it shows the list again but leaves select-all and the operate bar to
	 * onShowSelectAllVisible and onShowOpreateVisible.
	 */
	protected void showTodayLater(boolean b){
		
		if(b){
			
			onShowSelectAllVisible(View.GONE);
			onShowOpreateVisible(View.GONE);
			
			sign_listView.setVisibility(View.GONE);
			sign_no_data.setVisibility(View.VISIBLE);
		}else{
			sign_listView.setVisibility(View.VISIBLE);
			sign_no_data.setVisibility(View.GONE);
		}
	}

	/**
	 * The label names the opposite action, so with everything selected it offers to deselect all.
	 */
	protected void selectedAll(boolean isSelectedAll) {
		if(isSelectedAll){
			select_all_text.setText(R.string.all_not_text);
		}else{
			select_all_text.setText(R.string.all_text);
		}
	}
	
	protected void onShowMenu(){
		mCalendarMenu.onShowMenu();
	}
	
	protected void onShowMenuNotify(int year){
		mCalendarMenu.onShowMenuNotify(year);
	}
	
	protected void getNotAuditCount(){
		adapter.getNotAuditCount();
	}
	
	private class SignManageListener implements View.OnClickListener, CalendarMenu.OnUpdateListener, OnRefreshListner{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.back_image:
				finish();
				break;
			case R.id.select_all_text:
				adapter.opreateAll();
				break;
			case R.id.sign_date_text:
				mLogic.onShowMenu();
				break;
			case R.id.last_image:
				mCalendarMenu.setLastDayCurrent();
				break;
			case R.id.next_image:
				mCalendarMenu.setNextDayCurrent();
				break;
			case R.id.flag_error:
				mLogic.checkToError();
				break;
			case R.id.flag_ok:
				mLogic.checkToOk();
				break;
			}
			
		}

		@Override
		public void onUpdateCalendar(int year, int month, int day,
				boolean isWorkDay, int index, boolean isItemClick) {
			// Only the date and the item-click flag are passed on; isWorkDay and index are
			// ignored.
			mLogic.onSetDate(year, month, day, isItemClick);
		}

		@Override
		public void onDismissMenu() {
			mLogic.onDismissMenu();
		}
		

		@Override
		public boolean onFootComplete() {
			// Always returns false.
			return false;
		}

		@Override
		public void onHeadLoading(boolean isOnFlip) {
			// A reload is requested only when isOnFlip is true.
			if (isOnFlip){
				mLogic.getDailySignedListJson();
			}
		}

		/**
		 * Footer loading does nothing on this screen.
		 */
		@Override
		public void onFootLoading() {
			
		}
	}
	
}

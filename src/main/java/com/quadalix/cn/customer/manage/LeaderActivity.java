/*
 * Abstract screen that lists a department tree, lets the user pick one staff member and offers a
 * search panel that slides in over the list. LeaderLogic holds the data and the actions; this
 * activity and its two adapters read from it, and the protected hooks let other code refresh the
 * lists, toggle the empty-search text and drive the progress dialog. Search opens in a fixed
 * order: a click on the header row starts an upward slide, and only when that slide ends is the
 * stubbed search layout inflated or shown. Back or cancel hides the panel and slides the list back
 * down. A receiver registered in init is released in onDestroy, and subclasses supply onSave.
 */
package com.quadalix.cn.customer.manage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public abstract class LeaderActivity extends MyActivity{
	
	private ViewStub search_stub;
	private LinearLayout track_layout;
	private View search_layout;
	private EditText search_edit;
	private ListView search_data_list;
	private TextView search_null_text;
	private ListView depart_data_list;
	
	private ProgressDialog mProgressDialog;
	private TextView saveBtn;
	private LeaderLogic mLogic;
	private LeaderAdapter mAdapter;
	private LeaderSearchAdapter mSearchAdapter;
	private LeaderUserListener listener;
	
	/**
	 * Set to true when the slide-up starts and to false when the slide-back starts; the back key
	 * reads it to close search instead of leaving the screen.
	 */
	private boolean isSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While searching, back is handled here without calling super, so the activity stays open
		// and only the search panel closes.
		if(keyCode == KeyEvent.KEYCODE_BACK && isSearch){
			onGoneSearchLayout();
			onReturnAnimation();
			result = false;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver that init registered, before the activity is torn down.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){
		track_layout = (LinearLayout)findViewById(R.id.track_layout);
		search_stub = (ViewStub)findViewById(R.id.search_stub);
		
		depart_data_list = (ListView)findViewById(R.id.depart_data_list);
		
		saveBtn = (TextView)findViewById(R.id.create_group_text);
		View backBtn = findViewById(R.id.back_image);
		
		listener = new LeaderUserListener();
		
		backBtn.setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);

		// The logic must exist before the adapter, because the adapter asks it for the tree size
		// on every getCount.
		mLogic = new LeaderLogic(this);
		mAdapter = new LeaderAdapter(this, mLogic);

		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);
		
		mProgressDialog = new ProgressDialog(this, listener);

		mLogic.onRegisterReceiver();
		mLogic.initData();
	}

	protected void onHideSaveBtn(){
		saveBtn.setVisibility(View.INVISIBLE);
	}
	
	public abstract void onSave(int user_id);
	
	private void showSoftInput(){
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}
	
	protected void hideSoftInput(){
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onChangedGroupView(){
		mAdapter.onChangedGroupView();
	}
	
	protected void onNotifySearchDataSetChanged(){
		// The search adapter is created only when the search panel is first opened, so before that
		// this call does nothing.
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onSetFirstSelection(){
		depart_data_list.setSelection(0);
	}
	
	protected void onShowVisibility(int type){
		// The empty-result text exists only after the search stub has been inflated, so earlier
		// calls are ignored.
		if(search_null_text != null){
			search_null_text.setVisibility(type);
		}
	}
	
	public void onShowTopAnimation(){
		// Moves track_layout up by 44dp over 300 ms, and fillAfter keeps it there; the listener's
		// onAnimationEnd then opens the search panel.
		Animation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, -new PictureLogic().dip2px(this,44));
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		track_layout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(listener);
		isSearch = true;
	}
	
	public void onReturnAnimation(){
		// Reverse slide from -44dp back to 0 with no listener, so nothing opens when it ends;
		// isSearch is cleared right away rather than at the end.
		Animation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, -new PictureLogic().dip2px(this,44), 
				Animation.ABSOLUTE, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		track_layout.startAnimation(translateAnimation);
		isSearch = false;
	}
	
	private void onGoneSearchLayout(){
		// A null layout means search was never opened, so there is nothing to reset.
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}
	
	/**
	 * The first call inflates the ViewStub and wires its views, because a stub can be inflated
	 * only once; later calls just make the kept layout visible again.
	 */
	private void onShowSearchLayout(){
		if(search_layout != null){
			search_layout.setVisibility(View.VISIBLE);
		}else{
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText)search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView)search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView)search_layout.findViewById(R.id.search_null_text);
			
			search_edit.addTextChangedListener(listener);
			search_layout.setOnClickListener(listener);
			
			// A transparent selector removes the default press highlight from search rows.
			search_data_list.setSelector(new ColorDrawable(0));
			mSearchAdapter = new LeaderSearchAdapter(this, mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// Runs the search with an empty query each time the panel opens, before focus and keyboard
		// are given to the edit field.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	/** The user cancelled the progress dialog before the reply came. */
	protected void onProgressCancel() {
	}
	
	class LeaderUserListener implements View.OnClickListener, Animation.AnimationListener, TextWatcher, AdapterView.OnItemClickListener, ProgressDialog.CancelListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.create_group_text:
				mLogic.onClickCreate();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Searches only while the field has focus, so text changes made when it is unfocused
			// do not start a search.
			if(search_edit != null){
				if(search_edit.hasFocus()){
					mLogic.onSearchList(s.toString());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			switch (arg0.getId()) {
			case R.id.depart_data_list:
				// Row 0 of the department list is the adapter's header, so tree rows are shifted
				// by one; for example, position 3 becomes tree index 2, and a click on the header
				// itself is ignored.
				if(pos -1 >= 0){
					mLogic.onItemClick(pos -1);
				}
				break;
			case R.id.search_data_list:
				// The search list has no header row, so its position is passed unchanged.
				mLogic.onSearchItemClick(pos);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCancel(String arg0) {
			mProgressDialog.cancelDialog();
			onProgressCancel();
		}
		
		
	}
}

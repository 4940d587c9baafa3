/*
 * Hosts the contact picker: a grouped expandable list with an alphabet index bar, a floating
 * letter overlay added straight to the window, and a search panel inflated from a ViewStub on
 * first use. One inner listener receives every UI callback and hands data work to CttSelectLogic,
 * which calls back through the protected onNotify, onRefresh and onShow methods. Opening search
 * takes two steps: the data layout slides up 44 dp, and only when that animation ends is the panel
 * shown.
 */
package com.quadalix.cn.customer.contacts;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.IndexLabView;
import com.quadalix.view.IphoneTreeView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class CttSelectActivity extends MyActivity {
	
	private IphoneTreeView iphone_view;
	private IndexLabView index_lab;

	/**
	 * Floating letter shown while dragging the index bar; it lives in the window manager, not the
	 * layout, so onDestroy must remove it.
	 */
	private TextView windLayout;
	
	private View search_layout;
	private ViewStub search_stub;
	private EditText search_edit;
	private ListView search_data_list;
	private TextView search_null_text;
	
	private LinearLayout data_layout;
	
	private CttSelectAdapter mAdapter;
	private CttSelectListener listener;
	private CttSearchAdapter mSearchAdapter;

	private CttSelectLogic mLogic;
	
	/**
	 * True from the start of the slide-up until onReturnAnimation; onKeyDown uses it to turn back
	 * into closing search.
	 */
	private boolean isSearch;
	/**
	 * Set when a pull-to-refresh starts and cleared by onRefreshComplete; while set, the search
	 * animation is refused.
	 */
	private boolean isHeadLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctt_select);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// While search is open, back closes the panel and slides the list down instead of reaching
		// the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			onReturnAnimation();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Removes the overlay added in init so the window does not keep a view of a finished
		// activity.
		getWindowManager().removeView(windLayout);
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		iphone_view = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
		index_lab = (IndexLabView) findViewById(R.id.index_lab);
		iphone_view.setSelector(new ColorDrawable(0));
		
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		data_layout = (LinearLayout) findViewById(R.id.data_layout);
		
		iphone_view.setTitleView(View.inflate(this, R.layout.list_contacts_group, null));
		iphone_view.setGroupIndicator(null);
		
		windLayout = (TextView) View.inflate(this,
				R.layout.smallwindow, null);
		
		// Not focusable and not touchable, so the overlay never takes key focus or touches from
		// the list beneath it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		getWindowManager().addView(windLayout, params);
		
		listener = new CttSelectListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		iphone_view.setOnRefreshListener(listener);
		index_lab.setOnIndexLabViewListener(listener);
		
		iphone_view.setOnChildClickListener(listener);
		
		// Order matters: the adapter reads from mLogic, initData must fill the data before
		// getLabList feeds the index bar, and onRefreshHeadView comes after the adapter is
		// attached.
		mLogic = new CttSelectLogic(this);
		mAdapter = new CttSelectAdapter(this, iphone_view, mLogic);
		iphone_view.setAdapter(mAdapter);
		mLogic.initData();
		index_lab.setLabs(mLogic.getLabList());
		iphone_view.onRefreshHeadView(true);
	}

	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onRefreshComplete(){
		isHeadLoading = false;
		iphone_view.onRefreshComplete();
	}
	
	protected void onSetSelectedGroup(int index){
		iphone_view.setSelectedGroup(index);
	}

	/**
	 * search_null_text and mSearchAdapter stay null until the search stub is inflated, so these
	 * calls do nothing before the first search.
	 */
	protected void onShowVisibility(int visibility){
		if(search_null_text != null){
			search_null_text.setVisibility(visibility);
		}
	}
	
	protected void onNotifySearchDataSetChanged(){
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onShowTopAnimation(){
		if(!isHeadLoading){
			// Slides the data layout up by 44 dp over 300 ms; setFillAfter keeps it there, and the
			// listener opens the search panel when it ends.
			Animation alphaAnimation = new TranslateAnimation(0,0, 0, -new PictureLogic().dip2px(this, 44));
	        alphaAnimation.setDuration(300);
	        alphaAnimation.setFillAfter(true);
	        data_layout.startAnimation(alphaAnimation);
	        alphaAnimation.setAnimationListener(listener);
	        isSearch = true;
		}
	}
	
	protected void onReturnAnimation(){
		// Reverse of the slide-up, from -44 dp back to 0, with no listener attached.
		Animation alphaAnimation = new TranslateAnimation(0,0, -new PictureLogic().dip2px(this, 44), 0);
	    alphaAnimation.setDuration(300);
	    alphaAnimation.setFillAfter(true);
	    data_layout.startAnimation(alphaAnimation);
	    isSearch = false;
	}
	
	private void onShowSearchLayout(){
		// The stub is inflated and wired only once; later calls just make the panel visible again.
		// Every call then resets the search with an empty query, focuses the field and shows the
		// keyboard.
		if(search_layout != null){
			search_layout.setVisibility(View.VISIBLE);
		}else{
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			
			search_edit.addTextChangedListener(listener);
			
			search_layout.setOnClickListener(listener);
			
			mSearchAdapter = new CttSearchAdapter(this, mLogic, search_data_list);
			search_data_list.setAdapter(mSearchAdapter);
			
			search_data_list.setOnItemClickListener(listener);
		}
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}

	private void onGoneSearchLayout(){
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			// Clearing the text fires the TextWatcher, which runs onSearchList with an empty
			// query.
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}
	
	private void showSoftInput() {
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private void hideSoftInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}
	
	/**
	 * One object serves every listener interface; the click and index callbacks switch on the view
	 * id, ignoring unknown ids.
	 */
	class CttSelectListener implements View.OnClickListener, OnRefreshListner,
	IndexLabView.OnIndexLabViewListener,ExpandableListView.OnChildClickListener,Animation.AnimationListener,TextWatcher,AdapterView.OnItemClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				CttSelectActivity.this.finish();
				break;
			case R.id.search_layout:
				onShowTopAnimation();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
		        onReturnAnimation();
		        hideSoftInput();
				break;

			default:
				break;
			}
		}

		@Override
		public void onSelected(View v, String CharLab, int index) {
			switch (v.getId()) {
			case R.id.index_lab:
				// Shows the dragged letter in the overlay and moves the list to its group;
				// onCancel hides the overlay again.
				windLayout.setVisibility(View.VISIBLE);
				windLayout.setText(CharLab);
				mLogic.onSetSelection(CharLab);
				break;

			default:
				break;
			}
		}

		@Override
		public void onCancel(View v) {
			switch (v.getId()) {
			case R.id.index_lab:
				windLayout.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}

		@Override
		public void onHeadLoading(boolean isRefresh) {
			isHeadLoading = true;
			mLogic.onHeadLoading();
		}

		@Override
		public boolean onFootComplete() {
			// Footer loading is not supported: this reports false and onFootLoading does nothing.
			return false;
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			mLogic.onChildClick(groupPosition,childPosition);
			// Returning true marks the child click as handled.
			return true;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Only onShowTopAnimation attaches this listener, so the panel appears once the
			// slide-up finishes.
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each text change re-runs the search with the whole current text.
			mLogic.onSearchList(s.toString());
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideSoftInput();
			mLogic.onItemClick(position);
			// Closing the panel and sliding the list back are deferred 300 ms on the list's
			// handler, after the selection has been passed to the logic.
			parent.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onGoneSearchLayout();
				    onReturnAnimation();
				}
			}, 300);
		}
		
	}
}

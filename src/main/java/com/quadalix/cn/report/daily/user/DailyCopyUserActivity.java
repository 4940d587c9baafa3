/*
 * Hosts the daily-report copy-recipient picker, made of a department and staff tree list, a strip
 * of already selected staff, a group row and a search panel inflated lazily from a ViewStub. One
 * inner listener handles clicks, item clicks, text changes and animation end, and passes each
 * event to DailyCopyUserLogic. The logic calls back into the protected on* methods to refresh the
 * adapters and the strip. Opening search slides the top layout up by 44dp, and the search panel is
 * shown only when that animation ends; Back or cancel hides the panel and slides the layout back.
 */
package com.quadalix.cn.report.daily.user;

import android.graphics.Color;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.select.StaffTreeActivity;
import com.quadalix.crm.R;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class DailyCopyUserActivity extends StaffTreeActivity {
	
	public static final int Select_RequestCode = 100;
	public static final int Select_ResultCode = 1001;

	private CreateGroupListener listener;
	private DailyCopyUserLogic mLogic;
	private ViewStub search_stub;
	private View search_layout;
	private LinearLayout create_group_layout;
	private ListView depart_data_list;
	private LinearLayout group_layout;
	private DailyCopyUserAdapter mAdapter;
	private ListView search_data_list;
	private DailyCopySearchUserAdapter mSearchAdapter;
	private TextView search_null_text;
	private EditText search_edit;
	/**
	 * Set when the slide-up starts and cleared by the return slide; while it is set, Back closes
	 * search instead of leaving the activity.
	 */
	private boolean isSearch;
	
	private View pic_data;
	private GridView pic_data_grid;
	private DailyCopySelectedAdapter adapter;
	private LinearLayout pic_data_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_copy);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, Back hides the panel and reverses the slide, and super is skipped so
		// the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			onReturnAnimation();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the receiver registered in init before the activity is torn down.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * The logic is created before the adapters, because they read its tree data. Both adapters are
	 * attached before the receiver is registered and before initData, so any refresh that reaches
	 * onNotifyDataSetChanged or onNotifyDataSetAddChanged finds them non-null.
	 */
	private void init(){
		listener = new CreateGroupListener();
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		create_group_layout = (LinearLayout) findViewById(R.id.create_group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
	
		group_layout = (LinearLayout) findViewById(R.id.group_layout);
		
		pic_data = findViewById(R.id.gallery_pic_data_include);
		pic_data_grid = (GridView) pic_data.findViewById(R.id.pic_data_grid);
		pic_data_layout = (LinearLayout) pic_data.findViewById(R.id.pic_data_layout);
		
		mLogic = new DailyCopyUserLogic(this);
		mAdapter = new DailyCopyUserAdapter(this ,mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);
		
		adapter = new DailyCopySelectedAdapter(this, mLogic, pic_data_grid);
		pic_data_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pic_data_grid.setAdapter(adapter);
		pic_data_grid.setOnItemClickListener(listener);
		// Starting column count only; onShowNumColumns replaces it whenever the selection strip is
		// refreshed.
		pic_data_grid.setNumColumns(10);
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		findViewById(R.id.create_group_text).setOnClickListener(listener);
		
		mLogic.onRegisterReceiver();
		mLogic.initData();
		
		mLogic.addGroupView(group_layout, listener);
		
	}
	
	/**
	 * Slides the top layout up by 44dp over 300ms and holds it there with fillAfter. The
	 * listener's onAnimationEnd then opens the search panel.
	 */
	protected void onShowTopAnimation() {
		Animation animation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, 44));
		animation.setDuration(300);
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		animation.setAnimationListener(listener);
		isSearch = true;
	}
	
	/**
	 * Reverses the slide. No listener is attached, so nothing runs when it ends.
	 */
	protected void onReturnAnimation() {
		Animation animation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(this, 44), 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		isSearch = false;
	}
	
	/**
	 * A ViewStub can be inflated only once, so the first call inflates it and wires the views, and
	 * later calls only make the cached layout visible.
	 */
	private void onShowSearchLayout(){
		if (search_layout != null) {
			search_layout.setVisibility(View.VISIBLE);
		} else {
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			search_edit.addTextChangedListener(listener);
			search_layout.setOnClickListener(listener);
			mSearchAdapter = new DailyCopySearchUserAdapter(this, mLogic.getSearchList(), mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// Runs the search with an empty query each time the panel opens, then focuses the field
		// and raises the keyboard.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}
	
	/**
	 * The null check is needed because the search views do not exist until the panel has been
	 * opened once.
	 */
	protected void onShowVisibility(int visibility) {
		if (search_null_text != null) {
			search_null_text.setVisibility(visibility);
		}
	}
	
	private void showSoftInput() {
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private void hideSoftInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}
	
	/**
	 * Does nothing before the first opening. Clearing the text triggers the TextWatcher, which
	 * searches only while the field has focus.
	 */
	private void onGoneSearchLayout(){
		if (search_layout != null) {
			search_layout.setVisibility(View.GONE);
			search_null_text.setVisibility(View.GONE);
			search_edit.setText("");
			hideSoftInput();
		}
	}
	
	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}
	
	protected void onNotifySearchDataSetChanged() {
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onChangedGroupView() {
		mLogic.addGroupView(group_layout, listener);
	}
	
	/**
	 * Resizes the strip to the current selection and hides it entirely when nothing is selected.
	 */
	protected void onNotifyDataSetAddChanged() {
		adapter.onShowNumColumns(pic_data_layout);
		if (mLogic.getTreeData().getSelectListSize() > 0) {
			pic_data.setVisibility(View.VISIBLE);
		} else {
			pic_data.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A single instance serves every view, so each callback routes by the id of the view or parent
	 * that fired it.
	 */
	private class CreateGroupListener implements View.OnClickListener, Animation.AnimationListener, TextWatcher,
			AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_layout:
				onShowTopAnimation();
				break;
			case R.id.back_image:
				finish();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;
				
			case R.id.create_group_text:
				mLogic.onClickCreate();
				break;
			case R.id.group_name_text:
				// The tag of a group-name view is sent as a string to identify the group, so these
				// views must carry a non-null tag.
				mLogic.onClickGroupView(v.getTag().toString());
				break;

			default:
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}

		@Override
		public void onAnimationStart(Animation paramAnimation) {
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
			// Text changes made while the field lacks focus do not start a search.
			if(search_edit.hasFocus()){
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// All three lists share this listener, and each position is relative to the adapter of
			// the list that was clicked.
			switch (parent.getId()) {
			case R.id.depart_data_list:
				mLogic.onItemClick(position);
				break;
			case R.id.search_data_list:
				mLogic.onSearchItemClick(position);
				break;
			case R.id.pic_data_grid:
				mLogic.onPicItemClick(position);
				break;
			}			
		}
	}
}

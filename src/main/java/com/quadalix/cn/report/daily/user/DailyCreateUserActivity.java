/*
 * Activity for picking staff and departments from a tree, with a strip of chosen people and a
 * search panel that slides in. init wires every view to one CreateGroupListener and hands data
 * work to DailyCreateUserLogic, which calls back through the protected notify methods. Tapping the
 * search row in the list header slides the page up; when that slide ends the search panel is
 * inflated or shown. Back or cancel hides the panel and slides the page down again. The logic's
 * receiver is registered in init and unregistered in onDestroy, so the two calls stay paired.
 */
package com.quadalix.cn.report.daily.user;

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

public class DailyCreateUserActivity extends StaffTreeActivity {

	/**
	 * Title view; its text is set by the logic through showTitleString.
	 */
	private TextView tilte_text;

	private LinearLayout create_group_layout;
	private ListView depart_data_list;

	private View pic_data;
	private LinearLayout pic_data_layout;
	private GridView pic_data_grid;

	private ViewStub search_stub;
	private View search_layout;
	private ListView search_data_list;
	private EditText search_edit;
	private TextView search_null_text;

	/**
	 * True from the start of the upward slide until onReturnAnimation; it decides whether Back
	 * closes search or goes to the superclass.
	 */
	private boolean isSearch;

	private DailyCreateUserAdapter mAdapter;
	private DailyCreateSearchAdapter mSearchAdapter;
	private DailyCreateSelectedUserAdapter adapter;
	private DailyCreateUserLogic mLogic;
	private CreateGroupListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_user_daily);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While search is open, Back only closes the panel and slides the page down, and returning
		// false keeps the key from closing the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && isSearch){
			onGoneSearchLayout();
			onReturnAnimation();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * The logic is built before the adapters because both adapters read it. initData runs last,
	 * after the receiver is registered and all views and adapters exist.
	 */
	private void init(){
		tilte_text = (TextView) findViewById(R.id.group_tilte_text);

		search_stub = (ViewStub) findViewById(R.id.search_stub);
		create_group_layout = (LinearLayout) findViewById(R.id.create_group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);

		pic_data = findViewById(R.id.gallery_pic_data_include);
		pic_data_grid = (GridView) pic_data.findViewById(R.id.pic_data_grid);
		pic_data_layout = (LinearLayout) pic_data.findViewById(R.id.pic_data_layout);

		listener = new CreateGroupListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_group_text).setOnClickListener(listener);

		mLogic = new DailyCreateUserLogic(this);

		mAdapter = new DailyCreateUserAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);

		adapter = new DailyCreateSelectedUserAdapter(this, mLogic, pic_data_grid);
		// A transparent selector, so tapped grid cells show no highlight.
		pic_data_grid.setSelector(new ColorDrawable(0));
		pic_data_grid.setAdapter(adapter);
		pic_data_grid.setOnItemClickListener(listener);
		pic_data_grid.setNumColumns(10);
		adapter.onShowNumColumns(pic_data_layout);

		mLogic.onRegisterReceiver();
		mLogic.initData();
	}

	public void showTitleString(String title){
		tilte_text.setText(title);
	}

	private void showSoftInput(){
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private void hideSoftInput(){
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}

	protected void onChangedGroupView() {
		mAdapter.onChangedGroupView();
	}

	public void onShowTopAnimation(){
		// Slides the page up by 44dp over 300ms. setFillAfter keeps it at the raised position
		// after the animation ends.
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, 44));
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		create_group_layout.startAnimation(translateAnimation);
		// Only the upward slide gets the listener, so only its end opens the search panel; the
		// return slide has none and ends quietly.
		translateAnimation.setAnimationListener(listener);
		isSearch = true;
	}

	public void onReturnAnimation(){
		Animation translateAnimation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(this, 44), 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		create_group_layout.startAnimation(translateAnimation);
		isSearch = false;
	}

	/**
	 * The stub is inflated on first use only; later calls just show the kept panel. Each opening
	 * then runs an empty search, focuses the field and raises the keyboard.
	 */
	private void onShowSearchLayout(){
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

			mSearchAdapter = new DailyCreateSearchAdapter(DailyCreateUserActivity.this, mLogic.getSearchList(), mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}

	/**
	 * The null check covers calls made before the stub has been inflated.
	 */
	protected void onShowVisibility(int visibility) {
		if(search_null_text != null){
			search_null_text.setVisibility(visibility);
		}
	}

	/**
	 * Does nothing until the panel has been inflated once. Clearing the text and hiding the
	 * empty-result label makes the next opening start blank.
	 */
	private void onGoneSearchLayout(){
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}

	/**
	 * Shows the chosen-people strip only while at least one entry is selected. For example, a
	 * selection size of 0 hides it.
	 */
	protected void onNotifyDataSetAddChanged() {
		adapter.onShowNumColumns(pic_data_layout);
		if(mLogic.getTreeData().getSelectListSize() > 0){
			pic_data.setVisibility(View.VISIBLE);
		}else{
			pic_data.setVisibility(View.GONE);
		}
	}

	protected void onNotifySearchDataSetChanged() {
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One object serves as click, animation-end, text and item-click listener for this screen.
	 */
	class CreateGroupListener implements View.OnClickListener, Animation.AnimationListener, TextWatcher, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.create_group_text:
				mLogic.onClickCreate();
				break;
			case R.id.back_image:
				DailyCreateUserActivity.this.finish();
				break;
			// Cancel does the same as Back during search, then hides the keyboard once more.
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				hideSoftInput();
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Text changes go to the search only while the field has focus.
			if(search_edit.hasFocus()){
				mLogic.onSearchList(arg0.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Which list was tapped is told apart by its view id.
			switch (arg0.getId()) {
			case R.id.depart_data_list:
				// Row 0 of this list is the header, so the tree index is one less: tapping row 3
				// selects tree entry 2.
				mLogic.onItemClick(arg2 - 1);
				break;
			case R.id.search_data_list:
				mLogic.onSearchItemClick(arg2);
				break;
			case R.id.pic_data_grid:
				mLogic.onPicItemClick(arg2);
				break;
			}
		}

	}
}

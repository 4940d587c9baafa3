/*
 * Serves as an abstract screen for picking users from a department tree, with a search mode and a
 * strip of already-selected users. onCreate inflates the layout, and init wires the tree list, the
 * selected-user grid and their adapters to one UserSelectLogic. It also registers the logic's
 * receiver, which onDestroy unregisters. The protected onNotify and onShow methods refresh single
 * views when called. Tapping the search bar slides the title bar up, and only when that animation
 * ends is the search view shown; back or cancel hides it and slides the bar down. The chosen ids
 * reach the subclass through onClickSave and onSelectedUserList.
 */
package com.quadalix.cn.user.select;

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

import com.quadalix.cn.depart.select.StaffSelectActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public abstract class UserSelectActivity extends StaffSelectActivity {
	private TextView group_tilte_text;
	private TextView create_group_text;
	private TextView search_null_text;
	private EditText search_edit;
	private View searchView;
	private View pic_data;
	
	private ListView depart_data_list;
	private GridView pic_data_grid;
	private ListView search_list;
	private LinearLayout group_layout;
	private LinearLayout create_group_layout;
	private LinearLayout pic_data_layout;
	
	private UserSelectAdapter adapter;
	private SelectedAdapter userAdapter;
	private UserSelectSearchAdapter searchAdapter;
	
	private UserSelectLogic mLogic;
	private MyListener listener;
	
	/**
	 * True from the start of the slide-up animation until onReturnAnimation runs; onKeyDown reads
	 * it to decide what back does.
	 */
	private boolean isSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, back closes the search instead of leaving the screen; super is skipped,
		// so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			onReturnAnimation();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the activity is torn down, pairing with
		// onRegisterReceiver in init.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){
		listener = new MyListener();
		
		group_tilte_text = (TextView) findViewById(R.id.group_tilte_text);
		create_group_text = (TextView) findViewById(R.id.create_group_text);
		create_group_layout = (LinearLayout) findViewById(R.id.create_group_layout);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		pic_data = findViewById(R.id.gallery_pic_data_include);
		pic_data_grid = (GridView) pic_data.findViewById(R.id.pic_data_grid);
		pic_data_layout = (LinearLayout) pic_data.findViewById(R.id.pic_data_layout);
		
		// The logic is created before the adapters, because each adapter reads its data through
		// it.
		mLogic = new UserSelectLogic(this);
		adapter = new UserSelectAdapter(this, mLogic);
		depart_data_list.setAdapter(adapter);
		depart_data_list.setOnItemClickListener(listener);
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		create_group_text.setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		
		userAdapter = new SelectedAdapter(this, mLogic, pic_data_grid);
		pic_data_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pic_data_grid.setAdapter(userAdapter);
		pic_data_grid.setOnItemClickListener(listener);
		// This is only a starting column count; onShowNumColumns later replaces it with the number
		// of selected users.
		pic_data_grid.setNumColumns(10);
		
		// Registration, data loading and group views come last, after every adapter and view they
		// may refresh exists.
		mLogic.onRegisterReceiver();
		mLogic.initData();
		mLogic.addGroupView(group_layout, listener);
	}
	
	private void onShowTopAnimation() {
		int toHeight = 44;// 移动高度
		Animation animation = null;
		// 向上移出标题栏
		animation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, toHeight));
		animation.setDuration(300);
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		// The listener's onAnimationEnd opens the search layout, so the search view appears only
		// after the bar has moved.
		animation.setAnimationListener(listener);
		isSearch = true;
	}
	
	private void onReturnAnimation(){
		int toHeight = 44;// 移动高度
		Animation animation = null;
		// 从上方移回原位
		animation = new TranslateAnimation(0, 0,
				-new PictureLogic().dip2px(this, toHeight), 0);
		animation.setDuration(300);// 设置动画时长
		animation.setFillAfter(true);// 保持动画结束状态
		create_group_layout.startAnimation(animation);
		isSearch = false;
	}
	
	private void onShowSearchLayout(){
		// A ViewStub can inflate only once, so the first call inflates it and wires the search
		// widgets, and later calls just make the kept view visible.
		if (searchView != null) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			ViewStub search_stub = (ViewStub) findViewById(R.id.search_stub);
			searchView = search_stub.inflate();
			searchView.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) searchView.findViewById(R.id.search_edit);
			search_list = (ListView) searchView.findViewById(R.id.search_data_list);
			search_null_text = (TextView) searchView.findViewById(R.id.search_null_text);
			search_edit.addTextChangedListener(listener);
			searchView.setOnClickListener(listener);
			searchAdapter = new UserSelectSearchAdapter(this, mLogic);
			search_list.setAdapter(searchAdapter);
			search_list.setOnItemClickListener(listener);
		}
		// An empty query resets the results each time search opens, matching the text cleared by
		// onGoneSearchLayout.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}
	
	protected void onShowVisibility(int visibility) {
		// The text view exists only after the stub is inflated, so calls made before the first
		// search are ignored.
		if(search_null_text != null ){
			search_null_text.setVisibility(visibility);
		}
	}
	
	private void showSoftInput() {
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private void hideSoftInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}

	private void onGoneSearchLayout(){
		// Does nothing if search was never opened; otherwise it hides the view, clears the query
		// and closes the keyboard.
		if (searchView != null) {
			searchView.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}
	
	protected void onShowSelectUser(int size){
		// The selected strip is shown only when at least one user is selected, for example size 0
		// hides it.
		if(size > 0){
			pic_data.setVisibility(View.VISIBLE);
		}else{
			pic_data.setVisibility(View.GONE);
		}
	}
	
	protected void onNotifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	
	protected void onChangedGroupView(){
		mLogic.addGroupView(group_layout, listener);
	}
	
	protected void onSetFirstSelection(){
		depart_data_list.setSelection(0);
	}
	
	protected void onNotifyDataSetAddChanged() {
		// Resizes the selected grid to the current selected count rather than only redrawing it.
		userAdapter.onShowNumColumns(pic_data_layout);
	}
	
	protected void onNotifySearchDataSetChanged(){
		if(searchAdapter != null){
			searchAdapter.notifyDataSetChanged();
		}
	}
	
	public final void onShowTitle(int title){
		group_tilte_text.setText(title);
	}
	
	/**
	 * Receives the final list of chosen user ids from onClickSave.
	 */
	public abstract void onSelectedUserList(ArrayList<Integer> userIds);

	protected void onShowCreate(int size){
		onShowSelectUser(size);
	}

	protected void onClickSave(ArrayList<Integer> list){
		onSelectedUserList(list);
	}
	
	/**
	 * One instance serves as click, animation, text and item-click listener, and tells sources
	 * apart by view id.
	 */
	class MyListener implements View.OnClickListener , Animation.AnimationListener, TextWatcher, AdapterView.OnItemClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break; 
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;
			case R.id.search_layout:
				onShowTopAnimation();
				break;
			case R.id.create_group_text:
				mLogic.onClickCreate();
				break;
			case R.id.group_name_text:
				// Group name views must carry a non-null tag, because its string form is what the
				// logic receives.
				mLogic.onClickGroupView(v.getTag().toString());
				break;
				
			default:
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
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Queries run only while the search box has focus.
			if (search_edit.hasFocus()) {
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The AdapterView's id picks which list was tapped, and the row position is passed on
			// to the matching logic method.
			switch (arg0.getId()) {
			case R.id.depart_data_list:
				mLogic.onItemClick(arg2);
				break;
			case R.id.search_data_list:
				mLogic.onSearchItemClick(arg2);
				break;
			case R.id.pic_data_grid:
				mLogic.onPicItemClick(arg2);
				break;

			default:
				break;
			}
		}
		
	}
	
}

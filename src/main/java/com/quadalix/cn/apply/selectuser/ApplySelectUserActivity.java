/*
 * Lets the user pick one user from a department tree, with a search panel that opens after the
 * header slides up. onCreate builds the views, creates the logic object, registers its receiver,
 * loads data and adds the group views. One inner listener handles clicks, list item clicks, search
 * text changes and the header animation, and passes list, group and search events to the logic
 * object. Opening search slides the header up and shows the lazily inflated panel only when that
 * animation ends. Closing search clears and hides the panel, hides the keyboard and slides the
 * header back.
 */
package com.quadalix.cn.apply.selectuser;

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

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class ApplySelectUserActivity extends MyActivity{

	/**
	 * These are intent extra keys and values shared with callers. Of them, this activity reads
	 * only Value_Title_Text.
	 */
	public static final String Select_Type = "Type";
	public static final String Value_Title_Text = "title_text";
	public static final String Value_Select_StaffId = "StaffId";

	public static final String Value_Apply_StaffId = "ApplyStaffId";


	public static final int Select_Staff = 2;
	public static final int Select_User = 0;

	public static final int Select_Next_User = 1;

	public static final int Select_RequestCode = 100;
	public static final int Select_ResultCode = 101;


	private LinearLayout create_group_layout,group_layout;
	private ListView depart_data_list;
	private View search_layout;
	private TextView search_null_text;
	private ViewStub search_stub;
	private EditText search_edit;
	private ApplySelectUserAdapter mAdapter;
	private ApplySearchUserAdapter mSearchAdapter;
	private ListView search_data_list;
	private CreateGroupListener listener;
	private ApplySelectUserLogic mLogic;
	/**
	 * This is set when the slide-up starts and cleared when the header slides back. The Back key
	 * checks it.
	 */
	private boolean isSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_apply);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, Back closes the panel and slides the header back, and super.onKeyDown
		// is never reached, so the activity is not finished.
		if(keyCode == KeyEvent.KEYCODE_BACK && isSearch){
			onGoneSearchLayout();
			onReturnAnimation();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the onRegisterReceiver call in init.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		listener = new CreateGroupListener();
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		TextView tilte_text = (TextView) findViewById(R.id.group_tilte_text);
		create_group_layout = (LinearLayout) findViewById(R.id.create_group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);

		String title = getIntent().getStringExtra(Value_Title_Text);
		tilte_text.setText(title);
		// The logic must exist before the adapter, which reads its tree data and staff id for
		// every row.
		mLogic = new ApplySelectUserLogic(this);
		mAdapter = new ApplySelectUserAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		mLogic.onRegisterReceiver();
		mLogic.initData();
		// The shared listener is passed in so the views added to group_layout can use it. The
		// group_name_text case in onClick reads such a view's tag.
		mLogic.addGroupView(group_layout, listener);
	}

	public void onShowTopAnimation() {
		// Slides the header up by 44dp over 300 ms. fillAfter keeps it in the moved position, and
		// the listener's onAnimationEnd then shows the search panel.
		Animation mAnimation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, 44.0f));
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		create_group_layout.startAnimation(mAnimation);
		mAnimation.setAnimationListener(listener);
		// The flag is set before the animation ends. If Back is pressed during the first slide,
		// onGoneSearchLayout finds no inflated panel and does nothing.
		isSearch = true;
    }
	
	public void onReturnAnimation() {
		// Runs the same 44dp move in reverse. No listener is attached, so nothing runs when it
		// ends.
		Animation mAnimation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(this, 44.0f), 0);
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		create_group_layout.startAnimation(mAnimation);
		isSearch = false;
	}

	class CreateGroupListener implements View.OnClickListener,Animation.AnimationListener,TextWatcher,AdapterView.OnItemClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.search_layout:
				onShowTopAnimation();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;
			case R.id.group_name_text:
				// The view's tag identifies which group was clicked.
				mLogic.onClickGroupView(v.getTag().toString());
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
		public void beforeTextChanged(CharSequence text, int start, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// A search runs only for text changes made while the field has focus.
			if(search_edit.hasFocus()){
				mLogic.onSearchList(text.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The same listener serves both lists, so the parent's id decides which logic method
			// receives the position.
			switch (parent.getId()) {
			case R.id.depart_data_list:
				mLogic.onItemClick(position);
				break;
			case R.id.search_data_list:
				mLogic.onSearchItemClick(position);
				break;
			}
		}
		
	}
	
	private void onShowSearchLayout(){
		// The stub is inflated only on first use. Later openings just make the existing panel
		// visible again.
		if (search_layout != null) {
			search_layout.setVisibility(View.VISIBLE);
		} else {
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText)search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			search_edit.addTextChangedListener(listener);
			search_layout.setOnClickListener(listener);
			// The search adapter gets the logic's search list object itself, so results update
			// whenever onNotifySearchDataSetChanged is called.
			mSearchAdapter = new ApplySearchUserAdapter(this, mLogic.getSearchList(), mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// Every opening starts a search for the empty string, then focuses the field and shows the
		// keyboard.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}
	
	protected void onShowVisibility(int visibility){
		// The empty-result text exists only after the stub is inflated, so earlier calls are
		// ignored.
		if(search_null_text != null){
			search_null_text.setVisibility(visibility);
		}
	}
	
	private void showSoftInput(){
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}
	
	protected void hideSoftInput(){
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
	}
	
	private void onGoneSearchLayout(){
		// Back or cancel may arrive before the panel is ever inflated; nothing is done in that
		// case.
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			search_null_text.setVisibility(View.GONE);
			// Clearing the text means the next opening starts with an empty field.
			search_edit.setText("");
			hideSoftInput();
		}
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onSetFirstSelection(){
		depart_data_list.setSelection(0);
	}

	protected void onNotifySearchDataSetChanged() {
		// The search adapter exists only after the panel's first inflation.
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onChangedGroupView() {
		mLogic.addGroupView(group_layout, listener);
	}
}

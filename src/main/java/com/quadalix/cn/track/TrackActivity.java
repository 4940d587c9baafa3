/*
 * Screen that lists a department tree with the tracking status of each staff member and offers a
 * search overlay above it. init builds TrackLogic, attaches TrackAdapter, registers the logic's
 * receiver and loads data; TrackLogic then calls back into the protected methods here to refresh
 * lists, stop the refresh header or show the empty-search text. Tapping the search row calls
 * onShowTopAnimation, which slides track_layout up; when that slide ends, onShowSearchLayout
 * inflates or shows the overlay. Cancel or back hides the overlay and slides the list down again.
 * One TrackListener handles clicks, animation ends, text changes, item taps and pull-to-refresh.
 */
package com.quadalix.cn.track;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.set.SetTrackActivity;
import com.quadalix.cn.track.manage.TrackTreeActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class TrackActivity extends TrackTreeActivity {

	private TrackListener listener;
	private TrackLogic mLogic;

	private TrackAdapter mAdapter;
	private SearchTrackAdapter mSearchAdapter;

	private View search_layout;
	private TextView search_null_text;
	private EditText search_edit;
	private ListView search_data_list;
	private ViewStub search_stub;

	private TextView set_text;

	private CustomListView depart_data_list;
	private LinearLayout track_layout;
	/**
	 * Time of the last list item tap; the back key and back image do nothing for 5000 ms after it.
	 */
	private long click_time;
	/**
	 * True from the start of the slide-up until onReturnAnimation; the back key uses it to close
	 * the search instead of leaving.
	 */
	private boolean isSearch;
	/**
	 * True while a header refresh runs; onShowTopAnimation does nothing while it is set.
	 */
	private boolean isHeadLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results, such as from SetTrackActivity started with request code 1, are forwarded to the
		// logic.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A back press within 5000 ms of the last item tap is dropped and returns false; e.g.
			// tap at 0 ms and back at 3000 ms is ignored, back at 6000 ms is handled.
			if(System.currentTimeMillis() - click_time > 5000){
				// In search mode back closes the overlay and slides the list down, and it still
				// returns false.
				if(isSearch){
					onGoneSearchLayout();
					onReturnAnimation();
				}else{
					isBack = super.onKeyDown(keyCode, event);
				}
			}
			break;
		default:
			isBack = super.onKeyDown(keyCode, event);
			break;
		}
		return isBack;
	}

	@Override
	protected void onDestroy() {
		// Pairs with onRegisterReceiver in init and runs before super.onDestroy.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		listener = new TrackListener();
		findViewById(R.id.back_image).setOnClickListener(listener);

		set_text = (TextView) findViewById(R.id.set_text);
		set_text.setVisibility(View.VISIBLE);
		set_text.setOnClickListener(listener);

		track_layout = (LinearLayout) findViewById(R.id.track_layout);
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		depart_data_list = (CustomListView) findViewById(R.id.depart_data_list);
		// TrackLogic must exist before TrackAdapter, whose getCount reads the logic's tree data.
		mLogic = new TrackLogic(this);
		depart_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new TrackAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);
		depart_data_list.setOnRefreshListner(listener);
		// The receiver and data load start only after mAdapter is attached, so
		// onNotifyDataSetChanged finds an adapter when the logic calls it.
		mLogic.onRegisterReceiver();
		mLogic.initData();
		// The header refresh starts at once; onRefreshComplete closes it and clears isHeadLoading.
		depart_data_list.onRefreshHeadView(true);
	}

	private void showSoftInput(){
		AndroidSystem.getInstance().onShowInputKeyboard(this,search_edit);
	}

	protected void hideSoftInput(){
		AndroidSystem.getInstance().onHideInputKeyboard(this,search_edit);
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onChangedGroupView() {
		mAdapter.onChangedGroupView();
	}

	/**
	 * mSearchAdapter stays null until the overlay is first opened, so the logic may call this
	 * before any search exists.
	 */
	protected void onNotifySearchDataSetChanged(){
		if(mSearchAdapter!=null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}

	protected void onRefreshComplete(){
		depart_data_list.onRefreshComplete();
		isHeadLoading = false;
	}

	/**
	 * search_null_text is null until the search stub has been inflated.
	 */
	protected void onShowVisibility(int visibility){
		if(search_null_text!=null)
			search_null_text.setVisibility(visibility);
	}

	public void onShowTopAnimation(){
		// The slide moves track_layout up by 44 dp converted to pixels, and fillAfter keeps it
		// there. The listener's onAnimationEnd opens the search overlay. isSearch is set at once,
		// so a back press during the 300 ms slide already takes the search branch.
		if(!isHeadLoading){
			Animation mAnimation = new TranslateAnimation(0f, 0f, 0f,  -new PictureLogic().dip2px(this, 44));
			mAnimation.setDuration(300);
			mAnimation.setFillAfter(true);
			track_layout.startAnimation(mAnimation);
			mAnimation.setAnimationListener(listener);
			isSearch = true;
		}
	}

	public void onReturnAnimation(){
		// The reverse slide runs from -44 dp back to 0 and has no listener, so nothing follows it.
		Animation mAnimation = new TranslateAnimation(0f, 0f, -new PictureLogic().dip2px(this, 44), 0f);
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		track_layout.startAnimation(mAnimation);
		isSearch = false;
	}

	/**
	 * Does nothing before the overlay exists. Clearing the text can fire onTextChanged, which only
	 * searches while the edit field has focus.
	 */
	private void onGoneSearchLayout(){
		if(search_layout!=null){
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}

	/**
	 * A ViewStub can be inflated only once, so the first call inflates it and keeps the result in
	 * search_layout, and later calls only show it. Each opening then resets the results with an
	 * empty query.
	 */
	private void onShowSearchLayout(){
		if(search_layout!=null){
			search_layout.setVisibility(View.VISIBLE);
		}else{
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);

			search_edit.addTextChangedListener(listener);
			// A click listener makes the overlay background clickable, so taps there stay in the
			// overlay; onClick has no case for this id, so such taps do nothing.
			search_layout.setOnClickListener(listener);

			search_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mSearchAdapter = new SearchTrackAdapter(this, mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}

	class TrackListener implements View.OnClickListener,Animation.AnimationListener,TextWatcher,AdapterView.OnItemClickListener
	,OnRefreshListner{

		@Override
		public void onHeadLoading(boolean isHeader) {
			isHeadLoading = true;
			mLogic.onGetUserTrackStatusListJson();
		}

		@Override
		public void onFootLoading() {

		}

		@Override
		public boolean onFootComplete() {
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch (arg0.getId()) {
				case R.id.depart_data_list:
					// Positions 0 and 1 are skipped; position 2 maps to tree index 0, the first
					// entry TrackAdapter shows after its top row.
					if(position - 2 >= 0){
						click_time = System.currentTimeMillis();
						mLogic.onItemClick(position - 2);
					}
					break;
				case R.id.search_data_list:
					// The search list has no leading rows, so its position goes to the logic as it
					// is.
					click_time = System.currentTimeMillis();
					mLogic.onSearchItemClick(position);
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// The focus check keeps the text cleared in onGoneSearchLayout from starting a search
			// once the field has lost focus.
			if(search_edit!=null&&search_edit.hasFocus()){
				mLogic.onSearchList(arg0.toString());
			}
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// The overlay opens only after the slide-up has finished.
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.cancel_text:
					onGoneSearchLayout();
					onReturnAnimation();
					break;
				case R.id.back_image:
					// The same 5000 ms guard after an item tap applies as for the back key.
					if(System.currentTimeMillis() - click_time > 5000){
						finish();
					}
					break;
				case R.id.set_text:
					// Request code 1; onActivityResult hands the result to TrackLogic.
					startActivityForResult(new Intent(TrackActivity.this, SetTrackActivity.class), 1);
					break;
			}
		}

	}
}

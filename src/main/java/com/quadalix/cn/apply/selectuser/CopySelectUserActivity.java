/*
 * Shows a department and staff tree in a list with selection icons, a grid of the people chosen so
 * far, and a search panel that slides in over the header. Data and selection rules live in
 * CopySelectUserLogic: the activity forwards clicks, searches and taps to it, and the logic calls
 * back the protected onNotify/onShow methods to refresh the views. One CreateGroupListener
 * instance handles every click, animation, text and item event and tells them apart by view id.
 * The search panel is built lazily from a ViewStub the first time the header slide finishes.
 * isSearch records whether that panel is up, so the back key closes it instead of leaving.
 */
package com.quadalix.cn.apply.selectuser;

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
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class CopySelectUserActivity extends StaffTreeActivity {

	/** 人员选择页面选中后的返回码 **/
	public static final int Select_ResultCode = 1001;
	public static final int Select_RequestCode = 100;
	public static final String Select_StaffList = "StaffList";
	public static final String Apply_StaffId = "ApplyStaffId";
	public static final String Apply_RowId = "RowId";

	/**
	 * Shared by both adapters and the search adapter, which read tree and search data from it, so
	 * it must exist before any of them is built.
	 */
	private CopySelectUserLogic mLogic;

	private GridView pic_data_grid;

	private CopySelectUserAdapter mAdapter;
	private CopySelectUserSelectedAdapter adapter;
	private TextView create_group_text;
	private LinearLayout create_group_layout;
	private LinearLayout pic_data_layout;
	private View pic_data;
	private ListView depart_data_list;
	private ProgressDialog mProgressDialog;
	private LinearLayout group_layout;
	private View search_layout;
	private ViewStub search_stub;
	private EditText search_edit;
	private ListView search_data_list;
	private CreateGroupListener listener;
	private CopySearchUserAdapter mSearchAdapter;
	private TextView search_null_text;

	/**
	 * Set true as soon as the slide-up starts, before the panel is visible, and false when the
	 * return slide starts.
	 */
	private boolean isSearch;

	class CreateGroupListener implements View.OnClickListener, Animation.AnimationListener, TextWatcher, AdapterView.OnItemClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.search_layout:
				onShowTopAnimation();
				break;
			case R.id.create_group_text:
				mLogic.onClickCreate();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;
			case R.id.group_name_text:
				// Each group view built by addGroupView must carry a tag, because a view without
				// one would make toString() throw here.
				mLogic.onClickGroupView(v.getTag().toString());
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The search panel is only shown once the 300 ms header slide has finished, so the
			// header is out of the way first.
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
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only text changes made while the field has focus start a search; changes made while
			// it lacks focus are ignored.
			if(search_edit.hasFocus()){
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
			default:
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// The tag is ignored; any cancel just dismisses the single dialog.
			mProgressDialog.cancelDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_copy);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, back closes the panel and slides the header back, and returning false
		// keeps the activity open.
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

		// Pairs with onRegisterReceiver in init, so the receiver lives exactly as long as the
		// activity.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		listener = new CreateGroupListener();
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		create_group_layout = (LinearLayout) findViewById(R.id.create_group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);

		pic_data = findViewById(R.id.gallery_pic_data_include);
		pic_data_grid = (GridView) pic_data.findViewById(R.id.pic_data_grid);
		pic_data_layout = (LinearLayout) pic_data.findViewById(R.id.pic_data_layout);
		create_group_text = (TextView) findViewById(R.id.create_group_text);

		// The logic is created before the adapters that read it. Its receiver, data load and group
		// views come last, once every view its callbacks touch has been bound.
		mLogic = new CopySelectUserLogic(this);
		mAdapter = new CopySelectUserAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);

		adapter = new CopySelectUserSelectedAdapter(this, mLogic, pic_data_grid);
		// A transparent selector removes the pressed highlight from grid cells.
		pic_data_grid.setSelector(new ColorDrawable(0));
		pic_data_grid.setAdapter(adapter);
		pic_data_grid.setOnItemClickListener(listener);
		pic_data_grid.setNumColumns(10);

		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		create_group_text.setOnClickListener(listener);
		mProgressDialog = new ProgressDialog(this, listener);
		mLogic.onRegisterReceiver();
		mLogic.initData();
		mLogic.addGroupView(group_layout, listener);
	}

	public void onShowTopAnimation() {
		// Converts 44 dp to pixels and negates it, so the header moves up by that height.
		float tof = -new PictureLogic().dip2px(this, 44);
		Animation animation = new TranslateAnimation(0, 0, 0, tof);
		animation.setDuration(300);
		// Keeps the header at its moved position after the animation ends rather than snapping
		// back.
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		// The listener is attached after startAnimation but before the first frame runs, so
		// onAnimationEnd still fires and opens the search panel.
		animation.setAnimationListener(listener);
		isSearch = true;
	}

	public void onReturnAnimation() {
		float tof = -new PictureLogic().dip2px(this, 44);
		// The reverse slide, from the raised offset back to 0. It has no listener, so nothing runs
		// when it ends.
		Animation animation = new TranslateAnimation(0, 0, tof, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		isSearch = false;
	}

	private void onShowSearchLayout() {
		if (search_layout != null) {
			search_layout.setVisibility(View.VISIBLE);
		} else {
			// Runs only on the first opening: the stub is inflated once and its views and
			// listeners are wired. Later openings just make the kept view visible.
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			search_edit.addTextChangedListener(listener);
			search_layout.setOnClickListener(listener);
			mSearchAdapter = new CopySearchUserAdapter(this, mLogic.getSearchList(), mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// An empty query resets the results for a freshly opened panel before focus and the
		// keyboard are given to the field.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}

	protected void onShowVisibility(int visibility) {
		// The logic calls this to show or hide the no-results text. It does nothing before the
		// panel has been inflated.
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

	private void onGoneSearchLayout() {
		// Does nothing if search was never opened. Clearing the text makes the next opening start
		// empty.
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
		// The search adapter is null until the panel is first shown, so an earlier refresh request
		// is skipped.
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onChangedGroupView() {
		mLogic.addGroupView(group_layout, listener);
	}

	protected void onNotifyDataSetAddChanged() {
		adapter.onShowNumColumns(pic_data_layout);
	}

	/**
	 * size is the number of people selected. For example, 3 enables the button, shows the picture
	 * grid and labels it "(3)", while 0 disables and greys it out and hides the grid.
	 */
	protected void onShowCreate(int size) {
		if (size > 0) {
			create_group_text.setClickable(true);
			create_group_text.setFocusable(true);
			create_group_text.setEnabled(true);
			create_group_text.setTextColor(0xffffffff);
			pic_data.setVisibility(View.VISIBLE);
		} else {
			create_group_text.setClickable(false);
			create_group_text.setFocusable(false);
			create_group_text.setEnabled(false);
			create_group_text.setTextColor(0xff888888);
			pic_data.setVisibility(View.GONE);
		}
		create_group_text.setText(getString(R.string.complete_text) + "(" + size + ")");
	}

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	/**
	 * Lets the logic check whether the progress dialog is already up.
	 */
	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}
}

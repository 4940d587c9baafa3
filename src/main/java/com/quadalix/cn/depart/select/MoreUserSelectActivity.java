/*
 * A multi-select staff picker screen that hands all logic to MoreUserSelectLogic and keeps only
 * the views: the tree list, a grid strip of chosen staff and a search panel. Clicks, animation
 * ends, text changes and item clicks all go to one MoreUserListener, which calls into the logic.
 * The protected on... methods only refresh adapters or views. Opening search first slides the
 * layout up 44dp and shows the panel only when that slide ends. Back or cancel hides the panel and
 * slides the layout down again. The receiver is registered in init and unregistered in onDestroy.
 */
package com.quadalix.cn.depart.select;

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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

/**
 * Picks several staff from the organisation tree. Extra "SelectList" (ArrayList<Integer>) holds
 * the ids chosen before; the result (RESULT_OK) carries the chosen ids under the same name.
 */
public class MoreUserSelectActivity extends StaffSelectActivity {

	private View more_user_layout;
	private TextView save_text;
	private ListView depart_data_list;
	/**
	 * The include that holds the chosen-staff strip; shown only while the count is above zero.
	 */
	private View pic_data;
	private GridView pic_data_grid;
	private LinearLayout pic_data_layout;
	/**
	 * Stays null until the search stub is first inflated, so any code that uses it or the views
	 * below must check for null.
	 */
	private View searchView;
	private EditText search_edit;
	private TextView search_null_text;

	private MoreUserSelectLogic mLogic;
	private MoreUserSelectAdapter mAdapter;
	private MoreUserSelectedAdapter mSelectedAdapter;
	private MoreUserSelectSearchAdapter mSearchAdapter;
	private MoreUserListener listener;

	/**
	 * True from the start of the upward slide until the return slide; it decides whether back
	 * closes the search or the screen.
	 */
	private boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_user_select);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			onReturnAnimation();
			// Returning here skips super, so the first back press only closes the search and the
			// screen stays open.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		listener = new MoreUserListener();
		more_user_layout = findViewById(R.id.more_user_layout);
		save_text = (TextView) findViewById(R.id.create_group_text);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		pic_data = findViewById(R.id.gallery_pic_data_include);
		pic_data_grid = (GridView) pic_data.findViewById(R.id.pic_data_grid);
		pic_data_layout = (LinearLayout) pic_data.findViewById(R.id.pic_data_layout);

		findViewById(R.id.back_image).setOnClickListener(listener);
		save_text.setOnClickListener(listener);

		// The logic is built before the adapters because each adapter takes it in its constructor.
		mLogic = new MoreUserSelectLogic(this);
		mAdapter = new MoreUserSelectAdapter(this, mLogic);
		depart_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);

		mSelectedAdapter = new MoreUserSelectedAdapter(this, mLogic, pic_data_grid);
		pic_data_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pic_data_grid.setAdapter(mSelectedAdapter);
		pic_data_grid.setOnItemClickListener(listener);

		// The receiver is registered before initData, and the save label is set afterwards so it
		// counts the ids chosen before this screen opened.
		mLogic.onRegisterReceiver();
		mLogic.initData();
		onShowCreate(mLogic.getTreeData().getSelectListSize());
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onChangedGroupView() {
		mAdapter.onChangedGroupView();
	}

	protected void onNotifyDataSetAddChanged() {
		mSelectedAdapter.onShowNumColumns(pic_data_layout);
	}

	protected void onNotifySearchDataSetChanged() {
		// The search adapter exists only after the search panel has been opened once, so the
		// refresh is skipped until then.
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}

	protected void onShowVisibility(int visibility) {
		// Same guard: this text lives in the panel that is not inflated yet.
		if (search_null_text != null) {
			search_null_text.setVisibility(visibility);
		}
	}

	/** The save button shows the count; the strip shows while something is chosen. */
	protected void onShowCreate(int size) {
		// Example: with 3 ids chosen the label reads the save text followed by "(3)", and with 0
		// the strip hides.
		save_text.setText(getString(R.string.save_text) + "(" + size + ")");
		pic_data.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
	}

	protected void onClickSave(ArrayList<Integer> list) {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("SelectList", list);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Slides the screen up by the title's 44dp, then opens the search. */
	protected void onShowTopAnimation() {
		Animation animation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, 44));
		animation.setDuration(300);
		// setFillAfter keeps the layout at its moved place after the slide; otherwise it would
		// jump back down.
		animation.setFillAfter(true);
		// The listener's onAnimationEnd opens the search panel, so the panel appears only once the
		// 300 ms slide is done.
		animation.setAnimationListener(listener);
		more_user_layout.startAnimation(animation);
		isSearch = true;
	}

	private void onReturnAnimation() {
		// Reverse of the upward slide; it has no listener, so nothing runs when it ends.
		Animation animation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(this, 44), 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		more_user_layout.startAnimation(animation);
		isSearch = false;
	}

	private void onShowSearchLayout() {
		if (searchView != null) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			// The stub inflates only once; later openings just show the view again.
			searchView = ((ViewStub) findViewById(R.id.search_stub)).inflate();
			searchView.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) searchView.findViewById(R.id.search_edit);
			search_null_text = (TextView) searchView.findViewById(R.id.search_null_text);
			ListView search_list = (ListView) searchView.findViewById(R.id.search_data_list);
			search_edit.addTextChangedListener(listener);
			// The click listener makes the panel take clicks on its empty area so they do not
			// reach the list beneath; those clicks hit the default case and do nothing.
			searchView.setOnClickListener(listener);
			// The adapter gets the logic's own tree data and search list, so the results it shows
			// are whatever the logic last wrote there.
			mSearchAdapter = new MoreUserSelectSearchAdapter(this, mLogic.getTreeData(), mLogic.getSearchList());
			search_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
			search_list.setAdapter(mSearchAdapter);
			search_list.setOnItemClickListener(listener);
		}
		// Starts each opening with the empty query, so the previous search's results are not
		// shown.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private void onGoneSearchLayout() {
		if (searchView != null) {
			searchView.setVisibility(View.GONE);
			// Clearing the text leaves an empty box for the next opening.
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
		}
	}

	/**
	 * One instance serves every listener role; the switches tell sources apart by view id.
	 */
	class MoreUserListener implements View.OnClickListener, Animation.AnimationListener, TextWatcher,
			AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.create_group_text:
				mLogic.onClickSave();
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
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only typing while the box has focus runs a search.
			if (search_edit.hasFocus()) {
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.depart_data_list:
				// row 0 is the adapter's header (search and path)
				if (position - 1 >= 0) {
					mLogic.onItemClick(position - 1);
				}
				break;
			case R.id.search_data_list:
				// Search rows and grid cells have no header, so their positions go to the logic
				// unchanged.
				mLogic.onSearchItemClick(position);
				break;
			case R.id.pic_data_grid:
				mLogic.onPicItemClick(position);
				break;
			default:
				break;
			}
		}
	}

}

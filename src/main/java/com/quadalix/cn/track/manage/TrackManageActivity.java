package com.quadalix.cn.track.manage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

/**
 * Picks one staff member whose track is looked at. Extra "Staff_Id" is the current pick; the pick
 * comes back with result 10071 and "Staff_Id".
 */
public class TrackManageActivity extends TrackTreeActivity {

	private TrackManageLogic mLogic;
	private TrackManageAdapter mAdapter;
	private SearchAdapter mSearchAdapter;
	private Listener listener;

	private CustomListView depart_data_list;
	private LinearLayout track_layout;
	private ViewStub search_stub;
	private View search_layout;
	private EditText search_edit;
	private TextView search_null_text;
	private boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		((TextView) findViewById(R.id.title_text)).setText(R.string.work_track_manage_title);
		listener = new Listener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		track_layout = (LinearLayout) findViewById(R.id.track_layout);
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		depart_data_list = (CustomListView) findViewById(R.id.depart_data_list);
		depart_data_list.setHeaderLock(true);
		depart_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLogic = new TrackManageLogic(this);
		mAdapter = new TrackManageAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);
		mLogic.initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	protected void onChangedGroupView() {
		mAdapter.onChangedGroupView();
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onNotifySearchDataSetChanged() {
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onShowVisibility(int visibility) {
		if (search_null_text != null) {
			search_null_text.setVisibility(visibility);
		}
	}

	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}

	protected void hideSoftInput() {
		if (search_edit != null) {
			AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
		}
	}

	/**
	 * Slides the list up 44 dp, then opens the search layer.
	 */
	protected void onShowTopAnimation() {
		Animation animation = new TranslateAnimation(0f, 0f, 0f, -new PictureLogic().dip2px(this, 44));
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		track_layout.startAnimation(animation);
		isSearch = true;
	}

	private void onGoneSearchLayout() {
		if (search_layout != null) {
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
		Animation animation = new TranslateAnimation(0f, 0f, -new PictureLogic().dip2px(this, 44), 0f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		track_layout.startAnimation(animation);
		isSearch = false;
	}

	private void onShowSearchLayout() {
		if (search_layout == null) {
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			ListView search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_edit.addTextChangedListener(listener);
			search_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mSearchAdapter = new SearchAdapter();
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		} else {
			search_layout.setVisibility(View.VISIBLE);
		}
		mLogic.onSearchList("");
		search_edit.requestFocus();
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private class Listener implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher,
			Animation.AnimationListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.depart_data_list) {
				// The list's pull header and the breadcrumb row come first.
				if (position - 2 >= 0) {
					mLogic.onItemClick(position - 2);
				}
			} else {
				mLogic.onSearchItemClick(position);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (search_edit != null && search_edit.hasFocus()) {
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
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
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLogic.getSearchList().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TrackManageActivity.this, R.layout.list_add_depart_item, null);
				convertView.findViewById(R.id.item_margin_line).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
			}
			int userId = mLogic.getSearchList().get(position);
			StaffItem item = ((TeamApplication) getApplication()).getDepartData().getStaffMap(userId);
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getUserName());
			((TextView) convertView.findViewById(R.id.item_position_text)).setText(item.getUserPosition());
			((ImageView) convertView.findViewById(R.id.item_pic_image)).setImageResource(R.drawable.user_head_default);
			((ImageView) convertView.findViewById(R.id.item_select_image)).setImageResource(
					userId == mLogic.getUserId() ? R.drawable.selected_logo : R.drawable.not_selected_logo);
			return convertView;
		}
	}
}

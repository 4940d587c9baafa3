/*
 * Screen for picking staff and departments to form a group. It shows a department tree list, a
 * strip of chosen members and a search panel, while CreateGroupLogic holds the data and calls back
 * into the protected on* methods to refresh views. A single CreateGroupListener handles clicks,
 * item clicks, animation end, text changes and dialog cancel for every view. Tapping the search
 * bar slides the main layout up 44 dp, and only when that animation ends is the search panel
 * inflated or shown. Back or cancel hides the panel and slides the layout down, and the logic's
 * receiver is registered in init and unregistered in onDestroy.
 */
package com.quadalix.cn.group;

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

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class CreateGroupActivity extends MyActivity {
	
	public static final String GROUPID_STRING = "GroupId";
	
	private ListView depart_data_list;		//根部门列表
	private LinearLayout create_group_layout;
	
	private CreateGroupLogic mLogic;
	private CreateGroupAdapter mAdapter;
	private TextView create_group_text;		//完成
	private TextView group_tilte_text;		//标题
	private CreateGroupListener listener;
	private LinearLayout group_layout;		//添加群成员部分
	private GridView pic_data_grid; 		//添加群成员列表
	private LinearLayout pic_data_layout;
	
	private EditText search_edit;			//搜索关键字
	private ViewStub search_stub;			
	private View search_layout; 			//搜索界面
	private SearchCreateAdapter mSearchAdapter; //搜索列表
	private TextView search_null_text;		//搜索为空提示
	private ListView search_data_list; 		//搜索列表
	private boolean isSearch;				//是否是搜索状态
	
	private AddGroupAdapter adapter;		//添加群成员列表
	
	private View pic_data;
	private ProgressDialog mProgressDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		init();
	}
	
	private void init() {
		listener = new CreateGroupListener();
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		group_tilte_text = (TextView) findViewById(R.id.group_tilte_text);
		create_group_text = (TextView) findViewById(R.id.create_group_text);
		create_group_layout = (LinearLayout) findViewById(R.id.create_group_layout);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		
		pic_data = findViewById(R.id.gallery_pic_data_include);
		pic_data_grid = (GridView) pic_data.findViewById(R.id.pic_data_grid);
		pic_data_layout = (LinearLayout) pic_data.findViewById(R.id.pic_data_layout);
		
		// The logic is built before both adapters because their getCount reads its tree data.
		mLogic = new CreateGroupLogic(this);
		mAdapter = new CreateGroupAdapter(this, mLogic);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		create_group_text.setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		
		adapter = new AddGroupAdapter(this, mLogic, pic_data_grid);
		// A transparent selector removes the default press highlight on grid cells.
		pic_data_grid.setSelector(new ColorDrawable(0));
		pic_data_grid.setAdapter(adapter);
		pic_data_grid.setOnItemClickListener(listener);
		// The grid starts at 10 columns; onNotifyDataSetAddChanged later sets the count to the
		// number of selections.
		pic_data_grid.setNumColumns(10);
		
		mProgressDialog = new ProgressDialog(this, listener);
		
		// The receiver is registered before initData runs. addGroupView then builds the group rows
		// with the shared listener, whose group_name_text clicks read the group ID from the view
		// tag.
		mLogic.onRegisterReceiver();
		mLogic.initData();
		mLogic.addGroupView(group_layout, listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, back only closes the panel and slides the layout down; super is
		// skipped, so the activity does not finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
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

	public void onShowTopAnimation(){
		
		// Moves the main layout up by 44 dp over 300 ms, and fillAfter holds it there. The
		// listener's onAnimationEnd then opens the search panel.
		Animation animation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, 44));
		animation.setDuration(300);
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		animation.setAnimationListener(listener);
		// isSearch is set as soon as the slide starts, so pressing back during the animation
		// already takes the search branch.
		isSearch = true;
	}
	
	public void onReturnAnimation(){
		// The return slide gets no listener, so nothing runs when it ends.
		Animation animation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(this, 44), 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		create_group_layout.startAnimation(animation);
		isSearch = false;
	}
	
	private void onShowSearchLayout() {
		if (search_layout != null) {
			search_layout.setVisibility(View.VISIBLE);
		}else {
			// The ViewStub is inflated only on first use; later calls just show the existing
			// panel, which keeps the same adapter over mLogic.getSearchList().
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			search_edit.addTextChangedListener(listener);
			search_layout.setOnClickListener(listener);
			
			mSearchAdapter = new SearchCreateAdapter(this, mLogic.getSearchList(), mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// Runs on every opening after the panel exists, so search_edit is non-null from here on.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}
	
	protected void onShowVisibility(int visibility) {
		// The null check covers calls from the logic made before the search panel has been
		// inflated.
		if (search_null_text != null) {
			search_null_text.setVisibility(visibility);
		}
	}
	
	private void showSoftInput(){
		final AndroidSystem mAndroidSystem = AndroidSystem.getInstance();
		mAndroidSystem.onShowInputKeyboard(this, search_edit);
	}
	 
	private void hideSoftInput() {
		final AndroidSystem mAndroidSystem = AndroidSystem.getInstance();
		mAndroidSystem.onHideInputKeyboard(this, search_edit);
	}
	
	private void onGoneSearchLayout() {
		if (search_layout != null) {
			search_layout.setVisibility(View.GONE);
			// setText fires onTextChanged, and if the edit box still has focus this also runs a
			// search on the empty string.
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}
	
	protected void onShowCreate(boolean isComplete, int number) {
		// When isComplete is true, the done button is enabled, white and clickable only from 2
		// selections up, and it shows the count as complete_text(n). The member strip is visible
		// only when n > 0; for example, n = 1 gives a grey disabled button and a visible strip.
		// When isComplete is false, only clickability is set, and text, colour and enabled state
		// stay as they were.
		if (isComplete) {
			create_group_text.setClickable(number >= 2);
			if (number >= 2) {
				create_group_text.setFocusable(true);
				create_group_text.setEnabled(true);
				create_group_text.setTextColor(0xffffffff);
			} else {
				create_group_text.setFocusable(false);
				create_group_text.setEnabled(false);
				create_group_text.setTextColor(0xff888888);
			}
			String completeString = getString(R.string.complete_text) + "(" + number + ")";
			create_group_text.setText(completeString);
			if (number > 0) {
				pic_data.setVisibility(View.VISIBLE);
			} else {
				pic_data.setVisibility(View.GONE);
			}
		}else {
			create_group_text.setClickable(true);
		}
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onChangedGroupView() {
		mLogic.addGroupView(group_layout, listener);
	}

	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}

	protected void onNotifyDataSetAddChanged() {
		adapter.onShowNumColumns(pic_data_layout);
	}

	protected void onNotifySearchDataSetChanged() {
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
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

	protected void onShowTitle(int state) {
		// state is passed to setText(int), so it must be a string resource ID.
		group_tilte_text.setText(state);
	}

	class CreateGroupListener implements View.OnClickListener,
									Animation.AnimationListener,
									TextWatcher,
									AdapterView.OnItemClickListener, 
									ProgressDialog.CancelListener{

		@Override
		public void onClick(View v) {
			// One click handler serves views from several layouts, told apart by ID;
			// group_name_text views must carry a tag whose toString is the group ID.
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
				String groupId = v.getTag().toString();
				mLogic.onClickGroupView(groupId);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the upward slide has this listener, so only that animation opens the search
			// panel when it ends.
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
			// Only typing into the focused edit box searches; text changes made from code while it
			// is unfocused are ignored.
			if (search_edit.hasFocus()) {
				mLogic.onSearchList(s.toString());
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The three lists share this handler and are told apart by the parent's ID.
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
			mProgressDialog.cancelDialog();
		}
	}
}

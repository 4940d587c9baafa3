/*
 * Contract list screen with pull-to-refresh, a title sift menu for filtering, and an inline search
 * panel. ContractLogic owns the data and calls back into the protected methods to update the
 * title, the empty tip, the refresh state and both adapters. A single ContractListener handles
 * clicks, menu choices, refreshes, item clicks, text changes and the end of an animation. Opening
 * search goes: tap the search bar, slide the layout up 44dp, then on animation end show the search
 * panel, which is filtered on every keystroke. The back key or the cancel button hides the panel
 * and slides the layout back; isSearch and isHeadLoading gate these steps.
 */
package com.quadalix.cn.customer.contract;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class ContractActivity extends MyActivity {

	private CustomListView listView;
	private TextView title_text;
	private TextView no_ret_text;
	private MenuSift titleMenu;

	private ContractListener listener;
	private ContractAdapter adapter;
	private ContractAdapterSearch mSearchAdapter;
	private ContractLogic mLogic;

	private ViewStub search_stub;
	private View search_layout;
	private EditText search_edit;
	private TextView search_null_text;
	private ListView search_data_list;
	private LinearLayout contract_layout;
	private boolean isSearch;
	private boolean isHeadLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		init();
	}

	/**
	 * Hands activity results to the logic.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Redraws the list on return so that changes made on other screens show up.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		onNotifyDataSetChanged();
	}

	/**
	 * While search is open, Back closes the panel and slides the layout back instead of leaving
	 * the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			onReturnAnimation();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {

		title_text = (TextView) findViewById(R.id.title_text);
		listView = (CustomListView) findViewById(R.id.listView);

		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		ImageView bg = (ImageView) findViewById(R.id.bg_image);
		contract_layout = (LinearLayout) findViewById(R.id.contract_layout);

		search_stub = (ViewStub) findViewById(R.id.search_stub);

		listener = new ContractListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.title_layout).setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);// 跳转搜索页面

		listView.setOnRefreshListner(listener);
		listView.setOnItemClickListener(listener);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mLogic = new ContractLogic(this);
		// The menu gets the extra search options only when the logic reports CRM management;
		// otherwise null is passed.
		titleMenu = new MenuSift(this, findViewById(R.id.navigation_layout), bg, (ImageView) findViewById(R.id.title_image), mLogic.getContractArr(), listener, "titleMenu",
				mLogic.isCrmManage() ? mLogic.getContractSearchArr() : null);

		adapter = new ContractAdapter(this, mLogic);

		listView.setAdapter(adapter);

		mLogic.initData();
		
		listView.onRefreshHeadView(true);
	}

	/**
	 * The empty tip stays hidden during a pull refresh, even when the caller asks to show it.
	 */
	protected void onShowNotips(boolean isVisibility) {
		no_ret_text.setVisibility(isHeadLoading || !isVisibility ? View.GONE : View.VISIBLE);
	}

	protected void onShowTitle(String string) {
		title_text.setText(string);
	}

	/**
	 * Clears the loading flag so that the search slide is allowed again.
	 */
	protected void onRefreshComplete() {
		isHeadLoading = false;
		listView.onRefreshComplete();
	}

	protected void onNotifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	protected void onUpdateText(String[] businessShowArr) {
		titleMenu.updateText(businessShowArr);
	}

	// ========================== SearchLayout
	// ===========================================

	private void onShowSearchLayout() {
		// The panel is inflated from the ViewStub on first open, and its listeners and adapter are
		// set up only then. Later opens just make it visible.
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

			mSearchAdapter = new ContractAdapterSearch(this, mLogic);

			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// Each open starts from an empty query.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}

	protected void onShowVisibility(int visibility) {
		// The search views exist only after the panel is first inflated.
		if (search_null_text != null) {
			search_null_text.setVisibility(visibility);
		}
	}

	protected void onNotifySearchDataSetChanged() {
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	private void showSoftInput() {
		AndroidSystem.getInstance().onShowInputKeyboard(ContractActivity.this, search_edit);
	}

	protected void hideSoftInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(ContractActivity.this, title_text);
	}

	/**
	 * Ignored while a pull refresh runs. fillAfter keeps the layout shifted up after the slide,
	 * and isSearch is set at once so Back can close search even before the panel appears.
	 */
	public void onShowTopAnimation() {
		if (!isHeadLoading) {
			Animation animation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(ContractActivity.this, 44));
			animation.setDuration(200);
			animation.setFillAfter(true);
			contract_layout.startAnimation(animation);
			animation.setAnimationListener(listener);
			isSearch = true;
		}

	}

	/**
	 * Reverses the 44dp slide. This animation has no listener, so its end does not reopen the
	 * panel.
	 */
	public void onReturnAnimation() {
		Animation animation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(ContractActivity.this, 44), 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		contract_layout.startAnimation(animation);
		isSearch = false;
	}

	/**
	 * Clearing the text fires onTextChanged, which resets the logic's search list to the empty
	 * query.
	 */
	private void onGoneSearchLayout() {
		if (search_layout != null) {
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}

	class ContractListener implements View.OnClickListener, OnMenuSiftListener, OnRefreshListner, AdapterView.OnItemClickListener, TextWatcher, Animation.AnimationListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.title_layout:
				titleMenu.showMenu(mLogic.getScreenType());
				break;

			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;

			case R.id.search_layout:// 跳转搜索页面
				onShowTopAnimation();
				break;
			default:
				break;
			}
		}

		@Override
		public void OnSiftMenuOpen(String menuTag) {

		}

		@Override
		public void OnSiftMenuClose(String menuTag) {

		}

		@Override
		public void OnSiftMenuSeletcted(String menuTag, int index) {
			if (menuTag.equals("titleMenu")) {
				mLogic.onSiftTitle(index);
			}
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index) {
			if (menuTag.equals("titleMenu")) {
				mLogic.onSiftTitleSearch(index);
			}
		}

		@Override
		public void onHeadLoading(boolean isRefresh) {
			isHeadLoading = true;
			mLogic.onHeadLoading();
		}

		@Override
		public void onFootLoading() {

		}

		@Override
		public boolean onFootComplete() {
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {// item点击监听
			case R.id.listView:
				// The logic's index is the list position minus one, so position 1 maps to item 0.
				mLogic.onItemClick(position - 1);
				break;
			case R.id.search_data_list:// 搜索界面，条目点击
				hideSoftInput();
				mLogic.onSearchItemClick(position);
				// The panel is hidden and the layout slid back 300 ms after the item is handed to
				// the logic.
				parent.postDelayed(new Runnable() {

					@Override
					public void run() {
						onGoneSearchLayout();
						onReturnAnimation();

					}
				}, 300);
				break;
			default:
				break;
			}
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
			// Each keystroke filters the search list with the full current text.
			mLogic.onSearchList(s.toString());
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the slide-up animation has this listener, so the panel opens only after
			// slide-up finishes.
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}
}

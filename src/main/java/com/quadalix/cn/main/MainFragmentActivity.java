/*
 * Hosts the four-page main screen. init wires the tab bar, the pager and the search overlay to one
 * listener, then hands page content and replies to MainPagerAdapter and tip counting to
 * MainFragmentLogic. MainFragmentLogic calls back onUpdate for the badge, and the search results
 * shown are the adapter's own list.
 */
package com.quadalix.cn.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.group.SearchDepartAdapter;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.AndroidSystem;

/**
 * The main screen: a pager over the four tabs (messages, contacts, work, settings), the tab bar
 * with the tips badge, and the staff search that the contacts tab opens.
 */
public class MainFragmentActivity extends FragmentActivity {

	private TeamApplication mApp;
	private MainFragmentLogic mLogic;
	private MainPagerAdapter mAdapter;

	private ViewPager main_pager;
	private TextView title_text;
	private TextView tab_news_size_text;
	private TextView[] tab_texts;

	private View search_layout;
	private EditText search_edit;
	private TextView search_null_text;
	private SearchDepartAdapter mSearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		mApp = (TeamApplication) getApplication();
		// Registered here and removed in onDestroy, so the app's exit tracking sees this screen
		// only while it exists.
		mApp.getExitOrAnnul().addActivity(this);
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of init; without it the receiver would stay
		// registered after the screen is gone.
		mAdapter.onUnRegisterReceiver();
		mApp.getExitOrAnnul().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search first and only leaves the screen once the overlay is hidden.
		if (search_layout.getVisibility() == View.VISIBLE) {
			onHideSearch();
		} else {
			super.onBackPressed();
		}
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		tab_news_size_text = (TextView) findViewById(R.id.tab_news_size_text);
		tab_texts = new TextView[] { (TextView) findViewById(R.id.tab_news_text), (TextView) findViewById(R.id.tab_depart_text),
				(TextView) findViewById(R.id.tab_work_text), (TextView) findViewById(R.id.tab_set_text) };
		search_layout = findViewById(R.id.search_layout);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_null_text = (TextView) findViewById(R.id.search_null_text);
		ListView search_list = (ListView) findViewById(R.id.search_list);
		main_pager = (ViewPager) findViewById(R.id.main_pager);

		MainListener listener = new MainListener();
		int[] tabIds = { R.id.tab_news_layout, R.id.tab_depart_layout, R.id.tab_work_layout, R.id.tab_set_layout };
		for (int i = 0; i < tabIds.length; i++) {
			View tab = findViewById(tabIds[i]);
			// The tag is the tab's index and doubles as the pager position that onClick jumps to.
			tab.setTag(i);
			tab.setOnClickListener(listener);
		}
		findViewById(R.id.cancel_text).setOnClickListener(listener);
		search_edit.addTextChangedListener(listener);
		search_list.setOnItemClickListener(listener);

		mLogic = new MainFragmentLogic(this);
		mAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, mLogic);
		// The search adapter shares the pager adapter's search list, so changes to that list show
		// after onNotifySearchDataSetChanged.
		mSearchAdapter = new SearchDepartAdapter(this, mAdapter.getSearchList());
		search_list.setAdapter(mSearchAdapter);

		main_pager.setOffscreenPageLimit(3);
		main_pager.setAdapter(mAdapter);
		main_pager.addOnPageChangeListener(listener);
		// The page listener is not told about the first page, so the first tab is coloured by
		// hand.
		onSelectTab(0);

		mAdapter.onRegisterReceiver();
		onShowTeamName(mApp.getUserInfo().getTeam_name());
		// Runs last because it calls back onUpdate, which needs the adapter and the badge view set
		// above.
		mLogic.setNewlyMsgSize();
	}

	private void onSelectTab(int position) {
		for (int i = 0; i < tab_texts.length; i++) {
			// The first colour marks the selected tab, the second every other one.
			tab_texts[i].setTextColor(i == position ? 0xff129cff : 0xff808080);
		}
	}

	public void onShowTeamName(String teamName) {
		title_text.setText(teamName);
	}

	/** Refreshes the tips badge and the tips rows of the messages tab. */
	public void onUpdate() {
		// For example 2 NB-plus tips, 1 join request and 3 unread work items show a badge of 6; a
		// total of 0 hides the badge.
		int size = getNbNewlySize() + getJoinNewlySize() + getWorkNewlySize();
		if (size > 0) {
			tab_news_size_text.setVisibility(View.VISIBLE);
			tab_news_size_text.setText(String.valueOf(size));
		} else {
			tab_news_size_text.setVisibility(View.GONE);
		}
		mAdapter.onNotifyRecentNews();
	}

	public int getNbNewlySize() {
		return mLogic.getNbNewlySize();
	}

	public int getJoinNewlySize() {
		return mLogic.getJoinNewlySize();
	}

	public int getWorkNewlySize() {
		return mLogic.getWorkNewlySize();
	}

	/** The staff search over the screen (opened from the contacts tab). */
	public void onShowTopAnimation() {
		search_layout.setVisibility(View.VISIBLE);
		// Clearing the text fires afterTextChanged, which runs an empty search and hides the
		// no-result text.
		search_edit.setText("");
		search_edit.requestFocus();
		AndroidSystem.getInstance().onShowInputKeyboard(this, search_edit);
	}

	private void onHideSearch() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, search_edit);
		search_edit.setText("");
		search_null_text.setVisibility(View.GONE);
		search_layout.setVisibility(View.GONE);
	}

	public void onShowVisibility(int visibility) {
		search_null_text.setVisibility(visibility);
	}

	public void onNotifySearchDataSetChanged() {
		mSearchAdapter.notifyDataSetChanged();
	}

	class MainListener implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

		@Override
		public void onClick(View v) {
			// The cancel button has no tag, so it is checked before the tag is read as a tab
			// index.
			if (v.getId() == R.id.cancel_text) {
				onHideSearch();
			} else {
				main_pager.setCurrentItem((Integer) v.getTag());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hidden before each search, so only a later onShowVisibility call can show it for the
			// new text.
			search_null_text.setVisibility(View.GONE);
			mAdapter.onSearchList(s.toString());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mAdapter.onItemClick(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			onSelectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}

/*
 * Shows work reports in three ViewPager tabs and passes results from the server on to them.
 * Results arrive as broadcasts, and the type code in each one decides which tabs reload, end a
 * refresh or close their reply dialog. The back key and page changes first close any open reply
 * bar. Each tab is found through the fragment manager rather than held, so every action reaches
 * whichever DailyFragment instances exist at that moment.
 */
package com.quadalix.cn.report.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Work reports in three tabs: mine, sent to me and copied to me. Report and reply results from
 * the server are passed on to the tabs. "Write" opens CreateDailyActivity.
 */
public class DailyFragmentActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/** The user type of each tab. */
	private static final int[] USER_TYPES = { 2, 1, 3 };

	private TeamApplication mApp;
	private ViewPager daily_pager;
	private TextView[] tabTexts;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (TeamApplication) getApplication();
		// Paired with removeActivity in onDestroy.
		mApp.getExitOrAnnul().addActivity(this);
		setContentView(R.layout.activity_daily_fragment);

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.create_text).setOnClickListener(this);
		tabTexts = new TextView[] { (TextView) findViewById(R.id.my_daily_text), (TextView) findViewById(R.id.check_daily_text),
				(TextView) findViewById(R.id.copy_daily_text) };
		for (TextView tab : tabTexts) {
			tab.setOnClickListener(this);
		}

		daily_pager = (ViewPager) findViewById(R.id.daily_pager);
		// With three pages, a limit of two keeps every tab's fragment alive, so getFragments finds
		// all of them and each one receives broadcasts even when it is not shown.
		daily_pager.setOffscreenPageLimit(2);
		// The page positions must follow the order of USER_TYPES, because getNewlyNum reads
		// USER_TYPES by the current page index.
		daily_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new MyDailyFragment();
				case 1:
					return new CheckDailyFragment();
				default:
					return new CopyDailyFragment();
				}
			}

			@Override
			public int getCount() {
				return USER_TYPES.length;
			}
		});
		daily_pager.addOnPageChangeListener(this);
		// ViewPager does not call onPageSelected for the first page, so the first tab is styled
		// here.
		onShowTab(0);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveJson(intent);
			}
		};
		// The RECEIVER_NOT_EXPORTED constant exists only from Tiramisu on; older versions register
		// with the plain filter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the new replies (they are read now) or from a report written.
		for (DailyFragment fragment : getFragments()) {
			fragment.onNotifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate; without it the receiver would
		// leak past the activity.
		unregisterReceiver(mReceiver);
		mApp.getExitOrAnnul().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open reply bar in any tab; only when none is open does the
			// default handling finish the activity.
			for (DailyFragment fragment : getFragments()) {
				if (fragment.onHideEditText()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The number of unread replies others wrote to me on the reports of the tab shown. */
	protected int getNewlyNum() {
		// For example, page 1 maps to USER_TYPES[1], which is user type 1.
		int userType = USER_TYPES[daily_pager.getCurrentItem()];
		return mApp.getReportDataManger().getUserReplyList(userType, mApp.getUserInfo().getUserId(), true).size();
	}

	private ArrayList<DailyFragment> getFragments() {
		ArrayList<DailyFragment> list = new ArrayList<DailyFragment>();
		// The list from the fragment manager can be null before any fragment is added, so this
		// method returns an empty list in that case.
		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof DailyFragment) {
					list.add((DailyFragment) fragment);
				}
			}
		}
		return list;
	}

	private void onReceiveJson(Intent intent) {
		int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
		switch (type) {
		case 130: {
			// a report pushed online: {report_id, user_type}
			int[] arr = intent.getIntArrayExtra("org.crm.data.JsonClient.Result");
			// A failed parse yields {-1}, whose length of 1 fails the length check; otherwise
			// arr[1] is the user type, and only tabs of that type reload.
			if (arr != null && arr.length > 1 && arr[0] != -1) {
				for (DailyFragment fragment : getFragments()) {
					if (fragment.getUserType() == arr[1]) {
						fragment.onNotifyDataSetChanged();
					}
				}
			}
			break;
		}
		case 131: {
			int reportId = intent.getIntExtra("org.crm.data.JsonClient.ReportId", -1);
			boolean isMine = false;
			for (DailyFragment fragment : getFragments()) {
				// The non-short-circuit |= calls every tab, so each one clears its sending flag
				// and closes its dialog, and isMine is true if any tab sent the reply.
				isMine |= fragment.onReplyDailyReport(reportId);
			}
			// Replies sent from a screen opened over this one are told there.
			if (isMine) {
				// The report id carries the result: -1 means failure or no id, -2 the team space
				// limit, -3 a deleted report, and a positive value success.
				if (reportId == -1) {
					TeamToast.getToast(this).showToast(R.string.reply_ret_failed);
				} else if (reportId == -2) {
					TeamToast.getToast(this).showToast(R.string.team_space_limit);
				} else if (reportId == -3) {
					TeamToast.getToast(this).showToast(R.string.report_deleted);
				} else {
					TeamToast.getToast(this).showToast(R.string.reply_ret_success);
				}
			}
			break;
		}
		case 135:
			// the reply list answers every refresh, so it ends the refresh
			for (DailyFragment fragment : getFragments()) {
				fragment.onRefreshComplete();
				fragment.onNotifyDataSetChanged();
			}
			break;
		// These results may change any tab, so every tab reloads.
		case 132:
		case 134:
		case 136:
			for (DailyFragment fragment : getFragments()) {
				fragment.onNotifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	private void onShowTab(int index) {
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setSelected(i == index);
			// The selected tab gets the first colour and the other tabs the second.
			tabTexts[i].setTextColor(i == index ? 0xff2e8ae6 : 0xff666666);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.create_text:
			startActivity(new Intent(this, CreateDailyActivity.class));
			break;
		case R.id.my_daily_text:
			// setCurrentItem leads to onPageSelected, which restyles the tabs.
			daily_pager.setCurrentItem(0);
			break;
		case R.id.check_daily_text:
			daily_pager.setCurrentItem(1);
			break;
		case R.id.copy_daily_text:
			daily_pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		onShowTab(position);
		// Any open reply bar closes on a page change, and each list rereads the held reports.
		for (DailyFragment fragment : getFragments()) {
			fragment.onHideEditText();
			fragment.onNotifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

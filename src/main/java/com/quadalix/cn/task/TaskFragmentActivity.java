/*
 * Hosts three fragments in a ViewPager with tab labels and keeps the shared TaskData current from
 * JsonClient broadcasts. onCreate builds the pager, registers the receiver and sends the 366 id
 * request; each handled reply or push changes TaskData and then asks all three fragments to
 * re-query through onQueryTask. onResume re-queries too, so changes made to the shared missions on
 * other screens show on return. The receiver lives from onCreate to onDestroy.
 */
package com.quadalix.cn.task;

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
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

/**
 * The mission tabs: missions I execute, missions I sent and closed missions. A pull on any tab
 * asks for my mission ids (366); JsonLogic then asks for the missions (367).
 */
public class TaskFragmentActivity extends FragmentActivity {

	private TeamApplication mApp;
	private TaskJsonManager mJsonManager;
	private MyReceiver mReceiver;

	private DoFragment mDoFragment;
	private MySendFragment mMySendFragment;
	private DoneFragment mDoneFragment;

	private ViewPager task_pager;
	private TextView[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (TeamApplication) getApplication();
		// Added here and removed in onDestroy, keeping the pair balanced over the activity's life.
		mApp.getExitOrAnnul().addActivity(this);
		setContentView(R.layout.activity_task_fragment);
		mJsonManager = new TaskJsonManager(mApp);
		init();
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Sent after the receiver is registered, so the 366 answer cannot arrive before anyone
		// listens for it.
		onHeadLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries with isRev false, the flag also used after local changes; only the 366 and
		// 367 replies pass true.
		onQueryTask(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		mApp.getExitOrAnnul().removeActivity(this);
		super.onDestroy();
	}

	private void init() {
		mDoFragment = new DoFragment();
		mMySendFragment = new MySendFragment();
		mDoneFragment = new DoneFragment();
		final Fragment[] fragments = new Fragment[] { mDoFragment, mMySendFragment, mDoneFragment };

		mTabs = new TextView[] { (TextView) findViewById(R.id.task_do_text),
				(TextView) findViewById(R.id.task_send_text), (TextView) findViewById(R.id.task_done_text) };
		task_pager = (ViewPager) findViewById(R.id.task_pager);
		// With three pages, a limit of 2 keeps both other pages created while one is shown, so
		// none is torn down while swiping.
		task_pager.setOffscreenPageLimit(2);
		task_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the fixed instances, the same ones the activity calls through its fields
				// in onQueryTask.
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		task_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onSelectTab(position);
			}
		});

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < mTabs.length; i++) {
			final int index = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					task_pager.setCurrentItem(index);
				}
			});
		}
		// Tab 0 is marked here because onPageSelected is not called for the page shown at start.
		onSelectTab(0);
	}

	private void onSelectTab(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
			// Selected state and colour are set on every tab in one pass, so exactly one tab is
			// highlighted; index 1 selects the send tab and greys the other two.
			mTabs[i].setTextColor(i == index ? getResources().getColor(R.color.work_tab_selected)
					: getResources().getColor(R.color.text_787878));
		}
	}

	protected TaskData getTaskData() {
		return TaskData.getIntence();
	}

	protected void onHeadLoading() {
		mApp.getTcpManager().onAddSendData(false, mJsonManager.getMissionIdListJson());
	}

	private void onQueryTask(boolean isRev) {
		mDoFragment.onQueryTask(isRev);
		mMySendFragment.onQueryTask(isRev);
		mDoneFragment.onQueryTask(isRev);
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			String json = intent.getStringExtra("org.crm.data.JsonClient.json");
			switch (type) {
			case 366:
				// JsonLogic broadcasts 366 only when I have no missions.
				if (mJsonManager.getJsonResult(json) < 20000) {
					getTaskData().setTaskList(new ArrayList<TaskItem>());
				}
				// Fragments are told even when the result fails; TaskData then keeps its previous
				// missions.
				onQueryTask(true);
				break;
			case 367:
				if (mJsonManager.getJsonResult(json) < 20000) {
					// Parsing the missions also files their reply_list into TaskData progress;
					// setTaskList runs afterwards and keeps that progress because those ids are in
					// the new list.
					getTaskData().setTaskList(mJsonManager.onRevGetMissionInfoByIdList(json));
				}
				onQueryTask(true);
				break;
			case 124:
				TaskItem item = mJsonManager.onRevOnlineCreatedMssion(json);
				if (item != null) {
					getTaskData().putTaskMap(item);
					// A pushed mission is added or replaces the one with the same id; a push
					// without a mission id changes nothing and triggers no re-query.
					onQueryTask(false);
				}
				break;
			case 126:
				ProgressItem progress = mJsonManager.onRevOnlineReplyMssion(json);
				// addProgress returns false for a reply already stored, so a repeated push causes
				// no refresh.
				if (progress != null && getTaskData().addProgress(progress)) {
					onQueryTask(false);
				}
				break;
			case 364:
				// Result and mission id arrive as extras, not JSON; a missing result defaults to
				// 20000 and counts as failure, so nothing is removed.
				if (intent.getIntExtra("org.crm.data.JsonClient.Result", 20000) < 20000) {
					getTaskData().removeTaskMap(intent.getIntExtra("org.crm.data.JsonClient.ReportId", 0));
					onQueryTask(false);
				}
				break;
			}
		}
	}
}

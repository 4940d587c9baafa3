/*
 * Sets up the staff picker from the launching intent: each id in OptionalList is marked optional
 * one at a time, and the ids in SelectList start out picked. A broadcast receiver, registered
 * through onRegisterReceiver and dropped through onUnRegisterReceiver, reloads the team
 * organization when a message of type 102 or 260 arrives. onClickCreate returns the current picks
 * to the caller and closes the activity.
 */
package com.quadalix.cn.report.daily.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.depart.select.StaffPickLogic;
import com.quadalix.cn.depart.select.StaffTreeActivity;

import java.util.ArrayList;

/**
 * Picks the staff a report is copied to. Extras: SelectList (ids already picked) and OptionalList
 * (ids that cannot be picked; the user never can). "Done" returns Select_ResultCode with the
 * picked ids in SelectList.
 */
public class DailyCopyUserLogic extends StaffPickLogic {

	public static final String Key_SelectList = "SelectList";
	public static final String Key_OptionalList = "OptionalList";

	private StaffTreeActivity mActivity;
	private BroadcastReceiver mReceiver;

	protected DailyCopyUserLogic(StaffTreeActivity activity) {
		super(activity);
		this.mActivity = activity;
		ArrayList<Integer> optional = activity.getIntent().getIntegerArrayListExtra(Key_OptionalList);
		if (optional != null) {
			for (int id : optional) {
				getTreeData().addOptionalList(id);
			}
		}
		ArrayList<Integer> list = activity.getIntent().getIntegerArrayListExtra(Key_SelectList);
		if (list != null) {
			getTreeData().addAllSelectList(list);
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// Messages of any other type on the same action are ignored.
				if (type == 102 || type == 260) {
					onRevTeamOrganization();
				}
			}
		};
		// From Android 13 a receiver registered at run time must state whether it is exported;
		// registering it as not exported keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}
	}

	protected void onUnRegisterReceiver() {
		// mReceiver is set only in onRegisterReceiver, so this call must come after that one.
		mActivity.unregisterReceiver(mReceiver);
	}

	/** Returns the picked ids to the caller. */
	protected void onClickCreate() {
		Intent intent = new Intent();
		// The picks are copied into a new ArrayList, which is the type putIntegerArrayListExtra
		// takes.
		intent.putIntegerArrayListExtra(Key_SelectList, new ArrayList<Integer>(getTreeData().getSelectList()));
		mActivity.setResult(DailyCopyUserActivity.Select_ResultCode, intent);
		mActivity.finish();
	}
}

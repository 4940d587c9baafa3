package com.quadalix.cn.task;

import android.support.v4.app.Fragment;

/**
 * A tab of the mission lists that TaskListLogic fills.
 */
public abstract class TaskListFragment extends Fragment {

	protected abstract void onShowVisible();

	protected abstract void onShowGone();

	protected abstract void onNotifyDataSetChanged();

	protected abstract void onRefreshComplete();
}

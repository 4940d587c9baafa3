package com.quadalix.cn.task;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.talbenor.data.TeamApplication;

/**
 * A list of missions from TaskData, newest update first; subclasses say which missions it holds.
 */
abstract class TaskListLogic {

	private TaskListFragment mFragment;
	private TeamApplication mApp;
	private ArrayList<Integer> mTaskIdList = new ArrayList<Integer>();

	protected TaskListLogic(TaskListFragment mFragment) {
		this.mFragment = mFragment;
		mApp = (TeamApplication) mFragment.getActivity().getApplication();
	}

	/** Whether the mission belongs in this list for the user. */
	protected abstract boolean isListed(TaskItem item, int userId);

	protected List<Integer> getTaskIdList() {
		return mTaskIdList;
	}

	protected void onNotifyDataSetChanged() {
		int userId = mApp.getUserInfo().getUserId();
		List<TaskItem> list = TaskData.getIntence().getTaskList();
		Collections.sort(list, new Comparator<TaskItem>() {
			@Override
			public int compare(TaskItem lhs, TaskItem rhs) {
				return rhs.getUpdate_time() - lhs.getUpdate_time();
			}
		});
		mTaskIdList.clear();
		for (TaskItem item : list) {
			if (isListed(item, userId)) {
				mTaskIdList.add(item.getTaskId());
			}
		}
		mFragment.onNotifyDataSetChanged();
		if (mTaskIdList.size() > 0) {
			mFragment.onShowGone();
		} else {
			mFragment.onShowVisible();
		}
	}

	/**
	 * isRev: a list reply arrived, so the pull ends.
	 */
	protected void onQueryTask(boolean isRev) {
		onNotifyDataSetChanged();
		if (isRev) {
			mFragment.onRefreshComplete();
		}
	}

	/**
	 * position counts the list's header row.
	 */
	protected void onItemClick(int position) {
		int index = position - 1;
		if (index < 0 || index >= mTaskIdList.size()) {
			return;
		}
		Intent intent = new Intent(mFragment.getActivity(), TaskInfoActivity.class);
		intent.putExtra("Task_Id", mTaskIdList.get(index).intValue());
		mFragment.startActivity(intent);
	}
}

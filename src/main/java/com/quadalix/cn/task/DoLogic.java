package com.quadalix.cn.task;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.talbenor.data.TeamApplication;

/**
 * Open missions that I execute, newest update first, from TaskData.
 */
class DoLogic {

	private DoFragment mFragment;
	private TeamApplication mApp;
	private ArrayList<Integer> mTaskIdList = new ArrayList<Integer>();

	protected DoLogic(DoFragment mFragment) {
		this.mFragment = mFragment;
		mApp = (TeamApplication) mFragment.getActivity().getApplication();
	}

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
			if (item.getExecutorId() == userId && item.getTaskCloseState() == 0) {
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

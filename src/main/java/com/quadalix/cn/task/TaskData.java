package com.quadalix.cn.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The missions read from replies 124 and 367, by id, and the progress replies of each mission.
 */
public class TaskData {

	private static TaskData mTaskData;

	private HashMap<Integer, TaskItem> mTaskMap = new HashMap<Integer, TaskItem>();
	private HashMap<Integer, ProgressData> mProgressMap = new HashMap<Integer, ProgressData>();

	private TaskData() {
	}

	public static synchronized TaskData getIntence() {
		if (mTaskData == null) {
			mTaskData = new TaskData();
		}
		return mTaskData;
	}

	public TaskItem getTaskMap(int taskId) {
		return mTaskMap.get(taskId);
	}

	public void putTaskMap(TaskItem item) {
		mTaskMap.put(item.getTaskId(), item);
	}

	public void removeTaskMap(int taskId) {
		mTaskMap.remove(taskId);
		mProgressMap.remove(taskId);
	}

	/**
	 * Replaces the missions with the listed ones; progress of missions no longer listed is dropped.
	 */
	public void setTaskList(List<TaskItem> list) {
		mTaskMap.clear();
		for (TaskItem item : list) {
			mTaskMap.put(item.getTaskId(), item);
		}
		mProgressMap.keySet().retainAll(mTaskMap.keySet());
	}

	public List<TaskItem> getTaskList() {
		return new ArrayList<TaskItem>(mTaskMap.values());
	}

	public ProgressData getProgressData(int taskId) {
		ProgressData data = mProgressMap.get(taskId);
		if (data == null) {
			data = new ProgressData();
			mProgressMap.put(taskId, data);
		}
		return data;
	}

	/**
	 * Adds a progress reply to its mission once, marks the mission unread and moves its update
	 * time. Returns false if the same reply was already there.
	 */
	public boolean addProgress(ProgressItem item) {
		if (!getProgressData(item.getTaskId()).addProgress(item)) {
			return false;
		}
		TaskItem task = mTaskMap.get(item.getTaskId());
		if (task != null) {
			task.setRead(false);
			if (item.getTime() > task.getUpdate_time()) {
				task.setUpdate_time(item.getTime());
			}
		}
		return true;
	}
}

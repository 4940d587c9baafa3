/*
 * Plain holder for one mission as onReadMission fills it, shared through TaskData by the list
 * fragments and the detail screen. DoLogic, DoneLogic and MySendLogic choose missions by
 * executorId, initiatorId and taskCloseState. TaskData.addProgress raises update_time and clears
 * read, and TaskInfoLogic sets read again. Items are changed in place, so every holder of the same
 * item sees each change.
 */
package com.quadalix.cn.task;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One mission. Times are in seconds. taskCloseState: 0 open, 1 completed, 2 failed.
 */
public class TaskItem {

	private int taskId;
	private String title = "";
	private String content = "";
	private int initiatorId;
	private String initiatorName = "";
	private int executorId;
	private String executorName = "";
	/**
	 * endTime, taskCreateTime and update_time come from end_time, create_time and update_time;
	 * each stays 0 when its key is absent.
	 */
	private int endTime;
	private int taskCreateTime;
	/**
	 * Only moves forward through TaskData.addProgress; a reply older than the current value leaves
	 * it unchanged.
	 */
	private int update_time;
	private boolean acute;
	/**
	 * False unless is_read is 1, so an absent key reads as unread.
	 */
	private boolean read;
	/**
	 * is_open and taskStatus hold the raw ints of is_open and status, 0 when the keys are missing.
	 */
	private int is_open;
	private int taskCloseState;
	private int taskStatus;
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
	private ArrayList<FileItemData> fileList = new ArrayList<FileItemData>();

	public TaskItem() {
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getInitiatorId() {
		return initiatorId;
	}

	public void setInitiatorId(int initiatorId) {
		this.initiatorId = initiatorId;
	}

	public String getInitiatorName() {
		return initiatorName;
	}

	public void setInitiatorName(String initiatorName) {
		this.initiatorName = initiatorName;
	}

	public int getExecutorId() {
		return executorId;
	}

	public void setExecutorId(int executorId) {
		this.executorId = executorId;
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getTaskCreateTime() {
		return taskCreateTime;
	}

	public void setTaskCreateTime(int taskCreateTime) {
		this.taskCreateTime = taskCreateTime;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public boolean isAcute() {
		return acute;
	}

	public void setAcute(boolean acute) {
		this.acute = acute;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}

	public int getTaskCloseState() {
		return taskCloseState;
	}

	public void setTaskCloseState(int taskCloseState) {
		this.taskCloseState = taskCloseState;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * Returns the list itself; onReadPicList and the file_list loop add to it in place.
	 */
	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public ArrayList<FileItemData> getFileList() {
		return fileList;
	}
}

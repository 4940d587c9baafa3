/*
 * Holds one progress reply as TaskJsonManager reads it and as ReplyTaskLogic matches it against
 * its own send. ProgressData treats replyer, time and content together as the identity of a reply,
 * so two replies equal in all three are stored once.
 */
package com.quadalix.cn.task;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One reply on a mission's progress. The time is in seconds.
 */
public class ProgressItem {

	private int taskId;
	private String replyer = "";
	private String replyContent = "";
	private int time;
	/**
	 * getImageUrls hands out this list itself; onReadPicList fills it in place, so it starts empty
	 * rather than null.
	 */
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();

	public ProgressItem() {
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getReplyer() {
		return replyer;
	}

	public void setReplyer(String replyer) {
		this.replyer = replyer;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}
}

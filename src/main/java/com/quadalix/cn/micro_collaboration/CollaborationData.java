/*
 * Plain holder for one collaboration or reply, filled from the 429 reply and read by the list and
 * detail screens. String fields start as "". The three lists are created once and have no setters,
 * so callers fill them in place through the getters. contentCs starts as null and lineCount as 0,
 * and each holds only what callers store in it.
 */
package com.quadalix.cn.micro_collaboration;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

/**
 * A collaboration or one of its replies: author, title, content with the users it names,
 * pictures, files and an optional place. contentCs and lineCount cache the laid-out content.
 */
public class CollaborationData {

	/**
	 * Key in CollaborationDataManager; an id that was never loaded yields an entry with only this
	 * field set.
	 */
	private int id;
	private int userId;
	private String userName = "";
	private String title = "";
	/**
	 * Seconds held as an int; the list passes it to DateLogic.onDateTime.
	 */
	private int createTime;
	private String content = "";
	/**
	 * Coordinates and address are kept as text and are "" when no place is set.
	 */
	private String longitude = "";
	private String latitude = "";
	private String detail_addr = "";

	private ArrayList<UserItem> userList = new ArrayList<UserItem>();
	private ArrayList<ImageUrlItem> picList = new ArrayList<ImageUrlItem>();
	private ArrayList<FileItemData> fileList = new ArrayList<FileItemData>();

	private CharSequence contentCs;
	private int lineCount;

	public CollaborationData() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Seconds.
	 */
	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDetail_addr() {
		return detail_addr;
	}

	public void setDetail_addr(String detail_addr) {
		this.detail_addr = detail_addr;
	}

	public ArrayList<UserItem> getUserList() {
		return userList;
	}

	public ArrayList<ImageUrlItem> getPicList() {
		return picList;
	}

	public ArrayList<FileItemData> getFileList() {
		return fileList;
	}

	public CharSequence getContentCs() {
		return contentCs;
	}

	public void setContentCs(CharSequence contentCs) {
		this.contentCs = contentCs;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}
}

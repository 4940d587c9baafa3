/*
 * Plain holder of one memo's fields. MemorandumJsonManager fills it from a 173 reply, or the edit
 * screen fills it, and it is turned back into JSON for a save.
 */
package com.quadalix.cn.memorandum;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One memo. Strings default to "" because the list trims them. isRemind 1 means noticeTime holds
 * the reminder time.
 */
public class MemorandumItem {

	/**
	 * The server's memorandum_id. Above 0, a save is sent as an edit (174); at 0 it is sent as a
	 * new memo (169).
	 */
	private long rowId;
	private String lebel = "";
	private String content = "";
	private int isRemind;
	/**
	 * In seconds. The edit screen multiplies it by 1000 for Calendar and shows no reminder unless
	 * it is above 0.
	 */
	private long noticeTime;
	/**
	 * In seconds, as MemorandumDateLogic formats it; MemorandumData sorts the list on it, newest
	 * first.
	 */
	private long updateTime;
	private String location = "";
	private String longitude = "";
	private String latitude = "";
	private int lineCount;
	/**
	 * Has no setter, so callers add to the list returned by getImageUrls in place.
	 */
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();

	public MemorandumItem() {
	}

	/** The local row id. */
	public long getRowId() {
		return rowId;
	}

	public String getLebel() {
		return lebel;
	}

	public String getContent() {
		return content;
	}

	public int getIsRemind() {
		return isRemind;
	}

	public long getNoticeTime() {
		return noticeTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/** The address text. */
	public String getLocation() {
		return location;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setLebel(String lebel) {
		this.lebel = lebel;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}

	public void setNoticeTime(long noticeTime) {
		this.noticeTime = noticeTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}

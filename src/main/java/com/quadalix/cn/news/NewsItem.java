package com.quadalix.cn.news;

/**
 * One chat message (or a time separator row) of a staff or group conversation.
 */
public class NewsItem {

	private long RowId = 0;
	private int StaffId = 0;
	private int GroupId = 0;
	private int SendId = 0;
	private int Type = 0;
	private int Time = 0;
	private int IsRead = 0;
	private int IsSend = 0;
	private String Content = "";
	private CharSequence Sequence = "";
	private String Title = "";
	private String Small_pic = "";
	private String Big_pic = "";
	private int AudioTime = 0;
	private int AudioPaly = 0;
	private int AudioLen = 0;
	private double Latitude = 0;
	private double Longitude = 0;
	private long File_size = 0;
	private int File_type = 0;

	public NewsItem() {
	}

	/** Row id of the stored message; negative for a time separator. */
	public long getRowId() {
		return RowId;
	}

	public void setRowId(long rowId) {
		RowId = rowId;
	}

	/** The other party of a one-to-one conversation (0 in a group). */
	public int getStaffId() {
		return StaffId;
	}

	public void setStaffId(int staffId) {
		StaffId = staffId;
	}

	public int getGroupId() {
		return GroupId;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}

	/** The sender's user id. */
	public int getSendId() {
		return SendId;
	}

	public void setSendId(int sendId) {
		SendId = sendId;
	}

	/** 1 time separator, 2 group notice, 10 text, 20 picture, 30 voice, 40 location, 50 file. */
	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getTime() {
		return Time;
	}

	public void setTime(int time) {
		Time = time;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

	/** 0 sending, 1 sent, 2 failed. */
	public int getIsSend() {
		return IsSend;
	}

	public void setIsSend(int isSend) {
		IsSend = isSend;
	}

	/** Text, the path or URL of a voice or file, or the address of a location. */
	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	/** The text as shown, with emoticons. */
	public CharSequence getSequence() {
		return Sequence;
	}

	public void setSequence(CharSequence sequence) {
		Sequence = sequence;
	}

	/** The file name of a file message. */
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSmall_pic() {
		return Small_pic;
	}

	public void setSmall_pic(String small_pic) {
		Small_pic = small_pic;
	}

	public String getBig_pic() {
		return Big_pic;
	}

	public void setBig_pic(String big_pic) {
		Big_pic = big_pic;
	}

	/** Length of a voice message in seconds. */
	public int getAudioTime() {
		return AudioTime;
	}

	public void setAudioTime(int audioTime) {
		AudioTime = audioTime;
	}

	/** 0 while a voice message is unplayed. */
	public int getAudioPaly() {
		return AudioPaly;
	}

	public void setAudioPaly(int audioPaly) {
		AudioPaly = audioPaly;
	}

	/** Cached width of the voice bubble in px (0 until measured). */
	public int getAudioLen() {
		return AudioLen;
	}

	public void setAudioLen(int audioLen) {
		AudioLen = audioLen;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public long getFile_size() {
		return File_size;
	}

	public void setFile_size(long file_size) {
		File_size = file_size;
	}

	/** 0 word, 1 excel, 2 ppt, 3 pdf (FileLogic.getFileType). */
	public int getFile_type() {
		return File_type;
	}

	public void setFile_type(int file_type) {
		File_type = file_type;
	}

}

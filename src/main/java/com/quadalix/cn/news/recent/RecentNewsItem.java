package com.quadalix.cn.news.recent;

import com.quadalix.cn.news.NewsItem;

/**
 * One conversation of the recent-chats list (staff StaffId, or group GroupId): its last message,
 * title, unread count, and the input mode and draft left in its input box.
 */
public class RecentNewsItem {

	private int StaffId = 0;
	private int GroupId = 0;
	private NewsItem Item = new NewsItem();
	private String Title = "";
	private int ReadSzie = 0;
	private int KeyType = 0;
	private String KeyContent = "";

	public RecentNewsItem() {
	}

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

	/** The last message of the conversation. */
	public NewsItem getItem() {
		return Item;
	}

	public void setItem(NewsItem item) {
		Item = item;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	/** Number of unread messages. */
	public int getReadSzie() {
		return ReadSzie;
	}

	public void setReadSzie(int readSzie) {
		ReadSzie = readSzie;
	}

	/** Input mode left in the conversation: 0 voice, 1 text. */
	public int getType() {
		return KeyType;
	}

	public void setKeyType(int keyType) {
		KeyType = keyType;
	}

	/** The draft text (empty when there is none). */
	public String getContent() {
		return KeyContent;
	}

	/** The draft, for the input box. */
	public CharSequence getSequence() {
		return KeyContent;
	}

	public void setKeyContent(String keyContent) {
		KeyContent = keyContent;
	}

}

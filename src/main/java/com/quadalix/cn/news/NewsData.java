package com.quadalix.cn.news;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of one conversation screen, as row ids in display order. A negative id is the time
 * separator for the message with the matching positive id. getNewsMap creates an entry for an
 * unknown id, so it never returns null.
 */
public class NewsData {

	private ArrayList<Long> mNewsList = new ArrayList<Long>();
	private HashMap<Long, NewsItem> mNewsMap = new HashMap<Long, NewsItem>();
	private boolean isQuery = false;
	private int StaffId = 0;

	public NewsData() {
	}

	public void clearNewsList() {
		mNewsList.clear();
	}

	public int getNewsListSize() {
		return mNewsList.size();
	}

	public long getNewsListItem(int index) {
		return mNewsList.get(index);
	}

	public void addNewsList(long rowId) {
		mNewsList.add(rowId);
	}

	public void addNewsList(int index, long rowId) {
		mNewsList.add(index, rowId);
	}

	/** Removes by value. */
	public void removeNewsList(long rowId) {
		mNewsList.remove((Long) rowId);
	}

	public boolean containsNewsList(long rowId) {
		return mNewsList.contains(rowId);
	}

	public int indexOfNewsListItem(long rowId) {
		return mNewsList.indexOf(rowId);
	}

	public NewsItem getNewsMap(long rowId) {
		NewsItem item = mNewsMap.get(rowId);
		if (item == null) {
			item = new NewsItem();
			item.setRowId(rowId);
			mNewsMap.put(rowId, item);
		}
		return item;
	}

	public void putNewsMap(long rowId, NewsItem item) {
		mNewsMap.put(rowId, item);
	}

	/** True once the stored history is exhausted, so no older page is queried. */
	public boolean isQuery() {
		return isQuery;
	}

	public void setQuery(boolean isQuery) {
		this.isQuery = isQuery;
	}

	/** The other party of a one-to-one conversation (0 in a group). */
	public int getStaffId() {
		return StaffId;
	}

	public void setStaffId(int staffId) {
		StaffId = staffId;
	}

}

package com.quadalix.cn.news.recent;

import java.util.HashMap;

/**
 * The recent conversations, keyed by staffId + "_" + groupId. getRecentNewsMap creates an entry
 * for an unknown key, so it never returns null.
 */
public class RecentNewsData {

	private HashMap<String, RecentNewsItem> mRecentNewsMap = new HashMap<String, RecentNewsItem>();

	public RecentNewsData() {
	}

	public RecentNewsItem getRecentNewsMap(String key) {
		RecentNewsItem item = mRecentNewsMap.get(key);
		if (item == null) {
			item = new RecentNewsItem();
			mRecentNewsMap.put(key, item);
		}
		return item;
	}

}

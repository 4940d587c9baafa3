package com.quadalix.cn.apply.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The replies of one application, oldest first, keyed by their place in the reply list. It
 * holds only the replies; the "submitted" row of the detail screen comes from the application.
 */
public class ApplyReplyData {

	private ArrayList<Long> mReplyList = new ArrayList<Long>();
	private HashMap<Long, ApplyReplyItem> mReplyMap = new HashMap<Long, ApplyReplyItem>();

	public ApplyReplyData() {
	}

	public int getReplyListSize() {
		return mReplyList.size();
	}

	public long getReplyListItem(int index) {
		return mReplyList.get(index);
	}

	public ApplyReplyItem getReplyMap(long id) {
		return mReplyMap.get(id);
	}

	public void clearReplyList() {
		mReplyList.clear();
		mReplyMap.clear();
	}

	public void addReplyList(ApplyReplyItem item) {
		long id = mReplyList.size();
		mReplyList.add(id);
		mReplyMap.put(id, item);
	}

	/** Copies the replies of data into this holder. */
	public void setReplyData(ApplyReplyData data) {
		clearReplyList();
		for (int i = 0; i < data.getReplyListSize(); i++) {
			addReplyList(data.getReplyMap(data.getReplyListItem(i)));
		}
	}
}

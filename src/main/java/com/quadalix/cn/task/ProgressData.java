package com.quadalix.cn.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The progress replies of one mission in arrival order, by a local id.
 */
public class ProgressData {

	private ArrayList<Integer> mProgressList = new ArrayList<Integer>();
	private HashMap<Integer, ProgressItem> mProgressMap = new HashMap<Integer, ProgressItem>();

	public List<Integer> getProgressList() {
		return mProgressList;
	}

	public ProgressItem getProgressMap(int id) {
		return mProgressMap.get(id);
	}

	/**
	 * Returns false if a reply with the same replyer, time and content is already listed.
	 */
	protected boolean addProgress(ProgressItem item) {
		for (ProgressItem old : mProgressMap.values()) {
			if (old.getTime() == item.getTime() && old.getReplyer().equals(item.getReplyer())
					&& old.getReplyContent().equals(item.getReplyContent())) {
				return false;
			}
		}
		int id = mProgressList.size() + 1;
		mProgressList.add(id);
		mProgressMap.put(id, item);
		return true;
	}
}

/*
 * Keeps one shared set of memos keyed by row id, plus a list of those ids sorted by updateTime,
 * newest first, so list screens can read them by index. Every change to the map through
 * setMemorandumList, putMemorandum or removeMemorandum rebuilds the list in onSort. As a result,
 * each listed id has an entry in the map, which getLebelList relies on.
 */
package com.quadalix.cn.memorandum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The memos read from reply 173, by row id (the memorandum_id), listed newest update first.
 */
public class MemorandumData {

	private static MemorandumData mData;

	private ArrayList<Long> mMemorandumList = new ArrayList<Long>();
	private HashMap<Long, MemorandumItem> mMemorandumMap = new HashMap<Long, MemorandumItem>();

	private MemorandumData() {
	}

	public static synchronized MemorandumData getIntence() {
		if (mData == null) {
			mData = new MemorandumData();
		}
		return mData;
	}

	public int getMemorandumListSize() {
		return mMemorandumList.size();
	}

	public long getMemorandumListItem(int index) {
		return mMemorandumList.get(index);
	}

	/**
	 * The list index of the row id, or -1.
	 */
	public int indexOf(long rowId) {
		return mMemorandumList.indexOf(rowId);
	}

	public MemorandumItem getmMemorandumMap(long rowId) {
		return mMemorandumMap.get(rowId);
	}

	public void setMemorandumList(List<MemorandumItem> list) {
		mMemorandumMap.clear();
		for (MemorandumItem item : list) {
			// A later item with the same row id replaces an earlier one.
			mMemorandumMap.put(item.getRowId(), item);
		}
		onSort();
	}

	public void putMemorandum(MemorandumItem item) {
		mMemorandumMap.put(item.getRowId(), item);
		onSort();
	}

	public void removeMemorandum(long rowId) {
		mMemorandumMap.remove(rowId);
		onSort();
	}

	/**
	 * The labels in use, each once, in list order.
	 */
	public ArrayList<String> getLebelList() {
		ArrayList<String> list = new ArrayList<String>();
		for (long rowId : mMemorandumList) {
			// For example, the labels " work", "work" and "" give just "work".
			String lebel = mMemorandumMap.get(rowId).getLebel().trim();
			if (lebel.length() > 0 && !list.contains(lebel)) {
				list.add(lebel);
			}
		}
		return list;
	}

	private void onSort() {
		ArrayList<MemorandumItem> items = new ArrayList<MemorandumItem>(mMemorandumMap.values());
		Collections.sort(items, new Comparator<MemorandumItem>() {
			@Override
			public int compare(MemorandumItem lhs, MemorandumItem rhs) {
				// The arguments are reversed for descending order: update times 5 and 9 list 9
				// first. Ties keep the order in which the map returned them.
				return Long.compare(rhs.getUpdateTime(), lhs.getUpdateTime());
			}
		});
		mMemorandumList.clear();
		for (MemorandumItem item : items) {
			mMemorandumList.add(item.getRowId());
		}
	}
}

package com.quadalix.cn.apply.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The three application lists (1 my applications, 2 to approve, 3 copied to me) as row ids,
 * newest update first, and the applications by row id. A model type of 0 or less selects every
 * model; positions count only the rows of the selected model.
 */
public class ApplyData {

	private HashMap<Integer, ArrayList<Long>> mDataListMap = new HashMap<Integer, ArrayList<Long>>();
	private HashMap<Long, ApplyItem> mItemMap = new HashMap<Long, ApplyItem>();

	public ApplyData() {
	}

	private ArrayList<Long> getDataList(int listType) {
		ArrayList<Long> list = mDataListMap.get(listType);
		if (list == null) {
			list = new ArrayList<Long>();
			mDataListMap.put(listType, list);
		}
		return list;
	}

	private boolean isModel(long rowId, int modelType) {
		return modelType <= 0 || mItemMap.get(rowId).getModelType() == modelType;
	}

	/** The index in the whole list of the position-th row of the model; -1 if there is none. */
	private int indexOf(int listType, int modelType, int position) {
		ArrayList<Long> list = getDataList(listType);
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			if (isModel(list.get(i), modelType)) {
				if (n == position) {
					return i;
				}
				n++;
			}
		}
		return -1;
	}

	public int getDataSize(int listType, int modelType) {
		int n = 0;
		for (long rowId : getDataList(listType)) {
			if (isModel(rowId, modelType)) {
				n++;
			}
		}
		return n;
	}

	public long getDataListItem(int listType, int modelType, int position) {
		return getDataList(listType).get(indexOf(listType, modelType, position));
	}

	public void removeDataListItem(int listType, int modelType, int position) {
		int index = indexOf(listType, modelType, position);
		if (index >= 0) {
			getDataList(listType).remove(index);
		}
	}

	/** Null if the application is not held. */
	public ApplyItem getItemMap(long rowId) {
		return mItemMap.get(rowId);
	}

	public void putItemMap(long rowId, ApplyItem item) {
		mItemMap.put(rowId, item);
	}

	/** Puts the row into the list once, before the first row updated earlier. */
	public void addDataListItem(int listType, long rowId) {
		ArrayList<Long> list = getDataList(listType);
		list.remove(Long.valueOf(rowId));
		int time = mItemMap.get(rowId).getUpdate_time();
		int index = 0;
		while (index < list.size() && mItemMap.get(list.get(index)).getUpdate_time() >= time) {
			index++;
		}
		list.add(index, rowId);
	}
}

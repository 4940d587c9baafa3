package com.quadalix.cn.group;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The group chats the user belongs to. getGroupMap creates an entry for an unknown id, so it
 * never returns null; membership is the id list.
 */
public class GroupData {

	private ArrayList<Integer> mGroupList = new ArrayList<Integer>();
	private HashMap<Integer, GroupItem> mGroupMap = new HashMap<Integer, GroupItem>();

	public GroupData() {
	}

	public int getGroupListSize() {
		return mGroupList.size();
	}

	public int getGroupListItem(int index) {
		return mGroupList.get(index);
	}

	public boolean containsGroupList(int groupId) {
		return mGroupList.contains(groupId);
	}

	/** A group id is added only once. */
	public void addGroupList(int groupId) {
		if (!mGroupList.contains(groupId)) {
			mGroupList.add(groupId);
		}
	}

	/** Removes by value. */
	public void removeGroupList(int groupId) {
		mGroupList.remove((Integer) groupId);
	}

	public GroupItem getGroupMap(int groupId) {
		GroupItem item = mGroupMap.get(groupId);
		if (item == null) {
			item = new GroupItem();
			item.setGroupId(groupId);
			mGroupMap.put(groupId, item);
		}
		return item;
	}

}

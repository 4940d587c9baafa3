package com.quadalix.cn.group;

import com.quadalix.cn.depart.DepartData;

import java.util.ArrayList;

/**
 * One group chat: its name, creator, members and whether it is a system group (flag 1).
 */
public class GroupItem {

	private int GroupId = 0;
	private String GroupName = "";
	private int creater_id = 0;
	private int system_group_flag = 0;
	private ArrayList<Integer> mStaffList = new ArrayList<Integer>();

	public GroupItem() {
	}

	public int getGroupId() {
		return GroupId;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public int getCreater_id() {
		return creater_id;
	}

	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}

	public int getSystem_group_flag() {
		return system_group_flag;
	}

	public void setSystem_group_flag(int system_group_flag) {
		this.system_group_flag = system_group_flag;
	}

	public ArrayList<Integer> getStaffList() {
		return mStaffList;
	}

	public int getStaffListSize() {
		return mStaffList.size();
	}

	/** A member is added only once. */
	public void addStaffList(int userId) {
		if (!mStaffList.contains(userId)) {
			mStaffList.add(userId);
		}
	}

	/** Removes by value. */
	public void removeStaffList(int userId) {
		mStaffList.remove((Integer) userId);
	}

	public void clearStaffList() {
		mStaffList.clear();
	}

	/**
	 * The head picture URLs of the first four members, for the tiled group avatar.
	 */
	public String[] getGroupUrls(DepartData mDepartData) {
		int size = Math.min(mStaffList.size(), 4);
		String[] urls = new String[size];
		for (int i = 0; i < size; i++) {
			urls[i] = mDepartData.getStaffMap(mStaffList.get(i)).getUserUrl();
		}
		return urls;
	}

}

package com.quadalix.cn.teammanager;

import java.util.ArrayList;

/**
 * The team's managers (reply 245) and the users asking to join the team (reply 416).
 */
public class TeamUserManager {

	private static TeamUserManager mManager;

	private ArrayList<Integer> mUserList = new ArrayList<Integer>();
	private ArrayList<Integer> mJoinList = new ArrayList<Integer>();

	private TeamUserManager() {
	}

	public static synchronized TeamUserManager getIntence() {
		if (mManager == null) {
			mManager = new TeamUserManager();
		}
		return mManager;
	}

	public boolean containsUserList(int userId) {
		return mUserList.contains(userId);
	}

	public void addUserList(int userId) {
		mUserList.add(userId);
	}

	public void clearUserList() {
		mUserList.clear();
	}

	/** Number of pending join requests. */
	public int getJoinListSize() {
		return mJoinList.size();
	}

	public void addJoinList(int userId) {
		mJoinList.add(userId);
	}

	public void clearJoinList() {
		mJoinList.clear();
	}

}

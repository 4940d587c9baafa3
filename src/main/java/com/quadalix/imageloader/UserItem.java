package com.quadalix.imageloader;

/**
 * A user named in a report or a collaboration (a receiver, a copy receiver, a tagged user).
 */
public class UserItem {

	private int userId;
	private String userName = "";

	public UserItem() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

package org.talbenor.data;

/**
 * Stand-in for the push service connection: it keeps the login it was given until stopLogin.
 */
public class NotificationService {

	private int mTeamId = 0;
	private int mUserId = 0;
	private String mPassword = "";
	private int mTime = 0;

	public void connectLogin(int teamId, int userId, String password, int time) {
		this.mTeamId = teamId;
		this.mUserId = userId;
		this.mPassword = password;
		this.mTime = time;
	}

	public void stopLogin() {
		this.mTeamId = 0;
		this.mUserId = 0;
		this.mPassword = "";
		this.mTime = 0;
	}
}

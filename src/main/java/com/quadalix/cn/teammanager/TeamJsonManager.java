package com.quadalix.cn.teammanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;

/**
 * Builds the team-management requests and reads their replies into TeamUserManager.
 */
public class TeamJsonManager extends ParentJsonManager {

	public TeamJsonManager(TeamApplication mApp) {
		super(mApp);
	}

	/** The users who may manage the team (245). */
	public byte[] getTeamManagerList() {
		return onCreatePacket(245, "");
	}

	/** The pending requests to join the team (416); sent for system admins. */
	public byte[] getUserJoinTeamRequestList() {
		return onCreatePacket(416, "");
	}

	/** Reads reply 245: the managers' ids from manager_list. */
	public int onRevGetTeamManagerList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result < 20000) {
				TeamUserManager.getIntence().clearUserList();
				if (!obj.isNull("manager_list")) {
					JSONArray manager_list = obj.getJSONArray("manager_list");
					for (int i = 0; i < manager_list.length(); i++) {
						JSONObject itemObj = manager_list.getJSONObject(i);
						if (!itemObj.isNull("user_id")) {
							TeamUserManager.getIntence().addUserList(itemObj.getInt("user_id"));
						}
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/** Reads reply 416: the requesting users' ids from request_list. */
	public int onRevGetUserJoinTeamRequestList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result < 20000) {
				TeamUserManager.getIntence().clearJoinList();
				if (!obj.isNull("request_list")) {
					JSONArray request_list = obj.getJSONArray("request_list");
					for (int i = 0; i < request_list.length(); i++) {
						JSONObject itemObj = request_list.getJSONObject(i);
						if (!itemObj.isNull("user_id")) {
							TeamUserManager.getIntence().addJoinList(itemObj.getInt("user_id"));
						}
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

}

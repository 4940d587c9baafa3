/*
 * Builds the JSON packets for adding, re-verifying, deleting, listing and switching to related
 * accounts, and parses their replies and pushes into the shared RelationData. Every parser fills
 * entries through onFillUserInfo, and the push handlers find entries with indexOfRelatedUser by
 * team id and user id. Reply parsers return the result code, where a value below 20000 is success
 * and 20000 also stands for a missing result or a parse failure; push handlers return nothing and
 * print any error instead of throwing it.
 */
package com.quadalix.cn.relation;

import android.content.Context;

import com.quadalix.cn.login.LoginJsonManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Builds the related-account requests and reads their replies and pushes into RelationData. A
 * related account is keyed by related_team_id and related_user_id.
 */
public class RelationJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public RelationJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
	}

	/**
	 * Adds (149) or re-verifies (165) a related account; cmd is the one the caller waits for.
	 */
	public byte[] getAddRelatedUserJson(String related_login_name, int related_team_id, String related_password, String login_name,
			String password, int cmd) {
		// Any JSON error yields null instead of a packet; the other builders here do the same.
		try {
			JSONObject person = new JSONObject();
			person.put("related_login_name", related_login_name);
			person.put("related_team_id", related_team_id);
			person.put("related_password", related_password);
			person.put("login_name", login_name);
			person.put("password", password);
			return onCreatePacket(cmd, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads reply 149/165 into info; returns the result.
	 */
	public int getJsonAddRelatedUser(String json, UserInfo info) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			// A reply without result counts as failure (20000) and info is left untouched.
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			// info is filled only on success: result 0 fills it, while 20010 returns 20010 and
			// leaves info as it was passed in.
			if (result < 20000) {
				onFillUserInfo(obj, info);
			}
			return result;
		} catch (Exception e) {
			// Malformed JSON, or a top-level value that is not an object and so fails the cast,
			// also ends here at 20000.
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Every key is optional; an absent or null key keeps info's earlier value, which is what lets
	 * push 155 refresh a listed entry in place. message_flag becomes true only for exactly 1, so 0
	 * and 2 both clear it.
	 */
	private void onFillUserInfo(JSONObject obj, UserInfo info) throws Exception {
		if (!obj.isNull("related_user_id")) {
			info.setUserId(obj.getInt("related_user_id"));
		}
		if (!obj.isNull("related_team_id")) {
			info.setTeamId(obj.getInt("related_team_id"));
		}
		if (!obj.isNull("related_login_name")) {
			info.setAccount(obj.getString("related_login_name"));
		}
		if (!obj.isNull("nick_name")) {
			// Text fields are passed through TextLogic.deCodeUrl, while ids and the flag are read
			// as they are.
			info.setNick_name(mText.deCodeUrl(obj.getString("nick_name")));
		}
		if (!obj.isNull("team_name")) {
			info.setTeam_name(mText.deCodeUrl(obj.getString("team_name")));
		}
		if (!obj.isNull("head_pic_url")) {
			info.setHead_pic_url(mText.deCodeUrl(obj.getString("head_pic_url")));
		}
		if (!obj.isNull("message_flag")) {
			info.setMessage_flag(obj.getInt("message_flag") == 1);
		}
	}

	/** Removes the relation with an account (151). */
	public byte[] getDeleteRelatedUserJson(int related_team_id, int related_user_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("related_team_id", related_team_id);
			person.put("related_user_id", related_user_id);
			return onCreatePacket(151, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** The related accounts (153). */
	public byte[] getRelatedUserListJson() {
		return onCreatePacket(153, "");
	}

	/**
	 * Reads reply 153: RelationData is refilled from related_user_list.
	 */
	public int getJsonGetRelatedUserList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result < 20000) {
				// The list is cleared only after a successful result, so a failed reply keeps the
				// old entries; a success without related_user_list leaves the list empty.
				RelationData.getIntence().clearData();
				if (!obj.isNull("related_user_list")) {
					JSONArray related_user_list = obj.getJSONArray("related_user_list");
					for (int i = 0; i < related_user_list.length(); i++) {
						UserInfo info = new UserInfo();
						// An exception in one entry ends the loop: the entries added before it
						// stay in RelationData and the method returns 20000 despite the successful
						// result.
						onFillUserInfo(related_user_list.getJSONObject(i), info);
						RelationData.getIntence().addData(info);
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Logs in as a related account (164) with the key the login server handed out.
	 */
	public byte[] getSwitchLoginJson(int team_id, int user_id, int peer_team_id, int peer_user_id, String account, String related_login_key,
			int version, String mac, String imsi, int net_type) {
		try {
			JSONObject person = new JSONObject();
			person.put("team_id", team_id);
			person.put("user_id", user_id);
			person.put("peer_team_id", peer_team_id);
			person.put("peer_user_id", peer_user_id);
			person.put("account", account);
			person.put("related_login_key", related_login_key);
			person.put("version", version);
			person.put("mac", mac);
			person.put("imsi", imsi);
			person.put("net_type", net_type);
			return onCreatePacket(164, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads reply 164, which has the form of a login reply, into the application's user.
	 */
	public int getJsonRelatedUserLogin(String json, Context context) {
		TeamApplication app = (TeamApplication) context.getApplicationContext();
		// Parsing is handed to LoginJsonManager.getJsonLogin, which writes into the user info of
		// the application reached from the passed context.
		return new LoginJsonManager(mApp.getClientAPI()).getJsonLogin(json, app.getUserInfo(), context);
	}

	/** Push 150: another account made this one its related account. */
	public void onRevBeAddRelatedUser(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			UserInfo info = new UserInfo();
			onFillUserInfo(obj, info);
			// Duplicates are dropped: a pushed account whose team id and user id are already
			// listed is not added again.
			if (indexOfRelatedUser(info.getTeamId(), info.getUserId()) < 0) {
				RelationData.getIntence().addData(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Push 152: the relation with an account was removed. */
	public void onRevBeDeleteRelatedUser(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			// Both ids are required; a missing one throws and the push is ignored, as is a pair
			// not found in the list.
			int index = indexOfRelatedUser(obj.getInt("related_team_id"), obj.getInt("related_user_id"));
			if (index >= 0) {
				RelationData.getIntence().removeData(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Push 154: a related account has (message_flag 1) or no longer has new messages. */
	public void getJsonRelatedUserMsgNotice(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			int index = indexOfRelatedUser(obj.getInt("related_team_id"), obj.getInt("related_user_id"));
			if (index >= 0) {
				// Only message_flag changes here; the entry's other fields stay as they were.
				RelationData.getIntence().getData(index).setMessage_flag(obj.getInt("message_flag") == 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Push 155: a related account logged in; its shown name, team and picture are refreshed. */
	public void onRevRelatedUserLogin(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			int index = indexOfRelatedUser(obj.getInt("related_team_id"), obj.getInt("related_user_id"));
			if (index >= 0) {
				// Overwrites the listed entry in place with the pushed fields and keeps any field
				// the push omits.
				onFillUserInfo(obj, RelationData.getIntence().getData(index));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan that returns the first entry matching both ids, or -1 when none does.
	 */
	private int indexOfRelatedUser(int team_id, int user_id) {
		RelationData data = RelationData.getIntence();
		for (int i = 0; i < data.getCount(); i++) {
			UserInfo info = data.getData(i);
			if (info.getTeamId() == team_id && info.getUserId() == user_id) {
				return i;
			}
		}
		return -1;
	}

}

package com.quadalix.cn.login;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.logic.TextLogic;

/**
 * Builds the login, trial-login and misc requests and reads their replies. Each request's command
 * id is the id of the reply its caller waits for.
 */
public class LoginJsonManager {

	private ClientAPI mApi;
	private TextLogic mText;

	public LoginJsonManager(ClientAPI mApi) {
		this.mApi = mApi;
		mText = TextLogic.getInstance();
	}

	private byte[] onCreatePacket(int cmd, String json) {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, cmd, json)) {
			return out.GetByteBufferBytes();
		}
		return null;
	}

	private JSONObject getJsonObject(String json) throws Exception {
		JSONTokener jsonParser = new JSONTokener(json);
		return (JSONObject) jsonParser.nextValue();
	}

	/** The int under key, or def when the reply lacks it or cannot be read. */
	private int getJsonInt(String json, String key, int def) {
		try {
			JSONObject person = getJsonObject(json);
			if (!person.isNull(key)) {
				return person.getInt(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	/**
	 * Asks the login server (11) for the logic server of the team.
	 */
	public byte[] getLoginAddrJson(int team_id, int client_flag) {
		try {
			JSONObject person = new JSONObject();
			person.put("team_id", team_id);
			person.put("client_flag", client_flag);
			return onCreatePacket(11, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads reply 11: on success the logic server's address goes into the login item.
	 */
	public int getJsonLoginAddr(String json, LoginItem mLoginItem, UserInfo mUserInfo) {
		try {
			JSONObject person = getJsonObject(json);
			if (person.isNull("result")) {
				return 20000;
			}
			int result = person.getInt("result");
			if (result < 20000) {
				if (!person.isNull("logic_server_ip")) {
					mLoginItem.setLogic_server_ip(person.getString("logic_server_ip"));
				}
				if (!person.isNull("logic_server_port")) {
					mLoginItem.setLogic_server_port(person.getInt("logic_server_port"));
				}
				if (!person.isNull("team_id")) {
					mUserInfo.setTeamId(person.getInt("team_id"));
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/** 0 for an ordinary login, otherwise a switch to a related account. */
	public int getJsonClientFlag(String json) {
		return getJsonInt(json, "client_flag", 0);
	}

	/**
	 * The login request (100) sent to the logic server.
	 */
	public byte[] getLoginJson(String account, int team_id, String password, int version, String mac, String imsi, int net_type) {
		try {
			JSONObject person = new JSONObject();
			person.put("account", account);
			person.put("team_id", team_id);
			person.put("password", password);
			person.put("version", version);
			person.put("mac", mac);
			person.put("imsi", imsi);
			person.put("net_type", net_type);
			return onCreatePacket(100, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads a login reply (100, 164, 189) into the user; returns its result.
	 */
	public int getJsonLogin(String json, UserInfo mUserInfo, Context context) {
		try {
			JSONObject person = getJsonObject(json);
			if (person.isNull("result")) {
				return 20000;
			}
			int result = person.getInt("result");
			if (result < 20000) {
				onFillUserInfo(person, mUserInfo);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	private void onFillUserInfo(JSONObject person, UserInfo mUserInfo) throws Exception {
		if (!person.isNull("user_id")) {
			mUserInfo.setUserId(person.getInt("user_id"));
		}
		if (!person.isNull("account")) {
			mUserInfo.setAccount(person.getString("account"));
		}
		if (!person.isNull("department_id")) {
			mUserInfo.setDepartment_id(person.getInt("department_id"));
		}
		if (!person.isNull("nick_name")) {
			mUserInfo.setNick_name(mText.deCodeUrl(person.getString("nick_name")));
		}
		if (!person.isNull("head_pic_url")) {
			mUserInfo.setHead_pic_url(mText.deCodeUrl(person.getString("head_pic_url")));
		}
		if (!person.isNull("team_name")) {
			mUserInfo.setTeam_name(mText.deCodeUrl(person.getString("team_name")));
		}
		if (!person.isNull("team_pay_type")) {
			mUserInfo.setTeam_pay_type(person.getInt("team_pay_type"));
		}
		if (!person.isNull("is_nb_admin")) {
			mUserInfo.setIs_nb_admin(person.getInt("is_nb_admin"));
		}
		if (!person.isNull("is_system_admin")) {
			mUserInfo.setIs_system_admin(person.getInt("is_system_admin"));
		}
		if (!person.isNull("system_time")) {
			mUserInfo.setSystem_time(person.getInt("system_time"));
		}
	}

	/** 1 on the account's first login. */
	public int getJsonIsFirstLogin(String json) {
		return getJsonInt(json, "is_first_login", 0);
	}

	/** The result of a reply; 20000 (failure) when it has none. */
	public int getJsonResult(String json) {
		return getJsonInt(json, "result", 20000);
	}

	/** The type of push 96 (1: logged in elsewhere). */
	public int getJsonType(String json) {
		return getJsonInt(json, "type", 0);
	}

	/** The kick type of push 99 (1: password changed, 2: account removed). */
	public int getJsonKickType(String json) {
		return getJsonInt(json, "kick_type", 0);
	}

	/** What changed, in push 105. */
	public int getJsonChangeInfoType(String json) {
		return getJsonInt(json, "change_info_type", 0);
	}

	/**
	 * Asks for the misc info (104): team update time, edition and the like.
	 */
	public byte[] getMiscInfo(int version) {
		try {
			JSONObject person = new JSONObject();
			person.put("version", version);
			return onCreatePacket(104, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads reply 104: the team's name and edition go into the user. The help and version holders
	 * have no fields yet and are left as they are.
	 */
	public int getJsonMiscInfo(String json, HelpInfo mHelpInfo, LastVersionInfo mLastVersionInfo, UserInfo mUserInfo) {
		try {
			JSONObject person = getJsonObject(json);
			if (person.isNull("result")) {
				return 20000;
			}
			int result = person.getInt("result");
			if (result < 20000) {
				if (!person.isNull("team_name")) {
					mUserInfo.setTeam_name(mText.deCodeUrl(person.getString("team_name")));
				}
				if (!person.isNull("team_pay_type")) {
					mUserInfo.setTeam_pay_type(person.getInt("team_pay_type"));
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/** Push 97: the server's time in seconds. */
	public void onRevSystemTime(String json, UserInfo mUserInfo) {
		int time = getJsonInt(json, "system_time", 0);
		if (time > 0) {
			mUserInfo.setSystem_time(time);
		}
	}

	/** The departments whose staff positions the user may see (323). */
	public byte[] getManageDepartList() {
		return onCreatePacket(323, "");
	}

	/**
	 * Reads reply 323 into the user's track-manage department list.
	 */
	public int onRevGetManageDepartList(String json, Context context) {
		UserInfo mUserInfo = ((TeamApplication) context.getApplicationContext()).getUserInfo();
		try {
			JSONObject person = getJsonObject(json);
			if (person.isNull("result")) {
				return 20000;
			}
			int result = person.getInt("result");
			if (result < 20000) {
				mUserInfo.clearTrackManageList();
				if (!person.isNull("depart_list")) {
					JSONArray depart_list = person.getJSONArray("depart_list");
					for (int i = 0; i < depart_list.length(); i++) {
						JSONObject itemObj = depart_list.getJSONObject(i);
						if (!itemObj.isNull("did")) {
							mUserInfo.addTrackManageList(itemObj.getInt("did"));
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

	/** The departments whose customers the user may manage (324). */
	public byte[] getCrmManageDepartList() {
		return onCreatePacket(324, "");
	}

	/**
	 * Reads reply 324; its list stays in the CRM cache that JsonLogic saves.
	 */
	public int onRevGetCrmManageDepartList(String json, Context context) {
		return getJsonResult(json);
	}

	/** Asks for an SMS code for a trial account (16). */
	public byte[] getMobilephoneVerifyCode(String phone) {
		try {
			JSONObject person = new JSONObject();
			person.put("phone", phone);
			return onCreatePacket(16, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** Asks for a trial account with the SMS code (17); user_type 1 manager, 2 employee. */
	public byte[] getGuestUserTryRequest(String phone, String verify_code, int user_type) {
		try {
			JSONObject person = new JSONObject();
			person.put("phone", phone);
			person.put("verify_code", verify_code);
			person.put("user_type", user_type);
			return onCreatePacket(17, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** Asks to create a team and its first account, the phone, with the SMS code (18). */
	public byte[] getRegisterTeamJson(String phone, String verify_code, String team_name, String password) {
		try {
			JSONObject person = new JSONObject();
			person.put("phone", phone);
			person.put("verify_code", verify_code);
			person.put("team_name", mText.enCodeUrl(team_name));
			person.put("password", password);
			return onCreatePacket(18, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** The team_id of a reply (18: the team created), 0 when it has none. */
	public int getJsonTeamId(String json) {
		return getJsonInt(json, "team_id", 0);
	}

	/**
	 * Reads reply 17: the trial team, password, role and logic server go into the login item.
	 */
	public int onRevGuestUserTryRequest(String json, LoginItem mLoginItem) {
		try {
			JSONObject person = getJsonObject(json);
			if (person.isNull("result")) {
				return 20000;
			}
			int result = person.getInt("result");
			if (result < 20000) {
				if (!person.isNull("team_id")) {
					mLoginItem.setTeamId(person.getInt("team_id"));
				}
				if (!person.isNull("password")) {
					mLoginItem.setPassword(person.getString("password"));
				}
				if (!person.isNull("user_type")) {
					mLoginItem.setUser_type(person.getInt("user_type"));
				}
				if (!person.isNull("logic_server_ip")) {
					mLoginItem.setLogic_server_ip(person.getString("logic_server_ip"));
				}
				if (!person.isNull("logic_server_port")) {
					mLoginItem.setLogic_server_port(person.getInt("logic_server_port"));
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * The trial login (189) sent to the logic server named by reply 17.
	 */
	public byte[] getExperienceUserLogin(LoginItem mLoginItem, int version, String mac, String imsi, int net_type) {
		try {
			JSONObject person = new JSONObject();
			person.put("account", mLoginItem.getAccount());
			person.put("team_id", mLoginItem.getTeamId());
			person.put("password", mLoginItem.getPassword());
			person.put("user_type", mLoginItem.getUser_type());
			person.put("version", version);
			person.put("mac", mac);
			person.put("imsi", imsi);
			person.put("net_type", net_type);
			return onCreatePacket(189, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads reply 189, which has the form of a login reply. */
	public int onRevExperienceUserLogin(String json, UserInfo mUserInfo, Context context) {
		return getJsonLogin(json, mUserInfo, context);
	}

}

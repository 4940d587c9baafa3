package com.quadalix.cn.depart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;
import org.talbenor.logic.TransToSpellLogic;

/**
 * Builds the organisation requests (102 departments, 260 staff, 106 one staff member) and reads
 * their replies into the application's DepartData.
 */
public class DepartJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public DepartJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
	}

	/** The team's departments (102). */
	public byte[] getTeamOrganizationJson() {
		return onCreatePacket(102, "");
	}

	/** The team's staff (260). */
	public byte[] getTeamEmployeeListJson() {
		return onCreatePacket(260, "");
	}

	/** One staff member's own record (106). */
	public byte[] getStaffInfoJson(int user_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", user_id);
			return onCreatePacket(106, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public int getJsonResult(String json) {
		return getJsonInt(json, "result", 20000);
	}

	/** 1 on the last packet of a reply sent in parts. */
	public int getIs_finish_pkt(String json) {
		return getJsonInt(json, "is_finish_pkt", 0);
	}

	/** The time of the team's last organisation change, from reply 104. */
	public int getJsonUpdateTeamTime(String json) {
		return getJsonInt(json, "team_update_time", 0);
	}

	/**
	 * Reads reply 102. The departments are rebuilt: each one is listed under its up department
	 * (0 for the top level) and saved in the store; the staff lists are refilled by reply 260.
	 */
	public int getJsonTeamOrganization(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result >= 20000 || obj.isNull("depart_list")) {
				return result;
			}
			JSONArray depart_list = obj.getJSONArray("depart_list");
			DepartData mDepartData = mApp.getDepartData();
			mDepartData.clearDepartMap();
			for (int i = 0; i < depart_list.length(); i++) {
				JSONObject itemObj = depart_list.getJSONObject(i);
				if (itemObj.isNull("did")) {
					continue;
				}
				DepartItem item = mDepartData.getDepartMap(itemObj.getInt("did"));
				if (!itemObj.isNull("d_name")) {
					item.setDepartName(mText.deCodeUrl(itemObj.getString("d_name")));
				}
				if (!itemObj.isNull("up_did")) {
					item.setDepartUpId(itemObj.getInt("up_did"));
				}
				mApp.getSQLiteHelper().insertDepart(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), item);
			}
			for (int i = 0; i < depart_list.length(); i++) {
				JSONObject itemObj = depart_list.getJSONObject(i);
				if (itemObj.isNull("did")) {
					continue;
				}
				DepartItem item = mDepartData.getDepartMap(itemObj.getInt("did"));
				mDepartData.getDepartMap(item.getDepartUpId()).addDepartList(item.getDepartId());
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Reads one packet of reply 260: each staff member goes into the staff map, the staff list of
	 * its department, the team's staff list and the store. The last packet stores the team's
	 * update time (stamp kind 1), so that reply 104 reloads the team only when it changed.
	 */
	public int getJsonTeamEmployeeList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result >= 20000 || obj.isNull("employee_list")) {
				return result;
			}
			JSONArray employee_list = obj.getJSONArray("employee_list");
			DepartData mDepartData = mApp.getDepartData();
			for (int i = 0; i < employee_list.length(); i++) {
				JSONObject itemObj = employee_list.getJSONObject(i);
				if (itemObj.isNull("user_id")) {
					continue;
				}
				int user_id = itemObj.getInt("user_id");
				StaffItem item = mDepartData.getStaffMap(user_id);
				onFillStaffItem(itemObj, item);
				if (!itemObj.isNull("department_id")) {
					mDepartData.getDepartMap(itemObj.getInt("department_id")).addStaffList(user_id);
				}
				mDepartData.addDepartStaffList(user_id);
				mApp.getSQLiteHelper().insertStaff(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), itemObj.optInt("department_id"), item);
			}
			if (obj.optInt("is_finish_pkt") == 1) {
				mApp.getSQLiteHelper().insertFristTime(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mApp.getUserInfo().getTeam_update_time(), 1);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	private void onFillStaffItem(JSONObject itemObj, StaffItem item) throws Exception {
		if (!itemObj.isNull("nick_name")) {
			String name = mText.deCodeUrl(itemObj.getString("nick_name"));
			item.setUserName(name);
			String[] sprll = TransToSpellLogic.getInstance().getSpells(name);
			item.setSprll1(sprll[0]);
			item.setSprll2(sprll[1]);
		}
		if (!itemObj.isNull("position")) {
			item.setUserPosition(mText.deCodeUrl(itemObj.getString("position")));
		}
		if (!itemObj.isNull("head_pic_url")) {
			item.setUserUrl(mText.deCodeUrl(itemObj.getString("head_pic_url")));
		}
		if (!itemObj.isNull("mobile")) {
			item.setMobile(itemObj.getString("mobile"));
		}
	}

	/**
	 * Reads reply 106, the user's own record, into the user and the staff map.
	 */
	public int getJsonMyEmployeeInfo(String json, UserInfo mUserInfo) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result >= 20000) {
				return result;
			}
			if (!obj.isNull("department_id")) {
				mUserInfo.setDepartment_id(obj.getInt("department_id"));
			}
			if (!obj.isNull("nick_name")) {
				mUserInfo.setNick_name(mText.deCodeUrl(obj.getString("nick_name")));
			}
			if (!obj.isNull("head_pic_url")) {
				mUserInfo.setHead_pic_url(mText.deCodeUrl(obj.getString("head_pic_url")));
			}
			if (!obj.isNull("is_system_admin")) {
				mUserInfo.setIs_system_admin(obj.getInt("is_system_admin"));
			}
			if (!obj.isNull("is_nb_admin")) {
				mUserInfo.setIs_nb_admin(obj.getInt("is_nb_admin"));
			}
			onFillStaffItem(obj, mApp.getDepartData().getStaffMap(mUserInfo.getUserId()));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

}

package com.quadalix.cn.track;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.location.LocationItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;

/**
 * Builds the position-tracking requests and parses their replies. Parsers return the result
 * code (20000 when it is missing).
 */
public class TrackJsonManager extends ParentJsonManager {

	public TrackJsonManager(TeamApplication mApp) {
		super(mApp);
	}

	/**
	 * The users allowed to see positions (191).
	 */
	public byte[] getTrackManagerList() {
		return onCreatePacket(191, "");
	}

	/**
	 * The tracking status of the staff (180).
	 */
	public byte[] getUserTrackStatusListJson() {
		return onCreatePacket(180, "");
	}

	/**
	 * The positions reported by one user (182).
	 */
	public byte[] getUserTrackLogJson(int user_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", user_id);
			return onCreatePacket(182, person.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The team's tracking times (190).
	 */
	public byte[] getTrackTimeListJson() {
		return onCreatePacket(190, "");
	}

	/**
	 * The latest position of the user in a 182 reply (the keys TrackManage answers 184 with), or
	 * null.
	 */
	public LocationItem getJsonUserLastPosition(String json, int user_id) {
		LocationItem last = null;
		try {
			JSONObject parser = (JSONObject) new JSONTokener(json).nextValue();
			if (parser.optInt("result", 20000) >= 20000 || parser.isNull("track_list")) {
				return null;
			}
			JSONArray array = parser.getJSONArray("track_list");
			int lastTime = -1;
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (obj.optInt("user_id") != user_id || obj.isNull("longitude") || obj.isNull("latitude")) {
					continue;
				}
				if (obj.optInt("time") >= lastTime) {
					lastTime = obj.optInt("time");
					last = new LocationItem();
					last.setLongitude(obj.getDouble("longitude"));
					last.setLatitude(obj.getDouble("latitude"));
					last.setAddress(obj.optString("address"));
				}
			}
		} catch (Exception e) {
		}
		return last;
	}

	/**
	 * The tracking times of a 190 reply as "start - end" texts.
	 */
	public ArrayList<String> getJsonTrackTimeList(String json) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONObject parser = (JSONObject) new JSONTokener(json).nextValue();
			if (parser.optInt("result", 20000) < 20000 && !parser.isNull("track_time_list")) {
				JSONArray array = parser.getJSONArray("track_time_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					list.add(obj.optString("start_time") + " - " + obj.optString("end_time"));
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	public int onRevGetTrackManagerList(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int onRevGetTrackTimeList(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int onRevGetUserTrackLog(String json) {
		return getJsonInt(json, "result", 20000);
	}

	/**
	 * Sets app_type, is_online and work_status of each listed staff member.
	 */
	public int onRevGetUserTrackStatusList(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

			if (result < 20000 && !parser.isNull("user_list")) {
				JSONArray userArr = parser.getJSONArray("user_list");
				for (int i = 0; i < userArr.length(); i++) {
					JSONObject userObj = userArr.getJSONObject(i);
					if (userObj.isNull("user_id")) continue;
					StaffItem item = mApp.getDepartData().getStaffMap(userObj.getInt("user_id"));
					if (!userObj.isNull("app_type")) {
						item.setApp_type(userObj.getInt("app_type"));
					}
					if (!userObj.isNull("is_online")) {
						item.setIs_online(userObj.getInt("is_online"));
					}
					if (!userObj.isNull("work_status")) {
						item.setWork_status(userObj.getInt("work_status"));
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}

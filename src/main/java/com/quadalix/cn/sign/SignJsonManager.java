/*
 * Turns clock-in actions into request packets through onCreatePacket with a request number, and
 * reads the replies' JSON back into results or into shared app data. Text values going out are
 * url-encoded by mText, and the same values coming back are decoded before use. A result below
 * 20000 counts as success in both list parsers. The reply to request 362 rebuilds the app's
 * SignDayItem, and the status-list reply updates staff items in the app's department data.
 */
package com.quadalix.cn.sign;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.imageloader.ImageUrlItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Builds the clock-in requests and parses their replies. Builders return the packet bytes or
 * null; parsers return the result code (20000 when it is missing) unless noted.
 */
public class SignJsonManager extends ParentJsonManager {

	/**
	 * Shared TextLogic instance that url-encodes outgoing strings and decodes incoming ones.
	 */
	private TextLogic mText;

	public SignJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
	}

	/**
	 * Clock in (signed_type 1) or out at the given place with one photo (361).
	 */
	public byte[] getUserWorkSignedJson(int config_id, int signed_type, double longitude, double latitude,
			String detailed_address, ImageUrlItem urlItem, int sign_size, int is_work_day) {
		try {
			JSONObject person = new JSONObject();
			person.put("config_id", config_id);
			person.put("signed_type", signed_type);
			// Coordinates are sent as decimal text, url-encoded like the address; the today parser
			// turns them back into numbers with Double.valueOf.
			person.put("longitude", mText.enCodeUrl(longitude + ""));
			person.put("latitude", mText.enCodeUrl(latitude + ""));
			person.put("detailed_address", mText.enCodeUrl(detailed_address));
			person.put("small_pic", mText.enCodeUrl(urlItem.getSmall_pic_url()));
			person.put("big_pic", mText.enCodeUrl(urlItem.getBig_pic_url()));
			person.put("sign_size", sign_size);
			person.put("is_work_day", is_work_day);
			// Any failure while building, including a null urlItem, yields null, so callers get
			// null instead of a packet.
			return onCreatePacket(361, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Today's clock-in records of the user (362).
	 */
	public byte[] getTodaySignedInfo() {
		// No body fields are needed; the request carries only its number.
		return onCreatePacket(362, "");
	}

	/**
	 * The team's work-day calendar of one year (360).
	 */
	public byte[] getWorkDayConfigJson(int year) {
		try {
			JSONObject person = new JSONObject();
			person.put("year", year);
			return onCreatePacket(360, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The users who manage clock-in records (294).
	 */
	public byte[] getJsonSignManagerUserList() {
		return onCreatePacket(294, "");
	}

	/**
	 * The clock-in records of all staff on one day, "yyyy-MM-dd" (363).
	 */
	public byte[] getDailySignedListJson(String sign_date) {
		try {
			JSONObject person = new JSONObject();
			person.put("sign_date", sign_date);
			return onCreatePacket(363, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Marks one clock-in record normal (check_status 1) or abnormal (2) (359); the reply carries
	 * the record's sign_id and check_status.
	 */
	public byte[] getSignCheckJson(int sign_id, int check_status) {
		try {
			JSONObject person = new JSONObject();
			person.put("sign_id", sign_id);
			person.put("check_status", check_status);
			return onCreatePacket(359, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public int getJsonResult(String json) {
		// Every result reader falls back to 20000, which the list parsers treat as failure, so a
		// missing result never counts as success.
		return getJsonInt(json, "result", 20000);
	}

	public int getJsonSignId(String json) {
		return getJsonInt(json, "sign_id", 0);
	}

	public int getJsonCheckStatus(String json) {
		return getJsonInt(json, "check_status", 0);
	}

	public int getJsonSignedType(String json) {
		return getJsonInt(json, "signed_type", 0);
	}

	public int parseJsonSignManagerUserList(String json) {
		return getJsonResult(json);
	}

	public int onRevUserWorkSigned(String json) {
		return getJsonResult(json);
	}

	public int onRevGetDailySignedList(String json) {
		return getJsonResult(json);
	}

	public int onRevGetUnprocessedSignedLog(String json) {
		return getJsonResult(json);
	}

	/**
	 * Returns is_finish_pkt (1 when it is missing).
	 */
	public int onRevGetDepartmentSignedList(String json) {
		return getJsonInt(json, "is_finish_pkt", 1);
	}

	/**
	 * Sets the work (signed-in) status of each listed staff member.
	 */
	public int onRevDepartSignedStatusList(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			// Without a result key the result stays 20000 and no staff entry is touched.
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

			if (result < 20000 && !parser.isNull("user_list")) {
				JSONArray userArr = parser.getJSONArray("user_list");
				for (int i = 0; i < userArr.length(); i++) {
					JSONObject userObj = userArr.getJSONObject(i);
					// An entry lacking either key is skipped on its own; the rest of the list is
					// still applied.
					if (userObj.isNull("user_id") || userObj.isNull("work_status")) continue;
					// The status is written straight into the staff item held by the app's
					// department data, so every screen reading that item sees it.
					StaffItem item = mApp.getDepartData().getStaffMap(userObj.getInt("user_id"));
					item.setWork_status(userObj.getInt("work_status"));
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Rebuilds app.getSignDayItem() from the records of reply 362. Each record carries the keys of
	 * request 361; signed_type 1 fills the sign-in half of its configuration, any other the
	 * sign-out half.
	 */
	public int onRevGetTodaySignedInfo(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

			// The old list is cleared only on success with a sign_list present; a failed reply or
			// one without sign_list leaves the previous records in place.
			if (result < 20000 && !parser.isNull("sign_list")) {
				SignDayItem mDayItem = mApp.getSignDayItem();
				mDayItem.clearSignList();

				JSONArray signArr = parser.getJSONArray("sign_list");
				for (int i = 0; i < signArr.length(); i++) {
					JSONObject signObj = signArr.getJSONObject(i);
					if (signObj.isNull("config_id")) continue;

					int config_id = signObj.getInt("config_id");
					SignItem item = null;
					// A linear search by config_id merges the sign-in and sign-out records of one
					// configuration: records {config 5, type 1} and {config 5, type 2} give one
					// SignItem with both halves filled.
					for (int j = 0; j < mDayItem.getSignListSize(); j++) {
						if (mDayItem.getSignListItem(j).getConfig_id() == config_id) {
							item = mDayItem.getSignListItem(j);
							break;
						}
					}
					if (item == null) {
						item = new SignItem();
						item.setConfig_id(config_id);
						mDayItem.addSignList(item);
					}

					// The item is created before this check, so a record with a config_id but no
					// signed_type still adds an empty configuration.
					if (signObj.isNull("signed_type")) continue;
					int signed_type = signObj.getInt("signed_type");

					double longitude = 0;
					double latitude = 0;
					String addr = "";
					if (!signObj.isNull("longitude")) {
						// A value that is not a number throws here; the catch then ends the loop,
						// keeping the items already filled and the result read earlier.
						longitude = Double.valueOf(mText.deCodeUrl(signObj.getString("longitude")));
					}
					if (!signObj.isNull("latitude")) {
						latitude = Double.valueOf(mText.deCodeUrl(signObj.getString("latitude")));
					}
					if (!signObj.isNull("detailed_address")) {
						addr = mText.deCodeUrl(signObj.getString("detailed_address"));
					}
					// A fresh picture item per record replaces the old one, with empty urls
					// wherever the reply has none.
					ImageUrlItem urlItem = new ImageUrlItem();
					urlItem.setSmall_pic_url("");
					urlItem.setBig_pic_url("");
					if (!signObj.isNull("small_pic")) {
						urlItem.setSmall_pic_url(mText.deCodeUrl(signObj.getString("small_pic")));
					}
					if (!signObj.isNull("big_pic")) {
						urlItem.setBig_pic_url(mText.deCodeUrl(signObj.getString("big_pic")));
					}

					if (signed_type == 1) {
						item.setSign_in_longitude(longitude);
						item.setSign_in_latitude(latitude);
						item.setSign_in_addr(addr);
						item.setSign_in_urls(urlItem);
					} else {
						item.setSign_out_longitude(longitude);
						item.setSign_out_latitude(latitude);
						item.setSign_out_addr(addr);
						item.setSign_out_urls(urlItem);
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}

package com.quadalix.cn.pubnotice;

import android.content.Context;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.json.ParentJsonManager;

/**
 * Builds the public notice requests and parses their replies.
 */
public class PublicNoticeJsonManager extends ParentJsonManager {

	public PublicNoticeJsonManager(Context context) {
		super(context);
	}

	/**
	 * The number of unread notices (298).
	 */
	public byte[] getJsonGetUnReadPublicMsgSum() {
		return onCreatePacket(298, "");
	}

	/**
	 * The users allowed to publish notices (454).
	 */
	public byte[] getJsonGetPublicNoticeManagerList() {
		return onCreatePacket(454, "");
	}

	/**
	 * Stores unread_count as the user's unread notice count. Returns the result code (20000 when
	 * it is missing).
	 */
	public int paserJsonGetUnReadPublicMsgSum(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
			if (result < 20000 && !parser.isNull("unread_count")) {
				mApp.getUserInfo().setUnread_pubnotice_count(parser.getInt("unread_count"));
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the creator_id of a notice pushed online (301), or 0.
	 */
	public int paserJsonOnlineReceivePublicNotice(String json) {
		return getJsonInt(json, "creator_id", 0);
	}

	/**
	 * Returns the result code (20000 when it is missing).
	 */
	public int onRevGetPublicNoticeManagerList(String json) {
		return getJsonInt(json, "result", 20000);
	}
}

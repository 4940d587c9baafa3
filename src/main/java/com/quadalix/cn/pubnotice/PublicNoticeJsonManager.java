package com.quadalix.cn.pubnotice;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;

/**
 * Builds the public notice requests and parses their replies.
 */
public class PublicNoticeJsonManager {

	private TeamApplication mApp;
	private ClientAPI mApi;

	public PublicNoticeJsonManager(Context context) {
		mApp = (TeamApplication) context.getApplicationContext();
		mApi = mApp.getClientAPI();
	}

	/**
	 * The number of unread notices (298).
	 */
	public byte[] getJsonGetUnReadPublicMsgSum() {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 298, "")) {
			return out.GetByteBufferBytes();
		}
		return null;
	}

	/**
	 * The users allowed to publish notices (454).
	 */
	public byte[] getJsonGetPublicNoticeManagerList() {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 454, "")) {
			return out.GetByteBufferBytes();
		}
		return null;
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
		int creator = 0;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("creator_id")) {
				creator = parser.getInt("creator_id");
			}
		} catch (Exception e) {
		}
		return creator;
	}

	/**
	 * Returns the result code (20000 when it is missing).
	 */
	public int onRevGetPublicNoticeManagerList(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
		} catch (Exception e) {
		}
		return result;
	}
}

package com.quadalix.cn.locationsign;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;

/**
 * Builds the location sign (field visit) requests and parses their replies. Parsers return the
 * result code (20000 when it is missing) or is_finish_pkt (1 when it is missing).
 */
public class LocationSignJsonManager {

	private ClientAPI mApi;

	public LocationSignJsonManager(TeamApplication mApp) {
		mApi = mApp.getClientAPI();
	}

	/**
	 * The users allowed to manage location tracks (240).
	 */
	public byte[] getJsonGetLocationManagerUserList() {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 240, "")) {
			return out.GetByteBufferBytes();
		}
		return null;
	}

	public int parserJsonResault(String json) {
		return getInt(json, "result", 20000);
	}

	public int parserJsonSendUserLocSign(String json) {
		return getInt(json, "result", 20000);
	}

	public int parserJsonGetUserLocSignLog(String json) {
		return getInt(json, "is_finish_pkt", 1);
	}

	public int onRevGetUserLocalSignLogList(String json) {
		return getInt(json, "is_finish_pkt", 1);
	}

	public int parserJsonGetLocationUserTimeList(String json) {
		return getInt(json, "result", 20000);
	}

	public int parserJsonGetLocationManagerUserList(String json) {
		return getInt(json, "result", 20000);
	}

	private int getInt(String json, String key, int def) {
		int result = def;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull(key)) {
				result = parser.getInt(key);
			}
		} catch (Exception e) {
		}
		return result;
	}
}

package com.quadalix.cn.locationsign;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;

/**
 * Builds the location sign (field visit) requests and parses their replies. Parsers return the
 * result code (20000 when it is missing) or is_finish_pkt (1 when it is missing).
 */
public class LocationSignJsonManager extends ParentJsonManager {

	public LocationSignJsonManager(TeamApplication mApp) {
		super(mApp);
	}

	/**
	 * The users allowed to manage location tracks (240).
	 */
	public byte[] getJsonGetLocationManagerUserList() {
		return onCreatePacket(240, "");
	}

	public int parserJsonResault(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int parserJsonSendUserLocSign(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int parserJsonGetUserLocSignLog(String json) {
		return getJsonInt(json, "is_finish_pkt", 1);
	}

	public int onRevGetUserLocalSignLogList(String json) {
		return getJsonInt(json, "is_finish_pkt", 1);
	}

	public int parserJsonGetLocationUserTimeList(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int parserJsonGetLocationManagerUserList(String json) {
		return getJsonInt(json, "result", 20000);
	}

}

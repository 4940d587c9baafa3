package com.quadalix.cn.community;

import android.content.Context;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.json.ParentJsonManager;

/**
 * Builds the community (BBS) requests and parses their replies.
 */
public class BBSJsonManager extends ParentJsonManager {

	public BBSJsonManager(Context context) {
		super(context);
	}

	/**
	 * The users who manage the community (314).
	 */
	public byte[] getJsonGetBBSManagerList() {
		return onCreatePacket(314, "");
	}

	/**
	 * Returns the result code (20000 when it is missing).
	 */
	public int paserJsonGetBBSManagerList(String json) {
		return getJsonInt(json, "result", 20000);
	}

	/**
	 * Returns {result, bbs_id} of a deleted post (311); result is 20000 when it is missing.
	 */
	public int[] paserJsonBBSDelete(String json) {
		int[] result = new int[]{20000, 0};
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result[0] = parser.getInt("result");
			}
			if (!parser.isNull("bbs_id")) {
				result[1] = parser.getInt("bbs_id");
			}
		} catch (Exception e) {
		}
		return result;
	}
}

package com.quadalix.cn.community;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;

/**
 * Builds the community (BBS) requests and parses their replies.
 */
public class BBSJsonManager {

	private ClientAPI mApi;

	public BBSJsonManager(Context context) {
		TeamApplication mApp = (TeamApplication) context.getApplicationContext();
		mApi = mApp.getClientAPI();
	}

	/**
	 * The users who manage the community (314).
	 */
	public byte[] getJsonGetBBSManagerList() {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 314, "")) {
			return out.GetByteBufferBytes();
		}
		return null;
	}

	/**
	 * Returns the result code (20000 when it is missing).
	 */
	public int paserJsonGetBBSManagerList(String json) {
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

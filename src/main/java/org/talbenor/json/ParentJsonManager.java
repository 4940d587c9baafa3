package org.talbenor.json;

import android.content.Context;

import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

/**
 * Base of the JSON managers built from a Context: gives the application and packs requests.
 */
public class ParentJsonManager {

	protected TeamApplication mApp;

	public ParentJsonManager(Context context) {
		this.mApp = (TeamApplication) context.getApplicationContext();
	}

	/** The packet for command cmd with the JSON text, or null if it could not be made. */
	protected byte[] onCreatePacket(int cmd, String json) {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApp.getClientAPI().onCreatePacket(out, cmd, json)) {
			return out.GetByteBufferBytes();
		}
		return null;
	}

	/** The int under key of a reply, or def when the reply lacks it or cannot be read. */
	protected int getJsonInt(String json, String key, int def) {
		try {
			JSONObject parser = (JSONObject) new JSONTokener(json).nextValue();
			if (!parser.isNull(key)) {
				return parser.getInt(key);
			}
		} catch (Exception e) {
		}
		return def;
	}

	/** A URL-encoded text field of a reply, decoded. */
	protected String deCodeUrl(String text) {
		return TextLogic.getInstance().deCodeUrl(text);
	}

}

package org.talbenor.json;

import android.content.Context;

import com.clientlib.teamjni.OUT_REQUEST_DATA;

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

	/** A URL-encoded text field of a reply, decoded. */
	protected String deCodeUrl(String text) {
		return TextLogic.getIntent().deCodeUrl(text);
	}

}

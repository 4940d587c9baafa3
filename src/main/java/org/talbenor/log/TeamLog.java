/*
 * Sends error messages to the Android log at error level under the caller's tag.
 */
package org.talbenor.log;

import android.util.Log;

public class TeamLog {

	public static void showErrorLog(String tag, String msg) {
		Log.e(tag, msg);
	}

}

/*
 * Shows short toasts through the application context; getToast makes a fresh instance on each
 * call, and a resource id is turned into its text before showing.
 */
package org.talbenor.log;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a new one replaces the one still showing.
 */
public class TeamToast {

	/**
	 * Static, so the toast shown by any instance is cancelled by the next one, whichever instance
	 * shows it.
	 */
	private static Toast mLastToast;

	private Context mContext;

	private TeamToast(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public static TeamToast getToast(Context context) {
		return new TeamToast(context);
	}

	public void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	public void showToast(String text) {
		if (mLastToast != null) {
			mLastToast.cancel();
		}
		mLastToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mLastToast.show();
	}

}

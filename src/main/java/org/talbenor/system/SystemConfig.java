package org.talbenor.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in the "System" preferences (the file SystemInfo uses).
 */
public class SystemConfig {

	private static SystemConfig mConfig;

	private Context mContext;
	private SharedPreferences mPreferences;

	private SystemConfig(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("System", Context.MODE_PRIVATE);
	}

	public static synchronized SystemConfig getIntence(Context context) {
		if (mConfig == null || mConfig.mContext != context.getApplicationContext()) {
			mConfig = new SystemConfig(context);
		}
		return mConfig;
	}

	/** Whether the signed-in account is a trial ("experience") account. */
	public void saveExperience(boolean isExperience) {
		mPreferences.edit().putBoolean("Experience", isExperience).commit();
	}

	public boolean isExperience() {
		return mPreferences.getBoolean("Experience", false);
	}

	/** Whether the login screen may sign in again by itself with the saved login. */
	public void saveLogin(boolean isLogin) {
		mPreferences.edit().putBoolean("Login", isLogin).commit();
	}

	public boolean isLogin() {
		return mPreferences.getBoolean("Login", false);
	}

	/** The last apply model list reply (400). */
	public void saveApplyModelJson(String json) {
		mPreferences.edit().putString("ApplyModelJson", json).commit();
	}

}

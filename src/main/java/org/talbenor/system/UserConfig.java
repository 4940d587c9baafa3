package org.talbenor.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * Settings of one user of one team, kept in the preferences "User_teamId_userId".
 */
public class UserConfig {

	private static UserConfig mConfig;

	private Context mContext;
	private int mTeamId;
	private int mUserId;
	private SharedPreferences mPreferences;

	private UserConfig(Context context, int teamId, int userId) {
		this.mContext = context.getApplicationContext();
		this.mTeamId = teamId;
		this.mUserId = userId;
		this.mPreferences = mContext.getSharedPreferences("User_" + teamId + "_" + userId, Context.MODE_PRIVATE);
	}

	public static synchronized UserConfig getIntence(Context context, int teamId, int userId) {
		if (mConfig == null || mConfig.mContext != context.getApplicationContext() || mConfig.mTeamId != teamId
				|| mConfig.mUserId != userId) {
			mConfig = new UserConfig(context, teamId, userId);
		}
		return mConfig;
	}

	/** Short vibration for a new message. */
	public void msgTipsShake() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(new long[] { 0, 200 }, -1);
		}
	}

	/** The default notification sound for a new message. */
	public void msgTipsSound() {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/** The last track manager list reply (323). */
	public void saveTrackManageCache(String json) {
		mPreferences.edit().putString("TrackManageCache", json).commit();
	}

	/** The last CRM manager list reply (324). */
	public void saveCRMManageCache(String json) {
		mPreferences.edit().putString("CRMManageCache", json).commit();
	}

	public void saveWorkConfigFirstGet(boolean isFirstGet) {
		mPreferences.edit().putBoolean("WorkConfigFirstGet", isFirstGet).commit();
	}

	/** True once the one-time clearing of apply and report data has been done. */
	public boolean getDeleteApplyReportFlag() {
		return mPreferences.getBoolean("DeleteApplyReport", false);
	}

	public void saveDeleteApplyReportFlag() {
		mPreferences.edit().putBoolean("DeleteApplyReport", true).commit();
	}

}

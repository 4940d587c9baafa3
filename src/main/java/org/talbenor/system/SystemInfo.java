/*
 * Checks whether a process with one fixed name is running in the foreground, and saves or reads an
 * integer app type in the private "System" preferences file. The getter and setter share that file
 * and the "AppType" key, so getAppType returns the last saved value, or 0 if none was saved.
 */
package org.talbenor.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class SystemInfo {

	public boolean isAppOnForeground(Context mContext) {
		
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	
	
		// A null process list counts as not in the foreground.
		if (appProcesses == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// A match needs both the exact process name and foreground importance.
			if (appProcess.processName.equals("com.quadalix.crm") &&appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}
	
	public int getAppType(Context mContext) {
		int appType	= 0;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("System", Context.MODE_PRIVATE);
		appType = sharedPreferences.getInt("AppType", 0);
		return appType;
	}

	public void setAppType(Context mContext, int AppType) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("System", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("AppType", AppType);
		// commit writes the value before returning.
		editor.commit();
	}
	
}

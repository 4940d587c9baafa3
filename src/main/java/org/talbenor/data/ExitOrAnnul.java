package org.talbenor.data;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open screens so that a sign-out or a kick can close them all.
 */
public class ExitOrAnnul {

	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/** Finishes every open screen, before the login screen is started. */
	public void onAnnulToLogin() {
		ArrayList<Activity> list = new ArrayList<Activity>(mActivityList);
		mActivityList.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}
}

package com.quadalix.cn.report.daily.user;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The search results of DailyCreateUserActivity: DailyCopySearchUserAdapter over its picker.
 */
class DailyCreateSearchAdapter extends DailyCopySearchUserAdapter {

	protected DailyCreateSearchAdapter(Activity activity, ArrayList<Integer> list, DailyCreateUserLogic logic) {
		super(activity, list, logic);
	}
}

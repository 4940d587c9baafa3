package com.quadalix.cn.report.daily;

import android.app.Activity;

/**
 * The reports sent to me (user type 1).
 */
class CheckDailyLogic extends DailyLogic {

	CheckDailyLogic(Activity activity) {
		super(activity, 1);
	}
}

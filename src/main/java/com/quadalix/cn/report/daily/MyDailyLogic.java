package com.quadalix.cn.report.daily;

import android.app.Activity;

/**
 * The reports mine (user type 2).
 */
class MyDailyLogic extends DailyLogic {

	MyDailyLogic(Activity activity) {
		super(activity, 2);
	}
}

package com.quadalix.cn.report.daily;

import android.app.Activity;

/**
 * The reports copied to me (user type 3).
 */
class CopyDailyLogic extends DailyLogic {

	CopyDailyLogic(Activity activity) {
		super(activity, 3);
	}
}

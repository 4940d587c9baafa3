package com.quadalix.cn.report.daily.user;

import android.widget.GridView;

/**
 * The strip of picked staff of DailyCreateUserActivity: DailyCopySelectedAdapter over its picker.
 */
class DailyCreateSelectedUserAdapter extends DailyCopySelectedAdapter {

	protected DailyCreateSelectedUserAdapter(DailyCreateUserActivity activity, DailyCreateUserLogic logic, GridView grid_view) {
		super(activity, logic, grid_view);
	}
}

package com.quadalix.cn.apply.selectuser;

import android.widget.GridView;

import com.quadalix.cn.report.daily.user.DailyCopySelectedAdapter;

/**
 * The strip of picked staff of CopySelectUserActivity: DailyCopySelectedAdapter over its picker.
 */
class CopySelectUserSelectedAdapter extends DailyCopySelectedAdapter {

	protected CopySelectUserSelectedAdapter(CopySelectUserActivity activity, CopySelectUserLogic logic, GridView grid_view) {
		super(activity, logic, grid_view);
	}
}

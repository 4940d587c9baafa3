package com.quadalix.cn.apply.selectuser;

import android.app.Activity;

import com.quadalix.cn.report.daily.user.DailyCopySearchUserAdapter;

import java.util.ArrayList;

/**
 * The search results of CopySelectUserActivity: DailyCopySearchUserAdapter over its picker.
 */
class CopySearchUserAdapter extends DailyCopySearchUserAdapter {

	protected CopySearchUserAdapter(Activity activity, ArrayList<Integer> list, CopySelectUserLogic logic) {
		super(activity, list, logic);
	}
}

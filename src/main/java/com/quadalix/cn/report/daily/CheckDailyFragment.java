/*
 * Gives DailyFragment a CheckDailyLogic and a CheckDailyAdapter built on it; onCreateAdapter uses
 * the stored logic, so onCreateLogic must run first.
 */
package com.quadalix.cn.report.daily;

import android.widget.BaseAdapter;

import com.quadalix.view.CustomListView;

/**
 * The reports sent to me (user type 1).
 */
public class CheckDailyFragment extends DailyFragment {

	private CheckDailyLogic mLogic;

	@Override
	DailyLogic onCreateLogic() {
		mLogic = new CheckDailyLogic(getActivity());
		return mLogic;
	}

	@Override
	BaseAdapter onCreateAdapter(CustomListView listView) {
		return new CheckDailyAdapter(this, mLogic, listView);
	}
}

/*
 * Gives DailyFragment a CopyDailyLogic and a CopyDailyAdapter built on it; onCreateAdapter uses
 * the stored logic, so onCreateLogic must run first.
 */
package com.quadalix.cn.report.daily;

import android.widget.BaseAdapter;

import com.quadalix.view.CustomListView;

/**
 * The reports copied to me (user type 3).
 */
public class CopyDailyFragment extends DailyFragment {

	private CopyDailyLogic mLogic;

	@Override
	DailyLogic onCreateLogic() {
		mLogic = new CopyDailyLogic(getActivity());
		return mLogic;
	}

	@Override
	BaseAdapter onCreateAdapter(CustomListView listView) {
		return new CopyDailyAdapter(this, mLogic, listView);
	}
}

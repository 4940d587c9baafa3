/*
 * Daily-report list for user type 2; onCreateLogic keeps the MyDailyLogic that onCreateAdapter
 * hands to MyDailyAdapter, so onCreateLogic must run first.
 */
package com.quadalix.cn.report.daily;

import android.widget.BaseAdapter;

import com.quadalix.view.CustomListView;

/**
 * My reports (user type 2).
 */
public class MyDailyFragment extends DailyFragment {

	private MyDailyLogic mLogic;

	@Override
	DailyLogic onCreateLogic() {
		mLogic = new MyDailyLogic(getActivity());
		return mLogic;
	}

	@Override
	BaseAdapter onCreateAdapter(CustomListView listView) {
		return new MyDailyAdapter(this, mLogic, listView);
	}
}

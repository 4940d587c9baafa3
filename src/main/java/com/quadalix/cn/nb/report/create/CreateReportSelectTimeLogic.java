package com.quadalix.cn.nb.report.create;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The report times offered, one a full hour ("00:00" to "23:00"). The time already chosen comes
 * in as extra "report_time" and is marked selected.
 */
class CreateReportSelectTimeLogic {

	private ArrayList<String> mTimeList = new ArrayList<String>();
	private int mSelectIdx = -1;

	public CreateReportSelectTimeLogic(Activity activity) {
		for (int i = 0; i < 24; i++) {
			mTimeList.add(String.format("%02d:00", i));
		}
		String time = activity.getIntent().getStringExtra("report_time");
		if (time != null) {
			mSelectIdx = mTimeList.indexOf(time);
		}
	}

	protected int getSelectIdx() {
		return mSelectIdx;
	}

	protected void setSelectIdx(int idx) {
		mSelectIdx = idx;
	}

	protected String getTime(int idx) {
		return mTimeList.get(idx);
	}

	protected int getTimeSize() {
		return mTimeList.size();
	}
}

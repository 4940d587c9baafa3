/*
 * Formats memo times, stored in seconds, as "yyyy-MM-dd HH:mm" text through DateLogic after
 * turning them into milliseconds. The reminder text is also wrapped in the memorandum_remind_time
 * string.
 */
package com.quadalix.cn.memorandum;

import android.content.Context;

import com.quadalix.crm.R;

import org.talbenor.logic.DateLogic;

/**
 * Texts of a memo's times (seconds).
 */
public class MemorandumDateLogic {

	private Context mContext;
	private DateLogic mDateLogic;

	public MemorandumDateLogic(Context context) {
		this.mContext = context;
		mDateLogic = new DateLogic(context);
	}

	public String getRemindTime(long noticeTime) {
		return mContext.getString(R.string.memorandum_remind_time, mDateLogic.getDate(noticeTime * 1000L, "yyyy-MM-dd HH:mm"));
	}

	public String getUpdateTimeStr(long updateTime) {
		return mDateLogic.getDate(updateTime * 1000L, "yyyy-MM-dd HH:mm");
	}
}

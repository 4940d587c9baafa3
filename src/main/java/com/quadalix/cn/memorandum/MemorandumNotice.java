package com.quadalix.cn.memorandum;

import android.content.Context;

/**
 * The time up to which memo reminders are due: a reminder at or before it has passed.
 */
public class MemorandumNotice {

	private static MemorandumNotice mNotice;

	private MemorandumNotice() {
	}

	public static synchronized MemorandumNotice getInstance(Context context) {
		if (mNotice == null) {
			mNotice = new MemorandumNotice();
		}
		return mNotice;
	}

	/**
	 * Now, in seconds.
	 */
	public long getNoticeTime() {
		return System.currentTimeMillis() / 1000L;
	}
}

package com.quadalix.cn.report;

import android.content.Context;

import com.quadalix.crm.R;

import java.util.Calendar;

import org.talbenor.logic.DateLogic;

/**
 * Times of reports and replies as they are shown in the lists. All times are in seconds.
 */
public class ReportDateLogic {

	/**
	 * Today "今天 HH:mm", yesterday "昨天 HH:mm", this year "MM月dd日 HH:mm", else
	 * "yyyy年MM月dd日 HH:mm".
	 */
	public static String getDailyTimeStr(Context context, DateLogic dateLogic, long time, int now) {
		long ms = time * 1000L;
		int days = getDayDiff(time, now);
		if (days == 0) {
			return context.getString(R.string.report_today) + " " + dateLogic.getDate(ms, "HH:mm");
		} else if (days == 1) {
			return context.getString(R.string.report_yesterday) + " " + dateLogic.getDate(ms, "HH:mm");
		} else if (dateLogic.getDate(ms, "yyyy").equals(dateLogic.getDate(now * 1000L, "yyyy"))) {
			return dateLogic.getDate(ms, "MM月dd日 HH:mm");
		}
		return dateLogic.getDate(ms, "yyyy年MM月dd日 HH:mm");
	}

	/**
	 * Under a minute "刚刚", under an hour "N分钟前", today "HH:mm", yesterday "昨天 HH:mm", else
	 * "MM月dd日 HH:mm".
	 */
	public static String getReplyTimeStr(Context context, DateLogic dateLogic, ReportReplyItem item, int now) {
		int time = item.getReplyTime();
		long ms = time * 1000L;
		int diff = now - time;
		int days = getDayDiff(time, now);
		if (diff < 60) {
			return context.getString(R.string.report_just_now);
		} else if (diff < 3600) {
			return context.getString(R.string.report_minutes_ago, diff / 60);
		} else if (days == 0) {
			return dateLogic.getDate(ms, "HH:mm");
		} else if (days == 1) {
			return context.getString(R.string.report_yesterday) + " " + dateLogic.getDate(ms, "HH:mm");
		}
		return dateLogic.getDate(ms, "MM月dd日 HH:mm");
	}

	/** Calendar days from time to now: 0 the same day, 1 the day before. */
	private static int getDayDiff(long time, int now) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(time * 1000L);
		Calendar to = Calendar.getInstance();
		to.setTimeInMillis(now * 1000L);
		int days = 0;
		while (from.get(Calendar.YEAR) < to.get(Calendar.YEAR)
				|| (from.get(Calendar.YEAR) == to.get(Calendar.YEAR) && from.get(Calendar.DAY_OF_YEAR) < to.get(Calendar.DAY_OF_YEAR))) {
			from.add(Calendar.DAY_OF_YEAR, 1);
			days++;
			if (days > 1) {
				break;
			}
		}
		return days;
	}
}

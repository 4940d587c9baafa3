package org.talbenor.logic;

import android.content.Context;

import com.quadalix.crm.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts in the local time zone. Times passed in are milliseconds unless named in seconds.
 */
public class DateLogic {

	private static final long DAY_MS = 24L * 3600 * 1000;

	private Context mContext;

	public DateLogic(Context context) {
		this.mContext = context;
	}

	public String getDate(long time, String pattern) {
		return getDate(new Date(time), pattern);
	}

	public String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** "yyyy-MM-dd HH:mm". */
	public String getTimeYMDHM(long time) {
		return getDate(time, "yyyy-MM-dd HH:mm");
	}

	public DateInfo getDateInfo(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		DateInfo info = new DateInfo();
		info.setDay(dayNumber(time));
		info.setDays(calendar.get(Calendar.DAY_OF_MONTH));
		info.setMonth(calendar.get(Calendar.MONTH) + 1);
		info.setHours(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.HOUR_OF_DAY)));
		info.setMinutes(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.MINUTE)));
		info.setWeek(new DateFormatSymbols(Locale.CHINA).getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)]);
		return info;
	}

	/** Calendar days from the day of start to the day of end (0 on the same day). */
	public int getDiffDayNum(long start, long end) {
		return dayNumber(end) - dayNumber(start);
	}

	/**
	 * Age of a time (seconds) seen from the system time (seconds): "刚刚", "N分钟前", the time
	 * of day today, "昨天 HH:mm", "MM-dd" this year, else "yyyy-MM-dd".
	 */
	public String onDateTime(long time, long sysTime) {
		long ms = time * 1000L;
		long sysMs = sysTime * 1000L;
		long diff = sysTime - time;
		int days = dayNumber(sysMs) - dayNumber(ms);
		if (days == 0) {
			if (diff >= 0 && diff < 60) {
				return mContext.getString(R.string.datelogic_just_now);
			}
			if (diff >= 0 && diff < 3600) {
				return mContext.getString(R.string.datelogic_minutes_ago, (int) (diff / 60));
			}
			return getDate(ms, "HH:mm");
		}
		if (days == 1) {
			return mContext.getString(R.string.datelogic_yesterday, getDate(ms, "HH:mm"));
		}
		if (getDate(ms, "yyyy").equals(getDate(sysMs, "yyyy"))) {
			return getDate(ms, "MM-dd");
		}
		return getDate(ms, "yyyy-MM-dd");
	}

	private int dayNumber(long time) {
		long local = time + TimeZone.getDefault().getOffset(time);
		long day = local / DAY_MS;
		if (local < 0 && day * DAY_MS != local) {
			day--;
		}
		return (int) day;
	}

}

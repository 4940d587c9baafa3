/*
 * Answers whether a time given in seconds falls on a working day, using one shared instance whose
 * lists the reply to request 360 overwrites. A listed extra working day wins over a listed day
 * off, and either one wins over the weekday rule.
 */
package com.quadalix.cn.sign;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The team's work-day calendar of one year (reply 360): the working days of the week, plus dates
 * ("yyyy-MM-dd") that are days off or extra working days. Until a reply arrives, Monday to Friday
 * are working days.
 */
public class WorkDayConfig {

	private static WorkDayConfig mConfig;

	/**
	 * Holds Calendar.DAY_OF_WEEK values, 1 for Sunday to 7 for Saturday, so the reply's numbers
	 * must use the same scale.
	 */
	private ArrayList<Integer> mWeekWorkDays = new ArrayList<Integer>();
	private ArrayList<String> mHolidayList = new ArrayList<String>();
	private ArrayList<String> mWorkdayList = new ArrayList<String>();

	private WorkDayConfig() {
		mWeekWorkDays.add(Calendar.MONDAY);
		mWeekWorkDays.add(Calendar.TUESDAY);
		mWeekWorkDays.add(Calendar.WEDNESDAY);
		mWeekWorkDays.add(Calendar.THURSDAY);
		mWeekWorkDays.add(Calendar.FRIDAY);
	}

	public static synchronized WorkDayConfig getIntence(Context context) {
		if (mConfig == null) {
			mConfig = new WorkDayConfig();
		}
		return mConfig;
	}

	public synchronized void onRevGetWorkdaysConfigInfo(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			// Each list is replaced only when its key is present, so a reply without
			// week_work_days keeps Monday to Friday.
			if (!parser.isNull("week_work_days")) {
				JSONArray array = parser.getJSONArray("week_work_days");
				mWeekWorkDays.clear();
				for (int i = 0; i < array.length(); i++) {
					mWeekWorkDays.add(array.getInt(i));
				}
			}

			if (!parser.isNull("holiday_list")) {
				JSONArray array = parser.getJSONArray("holiday_list");
				mHolidayList.clear();
				for (int i = 0; i < array.length(); i++) {
					mHolidayList.add(array.getString(i));
				}
			}

			if (!parser.isNull("workday_list")) {
				JSONArray array = parser.getJSONArray("workday_list");
				mWorkdayList.clear();
				for (int i = 0; i < array.length(); i++) {
					mWorkdayList.add(array.getString(i));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param time seconds
	 */
	public synchronized boolean isWorkDay(int time) {
		// The long multiplier widens before multiplying; an int product would overflow for any
		// time above about 2.1 million seconds.
		Date date = new Date(time * 1000L);
		// The date is formatted in the device's default time zone and compared as exact text, so
		// listed dates must be zero-padded like "yyyy-MM-dd".
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		// A Saturday in workday_list returns true here; a Monday in holiday_list returns false
		// below.
		if (mWorkdayList.contains(day)) {
			return true;
		}
		if (mHolidayList.contains(day)) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return mWeekWorkDays.contains(calendar.get(Calendar.DAY_OF_WEEK));
	}
}

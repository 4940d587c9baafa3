package com.quadalix.cn.formstatistics;

/**
 * The month whose form statistics are shown (month 1 to 12). StatisticsCalendarAdapter marks the
 * chosen day only while its CalendarView shows this month.
 */
class FormStatisticsLogic {

	private int showYear;
	private int showMonth;

	FormStatisticsLogic(int year, int month) {
		this.showYear = year;
		this.showMonth = month;
	}

	protected int getShowYear() {
		return showYear;
	}

	protected int getShowMonth() {
		return showMonth;
	}
}

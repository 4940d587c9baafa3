package com.quadalix.cn.report;

/**
 * What the daily tip row shows about the newest unread reply to my reports.
 */
public class NewReportReplayData {

	private int dailyReplyerId;

	public NewReportReplayData() {
	}

	/** The author of the newest unread reply; its avatar is shown on the tip row. */
	public int getDailyReplyerId() {
		return dailyReplyerId;
	}

	public void setDailyReplyerId(int dailyReplyerId) {
		this.dailyReplyerId = dailyReplyerId;
	}
}

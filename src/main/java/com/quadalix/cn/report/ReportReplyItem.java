/*
 * A plain mutable bean. ReportDataManger keeps one per replyId, plus one per client flag while a
 * reply is being sent, and its getUserReplyList filters and sorts on replyerId, replyRecverId and
 * replyTime.
 */
package com.quadalix.cn.report;

/**
 * One reply to a report (also used for progress replies). Times are in seconds. The name and
 * content CharSequences are display caches filled by the adapters.
 */
public class ReportReplyItem {

	private int reportId;
	/**
	 * Set from the map key by ReportDataManger.getReplyItem; items made in the temp map keep 0
	 * until it is set.
	 */
	private int replyId;
	private int replyerId;
	private String replyerName = "";
	/**
	 * getUserReplyList compares it with the current user to keep the replies written to me on
	 * received and copied reports.
	 */
	private int replyRecverId;
	private String replyRecverName = "";
	private String replyContent = "";
	/**
	 * Seconds; it is compared with the read time of each user type to split new replies from
	 * earlier ones, and ReportDateLogic turns it into the list label.
	 */
	private int replyTime;
	/**
	 * 1 answers the report author and 2 answers another reply; SendReplyLogic.getReplyShowName
	 * adds the receiver's name only for 2.
	 */
	private int replyType;
	private int replyStatus;
	private CharSequence replyNameCS;
	private CharSequence replyContentCS;
	private String replyTimeStr;

	public ReportReplyItem() {
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getReplyerId() {
		return replyerId;
	}

	public void setReplyerId(int replyerId) {
		this.replyerId = replyerId;
	}

	public String getReplyerName() {
		return replyerName;
	}

	public void setReplyerName(String replyerName) {
		this.replyerName = replyerName;
	}

	public int getReplyRecverId() {
		return replyRecverId;
	}

	public void setReplyRecverId(int replyRecverId) {
		this.replyRecverId = replyRecverId;
	}

	public String getReplyRecverName() {
		return replyRecverName;
	}

	public void setReplyRecverName(String replyRecverName) {
		this.replyRecverName = replyRecverName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	/** 1 while sending. */
	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	public CharSequence getReplyNameCS() {
		return replyNameCS;
	}

	public void setReplyNameCS(CharSequence replyNameCS) {
		this.replyNameCS = replyNameCS;
	}

	public CharSequence getReplyContentCS() {
		return replyContentCS;
	}

	public void setReplyContentCS(CharSequence replyContentCS) {
		this.replyContentCS = replyContentCS;
	}

	public String getReplyTimeStr() {
		return replyTimeStr;
	}
}

/*
 * A plain mutable bean. ReportDataManger creates one per reportId and sets that id, and
 * CreateDailyActivity fills the reporter, content, time and the send-to and copy-to lists before
 * sending it.
 */
package com.quadalix.cn.report;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

/**
 * One work report. userType: 1 received, 2 mine, 3 copied to me. Names default to "" so callers
 * can trim them.
 */
public class ReportItem {

	/**
	 * Set from the map key when ReportDataManger creates the item; getReportIdList returns these
	 * ids and, when report times are equal, puts the higher id first.
	 */
	private int reportId;
	private int reporterId;
	/**
	 * Empty rather than null by default; CreateDailyActivity sets it from the current user's nick
	 * name.
	 */
	private String reporterName = "";
	private String reportLebel = "";
	private String reportContent = "";
	/**
	 * Seconds; getReportIdList sorts on it, newest first, and CreateDailyActivity sets it from the
	 * app's current system time.
	 */
	private int reportTime;
	private int updateTime;
	/**
	 * Decides which list the report belongs to: getReportIdList filters on it, and CheckDailyLogic
	 * and CopyDailyLogic ask for types 1 and 3.
	 */
	private int userType;
	private String userName = "";
	private String copyUserName = "";
	private int lineCount;
	/**
	 * The getters return these live lists, not copies; CreateDailyActivity clears and refills them
	 * in place, so a held list reference stays valid for the item's life.
	 */
	private ArrayList<UserItem> userList = new ArrayList<UserItem>();
	private ArrayList<UserItem> copyList = new ArrayList<UserItem>();
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
	private ArrayList<FileItemData> fileList = new ArrayList<FileItemData>();

	public ReportItem() {
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getReporterId() {
		return reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public String getReporterName() {
		return reporterName;
	}

	public void setReporterName(String reporterName) {
		this.reporterName = reporterName;
	}

	public String getReportLebel() {
		return reportLebel;
	}

	public void setReportLebel(String reportLebel) {
		this.reportLebel = reportLebel;
	}

	public String getReportContent() {
		return reportContent;
	}

	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	/** Seconds. */
	public int getReportTime() {
		return reportTime;
	}

	public void setReportTime(int reportTime) {
		this.reportTime = reportTime;
	}

	/** Seconds; changes whenever the report or its replies change. */
	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/** The "send to" names joined for display; built by the adapters from getUserList(). */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCopyUserName() {
		return copyUserName;
	}

	public void setCopyUserName(String copyUserName) {
		this.copyUserName = copyUserName;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public ArrayList<UserItem> getUserList() {
		return userList;
	}

	public ArrayList<UserItem> getCopyList() {
		return copyList;
	}

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public ArrayList<FileItemData> getFileList() {
		return fileList;
	}
}

package com.quadalix.cn.report.daily;

import android.app.Activity;

import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The reports of one user type that the application holds (1 sent to me, 2 mine, 3 copied to
 * me), newest first and shown a page at a time, with their replies. Base of My/Check/CopyDailyLogic.
 */
class DailyLogic {

	private static final int PAGE_SIZE = 20;

	private TeamApplication mApp;
	private DailyJsonManager mJsonManager;
	private final int userType;
	private ArrayList<Integer> mReportIdList = new ArrayList<Integer>();
	private int mShowSize = PAGE_SIZE;

	DailyLogic(Activity activity, int userType) {
		this.userType = userType;
		mApp = (TeamApplication) activity.getApplication();
		mJsonManager = new DailyJsonManager(activity);
	}

	protected int getUserType() {
		return userType;
	}

	/** Reads the held reports of this type again. */
	protected void loadData() {
		mReportIdList = mApp.getReportDataManger().getReportIdList(userType);
	}

	/** The number of reports shown: at most the pages loaded so far. */
	protected int getReportIdsListSize() {
		return Math.min(mShowSize, mReportIdList.size());
	}

	protected boolean isLoadAll() {
		return mShowSize >= mReportIdList.size();
	}

	/** Shows one page more. */
	protected void onLoadMore() {
		mShowSize += PAGE_SIZE;
	}

	protected boolean contains(int reportId) {
		return mReportIdList.contains(reportId);
	}

	protected int getReportId(int idx) {
		return mReportIdList.get(idx);
	}

	protected ReportItem getReportItem(int reportId) {
		return mApp.getReportDataManger().getReportItem(reportId);
	}

	protected ArrayList<Integer> getReplyList(int reportId) {
		return mApp.getReportDataManger().getReplyList(reportId);
	}

	protected ReportReplyItem getReplyItem(int replyId) {
		return mApp.getReportDataManger().getReplyItem(replyId);
	}

	/**
	 * Asks for the report ids of this type (133; changed reports then come with 134) and for the
	 * replies to the shown reports after their last held reply (135).
	 */
	protected void onHeadLoading() {
		int userId = mApp.getUserInfo().getUserId();
		mApp.getTcpManager().onAddSendData(true, mJsonManager.sendJsonGetReportIDList(userType, userId, 0, 200));

		ReportDataManger rdm = mApp.getReportDataManger();
		int size = getReportIdsListSize();
		int[] ids = new int[size];
		int[] times = new int[size];
		for (int i = 0; i < size; i++) {
			ids[i] = mReportIdList.get(i);
			ArrayList<Integer> replyList = rdm.getReplyList(ids[i]);
			if (replyList.size() > 0) {
				times[i] = rdm.getReplyItem(replyList.get(replyList.size() - 1)).getReplyTime();
			}
		}
		mApp.getTcpManager().onAddSendData(true, mJsonManager.sendJsonGetReplyListByUTime(userType, ids, times));
	}

	/**
	 * Sends a reply (131). It waits in the temp data under the current time, which is also its
	 * client_flag.
	 */
	protected void sendReplyDaily(int replyType, int reportId, String content, int receiverId, String receiverName) {
		int client_flag = mApp.getCurrSystermTime();
		ReportReplyItem item = mApp.getReportDataManger().getTempReplyData(client_flag);
		item.setReportId(reportId);
		item.setReplyerId(mApp.getUserInfo().getUserId());
		item.setReplyerName(mApp.getUserInfo().getNick_name());
		item.setReplyRecverId(receiverId);
		item.setReplyRecverName(receiverName);
		item.setReplyContent(content);
		item.setReplyTime(client_flag);
		item.setReplyType(replyType);
		item.setReplyStatus(1);
		byte[] data = mJsonManager.sendJsonReplyReport(reportId, receiverId, content, replyType, client_flag);
		mApp.getTcpManager().onAddSendData(true, data);
	}
}

package com.quadalix.cn.report.personal;

import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.daily.DailyJsonManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.talbenor.data.TeamApplication;

/**
 * The reports of one colleague that the application holds, newest first. A refresh asks again
 * for the report ids sent and copied to me (133, changed reports then come with 134) and for the
 * new replies to the shown reports (135).
 */
class ReportPersonalLogic {

	private ReportPersonalActivity mActivity;
	private TeamApplication ta;
	private DailyJsonManager mJsonManager;
	private final int userId;
	private ArrayList<Integer> mReportIdList = new ArrayList<Integer>();
	/** Pending fetches: 0 the report list (134), 1 the reply list (135). */
	private boolean[] isGetData = new boolean[2];

	protected ReportPersonalLogic(ReportPersonalActivity activity, int userId) {
		this.mActivity = activity;
		this.userId = userId;
		ta = (TeamApplication) activity.getApplication();
		mJsonManager = new DailyJsonManager(activity);
		// Every held report is listed at once, so there is nothing to load at the foot.
		mActivity.setLimitFooterLoad();
	}

	protected boolean isGetDataOver() {
		return !isGetData[0] && !isGetData[1];
	}

	protected void setGetDataOver(int index, boolean isGetting) {
		isGetData[index] = isGetting;
	}

	/** Shows what is held, then asks the server for changes. */
	protected void loadReportData() {
		setGetDataOver(1, true);
		loadData();
		int myId = ta.getUserInfo().getUserId();
		ta.getTcpManager().onAddSendData(true, mJsonManager.sendJsonGetReportIDList(1, myId, 0, 200));
		ta.getTcpManager().onAddSendData(true, mJsonManager.sendJsonGetReportIDList(3, myId, 0, 200));

		ReportDataManger rdm = ta.getReportDataManger();
		int[] ids = new int[mReportIdList.size()];
		int[] times = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = mReportIdList.get(i);
			ArrayList<Integer> replyList = rdm.getReplyList(ids[i]);
			if (replyList.size() > 0) {
				times[i] = rdm.getReplyItem(replyList.get(replyList.size() - 1)).getReplyTime();
			}
		}
		ta.getTcpManager().onAddSendData(true, mJsonManager.sendJsonGetReplyListByUTime(1, ids, times));
	}

	/** Lists the held reports of this colleague again. */
	protected void loadData() {
		final ReportDataManger rdm = ta.getReportDataManger();
		mReportIdList.clear();
		for (int type = 1; type <= 3; type++) {
			for (int reportId : rdm.getReportIdList(type)) {
				if (rdm.getReportItem(reportId).getReporterId() == userId) {
					mReportIdList.add(reportId);
				}
			}
		}
		Collections.sort(mReportIdList, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int ta = rdm.getReportItem(a).getReportTime();
				int tb = rdm.getReportItem(b).getReportTime();
				if (ta != tb) {
					return ta > tb ? -1 : 1;
				}
				return b.compareTo(a);
			}
		});
		mActivity.onNotifyDataSetChanged();
	}

	protected int getReportSize() {
		return mReportIdList.size();
	}

	protected int getReportId(int position) {
		return mReportIdList.get(position);
	}

	protected ReportItem getReportData(int reportId) {
		return ta.getReportDataManger().getReportItem(reportId);
	}

	protected boolean contains(int reportId) {
		return mReportIdList.contains(reportId);
	}

	protected ArrayList<Integer> getReplyList(int reportId) {
		return ta.getReportDataManger().getReplyList(reportId);
	}

	protected ReportReplyItem getReplyItem(int replyId) {
		return ta.getReportDataManger().getReplyItem(replyId);
	}

	/** Adds the stored replies of the report to the held ones. */
	protected void queryDailyReply(int reportId) {
		ta.getSQLiteHelper().queryDailyReply(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), reportId,
				ta.getReportDataManger());
	}

	/** arr is {report_id, user_type} of a report pushed online; one of this colleague is listed. */
	protected void onRecvDailyReportOnline(int[] arr) {
		if (getReportData(arr[0]).getReporterId() == userId) {
			loadData();
		}
	}

	/**
	 * Sends a reply (131). It waits in the temp data under the current time, which is also its
	 * client_flag.
	 */
	protected void sendReplyDaily(int replyType, int reportId, String content, int receiverId, String receiverName) {
		int client_flag = ta.getCurrSystermTime();
		ReportReplyItem item = ta.getReportDataManger().getTempReplyData(client_flag);
		item.setReportId(reportId);
		item.setReplyerId(ta.getUserInfo().getUserId());
		item.setReplyerName(ta.getUserInfo().getNick_name());
		item.setReplyRecverId(receiverId);
		item.setReplyRecverName(receiverName);
		item.setReplyContent(content);
		item.setReplyTime(client_flag);
		item.setReplyType(replyType);
		item.setReplyStatus(1);
		byte[] data = mJsonManager.sendJsonReplyReport(reportId, receiverId, content, replyType, client_flag);
		ta.getTcpManager().onAddSendData(true, data);
	}
}

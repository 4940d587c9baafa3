package com.quadalix.cn.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Reports, their reply id lists and replies, keyed by id. Lookups create an empty entry on first
 * use, so callers never get null. Replies being sent wait in the temp map, keyed by the
 * client_flag that the reply result echoes.
 */
public class ReportDataManger {

	private HashMap<Integer, ReportItem> mReportMap = new HashMap<Integer, ReportItem>();
	private HashMap<Integer, ArrayList<Integer>> mReplyListMap = new HashMap<Integer, ArrayList<Integer>>();
	private HashMap<Integer, ReportReplyItem> mReplyMap = new HashMap<Integer, ReportReplyItem>();
	private HashMap<Integer, ReportReplyItem> mTempReplyMap = new HashMap<Integer, ReportReplyItem>();
	private HashMap<Integer, Integer> mReplyReadTimeMap = new HashMap<Integer, Integer>();

	public ReportDataManger() {
	}

	public ReportItem getReportItem(int reportId) {
		ReportItem item = mReportMap.get(reportId);
		if (item == null) {
			item = new ReportItem();
			item.setReportId(reportId);
			mReportMap.put(reportId, item);
		}
		return item;
	}

	public boolean containsReportItem(int reportId) {
		return mReportMap.containsKey(reportId);
	}

	/** The reply ids of a report, oldest first. */
	public ArrayList<Integer> getReplyList(int reportId) {
		ArrayList<Integer> list = mReplyListMap.get(reportId);
		if (list == null) {
			list = new ArrayList<Integer>();
			mReplyListMap.put(reportId, list);
		}
		return list;
	}

	public ReportReplyItem getReplyItem(int replyId) {
		ReportReplyItem item = mReplyMap.get(replyId);
		if (item == null) {
			item = new ReportReplyItem();
			item.setReplyId(replyId);
			mReplyMap.put(replyId, item);
		}
		return item;
	}

	/** Adds the id once, at the end. */
	public void addReplyIdToList(int reportId, int replyId) {
		ArrayList<Integer> list = getReplyList(reportId);
		if (!list.contains(replyId)) {
			list.add(replyId);
		}
	}

	public ReportReplyItem getTempReplyData(int clientFlag) {
		ReportReplyItem item = mTempReplyMap.get(clientFlag);
		if (item == null) {
			item = new ReportReplyItem();
			mTempReplyMap.put(clientFlag, item);
		}
		return item;
	}

	/** Takes the waiting reply out of the temp map; null if there is none. */
	public ReportReplyItem removeTempReplyData(int clientFlag) {
		return mTempReplyMap.remove(clientFlag);
	}

	/** The ids of the held reports of one user type, newest first. */
	public ArrayList<Integer> getReportIdList(int userType) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (ReportItem item : mReportMap.values()) {
			if (item.getUserType() == userType) {
				list.add(item.getReportId());
			}
		}
		Collections.sort(list, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int ta = mReportMap.get(a).getReportTime();
				int tb = mReportMap.get(b).getReportTime();
				if (ta != tb) {
					return ta > tb ? -1 : 1;
				}
				return b.compareTo(a);
			}
		});
		return list;
	}

	/**
	 * The replies others wrote on reports of one user type: on my reports (type 2) all of them,
	 * on the others those written to me. Newest first; isNewly picks the ones after the read time
	 * of that type, else the earlier ones.
	 */
	public ArrayList<Integer> getUserReplyList(int userType, int userId, boolean isNewly) {
		int readTime = getReplyReadTime(userType);
		ArrayList<ReportReplyItem> items = new ArrayList<ReportReplyItem>();
		for (int reportId : getReportIdList(userType)) {
			for (int replyId : getReplyList(reportId)) {
				ReportReplyItem item = getReplyItem(replyId);
				if (item.getReplyerId() != userId && (userType == 2 || item.getReplyRecverId() == userId)
						&& (item.getReplyTime() > readTime) == isNewly) {
					items.add(item);
				}
			}
		}
		Collections.sort(items, new Comparator<ReportReplyItem>() {
			@Override
			public int compare(ReportReplyItem a, ReportReplyItem b) {
				if (a.getReplyTime() != b.getReplyTime()) {
					return a.getReplyTime() > b.getReplyTime() ? -1 : 1;
				}
				return b.getReplyId() - a.getReplyId();
			}
		});
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (ReportReplyItem item : items) {
			list.add(item.getReplyId());
		}
		return list;
	}

	/** Seconds: the replies of one user type up to this time have been read. */
	public int getReplyReadTime(int userType) {
		Integer time = mReplyReadTimeMap.get(userType);
		return time == null ? 0 : time;
	}

	public void setReplyReadTime(int userType, int time) {
		mReplyReadTimeMap.put(userType, time);
	}
}

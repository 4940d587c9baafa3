package com.quadalix.cn.report.newlyreply;

import android.content.Intent;

import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The replies others wrote to me on the reports of one user type (extra userType): first the
 * unread ones, which become read when the screen opens, then on request the earlier ones, a page
 * at a time.
 */
class NewlyReplyLogic {

	private static final int PAGE_SIZE = 20;

	private NewlyReplyActivity mActivity;
	private TeamApplication mApp;
	private final int userType;
	private ArrayList<Integer> mShowList = new ArrayList<Integer>();
	private ArrayList<Integer> mEarlyList = new ArrayList<Integer>();
	private int earlyRecordNum;

	protected NewlyReplyLogic(NewlyReplyActivity activity) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		userType = activity.getIntent().getIntExtra(NewlyReplyActivity.report_UserType, NewlyReplyActivity.UserType_Mine);
	}

	protected void initData() {
		ReportDataManger rdm = mApp.getReportDataManger();
		int userId = mApp.getUserInfo().getUserId();
		mShowList.clear();
		mShowList.addAll(rdm.getUserReplyList(userType, userId, true));
		mEarlyList.clear();
		mEarlyList.addAll(rdm.getUserReplyList(userType, userId, false));
		earlyRecordNum = mEarlyList.size();
		if (mShowList.size() > 0) {
			rdm.setReplyReadTime(userType, rdm.getReplyItem(mShowList.get(0)).getReplyTime());
		}
		mActivity.onRefreshComplete(true);
	}

	protected int getNewlyMsgSize() {
		return mShowList.size();
	}

	/** The number of earlier replies; while it is above 0 the list ends with a "more" row. */
	protected int getEarlyRecordNum() {
		return earlyRecordNum;
	}

	protected void setEarlyRecordNum(int earlyRecordNum) {
		this.earlyRecordNum = earlyRecordNum;
	}

	/** Adds the next pages (pageNum of them) of earlier replies. */
	protected void getLocalReplyData(int pageNum) {
		int end = Math.min(mEarlyList.size(), PAGE_SIZE * pageNum);
		for (int i = 0; i < end; i++) {
			mShowList.add(mEarlyList.remove(0));
		}
		mActivity.onRefreshComplete(mEarlyList.size() == 0);
	}

	protected ReportReplyItem getReplyItem(int index) {
		return mApp.getReportDataManger().getReplyItem(mShowList.get(index));
	}

	/** Opens the report of the reply; an index outside the list (the header gives -1) is ignored. */
	protected void onItemClick(int index) {
		if (index < 0 || index >= mShowList.size()) {
			return;
		}
		Intent intent = new Intent(mActivity, NewlyReplyInfoActivity.class);
		intent.putExtra(NewlyReplyInfoActivity.Key_ReportId, getReplyItem(index).getReportId());
		mActivity.startActivity(intent);
	}
}

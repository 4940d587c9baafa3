/*
 * Builds the list of newly received replies from the local store. The constructor loads every
 * follow-up and keeps each reply written by someone else that is addressed to the current user or
 * belongs to a follow-up the user submitted. It sorts those replies newest first and splits them
 * into a first page of PAGE_SIZE shown replies and an earlier remainder. The activity moves the
 * remainder in with getLocalReplyData and opens a reply's follow-up with onItemClick.
 */
package com.quadalix.cn.customer.business.progress;

import android.content.Intent;

import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.talbenor.data.TeamApplication;

/**
 * The replies others wrote to my follow-ups or to me, newest first, read from the stored
 * follow-ups. The first page shows at once; the earlier ones come a page at a time.
 */
class BusProgressNewlyReplyLogic {

	/**
	 * Size of the first page and of each later page; 45 matching replies give 20 shown and 25
	 * earlier.
	 */
	private static final int PAGE_SIZE = 20;

	private BusProgressNewlyReply mActivity;
	private TeamApplication mApp;
	private BusProgressDataManager mDataManager;
	private ArrayList<Integer> mShowList = new ArrayList<Integer>();
	private ArrayList<Integer> mEarlyList = new ArrayList<Integer>();

	protected BusProgressNewlyReplyLogic(BusProgressNewlyReply activity) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mDataManager = new BusProgressDataManager();
		// The data is loaded once, here, and nothing in this class reloads it.
		initData();
	}

	private void initData() {
		mDataManager.loadAll(mActivity, mApp);
		int userId = mApp.getUserInfo().getUserId();
		ArrayList<Integer> replyIds = new ArrayList<Integer>();
		for (int proId : mDataManager.getSortList()) {
			CustomerProgressData proData = mDataManager.getCustomerProgressData(proId);
			for (int replyId : mDataManager.getReplyList(proId)) {
				ReportReplyItem item = mDataManager.getReplyItem(replyId);
				// With user 7: a reply by 3 to 7 is kept, a reply by 3 to 5 is kept only when 7
				// submitted the follow-up, and every reply by 7 is dropped.
				if (item.getReplyerId() != userId
						&& (item.getReplyRecverId() == userId || proData.getProSubmitterId() == userId)) {
					replyIds.add(replyId);
				}
			}
		}
		Collections.sort(replyIds, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				// A larger reply time sorts first. Equal times keep their prior order, because
				// Collections.sort is stable.
				return mDataManager.getReplyItem(b).getReplyTime() - mDataManager.getReplyItem(a).getReplyTime();
			}
		});
		mShowList.clear();
		mEarlyList.clear();
		for (int i = 0; i < replyIds.size(); i++) {
			if (i < PAGE_SIZE) {
				mShowList.add(replyIds.get(i));
			} else {
				mEarlyList.add(replyIds.get(i));
			}
		}
	}

	protected int getNewlyMsgSize() {
		return mShowList.size();
	}

	/** The number of earlier replies not shown yet. */
	protected int getEarlyRecordNum() {
		return mEarlyList.size();
	}

	protected ReportReplyItem getReplyItem(int position) {
		return mDataManager.getReplyItem(mShowList.get(position));
	}

	/** Adds the next pages (pageNum of them) of earlier replies. */
	protected void getLocalReplyData(int pageNum) {
		// Moves at most PAGE_SIZE * pageNum replies from the front of the earlier list, keeping
		// newest-first order. With 25 left and pageNum 1, 20 move and 5 stay.
		int end = Math.min(mEarlyList.size(), PAGE_SIZE * pageNum);
		for (int i = 0; i < end; i++) {
			mShowList.add(mEarlyList.remove(0));
		}
		// Passes true once nothing earlier remains, for example after the last 5 have moved.
		mActivity.onRefreshComplete(mEarlyList.size() == 0);
	}

	/** Opens the follow-up of the reply with its thread. */
	protected void onItemClick(int index) {
		// A position outside the shown list does nothing.
		if (index < 0 || index >= mShowList.size()) {
			return;
		}
		// The reply's report id is the id of its follow-up, which supplies the customer, business
		// and follow-up extras for the thread screen.
		CustomerProgressData proData = mDataManager.getCustomerProgressData(getReplyItem(index).getReportId());
		Intent intent = new Intent(mActivity, BusProgressNewlyInfoReply.class);
		intent.putExtra("customer_id", proData.getCustomerId());
		intent.putExtra("business_id", proData.getProBusinessId());
		intent.putExtra("progress_Id", proData.getProId());
		mActivity.startActivity(intent);
	}
}

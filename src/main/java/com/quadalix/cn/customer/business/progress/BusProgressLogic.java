/*
 * Drives the business follow-up feed screen. It owns a BusProgressDataManager filled from the
 * local database, sends requests through the application's TCP manager and reacts to the
 * JsonClient broadcasts that report server answers. initData shows what is stored, then asks for
 * the id list. Type 208 reloads the store and sends the detail and new-reply requests, and 209 and
 * 210 only reload. Replies typed in the SendReplyLogic bar reach onSendMsg, and the 212 answer
 * hides the bar and reloads that follow-up's replies. onRegisterReceiver must run before answers
 * are expected, and onDestroy unregisters the same receiver.
 */
package com.quadalix.cn.customer.business.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.view.IphoneTreeView;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * The team's follow-up feed: the stored follow-ups of all cached customers, grouped by day,
 * refreshed from the server (208 for the ids, 209 for details, 210 for new replies), with replies
 * sent through the reply bar (212).
 */
class BusProgressLogic implements SendReplyLogic.OnProgressSendReplyListener {

	private BusProgressActivity mActivity;
	private TeamApplication mApp;
	private TeamToast mToast;
	private BusProgressDataManager mDataManager;
	private CustomerProgressJsonManager mJsonManager;
	private SendReplyLogic mSendLogic;
	private MyReceiver mReceiver;

	/**
	 * Builds every helper from the activity and registers this object as the reply bar's send
	 * listener, so SendReplyLogic calls onSendMsg here. The receiver is not registered yet; that
	 * waits for onRegisterReceiver.
	 */
	protected BusProgressLogic(BusProgressActivity activity, ResizeRelativeLayout resize_layout, IphoneTreeView listView) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mToast = TeamToast.getToast(activity);
		this.mDataManager = new BusProgressDataManager();
		this.mJsonManager = new CustomerProgressJsonManager(activity);
		this.mSendLogic = new SendReplyLogic(activity, resize_layout, listView);
		mSendLogic.setOnSendReplyListener(this);
	}

	protected BusProgressDataManager getDataManager() {
		return mDataManager;
	}

	/**
	 * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, the flag that
	 * platform level asks for. Each call replaces mReceiver, so only the latest instance can be
	 * unregistered later.
	 */
	protected void onRegisterReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= 33) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Needs onRegisterReceiver to have run first, since Android throws IllegalArgumentException
	 * when asked to unregister a receiver it never registered.
	 */
	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	/** Shows the stored feed, then asks the server for the team's follow-up ids. */
	protected void initData() {
		onLoadLocal();
		onHeadLoading();
	}

	/**
	 * The answer arrives as broadcast type 208 and is handled by onRevGetProgressIDList.
	 */
	protected void onHeadLoading() {
		mJsonManager.getJsonGetProgressIDList(0, 0);
	}

	/**
	 * Clears the manager and refills it from the database, regroups the follow-ups by day, then
	 * tells the activity to redraw.
	 */
	private void onLoadLocal() {
		mDataManager.loadAll(mActivity, mApp);
		mActivity.onNotifyDataSetChanged();
	}

	/**
	 * After the id list: details for the follow-ups not fetched yet, new replies for the others.
	 */
	private void onRevGetProgressIDList() {
		// Reloads first, so the loop below sees the ids that the 208 answer just stored.
		onLoadLocal();
		ArrayList<Integer> proIds = new ArrayList<Integer>();
		ArrayList<int[]> replys = new ArrayList<int[]>();
		for (int proId : mDataManager.getSortList()) {
			CustomerProgressData proData = mDataManager.getCustomerProgressData(proId);
			// A follow-up with empty content whose details were never fetched joins the detail
			// request. Every other follow-up asks only for replies newer than its last known
			// reply.
			if (TextUtils.isEmpty(proData.getProContent()) && proData.getIsGetDetail() == 0) {
				proIds.add(proId);
			} else {
				ArrayList<Integer> rl = mDataManager.getReplyList(proId);
				// Stays 0 when the follow-up has no replies yet. Otherwise it takes the time of
				// the reply at the end of the reply list; for example, a list ending in a reply at
				// time 250 gives {proId, 250}.
				int lastTime = 0;
				if (rl.size() > 0) {
					lastTime = mDataManager.getReplyItem(rl.get(rl.size() - 1)).getReplyTime();
				}
				replys.add(new int[] { proId, lastTime });
			}
		}
		// Each request is sent only when it has entries, so an empty store sends nothing.
		if (proIds.size() > 0) {
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetProgressInfoByIDList(proIds));
		}
		if (replys.size() > 0) {
			mApp.getTcpManager().onAddSendData(false, mJsonManager.getJsonGetNewReplyProgressByIDList(replys));
		}
		// The pull refresh ends here, before the detail and reply answers arrive; those answers
		// reload the list later through types 209 and 210.
		mActivity.onRefreshComplete();
	}

	protected void onShowReply(int replyType, int proId, View convertView, int receiverId, String receiverName) {
		mSendLogic.onShowEditText(replyType, proId, convertView, receiverId, receiverName);
	}

	protected boolean isReplyInputShowing() {
		return mSendLogic.isShowing();
	}

	protected void onGoneReply() {
		mSendLogic.onGoneEditText();
	}

	/**
	 * Uses the current system time as client_flag, both as the key of the pending reply item and
	 * as its reply time, and sends the same flag with the request. The item is filled with sender,
	 * receiver, content, type and status 1. The follow-up must already be loaded in mDataManager,
	 * because its customer and business ids are read from it.
	 */
	@Override
	public void onSendMsg(int replyType, int proId, String replyContent, int receiverId, String receiverName) {
		CustomerProgressData proData = mDataManager.getCustomerProgressData(proId);
		int client_flag = mApp.getCurrSystermTime();
		ReportReplyItem rItem = mApp.getReportDataManger().getTempReplyData(client_flag);
		rItem.setReportId(proId);
		rItem.setReplyerId(mApp.getUserInfo().getUserId());
		rItem.setReplyerName(mApp.getUserInfo().getNick_name());
		rItem.setReplyRecverId(receiverId);
		rItem.setReplyRecverName(receiverName);
		rItem.setReplyContent(replyContent);
		rItem.setReplyTime(client_flag);
		rItem.setReplyType(replyType);
		rItem.setReplyStatus(1);
		byte[] data = mJsonManager.getJsonReplyProgress(proData.getCustomerId(), proData.getProBusinessId(), proId, receiverId,
				replyContent, replyType, client_flag);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** arr is {progress id or -1/-2/-3, customer id, business id}. */
	private void onRevGetReplyProgressRet(int[] arr) {
		// The waiting dialog closes on every outcome, and a null array counts the same as -1.
		mSendLogic.cancelReplyDialog();
		if (arr == null || arr[0] == -1) {
			mToast.showToast(R.string.reply_ret_failed);
		} else if (arr[0] == -2) {
			mToast.showToast(R.string.team_space_limit);
		} else if (arr[0] == -3) {
			mToast.showToast(R.string.progress_deleted);
		} else {
			mToast.showToast(R.string.reply_ret_success);
			// Only success hides and empties the reply bar, so after a failure the typed text
			// stays for another try.
			mSendLogic.onGoneEditText();
			mSendLogic.clearEditText();
			onUpdateProgressReply(arr[0]);
		}
	}

	/**
	 * Reloads from the database only the replies of this follow-up and redraws; the day grouping
	 * of follow-ups is left as it is.
	 */
	private void onUpdateProgressReply(int proId) {
		mApp.getSQLiteHelper().queryCustomerProgressReply(mApp, mApp.getUserInfo().getUserId(), mApp.getUserInfo().getTeamId(),
				proId, mDataManager);
		mActivity.onNotifyDataSetChanged();
	}

	/**
	 * Closes any open reply dialog, then unregisters the receiver, which assumes
	 * onRegisterReceiver ran earlier.
	 */
	protected void onDestroy() {
		mSendLogic.cancelReplyDialog();
		onUnRegisterReceiver();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits deliveries to this action; the check also drops any other
			// action that arrives.
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 208:
					onRevGetProgressIDList();
					break;
				case 209:
				case 210:
					onLoadLocal();
					break;
				case 212:
					onRevGetReplyProgressRet(intent.getIntArrayExtra("org.crm.data.JsonClient.Result"));
					break;
				case 213:
					// Type 213 carries the follow-up id in the first element of this array; if the
					// array is missing, the broadcast is ignored.
					int[] arr = intent.getIntArrayExtra("org.crm.data.JsonClient.array");
					if (arr != null) {
						onUpdateProgressReply(arr[0]);
					}
					break;
				// Type 220 only redraws and does not reload from the database.
				case 220:
					mActivity.onNotifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}
}

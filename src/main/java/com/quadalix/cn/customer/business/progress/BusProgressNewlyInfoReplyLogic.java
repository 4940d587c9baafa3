/*
 * Connects the reply screen for one progress entry to local SQLite data and the TCP connection.
 * The constructor reads the customer, business and progress ids from the launching intent,
 * registers a receiver for JSON client broadcasts, and loads the progress into a data manager that
 * every getter reads from. Requests and outgoing replies are queued as JSON bytes on the TCP
 * manager. Broadcast results refresh the data manager and then tell the screen to redraw. The
 * owning screen must call onDestroy to unregister the receiver.
 */
package com.quadalix.cn.customer.business.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class BusProgressNewlyInfoReplyLogic {

	private TeamApplication ta;
	private BusProgressNewlyInfoReply reply;
	private CustomerProgressDataManager dataManager;
	private CustomerProgressJsonManager jsonManager;
	private TeamToast toast;
	private MyReceiver receiver;
	private ProgressDialog dialog;

	private int ctmId;
	private int busId;
	private int proId;

	protected BusProgressNewlyInfoReplyLogic(BusProgressNewlyInfoReply reply) {
		this.reply = reply;
		toast = TeamToast.getToast(reply);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from inside the app reach it; older versions lack that flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			reply.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			reply.registerReceiver(receiver, filter);
		}
		// ta is set before queryProgress on the last constructor line, which reads the user and
		// the SQLite helper through it.
		ta = (TeamApplication) reply.getApplication();
		dataManager = new CustomerProgressDataManager();
		jsonManager = new CustomerProgressJsonManager(reply);

		ctmId = reply.getIntent().getIntExtra("customer_id", 0);
		busId = reply.getIntent().getIntExtra("business_id", 0);
		proId = reply.getIntent().getIntExtra("progress_Id", 0);
		// The listener reads the dialog field only when a cancel happens, by which time this
		// assignment has finished.
		dialog = new ProgressDialog(reply, new ProgressDialog.CancelListener() {

			@Override
			public void onCancel(String tag) {
				dialog.cancelDialog();
			}
		});
		queryProgress();
	}

	protected void onDestroy() {
		reply.unregisterReceiver(receiver);
	}

	protected void queryProgress() {
		int userId = ta.getUserInfo().getUserId();
		int teamId = ta.getUserInfo().getTeamId();
		ta.getSQLiteHelper().queryCustomerProgressByProId(reply, userId, teamId, ctmId, busId, proId, dataManager);
	}

	/**
	 * When the local progress already has content and a nonzero detail flag, it shows the cached
	 * data at once and asks only for replies newer than the latest one held. Otherwise it asks for
	 * the full progress record.
	 */
	protected void updateDataFromServer() {
		dialog.showDialog("", R.string.get_processing_prompt);
		CustomerProgressData proData = getCustomerProgressData();
		String content = proData.getProContent();
		if (!TextUtils.isEmpty(content) && proData.getIsGetDetail() != 0) {
			reply.showData();
			ArrayList<int[]> list = new ArrayList<int[]>();
			ArrayList<Integer> rl = dataManager.getReplyList(proId);
			// With no local replies lastTime stays 0; with reply ids [5, 9] the time of reply 9,
			// the last in the list, is sent.
			int lastTime = 0;
			if (rl.size() > 0) {
				int replyId = rl.get(rl.size() - 1);
				lastTime = dataManager.getReplyItem(replyId).getReplyTime();
			}
			int[] arr = { proId, lastTime };
			list.add(arr);
			byte[] reportData = jsonManager.getJsonGetNewReplyProgressByIDList(list);
			ta.getTcpManager().onAddSendData(true, reportData);
		} else {
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(proId);
			byte[] reportData = jsonManager.getJsonGetProgressInfoByIDList(list);
			ta.getTcpManager().onAddSendData(true, reportData);
		}
	}

	protected ReportReplyItem getReplyItem(int replyId) {
		return dataManager.getReplyItem(replyId);
	}

	protected CustomerProgressData getCustomerProgressData() {
		return dataManager.getCustomerProgressData(proId);
	}

	protected ArrayList<Integer> getReplyList() {
		return dataManager.getReplyList(proId);
	}

	protected void onSendReplyMsg(int replyType, String replyContent, int receiverId, String receiverName) {
		// client_flag, the current system time, is both the key of the temporary reply item and a
		// field of the JSON request.
		int client_flag = ta.getCurrSystermTime();
		ReportReplyItem rItem = ta.getReportDataManger().getTempReplyData(client_flag);
		rItem.setReportId(proId);
		rItem.setReplyerId(ta.getUserInfo().getUserId());
		rItem.setReplyerName(ta.getUserInfo().getNick_name());
		rItem.setReplyRecverId(receiverId);
		rItem.setReplyRecverName(receiverName);
		rItem.setReplyContent(replyContent);
		rItem.setReplyTime(ta.getCurrSystermTime());
		rItem.setReplyType(replyType);
		rItem.setReplyStatus(1);
		byte[] data = jsonManager.getJsonReplyProgress(ctmId, busId, proId, receiverId, replyContent, replyType, client_flag);
		ta.getTcpManager().onAddSendData(true, data);
	}

	private void onRevGetReplyProgress(int[] arr, boolean isGoneInputEdit) {
		// Acts only when the second array element equals this screen's ctmId; the first element is
		// the progress id whose replies are reloaded.
		if (ctmId == arr[1]) {
			if (isGoneInputEdit) {
				reply.onGoneEditText();
			}
			onUpdateProgressReply(arr[0]);
		}
	}

	/**
	 * A negative arr[0] is an error code: -2 space limit, -3 progress deleted, -1 failure. Any
	 * other value counts as success and is reloaded as a progress id. For example, {-3, ctmId}
	 * closes the reply dialog and shows the deleted toast without reloading.
	 */
	private void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit) {
		if (ctmId == arr[1]) {
			if (isGoneInputEdit) {
				reply.onGoneEditText();
			}
			cancelReplyDialog();
			if (arr[0] == -2) {
				toast.showToast(R.string.team_space_limit);
			} else if (arr[0] == -3) {
				toast.showToast(R.string.progress_deleted);
			} else if (arr[0] == -1) {
				toast.showToast(R.string.reply_ret_failed);
			} else {
				toast.showToast(R.string.reply_ret_success);
				onUpdateProgressReply(arr[0]);
			}
		}
	}

	/**
	 * The parameter shadows the proId field, so replies load for the id from the broadcast, not
	 * the one from the intent.
	 */
	private void onUpdateProgressReply(int proId) {
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		ta.getSQLiteHelper().queryCustomerProgressReply(reply, userId, teamId, proId, dataManager);
		reply.onShowReply();
	}

	private void onRevGetDataProgressByID() {
		queryProgress();
		reply.showData();
		reply.onShowReply();
	}

	protected void cancelReplyDialog() {
		reply.cancelReplyDialog();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				// Type 212 answers a reply sent from here and hides the input box. 213 delivers
				// replies without touching it. 209 and 210 both close the loading dialog and
				// reload the progress.
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 212:
					onRevGetReplyProgressRet(intent.getIntArrayExtra("org.crm.data.JsonClient.Result"), true);
					break;
				case 213:
					onRevGetReplyProgress(intent.getIntArrayExtra("org.crm.data.JsonClient.array"), false);
					break;
				case 209:
				case 210:
					dialog.cancel();
					onRevGetDataProgressByID();
					break;
				default:
					break;
				}
			}
		}
	}
}

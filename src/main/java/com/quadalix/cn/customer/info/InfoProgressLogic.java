/*
 * Drives one customer's follow-up feed: SQLite pages are read into a CustomerProgressDataManager,
 * whose loaded ids are copied to the shown list before every redraw, and requests built by
 * CustomerProgressJsonManager go out through the application's TCP manager. initData reads the
 * first local page; loadProgressData clears flag 0 and either requests missing details under flag
 * 4 or redraws at once; updateProgressData clears flag 4 and redraws. ProgressListener receives
 * the quick bar, reply input, progress dialog and upload callbacks, so text, voice and reply
 * sending all run through this class.
 */
package com.quadalix.cn.customer.info;

import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.UpFileAsyncTask;
import com.quadalix.view.PullRefreshListView;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * The follow-up feed of one customer (all its businesses): pages follow-ups out of SQLite, asks the
 * server for missing details and newer replies, and sends quick follow-ups and replies. It keeps
 * the screen's pending flags 0 (id list) and 4 (details).
 */
class InfoProgressLogic {

	private CustomerInfoActivity mActivity;
	private TeamApplication mApp;
	private TeamToast mToast;
	private RoundProgressDialog mProgressDialog;
	private QuickCreateFollow mQuick;
	private SendReplyLogic mSendLogic;
	private CustomerProgressJsonManager mJsonManager;
	private CustomerProgressDataManager mPManager;
	/**
	 * The follow-up being created; it is filled in and inserted into SQLite only when the server
	 * returns its id.
	 */
	private CustomerProgressData mItem;
	/**
	 * Set only by submitFollow and cleared by the next create result, so create results this
	 * screen did not ask for are ignored.
	 */
	private boolean createProgressFlag;
	/**
	 * Result of the last SQLite page query, passed on to the activity's footer lock; true until
	 * the first query.
	 */
	private boolean isFinish = true;
	/**
	 * Kept between onSendAudio and the upload's onComplete, since the length does not travel
	 * through the upload.
	 */
	private int audioTimeLen;

	protected InfoProgressLogic(CustomerInfoActivity activity, ResizeRelativeLayout resize_layout, PullRefreshListView listView) {
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mToast = TeamToast.getToast(activity);
		mPManager = new CustomerProgressDataManager();
		mJsonManager = new CustomerProgressJsonManager(mApp);
		ProgressListener listener = new ProgressListener();
		mProgressDialog = new RoundProgressDialog(activity, listener);
		mSendLogic = new SendReplyLogic(activity, resize_layout, listView);
		mSendLogic.setOnSendReplyListener(listener);
		mQuick = new QuickCreateFollow(activity, resize_layout, listView, listener);
	}

	private int getCustomerId() {
		return mActivity.getCustomerId();
	}

	protected CustomerProgressDataManager getDataManager() {
		return mPManager;
	}

	protected boolean isFootLock() {
		return isFinish;
	}

	/** Local follow-ups first, then the id list from the server. */
	protected void initData() {
		queryProgressData(0, 15);
		mPManager.initShowProIdList();
		getProgressIdsFromServer();
	}

	protected void getProgressIdsFromServer() {
		mActivity.setPackageFalg(0, true);
		mJsonManager.getJsonGetProgressIDList(getCustomerId(), 0);
	}

	/** Loads a page of 15 from start; entries never fetched are asked for (209), the others' new replies (210). */
	protected void loadProgressData(int start) {
		mActivity.setPackageFalg(0, false);
		// A load from 0 over an existing list drops the loaded ids first, so the page is rebuilt
		// rather than appended after old ids.
		if (start == 0 && mPManager.getSrcRroIdListSize() > 0) {
			mPManager.clearProList();
		}
		queryProgressData(start, 15);
		int size = mPManager.getSrcRroIdListSize();
		ArrayList<Integer> proIds = new ArrayList<Integer>();
		ArrayList<int[]> replys = new ArrayList<int[]>();
		// An entry with no content that was never fetched needs its details; every other entry is
		// paired with its newest reply time, 0 with no replies, so replies [11, 14] give the time
		// of reply 14.
		for (int i = start; i < size; i++) {
			int proId = mPManager.getSrcProId(i);
			CustomerProgressData data = mPManager.getCustomerProgressData(proId);
			if (TextUtils.isEmpty(data.getProContent()) && data.getIsGetDetail() == 0) {
				proIds.add(proId);
			} else {
				ArrayList<Integer> rl = mPManager.getReplyList(proId);
				int lastTime = 0;
				if (rl.size() > 0) {
					lastTime = mPManager.getReplyItem(rl.get(rl.size() - 1)).getReplyTime();
				}
				replys.add(new int[] { proId, lastTime });
			}
		}
		// When details are asked for, the redraw waits for them under flag 4; otherwise the loaded
		// page is shown now.
		if (proIds.size() > 0) {
			mActivity.setPackageFalg(4, true);
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetProgressInfoByIDList(proIds));
		} else {
			onDataNotifyChange();
		}
		if (replys.size() > 0) {
			mApp.getTcpManager().onAddSendData(false, mJsonManager.getJsonGetNewReplyProgressByIDList(replys));
		}
	}

	private void queryProgressData(int idx, int limit) {
		isFinish = mApp.getSQLiteHelper().queryCustomerProgress(mActivity, mApp.getUserInfo().getUserId(),
				mApp.getUserInfo().getTeamId(), getCustomerId(), 0, mPManager, idx, limit == 0 ? 15 : limit);
		mActivity.limitFootLock(isFinish);
	}

	private void onDataNotifyChange() {
		// The shown list changes only here, so ids loaded by a query stay hidden until the next
		// redraw through this method.
		mPManager.initShowProIdList();
		mActivity.onDataNotifyChange();
	}

	protected void updateProgressData(int idx, int limit) {
		// Differs from updateProgressDataOfNewlyReply only by clearing flag 4, so a refresh for
		// new replies leaves a pending detail request marked.
		mActivity.setPackageFalg(4, false);
		queryProgressData(idx, limit);
		onDataNotifyChange();
	}

	protected void updateProgressDataOfNewlyReply(int idx, int limit) {
		queryProgressData(idx, limit);
		onDataNotifyChange();
	}

	/** One follow-up changed: it is read again from SQLite. */
	protected void onUpdateProgress(int proId) {
		mApp.getSQLiteHelper().queryCustomerProgressByProId(mActivity, mApp.getUserInfo().getUserId(),
				mApp.getUserInfo().getTeamId(), getCustomerId(), 0, proId, mPManager);
		// The shown id list is not recopied, so the order of the feed stays as it was.
		mActivity.onDataNotifyChange();
	}

	/** arr is {result, customerId, businessId}; -2 space limit, -3 deleted, -1 failed, else the progress id. */
	protected void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit) {
		// Results for another customer, or a null array, are ignored, and the reply dialog stays
		// open for them.
		if (arr != null && arr[1] == getCustomerId()) {
			cancelReplyDialog();
			if (arr[0] == -2) {
				mToast.showToast(R.string.team_space_limit);
			} else if (arr[0] == -3) {
				mToast.showToast(R.string.progress_deleted);
			} else if (arr[0] == -1) {
				mToast.showToast(R.string.reply_ret_failed);
			} else {
				mToast.showToast(R.string.reply_ret_success);
				// On success arr[0] is the follow-up id, whose replies are read again from SQLite.
				onUpdateProgressReply(arr, isGoneInputEdit);
			}
		}
	}

	protected void onUpdateProgressReply(int[] arr, boolean isGoneInputEdit) {
		if (arr != null && arr[1] == getCustomerId()) {
			if (isGoneInputEdit) {
				onSwitchToFollow();
				mSendLogic.clearEditText();
			}
			mApp.getSQLiteHelper().queryCustomerProgressReply(mApp, mApp.getUserInfo().getUserId(),
					mApp.getUserInfo().getTeamId(), arr[0], mPManager);
			mActivity.onDataNotifyChange();
		}
	}

	protected void onShowQuickCreateFollow() {
		mQuick.onShow();
	}

	protected void onGoneQuickCreateFollow() {
		mQuick.onGone();
	}

	protected void stopPlayAduio() {
		mQuick.stopPlayAudio();
	}

	protected void startPlayAduio(String audioPath, String tag) {
		mQuick.startPlayAduio(audioPath, tag);
	}

	protected void onWindowFocusChanged(boolean hasFocus) {
		mQuick.onWindowFocusChanged(hasFocus);
	}

	protected void onDestroy() {
		mQuick.onDestroy();
	}

	protected void onShowReply(int replyType, int proId, View itemView, int receiverId, String receiverName) {
		// The quick bar is hidden so only one input bar shows; onSwitchToFollow does the reverse.
		mQuick.onGone();
		mSendLogic.onShowEditText(replyType, proId, itemView, receiverId, receiverName);
	}

	protected void onGoneReply() {
		mSendLogic.onGoneEditText();
	}

	protected boolean isReplyInputShowing() {
		return mSendLogic.isShowing();
	}

	protected void onSwitchToFollow() {
		onShowQuickCreateFollow();
		mSendLogic.onGoneEditText();
	}

	protected void cancelReplyDialog() {
		mSendLogic.cancelReplyDialog();
	}

	private void onSendReplyMsg(int replyType, int proId, String content, int receiverId, String receiverName) {
		// One time value keys the temporary reply item and goes into the request as its client
		// flag.
		int client_flag = mApp.getCurrSystermTime();
		ReportReplyItem rItem = mApp.getReportDataManger().getTempReplyData(client_flag);
		rItem.setReportId(proId);
		rItem.setReplyerId(mApp.getUserInfo().getUserId());
		rItem.setReplyerName(mApp.getUserInfo().getNick_name());
		rItem.setReplyRecverId(receiverId);
		rItem.setReplyRecverName(receiverName);
		rItem.setReplyContent(content);
		rItem.setReplyType(replyType);
		rItem.setReplyStatus(1);
		// The business id is sent as 0, as in the other customer-level requests here.
		byte[] data = mJsonManager.getJsonReplyProgress(getCustomerId(), 0, proId, receiverId, content, replyType, client_flag);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void submitFollow(String text, String audioUrl) {
		createProgressFlag = true;
		mItem = new CustomerProgressData();
		mItem.setCustomerId(getCustomerId());
		mItem.setProLebel(mActivity.getString(R.string.progress_lebel_quick));
		// A text follow-up carries content; a voice one has message type 1, the uploaded url as
		// its audio path and the length kept in audioTimeLen, and sends empty text.
		if (audioUrl == null) {
			mItem.setProContent(text);
		} else {
			mItem.setProMsgType(1);
			mItem.setProAudioPath(audioUrl);
			mItem.setProAudioTimeLen(audioTimeLen);
		}
		// Location fields are never set on the new item, so they are passed as null.
		byte[] data = mJsonManager.getJsonCreateCustomerProgress(getCustomerId(), 0, mItem.getProLebel(),
				audioUrl == null ? text : "", mItem.getProLongitude(), mItem.getProLatitude(), mItem.getProLocationStr(), null,
				audioUrl == null ? "" : audioUrl, audioUrl == null ? 0 : audioTimeLen);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** ret: -2 space limit, a new progress id, or a failure; only a result this screen asked for counts. */
	protected void onRetCreateCustomerProgress(int ret) {
		if (!createProgressFlag) {
			return;
		}
		createProgressFlag = false;
		mProgressDialog.cancelDialog();
		if (ret == -2) {
			mToast.showToast(R.string.team_space_limit);
		} else if (ret > 0) {
			// Only a text follow-up used the keyboard, so only then is it hidden and the text
			// cleared; a voice follow-up has a length above 1.
			if (mItem.getProAudioTimeLen() == 0) {
				mQuick.onHidekeyBoard();
				mQuick.clearText();
			}
			int user_id = mApp.getUserInfo().getUserId();
			int team_id = mApp.getUserInfo().getTeamId();
			mItem.setProId(ret);
			mItem.setIsRead(1);
			mItem.setIsGetDetail(1);
			mItem.setProCreateTime(mApp.getCurrSystermTime());
			mItem.setProUpdateTime(mItem.getProCreateTime());
			mItem.setProSubmitterId(user_id);
			mItem.setProSubmitterName(mApp.getUserInfo().getNick_name());
			mItem.setProSubmitterHead(mApp.getUserInfo().getHead_pic_url());
			// Read before the insert so the id list request starts from the previous newest create
			// time, not from the follow-up just added.
			int lastTime = mApp.getSQLiteHelper().queryCustomerProgressLastCreateTime(mApp, user_id, team_id, getCustomerId(), 0);
			mApp.getSQLiteHelper().insertCustomerProgress(mApp, user_id, team_id, mItem);
			mActivity.setPackageFalg(0, true);
			mJsonManager.getJsonGetProgressIDList(getCustomerId(), 0, lastTime);
			mToast.showToast(R.string.submit_ok);
		} else {
			mToast.showToast(R.string.submit_failed);
		}
	}

	class ProgressListener implements QuickCreateFollow.QuickCreateCallBack, SendReplyLogic.OnProgressSendReplyListener,
			RoundProgressDialog.CancelListener, UpFileAsyncTask.OnUpFileListener {

		@Override
		public void onSendText(String text) {
			if (!TextUtils.isEmpty(text)) {
				mProgressDialog.onShowDialog(mActivity.getString(R.string.submit_text_doing));
				submitFollow(text, null);
			}
		}

		@Override
		public void onSendAudio(String audioPath, int timeLen) {
			// Needs more than one second, the same bound QuickCreateFollow applies.
			if (!TextUtils.isEmpty(audioPath) && timeLen > 1) {
				audioTimeLen = timeLen;
				mProgressDialog.onShowDialog(mActivity.getString(R.string.upload_audio_num));
				new UpFileAsyncTask(mActivity, new String[] { audioPath }, 0L, 30, this).execute();
			}
		}

		@Override
		public void onSendMsg(int replyType, int proId, String content, int receiverId, String receiverName) {
			onSendReplyMsg(replyType, proId, content, receiverId, receiverName);
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onFailed(long RowId, String[] path) {
			mProgressDialog.cancelDialog();
			mToast.showToast(R.string.submit_failed);
		}

		@Override
		public void onComplete(long RowId, String[] path, String[] url) {
			mProgressDialog.onShowDialog(mActivity.getString(R.string.submit_text_doing));
			// One path was uploaded, so its url is the first entry.
			submitFollow(null, url[0]);
		}

		@Override
		public void onProgress(long RowId, String[] path, int offset, long len) {
			mProgressDialog.onSetProgress(offset, mActivity.getString(R.string.upload_audio_num));
		}
	}
}

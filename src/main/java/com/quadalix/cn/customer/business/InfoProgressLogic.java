/*
 * Drives the follow-up list of one business on BusinessDetailActivity. Stored follow-ups for the
 * customer and business are queried into a BusProgressDataManager, grouped, and redrawn through
 * the activity. Server messages go out through the TCP manager with JSON from
 * CustomerProgressJsonManager, and results come back through onRevGetProgressIDList and
 * onRevGetReplyProgressRet, both ending in initData. Replies are typed in SendReplyLogic, which
 * calls onSendMsg. Audio is played by AudioMedia, after a download through LocSignDownFileLoader
 * when the file is missing.
 */
package com.quadalix.cn.customer.business;

import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.business.progress.BusProgressDataManager;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.view.RefreshIphoneTreeView;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * The stored follow-ups of one business grouped by day, with the reply bar (212) and audio
 * playback for BusinessDetailActivity.
 */
class InfoProgressLogic implements SendReplyLogic.OnProgressSendReplyListener, LocSignDownFileLoader.DownLoadCallBack {

	private BusinessDetailActivity mActivity;
	private TeamApplication mApp;
	private BusProgressDataManager mDataManager;
	private CustomerProgressJsonManager mJsonManager;
	private SendReplyLogic mSendLogic;
	private AudioMedia mAudioMedia;
	/**
	 * Fixed for the screen's life; both scope every query and message, and they filter reply
	 * results in onRevGetReplyProgressRet.
	 */
	private final int ctm_id;
	private final int bus_id;

	protected InfoProgressLogic(BusinessDetailActivity activity, ResizeRelativeLayout resize_layout, RefreshIphoneTreeView listView) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mDataManager = new BusProgressDataManager();
		this.mJsonManager = new CustomerProgressJsonManager(activity);
		this.mSendLogic = new SendReplyLogic(activity, resize_layout, listView);
		// Registering here makes onSendMsg the only route from the reply bar to the server.
		mSendLogic.setOnSendReplyListener(this);
		this.mAudioMedia = new AudioMedia(activity, listView, null, null);
		this.bus_id = activity.getIntent().getIntExtra("business_id", 0);
		int ctm = activity.getIntent().getIntExtra("customer_id", 0);
		// When the intent carries no customer_id (0), the id comes from the cached business record
		// of bus_id, so that business must already be in the customer data.
		this.ctm_id = ctm != 0 ? ctm : mApp.getCustomerData().getBusinessMap(bus_id).getCustomer_id();
	}

	protected BusProgressDataManager getDataManager() {
		return mDataManager;
	}

	/** Reads the business's follow-ups from the database and shows them. */
	protected void initData() {
		// Cleared first so a reload replaces the rows instead of appending a second copy.
		mDataManager.clearProList();
		mApp.getSQLiteHelper().queryCustomerProgress(mActivity, mApp.getUserInfo().getUserId(), mApp.getUserInfo().getTeamId(),
				ctm_id, bus_id, mDataManager, 0, Integer.MAX_VALUE);
		// Builds the day groups from what the query just loaded, so it must run after the query
		// and before the redraw.
		mDataManager.initGroupList();
		mActivity.onNotifyDataSetChanged();
	}

	/** After the id list (208): shows the stored ones and asks for the details not fetched yet. */
	protected void onRevGetProgressIDList() {
		initData();
		ArrayList<Integer> proIds = new ArrayList<Integer>();
		for (int proId : mDataManager.getSortList()) {
			CustomerProgressData proData = mDataManager.getCustomerProgressData(proId);
			// A follow-up needs its detail only when its content is empty and getIsGetDetail is 0;
			// for example, three ids with one such row send a one-id request.
			if (TextUtils.isEmpty(proData.getProContent()) && proData.getIsGetDetail() == 0) {
				proIds.add(proId);
			}
		}
		// Nothing is sent when every shown follow-up already has content or was already fetched.
		if (proIds.size() > 0) {
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetProgressInfoByIDList(proIds));
		}
	}

	/** Asks the server for follow-ups newer than the stored ones (208). */
	protected void onHeadLoading() {
		mJsonManager.getJsonGetProgressIDList(ctm_id, bus_id);
	}

	protected void onShowReply(int replyType, int proId, View convertView, int receiverId, String receiverName) {
		mSendLogic.onShowEditText(replyType, proId, convertView, receiverId, receiverName);
	}

	protected void onSwitchToFollow() {
		mSendLogic.onGoneEditText();
	}

	protected boolean isReplyInputShowing() {
		return mSendLogic.isShowing();
	}

	protected void startPlayAduio(String path, String tag) {
		LocSignDownFileLoader aLoader = LocSignDownFileLoader.getInstance();
		// A missing file is downloaded first, and playback then starts in downLoadComplete with
		// the same tag; a file already on disk plays at once.
		if (!aLoader.isFileExits(path)) {
			aLoader.execute(path, this, tag);
		} else {
			mAudioMedia.startPlayer(path, tag);
		}
	}

	@Override
	public void downLoadComplete(String tag, String path) {
		// Plays only when a tag came back and the path is not blank after trimming.
		if (tag != null && !TextUtils.isEmpty(path.trim())) {
			mAudioMedia.startPlayer(path, tag);
		}
	}

	@Override
	public void downLoadFailed(String path) {
		TeamToast.getToast(mActivity).showToast(R.string.download_failed);
	}

	@Override
	public void onSendMsg(int replyType, int proId, String replyContent, int receiverId, String receiverName) {
		// The current system time serves as both the client flag and the reply time, which ties
		// the temporary reply to the request sent below.
		int client_flag = mApp.getCurrSystermTime();
		// The temporary reply is keyed by that flag and filled from the reply bar's values before
		// the server answers.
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
		byte[] data = mJsonManager.getJsonReplyProgress(ctm_id, bus_id, proId, receiverId, replyContent, replyType, client_flag);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** arr is {progress id or -1/-2/-3, customer id, business id}; others' replies are skipped. */
	protected void onRevGetReplyProgressRet(int[] arr) {
		// Results for another customer or business are dropped before the dialog is touched.
		if (arr == null || arr[1] != ctm_id || arr[2] != bus_id) {
			return;
		}
		mSendLogic.cancelReplyDialog();
		TeamToast toast = TeamToast.getToast(mActivity);
		// -2 and -3 have their own messages and any other negative is a plain failure; a zero or
		// positive result hides and empties the input and reloads the list.
		if (arr[0] == -2) {
			toast.showToast(R.string.team_space_limit);
		} else if (arr[0] == -3) {
			toast.showToast(R.string.progress_deleted);
		} else if (arr[0] < 0) {
			toast.showToast(R.string.reply_ret_failed);
		} else {
			toast.showToast(R.string.reply_ret_success);
			mSendLogic.onGoneEditText();
			mSendLogic.clearEditText();
			initData();
		}
	}

	protected void onDestroy() {
		// Playback is stopped before AudioMedia is released, and any open reply dialog is closed
		// with the screen.
		mAudioMedia.stopPlayer();
		mAudioMedia.onDestroy();
		mSendLogic.cancelReplyDialog();
	}
}

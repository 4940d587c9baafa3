package com.quadalix.cn.memorandum;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * The memo list: a pull asks for the available memo ids (172), JsonLogic then asks for the memos
 * (173); a delete is sent as 171.
 */
public class MemorandumLogic {

	private MemorandumActivity mActivity;
	private TeamApplication mApp;
	private MemorandumJsonManager mJsonManager;
	/** True from a pull until its first reply. */
	private boolean isLoading;

	public MemorandumLogic(MemorandumActivity mActivity) {
		this.mActivity = mActivity;
		mApp = (TeamApplication) mActivity.getApplication();
		mJsonManager = new MemorandumJsonManager(mActivity);
	}

	public MemorandumData getMemorandumData() {
		return MemorandumData.getIntence();
	}

	/**
	 * Redraws the list. The first call after a pull (the 172 reply) ends the pull; the memos of
	 * reply 173 follow when there are any.
	 */
	protected void initData() {
		if (isLoading) {
			isLoading = false;
			mActivity.onRefreshComplete();
			return;
		}
		mActivity.onNotifyDataSetChanged();
		if (getMemorandumData().getMemorandumListSize() > 0) {
			mActivity.onSetMemorandum();
		} else {
			mActivity.onSetMemorandumNull();
		}
	}

	protected void loadServerData() {
		isLoading = true;
		mApp.getTcpManager().onAddSendData(false, mJsonManager.sendJsonGetAvailableMemorandumIdList());
	}

	protected void onGetMemorandumInfoList(String json) {
		if (mJsonManager.getJsonResult(json) < 20000) {
			getMemorandumData().setMemorandumList(mJsonManager.onRevGetMemorandumInfoList(json));
		}
		isLoading = false;
		mActivity.onRefreshComplete();
	}

	protected void onDeleteMemorandum(long rowId) {
		mApp.getTcpManager().onAddSendData(false, mJsonManager.getJsonDeleteMemorandum(rowId));
	}

	protected void onDeleteMemorandumRet(String json) {
		if (mJsonManager.getJsonResult(json) < 20000) {
			getMemorandumData().removeMemorandum(mJsonManager.getJsonMemorandumId(json));
			initData();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.memorandum_detele_ret_failed);
		}
	}
}

package com.quadalix.cn.report.daily;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.ResizeRelativeLayout;

/**
 * One tab of DailyFragmentActivity: the report list of one user type with pull to refresh,
 * paging at the foot and the inline reply bar. Base of My/Check/CopyDailyFragment.
 */
public abstract class DailyFragment extends Fragment implements OnRefreshListner, View.OnTouchListener,
		SendReplyLogic.OnProgressSendReplyListener {

	private View view;
	private CustomListView listView;
	private SendReplyLogic mSendLogic;
	private DailyLogic mLogic;
	private BaseAdapter mAdapter;
	/** A reply of this tab waits for its result. */
	private boolean isSending;

	/** Makes the logic of this tab. */
	abstract DailyLogic onCreateLogic();

	/** Makes the adapter of this tab over the logic made by onCreateLogic. */
	abstract BaseAdapter onCreateAdapter(CustomListView listView);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_daily, null);
		listView = (CustomListView) view.findViewById(R.id.daily_data_list);
		listView.setSelector(new ColorDrawable(0));
		listView.setOnRefreshListner(this);
		listView.setOnTouchListener(this);
		mSendLogic = new SendReplyLogic(getActivity(), (ResizeRelativeLayout) view.findViewById(R.id.resize_layout), listView);
		mSendLogic.setOnSendReplyListener(this);
		mLogic = onCreateLogic();
		mLogic.loadData();
		mAdapter = onCreateAdapter(listView);
		listView.setAdapter(mAdapter);
		listView.setFooterLock(mLogic.isLoadAll());
		listView.onRefreshHeadView(true);
		return view;
	}

	protected int getUserType() {
		return mLogic == null ? 0 : mLogic.getUserType();
	}

	protected void onShowEditText(int replyType, int reportId, View itemView, int receiverId, String receiverName) {
		mSendLogic.onShowEditText(replyType, reportId, itemView, receiverId, receiverName);
	}

	/** Hides the reply bar and drops the typed text. */
	protected void onGoneEditText() {
		mSendLogic.onGoneEditText();
		mSendLogic.clearEditText();
	}

	/** Hides an open reply bar; false when none was open. */
	protected boolean onHideEditText() {
		if (mSendLogic != null && mSendLogic.isShowing()) {
			mSendLogic.onGoneEditText();
			return true;
		}
		return false;
	}

	/** Reads the held reports again and redraws; nothing before the view exists. */
	protected void onNotifyDataSetChanged() {
		if (view != null) {
			mLogic.loadData();
			listView.setFooterLock(mLogic.isLoadAll());
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void onRefreshComplete() {
		if (view != null) {
			listView.onRefreshComplete();
		}
	}

	protected boolean contains(int reportId) {
		return mLogic != null && mLogic.contains(reportId);
	}

	/**
	 * The result of a reply (131): the waiting dialog closes; a sent reply also closes the bar.
	 * True when the reply was sent from this tab.
	 */
	protected boolean onReplyDailyReport(int reportId) {
		boolean isMine = isSending;
		isSending = false;
		if (view != null) {
			mSendLogic.cancelReplyDialog();
			if (reportId > 0 && mLogic.contains(reportId)) {
				if (isMine) {
					onGoneEditText();
				}
				onNotifyDataSetChanged();
			}
		}
		return isMine;
	}

	@Override
	public void onSendMsg(int replyType, int reportId, String replyContent, int receiverId, String receiverName) {
		isSending = true;
		mLogic.sendReplyDaily(replyType, reportId, replyContent, receiverId, receiverName);
	}

	@Override
	public void onHeadLoading(boolean isTouch) {
		mLogic.onHeadLoading();
	}

	@Override
	public void onFootLoading() {
		mLogic.onLoadMore();
		onNotifyDataSetChanged();
	}

	@Override
	public boolean onFootComplete() {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mSendLogic.onGoneEditText();
		return false;
	}
}

package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose pull-to-refresh head also holds a head view (onSetHeadView); the list header after
 * it is a tab bar, and the listener hears when that bar scrolls off the top so that a fixed copy
 * can show.
 */
public class PullRefreshListView extends ListView {

	public interface OnScrollTitleListener {
		void onTitleShow(boolean isShow);
	}

	private PullLoader mLoader;
	private OnScrollTitleListener mTitleListener;
	private boolean isTitleShow = false;

	public PullRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLoader = new PullLoader(this, true);
		mLoader.setNextScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onCheckTitle();
			}
		});
	}

	public void onSetHeadView(View headView) {
		mLoader.addHeadView(headView, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/** heightDp: the fixed height of the head view in dp. */
	public void onSetHeadView(View headView, int heightDp) {
		mLoader.addHeadView(headView, (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f));
	}

	public void setOnRefreshListner(OnRefreshListner listener) {
		mLoader.setOnRefreshListner(listener);
	}

	public void setOnScrollTitleListener(OnScrollTitleListener listener) {
		this.mTitleListener = listener;
	}

	public void setFooterLock(boolean lock) {
		mLoader.setFooterLock(lock);
	}

	public void onRefreshHeadView(boolean flag) {
		mLoader.onRefreshHeadView(flag);
	}

	public void onRefreshComplete() {
		mLoader.onRefreshComplete();
	}

	/** After a new adapter: keeps the tab bar at the top when its fixed copy was showing. */
	public void restorePosition(boolean isTitleShow) {
		if (isTitleShow) {
			setSelectionFromTop(1, 0);
		} else {
			setSelection(0);
		}
	}

	private void onCheckTitle() {
		if (mTitleListener == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		boolean show = first >= 2 || (first == 1 && getChildAt(0).getTop() <= 0);
		if (show != isTitleShow) {
			isTitleShow = show;
			mTitleListener.onTitleShow(show);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLoader.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group header stays pinned at the top (the title view given
 * with setTitleView), with a pull-to-refresh head.
 */
public class IphoneTreeView extends ExpandableListView {

	private View mHeaderView;
	private boolean isHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private float mDownX, mDownY;

	private IphoneTreeHeaderInterface mAdapter;
	PullLoader mLoader;

	public IphoneTreeView(Context context) {
		super(context);
		init(false);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(false);
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(false);
	}

	IphoneTreeView(Context context, AttributeSet attrs, boolean withFoot) {
		super(context, attrs);
		init(withFoot);
	}

	private void init(boolean withFoot) {
		mLoader = new PullLoader(this, withFoot);
		mLoader.setNextScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				configureHeaderView(firstVisibleItem);
			}
		});
	}

	public void setTitleView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// An inflated view without a parent has no layout params, which measureChild needs.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setOnRefreshListener(OnRefreshListner listener) {
		mLoader.setOnRefreshListner(listener);
	}

	public void onRefreshHeadView(boolean flag) {
		mLoader.onRefreshHeadView(flag);
	}

	public void onRefreshComplete() {
		mLoader.onRefreshComplete();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof IphoneTreeHeaderInterface ? (IphoneTreeHeaderInterface) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int firstVisible) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null) {
			return;
		}
		long packed = getExpandableListPosition(firstVisible);
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		if (packed == PACKED_POSITION_VALUE_NULL || group < 0) {
			isHeaderVisible = false;
			return;
		}
		int state = mAdapter.getTreeHeaderState(group, child);
		switch (state) {
		case IphoneTreeHeaderInterface.PINNED_HEADER_VISIBLE:
			mAdapter.configureTreeHeader(mHeaderView, group, child, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			isHeaderVisible = true;
			break;
		case IphoneTreeHeaderInterface.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int bottom = first == null ? mHeaderHeight : first.getBottom();
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			int alpha = mHeaderHeight == 0 ? 255 : 255 * (mHeaderHeight + y) / mHeaderHeight;
			mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			isHeaderVisible = true;
			break;
		default:
			isHeaderVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isHeaderVisible && mHeaderView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderView.getBottom()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderView.getBottom()
						&& Math.abs(x - mDownX) < mHeaderWidth && y <= mHeaderView.getBottom()) {
					onHeaderClick();
					return true;
				}
				break;
			}
		}
		if (mLoader.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onHeaderClick() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		if (packed == PACKED_POSITION_VALUE_NULL || group < 0) {
			return;
		}
		int status = mAdapter.getHeadViewClickStatus(group);
		if (status == 1) {
			collapseGroup(group);
			setSelectedGroup(group);
		}
		mAdapter.onTitleViewClick(group, status);
	}
}

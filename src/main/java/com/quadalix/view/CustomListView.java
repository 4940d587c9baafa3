package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with a pull-to-refresh head at row 0 and a loading foot.
 */
public class CustomListView extends ListView {

	private PullLoader mLoader;

	public CustomListView(Context context) {
		super(context);
		mLoader = new PullLoader(this, true);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoader = new PullLoader(this, true);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLoader = new PullLoader(this, true);
	}

	public void setOnRefreshListner(OnRefreshListner listener) {
		mLoader.setOnRefreshListner(listener);
	}

	/** true: no pull at the head. */
	public void setHeaderLock(boolean lock) {
		mLoader.setHeaderLock(lock);
	}

	/** true: no loading at the foot (the default). */
	public void setFooterLock(boolean lock) {
		mLoader.setFooterLock(lock);
	}

	public void onRefreshHeadView(boolean flag) {
		mLoader.onRefreshHeadView(flag);
	}

	public void onRefreshComplete() {
		mLoader.onRefreshComplete();
	}

	public void onFootLoadingComplete() {
		mLoader.onFootLoadingComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLoader.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

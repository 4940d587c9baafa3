package org.talbenor.logic;

import android.os.Handler;

/**
 * Counts down whole seconds on the given handler's thread: count(n) each second for n = sec-1..1,
 * then isOver(). A new startCount stops the running count.
 */
public class CountTime_Thread {

	public interface CountTime_Thread_CallBack {
		void count(int count);

		void isOver();
	}

	private Handler mHandler;
	private CountTime_Thread_CallBack mCallBack;
	private Runnable mTick;

	public CountTime_Thread(Handler handler, CountTime_Thread_CallBack callBack) {
		this.mHandler = handler;
		this.mCallBack = callBack;
	}

	public void startCount(final int sec) {
		if (mTick != null) {
			mHandler.removeCallbacks(mTick);
		}
		mTick = new Runnable() {
			private int left = sec;

			@Override
			public void run() {
				left--;
				if (left > 0) {
					mCallBack.count(left);
					mHandler.postDelayed(this, 1000);
				} else {
					mTick = null;
					mCallBack.isOver();
				}
			}
		};
		mHandler.postDelayed(mTick, 1000);
	}

}

package com.quadalix.view;

/**
 * Callbacks of the pull-to-refresh lists: a pull at the head, a load at the foot.
 */
public interface OnRefreshListner {

	/** The head is refreshing; isTouch is true for a user pull, else the flag given to onRefreshHeadView. */
	void onHeadLoading(boolean isTouch);

	/** The list reached its foot and asks for more rows. */
	void onFootLoading();

	/** Asked right after onFootLoading: true when the rows are already loaded and the foot can close. */
	boolean onFootComplete();
}

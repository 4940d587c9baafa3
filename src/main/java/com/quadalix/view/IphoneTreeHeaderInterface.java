package com.quadalix.view;

import android.view.View;

/**
 * What an IphoneTreeView asks its adapter about the group header pinned at the top.
 */
public interface IphoneTreeHeaderInterface {

	/** No pinned header. */
	int PINNED_HEADER_GONE = 0;
	/** The pinned header shows at the top. */
	int PINNED_HEADER_VISIBLE = 1;
	/** The next group's row pushes the pinned header up. */
	int PINNED_HEADER_PUSHED_UP = 2;

	/** One of the states above for the row at the top (childPosition -1 for a group row). */
	int getTreeHeaderState(int groupPosition, int childPosition);

	/** Fills the pinned header for the group. */
	void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

	/** The pinned header of the group was tapped; status is getHeadViewClickStatus's value. */
	void onTitleViewClick(int groupPosition, int status);

	/** 1: a tap on the pinned header folds the group up; other values leave it open. */
	int getHeadViewClickStatus(int groupPosition);
}

package com.quadalix.cn.track.manage;

import com.quadalix.MyActivity;

/**
 * A screen that shows the department tree of TrackManageLogic: the logic repaints it through these.
 */
public abstract class TrackTreeActivity extends MyActivity {

	protected abstract void onNotifyDataSetChanged();

	protected abstract void onNotifySearchDataSetChanged();

	protected abstract void onChangedGroupView();

	protected abstract void onSetFirstSelection();

	protected abstract void onShowVisibility(int visibility);

	protected abstract void hideSoftInput();
}

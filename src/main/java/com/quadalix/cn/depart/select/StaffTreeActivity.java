package com.quadalix.cn.depart.select;

import com.quadalix.MyActivity;

/**
 * A screen with a department tree of staff to pick from, the strip of picked staff and a search
 * list: the pick logic repaints it through these.
 */
public abstract class StaffTreeActivity extends MyActivity {

	protected abstract void onChangedGroupView();

	protected abstract void onNotifyDataSetChanged();

	protected abstract void onNotifyDataSetAddChanged();

	protected abstract void onNotifySearchDataSetChanged();

	protected abstract void onSetFirstSelection();

	protected abstract void onShowVisibility(int visibility);
}

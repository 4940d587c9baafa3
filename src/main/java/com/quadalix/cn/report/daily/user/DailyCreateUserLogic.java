package com.quadalix.cn.report.daily.user;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;

/**
 * Picks the staff a report is sent to: DailyCopyUserLogic's picking, with the title telling how
 * many are picked.
 */
class DailyCreateUserLogic extends DailyCopyUserLogic {

	private DailyCreateUserActivity mActivity;

	protected DailyCreateUserLogic(DailyCreateUserActivity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	protected void onAddTreeId(DepartItem mItem) {
		super.onAddTreeId(mItem);
		mActivity.showTitleString(mActivity.getString(R.string.report_daily_send_to_title, getTreeData().getSelectListSize()));
	}

	/** The header row gives -1. */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		super.onItemClick(position);
	}

	protected void onDepart(TreeItem item) {
		onItemClickDepart(item);
	}
}

package com.quadalix.cn.customer.manage;

import android.view.View;
import android.widget.LinearLayout;

import com.quadalix.cn.depart.select.SelectUserGroupView;
import com.quadalix.cn.depart.select.SelectUserLogic;

/**
 * The single-staff picker's logic for the leader screen: the extra Staff_Id is the current
 * leader, and save hands the staff picked to the screen's onSave.
 */
class LeaderLogic extends SelectUserLogic {

	private LeaderActivity mActivity;

	protected LeaderLogic(final LeaderActivity activity) {
		super(activity, new OnSelectUserListener() {
			@Override
			public void onChangedGroupView() {
				activity.onChangedGroupView();
				activity.onSetFirstSelection();
			}

			@Override
			public void onNotifyDataSetChanged() {
				activity.onNotifyDataSetChanged();
				activity.onNotifySearchDataSetChanged();
			}

			@Override
			public void onShowVisibility(int visibility) {
				activity.onShowVisibility(visibility);
			}
		}, activity.getIntent().getIntExtra("Staff_Id", 0));
		this.mActivity = activity;
	}

	protected void onClickCreate() {
		mActivity.onSave(getUser_id());
	}

	@Override
	public void onSearchItemClick(int position) {
		mActivity.hideSoftInput();
		super.onSearchItemClick(position);
	}

	/** The path of departments, each tagged "index_N" for onClickGroupView. */
	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		SelectUserGroupView.addGroupView(mActivity, getTreeData(), group_layout, listener);
	}
}

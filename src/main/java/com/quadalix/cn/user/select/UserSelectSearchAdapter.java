package com.quadalix.cn.user.select;

import com.quadalix.cn.depart.select.MoreUserSelectSearchAdapter;

/**
 * The search results of UserSelectActivity: the multi-pick search list of depart.select over this
 * picker's tree data and search list.
 */
class UserSelectSearchAdapter extends MoreUserSelectSearchAdapter {

	protected UserSelectSearchAdapter(UserSelectActivity mActivity, UserSelectLogic mLogic) {
		super(mActivity, mLogic.getTreeData(), mLogic.getSearchList());
	}

}

package com.quadalix.cn.customer.manage;

import com.quadalix.cn.depart.select.SelectUserSearchAdapter;

/**
 * The single-staff picker's search list, on the leader screen.
 */
class LeaderSearchAdapter extends SelectUserSearchAdapter {

	protected LeaderSearchAdapter(LeaderActivity activity, LeaderLogic logic) {
		super(activity, logic);
	}
}

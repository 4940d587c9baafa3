package com.quadalix.cn.depart.select;

import java.util.ArrayList;

/**
 * A screen that MoreUserSelectLogic drives: the department tree, the strip of picked staff and the
 * search list.
 */
public abstract class StaffSelectActivity extends StaffTreeActivity {

	/** Shows how many staff are picked. */
	protected abstract void onShowCreate(int size);

	/** Hands the picked staff ids on. */
	protected abstract void onClickSave(ArrayList<Integer> list);
}

/*
 * Keeps the ordered team ids for a report form being built, and asks the owning fragment to redraw
 * after each change. The fragment reads the list through the getters. Only removeTeamData and a
 * matching picker result change the list.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Holds the NB teams chosen for a new report form; FragmentTeamSelectActivity returns the whole
 * selection, which replaces the list.
 */
class TeamFragmentLogic {

	private TeamFragment mFragment;
	private ArrayList<Integer> mTeamList = new ArrayList<Integer>();

	public TeamFragmentLogic(TeamFragment fragment) {
		this.mFragment = fragment;
	}

	protected ArrayList<Integer> getTeamList() {
		return mTeamList;
	}

	protected int getTeamListSize() {
		return mTeamList.size();
	}

	protected Integer getTeamId(int index) {
		return mTeamList.get(index);
	}

	protected void removeTeamData(int index) {
		// remove(int) removes by position, not by value. An index outside 0..size-1 throws
		// IndexOutOfBoundsException, and the UI is then not updated.
		mTeamList.remove(index);
		mFragment.onUpdateUi();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 177 with the picker's result code and a non-null intent is handled.
		// Any other result, such as a cancelled pick, leaves the list unchanged.
		if (requestCode == 177 && resultCode == FragmentTeamSelectActivity.result_code && data != null) {
			ArrayList<Integer> list = data.getIntegerArrayListExtra("optional_team_list");
			// Cleared before the null check, so a reply without the extra empties the selection
			// rather than keeping the old one.
			mTeamList.clear();
			if (list != null) {
				mTeamList.addAll(list);
			}
			mFragment.onUpdateUi();
		}
	}
}

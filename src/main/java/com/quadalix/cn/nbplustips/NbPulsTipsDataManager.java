/*
 * The application reaches one instance, which screens and receivers share. Every access to the
 * list is synchronized on the manager, either directly or through removeByForm and removeByTeam.
 * The typed removers delete every tip that matches a type and a form or team id.
 */
package com.quadalix.cn.nbplustips;

import java.util.ArrayList;

/**
 * The NB+ tips of the user in one list, in the order they arrived.
 */
public class NbPulsTipsDataManager {

	private ArrayList<NbPulsTipsData> mDataList = new ArrayList<NbPulsTipsData>();

	public NbPulsTipsDataManager() {
	}

	/**
	 * Duplicates are kept; nothing checks for an equal tip already in the list.
	 */
	public synchronized void addData(NbPulsTipsData data) {
		mDataList.add(data);
	}

	/**
	 * Removes by position; an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public synchronized void removeData(int index) {
		mDataList.remove(index);
	}

	/**
	 * The number of tips of all types.
	 */
	public synchronized int getListSize() {
		return mDataList.size();
	}

	/**
	 * Returns the stored object itself, so changes made to it show in the list.
	 */
	public synchronized NbPulsTipsData getData(int index) {
		return mDataList.get(index);
	}

	/**
	 * The number of tips of one type (1..5).
	 */
	public synchronized int getListSize(int type) {
		int size = 0;
		for (NbPulsTipsData data : mDataList) {
			if (data.getType() == type) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Removes every tip of the type.
	 */
	public synchronized void clearData(int type) {
		// Walks backwards so a removal does not shift items still to be checked. With types [4, 4,
		// 1], a forward loop clearing type 4 would remove index 0, move the second 4 down to index
		// 0 and then skip it at index 1.
		for (int i = mDataList.size() - 1; i >= 0; i--) {
			if (mDataList.get(i).getType() == type) {
				mDataList.remove(i);
			}
		}
	}

	/**
	 * Not synchronized here; removeByForm takes the lock.
	 */
	public void removeNewFormData(int form_id) {
		removeByForm(1, form_id);
	}

	public void removeJoinReportData(int form_id) {
		removeByForm(2, form_id);
	}

	public void removeNotSetFormData(int form_id) {
		removeByForm(3, form_id);
	}

	public void removeJoinCtmCheckData(int team_id) {
		removeByTeam(4, team_id);
	}

	public void removeNbPlusInviteData(int team_id) {
		removeByTeam(5, team_id);
	}

	/**
	 * Removes every match, not just the first, walking backwards for the same reason as clearData.
	 */
	private synchronized void removeByForm(int type, int form_id) {
		for (int i = mDataList.size() - 1; i >= 0; i--) {
			NbPulsTipsData data = mDataList.get(i);
			if (data.getType() == type && data.getForm_id() == form_id) {
				mDataList.remove(i);
			}
		}
	}

	private synchronized void removeByTeam(int type, int team_id) {
		for (int i = mDataList.size() - 1; i >= 0; i--) {
			NbPulsTipsData data = mDataList.get(i);
			if (data.getType() == type && data.getTeam_id() == team_id) {
				mDataList.remove(i);
			}
		}
	}
}

package com.quadalix.cn.nb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The teams of the NB network by team id, filled from reply 372.
 */
public class NbData {

	private HashMap<Integer, NBTeamItem> mNbMap = new HashMap<Integer, NBTeamItem>();

	public NbData() {
	}

	public NBTeamItem getNbMap(int team_id) {
		return mNbMap.get(team_id);
	}

	public void putNbMap(NBTeamItem item) {
		mNbMap.put(item.getTeam_id(), item);
	}

	/**
	 * The ids of the teams held, in ascending order.
	 */
	public ArrayList<Integer> getNbIdList() {
		ArrayList<Integer> list = new ArrayList<Integer>(mNbMap.keySet());
		Collections.sort(list);
		return list;
	}

	public void clearNbMap() {
		mNbMap.clear();
	}
}

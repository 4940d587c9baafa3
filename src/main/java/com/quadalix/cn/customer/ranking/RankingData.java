package com.quadalix.cn.customer.ranking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sales ranking of a time range: one RankingItem per salesman, and the ids of those with a
 * completion above zero.
 */
public class RankingData {

	private long start_time;
	private long end_time;
	private boolean ranking;
	private HashMap<Integer, RankingItem> rankingMap = new HashMap<Integer, RankingItem>();
	private ArrayList<Integer> rankingList = new ArrayList<Integer>();

	public RankingData() {
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	/**
	 * True once the last packet of the range has arrived.
	 */
	public void setRanking(boolean ranking) {
		this.ranking = ranking;
	}

	/**
	 * Returns the item of the salesman, creating it when absent.
	 */
	public RankingItem getRankingMap(int user_id) {
		RankingItem item = rankingMap.get(user_id);
		if (item == null) {
			item = new RankingItem();
			rankingMap.put(user_id, item);
		}
		return item;
	}

	public void addRankingList(int user_id) {
		if (!rankingList.contains(user_id)) {
			rankingList.add(user_id);
		}
	}

	/**
	 * Clears the items and the ranking list.
	 */
	public void clearRankingMap() {
		rankingMap.clear();
		rankingList.clear();
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	/** Ids of those with a completion above zero, in arrival order. */
	public ArrayList<Integer> getRankingList() {
		return rankingList;
	}
}

package com.quadalix.cn.customer.dashboard;

import java.util.HashMap;

/**
 * Dashboard figures of one month, one BoardItem per salesman.
 */
public class BoardData {

	private long start_month;
	private long end_month;
	private HashMap<Integer, BoardItem> monthBoard = new HashMap<Integer, BoardItem>();

	public BoardData() {
	}

	public long getStart_month() {
		return start_month;
	}

	public void setStart_month(long start_month) {
		this.start_month = start_month;
	}

	public long getEnd_month() {
		return end_month;
	}

	public void setEnd_month(long end_month) {
		this.end_month = end_month;
	}

	public HashMap<Integer, BoardItem> getMonthBoard() {
		return monthBoard;
	}

	/**
	 * Keyed by the item's user id, so a later item of the same user replaces the earlier one.
	 */
	public void putMonthBoard(BoardItem item) {
		monthBoard.put(item.getUser_id(), item);
	}

	public void clearMonthBoard() {
		monthBoard.clear();
	}
}

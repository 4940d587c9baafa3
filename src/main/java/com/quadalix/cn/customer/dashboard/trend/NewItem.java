package com.quadalix.cn.customer.dashboard.trend;

/**
 * Numbers of customers, businesses, contracts and clues one salesman added at one time point.
 */
public class NewItem {

	private int ctm_size;
	private int bus_size;
	private int con_size;
	private int clue_size;

	public NewItem() {
	}

	public void setCtm_size(int ctm_size) {
		this.ctm_size = ctm_size;
	}

	public void setBus_size(int bus_size) {
		this.bus_size = bus_size;
	}

	public void setCon_size(int con_size) {
		this.con_size = con_size;
	}

	public void setClue_size(int clue_size) {
		this.clue_size = clue_size;
	}
}

package com.quadalix.cn.customer.ranking;

/**
 * Name and completed money of one salesman in the ranking.
 */
public class RankingItem {

	private String user_name;
	private double complete;

	public RankingItem() {
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setComplete(double complete) {
		this.complete = complete;
	}

	public String getUser_name() {
		return user_name;
	}

	public double getComplete() {
		return complete;
	}
}

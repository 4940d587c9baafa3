/*
 * Plain holder for an NB team's id and name; the name starts as an empty string rather than null
 * until set.
 */
package com.quadalix.cn.nb;

/**
 * A team of the NB network.
 */
public class NBTeamItem {

	private int team_id;
	private String team_name = "";

	public NBTeamItem() {
	}

	public int getTeam_id() {
		return team_id;
	}

	public void setTeam_id(int team_id) {
		this.team_id = team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}
}

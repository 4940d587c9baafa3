package com.quadalix.cn.nb;

/**
 * One reporting node of an NB report form: its name and the user who reports for it.
 */
public class NBNodeItem {

	private int node_id;
	private String node_name = "";
	private int report_uid;
	private String user_name = "";

	public NBNodeItem() {
	}

	public int getNode_id() {
		return node_id;
	}

	public void setNode_id(int node_id) {
		this.node_id = node_id;
	}

	public String getNode_name() {
		return node_name;
	}

	public void setNode_name(String node_name) {
		this.node_name = node_name;
	}

	public int getReport_uid() {
		return report_uid;
	}

	public void setReport_uid(int report_uid) {
		this.report_uid = report_uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}

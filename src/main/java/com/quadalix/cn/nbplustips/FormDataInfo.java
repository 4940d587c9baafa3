/*
 * Mutable holder that a JSON parser fills and list adapters read. The three strings default to
 * empty. The four lists are only appended to, read by index or cleared, and the nested static
 * classes are plain field holders for their items. add methods append without checking for
 * duplicates, so refilling an instance without clearing it first puts new items after the old
 * ones.
 */
package com.quadalix.cn.nbplustips;

import java.util.ArrayList;

/**
 * An NB report form as shown on the NB+ screens (reply 383): title, creator, report deadline and
 * its columns, admin users, nodes and teams.
 */
public class FormDataInfo {

	/**
	 * Starts as an empty string, but the setter stores whatever it is given, null included.
	 */
	private String title = "";
	private String creator_str = "";
	private String report_time = "";

	/**
	 * The lists are never exposed directly; callers go through size, get-by-index and add, so the
	 * list objects themselves are never replaced.
	 */
	private ArrayList<ColumnInfo> mColumnList = new ArrayList<ColumnInfo>();
	private ArrayList<AdminUserInfo> mAdminUserList = new ArrayList<AdminUserInfo>();
	private ArrayList<NodeInfo> mNodeInfoList = new ArrayList<NodeInfo>();
	private ArrayList<TeamInfo> mTeamInfoList = new ArrayList<TeamInfo>();

	public FormDataInfo() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator_str() {
		return creator_str;
	}

	public void setCreator_str(String creator_str) {
		this.creator_str = creator_str;
	}

	public String getReport_time() {
		return report_time;
	}

	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}

	public int getColumnListSize() {
		return mColumnList.size();
	}

	/**
	 * The index must be within 0..getColumnListSize()-1, or ArrayList.get throws
	 * IndexOutOfBoundsException. The other three indexed getters follow the same rule with their
	 * own sizes.
	 */
	public ColumnInfo getColumnInfo(int index) {
		return mColumnList.get(index);
	}

	public void addColumnInfo(ColumnInfo info) {
		mColumnList.add(info);
	}

	public int getAdminUserListSize() {
		return mAdminUserList.size();
	}

	public AdminUserInfo getAdminUserInfo(int index) {
		return mAdminUserList.get(index);
	}

	public void addAdminUserInfo(AdminUserInfo info) {
		mAdminUserList.add(info);
	}

	public int getNodeInfoListSize() {
		return mNodeInfoList.size();
	}

	public NodeInfo getNodeInfo(int index) {
		return mNodeInfoList.get(index);
	}

	public void addNodeInfo(NodeInfo info) {
		mNodeInfoList.add(info);
	}

	public int getTeamInfoListSize() {
		return mTeamInfoList.size();
	}

	public TeamInfo getTeamInfo(int index) {
		return mTeamInfoList.get(index);
	}

	public void addTeamInfo(TeamInfo info) {
		mTeamInfoList.add(info);
	}

	/**
	 * Only the admin users go; columns, nodes and teams stay. This lets the admin list be replaced
	 * after the chooser returns without dropping the rest of the loaded form.
	 */
	public void clearAdminUserList() {
		mAdminUserList.clear();
	}

	/**
	 * Empties the four lists.
	 */
	public void clearList() {
		// Title, creator and report time are left as they were.
		mColumnList.clear();
		mAdminUserList.clear();
		mNodeInfoList.clear();
		mTeamInfoList.clear();
	}

	public static class ColumnInfo {

		private String column_name = "";
		private String column_unit = "";

		public String getColumn_name() {
			return column_name;
		}

		public void setColumn_name(String column_name) {
			this.column_name = column_name;
		}

		public String getColumn_unit() {
			return column_unit;
		}

		public void setColumn_unit(String column_unit) {
			this.column_unit = column_unit;
		}
	}

	public static class AdminUserInfo {

		/**
		 * 0 until setUser_id runs.
		 */
		private int user_id;
		private String user_name = "";
		private String user_pic = "";

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getUser_pic() {
			return user_pic;
		}

		public void setUser_pic(String user_pic) {
			this.user_pic = user_pic;
		}
	}

	public static class NodeInfo {

		private String node_name = "";
		private String report_uName = "";
		private String report_upic = "";

		public String getNode_name() {
			return node_name;
		}

		public void setNode_name(String node_name) {
			this.node_name = node_name;
		}

		public String getReport_uName() {
			return report_uName;
		}

		public void setReport_uName(String report_uName) {
			this.report_uName = report_uName;
		}

		public String getReport_upic() {
			return report_upic;
		}

		public void setReport_upic(String report_upic) {
			this.report_upic = report_upic;
		}
	}

	public static class TeamInfo {

		/**
		 * 0 until set; TeamAdapter shows this number after a fixed label.
		 */
		private int team_id;
		private String team_name = "";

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
}

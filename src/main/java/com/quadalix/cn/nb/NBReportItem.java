/*
 * Holds one NB report form in memory and carries it between screens as a Parcelable. Columns,
 * nodes and teams each pair an id list, which fixes their order, with a map from id to details;
 * admin users are ids only. NBJsonManager fills the lists and maps through the add, put and clear
 * methods and reads them back when building a create request. writeToParcel and the private Parcel
 * constructor must write and read the fields in the same order.
 */
package com.quadalix.cn.nb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An NB report form: title, report deadline, creator, check state, and its columns, admin users,
 * nodes and teams. Columns, nodes and teams are kept as an id list plus a map by id.
 */
public class NBReportItem implements Parcelable {

	private int form_id;
	private String title = "";
	private String report_time = "";
	private String creator = "";
	private int create_time;
	private int check_flag;

	/**
	 * Callers keep each list and its map in step, because addColumnList touches only the list and
	 * putColumnMap only the map.
	 */
	private ArrayList<Integer> mColumnList = new ArrayList<Integer>();
	private HashMap<Integer, NBColumnItem> mColumnMap = new HashMap<Integer, NBColumnItem>();
	private ArrayList<Integer> mAdminList = new ArrayList<Integer>();
	private ArrayList<Integer> mNodeList = new ArrayList<Integer>();
	private HashMap<Integer, NBNodeItem> mNodeMap = new HashMap<Integer, NBNodeItem>();
	private ArrayList<Integer> mTeamList = new ArrayList<Integer>();
	private HashMap<Integer, NBTeamItem> mTeamMap = new HashMap<Integer, NBTeamItem>();

	public NBReportItem() {
	}

	public int getForm_id() {
		return form_id;
	}

	public void setForm_id(int form_id) {
		this.form_id = form_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReport_time() {
		return report_time;
	}

	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getCheck_flag() {
		return check_flag;
	}

	public void setCheck_flag(int check_flag) {
		this.check_flag = check_flag;
	}

	public int getColumnListSize() {
		return mColumnList.size();
	}

	public int getColumnListItem(int index) {
		return mColumnList.get(index);
	}

	public void addColumnList(int column_id) {
		mColumnList.add(column_id);
	}

	/**
	 * Clears the list and the map together; admin users have no map, so clearing them empties only
	 * their list.
	 */
	public void clearColumnList() {
		mColumnList.clear();
		mColumnMap.clear();
	}

	public NBColumnItem getColumnMap(int column_id) {
		return mColumnMap.get(column_id);
	}

	/**
	 * Keys by the item's own id, so a repeated id replaces the earlier entry.
	 */
	public void putColumnMap(NBColumnItem item) {
		mColumnMap.put(item.getColumn_id(), item);
	}

	public int getAdminListSize() {
		return mAdminList.size();
	}

	public int getAdminListItem(int index) {
		return mAdminList.get(index);
	}

	public void addAdminList(int user_id) {
		mAdminList.add(user_id);
	}

	public void clearAdminList() {
		mAdminList.clear();
	}

	public int getNodeListSize() {
		return mNodeList.size();
	}

	public int getNodeListItem(int index) {
		return mNodeList.get(index);
	}

	public void addNodeList(int node_id) {
		mNodeList.add(node_id);
	}

	public void clearNodeList() {
		mNodeList.clear();
		mNodeMap.clear();
	}

	public NBNodeItem getNodeMap(int node_id) {
		return mNodeMap.get(node_id);
	}

	public void putNodeMap(NBNodeItem item) {
		mNodeMap.put(item.getNode_id(), item);
	}

	public int getTeamListSize() {
		return mTeamList.size();
	}

	public int getTeamListItem(int index) {
		return mTeamList.get(index);
	}

	public void addAllTeamList(ArrayList<Integer> teamList) {
		// Appends rather than replaces, so callers clear first when the json brings a full list.
		mTeamList.addAll(teamList);
	}

	public void clearTeamList() {
		mTeamList.clear();
		mTeamMap.clear();
	}

	public NBTeamItem getTeamMap(int team_id) {
		return mTeamMap.get(team_id);
	}

	public void putTeamMap(NBTeamItem item) {
		mTeamMap.put(item.getTeam_id(), item);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(form_id);
		dest.writeString(title);
		dest.writeString(report_time);
		dest.writeString(creator);
		dest.writeInt(create_time);
		dest.writeInt(check_flag);

		// Each group is written as a count, then per id the id itself and a flag: 1 when the map
		// has an entry, 0 when not. The entry's fields follow only after a 1; e.g. column 5 named
		// "Qty" in "kg" becomes 5, 1, "Qty", "kg".
		dest.writeInt(mColumnList.size());
		// Map entries whose ids are not in the list are not written and are lost in the copy.
		for (int column_id : mColumnList) {
			NBColumnItem item = mColumnMap.get(column_id);
			dest.writeInt(column_id);
			dest.writeInt(item == null ? 0 : 1);
			if (item != null) {
				dest.writeString(item.getColumn_name());
				dest.writeString(item.getColumn_unit());
			}
		}

		// Admin users need no flag, since only their ids are written.
		dest.writeInt(mAdminList.size());
		for (int user_id : mAdminList) {
			dest.writeInt(user_id);
		}

		dest.writeInt(mNodeList.size());
		for (int node_id : mNodeList) {
			NBNodeItem item = mNodeMap.get(node_id);
			dest.writeInt(node_id);
			dest.writeInt(item == null ? 0 : 1);
			if (item != null) {
				dest.writeString(item.getNode_name());
				dest.writeInt(item.getReport_uid());
				dest.writeString(item.getUser_name());
			}
		}

		dest.writeInt(mTeamList.size());
		for (int team_id : mTeamList) {
			NBTeamItem item = mTeamMap.get(team_id);
			dest.writeInt(team_id);
			dest.writeInt(item == null ? 0 : 1);
			if (item != null) {
				dest.writeString(item.getTeam_name());
			}
		}
	}

	/**
	 * Reads back in exactly writeToParcel's order; reordering either side shifts every later
	 * value.
	 */
	private NBReportItem(Parcel in) {
		form_id = in.readInt();
		title = in.readString();
		report_time = in.readString();
		creator = in.readString();
		create_time = in.readInt();
		check_flag = in.readInt();

		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int column_id = in.readInt();
			mColumnList.add(column_id);
			// A 0 flag leaves the id in the list with no map entry, as it was before parceling.
			if (in.readInt() == 1) {
				NBColumnItem item = new NBColumnItem();
				// The id is not written again inside the entry, so it is restored from the list
				// id.
				item.setColumn_id(column_id);
				item.setColumn_name(in.readString());
				item.setColumn_unit(in.readString());
				mColumnMap.put(column_id, item);
			}
		}

		size = in.readInt();
		for (int i = 0; i < size; i++) {
			mAdminList.add(in.readInt());
		}

		size = in.readInt();
		for (int i = 0; i < size; i++) {
			int node_id = in.readInt();
			mNodeList.add(node_id);
			if (in.readInt() == 1) {
				NBNodeItem item = new NBNodeItem();
				item.setNode_id(node_id);
				item.setNode_name(in.readString());
				item.setReport_uid(in.readInt());
				item.setUser_name(in.readString());
				mNodeMap.put(node_id, item);
			}
		}

		size = in.readInt();
		for (int i = 0; i < size; i++) {
			int team_id = in.readInt();
			mTeamList.add(team_id);
			if (in.readInt() == 1) {
				NBTeamItem item = new NBTeamItem();
				item.setTeam_id(team_id);
				item.setTeam_name(in.readString());
				mTeamMap.put(team_id, item);
			}
		}
	}

	/**
	 * Android uses CREATOR to rebuild items from a Parcel and to size arrays of them.
	 */
	public static final Creator<NBReportItem> CREATOR = new Creator<NBReportItem>() {
		@Override
		public NBReportItem createFromParcel(Parcel in) {
			return new NBReportItem(in);
		}

		@Override
		public NBReportItem[] newArray(int size) {
			return new NBReportItem[size];
		}
	};
}

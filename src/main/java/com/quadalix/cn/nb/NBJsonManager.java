/*
 * Turns NB report form actions into request packets through the inherited onCreatePacket. It reads
 * the json replies back into NBReportItem objects, the shared NbData team map, or SQLite. Outgoing
 * text is URL-encoded with TextLogic, and incoming text is decoded with it. Each builder returns
 * null instead of a packet when an exception is thrown, and the parsers written here swallow
 * exceptions and return what they had reached. A result below 20000 is the only case in which a
 * reply's data is taken in, and onSetReportItem is the one place that maps a form's json onto an
 * item.
 */
package com.quadalix.cn.nb;

import com.quadalix.cn.depart.StaffItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Builds the NB report form requests and parses their replies. A form travels with the keys
 * title, report_time, creator, column_list, admin_list, node_list and team_list, both in the
 * create request (381) and in the info reply (383).
 */
public class NBJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public NBJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
	}

	/**
	 * Creates a report form (381). Admin users and node reporters carry their name and picture,
	 * teams their name, so the form can be shown to others as it was made.
	 */
	public byte[] getCreateReportForms(NBReportItem item) {
		try {
			JSONObject person = new JSONObject();
			person.put("title", mText.enCodeUrl(item.getTitle()));
			person.put("report_time", mText.enCodeUrl(item.getReport_time()));
			// The creator is sent as one encoded string, with nick name and team name joined by a
			// bar, e.g. "N|T".
			person.put("creator", mText.enCodeUrl(mApp.getUserInfo().getNick_name() + "|" + mApp.getUserInfo().getTeam_name()));

			JSONArray columnArr = new JSONArray();
			// Columns go out in the order of the item's id list, each with its name and unit taken
			// from the column map.
			for (int i = 0; i < item.getColumnListSize(); i++) {
				int column_id = item.getColumnListItem(i);
				NBColumnItem column = item.getColumnMap(column_id);
				JSONObject columnObj = new JSONObject();
				columnObj.put("column_id", column_id);
				columnObj.put("column_name", mText.enCodeUrl(column.getColumn_name()));
				columnObj.put("column_unit", mText.enCodeUrl(column.getColumn_unit()));
				columnArr.put(columnObj);
			}
			person.put("column_list", columnArr);

			JSONArray adminArr = new JSONArray();
			for (int i = 0; i < item.getAdminListSize(); i++) {
				int user_id = item.getAdminListItem(i);
				// Admin names and pictures come from the app's staff directory, not from the item,
				// which keeps only their ids.
				StaffItem staff = mApp.getDepartData().getStaffMap(user_id);
				JSONObject adminObj = new JSONObject();
				adminObj.put("user_id", user_id);
				adminObj.put("user_name", mText.enCodeUrl(staff.getUserName()));
				adminObj.put("user_pic", mText.enCodeUrl(staff.getUserUrl()));
				adminArr.put(adminObj);
			}
			person.put("admin_list", adminArr);

			JSONArray nodeArr = new JSONArray();
			for (int i = 0; i < item.getNodeListSize(); i++) {
				int node_id = item.getNodeListItem(i);
				NBNodeItem node = item.getNodeMap(node_id);
				// A node takes its user name from the node itself but its picture from the staff
				// entry of its reporting user.
				StaffItem staff = mApp.getDepartData().getStaffMap(node.getReport_uid());
				JSONObject nodeObj = new JSONObject();
				nodeObj.put("node_id", node_id);
				nodeObj.put("node_name", mText.enCodeUrl(node.getNode_name()));
				nodeObj.put("report_uid", node.getReport_uid());
				nodeObj.put("user_name", mText.enCodeUrl(node.getUser_name()));
				nodeObj.put("user_pic", mText.enCodeUrl(staff.getUserUrl()));
				nodeArr.put(nodeObj);
			}
			person.put("node_list", nodeArr);

			JSONArray teamArr = new JSONArray();
			for (int i = 0; i < item.getTeamListSize(); i++) {
				int team_id = item.getTeamListItem(i);
				JSONObject teamObj = new JSONObject();
				teamObj.put("team_id", team_id);
				// Team names come from the app's NbData team map, which the 372 reply fills, so
				// that map must hold each listed team before the form is built.
				teamObj.put("team_name", mText.enCodeUrl(mApp.getNbData().getNbMap(team_id).getTeam_name()));
				teamArr.put(teamObj);
			}
			person.put("team_list", teamArr);

			return onCreatePacket(381, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * One form with its columns, admin users, nodes and teams (383).
	 */
	public byte[] getReportFormsInfo(int form_id) {
		return getFormPacket(383, form_id);
	}

	/**
	 * The teams of the NB network (372); the reply fills app.getNbData().
	 */
	public byte[] getNBusinessTeamList() {
		try {
			// The request body is an empty json object.
			return onCreatePacket(372, new JSONObject().toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The forms this user manages (388); JsonLogic stores the reply and broadcasts its json.
	 */
	public byte[] getMyManageReportForms() {
		try {
			return onCreatePacket(388, new JSONObject().toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes a form (389).
	 */
	public byte[] getDeleteReportForms(int form_id) {
		return getFormPacket(389, form_id);
	}

	public int getJsonResult(String json) {
		// 20000 is the fallback, so a reply without a result never passes the below-20000 checks.
		return getJsonInt(json, "result", 20000);
	}

	public int getForm_id(String json) {
		return getJsonInt(json, "form_id", 0);
	}

	/**
	 * Fills the item from reply 383 when the result is below 20000; returns the result (20000
	 * when it is missing).
	 */
	public int onRevGetReportFormsInfo(String json, NBReportItem item) {
		// Starts at 20000, so unparsable json or a missing result leaves the item untouched.
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

			// If onSetReportItem throws partway, the item keeps what was already filled and the
			// parsed result is still returned.
			if (result < 20000) {
				onSetReportItem(parser, item);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Stores the forms this user manages (388) in SQLite. Returns the result (20000 when it is
	 * missing).
	 */
	public int onRevGetMyManageReportForms(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

			if (result < 20000 && !parser.isNull("form_list")) {
				// Each form is stored under the current user's team and user id.
				int team_id = mApp.getUserInfo().getTeamId();
				int user_id = mApp.getUserInfo().getUserId();
				JSONArray formArr = parser.getJSONArray("form_list");
				// An exception midway leaves the forms already inserted in place.
				for (int i = 0; i < formArr.length(); i++) {
					NBReportItem item = new NBReportItem();
					onSetReportItem(formArr.getJSONObject(i), item);
					mApp.getSQLiteHelper().insertReport(mApp, team_id, user_id, item);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The forms of a form_list reply (388), in its order; empty when the result is 20000 or more.
	 */
	public ArrayList<NBReportItem> getReportFormList(String json) {
		ArrayList<NBReportItem> list = new ArrayList<NBReportItem>();
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			// All three conditions must hold; a missing result, a result of 20000 or more, or no
			// form_list gives an empty list.
			if (!parser.isNull("result") && parser.getInt("result") < 20000 && !parser.isNull("form_list")) {
				JSONArray formArr = parser.getJSONArray("form_list");
				for (int i = 0; i < formArr.length(); i++) {
					NBReportItem item = new NBReportItem();
					onSetReportItem(formArr.getJSONObject(i), item);
					list.add(item);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Returns the result of reply 387 (20000 when it is missing); the forms this user reports to
	 * reach the screens with the broadcast json.
	 */
	public int onRevGetMyNeedReportForms(String json) {
		// Only the result is read here; the form list is not parsed.
		return getJsonResult(json);
	}

	/**
	 * Fills app.getNbData() with the teams of the NB network (372). A packet with is_first_pkt 1,
	 * or without it, replaces the teams held. Returns the result (20000 when it is missing).
	 */
	public int onRevGetNBusinessTeamList(String json) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

			if (result < 20000 && !parser.isNull("team_list")) {
				NbData mNbData = mApp.getNbData();
				// Teams can arrive over several packets. A packet with is_first_pkt 1, or without
				// the flag, starts over, and any other value adds to what earlier packets left;
				// e.g. packets flagged 1 then 0 leave the teams of both.
				if (parser.isNull("is_first_pkt") || parser.getInt("is_first_pkt") == 1) {
					mNbData.clearNbMap();
				}
				JSONArray teamArr = parser.getJSONArray("team_list");
				for (int i = 0; i < teamArr.length(); i++) {
					JSONObject teamObj = teamArr.getJSONObject(i);
					// Entries without a team_id are skipped, and a missing team_name leaves
					// setTeam_name uncalled.
					if (teamObj.isNull("team_id")) continue;
					NBTeamItem team = new NBTeamItem();
					team.setTeam_id(teamObj.getInt("team_id"));
					if (!teamObj.isNull("team_name")) {
						team.setTeam_name(mText.deCodeUrl(teamObj.getString("team_name")));
					}
					mNbData.putNbMap(team);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Copies only the keys that are present, so an item reused across replies keeps any value the
	 * new json omits. Each list key that is present replaces that list and its map, and entries
	 * without their id are skipped. Strings are URL-decoded. Admin entries keep only user_id; the
	 * names and pictures that getCreateReportForms sends are not read back.
	 */
	private void onSetReportItem(JSONObject parser, NBReportItem item) throws Exception {
		if (!parser.isNull("form_id")) {
			item.setForm_id(parser.getInt("form_id"));
		}
		if (!parser.isNull("title")) {
			item.setTitle(mText.deCodeUrl(parser.getString("title")));
		}
		if (!parser.isNull("report_time")) {
			item.setReport_time(mText.deCodeUrl(parser.getString("report_time")));
		}
		if (!parser.isNull("creator")) {
			item.setCreator(mText.deCodeUrl(parser.getString("creator")));
		}
		if (!parser.isNull("create_time")) {
			item.setCreate_time(parser.getInt("create_time"));
		}
		if (!parser.isNull("check_flag")) {
			item.setCheck_flag(parser.getInt("check_flag"));
		}

		if (!parser.isNull("column_list")) {
			item.clearColumnList();
			JSONArray columnArr = parser.getJSONArray("column_list");
			for (int i = 0; i < columnArr.length(); i++) {
				JSONObject columnObj = columnArr.getJSONObject(i);
				if (columnObj.isNull("column_id")) continue;
				NBColumnItem column = new NBColumnItem();
				column.setColumn_id(columnObj.getInt("column_id"));
				if (!columnObj.isNull("column_name")) {
					column.setColumn_name(mText.deCodeUrl(columnObj.getString("column_name")));
				}
				if (!columnObj.isNull("column_unit")) {
					column.setColumn_unit(mText.deCodeUrl(columnObj.getString("column_unit")));
				}
				// The id goes into the list and the column into the map together, keeping both in
				// step; a repeated id appears twice in the list but maps to the last column.
				item.addColumnList(column.getColumn_id());
				item.putColumnMap(column);
			}
		}

		if (!parser.isNull("admin_list")) {
			item.clearAdminList();
			JSONArray adminArr = parser.getJSONArray("admin_list");
			for (int i = 0; i < adminArr.length(); i++) {
				JSONObject adminObj = adminArr.getJSONObject(i);
				if (adminObj.isNull("user_id")) continue;
				item.addAdminList(adminObj.getInt("user_id"));
			}
		}

		if (!parser.isNull("node_list")) {
			item.clearNodeList();
			JSONArray nodeArr = parser.getJSONArray("node_list");
			for (int i = 0; i < nodeArr.length(); i++) {
				JSONObject nodeObj = nodeArr.getJSONObject(i);
				if (nodeObj.isNull("node_id")) continue;
				NBNodeItem node = new NBNodeItem();
				node.setNode_id(nodeObj.getInt("node_id"));
				if (!nodeObj.isNull("node_name")) {
					node.setNode_name(mText.deCodeUrl(nodeObj.getString("node_name")));
				}
				if (!nodeObj.isNull("report_uid")) {
					node.setReport_uid(nodeObj.getInt("report_uid"));
				}
				if (!nodeObj.isNull("user_name")) {
					node.setUser_name(mText.deCodeUrl(nodeObj.getString("user_name")));
				}
				item.addNodeList(node.getNode_id());
				item.putNodeMap(node);
			}
		}

		if (!parser.isNull("team_list")) {
			item.clearTeamList();
			// Team ids are gathered and appended after the loop, so an exception midway leaves the
			// team list empty while the map holds the teams read so far.
			ArrayList<Integer> teamList = new ArrayList<Integer>();
			JSONArray teamArr = parser.getJSONArray("team_list");
			for (int i = 0; i < teamArr.length(); i++) {
				JSONObject teamObj = teamArr.getJSONObject(i);
				if (teamObj.isNull("team_id")) continue;
				NBTeamItem team = new NBTeamItem();
				team.setTeam_id(teamObj.getInt("team_id"));
				if (!teamObj.isNull("team_name")) {
					team.setTeam_name(mText.deCodeUrl(teamObj.getString("team_name")));
				}
				teamList.add(team.getTeam_id());
				item.putTeamMap(team);
			}
			item.addAllTeamList(teamList);
		}
	}

	/**
	 * Shared by the info (383) and delete (389) requests, whose body holds only the form_id.
	 */
	private byte[] getFormPacket(int cmd, int form_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("form_id", form_id);
			return onCreatePacket(cmd, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

}

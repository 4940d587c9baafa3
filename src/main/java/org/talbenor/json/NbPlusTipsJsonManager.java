package org.talbenor.json;

import android.content.Context;

import com.quadalix.cn.nbplustips.FormDataInfo;
import com.quadalix.cn.nbplustips.NbPulsTipsData;
import com.quadalix.cn.nbplustips.NbPulsTipsDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.logic.TextLogic;

/**
 * Builds the NB+ requests of an NB admin and parses their replies and pushes into the tips held
 * by app.getNbPulsTipsDataManager(). A tip travels with the keys form_id, title (the form name),
 * team_id, team_name and sponsor_time; forms come in "form_list", invites in "invite_list".
 */
public class NbPlusTipsJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public NbPlusTipsJsonManager(Context context) {
		super(context);
		mText = TextLogic.getInstance();
	}

	public void onSendData(boolean isAdd, byte[] data) {
		mApp.getTcpManager().onAddSendData(isAdd, data);
	}

	/**
	 * One report form (383).
	 */
	public byte[] getJsonGetReportFormsInfo(int form_id) {
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("form_id", form_id);
			result = onCreatePacket(383, object.toString());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fills dataInfo from reply 383 (the keys of request 381) when the result is below 20000;
	 * returns the result (20000 when it is missing).
	 */
	public int paserJsonGetReportFormsInfo(String json, FormDataInfo dataInfo) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
			if (result >= 20000) {
				return result;
			}

			if (!parser.isNull("title")) {
				dataInfo.setTitle(mText.deCodeUrl(parser.getString("title")));
			}
			if (!parser.isNull("creator")) {
				dataInfo.setCreator_str(mText.deCodeUrl(parser.getString("creator")));
			}
			if (!parser.isNull("report_time")) {
				dataInfo.setReport_time(mText.deCodeUrl(parser.getString("report_time")));
			}

			dataInfo.clearList();

			if (!parser.isNull("column_list")) {
				JSONArray columnArr = parser.getJSONArray("column_list");
				for (int i = 0; i < columnArr.length(); i++) {
					JSONObject columnObj = columnArr.getJSONObject(i);
					FormDataInfo.ColumnInfo info = new FormDataInfo.ColumnInfo();
					if (!columnObj.isNull("column_name")) {
						info.setColumn_name(mText.deCodeUrl(columnObj.getString("column_name")));
					}
					if (!columnObj.isNull("column_unit")) {
						info.setColumn_unit(mText.deCodeUrl(columnObj.getString("column_unit")));
					}
					dataInfo.addColumnInfo(info);
				}
			}

			if (!parser.isNull("admin_list")) {
				JSONArray adminArr = parser.getJSONArray("admin_list");
				for (int i = 0; i < adminArr.length(); i++) {
					JSONObject adminObj = adminArr.getJSONObject(i);
					if (adminObj.isNull("user_id")) continue;
					FormDataInfo.AdminUserInfo info = new FormDataInfo.AdminUserInfo();
					info.setUser_id(adminObj.getInt("user_id"));
					if (!adminObj.isNull("user_name")) {
						info.setUser_name(mText.deCodeUrl(adminObj.getString("user_name")));
					}
					if (!adminObj.isNull("user_pic")) {
						info.setUser_pic(mText.deCodeUrl(adminObj.getString("user_pic")));
					}
					dataInfo.addAdminUserInfo(info);
				}
			}

			if (!parser.isNull("node_list")) {
				JSONArray nodeArr = parser.getJSONArray("node_list");
				for (int i = 0; i < nodeArr.length(); i++) {
					JSONObject nodeObj = nodeArr.getJSONObject(i);
					FormDataInfo.NodeInfo info = new FormDataInfo.NodeInfo();
					if (!nodeObj.isNull("node_name")) {
						info.setNode_name(mText.deCodeUrl(nodeObj.getString("node_name")));
					}
					if (!nodeObj.isNull("user_name")) {
						info.setReport_uName(mText.deCodeUrl(nodeObj.getString("user_name")));
					}
					if (!nodeObj.isNull("user_pic")) {
						info.setReport_upic(mText.deCodeUrl(nodeObj.getString("user_pic")));
					}
					dataInfo.addNodeInfo(info);
				}
			}

			if (!parser.isNull("team_list")) {
				JSONArray teamArr = parser.getJSONArray("team_list");
				for (int i = 0; i < teamArr.length(); i++) {
					JSONObject teamObj = teamArr.getJSONObject(i);
					if (teamObj.isNull("team_id")) continue;
					FormDataInfo.TeamInfo info = new FormDataInfo.TeamInfo();
					info.setTeam_id(teamObj.getInt("team_id"));
					if (!teamObj.isNull("team_name")) {
						info.setTeam_name(mText.deCodeUrl(teamObj.getString("team_name")));
					}
					dataInfo.addTeamInfo(info);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The NB admin passes (type 1) or sends back (type 2) a new form (384); the type is sent as
	 * the form's check_flag.
	 */
	public byte[] getJsonNBAdminCheckNewForm(int form_id, int type) {
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("form_id", form_id);
			object.put("check_flag", type);
			result = onCreatePacket(384, object.toString());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns {result, form_id}.
	 */
	public int[] paserJsonNBAdminCheckNewForm(String json) {
		return getInts(json, "result", "form_id");
	}

	/**
	 * Joins (type 1) or declines (type 2) reporting to another team's form, naming this team's
	 * admin users of it (397).
	 */
	public byte[] getJsonHandleInviteForReportForm(int team_id, int form_id, int type, ArrayList<Integer> userList) {
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("team_id", team_id);
			object.put("form_id", form_id);
			object.put("type", type);
			JSONArray adminArr = new JSONArray();
			for (int user_id : userList) {
				JSONObject adminObj = new JSONObject();
				adminObj.put("user_id", user_id);
				adminArr.put(adminObj);
			}
			object.put("admin_list", adminArr);
			result = onCreatePacket(397, object.toString());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns {result, form_id}.
	 */
	public int[] paserJsonHandleInviteForReportForm(String json) {
		return getInts(json, "result", "form_id");
	}

	/**
	 * Sets the admin users of a form whose admin users are not set (410).
	 */
	public byte[] getJsonSetFormAdminUser(int form_id, ArrayList<Integer> userList) {
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("form_id", form_id);
			JSONArray adminArr = new JSONArray();
			for (int user_id : userList) {
				JSONObject adminObj = new JSONObject();
				adminObj.put("user_id", user_id);
				adminArr.put(adminObj);
			}
			object.put("admin_list", adminArr);
			result = onCreatePacket(410, object.toString());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns {result, form_id}.
	 */
	public int[] paserJsonSetFormAdminUser(String json) {
		return getInts(json, "result", "form_id");
	}

	/**
	 * Agrees (type 2) or refuses (type 3) an NB business invite of a team (373).
	 */
	public byte[] getJsonHandleNBusinessInvite(int team_id, int type) {
		return getTeamTypePacket(373, team_id, type);
	}

	/**
	 * Returns {result, team_id, status}; status 4 means the invite was removed.
	 */
	public int[] paserJsonHandleNBusinessInvite(String json) {
		return getInts(json, "result", "team_id", "status");
	}

	/**
	 * Agrees (type 2) or refuses (type 3) an NB customer recheck invite of a team (378).
	 */
	public byte[] getJsonHandleNBCustomerRecheckInvite(int team_id, int type) {
		return getTeamTypePacket(378, team_id, type);
	}

	/**
	 * Returns {result, team_id, status}; status 4 means the invite was removed.
	 */
	public int[] paserJsonHandleNBCustomerRecheckInvite(String json) {
		return getInts(json, "result", "team_id", "status");
	}

	/** New forms waiting for the NB admin's check (408). */
	public byte[] getJsonGetAllNeedCheckForms() {
		return onCreatePacket(408, "");
	}

	/** Invites to report to other teams' forms not yet handled (396). */
	public byte[] getJsonGetUnhandleInviteForReportForm() {
		return onCreatePacket(396, "");
	}

	/** Forms whose admin users are not set (411). */
	public byte[] getJsonGetAllNotSetFormsList() {
		return onCreatePacket(411, "");
	}

	/** NB customer recheck invites not yet handled (413). */
	public byte[] getJsonGetAllNotHandleNBCusInviteList() {
		return onCreatePacket(413, "");
	}

	/** NB business invites not yet handled (412). */
	public byte[] getJsonGetAllNotHandleNBInviteList() {
		return onCreatePacket(412, "");
	}

	/**
	 * Each of these puts the tips of one type from a reply and returns is_finish_pkt (1 when it
	 * is missing).
	 */
	public int paserJsonGetAllNeedCheckForms(String json) {
		return paserTipsList(json, 1, "form_list");
	}

	public int paserJsonGetUnhandleInviteForReportForm(String json) {
		return paserTipsList(json, 2, "invite_list");
	}

	public int paserJsonGetAllNotSetFormsList(String json) {
		return paserTipsList(json, 3, "form_list");
	}

	public int paserJsonGetAllNotHandleNBCusInviteList(String json) {
		return paserTipsList(json, 4, "invite_list");
	}

	public int paserJsonGetAllNotHandleNBInviteList(String json) {
		return paserTipsList(json, 5, "invite_list");
	}

	/** A new form to check was pushed (382). */
	public void paserJsonOnlineRecvCreateReportForms(String json) {
		addTips(json, 1);
	}

	/** An invite to report to a form was pushed (395). */
	public void paserJsonOnlineRecvInviteForReportForm(String json) {
		addTips(json, 2);
	}

	/** This user was made admin of a form whose admin users are still to be set (409). */
	public void paserJsonOnlineRecvToBeAdministratorForm(String json) {
		addTips(json, 3);
	}

	/** An NB customer recheck invite was pushed (376). */
	public void paserJsonOnlineRecvInviteNBCusRecheck(String json) {
		addTips(json, 4);
	}

	/** An NB business invite was pushed (371). */
	public void paserJsonOnlineRecvInviteForNBusiness(String json) {
		addTips(json, 5);
	}

	/**
	 * This user was made reporter of a form (386); returns its form_id, or 0.
	 */
	public int paserJsonOnlineRecvToBeReporterForm(String json) {
		return getInts(json, "form_id")[0];
	}

	/**
	 * The NB admin checked a form of this team (385); returns its form_id, or 0.
	 */
	public long paserJsonOnlineRecvNBAdminCheckNewForm(String json) {
		return getInts(json, "form_id")[0];
	}

	/**
	 * A team handled this team's invite to a form (398); returns its form_id, or 0.
	 */
	public long paserJsonOnlineRecvHandleInviteForForm(String json) {
		return getInts(json, "form_id")[0];
	}

	/**
	 * An invite to report to a form was cancelled (400): its tip is removed and its form_id
	 * returned (0 when missing).
	 */
	public int paserJsonOnlineRecvCancleInviteForForm(String json) {
		int form_id = getInts(json, "form_id")[0];
		mApp.getNbPulsTipsDataManager().removeJoinReportData(form_id);
		return form_id;
	}

	/**
	 * An NB business invite was handled (374). Returns {team_id, flag, 0}; with flag 1 the invite
	 * is no longer valid and its tip is removed.
	 */
	public long[] paserJsonOnliveRecvHandleInviteNBusiness(String json) {
		int[] arr = getInts(json, "team_id", "flag");
		if (arr[1] == 1) {
			mApp.getNbPulsTipsDataManager().removeNbPlusInviteData(arr[0]);
		}
		return new long[]{arr[0], arr[1], 0};
	}

	/**
	 * An NB customer recheck invite was handled (379). Returns {team_id, flag, 0}; with flag 1 the
	 * invite is no longer valid and its tip is removed.
	 */
	public long[] paserJsonOnliveRecvHandleInviteCusRecheck(String json) {
		int[] arr = getInts(json, "team_id", "flag");
		if (arr[1] == 1) {
			mApp.getNbPulsTipsDataManager().removeJoinCtmCheckData(arr[0]);
		}
		return new long[]{arr[0], arr[1], 0};
	}

	private int paserTipsList(String json, int type, String listKey) {
		int is_finish_pkt = 1;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("is_finish_pkt")) {
				is_finish_pkt = parser.getInt("is_finish_pkt");
			}

			NbPulsTipsDataManager manager = mApp.getNbPulsTipsDataManager();
			if (parser.isNull("is_first_pkt") || parser.getInt("is_first_pkt") == 1) {
				manager.clearData(type);
			}

			if (!parser.isNull(listKey)) {
				JSONArray tipsArr = parser.getJSONArray(listKey);
				for (int i = 0; i < tipsArr.length(); i++) {
					manager.addData(getTipsData(tipsArr.getJSONObject(i), type));
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	private void addTips(String json, int type) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			mApp.getNbPulsTipsDataManager().addData(getTipsData(parser, type));
		} catch (Exception e) {
		}
	}

	private NbPulsTipsData getTipsData(JSONObject object, int type) throws Exception {
		NbPulsTipsData data = new NbPulsTipsData();
		data.setType(type);
		if (!object.isNull("form_id")) {
			data.setForm_id(object.getInt("form_id"));
		}
		if (!object.isNull("title")) {
			data.setForm_name(mText.deCodeUrl(object.getString("title")));
		}
		if (!object.isNull("team_id")) {
			data.setTeam_id(object.getInt("team_id"));
		}
		if (!object.isNull("team_name")) {
			data.setTeam_name(mText.deCodeUrl(object.getString("team_name")));
		}
		if (!object.isNull("sponsor_time")) {
			data.setSponsor_time(object.getInt("sponsor_time"));
		}
		return data;
	}

	private byte[] getTeamTypePacket(int cmd, int team_id, int type) {
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("team_id", team_id);
			object.put("type", type);
			result = onCreatePacket(cmd, object.toString());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The int values of the keys; result defaults to 20000, the others to 0.
	 */
	private int[] getInts(String json, String... keys) {
		int[] result = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			result[i] = "result".equals(keys[i]) ? 20000 : 0;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			for (int i = 0; i < keys.length; i++) {
				if (!parser.isNull(keys[i])) {
					result[i] = parser.getInt(keys[i]);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}

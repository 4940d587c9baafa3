/*
 * Builds request packets for the group-chat commands with onCreatePacket, whose first argument is
 * the command number and second the JSON body. It also parses replies and pushes into the
 * application's GroupData. Results below 20000 count as success, and a missing result field or a
 * parse error yields 20000, so callers see a failure. Membership changes, whether pushed live
 * (112) or fetched as the offline log (163), pass through onGroupChatChanged, which updates
 * GroupData and then stores a notice through onInsertNotice; renames (122) take the same notice
 * path.
 */
package com.quadalix.cn.group;

import com.quadalix.cn.news.NewsItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Builds the group-chat requests and reads their replies and pushes into the application's
 * GroupData. A change to a group is also stored as a notice message (type 2) of that group.
 */
public class GroupJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public GroupJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
	}

	/** The ids of the user's group chats (114). */
	public byte[] getGroupChatIdListJson() {
		// The body is empty; the reply is read by getJsonGroupChatIdList.
		return onCreatePacket(114, "");
	}

	/** The group changes made while the user was offline (163). */
	public byte[] getGetHandleGroupChatLogListJson() {
		return onCreatePacket(163, "");
	}

	/** Name, creator and members of the listed groups (261). */
	public byte[] getGroupChatInfoJson(ArrayList<Integer> mIntegers) {
		try {
			// A null or empty list returns null, so no empty 261 request is built.
			if (null != mIntegers && mIntegers.size() > 0) {
				JSONObject person = new JSONObject();
				JSONArray group_id_list = new JSONArray();
				for (int i = 0; i < mIntegers.size(); i++) {
					JSONObject itemObj = new JSONObject();
					itemObj.put("group_id", mIntegers.get(i));
					group_id_list.put(itemObj);
				}
				person.put("group_id_list", group_id_list);
				return onCreatePacket(261, person.toString());
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/** Creates a group of the listed users, the creator among them (111). */
	public byte[] getCreateGroupChatJson(String group_name, ArrayList<Integer> mUserList) {
		try {
			JSONObject person = new JSONObject();
			// The name is URL-encoded here and decoded with deCodeUrl wherever it is read back.
			person.put("group_name", mText.enCodeUrl(group_name));
			person.put("creater_id", mApp.getUserInfo().getUserId());
			person.put("user_list", getUserListJson(mUserList));
			return onCreatePacket(111, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds the listed users to a group (112). It has the form of push 112 with change_type 10, which
	 * is what the members (the sender among them) get for it.
	 */
	public byte[] getAddMemberToGroupChatJson(int group_id, ArrayList<Integer> mUserList) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id", group_id);
			// Change type 10 is the add case handled in onGroupChatChanged.
			person.put("change_type", 10);
			person.put("operator_id", mApp.getUserInfo().getUserId());
			person.put("user_list", getUserListJson(mUserList));
			return onCreatePacket(112, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	private JSONArray getUserListJson(ArrayList<Integer> mUserList) throws Exception {
		JSONArray user_list = new JSONArray();
		for (int i = 0; i < mUserList.size(); i++) {
			JSONObject itemObj = new JSONObject();
			itemObj.put("user_id", mUserList.get(i));
			user_list.put(itemObj);
		}
		return user_list;
	}

	/**
	 * Reads reply 111: the new group goes into mGroupData; returns the result.
	 */
	public int getJsonCreateGroupChat(String json, GroupData mGroupData) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				// A reply with no result field counts as a failure.
				return 20000;
			}
			int result = obj.getInt("result");
			if (result < 20000 && !obj.isNull("group_id")) {
				int group_id = obj.getInt("group_id");
				GroupItem item = mGroupData.getGroupMap(group_id);
				if (!obj.isNull("group_name")) {
					item.setGroupName(mText.deCodeUrl(obj.getString("group_name")));
				}
				if (!obj.isNull("creater_id")) {
					item.setCreater_id(obj.getInt("creater_id"));
				}
				// The member list is replaced, not merged, so a reused map entry keeps no stale
				// members.
				item.clearStaffList();
				if (!obj.isNull("user_list")) {
					JSONArray user_list = obj.getJSONArray("user_list");
					for (int j = 0; j < user_list.length(); j++) {
						JSONObject userObj = user_list.getJSONObject(j);
						if (!userObj.isNull("user_id")) {
							item.addStaffList(userObj.getInt("user_id"));
						}
					}
				}
				// The group joins the membership list only on success with a group id.
				mGroupData.addGroupList(group_id);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/** Renames a group (121). */
	public byte[] getUpdateGroupChatNameJson(int group_id, String group_name) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id", group_id);
			person.put("group_name", mText.enCodeUrl(group_name));
			return onCreatePacket(121, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** Removes a member from a group (113). */
	public byte[] getDeleteMemberFromGroupChatJson(int group_id, int user_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id", group_id);
			person.put("user_id", user_id);
			return onCreatePacket(113, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** Leaves a group (115). */
	public byte[] getQuitGroupChatJson(int group_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id", group_id);
			return onCreatePacket(115, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public int getJsonResult(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int getJsonGroupId(String json) {
		return getJsonInt(json, "group_id", 0);
	}

	/** The kind of change in push 112: 10 members added, 20 removed, 30 disbanded, 40 one left. */
	public int getJsonChangeType(String json) {
		return getJsonInt(json, "change_type", 0);
	}

	public int getIs_finish_pkt(String json) {
		// Reads 0 when the field is absent.
		return getJsonInt(json, "is_finish_pkt", 0);
	}

	/**
	 * Reads reply 114. Every listed group goes into mIntegers (its info is asked for), those with
	 * new messages also into mGroupMsgList; groups no longer listed are dropped.
	 */
	public int getJsonGroupChatIdList(String json, ArrayList<Integer> mIntegers, ArrayList<Integer> mGroupMsgList) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result >= 20000) {
				return result;
			}
			if (!obj.isNull("group_list")) {
				JSONArray group_list = obj.getJSONArray("group_list");
				for (int i = 0; i < group_list.length(); i++) {
					JSONObject itemObj = group_list.getJSONObject(i);
					if (itemObj.isNull("group_id")) {
						continue;
					}
					int group_id = itemObj.getInt("group_id");
					// Every listed group is collected, with or without new messages; mIntegers is
					// the caller's list, so ids already in it also count as listed.
					mIntegers.add(group_id);
					if (!itemObj.isNull("is_new_msg") && itemObj.getInt("is_new_msg") == 1) {
						mGroupMsgList.add(group_id);
					}
				}
			}
			GroupData mGroupData = mApp.getGroupData();
			// Walks backwards because each removal shifts the later indices. Example: local [5, 8,
			// 9] and a reply listing 8 and 9 leave [8, 9]; only the id list shrinks, and the map
			// entry of 5 stays. With no group_list and an empty mIntegers, every group is dropped.
			for (int i = mGroupData.getGroupListSize() - 1; i >= 0; i--) {
				int group_id = mGroupData.getGroupListItem(i);
				if (!mIntegers.contains(group_id)) {
					mGroupData.removeGroupList(group_id);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Reads one packet of reply 261 into mGroupData.
	 */
	public int getJsonGroupChatInfo(String json, GroupData mGroupData) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			// A success without group_info_list changes nothing.
			if (result >= 20000 || obj.isNull("group_info_list")) {
				return result;
			}
			JSONArray group_info_list = obj.getJSONArray("group_info_list");
			for (int i = 0; i < group_info_list.length(); i++) {
				JSONObject itemObj = group_info_list.getJSONObject(i);
				if (itemObj.isNull("group_id")) {
					continue;
				}
				int group_id = itemObj.getInt("group_id");
				GroupItem item = mGroupData.getGroupMap(group_id);
				if (!itemObj.isNull("group_name")) {
					item.setGroupName(mText.deCodeUrl(itemObj.getString("group_name")));
				}
				if (!itemObj.isNull("creater_id")) {
					item.setCreater_id(itemObj.getInt("creater_id"));
				}
				if (!itemObj.isNull("system_group_flag")) {
					item.setSystem_group_flag(itemObj.getInt("system_group_flag"));
				}
				// Unlike reply 111, members are replaced only when user_list is present; otherwise
				// the known members stay.
				if (!itemObj.isNull("user_list")) {
					item.clearStaffList();
					JSONArray user_list = itemObj.getJSONArray("user_list");
					for (int j = 0; j < user_list.length(); j++) {
						JSONObject userObj = user_list.getJSONObject(j);
						if (!userObj.isNull("user_id")) {
							item.addStaffList(userObj.getInt("user_id"));
						}
					}
				}
				// Every group in the info reply joins the membership list, even one not listed
				// before.
				mGroupData.addGroupList(group_id);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Push 112: applies the change and stores its notice; returns the notice's row id (0 if none).
	 */
	public long onRevGroupChatInfoChanged(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			return onGroupChatChanged(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reply 163: each logged change is applied as push 112 would.
	 */
	public void onRevGetHandleGroupChatLogList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			// A failed or empty log leaves GroupData untouched.
			if (obj.isNull("result") || obj.getInt("result") >= 20000 || obj.isNull("log_list")) {
				return;
			}
			JSONArray log_list = obj.getJSONArray("log_list");
			for (int i = 0; i < log_list.length(); i++) {
				// The notices from the log are stored one by one; their row ids are not returned.
				onGroupChatChanged(log_list.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long onGroupChatChanged(JSONObject obj) throws Exception {
		// Without a group id or a change type nothing is applied and 0 is returned.
		if (obj.isNull("group_id") || obj.isNull("change_type")) {
			return 0;
		}
		int group_id = obj.getInt("group_id");
		int change_type = obj.getInt("change_type");
		// A missing operator is read as id 0 and looked up like any other id.
		int operator_id = obj.isNull("operator_id") ? 0 : obj.getInt("operator_id");
		GroupData mGroupData = mApp.getGroupData();
		GroupItem item = mGroupData.getGroupMap(group_id);

		ArrayList<Integer> mUserList = new ArrayList<Integer>();
		if (!obj.isNull("user_list")) {
			JSONArray user_list = obj.getJSONArray("user_list");
			for (int i = 0; i < user_list.length(); i++) {
				JSONObject userObj = user_list.getJSONObject(i);
				if (!userObj.isNull("user_id")) {
					mUserList.add(userObj.getInt("user_id"));
				}
			}
		}
		// Names are joined with "、"; for example, users B and C give "B、C" in the notice text.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < mUserList.size(); i++) {
			if (i > 0) {
				names.append("、");
			}
			names.append(mApp.getDepartData().getStaffMap(mUserList.get(i)).getUserName());
		}
		String operator = mApp.getDepartData().getStaffMap(operator_id).getUserName();

		String content;
		switch (change_type) {
			case 10:
				for (int i = 0; i < mUserList.size(); i++) {
					item.addStaffList(mUserList.get(i));
				}
				// A group not yet in the list means the user has just been added, so it is listed
				// and its details are asked for with 261.
				if (!mGroupData.containsGroupList(group_id)) {
					mGroupData.addGroupList(group_id);
					ArrayList<Integer> mIntegers = new ArrayList<Integer>();
					mIntegers.add(group_id);
					// getGroupChatInfoJson gets exactly one id here, so it builds a packet instead
					// of returning null for an empty list.
					mApp.getTcpManager().onAddSendData(true, getGroupChatInfoJson(mIntegers));
				}
				content = mApp.getString(R.string.group_notice_join_text, operator, names.toString());
				break;
			case 20:
				for (int i = 0; i < mUserList.size(); i++) {
					item.removeStaffList(mUserList.get(i));
				}
				content = mApp.getString(R.string.group_notice_remove_text, operator, names.toString());
				break;
			case 30:
				// Only the id list loses the group; the map entry remains, so the notice below
				// still carries the group's name.
				mGroupData.removeGroupList(group_id);
				content = mApp.getString(R.string.group_notice_disband_text, operator);
				break;
			case 40:
				// The member who leaves is the operator; user_list is not used in this case.
				item.removeStaffList(operator_id);
				content = mApp.getString(R.string.group_notice_quit_text, operator);
				break;
			default:
				// Unknown change types store no notice.
				return 0;
		}
		return onInsertNotice(item, content, obj);
	}

	/**
	 * Push 122: stores the new name and its notice; returns the notice's row id (0 if none).
	 */
	public long onRevOnlineGroupChatNameChanged(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("group_id") || obj.isNull("group_name")) {
				return 0;
			}
			GroupItem item = mApp.getGroupData().getGroupMap(obj.getInt("group_id"));
			String group_name = mText.deCodeUrl(obj.getString("group_name"));
			// The new name is set before the notice is inserted, so the notice is filed under the
			// new name.
			item.setGroupName(group_name);
			int operator_id = obj.isNull("operator_id") ? 0 : obj.getInt("operator_id");
			String operator = mApp.getDepartData().getStaffMap(operator_id).getUserName();
			return onInsertNotice(item, mApp.getString(R.string.group_notice_rename_text, operator, group_name), obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private long onInsertNotice(GroupItem item, String content, JSONObject obj) throws Exception {
		NewsItem mItem = new NewsItem();
		mItem.setGroupId(item.getGroupId());
		mItem.setType(2);
		mItem.setIsRead(1);
		mItem.setIsSend(1);
		mItem.setContent(content);
		// The sequence field gets the same text as the content.
		mItem.setSequence(content);
		// The server's change time is preferred, so offline log entries keep their own time;
		// otherwise the current system time is used.
		if (!obj.isNull("change_time")) {
			mItem.setTime(obj.getInt("change_time"));
		} else {
			mItem.setTime(mApp.getCurrSystermTime());
		}
		// Returns what insertNews returns; the group name passed is the one current when the
		// notice is stored.
		return mApp.getSQLiteHelper().insertNews(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), item.getGroupName(), mItem);
	}

}

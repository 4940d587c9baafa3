/*
 * Builds the packets for commands 428 to 431 through the parent's onCreatePacket and parses their
 * JSON replies into CollaborationData. Each parser starts from result 20000, reads "result" and
 * fills its outputs only when the result is below 20000; any parse error is swallowed, and the
 * result read so far is returned. Collaborations and replies share one mapper,
 * onSetCollaborationData, which differs only in the id key (cooperation_id or reply_id). Lists
 * passed in are appended to, never cleared.
 */
package org.talbenor.json;

import android.content.Context;

import com.quadalix.cn.micro_collaboration.CollaborationData;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds the micro collaboration requests and parses their replies.
 */
public class MicroCollaborationJsonManager extends ParentJsonManager {

	public MicroCollaborationJsonManager(Context context) {
		super(context);
	}

	/**
	 * The number of unread collaborations and replies (428).
	 */
	public byte[] getJsonGetNewCooperationCount() {
		// The body is an empty string here, while 429 and 431 send an empty JSON object.
		return onCreatePacket(428, "");
	}

	/**
	 * Stores unread_count as the user's unread collaboration count. Returns the result (20000
	 * when it is missing).
	 */
	public int paserJsonGetNewCooperationCount(String json) {
		// The default of 20000 makes a reply without result, or one that fails to parse, count as
		// a failure.
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
			if (result < 20000 && !parser.isNull("unread_count")) {
				// Written to the app-wide UserInfo, so every screen reading the count sees the new
				// value.
				mApp.getUserInfo().setUnread_cooperation_count(parser.getInt("unread_count"));
			}
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * The collaborations the user takes part in (429), in "cooperation_list".
	 */
	public byte[] getJsonGetCooperationList() {
		return onCreatePacket(429, new JSONObject().toString());
	}

	/**
	 * One collaboration (its fields at the top level) with its replies in "reply_list" (430).
	 */
	public byte[] getJsonGetCooperationInfo(int cooperation_id) {
		// Stays null when building the JSON throws, so callers must handle a null packet.
		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("cooperation_id", cooperation_id);
			result = onCreatePacket(430, object.toString());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The collaboration and replies not read yet (431): an optional "cooperation" object and
	 * "reply_list".
	 */
	public byte[] getJsonGetNewCooperationReplyList() {
		return onCreatePacket(431, new JSONObject().toString());
	}

	/**
	 * Fills list from reply 429. Returns the result (20000 when it is missing).
	 */
	public int paserJsonGetCooperationList(String json, ArrayList<CollaborationData> list) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
			if (result < 20000 && !parser.isNull("cooperation_list")) {
				JSONArray arr = parser.getJSONArray("cooperation_list");
				for (int i = 0; i < arr.length(); i++) {
					CollaborationData data = new CollaborationData();
					onSetCollaborationData(arr.getJSONObject(i), data, "cooperation_id");
					// Appends to the caller's list; clear it before a refresh, or the entries of
					// earlier replies remain.
					list.add(data);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the cooperation_id of reply 430 (0 when it is missing).
	 */
	public int paserJsonGetCooperationId(String json) {
		int id = 0;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			// Read regardless of result, so the id is returned even for a failed reply.
			if (!parser.isNull("cooperation_id")) {
				id = parser.getInt("cooperation_id");
			}
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Fills info and replyList from reply 430. Returns the result (20000 when it is missing).
	 */
	public int paserJsonGetCooperationInfo(String json, CollaborationData info, ArrayList<CollaborationData> replyList) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
			if (result < 20000) {
				// If a field fails to parse, the fields set before it stay in info and the result
				// read is still returned.
				onSetCollaborationData(parser, info, "cooperation_id");
				onSetReplyList(parser, replyList);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fills info (when the reply has "cooperation") and replyList from reply 431. Returns the
	 * result (20000 when it is missing).
	 */
	public int paserJsonGetNewCooperationReplyList(String json, CollaborationData info, ArrayList<CollaborationData> replyList) {
		int result = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}
			if (result < 20000) {
				// Without a cooperation object, info keeps whatever it held before.
				if (!parser.isNull("cooperation")) {
					onSetCollaborationData(parser.getJSONObject("cooperation"), info, "cooperation_id");
				}
				onSetReplyList(parser, replyList);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * One bad entry throws out of the loop; entries added before it stay in replyList.
	 */
	private void onSetReplyList(JSONObject parser, ArrayList<CollaborationData> replyList) throws Exception {
		if (!parser.isNull("reply_list")) {
			JSONArray arr = parser.getJSONArray("reply_list");
			for (int i = 0; i < arr.length(); i++) {
				CollaborationData data = new CollaborationData();
				onSetCollaborationData(arr.getJSONObject(i), data, "reply_id");
				replyList.add(data);
			}
		}
	}

	/**
	 * Only keys that are present and non-null are copied, so the fields of data absent from the
	 * JSON keep their former values.
	 */
	private void onSetCollaborationData(JSONObject object, CollaborationData data, String idKey) throws Exception {
		if (!object.isNull(idKey)) {
			data.setId(object.getInt(idKey));
		}
		if (!object.isNull("user_id")) {
			data.setUserId(object.getInt("user_id"));
		}
		if (!object.isNull("user_name")) {
			data.setUserName(deCodeUrl(object.getString("user_name")));
		}
		if (!object.isNull("title")) {
			data.setTitle(deCodeUrl(object.getString("title")));
		}
		if (!object.isNull("create_time")) {
			data.setCreateTime(object.getInt("create_time"));
		}
		if (!object.isNull("content")) {
			data.setContent(deCodeUrl(object.getString("content")));
		}
		// Coordinates are stored as raw strings, without deCodeUrl, unlike the text fields.
		if (!object.isNull("longitude")) {
			data.setLongitude(object.getString("longitude"));
		}
		if (!object.isNull("latitude")) {
			data.setLatitude(object.getString("latitude"));
		}
		if (!object.isNull("detail_addr")) {
			data.setDetail_addr(deCodeUrl(object.getString("detail_addr")));
		}
		if (!object.isNull("user_list")) {
			// Cleared only when the reply carries user_list: a missing list keeps the old users, a
			// present one replaces them.
			data.getUserList().clear();
			JSONArray arr = object.getJSONArray("user_list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				UserItem item = new UserItem();
				// optInt and optString give 0 and an empty string for missing keys, so an
				// incomplete entry becomes a blank item instead of aborting the parse.
				item.setUserId(obj.optInt("user_id"));
				item.setUserName(deCodeUrl(obj.optString("user_name")));
				data.getUserList().add(item);
			}
		}
		if (!object.isNull("pic_list")) {
			data.getPicList().clear();
			JSONArray arr = object.getJSONArray("pic_list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				ImageUrlItem item = new ImageUrlItem();
				item.setSmall_pic_url(deCodeUrl(obj.optString("small_pic_url")));
				item.setBig_pic_url(deCodeUrl(obj.optString("big_pic_url")));
				data.getPicList().add(item);
			}
		}
		if (!object.isNull("file_list")) {
			data.getFileList().clear();
			JSONArray arr = object.getJSONArray("file_list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				FileItemData item = new FileItemData();
				item.setFileName(deCodeUrl(obj.optString("file_name")));
				// The file's URL is stored as its path.
				item.setFilePath(deCodeUrl(obj.optString("file_url")));
				item.setFileSize(obj.optLong("file_size"));
				item.setFileType(obj.optInt("file_type"));
				data.getFileList().add(item);
			}
		}
	}
}

package com.quadalix.cn.apply;

import android.content.Context;

import com.quadalix.cn.apply.data.ApplyData;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ApplyReplyData;
import com.quadalix.cn.apply.data.ApplyReplyItem;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Application (approval) protocol: builds the 156 and 161 requests and parses their replies, the
 * 162 and 365 replies and the 158/160 pushes into ApplyModel and the application's ApplyData.
 * The row id of an application is its apply_id. Lists: 1 mine, 2 to approve, 3 copied to me;
 * the update time of each list is kept as first-time kind list + 2.
 */
public class ApplyJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public ApplyJsonManager(Context context) {
		super(context);
		mText = TextLogic.getInstance();
	}

	/**
	 * Asks for the application models.
	 */
	public byte[] getJsonApplyModelList() {
		try {
			return onCreatePacket(156, "");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Replaces the models in ApplyModel with those listed.
	 */
	public void parseJsonApplyModelList(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result >= 20000 || object.isNull("model_list")) {
				return;
			}
			ApplyModel model = ApplyModel.getIntence();
			model.clearModel();
			JSONArray array = object.getJSONArray("model_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (item.isNull("model_id")) {
					continue;
				}
				ModelData data = new ModelData();
				if (!item.isNull("model_name")) {
					data.setModelName(mText.deCodeUrl(item.getString("model_name")));
				}
				data.setModelId(item.getInt("model_id"));
				if (!item.isNull("note_hint")) {
					data.setNoteHint(mText.deCodeUrl(item.getString("note_hint")));
				}
				if (!item.isNull("field_list")) {
					JSONArray fields = item.getJSONArray("field_list");
					for (int j = 0; j < fields.length(); j++) {
						data.getFieldList().add(mText.deCodeUrl(fields.getString(j)));
					}
				}
				String class_name = item.isNull("class_name") ? "" : mText.deCodeUrl(item.getString("class_name"));
				model.addModel(class_name, item.getInt("model_id"), data);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for up to count applications of one list updated after update_time, from start on.
	 */
	public byte[] sendJsonGetApplyList(int start, int list_type, int update_time, int count) {
		try {
			JSONObject object = new JSONObject();
			object.put("start", start);
			object.put("list_type", list_type);
			object.put("update_time", update_time);
			object.put("count", count);
			return onCreatePacket(161, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the listed applications and the newest update time of each list. Returns
	 * is_finish_pkt, 1 when absent or the reply cannot be read.
	 */
	public int parserJsonGetApplyList(String json) {
		int is_finish_pkt = 1;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			is_finish_pkt = object.optInt("is_finish_pkt", 1);
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result >= 20000 || object.isNull("apply_list")) {
				return is_finish_pkt;
			}
			int list_type = object.optInt("list_type");
			int team_id = mApp.getUserInfo().getTeamId();
			int user_id = mApp.getUserInfo().getUserId();
			int[] lastTime = new int[4];
			boolean[] changed = new boolean[4];
			for (int type = 1; type <= 3; type++) {
				lastTime[type] = mApp.getSQLiteHelper().queryFristTime(mApp, team_id, user_id, type + 2);
			}
			JSONArray array = object.getJSONArray("apply_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ApplyItem mItem = onReadApply(item);
				if (mItem == null) {
					continue;
				}
				for (int type : getListTypes(item, list_type)) {
					mApp.getApplyData().addDataListItem(type, item.getLong("apply_id"));
					if (mItem.getUpdate_time() > lastTime[type]) {
						lastTime[type] = mItem.getUpdate_time();
						changed[type] = true;
					}
				}
			}
			for (int type = 1; type <= 3; type++) {
				if (changed[type]) {
					mApp.getSQLiteHelper().insertFristTime(mApp, team_id, user_id, lastTime[type], type + 2);
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	/**
	 * Updates the held application from the detail reply. Returns {result, apply_id}; result is
	 * 20000 when the reply cannot be read.
	 */
	public int[] parserJsonGetApplyDetailInfo(String json) {
		int[] arr = new int[] { 20000, 0 };
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result")) {
				arr[0] = object.getInt("result");
			}
			arr[1] = object.optInt("apply_id");
			if (arr[0] < 20000) {
				onReadApply(object);
			}
		} catch (Exception e) {
		}
		return arr;
	}

	/**
	 * Updates the held application from a reply pushed while online; it becomes unread.
	 */
	public void parserJsonRecvApplyReplyOnline(String json) {
		onRecvApplyOnline(json);
	}

	/**
	 * Stores an application pushed while online, unread, in the lists it belongs to.
	 */
	public void parserJsonRecvApplyOnline(String json) {
		onRecvApplyOnline(json);
	}

	private void onRecvApplyOnline(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			ApplyItem item = onReadApply(object);
			if (item != null) {
				item.setIsRead(0);
				for (int type : getListTypes(object, object.optInt("list_type"))) {
					mApp.getApplyData().addDataListItem(type, object.getLong("apply_id"));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns {result, apply_id}; result is 20000 when the reply cannot be read. The row is taken
	 * out of the lists by the screen that asked.
	 */
	public int[] parseJsonDeleteApplication(String json) {
		int[] arr = new int[] { 20000, 0 };
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result")) {
				arr[0] = object.getInt("result");
			}
			arr[1] = object.optInt("apply_id");
		} catch (Exception e) {
		}
		return arr;
	}

	/**
	 * The lists an application belongs to: the given list_type if there is one, else every list
	 * where the current user is its applicant (1), its approver or closer (2), or copied (3).
	 */
	private int[] getListTypes(JSONObject object, int list_type) throws Exception {
		if (list_type >= 1 && list_type <= 3) {
			return new int[] { list_type };
		}
		int myId = mApp.getUserInfo().getUserId();
		boolean[] in = new boolean[4];
		in[1] = object.optInt("applyer_id") == myId;
		in[2] = object.optInt("approval_id") == myId || object.optInt("closer_id") == myId;
		if (!object.isNull("cc_list")) {
			JSONArray array = object.getJSONArray("cc_list");
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i).optInt("user_id") == myId) {
					in[3] = true;
				}
			}
		}
		int n = 0;
		for (int type = 1; type <= 3; type++) {
			if (in[type]) {
				n++;
			}
		}
		int[] types = new int[n];
		n = 0;
		for (int type = 1; type <= 3; type++) {
			if (in[type]) {
				types[n++] = type;
			}
		}
		return types;
	}

	/**
	 * Fills the held application (made if new) from one application object. Returns null when
	 * the object has no apply_id.
	 */
	private ApplyItem onReadApply(JSONObject object) throws Exception {
		if (object.isNull("apply_id")) {
			return null;
		}
		long rowId = object.getLong("apply_id");
		ApplyData data = mApp.getApplyData();
		ApplyItem item = data.getItemMap(rowId);
		if (item == null) {
			item = new ApplyItem();
			data.putItemMap(rowId, item);
		}
		if (!object.isNull("model_type")) {
			item.setModelType(object.getInt("model_type"));
		}
		if (!object.isNull("apply_status")) {
			item.setApplyStatus(object.getInt("apply_status"));
		}
		if (!object.isNull("approval_status")) {
			item.setApprovalStatus(object.getInt("approval_status"));
		}
		if (!object.isNull("closer_status")) {
			item.setCloserStatus(object.getInt("closer_status"));
		}
		if (!object.isNull("applyer_id")) {
			item.setApplyerId(object.getInt("applyer_id"));
		}
		if (!object.isNull("applyer_name")) {
			item.setApplyerName(mText.deCodeUrl(object.getString("applyer_name")));
		}
		if (!object.isNull("applyer_depart")) {
			item.setApplyerDepart(mText.deCodeUrl(object.getString("applyer_depart")));
		}
		if (!object.isNull("approval_id")) {
			item.setApprovalId(object.getInt("approval_id"));
		}
		if (!object.isNull("approval_name")) {
			item.setApprovalName(mText.deCodeUrl(object.getString("approval_name")));
		}
		if (!object.isNull("closer_id")) {
			item.setCloserId(object.getInt("closer_id"));
		}
		if (!object.isNull("closer_name")) {
			item.setCloserName(mText.deCodeUrl(object.getString("closer_name")));
		}
		if (!object.isNull("apply_content")) {
			item.setApplyContentJson(mText.deCodeUrl(object.getString("apply_content")));
		}
		if (!object.isNull("apply_note")) {
			item.setApplyNote(mText.deCodeUrl(object.getString("apply_note")));
		}
		if (!object.isNull("is_read")) {
			item.setIsRead(object.getInt("is_read"));
		}
		if (!object.isNull("create_time")) {
			item.setCreate_time(object.getInt("create_time"));
		}
		if (!object.isNull("update_time")) {
			item.setUpdate_time(object.getInt("update_time"));
		}
		if (!object.isNull("pic_info_list")) {
			item.getApplyPicList().clear();
			JSONArray array = object.getJSONArray("pic_info_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject pic = array.getJSONObject(i);
				ImageUrlItem url = new ImageUrlItem();
				if (!pic.isNull("small_pic")) {
					url.setSmall_pic_url(mText.deCodeUrl(pic.getString("small_pic")));
				}
				if (!pic.isNull("big_pic")) {
					url.setBig_pic_url(mText.deCodeUrl(pic.getString("big_pic")));
				}
				item.getApplyPicList().add(url);
			}
		}
		if (!object.isNull("file_list")) {
			item.getApplyFileList().clear();
			JSONArray array = object.getJSONArray("file_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject file = array.getJSONObject(i);
				FileItemData fData = new FileItemData();
				fData.setFileName(mText.deCodeUrl(file.optString("file_name")));
				fData.setFilePath(mText.deCodeUrl(file.optString("file_url")));
				fData.setFileSize(file.optLong("file_size"));
				fData.setFileType(file.optInt("file_type", -1));
				item.getApplyFileList().add(fData);
			}
		}
		if (!object.isNull("cc_list")) {
			item.getCcList().clear();
			JSONArray array = object.getJSONArray("cc_list");
			for (int i = 0; i < array.length(); i++) {
				item.getCcList().add(array.getJSONObject(i).optInt("user_id"));
			}
		}
		if (!object.isNull("reply_list")) {
			item.getReplyData().clearReplyList();
			JSONArray array = object.getJSONArray("reply_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject reply = array.getJSONObject(i);
				ApplyReplyItem rItem = new ApplyReplyItem();
				rItem.setReplyUserId(reply.optInt("reply_user_id"));
				rItem.setReplyUserName(mText.deCodeUrl(reply.optString("reply_user_name")));
				rItem.setReplyContent(mText.deCodeUrl(reply.optString("reply_content")));
				rItem.setReplyTime(reply.optInt("reply_time"));
				rItem.setSign_spic(mText.deCodeUrl(reply.optString("sign_spic")));
				item.getReplyData().addReplyList(rItem);
			}
		}
		return item;
	}

	/**
	 * Asks for one application, with its files, replies and copied staff (reply 162).
	 */
	public byte[] getJsonGetApplyDetailInfo(long rowId) {
		try {
			JSONObject object = new JSONObject();
			object.put("apply_id", rowId);
			return onCreatePacket(162, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Deletes an application sent back to its applicant (reply 365).
	 */
	public byte[] getJsonDeleteApplication(long rowId) {
		try {
			JSONObject object = new JSONObject();
			object.put("apply_id", rowId);
			return onCreatePacket(365, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Creates an application from the filled item (reply 157).
	 */
	public byte[] getJsonCreateApply(ApplyItem item) {
		try {
			JSONObject object = new JSONObject();
			object.put("model_type", item.getModelType());
			object.put("apply_status", 0);
			object.put("approval_status", 0);
			object.put("closer_status", 0);
			object.put("applyer_id", item.getApplyerId());
			object.put("applyer_name", mText.enCodeUrl(item.getApplyerName()));
			object.put("applyer_depart", mText.enCodeUrl(item.getApplyerDepart()));
			object.put("approval_id", item.getApprovalId());
			object.put("approval_name", mText.enCodeUrl(item.getApprovalName()));
			object.put("closer_id", item.getCloserId());
			object.put("closer_name", mText.enCodeUrl(item.getCloserName()));
			object.put("apply_content", mText.enCodeUrl(item.getApplyContentJson()));
			object.put("apply_note", mText.enCodeUrl(item.getApplyNote()));
			object.put("create_time", item.getCreate_time());
			object.put("update_time", item.getUpdate_time());
			JSONArray pics = new JSONArray();
			for (ImageUrlItem url : item.getApplyPicList()) {
				JSONObject pic = new JSONObject();
				pic.put("small_pic", mText.enCodeUrl(url.getSmall_pic_url()));
				pic.put("big_pic", mText.enCodeUrl(url.getBig_pic_url()));
				pics.put(pic);
			}
			object.put("pic_info_list", pics);
			JSONArray files = new JSONArray();
			for (FileItemData data : item.getApplyFileList()) {
				JSONObject file = new JSONObject();
				file.put("file_name", mText.enCodeUrl(data.getFileName()));
				file.put("file_url", mText.enCodeUrl(data.getFilePath()));
				file.put("file_size", data.getFileSize());
				file.put("file_type", data.getFileType());
				files.put(file);
			}
			object.put("file_list", files);
			object.put("cc_list", new JSONArray());
			object.put("reply_list", new JSONArray());
			return onCreatePacket(157, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Agrees to, sends back or passes on an application (reply 159): the item holds its new
	 * status and approver, replies all its replies with the new one last.
	 */
	public byte[] getJsonReplyApply(long rowId, ApplyItem item, ApplyReplyData replies) {
		try {
			JSONObject object = new JSONObject();
			object.put("apply_id", rowId);
			object.put("apply_status", item.getApplyStatus());
			object.put("approval_status", item.getApprovalStatus());
			object.put("closer_status", item.getCloserStatus());
			object.put("approval_id", item.getApprovalId());
			object.put("approval_name", mText.enCodeUrl(item.getApprovalName()));
			object.put("update_time", item.getUpdate_time());
			JSONArray array = new JSONArray();
			for (int i = 0; i < replies.getReplyListSize(); i++) {
				ApplyReplyItem rItem = replies.getReplyMap(replies.getReplyListItem(i));
				JSONObject reply = new JSONObject();
				reply.put("reply_user_id", rItem.getReplyUserId());
				reply.put("reply_user_name", mText.enCodeUrl(rItem.getReplyUserName()));
				reply.put("reply_content", mText.enCodeUrl(rItem.getReplyContent()));
				reply.put("reply_time", rItem.getReplyTime());
				reply.put("sign_spic", mText.enCodeUrl(rItem.getSign_spic()));
				array.put(reply);
			}
			object.put("reply_list", array);
			return onCreatePacket(159, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Copies an application to the staff listed (reply 170); the list holds the staff copied
	 * before as well.
	 */
	public byte[] getJsonCopyApply(long rowId, ArrayList<Integer> ccList, int update_time) {
		try {
			JSONObject object = new JSONObject();
			object.put("apply_id", rowId);
			object.put("update_time", update_time);
			JSONArray array = new JSONArray();
			for (int userId : ccList) {
				JSONObject cc = new JSONObject();
				cc.put("user_id", userId);
				array.put(cc);
			}
			object.put("cc_list", array);
			return onCreatePacket(170, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the application returned by a create (157), reply (159) or copy (170) reply in the
	 * lists it belongs to. Returns the result, 20000 when the reply cannot be read.
	 */
	public int parserJsonSaveApply(String json) {
		int result = 20000;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result")) {
				result = object.getInt("result");
			}
			if (result < 20000) {
				ApplyItem item = onReadApply(object);
				if (item != null) {
					item.setIsRead(1);
					for (int type : getListTypes(object, 0)) {
						mApp.getApplyData().addDataListItem(type, object.getLong("apply_id"));
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}

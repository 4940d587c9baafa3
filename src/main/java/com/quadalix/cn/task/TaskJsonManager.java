/*
 * Turns mission data to and from the JSON bodies of packets built by the inherited onCreatePacket.
 * Request builders put ids, encoded text and picture lists into a JSONObject. The three list
 * readers parse with JSONTokener, treat a missing result as 20000 and accept only results under
 * 20000. Exceptions are swallowed, leaving 0, null, an empty list or partly filled output.
 * onReadMission and onReadProgress share onReadPicList, and onReadMission also writes reply_list
 * into the TaskData singleton, so parsing a mission changes shared state.
 */
package com.quadalix.cn.task;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.TextLogic;

/**
 * Mission protocol: builds the 367 and 368 requests and reads the 124/126 pushes and the 364,
 * 366, 367 and 368 replies. The parsers hand back the missions and progress they read; the
 * replies a 367 mission brings (reply_list) go to its progress in TaskData.
 */
public class TaskJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public TaskJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
	}

	/**
	 * Asks for the ids of my unread missions.
	 */
	public byte[] getUnreadMissionIdCountJson() {
		// Sent with an empty body.
		return onCreatePacket(368, "");
	}

	/**
	 * The number of unread missions listed; 0 on failure.
	 */
	public int getTaskCount(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			// A missing result counts as failure; for example {"mission_id_list":[…]} alone
			// returns 0.
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000 && !object.isNull("mission_id_list")) {
				// Counts entries without reading them, so entries lacking mission_id count too;
				// three entries give 3.
				return object.getJSONArray("mission_id_list").length();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Puts the listed mission ids into mIntegers, in order and once each.
	 */
	public void onRevGetMissionIdList(String json, ArrayList<Integer> mIntegers) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000 && !object.isNull("mission_id_list")) {
				JSONArray array = object.getJSONArray("mission_id_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// Entries without mission_id are skipped; an entry that is not an object
					// throws and ends the loop, keeping the ids already added.
					if (!item.isNull("mission_id")) {
						int mission_id = item.getInt("mission_id");
						// contains keeps each id once, also against ids in mIntegers before the
						// call; [5,8,5] read into [8] gives [8,5].
						if (!mIntegers.contains(mission_id)) {
							mIntegers.add(mission_id);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for the ids of my missions (366); the reply lists them in mission_id_list.
	 */
	public byte[] getMissionIdListJson() {
		return onCreatePacket(366, "");
	}

	/**
	 * Replies on a mission's progress (126), with the keys that onRevOnlineReplyMssion reads.
	 */
	public byte[] getReplyMissionJson(int mission_id, String replyer_name, String reply_content, int reply_time,
			ArrayList<ImageUrlItem> urls) {
		try {
			JSONObject object = new JSONObject();
			object.put("mission_id", mission_id);
			// Text and picture URLs pass through enCodeUrl; onReadProgress decodes the same keys
			// with deCodeUrl.
			object.put("replyer_name", mText.enCodeUrl(replyer_name));
			object.put("reply_content", mText.enCodeUrl(reply_content));
			object.put("reply_time", reply_time);
			JSONArray array = new JSONArray();
			for (ImageUrlItem url : urls) {
				JSONObject pic = new JSONObject();
				pic.put("small_pic", mText.enCodeUrl(url.getSmall_pic_url()));
				pic.put("big_pic", mText.enCodeUrl(url.getBig_pic_url()));
				array.put(pic);
			}
			object.put("pic_info_list", array);
			// An empty urls list still sends pic_info_list as an empty array.
			return onCreatePacket(126, object.toString());
		} catch (Exception e) {
		}
		// Null when building the JSON throws.
		return null;
	}

	/**
	 * Asks for the whole missions with the given ids.
	 */
	public byte[] getMissionInfoByIdListJson(ArrayList<Integer> mIntegers) {
		try {
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			// Ids go out in the list's order; [3,9] becomes [{"mission_id":3},{"mission_id":9}].
			for (int mission_id : mIntegers) {
				JSONObject item = new JSONObject();
				item.put("mission_id", mission_id);
				array.put(item);
			}
			object.put("mission_id_list", array);
			return onCreatePacket(367, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The missions of a 367 reply; empty on failure.
	 */
	public ArrayList<TaskItem> onRevGetMissionInfoByIdList(String json) {
		ArrayList<TaskItem> list = new ArrayList<TaskItem>();
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000 && !object.isNull("mission_info_list")) {
				JSONArray array = object.getJSONArray("mission_info_list");
				for (int i = 0; i < array.length(); i++) {
					// A mission without mission_id is left out; an exception inside one mission
					// ends the loop and returns the missions read so far.
					TaskItem item = onReadMission(array.getJSONObject(i));
					if (item != null) {
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The mission pushed when it was created for me; null if the push has none.
	 */
	public TaskItem onRevOnlineCreatedMssion(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			// No result code is checked; the whole body is read as one mission.
			return onReadMission(object);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The progress reply pushed for one of my missions; null if the push has no mission id.
	 */
	public ProgressItem onRevOnlineReplyMssion(String json) {
		try {
			return onReadProgress((JSONObject) new JSONTokener(json).nextValue());
		} catch (Exception e) {
		}
		return null;
	}

	private ProgressItem onReadProgress(JSONObject object) throws Exception {
		// Without mission_id there is no mission to attach the reply to; other missing keys keep
		// ProgressItem's defaults of "" and 0.
		if (object.isNull("mission_id")) {
			return null;
		}
		ProgressItem item = new ProgressItem();
		item.setTaskId(object.getInt("mission_id"));
		if (!object.isNull("replyer_name")) {
			item.setReplyer(mText.deCodeUrl(object.getString("replyer_name")));
		}
		if (!object.isNull("reply_content")) {
			item.setReplyContent(mText.deCodeUrl(object.getString("reply_content")));
		}
		if (!object.isNull("reply_time")) {
			item.setTime(object.getInt("reply_time"));
		}
		onReadPicList(object, item.getImageUrls());
		return item;
	}

	/**
	 * The result code of a reply; 20000 when it cannot be read.
	 */
	public int getJsonResult(String json) {
		// Delegates to the inherited getJsonInt with 20000 as the default.
		return getJsonInt(json, "result", 20000);
	}

	/**
	 * Returns {result, mission_id}; result is 20000 when the reply cannot be read.
	 */
	public int[] paserJsonDeleteMissionInfo(String json) {
		// The defaults stand for an unreadable reply; {"result":0} alone gives {0, 0}.
		int[] arr = new int[] { 20000, 0 };
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result")) {
				arr[0] = object.getInt("result");
			}
			if (!object.isNull("mission_id")) {
				arr[1] = object.getInt("mission_id");
			}
		} catch (Exception e) {
		}
		return arr;
	}

	private TaskItem onReadMission(JSONObject object) throws Exception {
		if (object.isNull("mission_id")) {
			return null;
		}
		TaskItem item = new TaskItem();
		item.setTaskId(object.getInt("mission_id"));
		if (!object.isNull("title")) {
			item.setTitle(mText.deCodeUrl(object.getString("title")));
		}
		if (!object.isNull("content")) {
			item.setContent(mText.deCodeUrl(object.getString("content")));
		}
		if (!object.isNull("initiator_id")) {
			item.setInitiatorId(object.getInt("initiator_id"));
		}
		if (!object.isNull("initiator_name")) {
			item.setInitiatorName(mText.deCodeUrl(object.getString("initiator_name")));
		}
		if (!object.isNull("executor_id")) {
			item.setExecutorId(object.getInt("executor_id"));
		}
		if (!object.isNull("executor_name")) {
			item.setExecutorName(mText.deCodeUrl(object.getString("executor_name")));
		}
		if (!object.isNull("end_time")) {
			item.setEndTime(object.getInt("end_time"));
		}
		if (!object.isNull("create_time")) {
			item.setTaskCreateTime(object.getInt("create_time"));
		}
		if (!object.isNull("update_time")) {
			item.setUpdate_time(object.getInt("update_time"));
		}
		// optInt yields 0 for a missing or non-numeric key, so absent flags read as false and an
		// absent close_state as 0, an open mission.
		item.setAcute(object.optInt("is_acute") == 1);
		item.setRead(object.optInt("is_read") == 1);
		item.setIs_open(object.optInt("is_open"));
		item.setTaskCloseState(object.optInt("close_state"));
		item.setTaskStatus(object.optInt("status"));
		onReadPicList(object, item.getImageUrls());
		if (!object.isNull("file_list")) {
			JSONArray array = object.getJSONArray("file_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject file = array.getJSONObject(i);
				FileItemData data = new FileItemData();
				if (!file.isNull("file_name")) {
					String file_name = mText.deCodeUrl(file.getString("file_name"));
					data.setFileName(file_name);
					// The type is derived from the decoded name by FileLogic; a nameless file
					// keeps FileItemData's defaults.
					data.setFileType(new FileLogic().getFileType(file_name));
				}
				if (!file.isNull("file_url")) {
					data.setFilePath(mText.deCodeUrl(file.getString("file_url")));
				}
				if (!file.isNull("file_size")) {
					// The size arrives as a string; a value Long.valueOf cannot parse leaves the
					// size unset without dropping the file or the mission.
					try {
						data.setFileSize(Long.valueOf(mText.deCodeUrl(file.getString("file_size"))));
					} catch (NumberFormatException e) {
					}
				}
				item.getFileList().add(data);
			}
		}
		if (!object.isNull("reply_list")) {
			JSONArray array = object.getJSONArray("reply_list");
			for (int i = 0; i < array.length(); i++) {
				ProgressItem progress = onReadProgress(array.getJSONObject(i));
				if (progress != null) {
					// Stored straight into TaskData by mission id, not on the returned item, and
					// without TaskData.addProgress, so read and update_time stay as parsed;
					// ProgressData skips replies already present, so reading the same mission
					// twice adds nothing twice.
					TaskData.getIntence().getProgressData(item.getTaskId()).addProgress(progress);
				}
			}
		}
		return item;
	}

	private void onReadPicList(JSONObject object, ArrayList<ImageUrlItem> list) throws Exception {
		// An absent or null pic_info_list leaves the list as it was.
		if (object.isNull("pic_info_list")) {
			return;
		}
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
			// An entry lacking both keys still adds an ImageUrlItem, so the list grows by one per
			// array entry.
			list.add(url);
		}
	}
}

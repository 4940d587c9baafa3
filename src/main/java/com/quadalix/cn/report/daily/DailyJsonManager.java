package com.quadalix.cn.report.daily;

import android.content.Context;

import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.TextLogic;

/**
 * Work report protocol: builds the 131, 133-137 requests and parses their replies and the
 * 130/132 pushes into the application's ReportDataManger and NewReportReplayData.
 * userType: 1 received, 2 mine, 3 copied to me.
 */
public class DailyJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public DailyJsonManager(Context context) {
		super(context);
		mText = TextLogic.getInstance();
	}

	/**
	 * Asks for the ids and update times of up to count reports of one user type, from start on.
	 */
	public byte[] sendJsonGetReportIDList(int user_type, int user_id, int start, int count) {
		try {
			JSONObject object = new JSONObject();
			object.put("user_type", user_type);
			object.put("user_id", user_id);
			object.put("start", start);
			object.put("count", count);
			return onCreatePacket(133, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Queues a 134 request for every listed report whose update time differs from the one held,
	 * or that is not held yet.
	 */
	public void parseJsonGetReportIDList(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result >= 20000 || object.isNull("report_id_list")) {
				return;
			}
			int user_type = object.optInt("user_type");
			ReportDataManger rdm = mApp.getReportDataManger();
			JSONArray array = object.getJSONArray("report_id_list");
			ArrayList<Integer> idList = new ArrayList<Integer>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (item.isNull("report_id")) {
					continue;
				}
				int report_id = item.getInt("report_id");
				int update_time = item.optInt("update_time");
				if (!rdm.containsReportItem(report_id) || rdm.getReportItem(report_id).getUpdateTime() != update_time) {
					idList.add(report_id);
				}
			}
			if (idList.size() > 0) {
				int[] ids = new int[idList.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = idList.get(i);
				}
				mApp.getTcpManager().onAddSendData(true, sendJsonGetReportListByIdArr(user_type, ids));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for the whole reports with the given ids.
	 */
	public byte[] sendJsonGetReportListByIdArr(int user_type, int[] report_ids) {
		try {
			JSONObject object = new JSONObject();
			object.put("user_type", user_type);
			JSONArray array = new JSONArray();
			for (int report_id : report_ids) {
				JSONObject item = new JSONObject();
				item.put("report_id", report_id);
				array.put(item);
			}
			object.put("report_id_list", array);
			return onCreatePacket(134, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the reports and their replies. Returns {number of reports stored, is_finish_pkt};
	 * {-1, 0} when the reply is a failure or cannot be read.
	 */
	public int[] parseJsonGetReportListByIdArr(String json) {
		int[] arr = new int[] { -1, 0 };
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result >= 20000) {
				return arr;
			}
			arr[0] = 0;
			arr[1] = object.optInt("is_finish_pkt", 1);
			if (!object.isNull("report_info_list")) {
				JSONArray array = object.getJSONArray("report_info_list");
				for (int i = 0; i < array.length(); i++) {
					if (onReadReport(array.getJSONObject(i)) != -1) {
						arr[0]++;
					}
				}
			}
		} catch (Exception e) {
		}
		return arr;
	}

	/**
	 * Asks for the replies to each report that are newer than the matching update time.
	 */
	public byte[] sendJsonGetReplyListByUTime(int user_type, int[] report_ids, int[] update_times) {
		try {
			JSONObject object = new JSONObject();
			object.put("user_type", user_type);
			JSONArray array = new JSONArray();
			for (int i = 0; i < report_ids.length; i++) {
				JSONObject item = new JSONObject();
				item.put("report_id", report_ids[i]);
				item.put("update_time", update_times[i]);
				array.put(item);
			}
			object.put("report_list", array);
			return onCreatePacket(135, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the replies. Returns the user_type the request was made for, 0 if not given.
	 */
	public int parseJsonGetReplyListByUTime(String json) {
		int flag = 0;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			flag = object.optInt("user_type");
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000 && !object.isNull("reply_info_list")) {
				JSONArray array = object.getJSONArray("reply_info_list");
				for (int i = 0; i < array.length(); i++) {
					onReadReply(array.getJSONObject(i), 0);
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Asks for the replies to my reports that I have not read.
	 */
	public byte[] sendJsonGetNewlyReportReplyList(int user_id) {
		try {
			JSONObject object = new JSONObject();
			object.put("user_id", user_id);
			return onCreatePacket(136, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the replies. Returns how many of them others wrote; the author of the newest of
	 * those goes to NewReportReplayData.
	 */
	public int parseJsonGetNewlyReportReplyList(String json) {
		int size = 0;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000 && !object.isNull("reply_info_list")) {
				int myId = mApp.getUserInfo().getUserId();
				int newest = -1;
				JSONArray array = object.getJSONArray("reply_info_list");
				for (int i = 0; i < array.length(); i++) {
					ReportReplyItem item = onReadReply(array.getJSONObject(i), 0);
					if (item != null && item.getReplyerId() != myId) {
						size++;
						if (item.getReplyTime() >= newest) {
							newest = item.getReplyTime();
							mApp.getNewReportReplayData().setDailyReplyerId(item.getReplyerId());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Sends a reply to a report. The reply waits in the temp data under client_flag, which the
	 * result echoes.
	 */
	public byte[] sendJsonReplyReport(int report_id, int receiver_id, String content, int reply_type, int client_flag) {
		try {
			JSONObject object = new JSONObject();
			object.put("report_id", report_id);
			object.put("receiver_id", receiver_id);
			object.put("reply_content", mText.enCodeUrl(content));
			object.put("reply_type", reply_type);
			object.put("client_flag", client_flag);
			object.put("reply_uid", mApp.getUserInfo().getUserId());
			object.put("reply_uname", mText.enCodeUrl(mApp.getUserInfo().getNick_name()));
			object.put("reply_time", mApp.getCurrSystermTime());
			return onCreatePacket(131, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Moves the sent reply from the temp data to its report. Returns the report id, or -2 for the
	 * team space limit, -3 for a deleted report and -1 for any other failure.
	 */
	public int parseJsonReplyReport(String json) {
		int ret = -1;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000) {
				ReportDataManger rdm = mApp.getReportDataManger();
				ReportReplyItem temp = rdm.removeTempReplyData(object.getInt("client_flag"));
				int report_id = object.getInt("report_id");
				int reply_id = object.getInt("reply_id");
				ReportReplyItem item = rdm.getReplyItem(reply_id);
				if (temp != null) {
					item.setReplyerId(temp.getReplyerId());
					item.setReplyerName(temp.getReplyerName());
					item.setReplyRecverId(temp.getReplyRecverId());
					item.setReplyRecverName(temp.getReplyRecverName());
					item.setReplyContent(temp.getReplyContent());
					item.setReplyTime(temp.getReplyTime());
					item.setReplyType(temp.getReplyType());
				}
				onReadReply(object, report_id);
				ret = report_id;
			} else if (result == 20048) {
				ret = -2;
			} else if (result == 20047) {
				ret = -3;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Stores a reply pushed while online; one written by someone else to my report counts as new.
	 * Returns its report id, 0 if there is none.
	 */
	public int parseJsonRecvReplyOnline(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			ReportReplyItem item = onReadReply(object, 0);
			if (item != null) {
				int myId = mApp.getUserInfo().getUserId();
				ReportItem report = mApp.getReportDataManger().getReportItem(item.getReportId());
				if (item.getReplyerId() != myId && (report.getUserType() == 2 || item.getReplyRecverId() == myId)) {
					mApp.getNewReportReplayData().setDailyReplyerId(item.getReplyerId());
				}
				return item.getReportId();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Stores a report pushed while online. Returns {report_id, user_type}, or {-1} if there is
	 * none.
	 */
	public int[] parseJsonRecvReportOnline(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int report_id = onReadReport(object);
			if (report_id != -1) {
				return new int[] { report_id, mApp.getReportDataManger().getReportItem(report_id).getUserType() };
			}
		} catch (Exception e) {
		}
		return new int[] { -1 };
	}

	/**
	 * Sends a new report (137): its text, recipients and copies, with me as reporter.
	 */
	public byte[] sendJsonCreateReport(ReportItem item) {
		try {
			JSONObject object = new JSONObject();
			object.put("reporter_id", item.getReporterId());
			object.put("reporter_name", mText.enCodeUrl(item.getReporterName()));
			object.put("report_content", mText.enCodeUrl(item.getReportContent()));
			object.put("report_time", item.getReportTime());
			object.put("user_list", getJsonUserList(item.getUserList()));
			object.put("copy_list", getJsonUserList(item.getCopyList()));
			return onCreatePacket(137, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	private JSONArray getJsonUserList(ArrayList<UserItem> list) throws Exception {
		JSONArray array = new JSONArray();
		for (UserItem user : list) {
			JSONObject item = new JSONObject();
			item.put("user_id", user.getUserId());
			item.put("user_name", mText.enCodeUrl(user.getUserName()));
			array.put(item);
		}
		return array;
	}

	/**
	 * Stores the report the server made (137). Returns its id, or -1 on failure.
	 */
	public int parseJsonCreateReport(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result") && object.getInt("result") < 20000) {
				return onReadReport(object);
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Fills the held report from one report object, with its replies. Returns its id, or -1 when
	 * it has none.
	 */
	private int onReadReport(JSONObject object) throws Exception {
		if (object.isNull("report_id")) {
			return -1;
		}
		int report_id = object.getInt("report_id");
		int myId = mApp.getUserInfo().getUserId();
		ReportItem item = mApp.getReportDataManger().getReportItem(report_id);

		if (!object.isNull("reporter_id")) {
			item.setReporterId(object.getInt("reporter_id"));
		}
		if (!object.isNull("reporter_name")) {
			item.setReporterName(mText.deCodeUrl(object.getString("reporter_name")));
		}
		if (!object.isNull("report_lebel")) {
			item.setReportLebel(mText.deCodeUrl(object.getString("report_lebel")));
		}
		if (!object.isNull("report_content")) {
			item.setReportContent(mText.deCodeUrl(object.getString("report_content")));
		}
		if (!object.isNull("report_time")) {
			item.setReportTime(object.getInt("report_time"));
		}
		if (!object.isNull("update_time")) {
			item.setUpdateTime(object.getInt("update_time"));
		}

		// The names are joined again by the adapters from the lists.
		item.setUserName("");
		item.setCopyUserName("");
		onReadUserList(object, "user_list", item.getUserList());
		onReadUserList(object, "copy_list", item.getCopyList());

		if (!object.isNull("user_type")) {
			item.setUserType(object.getInt("user_type"));
		} else if (item.getReporterId() == myId) {
			item.setUserType(2);
		} else {
			item.setUserType(1);
			for (UserItem user : item.getCopyList()) {
				if (user.getUserId() == myId) {
					item.setUserType(3);
				}
			}
		}

		item.getImageUrls().clear();
		if (!object.isNull("pic_info_list")) {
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
				item.getImageUrls().add(url);
			}
		}

		item.getFileList().clear();
		if (!object.isNull("file_list")) {
			JSONArray array = object.getJSONArray("file_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject file = array.getJSONObject(i);
				FileItemData data = new FileItemData();
				if (!file.isNull("file_name")) {
					String file_name = mText.deCodeUrl(file.getString("file_name"));
					data.setFileName(file_name);
					data.setFileType(new FileLogic().getFileType(file_name));
				}
				if (!file.isNull("file_url")) {
					data.setFilePath(mText.deCodeUrl(file.getString("file_url")));
				}
				if (!file.isNull("file_size")) {
					try {
						data.setFileSize(Long.valueOf(mText.deCodeUrl(file.getString("file_size"))));
					} catch (NumberFormatException e) {
					}
				}
				item.getFileList().add(data);
			}
		}

		if (!object.isNull("reply_info_list")) {
			JSONArray array = object.getJSONArray("reply_info_list");
			for (int i = 0; i < array.length(); i++) {
				onReadReply(array.getJSONObject(i), report_id);
			}
		}
		return report_id;
	}

	private void onReadUserList(JSONObject object, String key, ArrayList<UserItem> list) throws Exception {
		if (object.isNull(key)) {
			return;
		}
		list.clear();
		JSONArray array = object.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			JSONObject user = array.getJSONObject(i);
			UserItem item = new UserItem();
			item.setUserId(user.optInt("user_id"));
			if (!user.isNull("user_name")) {
				item.setUserName(mText.deCodeUrl(user.getString("user_name")));
			}
			list.add(item);
		}
	}

	/**
	 * Fills the held reply from one reply object and links it to its report; report_id 0 takes
	 * the report from the object. Returns null when the object has no reply or report id.
	 */
	private ReportReplyItem onReadReply(JSONObject object, int report_id) throws Exception {
		if (report_id == 0) {
			report_id = object.optInt("report_id");
		}
		if (object.isNull("reply_id") || report_id == 0) {
			return null;
		}
		int reply_id = object.getInt("reply_id");
		ReportDataManger rdm = mApp.getReportDataManger();
		ReportReplyItem item = rdm.getReplyItem(reply_id);
		item.setReportId(report_id);
		if (!object.isNull("reply_uid")) {
			item.setReplyerId(object.getInt("reply_uid"));
		}
		if (!object.isNull("reply_uname")) {
			item.setReplyerName(mText.deCodeUrl(object.getString("reply_uname")));
		}
		if (!object.isNull("receiver_id")) {
			item.setReplyRecverId(object.getInt("receiver_id"));
		}
		if (!object.isNull("receiver_name")) {
			item.setReplyRecverName(mText.deCodeUrl(object.getString("receiver_name")));
		}
		if (!object.isNull("reply_type")) {
			item.setReplyType(object.getInt("reply_type"));
		}
		if (!object.isNull("reply_time")) {
			item.setReplyTime(object.getInt("reply_time"));
		}
		if (!object.isNull("reply_content")) {
			item.setReplyContent(mText.deCodeUrl(object.getString("reply_content")));
		}
		item.setReplyStatus(0);
		rdm.addReplyIdToList(report_id, reply_id);
		return item;
	}
}

package com.quadalix.cn.news;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.TextLogic;

/**
 * Builds the chat requests and stores the messages of the chat replies and pushes. A message has
 * the same keys whether it is sent or received: msg_type (10 text, 20 picture, 30 voice,
 * 40 location, 50 file), content, audio_time, latitude, longitude, small_pic, big_pic,
 * file_name, file_size, plus send_id and send_time when received.
 */
public class NewJsonManager extends ParentJsonManager {

	private TextLogic mText;
	private FileLogic mFileLogic;

	public NewJsonManager(TeamApplication mApp) {
		super(mApp);
		mText = TextLogic.getInstance();
		mFileLogic = new FileLogic();
	}

	/**
	 * Sends a message to a group (118). client_flag is the message's row id, which reply 118
	 * carries back.
	 */
	public byte[] getSendGroupChatMessageJson(int group_id, String content, int msg_type, int client_flag, int audio_time, double latitude,
			double longitude, String small_pic, String big_pic, String file_name, String file_size) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id", group_id);
			person.put("content", mText.enCodeUrl(content));
			person.put("msg_type", msg_type);
			person.put("client_flag", client_flag);
			person.put("audio_time", audio_time);
			person.put("latitude", latitude);
			person.put("longitude", longitude);
			person.put("small_pic", mText.enCodeUrl(small_pic));
			person.put("big_pic", mText.enCodeUrl(big_pic));
			person.put("file_name", mText.enCodeUrl(file_name));
			person.put("file_size", file_size);
			return onCreatePacket(118, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends a message to one staff (109). client_flag is the message's row id, which reply 109
	 * carries back.
	 */
	public byte[] getSendMessageJson(int recv_id, String content, int msg_type, int client_flag, int audio_time, double latitude,
			double longitude, String small_pic, String big_pic, String file_name, String file_size) {
		try {
			JSONObject person = new JSONObject();
			person.put("recv_id", recv_id);
			person.put("content", mText.enCodeUrl(content));
			person.put("msg_type", msg_type);
			person.put("client_flag", client_flag);
			person.put("audio_time", audio_time);
			person.put("latitude", latitude);
			person.put("longitude", longitude);
			person.put("small_pic", mText.enCodeUrl(small_pic));
			person.put("big_pic", mText.enCodeUrl(big_pic));
			person.put("file_name", mText.enCodeUrl(file_name));
			person.put("file_size", file_size);
			return onCreatePacket(109, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** The next count one-to-one messages kept while the user was offline (108). */
	public byte[] getOfflineMessageListJson(int user_id, int count) {
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", user_id);
			person.put("count", count);
			return onCreatePacket(108, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** The next count messages of a group kept while the user was offline (120). */
	public byte[] getOfflineGroupMessageListJson(int group_id, int count) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id", group_id);
			person.put("count", count);
			return onCreatePacket(120, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public int getJsonResult(String json) {
		return getJsonInt(json, "result", 20000);
	}

	public int getJsonClientFlag(String json) {
		return getJsonInt(json, "client_flag", 0);
	}

	public int getJsonGroupId(String json) {
		return getJsonInt(json, "group_id", 0);
	}

	/** 1 when an offline list has no more packets. */
	public int getJsonIsFinished(String json) {
		return getJsonInt(json, "is_finished", 0);
	}

	/** Push 110: stores a one-to-one message; returns its row id (0 if none). */
	public long onRevOnlineMessage(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			return onInsertMessage((JSONObject) jsonParser.nextValue(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Push 119: stores a group message; returns its row id (0 if none). */
	public long onRevOnlineGroupMessage(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("group_id")) {
				return 0;
			}
			return onInsertMessage(obj, obj.getInt("group_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Reply 108: stores the listed one-to-one messages; returns the result. */
	public int onRevOfflineMessageList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result < 20000 && !obj.isNull("msg_list")) {
				JSONArray msg_list = obj.getJSONArray("msg_list");
				for (int i = 0; i < msg_list.length(); i++) {
					onInsertMessage(msg_list.getJSONObject(i), 0);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/** Reply 120: stores the listed messages of its group; returns the result. */
	public int onRevOfflineGroupMessageList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return 20000;
			}
			int result = obj.getInt("result");
			if (result < 20000 && !obj.isNull("group_id") && !obj.isNull("msg_list")) {
				int group_id = obj.getInt("group_id");
				JSONArray msg_list = obj.getJSONArray("msg_list");
				for (int i = 0; i < msg_list.length(); i++) {
					onInsertMessage(msg_list.getJSONObject(i), group_id);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	/**
	 * Stores one received message, unread, under its sender (group_id 0) or its group; the
	 * conversation title is the sender's or the group's name. A voice is then fetched to the device.
	 */
	private long onInsertMessage(JSONObject obj, int group_id) throws Exception {
		if (obj.isNull("send_id") || obj.isNull("msg_type")) {
			return 0;
		}
		int send_id = obj.getInt("send_id");
		NewsItem item = new NewsItem();
		item.setSendId(send_id);
		item.setGroupId(group_id);
		item.setType(obj.getInt("msg_type"));
		item.setIsRead(0);
		item.setIsSend(1);
		if (!obj.isNull("send_time")) {
			item.setTime(obj.getInt("send_time"));
		} else {
			item.setTime(mApp.getCurrSystermTime());
		}
		if (!obj.isNull("content")) {
			String content = mText.deCodeUrl(obj.getString("content"));
			item.setContent(content);
			item.setSequence(content);
		}
		switch (item.getType()) {
			case 20:
				if (!obj.isNull("small_pic")) {
					item.setSmall_pic(mText.deCodeUrl(obj.getString("small_pic")));
				}
				if (!obj.isNull("big_pic")) {
					item.setBig_pic(mText.deCodeUrl(obj.getString("big_pic")));
				}
				break;
			case 30:
				if (!obj.isNull("audio_time")) {
					item.setAudioTime(obj.getInt("audio_time"));
				}
				item.setAudioPaly(0);
				break;
			case 40:
				if (!obj.isNull("latitude")) {
					item.setLatitude(obj.getDouble("latitude"));
				}
				if (!obj.isNull("longitude")) {
					item.setLongitude(obj.getDouble("longitude"));
				}
				break;
			case 50:
				if (!obj.isNull("file_name")) {
					String file_name = mText.deCodeUrl(obj.getString("file_name"));
					item.setTitle(file_name);
					item.setFile_type(mFileLogic.getFileType(file_name));
				}
				if (!obj.isNull("file_size")) {
					item.setFile_size(obj.getLong("file_size"));
				}
				break;
		}

		String title;
		if (group_id == 0) {
			item.setStaffId(send_id);
			title = mApp.getDepartData().getStaffMap(send_id).getUserName();
		} else {
			title = mApp.getGroupData().getGroupMap(group_id).getGroupName();
		}
		item.setRowId(mApp.getSQLiteHelper().insertNews(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), title, item));
		if (item.getType() == 30) {
			NewFileAsyncLogic.getInstance(mApp).onDownFile(item);
		}
		return item.getRowId();
	}

}

/*
 * Builds the memo request packets and reads their replies. A refresh sends 172, and
 * parserJsonGetAvailableMemorandumIdList turns the returned ids into a 173 request.
 * onRevGetMemorandumInfoList then turns the 173 reply into MemorandumItems. Saves and deletes are
 * built as 169, 174 and 171. Each builder returns null if building throws, each reader swallows
 * parse errors and gives its default (20000, 0 or an empty list), and a result of 20000 or more
 * counts as failure throughout.
 */
package com.quadalix.cn.memorandum;

import android.content.Context;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Memo protocol: asks for the ids of the memos still available (172) and then for those memos
 * (173), whose reply the memo screen reads.
 */
public class MemorandumJsonManager extends ParentJsonManager {

	public MemorandumJsonManager(Context context) {
		super(context);
	}

	/**
	 * Asks for the ids and update times of my memos.
	 */
	public byte[] sendJsonGetAvailableMemorandumIdList() {
		try {
			return onCreatePacket(172, "");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Queues a 173 request for the listed memos; with none listed the memo store is emptied.
	 */
	public void parserJsonGetAvailableMemorandumIdList(String json, TeamApplication app) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			// A missing or null result counts as 20000, so the reply is dropped.
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result >= 20000 || object.isNull("memorandum_list")) {
				return;
			}
			JSONArray array = object.getJSONArray("memorandum_list");
			JSONArray idArray = new JSONArray();
			// Each entry with an id is reduced to {"memorandum_id": n}; for example, ids 3 and 7
			// give [{"memorandum_id":3},{"memorandum_id":7}]. Entries without an id are skipped.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (!item.isNull("memorandum_id")) {
					JSONObject id = new JSONObject();
					id.put("memorandum_id", item.getInt("memorandum_id"));
					idArray.put(id);
				}
			}
			if (idArray.length() > 0) {
				JSONObject request = new JSONObject();
				request.put("memorandum_id_list", idArray);
				app.getTcpManager().onAddSendData(true, onCreatePacket(173, request.toString()));
			} else {
				// No usable ids means no memos, so the store is emptied here, since no 173 request
				// will follow to do it.
				MemorandumData.getIntence().setMemorandumList(new ArrayList<MemorandumItem>());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates a memo (169) or, with a memorandum_id above 0, changes it (174). The keys are the
	 * ones onRevGetMemorandumInfoList reads.
	 */
	public byte[] getJsonSaveMemorandum(MemorandumItem item) {
		try {
			JSONObject object = new JSONObject();
			// The id is sent only for a stored memo, and the same test picks code 174 over 169
			// below.
			if (item.getRowId() > 0) {
				object.put("memorandum_id", item.getRowId());
			}
			// Label, content, location and picture links are URL-encoded, while the coordinates
			// are sent as they are. The reader decodes the same fields.
			object.put("lebel", TextLogic.getInstance().enCodeUrl(item.getLebel()));
			object.put("content", TextLogic.getInstance().enCodeUrl(item.getContent()));
			object.put("is_remind", item.getIsRemind());
			object.put("notice_time", item.getNoticeTime());
			object.put("update_time", item.getUpdateTime());
			object.put("location", TextLogic.getInstance().enCodeUrl(item.getLocation()));
			object.put("longitude", item.getLongitude());
			object.put("latitude", item.getLatitude());
			JSONArray pics = new JSONArray();
			for (ImageUrlItem url : item.getImageUrls()) {
				JSONObject pic = new JSONObject();
				pic.put("small_pic", TextLogic.getInstance().enCodeUrl(url.getSmall_pic_url()));
				pic.put("big_pic", TextLogic.getInstance().enCodeUrl(url.getBig_pic_url()));
				pics.put(pic);
			}
			object.put("pic_info_list", pics);
			return onCreatePacket(item.getRowId() > 0 ? 174 : 169, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Deletes a memo (171).
	 */
	public byte[] getJsonDeleteMemorandum(long memorandum_id) {
		try {
			JSONObject object = new JSONObject();
			object.put("memorandum_id", memorandum_id);
			return onCreatePacket(171, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The result code of a reply; 20000 when it cannot be read.
	 */
	public int getJsonResult(String json) {
		return getJsonInt(json, "result", 20000);
	}

	/**
	 * The memorandum_id of a reply, or 0.
	 */
	public long getJsonMemorandumId(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			// optLong gives 0 when the key is absent or not a number, the same value as a parse
			// failure.
			return object.optLong("memorandum_id");
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * The memos of a 173 reply (the rowId is the memorandum_id); empty on failure.
	 */
	public ArrayList<MemorandumItem> onRevGetMemorandumInfoList(String json) {
		ArrayList<MemorandumItem> list = new ArrayList<MemorandumItem>();
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			// A failed or empty reply returns the empty list.
			if (result >= 20000 || object.isNull("memorandum_info_list")) {
				return list;
			}
			JSONArray array = object.getJSONArray("memorandum_info_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject info = array.getJSONObject(i);
				// Entries without an id are skipped, since the id becomes the row id that the
				// store is keyed on.
				if (info.isNull("memorandum_id")) {
					continue;
				}
				MemorandumItem item = new MemorandumItem();
				item.setRowId(info.getLong("memorandum_id"));
				item.setLebel(deCodeUrl(info.optString("lebel")));
				item.setContent(deCodeUrl(info.optString("content")));
				item.setIsRemind(info.optInt("is_remind"));
				item.setNoticeTime(info.optLong("notice_time"));
				item.setUpdateTime(info.optLong("update_time"));
				item.setLocation(deCodeUrl(info.optString("location")));
				item.setLongitude(info.optString("longitude"));
				item.setLatitude(info.optString("latitude"));
				JSONArray pics = info.optJSONArray("pic_info_list");
				// A missing pic_info_list leaves the memo with no pictures.
				for (int j = 0; pics != null && j < pics.length(); j++) {
					JSONObject pic = pics.getJSONObject(j);
					ImageUrlItem url = new ImageUrlItem();
					url.setSmall_pic_url(deCodeUrl(pic.optString("small_pic")));
					url.setBig_pic_url(deCodeUrl(pic.optString("big_pic")));
					item.getImageUrls().add(url);
				}
				list.add(item);
			}
		} catch (Exception e) {
		}
		return list;
	}
}

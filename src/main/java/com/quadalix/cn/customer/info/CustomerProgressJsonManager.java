/*
 * Turns follow-up requests into packets through onCreatePacket, and turns reply JSON into rows in
 * the SQLite store through the app's SQLite helper. A sync goes in steps. The 208 id list stores
 * placeholder rows with isGetDetail 0. A 209 request for those ids fills them in and marks them
 * read, and 210 fetches newer replies for follow-ups already known. Replies the user sends go out
 * as 212 and are stored from the temporary item on success, while 213 pushes store incoming
 * replies and raise the unread counter, which the 220 reply later overwrites with the server's
 * count. Every method swallows exceptions and returns its default value.
 */
package com.quadalix.cn.customer.info;

import android.content.Context;
import android.text.TextUtils;

import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TextLogic;

/**
 * Customer and business follow-up ("progress") protocol: builds the 201, 208, 209, 210, 212 and
 * 220 requests and parses their replies and the 213 push into the SQLite store. Contract
 * follow-ups use the same ids through CustomerJsonManager.
 */
public class CustomerProgressJsonManager extends ParentJsonManager {

	private TextLogic mText;

	public CustomerProgressJsonManager(Context context) {
		super(context);
		mText = TextLogic.getInstance();
	}

	/**
	 * Asks for the follow-up ids created after the newest one stored locally, and sends it.
	 */
	public void getJsonGetProgressIDList(int ctm_id, int business_id) {
		int user_id = mApp.getUserInfo().getUserId();
		int team_id = mApp.getUserInfo().getTeamId();
		int lastTime = mApp.getSQLiteHelper().queryCustomerProgressLastCreateTime(mApp, user_id, team_id, ctm_id, business_id);
		getJsonGetProgressIDList(ctm_id, business_id, lastTime);
	}

	/**
	 * Asks for the follow-up ids created after start_time, and sends it.
	 */
	public void getJsonGetProgressIDList(int ctm_id, int business_id, int start_time) {
		try {
			JSONObject object = new JSONObject();
			object.put("ctm_id", ctm_id);
			object.put("business_id", business_id);
			object.put("start_time", start_time);
			byte[] data = onCreatePacket(208, object.toString());
			mApp.getTcpManager().onAddSendData(true, data);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores a row without details for every listed id not stored yet. Returns is_finish_pkt.
	 */
	public int parserJsonGetProgressIDList(String json) {
		// Read before the result check, so even a failed page reports whether it was the last one.
		int is_finish_pkt = 0;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("is_finish_pkt")) {
				is_finish_pkt = object.getInt("is_finish_pkt");
			}
			// A missing result field, a result of 20000 or more, or a missing list all skip
			// storing.
			if (!object.isNull("result") && object.getInt("result") < 20000 && !object.isNull("progress_info_list")) {
				int user_id = mApp.getUserInfo().getUserId();
				int team_id = mApp.getUserInfo().getTeamId();
				// These top-level ids are the fallback for entries that carry none. optInt gives 0
				// when the key is absent.
				int ctm_id = object.optInt("ctm_id");
				int business_id = object.optInt("business_id");

				JSONArray array = object.getJSONArray("progress_info_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject mPerson = array.getJSONObject(i);
					if (!mPerson.isNull("pro_log_id")) {
						int pro_id = mPerson.getInt("pro_log_id");
						CustomerProgressData item = mApp.getSQLiteHelper().queryCustomerProgressItem(mApp, user_id, team_id, pro_id);
						// Rows already stored are left untouched, so a repeated list neither
						// duplicates rows nor resets details already fetched.
						if (item == null) {
							item = new CustomerProgressData();
							item.setProId(pro_id);
							// A team-wide list names the customer and business of each entry.
							item.setCustomerId(mPerson.isNull("ctm_id") ? ctm_id : mPerson.getInt("ctm_id"));
							item.setProBusinessId(mPerson.isNull("business_id") ? business_id : mPerson.getInt("business_id"));
							if (!mPerson.isNull("create_time")) {
								item.setProCreateTime(mPerson.getInt("create_time"));
							}
							// 0 marks the row as still waiting for its details.
							// parserJsonGetProgressInfoByIDList sets the flag to 1.
							item.setIsGetDetail(0);
							mApp.getSQLiteHelper().insertCustomerProgress(mApp, user_id, team_id, item);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	/**
	 * Asks for the details of the listed follow-ups; null for an empty list.
	 */
	public byte[] getJsonGetProgressInfoByIDList(ArrayList<Integer> proIdList) {
		try {
			// A null or empty list returns null, so callers must check the result before queuing
			// it.
			if (proIdList != null && proIdList.size() > 0) {
				JSONObject object = new JSONObject();
				JSONArray array = new JSONArray();
				for (int i = 0; i < proIdList.size(); i++) {
					JSONObject item = new JSONObject();
					item.put("pro_log_id", proIdList.get(i).intValue());
					array.put(item);
				}
				object.put("progress_info_list", array);
				return onCreatePacket(209, object.toString());
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the details and replies of each follow-up. Returns is_finish_pkt.
	 */
	public int parserJsonGetProgressInfoByIDList(String json) {
		int is_finish_pkt = 0;
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("is_finish_pkt")) {
				is_finish_pkt = object.getInt("is_finish_pkt");
			}
			if (!object.isNull("result") && object.getInt("result") < 20000 && !object.isNull("progress_info_list")) {
				int user_id = mApp.getUserInfo().getUserId();
				int team_id = mApp.getUserInfo().getTeamId();

				JSONArray array = object.getJSONArray("progress_info_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject mPerson = array.getJSONObject(i);
					if (mPerson.isNull("pro_log_id")) {
						continue;
					}
					int pro_id = mPerson.getInt("pro_log_id");
					CustomerProgressData item = mApp.getSQLiteHelper().queryCustomerProgressItem(mApp, user_id, team_id, pro_id);
					// Unlike the id list parser, an existing row is updated here field by field.
					// Only keys present in the entry replace stored values.
					boolean isNew = item == null;
					if (isNew) {
						item = new CustomerProgressData();
						item.setProId(pro_id);
					}

					if (!mPerson.isNull("ctm_id")) {
						item.setCustomerId(mPerson.getInt("ctm_id"));
					}
					if (!mPerson.isNull("ctm_name")) {
						item.setCustomerName(deCodeUrl(mPerson.getString("ctm_name")));
					}
					if (!mPerson.isNull("business_id")) {
						item.setProBusinessId(mPerson.getInt("business_id"));
					}
					if (!mPerson.isNull("business_name")) {
						item.setProBusinessName(deCodeUrl(mPerson.getString("business_name")));
					}
					if (!mPerson.isNull("creator")) {
						item.setProSubmitterId(mPerson.getInt("creator"));
					}
					if (!mPerson.isNull("creator_name")) {
						item.setProSubmitterName(deCodeUrl(mPerson.getString("creator_name")));
					}
					if (!mPerson.isNull("creator_head")) {
						item.setProSubmitterHead(deCodeUrl(mPerson.getString("creator_head")));
					}
					if (!mPerson.isNull("title")) {
						item.setProLebel(deCodeUrl(mPerson.getString("title")));
					}
					if (!mPerson.isNull("content")) {
						item.setProContent(deCodeUrl(mPerson.getString("content")));
					}
					if (!mPerson.isNull("voice_url")) {
						String voice_url = deCodeUrl(mPerson.getString("voice_url"));
						item.setProAudioPath(voice_url);
						// A follow-up with a voice file is an audio message (type 1).
						item.setProMsgType(TextUtils.isEmpty(voice_url) ? 0 : 1);
					}
					if (!mPerson.isNull("vseconds")) {
						item.setProAudioTimeLen(mPerson.getInt("vseconds"));
					}
					if (!mPerson.isNull("longitude")) {
						item.setProLongitude(deCodeUrl(mPerson.getString("longitude")));
					}
					if (!mPerson.isNull("latitude")) {
						item.setProLatitude(deCodeUrl(mPerson.getString("latitude")));
					}
					if (!mPerson.isNull("detailed_address")) {
						item.setProLocationStr(deCodeUrl(mPerson.getString("detailed_address")));
					}

					// The picture list is replaced, so a repeated entry does not double it.
					item.getProImgUrls().clear();
					if (!mPerson.isNull("pic_info_list")) {
						JSONArray pic_info_list = mPerson.getJSONArray("pic_info_list");
						for (int j = 0; j < pic_info_list.length(); j++) {
							JSONObject pic_info = pic_info_list.getJSONObject(j);
							ImageUrlItem iui = new ImageUrlItem();
							if (!pic_info.isNull("small_pic")) {
								iui.setSmall_pic_url(deCodeUrl(pic_info.getString("small_pic")));
							}
							if (!pic_info.isNull("big_pic")) {
								iui.setBig_pic_url(deCodeUrl(pic_info.getString("big_pic")));
							}
							item.addProImgUrls(iui);
						}
					}

					if (!mPerson.isNull("create_time")) {
						item.setProCreateTime(mPerson.getInt("create_time"));
					}
					if (!mPerson.isNull("update_time")) {
						item.setProUpdateTime(mPerson.getInt("update_time"));
					}

					// Once its details arrive, a follow-up counts as read and complete.
					item.setIsRead(1);
					item.setIsGetDetail(1);
					// The earlier lookup decides between insert and update, which keeps one row
					// per pro_log_id.
					if (isNew) {
						mApp.getSQLiteHelper().insertCustomerProgress(mApp, user_id, team_id, item);
					} else {
						mApp.getSQLiteHelper().updateCustomerProgress(mApp, user_id, team_id, item);
					}

					// Replies are stored after the follow-up row and linked to it by pro_id.
					if (!mPerson.isNull("reply_info_list")) {
						onRevReplyInfoList(pro_id, mPerson.getJSONArray("reply_info_list"), user_id, team_id);
					}
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	/**
	 * Asks for the replies of each follow-up newer than its time; each array is {proId, lastTime}.
	 * Null for an empty list.
	 */
	public byte[] getJsonGetNewReplyProgressByIDList(ArrayList<int[]> list) {
		try {
			if (list != null && list.size() > 0) {
				JSONObject object = new JSONObject();
				JSONArray array = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					// Each array needs at least two ints. For example, {35, 1700000000} becomes
					// pro_log_id 35 with utime 1700000000.
					int[] arr = list.get(i);
					JSONObject item = new JSONObject();
					item.put("pro_log_id", arr[0]);
					item.put("utime", arr[1]);
					array.put(item);
				}
				object.put("progress_info_list", array);
				return onCreatePacket(210, object.toString());
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the new replies of each follow-up.
	 */
	public void parserJsonGetNewReplyProgressByIDList(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result") && object.getInt("result") < 20000 && !object.isNull("progress_info_list")) {
				int user_id = mApp.getUserInfo().getUserId();
				int team_id = mApp.getUserInfo().getTeamId();

				JSONArray array = object.getJSONArray("progress_info_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject mPerson = array.getJSONObject(i);
					// Entries without an id or a reply list are skipped, and the follow-up row
					// itself is never touched here.
					if (!mPerson.isNull("pro_log_id") && !mPerson.isNull("reply_info_list")) {
						onRevReplyInfoList(mPerson.getInt("pro_log_id"), mPerson.getJSONArray("reply_info_list"), user_id, team_id);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts each reply of a follow-up not stored yet and updates the others.
	 */
	private void onRevReplyInfoList(int pro_id, JSONArray reply_info_list, int user_id, int team_id) throws Exception {
		for (int j = 0; j < reply_info_list.length(); j++) {
			JSONObject reply_info = reply_info_list.getJSONObject(j);
			if (reply_info.isNull("reply_id")) {
				continue;
			}
			int reply_id = reply_info.getInt("reply_id");
			ReportReplyItem mReply = mApp.getSQLiteHelper().queryCustomerProgressReplyItem(mApp, user_id, team_id, reply_id);
			boolean isNew = mReply == null;
			if (isNew) {
				mReply = new ReportReplyItem();
				mReply.setReplyId(reply_id);
			}
			// Set for new and existing replies alike, so each reply is tied to the follow-up it
			// arrived under.
			mReply.setReportId(pro_id);

			if (!reply_info.isNull("reply_uid")) {
				mReply.setReplyerId(reply_info.getInt("reply_uid"));
			}
			if (!reply_info.isNull("reply_uname")) {
				mReply.setReplyerName(deCodeUrl(reply_info.getString("reply_uname")));
			}
			if (!reply_info.isNull("receiver_id")) {
				mReply.setReplyRecverId(reply_info.getInt("receiver_id"));
			}
			if (!reply_info.isNull("receiver_name")) {
				mReply.setReplyRecverName(deCodeUrl(reply_info.getString("receiver_name")));
			}
			if (!reply_info.isNull("reply_type")) {
				mReply.setReplyType(reply_info.getInt("reply_type"));
			}
			if (!reply_info.isNull("reply_time")) {
				mReply.setReplyTime(reply_info.getInt("reply_time"));
			}
			if (!reply_info.isNull("reply_content")) {
				mReply.setReplyContent(deCodeUrl(reply_info.getString("reply_content")));
			}

			if (isNew) {
				mApp.getSQLiteHelper().insertCustomerProgressReply(mApp, user_id, team_id, mReply);
			} else {
				mApp.getSQLiteHelper().updateCustomerProgressReply(mApp, user_id, team_id, mReply);
			}
		}
	}

	/**
	 * Replies to one follow-up; client_flag keys the temporary reply item until the answer comes.
	 */
	public byte[] getJsonReplyProgress(int ctm_id, int business_id, int pro_id, int receiver,
			String content, int reply_type, int client_flag) {
		try {
			JSONObject object = new JSONObject();
			object.put("ctm_id", ctm_id);
			object.put("business_id", business_id);
			object.put("pro_log_id", pro_id);
			object.put("receiver", receiver);
			// Text fields are URL-encoded when sent; the parsers decode received text with
			// deCodeUrl.
			object.put("reply_content", mText.enCodeUrl(content));
			object.put("reply_type", reply_type);
			object.put("client_flag", client_flag);
			return onCreatePacket(212, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the sent reply on success. Returns {proId, ctm_id, business_id}, where proId is -2
	 * for the team space limit, -3 for a deleted follow-up and -1 for other failures.
	 */
	public int[] parserJsonReplyProgress(String json) {
		// Starts as failure -1 with zero ids. The ids are filled before the result check, so a
		// failure still names the customer and business.
		int[] arr = new int[] { -1, 0, 0 };
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			arr[1] = object.optInt("ctm_id");
			arr[2] = object.optInt("business_id");
			// A missing result becomes 20000, which matches none of the branches and leaves -1.
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000) {
				int pro_id = object.getInt("pro_log_id");
				// The temporary reply built before sending, keyed by client_flag, is completed
				// with the server's id and time and stored with status 0.
				ReportReplyItem mReply = mApp.getReportDataManger().getTempReplyData(object.getInt("client_flag"));
				mReply.setReportId(pro_id);
				if (!object.isNull("reply_id")) {
					mReply.setReplyId(object.getInt("reply_id"));
				}
				if (!object.isNull("last_reply_time")) {
					mReply.setReplyTime(object.getInt("last_reply_time"));
				}
				mReply.setReplyStatus(0);
				mApp.getSQLiteHelper().insertCustomerProgressReply(mApp, mApp.getUserInfo().getUserId(),
						mApp.getUserInfo().getTeamId(), mReply);
				arr[0] = pro_id;
			} else if (result == 20048) {
				arr[0] = -2;
			} else if (result == 20047) {
				arr[0] = -3;
			}
		} catch (Exception e) {
		}
		return arr;
	}

	/**
	 * Stores a reply pushed while online, addressed to the current user, and counts it as unread.
	 * Returns {pro_log_id, ctm_id, business_id}.
	 */
	public int[] parserJsonOnlineReceiveReplyProgress(String json) {
		// All zeros come back when pro_log_id or reply_id is missing.
		int[] arr = new int[3];
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("pro_log_id") && !object.isNull("reply_id")) {
				arr[0] = object.getInt("pro_log_id");
				arr[1] = object.optInt("ctm_id");
				arr[2] = object.optInt("business_id");

				int user_id = mApp.getUserInfo().getUserId();
				int team_id = mApp.getUserInfo().getTeamId();

				ReportReplyItem mReply = new ReportReplyItem();
				mReply.setReportId(arr[0]);
				mReply.setReplyId(object.getInt("reply_id"));
				mReply.setReplyStatus(0);
				if (!object.isNull("sender_id")) {
					mReply.setReplyerId(object.getInt("sender_id"));
				}
				if (!object.isNull("sender_name")) {
					mReply.setReplyerName(deCodeUrl(object.getString("sender_name")));
				}
				// The receiver is always the current user, taken from the user info rather than
				// from the JSON.
				mReply.setReplyRecverId(user_id);
				mReply.setReplyRecverName(mApp.getUserInfo().getNick_name());
				if (!object.isNull("update_time")) {
					mReply.setReplyTime(object.getInt("update_time"));
				}
				if (!object.isNull("reply_content")) {
					mReply.setReplyContent(deCodeUrl(object.getString("reply_content")));
				}
				if (!object.isNull("reply_type")) {
					mReply.setReplyType(object.getInt("reply_type"));
				}

				// Only a reply not already stored is inserted, added to the newly-reply table and
				// counted. A duplicate push changes nothing.
				if (mApp.getSQLiteHelper().queryCustomerProgressReplyItem(mApp, user_id, team_id, mReply.getReplyId()) == null) {
					mApp.getSQLiteHelper().insertCustomerProgressReply(mApp, user_id, team_id, mReply);
					mApp.getSQLiteHelper().insertCustomerProgressNewlyReply(mApp, user_id, team_id, mReply);
					mApp.getUserInfo().setUnread_ctm_count(mApp.getUserInfo().getUnread_ctm_count() + 1);
				}
			}
		} catch (Exception e) {
		}
		return arr;
	}

	/**
	 * Creates a follow-up of a customer (business_id 0) or of a business. Pictures may be null.
	 */
	public byte[] getJsonCreateCustomerProgress(int ctm_id, int business_id, String title, String content,
			String longitude, String latitude, String detailed_address, ArrayList<ImageUrlItem> picList,
			String voice_url, int vseconds) {
		try {
			JSONObject object = new JSONObject();
			object.put("ctm_id", ctm_id);
			object.put("business_id", business_id);
			object.put("title", mText.enCodeUrl(title));
			object.put("content", mText.enCodeUrl(content));
			object.put("longitude", mText.enCodeUrl(longitude));
			object.put("latitude", mText.enCodeUrl(latitude));
			object.put("detailed_address", mText.enCodeUrl(detailed_address));
			object.put("voice_url", mText.enCodeUrl(voice_url));
			object.put("vseconds", vseconds);
			// Without pictures, the pic_info_list key is left out entirely.
			if (picList != null && picList.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < picList.size(); i++) {
					ImageUrlItem item = picList.get(i);
					JSONObject pic = new JSONObject();
					pic.put("small_pic", mText.enCodeUrl(item.getSmall_pic_url()));
					pic.put("big_pic", mText.enCodeUrl(item.getBig_pic_url()));
					array.put(pic);
				}
				object.put("pic_info_list", array);
			}
			return onCreatePacket(201, object.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the new follow-up id on success, -2 for the team space limit and -1 otherwise.
	 */
	public int parserCreateCustomerProgress(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			// A missing result is treated as 20000 and yields -1.
			int result = object.isNull("result") ? 20000 : object.getInt("result");
			if (result < 20000) {
				return object.getInt("pro_log_id");
			} else if (result == 20048) {
				return -2;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Asks for the number of unread follow-up replies.
	 */
	public byte[] getJsonGetCustomerBusinessUnreadNum() {
		byte[] result = null;
		try {
			// This request has an empty body.
			result = onCreatePacket(220, "");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Overwrites the unread count that parserJsonOnlineReceiveReplyProgress raises locally.
	 */
	public void parserJsonGetCustomerBusinessUnreadNum(String json) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if (!object.isNull("result") && object.getInt("result") < 20000 && !object.isNull("unread_ctm_count")) {
				mApp.getUserInfo().setUnread_ctm_count(object.getInt("unread_ctm_count"));
			}
		} catch (Exception e) {
		}
	}
}

package com.quadalix.cn.customer;

import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.InfoProgressItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.imageloader.ImageUrlItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

/**
 * Parses server JSON replies about contract progress entries and their replies into the local
 * SQLite store, and builds outgoing request packets. Every parser swallows all exceptions, so a
 * bad packet stops processing at the failing element and keeps whatever was already written.
 */
public class CustomerJsonManager {

	private TeamApplication mApp;

	private ClientAPI mApi;

	private TextLogic mText;

	public int onRevGetProgressInfoByIDList(String json) {
		int is_finish_pkt = 0;
		try {
			// A top-level value that is not a JSON object makes this cast throw. The method then
			// returns 0, as it does when "is_finish_pkt" is absent.
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
			if (!object.isNull("is_finish_pkt")) {
				is_finish_pkt = object.getInt("is_finish_pkt");
			}

			if (!object.isNull("result")) {
				int ret = object.getInt("result");
				// Only results below 20000 are processed. Any other result leaves stored data
				// untouched but still returns the parsed "is_finish_pkt".
				if(ret < 20000){
					int user_id = mApp.getUserInfo().getUserId();
					int team_id = mApp.getUserInfo().getTeamId();

					if (!object.isNull("progress_info_list")) {
						JSONArray array = object.getJSONArray("progress_info_list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject mPerson = array.getJSONObject(i);

							// Entries without both ids are skipped. Otherwise an existing stored
							// row is reused, so fields absent from the packet keep their stored
							// values.
							if (!mPerson.isNull("pro_log_id") && !mPerson.isNull("contract_id")) {
								int pro_id = mPerson.getInt("pro_log_id");
								int con_id = mPerson.getInt("contract_id");

								InfoProgressItem mItem = mApp.getSQLiteHelper().queryContractProgressItem(mApp, user_id, team_id, pro_id);
								if (mItem == null) {
									mItem = new InfoProgressItem();
								}

								if (!mPerson.isNull("creator")) {
									int creator = mPerson.getInt("creator");
									mItem.setSubmit_id(creator);
								}
								if (!mPerson.isNull("creator_name")) {
									String creator_name = mPerson.getString("creator_name");
									creator_name = TextLogic.getIntent().deCodeUrl(creator_name);
									mItem.setSubmit_name(creator_name);
								}
								if (!mPerson.isNull("creator_head")) {
									String creator_head = mPerson.getString("creator_head");
									creator_head = TextLogic.getIntent().deCodeUrl(creator_head);
									mItem.setSubmit_head(creator_head);
								}

								if (!mPerson.isNull("title")) {
									String title = mPerson.getString("title");
									title = TextLogic.getIntent().deCodeUrl(title);
									mItem.setLebel(title);
								}

								if (!mPerson.isNull("content")) {
									String content = mPerson.getString("content");
									content = TextLogic.getIntent().deCodeUrl(content);
									mItem.setContent(content);
								}

								if (!mPerson.isNull("voice_url")) {
									String voice_url = mPerson.getString("voice_url");
									voice_url = TextLogic.getIntent().deCodeUrl(voice_url);
									mItem.setVoice_url(voice_url);
								}

								if (!mPerson.isNull("vseconds")) {
									int vseconds = mPerson.getInt("vseconds");
									mItem.setVseconds(vseconds);
								}

								if (!mPerson.isNull("longitude")) {
									String longitude = mPerson.getString("longitude");
									longitude = TextLogic.getIntent().deCodeUrl(longitude);
									// An unparseable coordinate is stored as 0 rather than
									// aborting the whole packet.
									try {
										mItem.setLongitude(Double.valueOf(longitude));
									} catch (NumberFormatException e) {
										mItem.setLongitude(0d);
									}
								}

								if (!mPerson.isNull("latitude")) {
									String latitude = mPerson.getString("latitude");
									latitude = TextLogic.getIntent().deCodeUrl(latitude);
									try {
										mItem.setLatitude(Double.valueOf(latitude));
									} catch (NumberFormatException e) {
										mItem.setLatitude(0d);
									}
								}

								if (!mPerson.isNull("detailed_address")) {
									String addr = mPerson.getString("detailed_address");
									addr = TextLogic.getIntent().deCodeUrl(addr);
									mItem.setAddr(addr);
								}

								// The stored image list is replaced, not merged. Receiving the
								// same entry twice does not duplicate images, and an entry without
								// "pic_info_list" ends up with no images.
								mItem.clearImageList();
								if (!mPerson.isNull("pic_info_list")) {
									JSONArray pic_info_list = mPerson.getJSONArray("pic_info_list");
									for (int j = 0; j < pic_info_list.length(); j++) {
										JSONObject pic_info = pic_info_list.getJSONObject(j);
										ImageUrlItem iui = new ImageUrlItem();
										if (!pic_info.isNull("small_pic")) {
											String small_pic = pic_info.getString("small_pic");
											small_pic = TextLogic.getIntent().deCodeUrl(small_pic);
											iui.setSmall_pic_url(small_pic);
										}
										if (!pic_info.isNull("big_pic")) {
											String big_pic = pic_info.getString("big_pic");
											big_pic = TextLogic.getIntent().deCodeUrl(big_pic);
											iui.setBig_pic_url(big_pic);
										}
										mItem.addImageList(iui);
									}
								}

								if (!mPerson.isNull("create_time")) {
									long create_time = mPerson.getLong("create_time");
									mItem.setCreate_time(create_time);
								}

								// Marks the entry as fully fetched. The stub rows written by
								// onRevGetProgressIDList carry 0 here until this method fills them
								// in.
								mItem.setIsRead(1);
								mItem.setIsGetDetail(1);
								// A pro_id of 0 means no stored row was found, so the ids are set
								// and the row inserted; otherwise the existing row is updated.
								if (mItem.getPro_id() == 0) {

									mItem.setPro_id(pro_id);
									mItem.setCon_id(con_id);
									mApp.getSQLiteHelper().insertContractProgress(mApp, user_id, team_id, mItem);

								}else {

									mApp.getSQLiteHelper().updateContractProgress(mApp, user_id, team_id, mItem);

								}
								if (!mPerson.isNull("reply_info_list")) {
									JSONArray reply_info_list = mPerson.getJSONArray("reply_info_list");

									for (int j = 0; j < reply_info_list.length(); j++) {
										JSONObject reply_info = reply_info_list.getJSONObject(j);
										if (!reply_info.isNull("reply_id")) {
											int reply_id = reply_info.getInt("reply_id");

											ReportReplyItem mReply = mApp.getSQLiteHelper().queryContractProgressReplyItem
													(mApp, user_id, team_id, reply_id);
											if (mReply == null) {
												mReply = new ReportReplyItem();
											}

											if (!reply_info.isNull("reply_uid")) {
												int reply_uid = reply_info.getInt("reply_uid");
												mReply.setReplyerId(reply_uid);
											}

											if (!reply_info.isNull("reply_uname")) {
												String reply_uname = reply_info.getString("reply_uname");
												reply_uname = TextLogic.getIntent().deCodeUrl(reply_uname);
												mReply.setReplyerName(reply_uname);
											}

											if (!reply_info.isNull("receiver_id")) {
												int receiver_id = reply_info.getInt("receiver_id");
												mReply.setReplyRecverId(receiver_id);
											}

											if (!reply_info.isNull("receiver_name")) {
												String receiver_name = reply_info.getString("receiver_name");
												receiver_name = TextLogic.getIntent().deCodeUrl(receiver_name);
												mReply.setReplyRecverName(receiver_name);
											}

											if (!reply_info.isNull("reply_type")) {
												int reply_type = reply_info.getInt("reply_type");
												mReply.setReplyType(reply_type);
											}

											if (!reply_info.isNull("reply_time")) {
												int reply_time = reply_info.getInt("reply_time");
												mReply.setReplyTime(reply_time);
											}

											if (!reply_info.isNull("reply_content")) {
												String reply_content = reply_info.getString("reply_content");
												reply_content = TextLogic.getIntent().deCodeUrl(reply_content);
												mReply.setReplyContent(reply_content);
											}

											// Each reply is linked to its progress entry, whatever
											// report id a stored copy held before.
											mReply.setReportId(pro_id);

											if (mReply.getReplyId() == 0) {
												mReply.setReplyId(reply_id);
											}

											mApp.getSQLiteHelper().insertContractProgressReply
													(mApp, user_id, team_id, mReply);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Returns the server's "is_finish_pkt" value, or 0 when it is missing.
		return is_finish_pkt;
	}

	public void onRevGetNewReplyProgressByIDList(String json) {
		try {
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
			if (!object.isNull("result")) {
				int ret = object.getInt("result");

				if (ret < 20000 && !object.isNull("progress_info_list")) {
					JSONArray info_array = object.getJSONArray("progress_info_list");

					int user_id = mApp.getUserInfo().getUserId();
					int team_id = mApp.getUserInfo().getTeamId();

					for (int i = 0; i < info_array.length(); i++) {
						JSONObject mPerson = info_array.getJSONObject(i);

						if (!mPerson.isNull("pro_log_id") && !mPerson.isNull("reply_info_list")) {
							int pro_log_id = mPerson.getInt("pro_log_id");
							JSONArray reply_array = mPerson.getJSONArray("reply_info_list");
							for (int j = 0; j < reply_array.length(); j++) {
								JSONObject mPerson1 = reply_array.getJSONObject(j);
								if (!mPerson1.isNull("reply_id")) {
									int reply_id = mPerson1.getInt("reply_id");

									ReportReplyItem mItem = mApp.getSQLiteHelper().queryContractProgressReplyItem
											(mApp, user_id, team_id, reply_id);
									if (mItem == null) {
										mItem = new ReportReplyItem();
									}

									// The reply is re-linked to the progress entry it arrived
									// under before being written.
									mItem.setReportId(pro_log_id);

									if (!mPerson1.isNull("reply_uid")) {
										int replyer_id = mPerson1.getInt("reply_uid");
										mItem.setReplyerId(replyer_id);
									}
									if (!mPerson1.isNull("reply_uname")) {
										String replyer_name = mPerson1.getString("reply_uname");
										replyer_name = TextLogic.getIntent().deCodeUrl(replyer_name);
										mItem.setReplyerName(replyer_name);
									}
									if (!mPerson1.isNull("receiver_id")) {
										int recver_id = mPerson1.getInt("receiver_id");
										mItem.setReplyRecverId(recver_id);
									}
									if (!mPerson1.isNull("receiver_name")) {
										String recver_name = mPerson1.getString("receiver_name");
										recver_name = TextLogic.getIntent().deCodeUrl(recver_name);
										mItem.setReplyRecverName(recver_name);
									}
									if (!mPerson1.isNull("reply_type")) {
										int reply_type = mPerson1.getInt("reply_type");
										mItem.setReplyType(reply_type);
									}
									if (!mPerson1.isNull("reply_time")) {
										int reply_time = mPerson1.getInt("reply_time");
										mItem.setReplyTime(reply_time);
									}
									if (!mPerson1.isNull("reply_content")) {
										String reply_content = mPerson1.getString("reply_content");
										reply_content = TextLogic.getIntent().deCodeUrl(reply_content);
										mItem.setReplyContent(reply_content);
									}

									// A reply id of 0 means the lookup found nothing, so the row
									// is inserted; otherwise the stored row is updated with the
									// merged fields.
									if (mItem.getReplyId() == 0) {
										mItem.setReplyId(reply_id);

										mApp.getSQLiteHelper().insertContractProgressReply
												(mApp, user_id, team_id, mItem);

									}else {

										mApp.getSQLiteHelper().updateContractProgressReply
												(mApp, user_id, team_id, mItem);

									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
		}
	}

	public void onRevGetProgressIDList(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);

			JSONObject object = (JSONObject) jsonParser.nextValue();
			if (!object.isNull("result")  && !object.isNull("contract_id")) {
				int ret = object.getInt("result");
				int con_id = object.getInt("contract_id");

				int user_id = mApp.getUserInfo().getUserId();
				int team_id = mApp.getUserInfo().getTeamId();

				if (ret < 20000 && !object.isNull("progress_info_list")) {
					JSONArray info_array = object.getJSONArray("progress_info_list");

					for (int i = 0; i < info_array.length(); i++) {
						JSONObject mPerson = info_array.getJSONObject(i);

						// Only ids not yet stored get a stub row with IsGetDetail 0. Rows that
						// already exist are left as they are, including their detail flag.
						if (!mPerson.isNull("pro_log_id") && !mPerson.isNull("create_time")) {
							int pro_log_id = mPerson.getInt("pro_log_id");
							int create_time = mPerson.getInt("create_time");

							InfoProgressItem mItem = mApp.getSQLiteHelper().queryContractProgressItem(mApp, user_id, team_id, pro_log_id);
							if (mItem == null) {
								mItem = new InfoProgressItem();
								mItem.setPro_id(pro_log_id);
								mItem.setCon_id(con_id);
								mItem.setCreate_time(create_time);
								mItem.setIsGetDetail(0);
								mApp.getSQLiteHelper().insertContractProgress(mApp, user_id, team_id, mItem);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void onRevGetUnreadReplyProgressList(String json) {
		try {
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
			if (!object.isNull("result") && !object.isNull("contract_id")) {
				int ret = object.getInt("result");
				int con_id = object.getInt("contract_id");
				// Unread replies are written only when the newly-reply lookup finds no stored
				// entry for the reply id.
				if (ret < 20000 && !object.isNull("unread_msg_list")) {
					JSONArray reply_info_list = object.getJSONArray("unread_msg_list");

					int user_id = mApp.getUserInfo().getUserId();
					int team_id = mApp.getUserInfo().getTeamId();

					for (int i = 0; i < reply_info_list.length(); i++) {
						JSONObject reply_info = reply_info_list.getJSONObject(i);
						ReportReplyItem mItem = new ReportReplyItem();
						if (!reply_info.isNull("pro_log_id") && !reply_info.isNull("reply_id")) {
							int pro_id = reply_info.getInt("pro_log_id");
							int reply_id = reply_info.getInt("reply_id");
							ReportReplyItem mItem2 = mApp.getSQLiteHelper().
									queryContractProgressReplyNewlyItem(mApp, user_id, team_id, reply_id);
							if (mItem2 == null) {
								mItem2 = new ReportReplyItem();
							}

							mItem2.setReportId(pro_id);

							if (!reply_info.isNull("reply_uid")) {
								int replyer_id = reply_info.getInt("reply_uid");
								mItem.setReplyerId(replyer_id);
							}
							if (!reply_info.isNull("reply_uid")) {
								int replyer_id = reply_info.getInt("reply_uid");
								mItem.setReplyerId(replyer_id);
							}
							if (!reply_info.isNull("reply_uname")) {
								String replyer_name = reply_info.getString("reply_uname");
								replyer_name = TextLogic.getIntent().deCodeUrl(replyer_name);
								mItem.setReplyerName(replyer_name);
							}
							if (!reply_info.isNull("reply_time")) {
								int reply_time = reply_info.getInt("reply_time");
								mItem.setReplyTime(reply_time);
							}
							if (!reply_info.isNull("reply_content")) {
								String reply_content = reply_info.getString("reply_content");
								reply_content = TextLogic.getIntent().deCodeUrl(reply_content);
								mItem.setReplyContent(reply_content);
							}

							if (mItem2.getReplyId() == 0) {
								mItem2.setReplyId(reply_id);

								mApp.getSQLiteHelper().insertContractProgressNewlyReply
										(mApp, user_id, team_id, con_id, mItem);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles a reply pushed while online. The current user is always recorded as the receiver.
	 */
	public void onRevOnlineReceiveReplyProgress(String json)  {

		try {
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
			// All three ids are required; otherwise nothing is stored and no counter changes.
			if (!object.isNull("contract_id") && !object.isNull("pro_log_id") && !object.isNull("reply_id")) {

				int user_id = mApp.getUserInfo().getUserId();
				int team_id = mApp.getUserInfo().getTeamId();

				int con_id = object.getInt("contract_id");
				int pro_id = object.getInt("pro_log_id");
				int reply_id = object.getInt("reply_id");

				ReportReplyItem mItem = new ReportReplyItem();

				mItem.setReportId(pro_id);
				mItem.setReplyStatus(0);
				mItem.setReplyId(reply_id);

				if (!object.isNull("sender_id")) {
					int sender_id = object.getInt("sender_id");
					mItem.setReplyerId(sender_id);
				}
				if (!object.isNull("sender_name")) {
					String sender_name = object.getString("sender_name");
					sender_name = TextLogic.getIntent().deCodeUrl(sender_name);
					mItem.setReplyerName(sender_name);
				}
				mItem.setReplyRecverId(user_id);
				mItem.setReplyRecverName(mApp.getUserInfo().getNick_name());

				if (!object.isNull("update_time")) {
					int update_time = object.getInt("update_time");
					mItem.setReplyTime(update_time);
				}
				if (!object.isNull("reply_content")) {
					String reply_content = object.getString("reply_content");
					reply_content = TextLogic.getIntent().deCodeUrl(reply_content);
					mItem.setReplyContent(reply_content);
				}
				if (!object.isNull("reply_type")) {
					int reply_type = object.getInt("reply_type");
					mItem.setReplyType(reply_type);
				}

				ContractItem mContractItem = new ContractItem();
				mContractItem.setCon_id(con_id);
				// The unread count is raised in the database and in the in-memory contract map
				// separately. Both must be updated to stay in step.
				mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, mContractItem);

				int unread = mContractItem.getUnread() + 1;
				mApp.getSQLiteHelper().updateContractInfoSize(mApp, team_id, user_id, con_id, unread);

				mApp.getSQLiteHelper().insertContractProgressNewlyReply
						(mApp, user_id, team_id, con_id, mItem);

				// If the contract map has no entry for con_id, the call below throws. The
				// exception handler then ends the method after the database writes above have
				// already happened.
				mContractItem = mApp.getCustomerData().getContractMap(con_id);
				int unread2 = mContractItem.getUnread() + 1;
				mContractItem.setUnread(unread2);

				// Without "last_reply_time" the reply goes only into the newly-reply table and not
				// into the progress reply table.
				if (!object.isNull("last_reply_time")) {
					long last_reply_time = object.getLong("last_reply_time");
					long time = mApp.getSQLiteHelper().queryContractProgressLastCreateTime
							(mApp, user_id, team_id, con_id);
					// If the server's last reply is newer than the latest locally stored create
					// time, the progress entry is refetched instead of storing this single reply.
					// Example: stored time 100 and last_reply_time 150 send one request pair
					// {pro_id, 100}; a stored time of 150 or more stores the reply directly.
					if (time < last_reply_time) {
						ArrayList<long[]> mList = new ArrayList<long[]>();
						long[] arr= new long[2];
						arr[0] = pro_id;
						arr[1] = time;
						mList.add(arr);
						byte[] buffer = getJsonGetNewReplyProgressByIDList(1, mList);
						mApp.getTcpManager().onAddSendData(true, buffer);
					}else {
						mApp.getSQLiteHelper().insertContractProgressReply
								(mApp, user_id, team_id, mItem);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds packet type 525 with URL-encoded fields. Returns null if packet creation fails or any
	 * step throws.
	 */
	public byte[] onReplaceCustomerInfo(String ctm_name, String contacter, String ctt_mobile) {
		try {
			JSONObject object = new JSONObject();
			object.put("ctm_name", mText.enCodeUrl(ctm_name));
			object.put("contacter", mText.enCodeUrl(contacter));
			object.put("ctt_mobile", mText.enCodeUrl(ctt_mobile));
			OUT_REQUEST_DATA out_data = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out_data, 525, object.toString())) {
				return out_data.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}
}

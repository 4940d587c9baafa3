package com.quadalix.cn.customer;

import com.quadalix.cn.customer.business.funnel.SaleFunnelData;
import com.quadalix.cn.customer.business.funnel.SaleFunnelItem;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.dashboard.BoardData;
import com.quadalix.cn.customer.dashboard.BoardItem;
import com.quadalix.cn.customer.dashboard.trend.NewData;
import com.quadalix.cn.customer.dashboard.trend.NewInfo;
import com.quadalix.cn.customer.dashboard.trend.NewItem;
import com.quadalix.cn.customer.dashboard.trend.PerData;
import com.quadalix.cn.customer.dashboard.trend.PerInfo;
import com.quadalix.cn.customer.dashboard.trend.PerItem;
import com.quadalix.cn.customer.targetchart.TargetData;
import com.quadalix.cn.customer.targetchart.TargetItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
import org.talbenor.logic.TransToSpellLogic;

/**
 * Turns JSON replies into the app's customer, target, dashboard, trend and funnel data, and builds
 * request packets through mApi. Every method catches all exceptions: parsers stop silently,
 * builders return null, and onRevGetDashboardStatisticalData returns its current flag.
 */
public class CustomerJsonManager {

	private TeamApplication mApp;
	private TextLogic mText;
	private ClientAPI mApi;

	public void onRevGetCustomerClueInfo(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			// A reply whose top level is not a JSON object throws ClassCastException here, and the
			// catch drops the reply without any change.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// isNull is true both for an absent key and for an explicit JSON null. Either case
			// leaves the matching field unchanged, and the same test guards every optional key in
			// this class.
			if (!person.isNull("result")) {
				int back = person.getInt("result");
				// Only result codes below 20000 are handled. Any higher code returns without
				// touching the cached clue or the database.
				if (back < 20000) {
					if (!person.isNull("clue_id")) {
						int clue_id = person.getInt("clue_id");
						ClueItem mItem = mApp.getCustomerData().getClueMap(clue_id);
						if (!person.isNull("clue_name")) {
							String clue_name = person.getString("clue_name");
							// Every string taken from a reply is passed through mText.deCodeUrl
							// before it is stored.
							clue_name = mText.deCodeUrl(clue_name);
							mItem.setClue_name(clue_name);
							// The getSpells result is read at indexes 0 and 1. A shorter array
							// throws and ends the update before any database write.
							String[] sprll = TransToSpellLogic.getInstance()
									.getSpells(clue_name);
							mItem.setSprll1(sprll[0]);
							mItem.setSprll2(sprll[1]);
						}
						// Leader id, leader name and department are set together only when all
						// three keys are present. Otherwise none of them changes.
						if (!person.isNull("leader")
								&& !person.isNull("leader_name")
								&& !person.isNull("ldepid")) {
							mItem.setLeader_id(person.getInt("leader"));
							String name = person.getString("leader_name");
							name = mText.deCodeUrl(name);
							mItem.setLeader_name(name);
							mItem.setDepid(person.getInt("ldepid"));
						}
						if (!person.isNull("clue_status")) {
							mItem.setStatus(person.getInt("clue_status"));
						}
						if (!person.isNull("clue_busi")) {
							String clue_busi = person.getString("clue_busi");
							clue_busi = mText.deCodeUrl(clue_busi);
							mItem.setBusiness(clue_busi);
						}
						if (!person.isNull("clue_province")) {
							String province = person.getString("clue_province");
							province = mText.deCodeUrl(province);
							mItem.setProvince(province);
						}
						if (!person.isNull("clue_city")) {
							String city = person.getString("clue_city");
							city = mText.deCodeUrl(city);
							mItem.setCity(city);
						}
						if (!person.isNull("clue_addr")) {
							String addr = person.getString("clue_addr");
							addr = mText.deCodeUrl(addr);
							mItem.setAddress(addr);
						}
						if (!person.isNull("clue_note")) {
							String note = person.getString("clue_note");
							note = mText.deCodeUrl(note);
							mItem.setNote(note);
						}
						if (!person.isNull("contacter_info_list")) {
							JSONArray info_list = person
									.getJSONArray("contacter_info_list");
							for (int i = 0; i < info_list.length(); i++) {
								JSONObject mPerson = info_list.getJSONObject(i);
								if (!mPerson.isNull("ctt_id")) {
									int ctt_id = mPerson.getInt("ctt_id");
									mItem.getConItem()
											.setContacter_id(ctt_id);
									if (!mPerson.isNull("contacter")) {
										String contacter = mPerson
												.getString("contacter");
										contacter = mText.deCodeUrl(contacter);
										String[] sprll = TransToSpellLogic
												.getInstance().getSpells(
														contacter);
										mItem.getConItem().setSprll1(sprll[0]);
										mItem.getConItem().setSprll2(sprll[1]);
										mItem.getConItem().setContacter_name(
												contacter);
									}
									if (!mPerson.isNull("ctt_job")) {
										String ctt_job = mPerson
												.getString("ctt_job");
										ctt_job = mText.deCodeUrl(ctt_job);
										mItem.getConItem().setJob(ctt_job);
									}
									if (!mPerson.isNull("ctt_tele")) {
										String ctt_tele = mPerson
												.getString("ctt_tele");
										ctt_tele = mText.deCodeUrl(ctt_tele);
										mItem.getConItem().setTele(ctt_tele);
									}
									if (!mPerson.isNull("ctt_mobile")) {
										String ctt_mobile = mPerson
												.getString("ctt_mobile");
										ctt_mobile = mText.deCodeUrl(ctt_mobile);
										mItem.getConItem().setMobile(
												ctt_mobile);
									}
									// Only the first entry that carries ctt_id is applied. Later
									// contacters in contacter_info_list are skipped, and entries
									// without ctt_id before it are passed over.
									break;
								}
							}
						}
						// Both database writes come after all parsing. An exception anywhere above
						// skips them, but fields already set on mItem keep their new values, so
						// memory and SQLite can then differ until the next successful reply.
						int team_id = mApp.getUserInfo().getTeamId();
						int user_id = mApp.getUserInfo().getUserId();
						mApp.getSQLiteHelper().updateClueInfo(mApp, team_id,
								user_id, mItem);
						mApp.getSQLiteHelper().updateClueContacterList(mApp,
								team_id, user_id, clue_id, mItem.getConItem());
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	public byte[] getJsonGetSaleObjectiveList(long start_time, long end_time) {
		byte[] bs = null;
		try {
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			// Returns null when onCreatePacket reports failure or the JSON cannot be built.
			// Otherwise the packet bytes are returned.
			if (mApi.onCreatePacket(outData, 346, person.toString())) {
				bs = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {

		}
		return bs;
	}

	public void onRevGetSaleObjectiveList(String result, TargetData mTargetData) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt")
					&& !person.isNull("is_finish_pkt")) {
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int is_first_pkt = person.getInt("is_first_pkt");
				int is_finish_pkt = person.getInt("is_finish_pkt");
				// Packets for a period other than the one mTargetData holds are dropped. A reply
				// to an older request therefore cannot mix into the current range.
				if (mTargetData.getStart_time() == start_time
						&& mTargetData.getEnd_time() == end_time) {
					// Only the first packet of a series clears earlier results. Every later packet
					// adds to or overwrites what is already there, so packets must arrive for one
					// range at a time.
					if (is_first_pkt == 1) {
						mTargetData.clearTargetMap();
					}
					if (!person.isNull("objective_list")) {
						JSONArray jsonArray = person
								.getJSONArray("objective_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							if (!object.isNull("user_id")
									&& !object.isNull("dep_id")) {
								int user_id = object.getInt("user_id");
								int dep_id = object.getInt("dep_id");
								TargetItem item = mTargetData
										.getTargetMap(user_id);
								item.setDid(dep_id);
								if (!object.isNull("user_name")) {
									String user_name = object
											.getString("user_name");
									user_name = mText.deCodeUrl(user_name);
									item.setUserName(user_name);
								}
								if (!object.isNull("objective")) {
									double target = object
											.getDouble("objective");
									item.setTarget(target);
								}
								// Called only for its effect. The returned value is not used.
								mTargetData.getUserList(user_id);
							}
						}
					}
					// A user can appear in both lists. Both loops write into the item returned for
					// the same user_id, so objective and complete end up on one item whichever
					// list carries them.
					if (!person.isNull("complete_list")) {
						JSONArray jsonArray = person
								.getJSONArray("complete_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							if (!object.isNull("user_id")
									&& !object.isNull("dep_id")) {
								int user_id = object.getInt("user_id");
								int dep_id = object.getInt("dep_id");
								TargetItem item = mTargetData
										.getTargetMap(user_id);
								item.setDid(dep_id);
								if (!object.isNull("user_name")) {
									String user_name = object
											.getString("user_name");
									user_name = mText.deCodeUrl(user_name);
									item.setUserName(user_name);
								}
								if (!object.isNull("complete")) {
									double complete = object
											.getDouble("complete");
									item.setComplete(complete);
								}
								mTargetData.getUserList(user_id);
							}
						}
					}
					// The data is flagged complete only when a packet marks itself last. A series
					// that stops early leaves the flag as it was.
					if (is_finish_pkt == 1) {
						mTargetData.setTarget(true);
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	public int onRevGetDashboardStatisticalData(String result,
			BoardData mBoardData) {
		// Starts at 1 so that a reply which fails to parse or lacks start_time, end_time or
		// is_first_pkt reports as finished. is_finish_pkt is read without an isNull guard; if that
		// key is absent, getInt throws before the assignment and the default 1 is returned.
		int is_finish_pkt = 1;
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt")) {
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int is_first_pkt = person.getInt("is_first_pkt");
				is_finish_pkt = person.getInt("is_finish_pkt");
				// The reply's start_time and end_time are compared with the month bounds held in
				// mBoardData.
				if (mBoardData.getStart_month() == start_time
						&& mBoardData.getEnd_month() == end_time) {
					if (is_first_pkt == 1) {
						mBoardData.clearMonthBoard();
					}
					// Each entry becomes a fresh BoardItem rather than updating an existing one.
					// Fields absent from the JSON keep whatever BoardItem starts with.
					if (!person.isNull("meter_info_list")) {
						JSONArray jsonArray = person
								.getJSONArray("meter_info_list");
						// An exception partway through this list keeps the entries already put and
						// still returns the header's is_finish_pkt, because that was assigned
						// before the loop.
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject object = jsonArray.getJSONObject(j);
							if (!object.isNull("user_id")
									&& !object.isNull("dep_id")) {
								int user_id = object.getInt("user_id");
								int dep_id = object.getInt("dep_id");
								BoardItem item = new BoardItem();
								item.setUser_id(user_id);
								item.setDid(dep_id);
								if (!object.isNull("objective")) {
									item.setObjective(object
											.getDouble("objective"));
								}
								if (!object.isNull("first_step")) {
									item.setFirst_step(object
											.getDouble("first_step"));
								}
								if (!object.isNull("second_step")) {
									item.setSecond_step(object
											.getDouble("second_step"));
								}
								if (!object.isNull("third_step")) {
									item.setThird_step(object
											.getDouble("third_step"));
								}
								if (!object.isNull("fourth_step")) {
									item.setFourth_step(object
											.getDouble("fourth_step"));
								}
								if (!object.isNull("complete")) {
									item.setComplete(object
											.getDouble("complete"));
								}
								if (!object.isNull("repay")) {
									item.setRepay(object.getDouble("repay"));
								}
								if(!object.isNull("added_busi")){
									item.setAdded_busi(object.getInt("added_busi"));
								}
								mBoardData.putMonthBoard(item);
							}
						}
					}
				} else {
					// a packet for another period reports its first-packet flag
					return is_first_pkt;
				}

			}

		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	public void onRevGetPerformanceTrendList(String result, PerData mPerData) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt")
					&& !person.isNull("is_finish_pkt")) {
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int is_first_pkt = person.getInt("is_first_pkt");
				int is_finish_pkt = person.getInt("is_finish_pkt");
				if (mPerData.getStart_time() == start_time
						&& mPerData.getEnd_time() == end_time) {
					// Same series rule as the target list: clear on the first packet, then merge
					// per user and timestamp until is_finish_pkt is 1.
					if (is_first_pkt == 1) {
						mPerData.clearTrendItems();
					}
					if (!person.isNull("sale_trend_list")) {
						JSONArray jsonArray = person
								.getJSONArray("sale_trend_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject root = jsonArray.getJSONObject(i);
							if (!root.isNull("user_id")
									&& !root.isNull("dep_id")) {
								int user_id = root.getInt("user_id");
								int dep_id = root.getInt("dep_id");
								PerInfo item = mPerData.getTrendItems(user_id);
								item.setDid(dep_id);
								if (!root.isNull("complete_list")) {
									JSONArray cArray = root
											.getJSONArray("complete_list");
									for (int j = 0; j < cArray.length(); j++) {
										JSONObject object = cArray
												.getJSONObject(j);
										if (!object.isNull("ctime")
												&& !object.isNull("cmoney")) {
											long ctime = object.getLong("ctime");
											double cmoney = object
													.getDouble("cmoney");
											PerItem mItem = item
													.getPerItems(ctime);
											mItem.setComplete(cmoney);
										}
									}
								}
								// Complete and repay entries with the same timestamp reach the
								// same PerItem through getPerItems. One PerItem then holds both
								// amounts for that time, whichever list comes first.
								if (!root.isNull("repay_list")) {
									JSONArray cArray = root
											.getJSONArray("repay_list");
									for (int j = 0; j < cArray.length(); j++) {
										JSONObject object = cArray
												.getJSONObject(j);
										if (!object.isNull("rtime")
												&& !object.isNull("rmoney")) {
											long rtime = object.getLong("rtime");
											double rmoney = object
													.getDouble("rmoney");
											PerItem mItem = item
													.getPerItems(rtime);
											mItem.setRepay(rmoney);
										}
									}
								}
							}
						}
					}
					if (is_finish_pkt == 1) {
						mPerData.setPerformance(true);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void onRevGetAddedCustomerTrendList(String result, NewData mNewData) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt")
					&& !person.isNull("is_finish_pkt")) {
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int is_first_pkt = person.getInt("is_first_pkt");
				int is_finish_pkt = person.getInt("is_finish_pkt");
				if (mNewData.getStart_time() == start_time
						&& mNewData.getEnd_time() == end_time) {
					if (is_first_pkt == 1) {
						mNewData.clearNewInfos();
					}
					if (!person.isNull("added_trend_list")) {
						JSONArray jsonArray = person
								.getJSONArray("added_trend_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject root = jsonArray.getJSONObject(i);
							if (!root.isNull("user_id")
									&& !root.isNull("dep_id")) {
								int user_id = root.getInt("user_id");
								int dep_id = root.getInt("dep_id");
								NewInfo item = mNewData.getNewInfos(user_id);
								item.setDid(dep_id);
								// All four lists are keyed by atime and each sets a different
								// count. For example, a customer entry and a clue entry with the
								// same atime fill one NewItem with both counts.
								if (!root.isNull("added_cus_list")) {
									JSONArray cArray = root
											.getJSONArray("added_cus_list");
									for (int j = 0; j < cArray.length(); j++) {
										JSONObject object = cArray
												.getJSONObject(j);
										if (!object.isNull("atime")
												&& !object.isNull("actm")) {
											long atime = object.getLong("atime");
											int actm = object.getInt("actm");
											NewItem mItem = item
													.getNewItems(atime);
											mItem.setCtm_size(actm);
										}
									}
								}
								if (!root.isNull("added_busi_list")) {
									JSONArray cArray = root
											.getJSONArray("added_busi_list");
									for (int j = 0; j < cArray.length(); j++) {
										JSONObject object = cArray
												.getJSONObject(j);
										if (!object.isNull("atime")
												&& !object.isNull("abusi")) {
											long atime = object.getLong("atime");
											int abusi = object.getInt("abusi");
											NewItem mItem = item
													.getNewItems(atime);
											mItem.setBus_size(abusi);
										}
									}
								}
								if (!root.isNull("added_con_list")) {
									JSONArray cArray = root
											.getJSONArray("added_con_list");
									for (int j = 0; j < cArray.length(); j++) {
										JSONObject object = cArray
												.getJSONObject(j);
										if (!object.isNull("atime")
												&& !object.isNull("acon")) {
											long atime = object.getLong("atime");
											int acon = object.getInt("acon");
											NewItem mItem = item
													.getNewItems(atime);
											mItem.setCon_size(acon);
										}
									}
								}
								if (!root.isNull("added_clue_list")) {
									JSONArray cArray = root
											.getJSONArray("added_clue_list");
									for (int j = 0; j < cArray.length(); j++) {
										JSONObject object = cArray
												.getJSONObject(j);
										if (!object.isNull("atime")
												&& !object.isNull("aclue")) {
											long atime = object.getLong("atime");
											int aclue = object.getInt("aclue");
											NewItem mItem = item
													.getNewItems(atime);
											mItem.setClue_size(aclue);
										}
									}
								}
							}
						}
					}
					if (is_finish_pkt == 1) {
						mNewData.setPerformance(true);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void onRevGetSaleBusinessInfo(String result,
			SaleFunnelData mFunnelData) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt")
					&& !person.isNull("is_finish_pkt")) {
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int is_first_pkt = person.getInt("is_first_pkt");
				int is_finish_pkt = person.getInt("is_finish_pkt");
				if (mFunnelData.getStart_time() == start_time
						&& mFunnelData.getEnd_time() == end_time) {
					// Same series rule: results from a previous request for this range are cleared
					// only when its first packet arrives.
					if (is_first_pkt == 1) {
						mFunnelData.clearSaleList();
					}
					if (!person.isNull("business_info_list")) {
						JSONArray jsonArray = person
								.getJSONArray("business_info_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							if (!object.isNull("user_id")
									&& !object.isNull("dep_id")) {
								int user_id = object.getInt("user_id");
								int dep_id = object.getInt("dep_id");
								SaleFunnelItem item = mFunnelData
										.getSaleMap(user_id);
								item.setDid(dep_id);
								// Step amounts are read as doubles, while the matching *_count
								// keys below are read with getInt.
								if (!object.isNull("first_step")) {
									double first_step = object
											.getDouble("first_step");
									item.setFirst_step(first_step);
								}
								if (!object.isNull("second_step")) {
									double second_step = object
											.getDouble("second_step");
									item.setSecond_step(second_step);
								}
								if (!object.isNull("third_step")) {
									double third_step = object
											.getDouble("third_step");
									item.setThird_step(third_step);
								}
								if (!object.isNull("fourth_step")) {
									double fourth_step = object
											.getDouble("fourth_step");
									item.setFourth_step(fourth_step);
								}
								if (!object.isNull("complete")) {
									double complete = object
											.getDouble("complete");
									item.setComplete(complete);
								}
								if (!object.isNull("failed")) {
									double failed = object.getDouble("failed");
									item.setFailed(failed);
								}
								if (!object.isNull("first_count")) {
									int first_count = object
											.getInt("first_count");
									item.setFirst_num(first_count);
								}
								if (!object.isNull("second_count")) {
									int second_count = object
											.getInt("second_count");
									item.setSecond_num(second_count);
								}
								if (!object.isNull("third_count")) {
									int third_count = object
											.getInt("third_count");
									item.setThird_num(third_count);
								}
								if (!object.isNull("fourth_count")) {
									int fourth_count = object
											.getInt("fourth_count");
									item.setFourth_num(fourth_count);
								}
								if (!object.isNull("complete_count")) {
									int complete_count = object
											.getInt("complete_count");
									item.setComplete_num(complete_count);
								}
								if (!object.isNull("failed_count")) {
									int failed_count = object
											.getInt("failed_count");
									item.setFailed_num(failed_count);
								}
								// Every user with both user_id and dep_id is passed to
								// addUserList, including users whose step fields were all absent.
								mFunnelData.addUserList(user_id);
							}
						}
					}
					if (is_finish_pkt == 1) {
						mFunnelData.setSale(true);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public byte[] getJsonGetProgressInfoByIDList(int client_flag,
			ArrayList<Integer> proIdList) {

		try {
			// A null or empty list returns null without calling mApi, so callers must handle null
			// as well as a failed packet.
			if (proIdList != null && proIdList.size() > 0) {
				JSONObject person = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < proIdList.size(); i++) {
					JSONObject object = new JSONObject();
					// Unboxing a null element throws. The catch then makes the whole method return
					// null instead of sending a partial list.
					int proId = proIdList.get(i);
					object.put("pro_log_id", proId);
					jsonArray.put(object);
				}
				person.put("progress_info_list", jsonArray);
				person.put("client_flag", client_flag);
				OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
				if (mApi.onCreatePacket(outData, 209, person.toString())) {
					return outData.GetByteBufferBytes();
				}
			}

		} catch (Exception e) {
		}
		return null;
	}
}

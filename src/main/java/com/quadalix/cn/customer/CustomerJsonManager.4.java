package com.quadalix.cn.customer;

import android.text.TextUtils;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.depart.StaffItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
import org.talbenor.logic.TransToSpellLogic;

/**
 * Parses server JSON replies about customers, contacters and businesses, and writes the results to
 * the SQLite helper and the in-memory customer data. The first two handlers drop parse errors
 * without any output; the others print the stack trace.
 */
public class CustomerJsonManager {

	private TeamApplication mApp;
	private TextLogic mText;

	/**
	 * Merges the responsible, joined and under lists into one CustomerItem per ctm_id, so an id in
	 * several lists is stored once with several flags set. The first list an id appears in decides
	 * its position in the list. mCustomerList is not changed here; it is only handed to
	 * updateCustomerList.
	 */
	public void onRevGetCustomerIDList(String info, ArrayList<Integer> mCustomerList) {
		try {
			// The reply must be a JSON object; any other top-level value fails the cast and ends
			// up in the catch.
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			int userid = mApp.getUserInfo().getUserId();
			int teamid = mApp.getUserInfo().getTeamId();
			int is_first_pkt = 0;
			if(!person.isNull("is_first_pkt")){
				is_first_pkt = person.getInt("is_first_pkt");
			}
			ArrayList<CustomerItem> mList = new ArrayList<CustomerItem>();
			ArrayList<Integer> mIdList = new ArrayList<Integer>();
			String sql = "";
			if (!person.isNull("my_responsible_list")) {
				JSONArray info_list = person.getJSONArray("my_responsible_list");
				for (int i = 0; i < info_list.length(); i++) {
					JSONObject mPerson = info_list.getJSONObject(i);
					// An entry missing any of these four fields is skipped entirely, so it adds no
					// item and no id to sql.
					if (!mPerson.isNull("ctm_id") && !mPerson.isNull("update_time")
							&& !mPerson.isNull("mark_flag") && !mPerson.isNull("unread")) {
						int ctm_id = mPerson.getInt("ctm_id");
						int update_time = mPerson.getInt("update_time");
						int mark_flag = mPerson.getInt("mark_flag");
						int unread = mPerson.getInt("unread");

						CustomerItem item = new CustomerItem();
						item.setCustomer_id(ctm_id);
						item.setUpdate_time(update_time);
						item.setUpdate(update_time);
						item.setMark_flag(mark_flag);
						item.setUnread(unread);
						item.setResponsible_type(1);
						item.setResponsible(1);
						item.setIsList(1);
						mList.add(item);
						mIdList.add(ctm_id);
						
						// sql holds each kept id once, comma-separated in order of first
						// appearance. For ids 5, 9 and 5 it becomes "5,9".
						if (TextUtils.isEmpty(sql)) {
							sql = ctm_id + "";
						} else {
							sql = sql + "," + ctm_id;
						}
					}
				}
			}

			if (!person.isNull("my_joined_list")) {
				JSONArray info_list = person.getJSONArray("my_joined_list");
				for (int i = 0; i < info_list.length(); i++) {

					JSONObject mPerson = info_list.getJSONObject(i);
					if (!mPerson.isNull("ctm_id") && !mPerson.isNull("update_time")
							&& !mPerson.isNull("mark_flag") && !mPerson.isNull("unread")) {
						int ctm_id = mPerson.getInt("ctm_id");
						int update_time = mPerson.getInt("update_time");
						int mark_flag = mPerson.getInt("mark_flag");
						int unread = mPerson.getInt("unread");

						CustomerItem item = new CustomerItem();
						item.setCustomer_id(ctm_id);
						item.setUpdate_time(update_time);
						item.setUpdate(update_time);
						item.setMark_flag(mark_flag);
						item.setUnread(unread);
						item.setJoined_type(1);
						item.setJoined(1);
						item.setIsList(1);
						// mIdList and mList grow together, so an id's index in mIdList is also its
						// item's index in mList. For a repeated id, the new item is dropped and
						// only the joined flags are set on the item already stored.
						if (!mIdList.contains(ctm_id)) {
							mList.add(item);
							mIdList.add(ctm_id);
							if (TextUtils.isEmpty(sql)) {
								sql = ctm_id + "";
							} else {
								sql = sql + "," + ctm_id;
							}
						} else {
							int index = mIdList.indexOf(ctm_id);
							CustomerItem item1 = mList.get(index);
							item1.setJoined_type(1);
							item1.setJoined(1);
						}
					}
				}
			}
			if (!person.isNull("my_under_list")) {
				JSONArray info_list = person.getJSONArray("my_under_list");
				for (int i = 0; i < info_list.length(); i++) {

					JSONObject mPerson = info_list.getJSONObject(i);
					if (!mPerson.isNull("ctm_id") && !mPerson.isNull("update_time")
							&& !mPerson.isNull("mark_flag") && !mPerson.isNull("unread")) {
						int ctm_id = mPerson.getInt("ctm_id");
						int update_time = mPerson.getInt("update_time");
						int mark_flag = mPerson.getInt("mark_flag");
						int unread = mPerson.getInt("unread");

						CustomerItem item = new CustomerItem();
						item.setCustomer_id(ctm_id);
						item.setUpdate_time(update_time);
						item.setUpdate(update_time);
						item.setMark_flag(mark_flag);
						item.setUnread(unread);
						item.setUnder_type(1);
						item.setUnder(1);
						item.setIsList(1);
						// Same merge as the joined list: a repeated id only gains the under flags
						// on the item already stored.
						if (!mIdList.contains(ctm_id)) {
							mList.add(item);
							mIdList.add(ctm_id);
							if (TextUtils.isEmpty(sql)) {

								sql = ctm_id + "";
							} else {
								sql = sql + "," + ctm_id;
							}
						} else {
							int index = mIdList.indexOf(ctm_id);
							CustomerItem item1 = mList.get(index);
							item1.setUnder_type(1);
							item1.setUnder(1);
						}
					}
				}
			}
			// Runs even when all three lists are missing or empty, in which case it passes an
			// empty list and an empty sql. is_first_pkt is 0 when the key is absent.
			mApp.getSQLiteHelper().updateCustomerList(mApp, teamid, userid, mList, mCustomerList, sql, is_first_pkt);
		} catch (Exception e) {

		}
	}

	public void onRevGetCustomerInfoByIDList(String info) {
		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return;
			}
			int result = obj.getInt("result");
			// A result of 20000 or more is treated as failure, and the method returns before
			// anything is written.
			if (result >= 20000) {
				return;
			}
			if (obj.isNull("customer_info_list")) {
				return;
			}
			JSONArray information_list = obj.getJSONArray("customer_info_list");

			ArrayList<CustomerItem> mList = new ArrayList<CustomerItem>();
			ArrayList<StaffItem> mStaffList = new ArrayList<StaffItem>();

			StringBuffer ctmId_sql = new StringBuffer();
			StringBuffer leaderId_sql = new StringBuffer();

			for (int i = 0; i < information_list.length(); i++) {

				JSONObject itemObj = information_list.getJSONObject(i);
				if (itemObj.isNull("ctm_id")) {
					continue;
				}
				int ctm_id = itemObj.getInt("ctm_id");
				CustomerItem mItem = new CustomerItem();
				mItem.setCustomer_id(ctm_id);
				if (!itemObj.isNull("ctm_name")) {
					String ctm_name = itemObj.getString("ctm_name");
					ctm_name = mText.deCodeUrl(ctm_name);
					mItem.setCustomer_name(ctm_name);
					// Index 0 and index 1 of the spell array are stored as sprll1 and sprll2.
					String[] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
					mItem.setSprll1(sprll[0]);
					mItem.setSprll2(sprll[1]);
				}
				if (!itemObj.isNull("leader_id") && !itemObj.isNull("lname")) {
					int leader = itemObj.getInt("leader_id");
					String name = itemObj.getString("lname");
					name = mText.deCodeUrl(name);
					// The staff entry comes from the department data. The name from the reply is
					// used only when the stored user name is null or blank, and the customer then
					// takes the staff entry's name. A leader shared by several customers appears
					// once per customer in mStaffList and leaderId_sql.
					StaffItem item = mApp.getDepartData().getStaffMap(leader);
					String uName = item.getUserName();
					if (uName == null || uName.trim().length() == 0) {
						item.setUserName(name);
					}
					mStaffList.add(item);
					if (TextUtils.isEmpty(leaderId_sql) == true) {
						leaderId_sql.append(leader);
					} else {
						leaderId_sql.append("," + leader);
					}
					mItem.setLeader_id(leader);
					mItem.setLeader_name(item.getUserName());
				}
				if (!itemObj.isNull("create_time")) {
					mItem.setCreate_time(itemObj.getInt("create_time"));
				}
				if (!itemObj.isNull("ctm_type")) {
					mItem.setCtm_type(itemObj.getInt("ctm_type"));
				}
				if (!itemObj.isNull("ctm_status")) {
					mItem.setCtm_status(itemObj.getInt("ctm_status"));
				}
				if (!itemObj.isNull("ctm_level")) {
					mItem.setLevel(itemObj.getInt("ctm_level"));
				}
				if (!itemObj.isNull("ctm_type")) {
					mItem.setCtm_type(itemObj.getInt("ctm_type"));
				}
				if (!itemObj.isNull("update_time")) {
					mItem.setUpdate_time(itemObj.getInt("update_time"));
					mItem.setUpdate(itemObj.getInt("update_time"));
				}

				mList.add(mItem);
				if (TextUtils.isEmpty(ctmId_sql) == true) {
					ctmId_sql.append(ctm_id);
				} else {
					ctmId_sql.append("," + ctm_id);
				}
			}
			// The helper is called only when at least one entry had a ctm_id.
			if (mList.size() > 0) {
				mApp.getSQLiteHelper().updateCustomerInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mList, ctmId_sql.toString(),
						mStaffList, leaderId_sql.toString());
			}
		} catch (Exception e) {

		}
	}

	public void onRevGetCustomerContacterList(String info) {
		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (person.isNull("result")) {
				return;
			}
			int result = person.getInt("result");
			if (result >= 20000) {
				return;
			}
			if (person.isNull("ctm_id")) {
				return;
			}
			int ctm_id = person.getInt("ctm_id");
			int teamid = mApp.getUserInfo().getTeamId();
			int userid = mApp.getUserInfo().getUserId();
			if (!person.isNull("is_first_pkt")) {
				int is_first_pkt = person.getInt("is_first_pkt");
				// A first packet clears the stored contacter list for this customer, so later
				// packets add to it rather than replace it.
				if (is_first_pkt == 1) {
					mApp.getSQLiteHelper().deleteContacterList(mApp, teamid, userid, ctm_id);
				}
			}
			if (!person.isNull("contacter_info_list")) {
				JSONArray info_list = person.getJSONArray("contacter_info_list");
				for (int i = 0; i < info_list.length(); i++) {
					JSONObject mPerson = info_list.getJSONObject(i);

					if (!mPerson.isNull("ctt_id")) {
						int ctt_id = mPerson.getInt("ctt_id");
						ContacterItem mItem = mApp.getSQLiteHelper().queryContacterInfo(mApp, teamid, userid, ctt_id);
						if (mItem == null) {
							mItem = new ContacterItem();
						}
						if (!mPerson.isNull("ctt_job")) {
							String ctt_job = mPerson.getString("ctt_job");
							ctt_job = mText.deCodeUrl(ctt_job);
							mItem.setJob(ctt_job);
						}
						if (!mPerson.isNull("contacter")) {
							String contacter = mPerson.getString("contacter");
							contacter = mText.deCodeUrl(contacter);
							mItem.setContacter_name(contacter);
							String[] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
							mItem.setSprll1(sprll[0]);
							mItem.setSprll2(sprll[1]);
						}
						if (!mPerson.isNull("ctt_mobile")) {
							String ctt_mobile = mPerson.getString("ctt_mobile");
							ctt_mobile = mText.deCodeUrl(ctt_mobile);
							mItem.setMobile(ctt_mobile);
						}
						// The customer–contacter link row is inserted for every entry, whether the
						// contacter is new or already stored.
						mApp.getSQLiteHelper().insertContacterList(mApp, teamid, userid, ctm_id, ctt_id);

						mItem.setCustomer_id(ctm_id);
						// A contacter_id of 0 means the query found nothing and this is a fresh
						// item. The id must be set before the insert.
						if (mItem.getContacter_id() == 0) {
							mItem.setContacter_id(ctt_id);
							mApp.getSQLiteHelper().insertContacterInfo(mApp, teamid, userid, mItem);
						} else {
							mApp.getSQLiteHelper().updateContacterInfo(mApp, teamid, userid, mItem);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onRevGetCustomerInfo(String info) {

		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (person.isNull("result")) {
				return;
			}
			int result = person.getInt("result");
			if (result >= 20000) {

				return;
			}
			if (person.isNull("ctm_id")) {
				return;
			}
			int ctm_id = person.getInt("ctm_id");
			int teamid = mApp.getUserInfo().getTeamId();
			int userid = mApp.getUserInfo().getUserId();
			CustomerItem item = mApp.getSQLiteHelper().queryCustomerInfo(mApp, teamid, userid, ctm_id);

			if (item == null) {
				item = new CustomerItem();
			}

			// Leader fields are applied only when all three keys are present; otherwise the stored
			// leader values are kept.
			if (!person.isNull("leader_id") && !person.isNull("lname")&& !person.isNull("ldepid")) {
				item.setLeader_id(person.getInt("leader_id"));
				String name = person.getString("lname");
				name = mText.deCodeUrl(name);
				item.setLeader_name(name);
				item.setDepid(person.getInt("ldepid"));
			}
			if (!person.isNull("ctm_name")) {
				String ctm_name = person.getString("ctm_name");
				ctm_name = mText.deCodeUrl(ctm_name);
				item.setCustomer_name(ctm_name);
				String[] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
				item.setSprll1(sprll[0]);
				item.setSprll2(sprll[1]);
			}

			if (!person.isNull("ctm_type")) {
				item.setCtm_type(person.getInt("ctm_type"));
			}
			if (!person.isNull("ctm_status")) {
				item.setCtm_status(person.getInt("ctm_status"));
			}
			if (!person.isNull("ctm_level")) {
				item.setLevel(person.getInt("ctm_level"));
			}
			if (!person.isNull("mark_flag")) {
				item.setMark_flag(person.getInt("mark_flag"));
			}
			if (!person.isNull("assign_time")) {
				// assign_time is read as a long, while the other time fields here are read as int.
				item.setAssign_time(person.getLong("assign_time"));
			}
			
			if (!person.isNull("ctm_business")) {
				String business = person.getString("ctm_business");
				business = mText.deCodeUrl(business);
				item.setBusiness(business);
			}

			if (!person.isNull("ctm_province")) {
				String province = person.getString("ctm_province");
				province = mText.deCodeUrl(province);
				item.setProvince(province);
			}

			if (!person.isNull("ctm_city")) {
				String city = person.getString("ctm_city");
				city = mText.deCodeUrl(city);
				item.setCity(city);
			}

			if (!person.isNull("ctm_addr")) {
				String addr = person.getString("ctm_addr");
				addr = mText.deCodeUrl(addr);
				item.setAddress(addr);
			}

			if (!person.isNull("ctm_note")) {
				String note = person.getString("ctm_note");
				note = mText.deCodeUrl(note);
				item.setNote(note);
			}
			if (!person.isNull("create_time")) {
				int create_time = person.getInt("create_time");
				item.setCreate_time(create_time);
			}
			// The joined list is rebuilt from this reply. If the key is absent, the list is left
			// empty.
			item.clearJoinedList();
			if (!person.isNull("joined_user_list")) {
				JSONArray info_list = person.getJSONArray("joined_user_list");
				for (int i = 0; i < info_list.length(); i++) {
					JSONObject mPerson = info_list.getJSONObject(i);
					if (!mPerson.isNull("user_id")) {
						item.addJoinedList(mPerson.getInt("user_id"));
					}
				}
			}

			// A customer_id of 0 means the customer was not stored yet. Only a new customer is put
			// into the map; an existing one is copied into the cached item below.
			if (item.getCustomer_id() == 0) {
				item.setCustomer_id(ctm_id);
				mApp.getSQLiteHelper().insertCustomerInfo(mApp, teamid, userid, item);
				mApp.getCustomerData().putCustomerMap(ctm_id, item);
			} else {
				mApp.getSQLiteHelper().updateCustomerInfo(mApp, teamid, userid, item);
			}
			// Copies the merged values into the cached item, so objects that already hold a
			// reference to it see the new data.
			CustomerItem mItem = mApp.getCustomerData().getCustomerMap(ctm_id);
			mItem.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onRevGetCustomerBusinessList(String info, ArrayList<Integer> mBusinessList) {
		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (person.isNull("result")) {
				return;
			}
			int result = person.getInt("result");
			if (result >= 20000) {
				return;
			}
			if (person.isNull("ctm_id")) {
				return;
			}
			int ctm_id = person.getInt("ctm_id");
			CustomerItem item = mApp.getCustomerData().getCustomerMap(ctm_id);

			// A first packet clears the stored business list for this customer before this
			// packet's entries are added.
			if (!person.isNull("is_first_pkt")) {
				int is_first_pkt = person.getInt("is_first_pkt");
				if (is_first_pkt == 1) {
					mApp.getSQLiteHelper().deleteBusinessList(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), ctm_id);
				}
			}

			int userid = mApp.getUserInfo().getUserId();
			int teamid = mApp.getUserInfo().getTeamId();
			if (!person.isNull("business_info_list")) {
				JSONArray info_list = person.getJSONArray("business_info_list");
				for (int i = 0; i < info_list.length(); i++) {
					JSONObject mPerson = info_list.getJSONObject(i);
					if (!mPerson.isNull("business_id") && !mPerson.isNull("update_time")) {
						int bus_id = mPerson.getInt("business_id");
						// update_time is read as a long so it can be compared with getUpdate().
						long update_time = mPerson.getLong("update_time");
						BusinessItem mItem = mApp.getSQLiteHelper().queryBusinessInfo(mApp, teamid, userid, bus_id);
						// A business id is queued for a detail fetch when it is not stored, or
						// when the reply's update_time is newer than the stored one. An equal time
						// does not queue it. mBusinessList is only appended to, never cleared.
						if(mItem == null){
							mBusinessList.add(bus_id);
						}else{
							if (update_time > mItem.getUpdate()) {
								mBusinessList.add(bus_id);
							}
						}
						mApp.getCustomerData().putBusinessMap(bus_id, mItem);
						item.addBusinessList(bus_id);

						// Links the business to this customer. An existing link row is updated and
						// gets this ctm_id.
						BusinessItem mBusinessItem = mApp.getSQLiteHelper().queryBusinessListItem(mApp, teamid, userid, bus_id);
						if (mBusinessItem == null) {
							BusinessItem mBusinessItem1 = new BusinessItem();
							mBusinessItem1.setBusiness_id(bus_id);
							mBusinessItem1.setCustomer_id(ctm_id);
							mApp.getSQLiteHelper().insertBusinessList(mApp, teamid, userid, ctm_id, mBusinessItem1);
						} else {
							mBusinessItem.setCustomer_id(ctm_id);
							mApp.getSQLiteHelper().updateBusinessList(mApp, teamid, userid, mBusinessItem);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns ctt_id after storing the contacter, and 0 on a failure result, a missing id or any
	 * exception.
	 */
	public int onRevGetCustomerContacterInfo(String info) {
		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (person.isNull("result")) {
				return 0;
			}
			int result = person.getInt("result");
			if (result >= 20000) {
				return 0;
			}

			if (person.isNull("ctt_id") || person.isNull("ctm_id")) {
				return 0;
			}
			int ctt_id = person.getInt("ctt_id");
			int ctm_id = person.getInt("ctm_id");
			int teamid = mApp.getUserInfo().getTeamId();
			int userid = mApp.getUserInfo().getUserId();
			ContacterItem item = mApp.getSQLiteHelper().queryContacterInfo(mApp, teamid, userid, ctt_id);
			if (item == null) {
				item = new ContacterItem();
			}
			item.setCustomer_id(ctm_id);
			if (!person.isNull("contacter")) {
				String contacter = person.getString("contacter");
				contacter = mText.deCodeUrl(contacter);
				item.setContacter_name(contacter);
				String[] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
				item.setSprll1(sprll[0]);
				item.setSprll2(sprll[1]);
			}
			if (!person.isNull("ctt_job")) {
				String ctt_job = person.getString("ctt_job");
				ctt_job = mText.deCodeUrl(ctt_job);
				item.setJob(ctt_job);
			}
			if (!person.isNull("ctt_tele")) {
				String ctt_tele = person.getString("ctt_tele");
				ctt_tele = mText.deCodeUrl(ctt_tele);
				item.setTele(ctt_tele);
			}
			if (!person.isNull("ctt_mobile")) {
				String ctt_mobile = person.getString("ctt_mobile");
				ctt_mobile = mText.deCodeUrl(ctt_mobile);
				item.setMobile(ctt_mobile);
			}
			if (!person.isNull("ctt_mail")) {
				String ctt_mail = person.getString("ctt_mail");
				ctt_mail = mText.deCodeUrl(ctt_mail);
				item.setEmail(ctt_mail);
			}
			if (!person.isNull("ctt_birthday")) {
				String ctt_birthday = person.getString("ctt_birthday");
				ctt_birthday = mText.deCodeUrl(ctt_birthday);
				item.setBirthday(ctt_birthday);
			}
			if (!person.isNull("ctt_hobby")) {
				String ctt_hobby = person.getString("ctt_hobby");
				ctt_hobby = mText.deCodeUrl(ctt_hobby);
				item.setHobby(ctt_hobby);
			}
			if (!person.isNull("ctt_note")) {
				String ctt_note = person.getString("ctt_note");
				ctt_note = mText.deCodeUrl(ctt_note);
				item.setNote(ctt_note);
			}
			if (!person.isNull("ctt_addr")) {
				String ctt_addr = person.getString("ctt_addr");
				ctt_addr = mText.deCodeUrl(ctt_addr);
				item.setAddress(ctt_addr);
			}
			if (!person.isNull("ctt_sex")) {
				item.setSex(person.getInt("ctt_sex"));
			}
			mApp.getSQLiteHelper().updateContacterInfo(mApp, teamid, userid, item);
			mApp.getCustomerData().putContacterMap(ctt_id, item);
			return ctt_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}

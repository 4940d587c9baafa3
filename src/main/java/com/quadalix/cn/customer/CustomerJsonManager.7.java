package com.quadalix.cn.customer;

import android.text.TextUtils;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contract.planchart.PlanChartData;
import com.quadalix.cn.customer.contract.planchart.PlanChartInfo;
import com.quadalix.cn.customer.contract.planchart.PlanChartItem;
import com.quadalix.cn.depart.StaffItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
import org.talbenor.logic.TransToSpellLogic;

public class CustomerJsonManager {

	private TeamApplication mApp;
	private TextLogic mText;

	private ClientAPI mApi;

	public void onRevGetSaleRepayList(String mJson, PlanChartData mData){
		// Any exception stops parsing where it occurs. Changes already made to mData stay in
		// place, so a failure after the clear leaves the map empty or only partly filled.
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// All five keys must be present and non-null, or the packet is ignored.
			if(!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt") && !person.isNull("is_finish_pkt")
					&& !person.isNull("group_by_type")){
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int group_by_type = person.getInt("group_by_type");

				// Packets whose start_time, end_time and group_by_type differ from the range mData
				// currently holds are dropped without effect. This keeps a late reply for an
				// earlier query from mixing into the chart.
				if(mData.getStart_time() == start_time && mData.getEnd_time() == end_time
						&& group_by_type == mData.getDateType()){

					// A reply can span several packets. The first one clears the per-user map, and
					// later ones add to it. Packets that arrive out of order therefore lose data.
					if(person.getInt("is_first_pkt") == 1){
						mData.clearInfoMap();
					}
					if(!person.isNull("repay_info_list")){
						JSONArray info_list = person.getJSONArray("repay_info_list");
						for(int i = 0; i < info_list.length(); i++){
							JSONObject mPerson = info_list.getJSONObject(i);
							if(!mPerson.isNull("user_id") && !mPerson.isNull("dep_id") ){
								int user_id = mPerson.getInt("user_id");
								int dep_id = mPerson.getInt("dep_id");
								PlanChartInfo info =  mData.getInfoMap(user_id);
								info.setDid(dep_id);
								if(!mPerson.isNull("repay_list")){
									JSONArray repay_list = mPerson.getJSONArray("repay_list");
									for(int j = 0; j < repay_list.length(); j++){
										JSONObject object = (JSONObject) repay_list.getJSONObject(j);
										if(!object.isNull("rtime") && !object.isNull("rmoney")){
											long rtime = object.getLong("rtime");
											double rmoney = object.getDouble("rmoney");
											PlanChartItem item = info.getPlanChartMap(rtime);
											item.setRepay_money(rmoney);
										}
									}
								}
							}
						}
					}

					// The chart is marked ready only by the packet flagged as last. Until that
					// packet arrives, the data may be partial.
					if(person.getInt("is_finish_pkt") == 1){
						mData.setPlan(true);
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int[] onRevCreateRepayPlan(String mJson) {
		int[] result = new int[4];
		// 20000 is kept as the result when parsing fails or a key is missing. Callers elsewhere
		// treat result below 20000 as success. The other slots then stay 0.
		result[0] = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result") && !person.isNull("con_id") && !person.isNull("plan_times") && !person.isNull("plan_id")) {
				result[0] = person.getInt("result");
				// The order is result, con_id, plan_id, plan_times, which differs from the order
				// of the key check above.
				result[1] = person.getInt("con_id");
				result[2] = person.getInt("plan_id");
				result[3] = person.getInt("plan_times");
			}
		} catch (Exception e) {
		}
		return result;
	}

	public void onRevGetContacterIdList(String mJson, ArrayList<Integer> mContactsList){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// Without is_first_pkt the whole packet is ignored.
			if(!person.isNull("is_first_pkt")){
				int team_id = mApp.getUserInfo().getTeamId();
				int user_id = mApp.getUserInfo().getUserId();
				int is_first_pkt = person.getInt("is_first_pkt");

				ArrayList<ContacterItem> mList = new ArrayList<ContacterItem>();
				ArrayList<Integer> mIdList = new ArrayList<Integer>();

				String sql = "";
				// Entries in the responsible list are added without a duplicate check, so an id
				// repeated there produces two items and appears twice in sql.
				if(!person.isNull("my_responsible_list")){
					JSONArray info_list = person.getJSONArray("my_responsible_list");
					for(int i = 0; i < info_list.length(); i++){
						JSONObject mPerson = info_list.getJSONObject(i);
						if(!mPerson.isNull("ctt_id") && !mPerson.isNull("update_time")){
							int ctt_id = mPerson.getInt("ctt_id");
							int update_time = mPerson.getInt("update_time");
							ContacterItem item = new ContacterItem();
							item.setContacter_id(ctt_id);
							item.setResponsible_type(1);
							item.setResponsible(1);
							item.setUpdate_time(update_time);
							mList.add(item);
							mIdList.add(ctt_id);
							// sql is the comma-joined ids in the order they were first added, for
							// example ids 5, 9, 12 give "5,9,12". It stays empty when no entry
							// qualifies.
							if(TextUtils.isEmpty(sql)){
								sql = ctt_id+"";
							}else{
								sql += ","+ctt_id;
							}
						}
					}
				}
				if(!person.isNull("my_under_list")){
					JSONArray info_list = person.getJSONArray("my_under_list");
					for(int i = 0; i < info_list.length(); i++){
						JSONObject mPerson = info_list.getJSONObject(i);
						if(!mPerson.isNull("ctt_id") && !mPerson.isNull("update_time")){
							int ctt_id = mPerson.getInt("ctt_id");
							int update_time = mPerson.getInt("update_time");
							ContacterItem item = new ContacterItem();
							item.setContacter_id(ctt_id);
							item.setUnder_type(1);
							item.setUnder(1);
							item.setUpdate_time(update_time);
							// mIdList and mList are only appended together, so an id's index in
							// mIdList points at its item in mList. An id seen in an earlier list
							// keeps its first item, and only the under flags are added.
							if(!mIdList.contains(ctt_id)){
								mList.add(item);
								mIdList.add(ctt_id);
								if(TextUtils.isEmpty(sql)){
									sql = ctt_id+"";
								}else{
									sql += ","+ctt_id;
								}
							}else{
								// already listed: mark the existing entry instead
								int index = mIdList.indexOf(ctt_id);
								item = mList.get(index);
								item.setUnder_type(1);
								item.setUnder(1);
							}

						}
					}
				}

				if(!person.isNull("my_joined_list")){
					JSONArray info_list = person.getJSONArray("my_joined_list");
					for(int i = 0; i < info_list.length(); i++){
						JSONObject mPerson = info_list.getJSONObject(i);
						if(!mPerson.isNull("ctt_id") && !mPerson.isNull("update_time")){
							int ctt_id = mPerson.getInt("ctt_id");
							int update_time = mPerson.getInt("update_time");
							ContacterItem item = new ContacterItem();
							item.setContacter_id(ctt_id);
							item.setJoined_type(1);
							item.setJoined(1);
							item.setUpdate_time(update_time);
							if(!mIdList.contains(ctt_id)){
								mList.add(item);
								mIdList.add(ctt_id);
								if(TextUtils.isEmpty(sql)){
									sql = ctt_id+"";
								}else{
									sql += ","+ctt_id;
								}
							}else{
								int index = mIdList.indexOf(ctt_id);
								item = mList.get(index);
								item.setJoined_type(1);
								item.setJoined(1);
							}
						}
					}
				}
				// This runs even when every list is absent and sql is empty, so is_first_pkt
				// always reaches the database step.
				mApp.getSQLiteHelper().updateContacter(mApp, team_id, user_id, mContactsList, mList, sql, is_first_pkt);
			}

		} catch (Exception e) {
		}
	}

	public void onRevGetContacterInfoByIDList(String mJson){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// Only a success result (below 20000) is processed; any other reply is ignored.
			if(!person.isNull("result") && person.getInt("result") < 20000){
				int team_id = mApp.getUserInfo().getTeamId();
				int user_id = mApp.getUserInfo().getUserId();

				if(!person.isNull("contact_info_list")){
					ArrayList<ContacterItem> mList = new ArrayList<ContacterItem>();
					ArrayList<CustomerItem> mCtmList = new ArrayList<CustomerItem>();
					String sql = "";
					String ctm_sql = "";
					JSONArray info_list = person.getJSONArray("contact_info_list");
					for(int i = 0; i < info_list.length(); i++){
						JSONObject mPerson = info_list.getJSONObject(i);
						if(!mPerson.isNull("ctt_id")){
							int ctt_id = mPerson.getInt("ctt_id");
							ContacterItem item = new ContacterItem();
							item.setContacter_id(ctt_id);

							if(!mPerson.isNull("contacter")){
								String contacter = mPerson.getString("contacter");
								// Names are URL-decoded before the spellings are built, so both
								// spelling fields come from the decoded text.
								contacter = mText.deCodeUrl(contacter);
								item.setContacter_name(contacter);
								// Only the first two elements of the spelling array are used.
								String[] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
								item.setSprll1(sprll[0]);
								item.setSprll2(sprll[1]);
							}

							// Customer data is applied only when id, name and leader are all
							// present. The item taken from the shared customer data is changed in
							// place before being queued for storage.
							if(!mPerson.isNull("ctm_id") && !mPerson.isNull("ctm_name") && !mPerson.isNull("ctm_leader")){
								int ctm_id = mPerson.getInt("ctm_id");
								int leader = mPerson.getInt("ctm_leader");
								String ctm_name = mPerson.getString("ctm_name");
								ctm_name = mText.deCodeUrl(ctm_name);
								item.setCustomer_id(ctm_id);
								CustomerItem mItem = mApp.getCustomerData().getCustomerMap(ctm_id);
								String[] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
								mItem.setCustomer_name(ctm_name);
								mItem.setSprll1(sprll[0]);
								mItem.setSprll2(sprll[1]);
								mItem.setLeader_id(leader);
								mCtmList.add(mItem);
								if(TextUtils.isEmpty(ctm_sql)){
									ctm_sql = ctm_id+"";
								}else{
									ctm_sql += ","+ctm_id;
								}
							}

							if(!mPerson.isNull("ctt_job")){
								String ctt_job = mPerson.getString("ctt_job");
								ctt_job = mText.deCodeUrl(ctt_job);
								item.setJob(ctt_job);
							}

							if(!mPerson.isNull("ctt_mobile")){
								String ctt_mobile = mPerson.getString("ctt_mobile");
								ctt_mobile =  mText.deCodeUrl(ctt_mobile);
								item.setMobile(ctt_mobile);
							}

							if(!mPerson.isNull("update_time")){
								int update_time = mPerson.getInt("update_time");
								item.setUpdate_time(update_time);
							}
							mList.add(item);
							if(TextUtils.isEmpty(sql)){
								sql = ctt_id+"";
							}else{
								sql += ","+ctt_id;
							}
						}
					}
					// The database is left untouched when no entry had a ctt_id.
					if(mList.size() > 0){
						mApp.getSQLiteHelper().updateContacterInfo(mApp, team_id, user_id, mList, sql, mCtmList,ctm_sql);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRevGetContractContacterList(String mJson){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if(!person.isNull("result") && person.getInt("result") < 20000){
				if(!person.isNull("con_id") && !person.isNull("ctm_id")){
					int con_id = person.getInt("con_id");
					int ctm_id = person.getInt("ctm_id");
					int team_id = mApp.getUserInfo().getTeamId();
					int user_id = mApp.getUserInfo().getUserId();
					if(!person.isNull("is_first_pkt")){
						if(person.getInt("is_first_pkt") == 1){
							// On the first packet, the contract's contact links are deleted so the
							// links that follow replace them. Later packets only add links.
							mApp.getSQLiteHelper().deleteContractContacter(mApp, team_id, user_id, con_id);
						}
					}

					if(!person.isNull("contacter_info_list")){
						JSONArray info_list = person.getJSONArray("contacter_info_list");
						for(int i = 0; i < info_list.length(); i++){
							JSONObject mPerson = info_list.getJSONObject(i);
							if(!mPerson.isNull("ctt_id")){
								int ctt_id = mPerson.getInt("ctt_id");
								// The stored record is loaded first, so fields missing from this
								// packet keep their local values.
								ContacterItem item = mApp.getSQLiteHelper().queryContacterInfo(mApp, team_id, user_id, ctt_id);
								if(item == null){
									item = new ContacterItem();
								}
								if(!mPerson.isNull("contacter")){
									String contacter = mPerson.getString("contacter");
									contacter = mText.deCodeUrl(contacter);
									item.setContacter_name(contacter);
									String[] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
									item.setSprll1(sprll[0]);
									item.setSprll2(sprll[1]);
								}

								if(!mPerson.isNull("ctt_job")){
									String ctt_job = mPerson.getString("ctt_job");
									ctt_job = mText.deCodeUrl(ctt_job);
									item.setJob(ctt_job);
								}

								if(!mPerson.isNull("ctt_mobile")){
									String ctt_mobile = mPerson.getString("ctt_mobile");
									ctt_mobile = mText.deCodeUrl(ctt_mobile);
									item.setMobile(ctt_mobile);
								}
								item.setCustomer_id(ctm_id);

								// a contact id of 0 means it is not stored locally yet
								if(item.getContacter_id() == 0){
									item.setContacter_id(ctt_id);
									mApp.getSQLiteHelper().insertContacterInfo(mApp, team_id, user_id, item);
								}else{
									mApp.getSQLiteHelper().updateContacterInfo(mApp, team_id, user_id, item);
								}
								// The link to the contract is inserted whether the contact was
								// inserted or updated above.
								mApp.getSQLiteHelper().insertContractContacter(mApp, team_id, user_id, con_id, ctt_id);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRevGetCustomerClueIdList(String mJson, ArrayList<Integer> mClueList){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			int user_id = mApp.getUserInfo().getUserId();
			int team_id = mApp.getUserInfo().getTeamId();
			// A missing is_first_pkt is treated as 0 here, whereas the contact id list above skips
			// the whole packet without it.
			int is_first_pkt = 0;
			if(!person.isNull("is_first_pkt")){
				is_first_pkt = person.getInt("is_first_pkt");
			}
			ArrayList<ClueItem> mList = new ArrayList<ClueItem>();
			ArrayList<Integer> mIdList = new ArrayList<Integer>();
			String sql = "";
			if(!person.isNull("my_responsible_list")){
				JSONArray info_list = person.getJSONArray("my_responsible_list");
				for(int i = 0; i < info_list.length(); i++){
					JSONObject mPerson = info_list.getJSONObject(i);
					// Entries lacking any of clue_id, update_time or unread are skipped.
					if(!mPerson.isNull("clue_id") && !mPerson.isNull("update_time") && !mPerson.isNull("unread")){
						int clue_id = mPerson.getInt("clue_id");
						int update_time = mPerson.getInt("update_time");
						int unread = mPerson.getInt("unread");
						ClueItem item = new ClueItem();
						item.setClue_id(clue_id);
						item.setUpdate_time(update_time);
						// The same server time is written to both update fields.
						item.setUpdate(update_time);
						item.setUnread(unread);
						item.setResponsible_type(1);
						item.setResponsible(1);
						mList.add(item);
						mIdList.add(clue_id);
						if(TextUtils.isEmpty(sql)){
							sql = clue_id+"";
						}else{
							sql += ","+clue_id;
						}
					}
				}
			}

			if(!person.isNull("my_under_list")){
				JSONArray info_list = person.getJSONArray("my_under_list");
				for(int i = 0; i < info_list.length(); i++){
					JSONObject mPerson = info_list.getJSONObject(i);
					if(!mPerson.isNull("clue_id") && !mPerson.isNull("update_time") && !mPerson.isNull("unread")){
						int clue_id = mPerson.getInt("clue_id");
						int update_time = mPerson.getInt("update_time");
						int unread = mPerson.getInt("unread");
						ClueItem item = new ClueItem();
						item.setClue_id(clue_id);
						item.setUpdate_time(update_time);
						item.setUpdate(update_time);
						item.setUnread(unread);
						item.setUnder_type(1);
						item.setUnder(1);
						if(!mIdList.contains(clue_id)){
							mList.add(item);
							mIdList.add(clue_id);
							if(TextUtils.isEmpty(sql)){
								sql = clue_id+"";
							}else{
								sql += ","+clue_id;
							}
						}else{
							// Indexes in mIdList and mList match, so this changes the item already
							// queued from the responsible list.
							int index = mIdList.indexOf(clue_id);
							item = mList.get(index);
							item.setUnder_type(1);
							item.setUnder(1);
						}
					}
				}
			}

			// This runs even when both lists are absent, with an empty list and empty sql.
			mApp.getSQLiteHelper().updateClueList(mApp, team_id, user_id, mList, sql, mClueList, is_first_pkt);
		} catch (Exception e) {
		}

	}

	public void onRevGetClueInfoByIdList(String mJson){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if(!person.isNull("result") && person.getInt("result") < 20000){
				if(!person.isNull("clue_info_list")){
					JSONArray info_list = person.getJSONArray("clue_info_list");
					ArrayList<ClueItem> mList = new ArrayList<ClueItem>();
					ArrayList<StaffItem> mStaffList = new ArrayList<StaffItem>();
					String sql = "";
					String staff_sql = "";
					for(int i = 0; i < info_list.length(); i++){
						JSONObject mPerson = info_list.getJSONObject(i);
						if(!mPerson.isNull("clue_id")){
							int clue_id = mPerson.getInt("clue_id");

							ClueItem mItem = new ClueItem();
							mItem.setClue_id(clue_id);
							if(!mPerson.isNull("clue_name")){
								String clue_name = mPerson.getString("clue_name");
								clue_name = mText.deCodeUrl(clue_name);
								mItem.setClue_name(clue_name);
								String[]sprll = TransToSpellLogic.getInstance().getSpells(clue_name);
								mItem.setSprll1(sprll[0]);
								mItem.setSprll2(sprll[1]);
							}

							if(!mPerson.isNull("leader") && !mPerson.isNull("leader_name")){
								int leader = mPerson.getInt("leader");
								String name = mPerson.getString("leader_name");
								name = mText.deCodeUrl(name);
								// The staff item comes from the shared department data and its
								// name is overwritten in place. A leader shared by several clues
								// is queued once per clue.
								StaffItem item = mApp.getDepartData().getStaffMap(leader);
								item.setUserName(name);
								mStaffList.add(item);
								if(TextUtils.isEmpty(staff_sql)){
									staff_sql = leader+"";
								}else{
									staff_sql += ","+leader;
								}
								mItem.setLeader_id(leader);
							}

							if(!mPerson.isNull("create_time")){
								int create_time = mPerson.getInt("create_time");
								mItem.setCreate_time(create_time);
							}

							if(!mPerson.isNull("clue_status")){
								int clue_status = mPerson.getInt("clue_status");
								mItem.setStatus(clue_status);
							}

							if(!mPerson.isNull("update_time")){
								int update_time = mPerson.getInt("update_time");
								mItem.setUpdate_time(update_time);
								mItem.setUpdate(update_time);
							}

							mList.add(mItem);

							// sql lists clue ids comma-joined in arrival order, for example "3,8".
							if(TextUtils.isEmpty(sql)){
								sql = clue_id+"";
							}else{
								sql +=","+clue_id;
							}

						}
					}
					// Clue info is stored only when at least one entry had a clue_id.
					if(mList.size() > 0){
						mApp.getSQLiteHelper().updateClueInfo(mApp, mApp.getUserInfo().getTeamId(),
								mApp.getUserInfo().getUserId(), mList, sql, mStaffList, staff_sql);
					}
				}
			}

		} catch (Exception e) {
		}

	}

	public byte[] getJsonGetSaleBusinessInfo(long start_time, long end_time){
		byte[] buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			// 347 is the packet type passed to onCreatePacket for this request. null is returned
			// when packet creation fails or an exception occurs.
			if(mApi.onCreatePacket(outData, 347, person.toString())){
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

}

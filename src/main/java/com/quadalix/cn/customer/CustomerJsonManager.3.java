package com.quadalix.cn.customer;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.targetchart.SaleTargetData;
import com.quadalix.cn.customer.targetchart.SaleTargetItem;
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
 * Builds request packets through ClientAPI, using numeric command codes with JSON bodies, and
 * parses the JSON replies. A result code below 20000 counts as success, and 20000 is the value
 * returned when a reply has no usable code.
 */
public class CustomerJsonManager {

	private ClientAPI mApi;
	private TeamApplication mApp;
	
    private TextLogic mText;

	public byte[] getContacterIdList() {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		// This request has an empty body. null is returned when the packet cannot be built.
		if (mApi.onCreatePacket(outData, 291, "")) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	public byte[] getContacterInfoByIDList(ArrayList<Integer> mIntegers) {
		try {

			JSONObject person = new JSONObject();

			// An empty list sends no packet and returns null. The body looks like
			// {"contact_id_list":[{"ctt_id":7},{"ctt_id":9}]}.
			if (mIntegers.size() > 0) {

				JSONArray contact_id_list = new JSONArray();
				for (int i = 0; i < mIntegers.size(); i++) {
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("ctt_id", mIntegers.get(i));
					contact_id_list.put(info_list_item);
				}

				person.put("contact_id_list", contact_id_list);

				OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
				if (mApi.onCreatePacket(outData, 292, person.toString())) {
					return outData.GetByteBufferBytes();
				}
			}

		} catch (Exception e) {

		}
		// Any exception while building the body or packet also ends here as null.
		return null;
	}

	public byte[] getContractContacterList(int ctm_id, int con_id) {
		try {

			JSONObject person = new JSONObject();
			person.put("con_id", con_id);
			person.put("ctm_id", ctm_id);

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 293, person.toString())) {
				return outData.GetByteBufferBytes();
			}

		} catch (Exception e) {
		}
		return null;
	}
	
	public byte[] getDeleteClue(int clue_id) {
		try {

			JSONObject person = new JSONObject();
			person.put("clue_id", clue_id);

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 329, person.toString())) {
				return outData.GetByteBufferBytes();
			}

		} catch (Exception e) {
		}
		return null;
	}
	public byte[] getChangeClueToCustomer(int clue_id) {
		try {

			JSONObject person = new JSONObject();
			person.put("clue_id", clue_id);

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 330, person.toString())) {
				return outData.GetByteBufferBytes();
			}

		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * start_time and end_time are sent as the given longs. Replies are later matched against them
	 * exactly.
	 */
	public byte[] getGetSaleTopRankList(long start_time,long end_time) {
		try {
			
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 349, person.toString())) {
				return outData.GetByteBufferBytes();
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	public byte[] getGetPerformanceTrendList(long start_time, long end_time) {
		try {
			
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 344, person.toString())) {
				return outData.GetByteBufferBytes();
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	public byte[] getGetAddedCustomerTrendList(long start_time, long end_time) {
		try {
			
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 345, person.toString())) {
				return outData.GetByteBufferBytes();
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	public int onRevCreateCustomer(String json, CustomerItem mCustomerItem, ContacterItem mContacterItem){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			// A reply whose top level is not a JSON object fails this cast and is handled by the
			// catch.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			
			// A code of 20000 or above is returned without storing anything. A missing result or
			// an unparsable reply also yields 20000.
			if (!person.isNull("result")) {
				int result = person.getInt("result");
				if (result < 20000) {
					if (!person.isNull("ctm_id")) {
						int customer_id = person.getInt("ctm_id");
						// The id is set on the item before it is put into the customer map, so the
						// map never holds an item without its server id.
						mCustomerItem.setCustomer_id(person.getInt("ctm_id"));
						mApp.getCustomerData().addCustomerList(customer_id);
						mApp.getCustomerData().putCustomerMap(customer_id, mCustomerItem);
					}
					if (!person.isNull("ctt_id")) {
						int ctt_id = person.getInt("ctt_id");
						mContacterItem.setContacter_id(ctt_id);
						// The new contacter is linked to the new customer item as well as stored
						// in the contacter map.
						mCustomerItem.addContacterList(ctt_id);
						mApp.getCustomerData().putContacterMap(ctt_id, mContacterItem);
					}
				}
				return result;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}
	
	public int onRevCreateCustomerBusiness(String json, BusinessItem mBusinessItem){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			
			if (!person.isNull("result")) {
				int result = person.getInt("result");
				if (result < 20000) {
					if (!person.isNull("business_id")) {
						mBusinessItem.setBusiness_id(person.getInt("business_id"));
					}
				}
				return result;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}
	
	public int onRevCreateCustomerContacter(String json, int customer_id, ContacterItem mContacterItem){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			
			// All three keys must be present. The contacter is stored only if the reply's ctm_id
			// matches customer_id, so a reply for another customer only passes its code through.
			if (!person.isNull("result") && !person.isNull("ctm_id") && !person.isNull("ctt_id")) {
				int result = person.getInt("result");
				int ctm_id = person.getInt("ctm_id");
				if(result < 20000 && customer_id == ctm_id){
					int ctt_id = person.getInt("ctt_id");
					// If anything throws after the code is read, 20000 is returned instead of that
					// code.
					CustomerItem item = mApp.getCustomerData().getCustomerMap(customer_id);
					mContacterItem.setContacter_id(ctt_id);
					item.addContacterList(ctt_id);
					mApp.getCustomerData().putContacterMap(ctt_id, mContacterItem);
				}
				return result;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}
	
	
	public long[] onRevGetSellObjectiveList(String json, SaleTargetData mSaleData) {
		// Layout: [0] result code, [1] start_time, [2] end_time, [3] is_include_under. When a key
		// is missing or parsing fails, only [0] is set to 20000 and the rest stay 0.
		long[] result = new long[4];

		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result") && !person.isNull("start_time") && !person.isNull("end_time") &&
					!person.isNull("is_include_under")){
				
				result[0] = person.getInt("result");
				result[1] = person.getLong("start_time");
				result[2] = person.getLong("end_time");
				result[3] = person.getLong("is_include_under");
				
				// A reply whose start_time or end_time differs from the range held in mSaleData is
				// treated as stale: nothing is stored, but the parsed array is still returned.
				if (result[0] < 20000 && mSaleData.getStart_time() == result[1]
						&& mSaleData.getEnd_time() == result[2]) {		
					if (!person.isNull("is_first_pkt") && person.getInt("is_first_pkt") == 1 &&
							mSaleData.getOnRevType() == 0) {//查看接收数据是否是第一包数据
						mSaleData.clearTargetMap();
					}
					if (!person.isNull("objective_info_list")) {
						JSONArray info_list = person.getJSONArray("objective_info_list");
						for (int i = 0; i < info_list.length(); i++) {
							JSONObject mPerson = info_list.getJSONObject(i);

							if (!mPerson.isNull("user_id") && 
									!mPerson.isNull("set_obj_time") &&
									!mPerson.isNull("objective")) {
								
								int user_id = mPerson.getInt("user_id");
								long time = mPerson.getLong("set_obj_time");
								String objective = mText.deCodeUrl(mPerson.getString("objective"));
								
								SaleTargetItem item = mSaleData.getTargetMap(user_id);
								// A non-numeric objective skips only this sales entry. For
								// example, "1500" is stored as 1500, while "abc" stores nothing,
								// and user_name below is still applied.
								try {
									item.putSaleMap(time, Integer.valueOf(objective));
								} catch (NumberFormatException e) {}
								if(!mPerson.isNull("user_name")){
									item.setUser_name(mText.deCodeUrl(mPerson.getString("user_name")));
								}
							}
						}
					}
				}
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		result[0] = 20000;
		return result;
	}
	
	public long[] onRevGetSellBusinessCountInfo(String json, SaleTargetData mSaleData) {
		
		long[] result = new long[4];
		
		try {
			
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// All eleven keys must be present. If any one is missing, the reply is reported as
			// 20000 and nothing is stored.
			if (!person.isNull("result") && !person.isNull("start_time") && !person.isNull("end_time") &&
					!person.isNull("is_include_under") && !person.isNull("objective_value") &&
					!person.isNull("first_step_value") && !person.isNull("second_step_value") &&
					!person.isNull("third_step_value") && !person.isNull("fourth_step_value") &&
					!person.isNull("complete_value") && !person.isNull("repay_value")){
				
				result[0] = person.getInt("result");
				result[1] = person.getLong("start_time");
				result[2] = person.getLong("end_time");
				result[3] = person.getLong("is_include_under");
				
				if (result[0] < 20000 && mSaleData.getStart_time() == result[1]
						&& mSaleData.getEnd_time() == result[2]) {
					
					String objective_value = person.getString("objective_value");
					String first_step_value = person.getString("first_step_value");
					String second_step_value = person.getString("second_step_value");
					String third_step_value = person.getString("third_step_value");
					String fourth_step_value = person.getString("fourth_step_value");
					String complete_value = person.getString("complete_value");
					String repay_value = person.getString("repay_value");
					
					// The values arrive as strings. If one fails Double.valueOf, the setters
					// already called stay applied, and result[0] becomes 20000 while [1] to [3]
					// keep their parsed values.
					mSaleData.setObjective_value(Double.valueOf(objective_value));
					mSaleData.setFirst_step_value(Double.valueOf(first_step_value));
					mSaleData.setSecond_step_value(Double.valueOf(second_step_value));
					mSaleData.setThird_step_value(Double.valueOf(third_step_value));
					mSaleData.setFourth_step_value(Double.valueOf(fourth_step_value));
					mSaleData.setComplete_value(Double.valueOf(complete_value));
					mSaleData.setRepay_value(Double.valueOf(repay_value));
				}
				return result;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		result[0] = 20000;
		return result;
	}
	
	public long[] onRevGetSellBusinessList(String json, SaleTargetData mSaleData) {
		
		// Layout: [0] result code, [1] start_time, [2] end_time. This reply carries no
		// is_include_under.
		long[] result = new long[3];
		
		try {
			
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result") && !person.isNull("start_time") &&
					!person.isNull("end_time")){
				
				result[0] = person.getInt("result");
				result[1] = person.getLong("start_time");
				result[2] = person.getLong("end_time");
				
				if (result[0] < 20000 && mSaleData.getStart_time() == result[1]
						&& mSaleData.getEnd_time() == result[2]) {		
					
					if (!person.isNull("is_first_pkt") && person.getInt("is_first_pkt") == 1 &&
							mSaleData.getOnRevType() == 0) {//查看接收数据是否是第一包数据
						mSaleData.clearTargetMap();
					}
					
					if (!person.isNull("business_info_list")) {
						JSONArray info_list = person.getJSONArray("business_info_list");
						for (int i = 0; i < info_list.length(); i++) {
							JSONObject mPerson = info_list.getJSONObject(i);
							
							if (!mPerson.isNull("leader_id") && !mPerson.isNull("business_id")) {
								
								int leader_id = mPerson.getInt("leader_id");
								int business_id = mPerson.getInt("business_id");
								
								SaleTargetItem item = mSaleData.getTargetMap(leader_id);	
								item.addBusinessList(business_id);
								
								// The item returned for business_id is updated in place. Optional
								// fields left out of the entry keep their earlier values.
								BusinessItem mItem = mApp.getCustomerData().getBusinessMap(business_id);
								mItem.setLeader(leader_id);
								if(!mPerson.isNull("business_name")){
									String business_name = mText.deCodeUrl(mPerson.getString("business_name"));
									mItem.setBusiness_name(business_name);
									// The spell array is read at indexes 0 and 1, so it needs at
									// least two entries.
									String[] spells = TransToSpellLogic.getInstance().getSpells(business_name);
									mItem.setSprll1(spells[0]);
									mItem.setSprll2(spells[1]);
								}
								if(!mPerson.isNull("presell")){
									mItem.setPresell(mText.deCodeUrl(mPerson.getString("presell")));
								}
								if(!mPerson.isNull("deal_date")){
									mItem.setDeal_date(mPerson.getLong("deal_date"));
								}
								if(!mPerson.isNull("sell_step")){
									mItem.setSell_step(mPerson.getInt("sell_step"));
								}
								if(!mPerson.isNull("unread")){
									mItem.setUnread(mPerson.getInt("unread"));
								}
								if(!mPerson.isNull("ctm_id")){
									mItem.setCustomer_id(mPerson.getInt("ctm_id"));
								}
							}
						}
					}
				}
				return result;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		result[0] = 20000;
		return result;
	}
	
	/**
	 * Returns 0 when the key is missing or the reply cannot be parsed, so callers cannot tell 0
	 * from absent.
	 */
	public int getCtm_id(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("ctm_id")) {
				return person.getInt("ctm_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int getCtt_id(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("ctt_id")) {
				return person.getInt("ctt_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Unlike the id getters, this falls back to 20000, not 0, so a missing code never reads as
	 * success.
	 */
	public int getJsonResult(String json){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result")) {
				return person.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}
	
	public int getJsonClueId(String json){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("clue_id")) {
				return person.getInt("clue_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getPro_id(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("progress_id")) {
				return person.getInt("progress_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getChangeType(String json){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("change_type")) {
				return person.getInt("change_type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getClient_flag(String json){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("client_flag")) {
				return person.getInt("client_flag");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int[] onRevReplyProgress(String json){
		// Layout: [0] result code, [1] client_flag, [2] last_reply_time, [3] reply_id. Missing
		// optional keys stay 0. If parsing fails before result is read, [0] also stays 0, not
		// 20000.
		int[] result = new int[4];
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result")) {
				result[0] = person.getInt("result");
			}else{
				result[0] = 20000;
			}
			
			if(!person.isNull("client_flag")){
				result[1] = person.getInt("client_flag");
			}
			
			if(!person.isNull("last_reply_time")){
				result[2] = person.getInt("last_reply_time");
			}
			
			if(!person.isNull("reply_id")){
				result[3] = person.getInt("reply_id");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int[] getOnlineReceiveReplyProgress(String json){
		// Layout: [0] reply_id, [1] pro_log_id, [2] contract_id. [3] is never written and stays 0.
		int[] result = new int[4];
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if(!person.isNull("reply_id")){
				result[0] = person.getInt("reply_id");
			}
			
			if(!person.isNull("pro_log_id")){
				result[1] = person.getInt("pro_log_id");
			}
			
			if(!person.isNull("contract_id")){
				result[2] = person.getInt("contract_id");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getRepay_id(String json){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("repay_log_id")) {
				return person.getInt("repay_log_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getCon_id(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("con_id")) {
				return person.getInt("con_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int getContract_id(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("contract_id")) {
				return person.getInt("contract_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getCustomerId(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("ctm_id")) {
				return person.getInt("ctm_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int getBusinessId(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("business_id")) {
				return person.getInt("business_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int getContactsId(String json) {
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("ctt_id")) {
				return person.getInt("ctt_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}

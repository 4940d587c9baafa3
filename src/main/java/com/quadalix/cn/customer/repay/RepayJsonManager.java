/*
 * Builds request packets and parses JSON replies for the repayment logs of customer contracts, and
 * copies parsed results into the local SQLite store and into RepayDataManager lists. Each builder
 * puts a JSON body into a packet through onCreatePacket with a numeric command code, and returns
 * null if building throws. Each parser takes the reply string, catches every exception and returns
 * whatever it had set by then, so writes made before a failure stay in place. Listing takes two
 * steps: command 440 returns repay ids, perhaps across several packets marked by is_first_pkt and
 * is_finish_pkt, and those ids then feed command 441 for the details. The mApp object inherited
 * from the parent supplies the current user id, the team id and the SQLite helper used throughout.
 */
package com.quadalix.cn.customer.repay;

import android.content.Context;

import com.quadalix.cn.customer.business.BusinessItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.json.ParentJsonManager;
import org.talbenor.logic.TransToSpellLogic;

public class RepayJsonManager extends ParentJsonManager {

	public RepayJsonManager(Context context) {
		super(context);
	}


	/**
	 * Sends command 277 to delete one repay log. ctm_id and bus_id are fixed at 0, so only the
	 * contract id and the log id identify the entry.
	 */
	public byte[] getDeleteRepayLog(int con_id, int repay_id) {
		byte[] result = null;
		try{
			JSONObject object = new JSONObject();
			object.put("ctm_id", 0);
			object.put("bus_id", 0);
			object.put("con_id", con_id);
			object.put("repay_log_id", repay_id);

			result = onCreatePacket(277, object.toString());
		}catch(Exception e){}
		return result;
	}

	/**
	 * Returns the server's result code. It falls back to 20000 if the field is missing or parsing
	 * fails, and the other parsers here treat only values below 20000 as success.
	 */
	public int paserJsonDeleteRepayLog(String json) {
		int result = 20000;
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result = parser.getInt("result");
			}

		}catch(Exception e){

		}
		return result;
	}

	/**
	 * Command 440 carries an empty body, so the server decides which ids to return for the current
	 * session.
	 */
	public byte[] getJsonGetCustomerContractRepayLogIDList(){
		byte[] result = null;
		try{
			result = onCreatePacket(440, "");
		}catch(Exception e){

		}
		return result;
	}

	/**
	 * Returns is_finish_pkt, or 1 if it is absent or parsing fails. mIdList is cleared only when a
	 * packet has is_first_pkt equal to 1. Later packets append to it and skip ids it already
	 * holds, so the list builds up across the whole multi-packet reply.
	 */
	public int paserJsonGetCustomerContractRepayLogIDList(String json, RepayDataManager mData, ArrayList<Integer> mIdList){
		int result = 1;
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("is_first_pkt")) {
				int is_first_pkt = parser.getInt("is_first_pkt");
				if(is_first_pkt == 1){
					mIdList.clear();
				}
			}

			if (!parser.isNull("is_finish_pkt")) {
				result = parser.getInt("is_finish_pkt");
			}

			if(!parser.isNull("all_repay_list")){

				JSONArray repayArray = parser.getJSONArray("all_repay_list");
				// The current user id decides below which read flag applies to each entry.
				int myUserId = mApp.getUserInfo().getUserId();
				StringBuffer buffer = new StringBuffer();
				ArrayList<RepayItemData> dataList = new ArrayList<>();
				for(int i = 0; i < repayArray.length(); i ++){

					JSONObject repayObj = repayArray.getJSONObject(i);
					if(!repayObj.isNull("repay_id")){

						int repay_id = repayObj.getInt("repay_id");
						// The item comes from mData, so fields not sent in this packet keep
						// whatever values that object already had.
						RepayItemData itemData = mData.getRepayItemData(repay_id);
						itemData.setRepay_id(repay_id);
						if(!mIdList.contains(repay_id)){
							mIdList.add(repay_id);
						}

						// A comma goes before every id but the first, so ids 5, 7 and 9 give
						// "5,7,9". The string is passed to the insert together with dataList.
						if(buffer.length() > 0){
							buffer.append(",");
						}
						buffer.append(repay_id);

						if(!repayObj.isNull("creator_id")){
							int creator_id = repayObj.getInt("creator_id");
							itemData.setCreator_id(creator_id);
						}

						// Read flags default to 1 when absent, so an entry without a flag counts
						// as read.
						int creator_read_flag = 1;
						if(!repayObj.isNull("creator_read_flag")){
							creator_read_flag = repayObj.getInt("creator_read_flag");
						}

						if(!repayObj.isNull("checker_id")){
							int checker_id = repayObj.getInt("checker_id");
							itemData.setChecker_id(checker_id);
						}

						int checker_read_flag = 1;
						if(!repayObj.isNull("checker_read_flag")){
							checker_read_flag = repayObj.getInt("checker_read_flag");
						}

						if(!repayObj.isNull("repay_status")){
							int repay_status = repayObj.getInt("repay_status");
							itemData.setRepay_status(repay_status);
						}

						if(!repayObj.isNull("con_name")){
							String con_name = deCodeUrl(repayObj.getString("con_name"));
							itemData.setCon_name(con_name);
							// getSpells returns the full spelling at index 0 and the initials at
							// index 1. Both are stored for sorting or searching by contract name.
							String sprll[] = TransToSpellLogic.getInstance().getSpells(con_name);
							itemData.setCon_name_spelling(sprll[0]);
							itemData.setCon_name_initial(sprll[1]);
						}

						// If the user created the log, the creator's flag is used; if the user is
						// the checker, the checker's flag is used. For example, with user 12,
						// creator 12 and creator_read_flag 0, is_read becomes 0. If the user is
						// neither, is_read is left as it was.
						if(myUserId == itemData.getCreator_id()){

							itemData.setIs_read(creator_read_flag);

						}else if(myUserId == itemData.getChecker_id()){

							itemData.setIs_read(checker_read_flag);

						}

						dataList.add(itemData);
					}


				}

				// One batch insert runs per packet, together with the comma-joined id string. A
				// packet with no entries that have a repay_id writes nothing.
				if(dataList.size() > 0){
					mApp.getSQLiteHelper().insertRepayLogList(mApp, mApp.getUserInfo().getTeamId(), myUserId, dataList, buffer.toString());
					dataList.clear();
				}


			}

		}catch(Exception e){

		}
		return result;
	}

	/**
	 * Each id becomes its own object, so ids 5 and 7 give
	 * {"repay_id_list":[{"repay_id":5},{"repay_id":7}]}. An empty list sends an empty array.
	 */
	public byte[] getJsonGetRepayLogInfoByIDList(ArrayList<Integer> mIdList) {
		byte []result = null;

		try{
			JSONObject object = new JSONObject();
			JSONArray idArr = new JSONArray();
			for (int repay_id : mIdList) {
				JSONObject list_item = new JSONObject();
				list_item.put("repay_id", repay_id);
				idArr.put(list_item);
			}

			object.put("repay_id_list", idArr);

			return onCreatePacket(441, object.toString());
		}catch(Exception e){

		}
		return result;
	}

	/**
	 * Returns is_finish_pkt, with a default of 1. Each array entry gets a new RepayItemData, and
	 * an entry without repay_id is still added with the item's default id. Stored rows are only
	 * updated here, never inserted.
	 */
	public int paserJsonGetRepayLogInfoByIDList(String json){

		int result = 1;
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if(!parser.isNull("is_finish_pkt")){
				result = parser.getInt("is_finish_pkt");
			}

			if(!parser.isNull("repay_info_list")){

				JSONArray repayArr = parser.getJSONArray("repay_info_list");

				ArrayList<RepayItemData> dataList = new ArrayList<>();

				for(int i = 0; i < repayArr.length(); i ++){
					JSONObject repayObj = repayArr.getJSONObject(i);
					RepayItemData itemData = new RepayItemData();

					if(!repayObj.isNull("repay_id")){

						int repay_id = repayObj.getInt("repay_id");
						itemData.setRepay_id(repay_id);

					}

					if(!repayObj.isNull("repay_time")){

						int repay_time = repayObj.getInt("repay_time");
						itemData.setRepay_time(repay_time);

					}

					if(!repayObj.isNull("repay_money")){

						// Amounts arrive as URL-encoded strings. A value that will not parse
						// leaves the money unset, and the loop goes on to the next field.
						String repay_money = deCodeUrl(repayObj.getString("repay_money"));
						try{

							double money=Double.valueOf(repay_money);
							itemData.setRepay_money(money);

						}catch (NumberFormatException e){

						}

					}

					if(!repayObj.isNull("creator_id")){

						int creator_id = repayObj.getInt("creator_id");
						itemData.setCreator_id(creator_id);

					}

					if(!repayObj.isNull("creator_name")){

						String creator_name = deCodeUrl(repayObj.getString("creator_name"));
						itemData.setCreator_name(creator_name);

					}

					dataList.add(itemData);

				}

				if(dataList.size() > 0){

					// One update call covers the whole packet, using the current team and user
					// ids.
					mApp.getSQLiteHelper().updateRepayLogList(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), dataList);
					dataList.clear();

				}
			}

		}catch(Exception e){

		}
		return result;
	}



	/**
	 * Command 442 asks for the full detail of a single repay log.
	 */
	public byte[] getJsonGetCustomerContractRepayLogInfo(int repay_log_id){
		byte[] result = null;
		try{
			JSONObject object = new JSONObject();
			object.put("repay_id", repay_log_id);

			result = onCreatePacket(442, object.toString());
		}catch(Exception e){

		}
		return result;
	}

	/**
	 * Fills the caller's itemData and returns the result code, which defaults to 20000. Fields are
	 * copied and stored only when the code is below 20000, so on failure itemData is left
	 * untouched.
	 */
	public int paserJsonGetCustomerContractRepayLogInfo(String json, RepayItemData itemData){

		int result = 20000;
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {

				result = parser.getInt("result");

				if(result < 20000){

					if (!parser.isNull("repay_id")) {

						int repay_id = parser.getInt("repay_id");
						itemData.setRepay_id(repay_id);
					}

					if (!parser.isNull("creator_id")) {

						int creator_id = parser.getInt("creator_id");
						itemData.setCreator_id(creator_id);
					}

					if (!parser.isNull("creator_name")) {

						String creator_name = deCodeUrl(parser.getString("creator_name"));
						itemData.setCreator_name(creator_name);
					}

					if(!parser.isNull("checker_id")){

						int checker_id = parser.getInt("checker_id");
						itemData.setChecker_id(checker_id);

					}

					if(!parser.isNull("checker_name")){

						String checker_name = deCodeUrl(parser.getString("checker_name"));
						itemData.setChecker_name(checker_name);

					}

					if(!parser.isNull("con_id")){

						int con_id = parser.getInt("con_id");
						itemData.setCon_id(con_id);

					}

					if (!parser.isNull("con_name")) {

						String con_name = deCodeUrl(parser.getString("con_name"));
						itemData.setCon_name(con_name);
						String sprll[] = TransToSpellLogic.getInstance().getSpells(con_name);
						itemData.setCon_name_spelling(sprll[0]);
						itemData.setCon_name_initial(sprll[1]);

					}

					if (!parser.isNull("repay_time")) {

						int repay_time = parser.getInt("repay_time");
						itemData.setRepay_time(repay_time);
					}

					if (!parser.isNull("repay_money")) {

						String repay_money = deCodeUrl(parser.getString("repay_money"));
						try{
							double money = Double.valueOf(repay_money);
							itemData.setRepay_money(money);
						}catch (NumberFormatException e){}

					}

					if (!parser.isNull("repay_status")) {

						int repay_status = parser.getInt("repay_status");
						itemData.setRepay_status(repay_status);

					}

					if(!parser.isNull("is_open_invoice")){

						int is_open_invoice = parser.getInt("is_open_invoice");
						itemData.setIs_invoice(is_open_invoice);

					}

					if(!parser.isNull("invoice_title")){

						String invoice_title = deCodeUrl(parser.getString("invoice_title"));
						itemData.setInvoice_title(invoice_title);

					}

					if(!parser.isNull("invoice_money")){

						String invoice_money = deCodeUrl(parser.getString("invoice_money"));
						try{
							double money = Double.valueOf(invoice_money);
							itemData.setInvoice_money(money);
						}catch (NumberFormatException e){}

					}

					if(!parser.isNull("invoice_num")){

						String invoice_num = deCodeUrl(parser.getString("invoice_num"));
						itemData.setInvoice_num(invoice_num);

					}

					if(!parser.isNull("note")){

						String note = deCodeUrl(parser.getString("note"));
						itemData.setRepay_note(note);

					}

					if(!parser.isNull("pay_type")){

						int pay_type = parser.getInt("pay_type");
						itemData.setPay_type(pay_type);

					}

					// The log is marked read before it is stored, because its detail has now been
					// fetched.
					itemData.setIs_read(1);

					// The record is stored with every field parsed above. Fields the reply did not
					// include keep the values itemData already held.
					mApp.getSQLiteHelper().updateRepayLogInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), itemData);

				}
			}

		}catch(Exception e){

		}
		return result;
	}


	/**
	 * Command 443 sends the new status in a field named type, which is the name the check reply
	 * below uses as well.
	 */
	public byte[] getJsonCheckCustomerContractRepayLog(int repay_log_id, int repay_status) {

		byte[] result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("repay_id", repay_log_id);
			object.put("type", repay_status);

			result = onCreatePacket(443, object.toString());
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns {result, repay_id, type}, and any missing field stays 0. A reply without a result
	 * field leaves result[0] at 0, and 0 passes the below-20000 check, so the status update still
	 * runs.
	 */
	public int[] paserJsonCheckCustomerContractRepayLog(String json){

		//result , repay_id , type
		int result[]=new int[3];
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if (!parser.isNull("result")) {
				result[0] = parser.getInt("result");
			}

			if (!parser.isNull("repay_id")) {
				result[1] = parser.getInt("repay_id");
			}

			if (!parser.isNull("type")) {
				result[2] = parser.getInt("type");
			}

			if(result[0] < 20000){

				mApp.getSQLiteHelper().updateRepayLogStatus(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), result[1], result[2]);

			}

		}catch(Exception e){
		}
		return result;
	}

	/**
	 * Handles a pushed notice of a repayment waiting for the current user's check, and sends no
	 * reply. The current user is set as the checker and the item is marked unread. It is put at
	 * index 0 of mData and also inserted into the database. Unlike the other parsers, it stores
	 * con_name without computing a spelling.
	 */
	public void paserJsonOnlineRecvNeedCheckContractRepay(String json, RepayDataManager mData){
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			RepayItemData itemData = new RepayItemData();

			if (!parser.isNull("repay_id")) {

				int repay_id = parser.getInt("repay_id");
				itemData.setRepay_id(repay_id);
			}

			if (!parser.isNull("creator_id")) {

				int creator_id = parser.getInt("creator_id");
				itemData.setCreator_id(creator_id);
			}

			if (!parser.isNull("creator_name")) {

				String creator_name = deCodeUrl(parser.getString("creator_name"));
				itemData.setCreator_name(creator_name);
			}


			if (!parser.isNull("con_name")) {

				String con_name = deCodeUrl(parser.getString("con_name"));
				itemData.setCon_name(con_name);
			}

			if (!parser.isNull("repay_time")) {

				int repay_time = parser.getInt("repay_time");
				itemData.setRepay_time(repay_time);
			}

			if (!parser.isNull("repay_money")) {

				String repay_money = deCodeUrl(parser.getString("repay_money"));
				try{
					double money = Double.valueOf(repay_money);
					itemData.setRepay_money(money);
				}catch (NumberFormatException e){}

			}

			// is_read 0 marks the new entry as not yet seen by its checker.
			itemData.setIs_read(0);
			itemData.setChecker_id(mApp.getUserInfo().getUserId());

			mData.addRepayData(0, itemData);

			mApp.getSQLiteHelper().insertRepayLogInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), itemData);

		}catch(Exception e){

		}
	}

	/**
	 * Returns {repay_id, type} from a pushed check result. The stored status changes only when
	 * both fields are present; with repay_id alone, result[1] stays 0 and nothing is written.
	 */
	public int[] paserJsonOnlineRecvCheckRepayLogResult(String json){

		int result[] = new int[2];
		try{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject parser = (JSONObject) jsonParser.nextValue();
			if (!parser.isNull("repay_id")) {

				int repay_id = parser.getInt("repay_id");
				result[0] = repay_id;

				if(!parser.isNull("type")){
					int type = parser.getInt("type");
					result[1] = type;

					mApp.getSQLiteHelper().updateRepayLogStatus(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), result[0], result[1]);
				}

			}

		}catch(Exception e){

		}

		return result;
	}


	/**
	 * Command 526 asks for every repayment of one customer's business.
	 */
	public byte[] onGetCustomerRepayList(int ctm_id, int bus_id){
		byte[] result=null;
		try {
			JSONObject object=new JSONObject();
			object.put("ctm_id", ctm_id);
			object.put("bus_id", bus_id);
			result=super.onCreatePacket(526, object.toString());
		} catch (Exception e) {

		}
		return result;
	}


	/**
	 * Returns {result, is_finish_pkt, ctm_id, bus_id}, which stay all zero if any of the six
	 * header fields is missing. con_id must be present, but it is not used.
	 */
	public int[] onRevGetCustomerRepayList(String JsonDate, BusinessItem mBusItem,  RepayDataManager mRepayData){

		int[] results=new int[4];
		try{
			JSONTokener jsonParser = new JSONTokener(JsonDate);
			JSONObject parser = (JSONObject) jsonParser.nextValue();

			if(parser.isNull("result")) return results;
			if(parser.isNull("is_first_pkt")) return results;
			if(parser.isNull("is_finish_pkt")) return results;
			if(parser.isNull("ctm_id")) return results;
			if(parser.isNull("bus_id")) return results;
			if(parser.isNull("con_id")) return results;

			results[0]=parser.getInt("result");
			int is_first_pkt=parser.getInt("is_first_pkt");
			results[1]=parser.getInt("is_finish_pkt");
			results[2]=parser.getInt("ctm_id");
			results[3]=parser.getInt("bus_id");


			// A packet for a different customer or business than mBusItem is ignored, so replies
			// to an older request cannot mix into the current list.
			if(results[0] >= 20000) return results;
			if(results[2] != mBusItem.getCustomer_id()) return results;
			if(results[3] != mBusItem.getBusiness_id()) return results;
			// A first packet resets the checked total and the list. The packets that follow add to
			// both.
			if(is_first_pkt == 1){
				mBusItem.setChecked_repay_money(0);
				mRepayData.clearData();
			}

			if(parser.isNull("repay_info_list")) return results;

			JSONArray repayArr=parser.getJSONArray("repay_info_list");
			for(int i=0; i< repayArr.length(); i++){
				JSONObject mObject=repayArr.getJSONObject(i);
				// Entries missing any of these five fields are skipped completely.
				if(mObject.isNull("repay_id")) continue;
				if(mObject.isNull("repay_time")) continue;
				if(mObject.isNull("repay_money")) continue;
				if(mObject.isNull("creator_name")) continue;
				if(mObject.isNull("repay_status")) continue;
				int repay_id=mObject.getInt("repay_id");
				int repay_time=mObject.getInt("repay_time");
				int repay_status=mObject.getInt("repay_status");
				String repay_money=mObject.getString("repay_money");
				repay_money= deCodeUrl(repay_money);
				String creator_name=deCodeUrl(mObject.getString("creator_name"));
				RepayItemData item=new RepayItemData();
				item.setRepay_id(repay_id);
				item.setRepay_time(repay_time);
				try{
					double money=Double.valueOf(repay_money);
					// Only entries with status 1 add to the checked total, so "100.5" and "50",
					// both with status 1, raise it by 150.5. An amount that does not parse is
					// neither summed nor set, but the item is still added to the list.
					if(repay_status == 1){
						mBusItem.setChecked_repay_money(mBusItem.getChecked_repay_money()+money);
					}
					item.setRepay_money(money);
				}catch (NumberFormatException e){}

				item.setCreator_name(creator_name);
				item.setRepay_status(repay_status);
				mRepayData.addRepayData(item);
			}
		}catch(Exception e){

		}

		return results;
	}
}

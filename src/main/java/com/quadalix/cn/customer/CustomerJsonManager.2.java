package com.quadalix.cn.customer;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

/**
 * Builds the request packets for customer, contract and repayment commands. Each builder puts the
 * fields into a JSON object and has mApi wrap it under a numeric command id. A builder returns
 * null when packet creation fails or an exception is thrown, e.g. from a null list or item.
 */
public class CustomerJsonManager {

	private TeamApplication mApp;

	private ClientAPI mApi;

	private TextLogic mText;

	/**
	 * Sends the contacts linked to a business as a list of ctt_id objects. A null result means no
	 * packet was built.
	 */
	public byte[] getUpdateBusinessContacter(int ctm_id,int business_id,ArrayList<Integer> mContactsList){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);

			// contacter_info_list is left out when the list is empty, not sent as an empty array.
			// A null list throws and the method returns null.
			if(mContactsList.size()>0){
				JSONArray contacter_info_list = new JSONArray();

				for(int i=0;i<mContactsList.size();i++){
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("ctt_id", mContactsList.get(i));
					contacter_info_list.put(info_list_item);
				}

				person.put("contacter_info_list",contacter_info_list);
			}
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 205, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	public byte[] getDeleteCustomerContacter(int ctm_id,int ctt_id){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("ctt_id", ctt_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 217, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	/**
	 * is_include_under is sent as given, as an int flag, not a boolean.
	 */
	public byte[] getSellObjectiveList(int user_id,long start_time,long end_time,int is_include_under){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", user_id);
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			person.put("is_include_under", is_include_under);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 219, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	public byte[] getGetDashboardStatisticalData(long start_time,long end_time){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 446, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	/**
	 * Sets the monthly sales objectives for one year.
	 */
	public byte[] getSetSellObjective(int year,int[] objectives){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("year", year);

			// The monthly list is sent only when exactly twelve values are given. Otherwise the
			// packet carries just the year.
			if(objectives!=null&&objectives.length==12){

				Calendar calendar = Calendar.getInstance();

				JSONArray objective_info_list = new JSONArray();

				for(int i=0;i<objectives.length;i++){
					JSONObject info_list_item = new JSONObject();
					// i is used as the Calendar month, which is 0-based: index 0 is January and
					// index 11 is December, each at local midnight on the 1st.
					calendar.set(year, i, 1,0,0,0);
					// set(...) does not clear the milliseconds left from getInstance(). Dividing
					// by 1000 drops them, so set_obj_time is whole seconds since the epoch.
					long time = calendar.getTimeInMillis()/1000;
					// Each objective is sent as a string, not a number.
					info_list_item.put("objective", objectives[i]+"");
					info_list_item.put("set_obj_time", time);
					objective_info_list.put(info_list_item);
				}

				person.put("objective_info_list",objective_info_list);
			}
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 218, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	public byte[] getSellBusinessList(int user_id,long start_time,long end_time,int is_include_under){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", user_id);
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			person.put("is_include_under", is_include_under);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 215, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	public byte[] getCreateContract(ContractItem item){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", item.getCtm_id());
			person.put("bus_id", item.getBus_id());
			person.put("leader", item.getLeader());
			person.put("executor", item.getExecutor());
			// Free-text fields go through enCodeUrl and money fields through enCodeMoney before
			// they go into the JSON. Ids, statuses and times are sent unchanged.
			person.put("contract_name", mText.enCodeUrl(item.getCon_name()));
			person.put("con_status", item.getCon_status());
			person.put("repay_status", item.getRepay_status());

			person.put("con_num", mText.enCodeUrl(item.getCon_num()));
			person.put("total_money", mText.enCodeMoney(item.getTotal_money()));
			person.put("start_time", item.getStart_time());
			person.put("end_time",item.getEnd_time());
			person.put("deal_date", item.getDeal_date());
			person.put("cus_signer", mText.enCodeUrl(item.getCus_signer()));
			person.put("our_signer", mText.enCodeUrl(item.getOur_signer()));
			person.put("con_note", mText.enCodeUrl(item.getNote()));

			// pic_info_list and added_file_list are sent only when they have entries.
			if(item.getImageUrls().size()>0){
				JSONArray pic_info_list = new JSONArray();

				for(int i=0;i<item.getImageUrls().size();i++){
					JSONObject pic_info_list_item = new JSONObject();
					ImageUrlItem mItem = item.getImageUrls().get(i);
					pic_info_list_item.put("small_pic", mText.enCodeUrl(mItem.getSmall_pic_url()));
					pic_info_list_item.put("big_pic", mText.enCodeUrl(mItem.getBig_pic_url()));
					pic_info_list.put(pic_info_list_item);
				}

				person.put("pic_info_list", pic_info_list);
			}
			if(item.getFileList().size()>0){
				JSONArray fileArray=new JSONArray();

				for(int i=0;i<item.getFileList().size();i++){
					JSONObject piclist=new JSONObject();
					FileItemData mItem=item.getFileList().get(i);
					piclist.put("file_name", mText.enCodeUrl(mItem.getFileName()));
					piclist.put("file_url", mText.enCodeUrl(mItem.getFilePath()));
					// file_size is turned into a string before encoding, so it is sent as text.
					piclist.put("file_size", mText.enCodeUrl("" + mItem.getFileSize()));
					fileArray.put(piclist);
				}

				person.put("added_file_list", fileArray);
			}

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 264, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	public byte[] getContractInfo(int con_id){
		try {
			JSONObject person = new JSONObject();
			person.put("con_id", con_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 265, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	public byte[] getContractIDList(){

		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		// This command takes an empty body. With no try block here, an exception reaches the
		// caller instead of turning into null.
		if (mApi.onCreatePacket(outData, 266, "")) {
			return outData.GetByteBufferBytes();
		}

		return null;
	}

	public byte[] getContractInfoByIDList(ArrayList<Integer> mIntegers){
		try {
			JSONObject person = new JSONObject();

			// Unlike the other list builders, an empty id list produces no packet at all and the
			// method returns null.
			if(mIntegers.size()>0){
				JSONArray contract_id_list = new JSONArray();

				for(int i=0;i<mIntegers.size();i++){
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("con_id", mIntegers.get(i));
					contract_id_list.put(info_list_item);
				}
				person.put("contract_id_list",contract_id_list);

				OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
				if (mApi.onCreatePacket(outData, 267, person.toString())) {
					return outData.GetByteBufferBytes();
				}
			}
		}catch (Exception e){
		}
		return null;
	}

	/**
	 * Sends the full contract, including con_id and change_type, and uses the same picture and
	 * file list rules as getCreateContract.
	 */
	public byte[] getUpdateContractInfo(int change_type, ContractItem item){
		try {
			JSONObject person = new JSONObject();
			person.put("change_type", change_type);
			person.put("con_id", item.getCon_id());
			person.put("ctm_id", item.getCtm_id());
			person.put("bus_id", item.getBus_id());
			person.put("leader", item.getLeader());
			person.put("executor", item.getExecutor());
			person.put("contract_name", mText.enCodeUrl(item.getCon_name()));
			person.put("repay_status", item.getRepay_status());
			person.put("con_num", mText.enCodeUrl(item.getCon_num()));
			person.put("total_money", mText.enCodeMoney(item.getTotal_money()));
			person.put("start_time", item.getStart_time());
			person.put("end_time",item.getEnd_time());
			person.put("deal_date", item.getDeal_date());
			person.put("cus_signer", mText.enCodeUrl(item.getCus_signer()));
			person.put("our_signer", mText.enCodeUrl(item.getOur_signer()));
			person.put("con_note", mText.enCodeUrl(item.getNote()));
			person.put("repay_status", item.getRepay_status());

			if(item.getImageUrls().size()>0){
				JSONArray pic_info_list = new JSONArray();

				for(int i=0;i<item.getImageUrls().size();i++){
					JSONObject pic_info_list_item = new JSONObject();
					ImageUrlItem mItem = item.getImageUrls().get(i);
					pic_info_list_item.put("small_pic", mText.enCodeUrl(mItem.getSmall_pic_url()));
					pic_info_list_item.put("big_pic", mText.enCodeUrl(mItem.getBig_pic_url()));
					pic_info_list.put(pic_info_list_item);
				}
				person.put("pic_info_list", pic_info_list);
			}
			if(item.getFileList().size()>0){
				JSONArray fileArray=new JSONArray();

				for(int i=0;i<item.getFileList().size();i++){
					JSONObject piclist=new JSONObject();
					FileItemData mItem=item.getFileList().get(i);
					piclist.put("file_name", mText.enCodeUrl(mItem.getFileName()));
					piclist.put("file_url", mText.enCodeUrl(mItem.getFilePath()));
					piclist.put("file_size", mText.enCodeUrl("" + mItem.getFileSize()));
					fileArray.put(piclist);
				}

				person.put("added_file_list", fileArray);
			}


			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 268, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	/**
	 * Builds the same command id and payload shape as getUpdateContractContacter.
	 */
	public byte[] getUpdateContractInfo(int ctm_id,int con_id,ArrayList<Integer> mContactsList){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("con_id", con_id);

			if(mContactsList.size()>0){
				JSONArray contacter_info_list = new JSONArray();

				for(int i=0;i<mContactsList.size();i++){
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("ctt_id", mContactsList.get(i));
					contacter_info_list.put(info_list_item);
				}

				person.put("contacter_info_list",contacter_info_list);
			}
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 269, person.toString())) {
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}

	/**
	 * Replaces the contacts linked to a contract. An empty list leaves contacter_info_list out of
	 * the packet.
	 */
	public byte[] getUpdateContractContacter(int ctm_id,int con_id,ArrayList<Integer> mIntegers){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("con_id", con_id);

			if(mIntegers.size()>0){
				JSONArray info_list = new JSONArray();

				for(int i=0;i<mIntegers.size();i++){
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("ctt_id", mIntegers.get(i));
					info_list.put(info_list_item);
				}
				person.put("contacter_info_list",info_list);
			}
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 269, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	public byte[] getDeleteContract(int ctm_id,int bus_id,int con_id){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);
			person.put("con_id", con_id);

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 270, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	public byte[] getCustomerContractList(int ctm_id,int bus_id){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 271, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	/**
	 * The plan's time and money are sent under the repay_time and repay_money keys.
	 */
	public byte[] getCreateRepayPlan(int ctm_id,int bus_id, PlanItem mItem){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);
			person.put("con_id", mItem.getCon_id());
			person.put("repay_time", mItem.getPlan_time());
			person.put("repay_money", mText.enCodeMoney(mItem.getPlan_money()));
			person.put("is_repay", mItem.getIs_repay());
			person.put("note", mText.enCodeUrl(mItem.getNote()));
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 272, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	/**
	 * Same fields as getCreateRepayPlan, plus plan_id to pick the plan to change.
	 */
	public byte[] getUpdateRepayPlan(int ctm_id,int bus_id, PlanItem mItem){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);
			person.put("con_id", mItem.getCon_id());
			person.put("plan_id", mItem.getPlan_id());
			person.put("repay_time", mItem.getPlan_time());
			person.put("repay_money", mText.enCodeMoney(mItem.getPlan_money()));
			person.put("is_repay", mItem.getIs_repay());
			person.put("note", mText.enCodeUrl(mItem.getNote()));
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 273, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	/**
	 * Records a payment against a plan, and checker_id carries the finance user id.
	 */
	public byte[] getCreateRepayLog(int ctm_id, int bus_id, RepayItem mItem){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);

			person.put("con_id", mItem.getCon_id());
			person.put("plan_id", mItem.getPlan_id());
			person.put("repay_time", mItem.getRepay_time());
			person.put("repay_money", mText.enCodeMoney(mItem.getRepay_money()));
			person.put("is_open_invoice", mItem.getIs_open_invoice());
			person.put("pay_type", mItem.getPay_type());
			person.put("note", mText.enCodeUrl(mItem.getRepay_note()));

			//审核人id
			person.put("checker_id", mItem.getFinance_userId());
			// The invoice fields are sent only when an invoice is requested (is_open_invoice ==
			// 1). Any other value leaves them out.
			if(mItem.getIs_open_invoice()==1){
				person.put("invoice_title", mText.enCodeUrl(mItem.getInvoice_title()));
				person.put("invoice_money", mText.enCodeMoney(mItem.getInvoice_money()));
				person.put("invoice_num", mText.enCodeUrl(mItem.getInvoice_identify_number()));
			}
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 275, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	/**
	 * Identifies the log by repay_log_id, taken from the item's repay id. Unlike
	 * getCreateRepayLog, no invoice fields or checker_id are sent.
	 */
	public byte[] getUpdateRepayLong(int ctm_id,int bus_id, RepayItem mItem){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);
			person.put("con_id", mItem.getCon_id());

			person.put("repay_log_id", mItem.getRepay_id());
			person.put("repay_time", mItem.getRepay_time());
			person.put("repay_money", mText.enCodeMoney(mItem.getRepay_money()));
			person.put("is_open_invoice", mItem.getIs_open_invoice());
			person.put("pay_type", mItem.getPay_type());
			person.put("note", mText.enCodeUrl(mItem.getRepay_note()));

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 276, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}

	public byte[] getDeleteRepayLog(int ctm_id,int bus_id,int con_id ,int repay_log_id){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("bus_id", bus_id);
			person.put("con_id", con_id);
			person.put("repay_log_id", repay_log_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 277, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		}catch (Exception e){

		}
		return null;
	}


	public byte[] getJsonGetContractRepayPlanList(int con_id){

		try {
			JSONObject person = new JSONObject();
			person.put("con_id", con_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 274, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getJsonGetContractRepayLogList(int con_id){

		try {
			JSONObject person = new JSONObject();
			person.put("con_id", con_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 448, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Parses one reply packet of the contract repayment log list, records every repay_id in
	 * payRecordList and saves the packet's items to SQLite. Returns is_finish_pkt so the caller
	 * knows whether more packets follow. Any parse error ends processing quietly, keeping whatever
	 * was done before it.
	 */
	public int paserJsonGetContractRepayLogList(String result,
												int con_id_,ArrayList<Integer> payRecordList) {
		// Defaults to 1 so that a reply that cannot be parsed, or that lacks is_finish_pkt, is
		// reported to the caller as the last packet.
		int is_finish_pkt = 1;
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			// A reply can arrive in several packets. Only the packet flagged is_first_pkt == 1
			// empties payRecordList, so later packets append to the ids already gathered.
			if(!person.isNull("is_first_pkt")){
				int is_first_pkt = person.getInt("is_first_pkt");
				if(is_first_pkt==1){
					payRecordList.clear();
				}
			}

			if(!person.isNull("is_finish_pkt")){
				is_finish_pkt = person.getInt("is_finish_pkt");
			}

			if(!person.isNull("contract_id")){
				int con_id = person.getInt("contract_id");
				// A packet for a different contract is ignored, but its packet flags above have
				// already been applied.
				if(con_id==con_id_){
					if(!person.isNull("all_repay_list")){

						JSONArray info_list = person.getJSONArray("all_repay_list");

						ArrayList<RepayItem> repayList = new ArrayList<>();

						StringBuffer buffer = new StringBuffer();
						for(int i=0;i<info_list.length();i++){
							JSONObject repayObj = info_list.getJSONObject(i);
							// Entries without repay_id are skipped entirely. They add nothing to
							// payRecordList, the id string or the stored list.
							if(!repayObj.isNull("repay_id")){
								RepayItem repayItem = new RepayItem();
								int repay_id = repayObj.getInt("repay_id");
								payRecordList.add(repay_id);

								// Builds the comma-joined id string passed to the database
								// together with the items, e.g. ids 3, 7 and 9 give "3,7,9".
								buffer.append(repay_id);

								if(i!=info_list.length() - 1){
									buffer.append(",");
								}
								repayItem.setRepay_id(repay_id);
								if(!repayObj.isNull("repay_time")){
									int repay_time = repayObj.getInt("repay_time");
									repayItem.setRepay_time(repay_time);
								}
								if(!repayObj.isNull("repay_money")){
									// repay_money arrives as a string. If it does not parse as a
									// number, the item is still kept without a money value instead
									// of the whole packet being dropped.
									String string = repayObj.getString("repay_money");
									try {
										double money = Double.valueOf(string);
										repayItem.setRepay_money(money);
									} catch (NumberFormatException e) {

									}
								}
								if(!repayObj.isNull("creator_name")){
									String creator_name = mText.deCodeUrl(repayObj.getString("creator_name"));
									repayItem.setRepay_userName(creator_name);
								}
								if(!repayObj.isNull("repay_status")){
									int repay_status = repayObj.getInt("repay_status");
									repayItem.setRepay_status(repay_status);
								}

								repayList.add(repayItem);
							}
						}

						// Stored rows are keyed by the current team and user as well as the
						// contract id.
						int userId = mApp.getUserInfo().getUserId();
						int teamId = mApp.getUserInfo().getTeamId();

						mApp.getSQLiteHelper().insertConRepayLogList(mApp, teamId,
								userId, con_id, repayList, buffer.toString());

						repayList.clear();
					}
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	/**
	 * group_by_type is passed through unchanged.
	 */
	public byte[] getJsonGetSaleRepayLogList(long start_time,long end_time,int group_by_type){

		try {
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			person.put("group_by_type", group_by_type);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 447, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getRemovePrivateCustomerToPool(int ctm_id,int did){
		try {
			JSONObject person = new JSONObject();
			person.put("did", did);
			person.put("ctm_id", ctm_id);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 290, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}

}

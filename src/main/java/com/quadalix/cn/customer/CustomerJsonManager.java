/*
 * Converts customer-relationship records to and from the JSON text exchanged with a server. The
 * get* request methods build a JSONObject from their arguments or item objects, pass its string
 * and a numeric request code to ClientAPI.onCreatePacket, and return the packet bytes, or null
 * when anything fails. The onRev*, paser* and single-key getter methods parse reply JSON, update
 * the in-memory maps reached through TeamApplication, and persist through the helper returned by
 * getSQLiteHelper. Free text goes out through TextLogic.enCodeUrl and comes back through
 * deCodeUrl, while ids, flags and times travel as plain numbers. Many replies arrive in several
 * packets: an is_first_pkt of 1 clears the cached set before rows are added, and is_finish_pkt
 * tells the caller whether more packets follow. A result below 20000 is treated as success, and
 * 20000 is also the fallback when a reply cannot be read.
 */
package com.quadalix.cn.customer;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.imageloader.ImageUrlItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.file.FileItemData;
import java.util.Calendar;
import org.json.JSONTokener;
import com.quadalix.cn.customer.targetchart.SaleTargetData;
import com.quadalix.cn.customer.targetchart.SaleTargetItem;
import org.talbenor.logic.TransToSpellLogic;
import android.text.TextUtils;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.customer.ranking.RankingData;
import com.quadalix.cn.customer.ranking.RankingItem;
import org.talbenor.logic.FileLogic;
import com.quadalix.cn.customer.contract.planchart.PlanChartData;
import com.quadalix.cn.customer.contract.planchart.PlanChartInfo;
import com.quadalix.cn.customer.contract.planchart.PlanChartItem;
import com.quadalix.cn.customer.business.funnel.SaleFunnelData;
import com.quadalix.cn.customer.business.funnel.SaleFunnelItem;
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
import com.quadalix.cn.customer.contract.InfoProgressItem;
import com.quadalix.cn.report.ReportReplyItem;



/*
 * Builds the JSON request packets for customers, clues, businesses,
 * contacters and progress records, and hands them to the client API.
 */
public class CustomerJsonManager {

	/**
	 * Application object that supplies the signed-in user's team and user ids, the in-memory
	 * customer, contract and staff maps, the TCP manager and the SQLite helper that the parsers
	 * write through.
	 */
	private TeamApplication mApp;
	private ClientAPI mApi;
	private TextLogic mText;
	
	/**
	 * Takes the client API from the application once, at construction, and keeps that reference
	 * for all later request building; TextLogic comes from its getInstance singleton.
	 */
	public CustomerJsonManager( TeamApplication mApp){
		this.mApp = mApp;
		mApi = mApp.getClientAPI();
		mText = TextLogic.getInstance();
	}
	
	/**
	 * Requests the customer id list with an empty body under request code 192. onCreatePacket
	 * fills a fresh OUT_REQUEST_DATA, and its bytes are returned only when that call reports
	 * success; otherwise the method returns null, which is how every builder in this class signals
	 * that there is nothing to send.
	 */
	public byte[] getCustomerIDList() {
		
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 192, "")) {
			return out.GetByteBufferBytes();
		}
		
		return null;
	}
	
	/**
	 * Wraps each id in its own object under customer_id_list, so ids 7 and 12 give
	 * {"customer_id_list":[{"ctm_id":7},{"ctm_id":12}]}. A null or empty list returns null without
	 * creating a packet. A JSONException from put is also turned into null, so the caller cannot
	 * tell an empty request from a failed one.
	 */
	public byte[] getCustomerInfoByIDList(ArrayList<Integer> mIntegers) {		
		try {
			JSONObject person = new JSONObject();
			
			if(null!=mIntegers&&mIntegers.size()>0){
				JSONArray customer_id_list = new JSONArray();
				for (int i = 0; i < mIntegers.size(); i++) {
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("ctm_id", mIntegers.get(i));
					customer_id_list.put(info_list_item);
				}
				person.put("customer_id_list", customer_id_list);
				OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
				if(mApi.onCreatePacket(out, 193, person.toString())){
					return out.GetByteBufferBytes();
				}
			}
			
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Clue counterpart of getCustomerIDList: an empty body under request code 331, and null when
	 * the packet cannot be built.
	 */
	public byte[] getCustomerClueIDList() {
		
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 331, "")) {
			return out.GetByteBufferBytes();
		}
		
		return null;
	}
	
	/**
	 * Same shape as getCustomerInfoByIDList, but each entry carries clue_id and the array is named
	 * clue_id_list; ids 3 and 8 give {"clue_id_list":[{"clue_id":3},{"clue_id":8}]}. Null or empty
	 * input returns null before any packet is made.
	 */
	public byte[] getClueInfoByIdList(ArrayList<Integer> mIntegers) {		
		try {
			JSONObject person = new JSONObject();
			
			if(null!=mIntegers&&mIntegers.size()>0){
				JSONArray clue_id_list = new JSONArray();
				for (int i = 0; i < mIntegers.size(); i++) {
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("clue_id", mIntegers.get(i));
					clue_id_list.put(info_list_item);
				}
				person.put("clue_id_list", clue_id_list);
				OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
				if(mApi.onCreatePacket(out, 332, person.toString())){
					return out.GetByteBufferBytes();
				}
			}
			
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * The body is just {ctm_id}. The customer id goes in as a raw JSON number and is not passed
	 * through enCodeUrl; in this class only free text is encoded.
	 */
	public byte[] getCustomerContacterList(int ctm_id) {		
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 199,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Sends the customer id and the requested mark_flag value unchanged. Building the packet
	 * changes no local state; the customer map and the database pick up the flag in
	 * onRevAddOrCancelMarkCustomer, which reads it from the reply.
	 */
	public byte[] getAddOrCancelMarkCustomer(int ctm_id, int mark_flag) {		
		try {
			JSONObject person = new JSONObject();
			
			person.put("ctm_id", ctm_id);
			person.put("mark_flag", mark_flag);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 214,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Business version of the mark request. The id goes under the key bus_id here, while
	 * getBusinessInfo and getBusinessContacterList send business_id. Key names differ from request
	 * to request, so renaming one changes what the server receives for that code.
	 */
	public byte[] getAddOrCancelMarkBusiness(int bus_id, int mark_flag) {		
		try {
			JSONObject person = new JSONObject();
			
			person.put("bus_id", bus_id);
			person.put("mark_flag", mark_flag);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 223, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Requests one business under the key business_id with code 203. A JSON error and a refused
	 * packet both come back as null.
	 */
	public byte[] getBusinessInfo(int business_id ) {		
		try {
			JSONObject person = new JSONObject();
			person.put("business_id", business_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 203,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Sends both ctm_id and business_id with code 206. Both onRevGetBusinessContacterList
	 * overloads require these same two keys in a reply before they touch any contacter.
	 */
	public byte[] getBusinessContacterList(int ctm_id, int business_id) {

		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 206, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Single-customer detail request, {ctm_id} under code 196. onRevGetCustomerInfo reads the
	 * customer from a ctm_id key in its reply.
	 */
	public byte[] getCustomerInfo(int ctm_id) {		
		try {
			JSONObject person = new JSONObject();
			
			person.put("ctm_id", ctm_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 196,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Clue detail request: {clue_id} under code 328.
	 */
	public byte[] getCustomerClueInfo(int clue_id) {		
		try {
			JSONObject person = new JSONObject();
			
			person.put("clue_id", clue_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 328,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Needs both ids, because the contacter is identified together with its customer; both go as
	 * raw numbers under ctm_id and ctt_id.
	 */
	public byte[] getGetCustomerContacterInfo(int ctm_id , int ctt_id) {		
		try {
			JSONObject person = new JSONObject();
			
			person.put("ctm_id", ctm_id);
			person.put("ctt_id", ctt_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 200,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Builds a progress entry that can be tied to a customer, a business and a contract at the
	 * same time; con_id goes out under the key contract_id. Title, content, address and voice URL
	 * pass through enCodeUrl, and vseconds is sent raw. The coordinates are turned into text
	 * first, so a longitude of 120.5 is sent as the encoded string "120.5".
	 * onRevGetProgressInfoByIDList later decodes them and parses them with Double.valueOf, falling
	 * back to 0 when that fails.
	 */
	public byte[] getCreateCustomerProgress(int ctm_id  , int business_id , int con_id , String title , String content , double longitude , 
			double latitude , String detailed_address , ArrayList<ImageUrlItem> picList , String voice_url , int vseconds) {		
		try {
			JSONObject person = new JSONObject();			
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);
			person.put("contract_id", con_id);
			person.put("title", mText.enCodeUrl(title));
			person.put("content", mText.enCodeUrl(content));
			person.put("longitude", mText.enCodeUrl(longitude+""));
			person.put("latitude", mText.enCodeUrl(latitude+""));
			person.put("detailed_address", mText.enCodeUrl(detailed_address));
			person.put("voice_url", mText.enCodeUrl(voice_url));
			person.put("vseconds", vseconds);
			// pic_info_list is added only for a non-null, non-empty list; with no pictures the key
			// is absent rather than sent as an empty array. Each entry holds a small and a big
			// URL, each encoded on its own.
			if (null != picList && picList.size() > 0) {
				JSONArray picListObj = new JSONArray();
				for (int i = 0; i < picList.size(); i++) {
					JSONObject piclist = new JSONObject();
					ImageUrlItem item = picList.get(i);
					piclist.put("small_pic", mText.enCodeUrl(item.getSmall_pic_url()));
					piclist.put("big_pic",mText.enCodeUrl(item.getBig_pic_url()));
					picListObj.put(piclist);
				}
				person.put("pic_info_list", picListObj);
			}
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 201,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Lists a customer's businesses: {ctm_id} under code 207. onRevGetCustomerBusinessList fills
	 * the caller's list with the ids whose details still need to be fetched.
	 */
	public byte[] getCustomerBusinessList(int ctm_id) {		
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 207,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * start_time is a long sent as a JSON number, and con_id goes out as contract_id, the key
	 * onRevGetProgressIDList also reads from its reply to file each progress id under its
	 * contract.
	 */
	public byte[] getJsonGetProgressIDList(int ctm_id, int business_id, long start_time ,int con_id) {

		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("start_time", start_time);
			person.put("business_id" , business_id);
			person.put("contract_id", con_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 208,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Each long[] must hold at least two values: index 0 is sent as pro_log_id and index 1 as
	 * utime, so {42, 1000} becomes {"pro_log_id":42,"utime":1000}. A shorter array throws inside
	 * the try and the method returns null, as it does for a null or empty list.
	 * onRevOnlineReceiveReplyProgress calls this with a one-entry list and client_flag 1.
	 */
	public byte[] getJsonGetNewReplyProgressByIDList(int client_flag , ArrayList<long[]> list) {		
		try {
			if(null!=list&&list.size()>0){
				JSONObject person = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i <  list.size(); i++) {
					JSONObject object = new JSONObject();
					long[] item = list.get(i);
					object.put("pro_log_id", item[0]);
					object.put("utime", item[1]);
					jsonArray.put(object);
				}
				person.put("progress_info_list", jsonArray);
				person.put("client_flag", client_flag);
				OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
				if(mApi.onCreatePacket(out, 210, person.toString())){
					return out.GetByteBufferBytes();
				}
			}
			
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Asks for unread replies, identified by ctm_id, business_id and contract_id.
	 * onRevGetUnreadReplyProgressList stores a reply only when its response carries contract_id
	 * and the reply id is not stored yet.
	 */
	public byte[] getJsonGetUnreadReplyProgressList(int ctm_id, int business_id, int con_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);
			person.put("contract_id", con_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 211,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Only reply_content is encoded; receiver, reply_type and all ids are plain numbers.
	 * client_flag is sent as given, and onRevReplyProgress places a client_flag found in a reply
	 * in slot 1 of its array.
	 */
	public byte[] getJsonReplyProgress(int ctm_id, int business_id, int con_id ,int pro_id, int receiver, 
			String content, int reply_type, int client_flag) {
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);
			person.put("contract_id", con_id);
			person.put("pro_log_id", pro_id);
			person.put("receiver", receiver);
			person.put("reply_content", mText.enCodeUrl(content));
			person.put("reply_type", reply_type);
			person.put("client_flag", client_flag);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 212,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Creates a customer and its first contacter in one request, taking pool_id from the argument
	 * and everything else from the two items. The server-assigned ids are not known here:
	 * onRevCreateCustomer writes them back into the same two item objects, so the caller has to
	 * keep them until the reply arrives.
	 */
	public byte[] getCreateCustomer(CustomerItem mItem , ContacterItem mContacterItem , int pool_id){
		try {
			JSONObject person = new JSONObject();
			person.put("pool_id", pool_id);
			person.put("leader_id", mItem.getLeader_id());
			person.put("ctm_name", mText.enCodeUrl(mItem.getCustomer_name()));
			person.put("ctm_status", mItem.getCtm_status());
			person.put("ctm_type", mItem.getCtm_type());
			person.put("ctm_level", mItem.getLevel());
			// The contacter's name goes under contacter, and its phone, mobile and job under ctt_*
			// keys, the same names getCreateClue and getCreateCustomerContacter use.
			person.put("contacter", mText.enCodeUrl(mContacterItem.getContacter_name()));
			person.put("ctt_tele", mText.enCodeUrl(mContacterItem.getTele()));
			person.put("ctt_mobile", mText.enCodeUrl(mContacterItem.getMobile()));
			person.put("ctt_job", mText.enCodeUrl(mContacterItem.getJob()));
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 194, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Clue creation sends the leader under the key leader, not leader_id as getCreateCustomer
	 * does. The contacter fields come from item.getConItem(), which must not be null; a null there
	 * throws inside the try and the method returns null.
	 */
	public byte[] getCreateClue(ClueItem item){
		try {
			JSONObject person = new JSONObject();
			person.put("leader", item.getLeader_id());
			person.put("clue_name", mText.enCodeUrl(item.getClue_name()));
			person.put("clue_status", item.getStatus());
			person.put("contacter", mText.enCodeUrl(item.getConItem().getContacter_name()));
			person.put("ctt_tele", mText.enCodeUrl(item.getConItem().getTele()));
			person.put("ctt_mobile", mText.enCodeUrl(item.getConItem().getMobile()));
			person.put("ctt_job", mText.enCodeUrl(item.getConItem().getJob()));
			person.put("clue_busi", mText.enCodeUrl(item.getBusiness()));
			person.put("clue_province", mText.enCodeUrl(item.getProvince()));
			person.put("clue_city", mText.enCodeUrl(item.getCity()));
			person.put("clue_addr", mText.enCodeUrl(item.getAddress()));
			person.put("clue_note", mText.enCodeUrl(item.getNote()));
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 325, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * change_type is passed through untouched, and getChangeType reads the same key from a JSON
	 * text. joined_user_list is added only when the item has joined users: for ids 4 and 6 it is
	 * [{"user_id":4},{"user_id":6}], and with none the key is absent.
	 */
	public byte[] getUpdateCustomerInfo(int change_type , CustomerItem item){
		try {
			
			JSONObject person = new JSONObject();
			person.put("change_type", change_type);
			person.put("ctm_id", item.getCustomer_id());
			person.put("leader_id", item.getLeader_id());
			person.put("ctm_name", mText.enCodeUrl(item.getCustomer_name()));
			person.put("ctm_status", item.getCtm_status());
			person.put("ctm_type", item.getCtm_type());
			person.put("ctm_level", item.getLevel());
			person.put("ctm_business", mText.enCodeUrl(item.getBusiness()));
			person.put("ctm_province", mText.enCodeUrl(item.getProvince()));
			person.put("ctm_city", mText.enCodeUrl(item.getCity()));
			person.put("ctm_addr", mText.enCodeUrl(item.getAddress()));
			person.put("ctm_note", mText.enCodeUrl(item.getNote()));
			if(item.getJoinedListSize() > 0) {
				JSONArray id_list = new JSONArray();
				for(int i = 0; i < item.getJoinedListSize() ; i++) {
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("user_id", item.getJoinedListItem(i));
					id_list.put(info_list_item);
				}
				person.put("joined_user_list", id_list);
			}
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 195, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Clue update: like getCreateClue plus change_type and clue_id, but without the contacter,
	 * which getUpdateClueContacter sends on its own under code 327.
	 */
	public byte[] getUpdateClueInfo(int change_type , ClueItem item){
		try {
			
			JSONObject person = new JSONObject();
			person.put("change_type", change_type);
			person.put("clue_id", item.getClue_id());
			person.put("leader", item.getLeader_id());
			person.put("clue_name", mText.enCodeUrl(item.getClue_name()));
			person.put("clue_status", item.getStatus());
			person.put("clue_busi", mText.enCodeUrl(item.getBusiness()));
			person.put("clue_province", mText.enCodeUrl(item.getProvince()));
			person.put("clue_city", mText.enCodeUrl(item.getCity()));
			person.put("clue_addr", mText.enCodeUrl(item.getAddress()));
			person.put("clue_note", mText.enCodeUrl(item.getNote()));
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 326, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Sends the contacter's id with its name, job, telephone and mobile. The clue id is a separate
	 * argument, so the item's own customer id is not used.
	 */
	public byte[] getUpdateClueContacter(int clue_id , ContacterItem item){
		try {
			JSONObject person = new JSONObject();
			person.put("clue_id", clue_id);
			person.put("ctt_id", item.getContacter_id());
			person.put("contacter", mText.enCodeUrl(item.getContacter_name()));
			person.put("ctt_job", mText.enCodeUrl(item.getJob()));
			person.put("ctt_tele", mText.enCodeUrl(item.getTele()));
			person.put("ctt_mobile", mText.enCodeUrl(item.getMobile()));
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 327, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * A new business carries its owning customer id and leader as numbers. presell and the note
	 * are encoded, while deal_date and sell_step go raw. onRevCreateCustomerBusiness writes the id
	 * from the reply back into the same item.
	 */
	public byte[] getCreateCustomerBusiness(BusinessItem mBusinessItem) {
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", mBusinessItem.getCustomer_id());
			person.put("leader", mBusinessItem.getLeader());
			person.put("business_name", mText.enCodeUrl(mBusinessItem.getBusiness_name()));
			person.put("presell", mText.enCodeUrl(mBusinessItem.getPresell()));
			person.put("deal_date", mBusinessItem.getDeal_date());
			person.put("sell_step", mBusinessItem.getSell_step());
			person.put("business_note", mText.enCodeUrl(mBusinessItem.getBusiness_note()));
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 202,person.toString())) {				
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;		
		}
	
		return null;
	}
	
	/**
	 * Same body as getCreateCustomerBusiness plus business_id, sent under code 204.
	 */
	public byte[] getUpdateBusinessInfo(BusinessItem mBusinessItem) {		
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", mBusinessItem.getCustomer_id());
			person.put("business_id", mBusinessItem.getBusiness_id());
			person.put("leader", mBusinessItem.getLeader());
			person.put("business_name", mText.enCodeUrl(mBusinessItem.getBusiness_name()));
			person.put("presell", mText.enCodeUrl(mBusinessItem.getPresell()));
			person.put("deal_date", mBusinessItem.getDeal_date());
			person.put("sell_step", mBusinessItem.getSell_step());
			person.put("business_note", mText.enCodeUrl(mBusinessItem.getBusiness_note()));
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 204,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
	
		return null;
	}
	
	/**
	 * Deletes a business identified by customer id and business id together, under code 216.
	 */
	public byte[] getDeleteBusiness(int ctm_id , int business_id) {		
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 216, person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Every text field of the contacter is encoded, including birthday, which is sent as the
	 * item's string rather than as a number. ctt_sex and ctm_id are the only raw values.
	 */
	public byte[] getCreateCustomerContacter(int ctm_id  ,  ContacterItem mContacterItem) {		
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("contacter", mText.enCodeUrl(mContacterItem.getContacter_name()));
			person.put("ctt_job", mText.enCodeUrl(mContacterItem.getJob()));
			person.put("ctt_tele", mText.enCodeUrl(mContacterItem.getTele()));
			person.put("ctt_mobile", mText.enCodeUrl(mContacterItem.getMobile()));
			person.put("ctt_mail", mText.enCodeUrl(mContacterItem.getEmail()));
			person.put("ctt_birthday", mText.enCodeUrl(mContacterItem.getBirthday()));
			person.put("ctt_hobby", mText.enCodeUrl(mContacterItem.getHobby()));
			person.put("ctt_note", mText.enCodeUrl(mContacterItem.getNote()));
			person.put("ctt_addr", mText.enCodeUrl(mContacterItem.getAddress()));
			person.put("ctt_sex", mContacterItem.getSex());
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 197,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Same body as getCreateCustomerContacter apart from ctt_id and request code 198, so a new
	 * contacter field has to be added to both methods.
	 */
	public byte[] getUpdateCustomerContacter(int ctm_id  ,  ContacterItem mContacterItem) {		
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("ctt_id", mContacterItem.getContacter_id());
			person.put("contacter", mText.enCodeUrl(mContacterItem.getContacter_name()));
			person.put("ctt_job", mText.enCodeUrl(mContacterItem.getJob()));
			person.put("ctt_tele", mText.enCodeUrl(mContacterItem.getTele()));
			person.put("ctt_mobile", mText.enCodeUrl(mContacterItem.getMobile()));
			person.put("ctt_mail", mText.enCodeUrl(mContacterItem.getEmail()));
			person.put("ctt_birthday", mText.enCodeUrl(mContacterItem.getBirthday()));
			person.put("ctt_hobby", mText.enCodeUrl(mContacterItem.getHobby()));
			person.put("ctt_note", mText.enCodeUrl(mContacterItem.getNote()));
			person.put("ctt_addr", mText.enCodeUrl(mContacterItem.getAddress()));
			person.put("ctt_sex", mContacterItem.getSex());
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(out, 198,person.toString())) {
				return out.GetByteBufferBytes();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Returns through the local buffer rather than from inside the try, so any failure leaves it
	 * null. An empty list still sends a packet holding only ctm_id and business_id, unlike the
	 * id-list requests, which send nothing for an empty list. A null list throws inside the try
	 * and the method returns null.
	 */
	public byte[] getUpdateBusinessContacter(int ctm_id,int business_id,ArrayList<Integer> mContactsList){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", ctm_id);
			person.put("business_id", business_id);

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

	/**
	 * Deletes one contacter of a customer under code 217.
	 */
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
	 * Sends the user, a start and end time and is_include_under as given.
	 * onRevGetSellObjectiveList returns these values from the reply and uses the two times to
	 * check that the reply still matches the period held in SaleTargetData.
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

	/**
	 * Dashboard request for the period between the two times. onRevGetDashboardStatisticalData
	 * merges a reply only when its times equal mBoardData's start and end month values.
	 */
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
	 * Only an array of exactly 12 values is expanded into objective_info_list. A null array, or
	 * one of any other length, still sends a packet, holding only year. Entry i pairs
	 * objectives[i] with the start of month i of that year, in seconds.
	 */
	public byte[] getSetSellObjective(int year,int[] objectives){
		byte []buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("year", year);

			if(objectives!=null&&objectives.length==12){

				// One Calendar, in the device's default time zone, is reused for all twelve
				// months. set() replaces year through second on each pass, and the milliseconds
				// left over from getInstance are dropped by the division by 1000.
				Calendar calendar = Calendar.getInstance();

				JSONArray objective_info_list = new JSONArray();

				for(int i=0;i<objectives.length;i++){
					JSONObject info_list_item = new JSONObject();
					// Calendar months are zero-based, so i = 0 gives January and i = 11 gives
					// December, each on day 1 at 00:00:00.
					calendar.set(year, i, 1,0,0,0);
					long time = calendar.getTimeInMillis()/1000;
					// The objective is sent as text, so 5000 becomes "5000", while set_obj_time
					// stays numeric.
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

	/**
	 * Same four fields as getSellObjectiveList under code 215. onRevGetSellBusinessList matches
	 * the reply on start and end time only.
	 */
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

	/**
	 * Contract creation: the amount goes through enCodeMoney, text through enCodeUrl, and ids,
	 * statuses and times go raw. getImageUrls() and getFileList() must not be null, because their
	 * sizes are read without a check; a null throws inside the try and the method returns null.
	 */
	public byte[] getCreateContract(ContractItem item){
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", item.getCtm_id());
			person.put("bus_id", item.getBus_id());
			person.put("leader", item.getLeader());
			person.put("executor", item.getExecutor());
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

			// Pictures and files are sent only when present; an empty list leaves out
			// pic_info_list or added_file_list instead of sending an empty array.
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
					// The long size is turned into text before encoding, so 2048 becomes "2048".
					// onRevGetContractInfo decodes it, parses it with Long.valueOf and skips it
					// when that fails.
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

	/**
	 * Body {con_id}, request code 265.
	 */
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

	/**
	 * Empty-body request for the contract id list, code 266.
	 */
	public byte[] getContractIDList(){

		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(outData, 266, "")) {
			return outData.GetByteBufferBytes();
		}

		return null;
	}

	/**
	 * Contract ids go under con_id inside contract_id_list. The list is read without a null check,
	 * so null throws inside the try and comes back as null, and an empty list returns null without
	 * a packet.
	 */
	public byte[] getContractInfoByIDList(ArrayList<Integer> mIntegers){
		try {
			JSONObject person = new JSONObject();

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
	 * Update body: change_type and con_id are added to the creation fields, and con_status is left
	 * out. Image and file lists follow the same send-only-when-present rule as getCreateContract.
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
	 * Sends ctm_id, con_id and, when the list is non-empty, a contacter_info_list of {ctt_id}
	 * entries under request code 269. A null list throws inside the try and the buffer stays null.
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
	 * Uses the same body keys and request code 269 as the three-argument getUpdateContractInfo,
	 * but returns from inside the try instead of through a buffer.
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

	/**
	 * Deleting a contract sends all three ids: customer, business and contract.
	 */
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

	/**
	 * Lists the contracts of a customer, or of one business when bus_id is set. When the reply is
	 * handled, onRevGetCustomerContractList clears the stored contracts of the whole customer if
	 * bus_id is 0, and only that business's otherwise.
	 */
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
	 * The plan fields come from the PlanItem, but the customer and business ids come from the
	 * arguments. getPlan_time goes out as repay_time, and the planned amount goes out as
	 * repay_money through enCodeMoney.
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
	 * Adds plan_id to the creation body and uses code 273.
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
	 * Records a payment against a plan. plan_id and con_id come from the item, and the payment
	 * type, invoice flag and times go raw; the note comes from getRepay_note.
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
			// Invoice details are added only when the flag is exactly 1. With 0 or any other
			// value, the log is sent without invoice_title, invoice_money and invoice_num.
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
	 * Updates an existing repay log identified by repay_log_id. Unlike the creation body, it
	 * carries no plan_id, checker_id or invoice fields, even when is_open_invoice is 1.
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

	/**
	 * Deletes one repay log, identified together with its customer, business and contract ids.
	 */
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


	/**
	 * Repay plan list request for one contract, code 274. onRevGetContractRepayPlanList expects
	 * the contract under con_id in the reply.
	 */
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

	/**
	 * Repay log list request for one contract, code 448. paserJsonGetContractRepayLogList matches
	 * replies by their contract_id.
	 */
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
	 * Handles one packet of a repay log list. payRecordList collects the repay ids across packets
	 * and is emptied on a first packet. Rows are stored only when the reply's contract_id equals
	 * con_id_; for another contract the packet flags still apply but nothing is stored. The return
	 * value is is_finish_pkt.
	 */
	public int paserJsonGetContractRepayLogList(String result,
												int con_id_,ArrayList<Integer> payRecordList) {
		// Starts at 1, so a reply without the flag, or one that cannot be parsed, is reported as
		// the last packet.
		int is_finish_pkt = 1;
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			// The clearing happens before the contract check, so a first packet for another
			// contract still empties payRecordList.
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
				if(con_id==con_id_){
					if(!person.isNull("all_repay_list")){

						JSONArray info_list = person.getJSONArray("all_repay_list");

						ArrayList<RepayItem> repayList = new ArrayList<>();

						// Comma-separated ids of the rows kept from this packet, so ids 11 and 12
						// give "11,12"; it is passed to insertConRepayLogList together with the
						// items.
						StringBuffer buffer = new StringBuffer();
						for(int i=0;i<info_list.length();i++){
							JSONObject repayObj = info_list.getJSONObject(i);
							// Rows without repay_id are skipped: they are neither listed in
							// payRecordList nor stored.
							if(!repayObj.isNull("repay_id")){
								RepayItem repayItem = new RepayItem();
								int repay_id = repayObj.getInt("repay_id");
								payRecordList.add(repay_id);

								if(buffer.length() > 0){
									buffer.append(",");
								}
								buffer.append(repay_id);
								repayItem.setRepay_id(repay_id);
								// Only repay_time, repay_money, creator_name and repay_status are
								// read from each row; any other key is ignored.
								if(!repayObj.isNull("repay_time")){
									int repay_time = repayObj.getInt("repay_time");
									repayItem.setRepay_time(repay_time);
								}
								if(!repayObj.isNull("repay_money")){
									String string = repayObj.getString("repay_money");
									// repay_money arrives as a string. An unparsable value leaves
									// the item's money unset, and the rest of the row is still
									// kept.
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

						// The team and user ids scope the stored rows to the signed-in user.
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
	 * onRevGetSaleRepayList accepts only a reply whose group_by_type equals the PlanChartData's
	 * date type, so this value must match the chart's current grouping.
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

	/**
	 * Sends the customer id and did as given, under code 290.
	 */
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


	/**
	 * Empty-body request for the contacter id list, code 291.
	 */
	public byte[] getContacterIdList() {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(outData, 291, "")) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	/**
	 * Each id becomes {ctt_id} inside contact_id_list. A null list throws inside the try and
	 * returns null, and an empty list returns null without a packet.
	 */
	public byte[] getContacterInfoByIDList(ArrayList<Integer> mIntegers) {
		try {

			JSONObject person = new JSONObject();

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
		return null;
	}

	/**
	 * Requests the contacters linked to a contract, identified by con_id and ctm_id, under code
	 * 293.
	 */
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
	
	/**
	 * Deletes a clue by id, code 329.
	 */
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
	/**
	 * Only clue_id is sent, under code 330.
	 */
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
	 * Sales ranking for a period. onRevGetSaleTopRankList ignores a reply whose start or end time
	 * differs from RankingData's.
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
	/**
	 * Performance trend for a period, code 344. onRevGetPerformanceTrendList merges replies for
	 * the matching period into PerData.
	 */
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
	/**
	 * Added-records trend for a period, code 345. onRevGetAddedCustomerTrendList fills NewData
	 * from replies for the matching period.
	 */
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
	
	/**
	 * Returns the server result, or 20000 when result is missing or the text does not parse as a
	 * JSON object. On success, the reply's ctm_id is set on mCustomerItem, added to the customer
	 * id list and mapped. A ctt_id in the reply is set on the contacter, appended to that
	 * customer's contacter list and mapped.
	 */
	public int onRevCreateCustomer(String json, CustomerItem mCustomerItem, ContacterItem mContacterItem){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			
			if (!person.isNull("result")) {
				int result = person.getInt("result");
				// A result of 20000 or more is returned as it is, leaving both items and the maps
				// untouched.
				if (result < 20000) {
					if (!person.isNull("ctm_id")) {
						int customer_id = person.getInt("ctm_id");
						mCustomerItem.setCustomer_id(person.getInt("ctm_id"));
						mApp.getCustomerData().addCustomerList(customer_id);
						mApp.getCustomerData().putCustomerMap(customer_id, mCustomerItem);
					}
					// The contacter is handled apart from ctm_id, so a reply with only ctt_id
					// still links it to mCustomerItem, whose id then stays as it was.
					if (!person.isNull("ctt_id")) {
						int ctt_id = person.getInt("ctt_id");
						mContacterItem.setContacter_id(ctt_id);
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
	
	/**
	 * Sets the new business id on the item only when result is below 20000 and business_id is
	 * present. The result is returned either way, and 20000 when it is missing.
	 */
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
	
	/**
	 * result, ctm_id and ctt_id must all be present, else the method returns 20000. The contacter
	 * is registered only when the reply's ctm_id equals customer_id; a reply for another customer
	 * returns its result with no local change.
	 */
	public int onRevCreateCustomerContacter(String json, int customer_id, ContacterItem mContacterItem){
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			
			if (!person.isNull("result") && !person.isNull("ctm_id") && !person.isNull("ctt_id")) {
				int result = person.getInt("result");
				int ctm_id = person.getInt("ctm_id");
				if(result < 20000 && customer_id == ctm_id){
					int ctt_id = person.getInt("ctt_id");
					// The contacter id is appended to the customer held in the app's map under
					// customer_id, and the contacter item is mapped under its new id.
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
	
	
	/**
	 * Parses a sales objective packet into mSaleData and returns {result, start_time, end_time,
	 * is_include_under}. When any of those four keys is missing, or parsing fails, slot 0 becomes
	 * 20000; slots filled before a failure keep their values, and the rest stay 0.
	 */
	public long[] onRevGetSellObjectiveList(String json, SaleTargetData mSaleData) {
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
				
				// Rows are applied only when result is below 20000 and the reply's start and end
				// times equal those held by mSaleData, so a late reply for an earlier period is
				// returned but not merged. is_include_under is returned to the caller without
				// being compared.
				if (result[0] < 20000 && mSaleData.getStart_time() == result[1]
						&& mSaleData.getEnd_time() == result[2]) {		
					// The map is cleared only when getOnRevType() is also 0. With any other type,
					// the earlier entries stay and this packet's rows are merged into them.
					if (!person.isNull("is_first_pkt") && person.getInt("is_first_pkt") == 1 &&
							mSaleData.getOnRevType() == 0) {//查看接收数据是否是第一包数据
						mSaleData.clearTargetMap();
					}
					if (!person.isNull("objective_info_list")) {
						JSONArray info_list = person.getJSONArray("objective_info_list");
						for (int i = 0; i < info_list.length(); i++) {
							JSONObject mPerson = info_list.getJSONObject(i);

							// A row needs user_id, set_obj_time and objective; user_name is
							// optional.
							if (!mPerson.isNull("user_id") && 
									!mPerson.isNull("set_obj_time") &&
									!mPerson.isNull("objective")) {
								
								int user_id = mPerson.getInt("user_id");
								long time = mPerson.getLong("set_obj_time");
								String objective = mText.deCodeUrl(mPerson.getString("objective"));
								
								// getTargetMap is used to get the item for this user, and the
								// objective is stored in its sale map keyed by set_obj_time, so
								// one user collects one value per month.
								SaleTargetItem item = mSaleData.getTargetMap(user_id);
								// objective arrives as text and must be an integer. "12.5" throws
								// NumberFormatException, so that month's value is skipped, while
								// the user name is still applied.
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
	
	/**
	 * Sales summary packet: all eleven keys must be present, or slot 0 becomes 20000. The returned
	 * array has the same layout as onRevGetSellObjectiveList's, and the values are applied only
	 * for a successful reply covering mSaleData's current period.
	 */
	public long[] onRevGetSellBusinessCountInfo(String json, SaleTargetData mSaleData) {
		
		long[] result = new long[4];
		
		try {
			
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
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
					
					// The summary values are strings parsed with Double.valueOf in this order. If
					// one fails, the setters before it have already run, the exception reaches the
					// outer catch, and slot 0 is set to 20000.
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
	
	/**
	 * Returns {result, start_time, end_time}; slot 0 is 20000 when a key is missing or parsing
	 * fails. For a successful reply for the current period, each row adds its business id to the
	 * leader's target item and updates the business held in the customer map.
	 */
	public long[] onRevGetSellBusinessList(String json, SaleTargetData mSaleData) {
		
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
							
							// Rows need leader_id and business_id. The other fields are copied
							// only when present, so missing ones keep the business item's earlier
							// values.
							if (!mPerson.isNull("leader_id") && !mPerson.isNull("business_id")) {
								
								int leader_id = mPerson.getInt("leader_id");
								int business_id = mPerson.getInt("business_id");
								
								SaleTargetItem item = mSaleData.getTargetMap(leader_id);	
								item.addBusinessList(business_id);
								
								BusinessItem mItem = mApp.getCustomerData().getBusinessMap(business_id);
								mItem.setLeader(leader_id);
								if(!mPerson.isNull("business_name")){
									String business_name = mText.deCodeUrl(mPerson.getString("business_name"));
									mItem.setBusiness_name(business_name);
									// getSpells must return at least two strings; the first two
									// are stored as the business's two spelling fields.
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
	 * Returns the reply's ctm_id, or 0 when it is missing or the text does not parse;
	 * getCustomerId reads the same key in the same way.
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
	/**
	 * Returns ctt_id, or 0 when it is absent, like getContactsId.
	 */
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
	 * Falls back to 20000, not 0, so a reply without result, or one that does not parse, fails the
	 * below-20000 success test used in this class.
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
	
	/**
	 * Returns clue_id, or 0 when it is absent or the text cannot be parsed.
	 */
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
	
	/**
	 * Reads progress_id, a key distinct from the pro_log_id the progress parsers use; returns 0
	 * when it is absent.
	 */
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
	
	/**
	 * Returns change_type or 0. The customer, clue and contract update builders send the same key.
	 */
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
	
	/**
	 * Returns client_flag, or 0 when it is absent.
	 */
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
	
	/**
	 * Returns {result, client_flag, last_reply_time, reply_id}. result becomes 20000 when it is
	 * absent, and any other missing key leaves its slot at 0.
	 */
	public int[] onRevReplyProgress(String json){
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
				// last_reply_time is read as an int here, while onRevOnlineReceiveReplyProgress
				// reads the same key as a long.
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
	
	/**
	 * Slots 0 to 2 receive reply_id, pro_log_id and contract_id, each 0 when missing; slot 3 is
	 * not written here.
	 */
	public int[] getOnlineReceiveReplyProgress(String json){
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
	
	/**
	 * Reads repay_log_id, the key the repay log update and delete requests send; returns 0 when it
	 * is absent.
	 */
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
	
	/**
	 * Reads con_id, while getContract_id reads contract_id. The parsers here use both names:
	 * onRevGetContractInfo reads con_id, and the progress parsers read contract_id.
	 */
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
	/**
	 * contract_id variant; returns 0 when the key is absent.
	 */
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

	/**
	 * Same key and fallback as getCtm_id.
	 */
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
	/**
	 * Reads business_id. Replies that name a business bus_id, as the business mark and contract
	 * detail replies do, give 0 here.
	 */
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
	/**
	 * Same key and fallback as getCtt_id.
	 */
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


	/**
	 * Merges the three ownership lists of a customer id packet into one list of new CustomerItem
	 * records, one per id. Each holds its update time, mark, unread count and the flags of the
	 * lists it appeared in. The ids are also joined into a comma string, and everything goes to
	 * updateCustomerList with the caller's mCustomerList and the first-packet flag.
	 */
	public void onRevGetCustomerIDList(String info, ArrayList<Integer> mCustomerList) {
		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			int userid = mApp.getUserInfo().getUserId();
			int teamid = mApp.getUserInfo().getTeamId();
			// A missing is_first_pkt counts as 0, the value of a packet that is not the first.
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
					// A row is used only when ctm_id, update_time, mark_flag and unread are all
					// present; a row missing any of them is skipped entirely.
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
						
						// The first id starts the string and later ones follow a comma, so ids 5,
						// 9 and 12 give "5,9,12".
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
						// An id already taken from the responsible list keeps that entry's update
						// time, mark and unread values and only gains the joined flags, so each id
						// appears once in mList and in sql.
						if (!mIdList.contains(ctm_id)) {
							mList.add(item);
							mIdList.add(ctm_id);
							if (TextUtils.isEmpty(sql)) {
								sql = ctm_id + "";
							} else {
								sql = sql + "," + ctm_id;
							}
						} else {
							// indexOf on mIdList finds the matching entry in mList because the two
							// lists are always appended together and stay aligned.
							int index = mIdList.indexOf(ctm_id);
							CustomerItem item1 = mList.get(index);
							item1.setJoined_type(1);
							item1.setJoined(1);
						}
					}
				}
			}
			// The under list follows the same rules and only adds the under flags to an id already
			// taken from either earlier list.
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
			// Runs even when none of the lists is present, passing an empty list and an empty sql
			// string along with is_first_pkt.
			mApp.getSQLiteHelper().updateCustomerList(mApp, teamid, userid, mList, mCustomerList, sql, is_first_pkt);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds fresh CustomerItem records from a detail packet and hands them to updateCustomerInfo,
	 * with their leaders' staff entries and two comma-separated id strings. A missing or failing
	 * result, or a missing customer_info_list, returns without writing anything.
	 */
	public void onRevGetCustomerInfoByIDList(String info) {
		try {
			JSONTokener jsonParser = new JSONTokener(info);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			if (obj.isNull("result")) {
				return;
			}
			int result = obj.getInt("result");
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
				// Entries without ctm_id are skipped and do not appear in ctmId_sql.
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
					String[] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
					mItem.setSprll1(sprll[0]);
					mItem.setSprll2(sprll[1]);
				}
				// The leader is set only when both leader_id and lname are present. The decoded
				// lname fills the staff entry's name only when that name is null or blank, so a
				// known staff name wins and is the one copied to the customer.
				if (!itemObj.isNull("leader_id") && !itemObj.isNull("lname")) {
					int leader = itemObj.getInt("leader_id");
					String name = itemObj.getString("lname");
					name = mText.deCodeUrl(name);
					StaffItem item = mApp.getDepartData().getStaffMap(leader);
					String uName = item.getUserName();
					if (uName == null || uName.trim().length() == 0) {
						item.setUserName(name);
					}
					mStaffList.add(item);
					// TextUtils.isEmpty treats the StringBuffer as a CharSequence, so the first
					// leader starts the string and later ones get a leading comma. A leader shared
					// by two customers appears twice, as in "8,8".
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
				if (!itemObj.isNull("pool_id")) {
					mItem.setPool_id(itemObj.getInt("pool_id"));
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
			// Nothing is written when no entry had ctm_id.
			if (mList.size() > 0) {
				mApp.getSQLiteHelper().updateCustomerInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mList, ctmId_sql.toString(),
						mStaffList, leaderId_sql.toString());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Handles one packet of a customer's contacter list. A first packet deletes the stored links
	 * for that customer before this packet's contacters are linked again, so contacters missing
	 * from the new list drop out. Each contacter is merged into its stored record, or a new one,
	 * and written back.
	 */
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
						// Starting from the stored record means that fields this list does not
						// carry, such as telephone or email, keep their saved values.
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
						// The customer-contacter link is inserted before the contacter record
						// itself is stored.
						mApp.getSQLiteHelper().insertContacterList(mApp, teamid, userid, ctm_id, ctt_id);

						mItem.setCustomer_id(ctm_id);
						// A contacter id of 0 marks an item that did not come from the database:
						// it receives ctt_id and is inserted, while a loaded one is updated.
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

	/**
	 * Merges a single customer's detail reply into its stored record, or a new one when none is
	 * stored, writes it to the database, and copies it into the customer map entry for ctm_id.
	 */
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

			// leader_id, lname and ldepid must all be present; otherwise the leader, its name and
			// its department keep their stored values. The name here is taken straight from lname,
			// without the staff-map check the list parser uses.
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
			// The joined list is cleared even when joined_user_list is absent, so such a reply
			// leaves the customer with no joined users.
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

			// A customer id of 0 means no stored record was found, so the new item is inserted and
			// mapped; otherwise the stored record is updated.
			if (item.getCustomer_id() == 0) {
				item.setCustomer_id(ctm_id);
				mApp.getSQLiteHelper().insertCustomerInfo(mApp, teamid, userid, item);
				mApp.getCustomerData().putCustomerMap(ctm_id, item);
			} else {
				mApp.getSQLiteHelper().updateCustomerInfo(mApp, teamid, userid, item);
			}
			// The map's item then receives the merged data through setData, so the in-memory copy
			// follows the database for existing customers too.
			CustomerItem mItem = mApp.getCustomerData().getCustomerMap(ctm_id);
			mItem.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads a customer's business list packet. mBusinessList receives the ids whose details must
	 * be fetched: a business not stored locally, or one whose update_time is newer than the stored
	 * update value. A stored 100 with a reply of 150 adds the id; a stored 150 with a reply of 150
	 * does not.
	 */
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
			// The customer is taken from the app's map, and each accepted business id is appended
			// to its business list.
			CustomerItem item = mApp.getCustomerData().getCustomerMap(ctm_id);

			if (!person.isNull("is_first_pkt")) {
				int is_first_pkt = person.getInt("is_first_pkt");
				// A first packet deletes this customer's stored business links before any rows are
				// added.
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
						long update_time = mPerson.getLong("update_time");
						BusinessItem mItem = mApp.getSQLiteHelper().queryBusinessInfo(mApp, teamid, userid, bus_id);
						if(mItem == null){
							mBusinessList.add(bus_id);
						}else{
							if (update_time > mItem.getUpdate()) {
								mBusinessList.add(bus_id);
							}
						}
						mApp.getCustomerData().putBusinessMap(bus_id, mItem);
						item.addBusinessList(bus_id);

						// Apart from the detail record, the list row linking business and customer
						// is inserted when missing, or pointed at ctm_id when present.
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
	 * Returns the contacter id after storing the merged detail. Returns 0 when result is missing
	 * or failing, when ctt_id or ctm_id is missing, or when parsing throws.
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
			// The stored record, when there is one, supplies the fields the reply leaves out.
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
			// updateContacterInfo is called whether or not the record was stored before, and the
			// item is then mapped under ctt_id.
			mApp.getSQLiteHelper().updateContacterInfo(mApp, teamid, userid, item);
			mApp.getCustomerData().putContacterMap(ctt_id, item);
			return ctt_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


    /**
     * Updates the business held in the app's map in place from a detail reply and saves it with
     * updateBusinessInfo. When ctm_name is present, the customer held in the map is renamed and
     * its name saved with insertCustomerName. A failing or incomplete reply changes nothing.
     */
    public void onRevGetBusinessInfo(String json) {
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("ctm_id") && !person.isNull("business_id")){
                    int ctm_id = person.getInt("ctm_id");
                    int business_id = person.getInt("business_id");
                    BusinessItem item = mApp.getCustomerData().getBusinessMap(business_id);
                    item.setCustomer_id(ctm_id);
                    if(!person.isNull("ctm_name")){
                        String ctm_name = person.getString("ctm_name");
                        ctm_name = mText.deCodeUrl(ctm_name);
                        item.setCustomer_id(ctm_id);
                        CustomerItem mCustomerItem = mApp.getCustomerData().getCustomerMap(ctm_id);
                        String [] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
                        mCustomerItem.setCustomer_name(ctm_name);
                        mCustomerItem.setSprll1(sprll[0]);
                        mCustomerItem.setSprll2(sprll[1]);
                        mApp.getSQLiteHelper().insertCustomerName(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mCustomerItem);
                    }
                    if(!person.isNull("business_name")){
                        String business_name = person.getString("business_name");
                        business_name = mText.deCodeUrl(business_name);
                        item.setBusiness_name(business_name);
                    }
                    // Leader data needs leader, lname and ldepid together. The decoded lname fills
                    // only a blank staff name, and the business takes the staff entry's name.
                    if(!person.isNull("leader") && !person.isNull("lname") && !person.isNull("ldepid")){
                        item.setLeader(person.getInt("leader"));
                        String name = person.getString("lname");
                        name = mText.deCodeUrl(name);
                        StaffItem sItem = mApp.getDepartData().getStaffMap(item.getLeader());
                        String uName = sItem.getUserName();
                        if(uName == null || uName.trim().length() == 0){
                            sItem.setUserName(name);
                        }
                        item.setLeader_name(sItem.getUserName());
                        item.setDepid(person.getInt("ldepid"));
                    }
                    if(!person.isNull("presell")){
                        String presell = person.getString("presell");
                        presell = mText.deCodeUrl(presell);
                        item.setPresell(presell);
                    }
                    if(!person.isNull("deal_date")){
                        item.setDeal_date(person.getLong("deal_date"));
                    }
                    if(!person.isNull("sell_step")){
                        item.setSell_step(person.getInt("sell_step"));
                    }
                    if(!person.isNull("mark_flag")){
                        item.setMark_flag(person.getInt("mark_flag"));
                    }
                    if(!person.isNull("create_time")){
                        item.setCreate_time(person.getInt("create_time"));
                    }
                    if(!person.isNull("business_note")){
                        String business_note = person.getString("business_note");
                        business_note = mText.deCodeUrl(business_note);
                        item.setBusiness_note(business_note);
                    }
                    mApp.getSQLiteHelper().updateBusinessInfo(
                            mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in memory only: for a reply about mBusItem's business, each contacter in the map is
     * updated and its id appended to mBusItem's contacter list, and nothing is written to the
     * database. A reply for another business is ignored.
     */
    public void onRevGetBusinessContacterList(String json, BusinessItem mBusItem){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("business_id") && !person.isNull("ctm_id")){
                    int business_id = person.getInt("business_id");
                    int ctm_id = person.getInt("ctm_id");
                    if(mBusItem.getBusiness_id() == business_id && !person.isNull("contacter_info_list")){
                        JSONArray info_list = person.getJSONArray("contacter_info_list");
                        for(int i = 0;i < info_list.length(); i++){
                            JSONObject mPerson = info_list.getJSONObject(i);
                            if(!mPerson.isNull("ctt_id")){
                                int ctt_id = mPerson.getInt("ctt_id");
                                ContacterItem item = mApp.getCustomerData().getContacterMap(ctt_id);
                                if(!mPerson.isNull("contacter")){
                                    String contacter = mPerson.getString("contacter");
                                    contacter = mText.deCodeUrl(contacter);
                                    item.setContacter_name(contacter);
                                    String [] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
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
                                mBusItem.addContacterList(ctt_id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Database version of the business contacter parser. A first packet removes the stored links
     * for business_id; each contacter is then merged into its stored record or a new one, inserted
     * or updated, and linked to the business. Returns is_finish_pkt, which stays 1 when the reply
     * fails, is incomplete or does not parse.
     */
    public int onRevGetBusinessContacterList(String json){
        int is_finish_pkt = 1;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("business_id") && !person.isNull("ctm_id")){
                    int business_id = person.getInt("business_id");
                    int ctm_id = person.getInt("ctm_id");
                    int team_id = mApp.getUserInfo().getTeamId();
                    int user_id = mApp.getUserInfo().getUserId();
                    if(!person.isNull("is_first_pkt")){
                        int is_first_pkt = person.getInt("is_first_pkt");
                        if(is_first_pkt == 1){
                            mApp.getSQLiteHelper().deleteBusinessContacter(mApp, team_id, user_id, business_id);
                        }
                    }
                    if(!person.isNull("is_finish_pkt")){
                        is_finish_pkt = person.getInt("is_finish_pkt");
                    }
                    if(!person.isNull("contacter_info_list")){
                        JSONArray info_list = person.getJSONArray("contacter_info_list");
                        for(int i = 0;i < info_list.length(); i++){
                            JSONObject mPerson = info_list.getJSONObject(i);
                            if(!mPerson.isNull("ctt_id")){
                                int ctt_id = mPerson.getInt("ctt_id");
                                ContacterItem item = mApp.getSQLiteHelper().queryContacterInfo(mApp, team_id, user_id, ctt_id);
                                if(item == null){
                                    item = new ContacterItem();
                                }
                                if(!mPerson.isNull("contacter")){
                                    String contacter = mPerson.getString("contacter");
                                    contacter = mText.deCodeUrl(contacter);
                                    item.setContacter_name(contacter);
                                    String [] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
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
                                if(item.getContacter_id() == 0){
                                    item.setContacter_id(ctt_id);
                                    mApp.getSQLiteHelper().insertContacterInfo(mApp, team_id, user_id, item);
                                }else{
                                    mApp.getSQLiteHelper().updateContacterInfo(mApp, team_id, user_id, item);
                                }
                                // The link is inserted after the contacter record is stored.
                                mApp.getSQLiteHelper().insertBusinessContacter(mApp, team_id, user_id, business_id, ctt_id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_finish_pkt;
    }

    /**
     * For a successful reply carrying ctm_id and mark_flag, the flag is set on the mapped customer
     * and saved; any other reply changes nothing.
     */
    public void onRevAddOrCancelMarkCustomer(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("ctm_id") && !person.isNull("mark_flag")){
                    int ctm_id = person.getInt("ctm_id");
                    int mark_flag = person.getInt("mark_flag");
                    CustomerItem item = mApp.getCustomerData().getCustomerMap(ctm_id);
                    item.setMark_flag(mark_flag);
                    mApp.getSQLiteHelper().updateCustomerMark(
                            mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), ctm_id, mark_flag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Business version, keyed by bus_id. A parse error here is swallowed without printing a stack
     * trace.
     */
    public void onRevAddOrCancelMarkBusiness(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("bus_id") && !person.isNull("mark_flag")){
                    int bus_id = person.getInt("bus_id");
                    int mark_flag = person.getInt("mark_flag");
                    BusinessItem item = mApp.getCustomerData().getBusinessMap(bus_id);
                    item.setMark_flag(mark_flag);
                    mApp.getSQLiteHelper().updateBusinessMark(
                            mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), bus_id, mark_flag);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns mark_flag, or 0 when it is absent.
     */
    public int getJsonMarkFlag(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("mark_flag")){
                return person.getInt("mark_flag");
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns is_include_under, or 0 when it is absent.
     */
    public int getIs_include_under(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("is_include_under")){
                return person.getInt("is_include_under");
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public byte[] getBusinessIDList(){
        OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
        String mJson = "";
        // 221: request for the business id list
        if (mApi.onCreatePacket(
                outData, 221, mJson)) {
            return outData.GetByteBufferBytes();
        }
        return null;
    }


    /**
     * Business id packets carry only the responsible and under lists. Each accepted business
     * becomes a new BusinessItem with its update time, mark and unread count. An id found in both
     * lists is kept once, with the under flags added. The result goes to updateBusinessList with
     * the caller's mBusinessList and is_first_pkt, which is 0 when absent.
     */
    public void onRevGetBusinessIDList(String json, ArrayList<Integer> mBusinessList){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            int myUserId = mApp.getUserInfo().getUserId();
            int myTeamId = mApp.getUserInfo().getTeamId();
            int is_first_pkt = 0;
            if(!person.isNull("is_first_pkt")){
                is_first_pkt = person.getInt("is_first_pkt");
            }
            ArrayList<BusinessItem> mList = new ArrayList<BusinessItem>();
            ArrayList<Integer> mIdList = new ArrayList<Integer>();
            String sql = "";
            if(!person.isNull("my_responsible_list")){
                JSONArray info_list = person.getJSONArray("my_responsible_list");
                for(int i = 0;i < info_list.length(); i++){
                    JSONObject mPerson = info_list.getJSONObject(i);
                    // Rows need bus_id, update_time, mark_flag and unread; incomplete rows are
                    // skipped.
                    if(!mPerson.isNull("bus_id") && !mPerson.isNull("update_time") && !mPerson.isNull("mark_flag") && !mPerson.isNull("unread")){
                        int bus_id = mPerson.getInt("bus_id");
                        int update_time = mPerson.getInt("update_time");
                        int mark_flag = mPerson.getInt("mark_flag");
                        int unread = mPerson.getInt("unread");

                        BusinessItem mItem = new BusinessItem();
                        mItem.setBusiness_id(bus_id);
                        mItem.setResponsible(1);
                        mItem.setMark_flag(mark_flag);
                        mItem.setUnread(unread);
                        mItem.setUpdate(update_time);
                        mItem.setUpdate_time(update_time);
                        mItem.setResponsible_type(1);
                        mList.add(mItem);
                        mIdList.add(bus_id);
                        if(TextUtils.isEmpty(sql)){
                            sql = bus_id + "";
                        }else{
                            sql = sql + "," + bus_id;
                        }
                    }
                }
            }
            if(!person.isNull("my_under_list")){
                JSONArray info_list = person.getJSONArray("my_under_list");
                for(int i = 0;i < info_list.length(); i++){
                    JSONObject mPerson = info_list.getJSONObject(i);
                    if(!mPerson.isNull("bus_id") && !mPerson.isNull("update_time") && !mPerson.isNull("mark_flag") && !mPerson.isNull("unread")){
                        int bus_id = mPerson.getInt("bus_id");
                        int update_time = mPerson.getInt("update_time");
                        int mark_flag = mPerson.getInt("mark_flag");
                        int unread = mPerson.getInt("unread");

                        BusinessItem mItem = new BusinessItem();
                        mItem.setBusiness_id(bus_id);
                        mItem.setMark_flag(mark_flag);
                        mItem.setUnread(unread);
                        mItem.setUpdate(update_time);
                        mItem.setUpdate_time(update_time);
                        mItem.setUnder_type(1);
                        mItem.setUnder(1);
                        if(!mIdList.contains(bus_id)){
                            mList.add(mItem);
                            mIdList.add(bus_id);
                            if(TextUtils.isEmpty(sql)){
                                sql = bus_id + "";
                            }else{
                                sql = sql + "," + bus_id;
                            }
                        }else{
                            // Already listed as responsible: also mark it as an underling's business
                            int index = mIdList.indexOf(bus_id);
                            BusinessItem mItem1 = mList.get(index);
                            mItem1.setUnder_type(1);
                            mItem1.setUnder(1);
                        }
                    }
                }
            }
            mApp.getSQLiteHelper().updateBusinessList(
                    mApp, myTeamId, myUserId, mList, mBusinessList, sql, is_first_pkt);
        } catch (Exception e) {
        }
    }

    /**
     * Each id becomes {bus_id} in business_id_list. A null list throws inside the try and returns
     * null, and an empty one returns null with no packet.
     */
    public byte[] getBusinessInfoByIDList(ArrayList<Integer> mIntegers){
        try {
            JSONObject person = new JSONObject();
            if(mIntegers.size() > 0){
                JSONArray business_id_list = new JSONArray();
                for (int i = 0; i < mIntegers.size(); i++) {
                    JSONObject info_list_item = new JSONObject();
                    info_list_item.put("bus_id", mIntegers.get(i));
                    business_id_list.put(info_list_item);
                }
                person.put("business_id_list", business_id_list);
                OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
                // 222: request for business info by id list
                if (mApi.onCreatePacket(
                        outData, 222, person.toString())) {
                    return outData.GetByteBufferBytes();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds fresh business records from a detail packet, renaming the mapped customers and
     * filling blank staff names on the way. It passes three lists, with their comma-separated id
     * strings, to updateBusinessInfo. Nothing is written when the result fails or no entry has
     * bus_id.
     */
    public void onRevGetBusinessInfoByIDList(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("business_info_list")){

                    JSONArray info_list = person.getJSONArray("business_info_list");
                    ArrayList<BusinessItem> mList = new ArrayList<BusinessItem>();
                    ArrayList<CustomerItem> mCtmList = new ArrayList<CustomerItem>();
                    ArrayList<StaffItem> mStaffList = new ArrayList<StaffItem>();
                    String sql = "";
                    String ctm_sql = "";
                    String staff_sql = "";
                    for(int i = 0;i < info_list.length(); i++){
                        JSONObject mPerson = info_list.getJSONObject(i);
                        if(!mPerson.isNull("bus_id")){
                            int bus_id = mPerson.getInt("bus_id");
                            BusinessItem mItem = new BusinessItem();
                            mItem.setBusiness_id(bus_id);
                            if(!mPerson.isNull("bus_name")){
                                String bus_name = mPerson.getString("bus_name");
                                bus_name = mText.deCodeUrl(bus_name);
                                mItem.setBusiness_name(bus_name);
                                String [] sprll = TransToSpellLogic.getInstance().getSpells(bus_name);
                                mItem.setSprll1(sprll[0]);
                                mItem.setSprll2(sprll[1]);
                            }
                            // The customer is touched only when both ctm_id and ctm_name are
                            // present; the mapped customer then gets the decoded name and
                            // spellings and joins mCtmList.
                            if(!mPerson.isNull("ctm_id") && !mPerson.isNull("ctm_name")){
                                int ctm_id = mPerson.getInt("ctm_id");
                                String ctm_name = mPerson.getString("ctm_name");
                                ctm_name = mText.deCodeUrl(ctm_name);
                                mItem.setCustomer_id(ctm_id);
                                CustomerItem mCustomerItem = mApp.getCustomerData().getCustomerMap(ctm_id);
                                String [] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
                                mCustomerItem.setCustomer_name(ctm_name);
                                mCustomerItem.setSprll1(sprll[0]);
                                mCustomerItem.setSprll2(sprll[1]);
                                mCtmList.add(mCustomerItem);
                                if(TextUtils.isEmpty(ctm_sql)){
                                    ctm_sql = ctm_id + "";
                                }else{
                                    ctm_sql = ctm_sql + "," + ctm_id;
                                }
                            }
                            if(!mPerson.isNull("leader_id") && !mPerson.isNull("lname")){
                                int leader = mPerson.getInt("leader_id");
                                String name = mPerson.getString("lname");
                                name = mText.deCodeUrl(name);
                                StaffItem sItem = mApp.getDepartData().getStaffMap(leader);
                                String uName = sItem.getUserName();
                                if(uName == null || uName.trim().length() == 0){
                                    sItem.setUserName(name);
                                }
                                mStaffList.add(sItem);
                                if(TextUtils.isEmpty(staff_sql)){
                                    staff_sql = leader + "";
                                }else{
                                    staff_sql = staff_sql + "," + leader;
                                }
                                mItem.setLeader(leader);
                                mItem.setLeader_name(sItem.getUserName());
                            }
                            if(!mPerson.isNull("update_time")){
                                int update_time = mPerson.getInt("update_time");
                                mItem.setUpdate_time(update_time);
                                mItem.setUpdate(update_time);
                            }
                            if(!mPerson.isNull("create_time")){
                                mItem.setCreate_time(mPerson.getInt("create_time"));
                            }
                            if(!mPerson.isNull("deal_date")){
                                mItem.setDeal_date(mPerson.getLong("deal_date"));
                            }
                            if(!mPerson.isNull("sell_step")){
                                mItem.setSell_step(mPerson.getInt("sell_step"));
                            }
                            if(!mPerson.isNull("presell")){
                                mItem.setPresell(mText.deCodeUrl(mPerson.getString("presell")));
                            }
                            mList.add(mItem);
                            if(TextUtils.isEmpty(sql)){
                                sql = bus_id + "";
                            }else{
                                sql = sql + "," + bus_id;
                            }
                        }
                    }
                    if(mList.size() > 0){
                        mApp.getSQLiteHelper().updateBusinessInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mList, sql, mCtmList, ctm_sql, mStaffList, staff_sql);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one ranking packet into mRankingData when its period matches. All four keys must be
     * present, or the packet is ignored. A first packet clears the map, and a finish packet sets
     * the ranking flag on mRankingData.
     */
    public void onRevGetSaleTopRankList(String json, RankingData mRankingData){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("start_time") && !person.isNull("end_time") && !person.isNull("is_first_pkt") && !person.isNull("is_finish_pkt")){
                long start_time = person.getLong("start_time");
                long end_time = person.getLong("end_time");
                if(start_time == mRankingData.getStart_time() && end_time == mRankingData.getEnd_time()){
                    if(person.getInt("is_first_pkt") == 1){
                        mRankingData.clearRankingMap();
                    }
                    if(!person.isNull("ranking_list")){
                        JSONArray info_list = person.getJSONArray("ranking_list");
                        for(int i = 0;i < info_list.length(); i++){
                            JSONObject mPerson = info_list.getJSONObject(i);
                            if(!mPerson.isNull("user_id") && !mPerson.isNull("user_name") && !mPerson.isNull("complete")){
                                int user_id = mPerson.getInt("user_id");
                                String user_name = mPerson.getString("user_name");
                                user_name = mText.deCodeUrl(user_name);
                                double complete = mPerson.getDouble("complete");
                                RankingItem item = mRankingData.getRankingMap(user_id);
                                item.setUser_name(user_name);
                                item.setComplete(complete);
                                // A user with complete of 0 or less still gets a name and value in
                                // the map but is not added to the ranking list.
                                if(complete > 0.00){
                                    mRankingData.addRankingList(user_id);
                                }
                            }
                        }
                    }
                    if(person.getInt("is_finish_pkt") == 1){
                        mRankingData.setRanking(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a contract detail reply into the stored contract, or a fresh one, updates the mapped
     * customer, business and contract department, and saves the contract. Returns the server
     * result, or 20000 when the text does not parse.
     */
    public int onRevGetContractInfo(String message) {
        try {
            JSONObject person = (JSONObject) new JSONTokener(message).nextValue();

            // A reply without result or con_id counts as 20000. A failing result is returned as
            // received, before anything is read or written.
            if(person.isNull("result") || person.isNull("con_id")) return 20000;

            int result = person.getInt("result");
            int con_id = person.getInt("con_id");

            if(result >= 20000) return result;

            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();

            ContractItem item = new ContractItem();

            item.setCon_id(con_id);

            // Fills item from the database when the contract is stored and reports whether it was;
            // that flag picks update or insert at the end.
            boolean hasFlag = mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, item);

            if(!person.isNull("ctm_id") && !person.isNull("ctm_name")){
                int ctm_id = person.getInt("ctm_id");
                String ctm_name = mText.deCodeUrl(person.getString("ctm_name"));

                item.setCtm_id(ctm_id);

                CustomerItem mCustomerItem = mApp.getCustomerData().getCustomerMap(ctm_id);
                String[] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);

                mCustomerItem.setCustomer_name(ctm_name);
                mCustomerItem.setSprll1(sprll[0]);
                mCustomerItem.setSprll2(sprll[1]);

                mApp.getSQLiteHelper().insertCustomerName(mApp, team_id, user_id, mCustomerItem);
            }

            if(!person.isNull("bus_id") && !person.isNull("bus_name")){
                int bus_id = person.getInt("bus_id");
                item.setBus_id(bus_id);

                // With bus_id 0 the id is recorded on the contract, but no business entry is
                // looked up or renamed.
                if(bus_id != 0){
                    String bus_name = mText.deCodeUrl(person.getString("bus_name"));

                    BusinessItem mItem = mApp.getCustomerData().getBusinessMap(bus_id);
                    mItem.setBusiness_name(bus_name);
                    // item.getCtm_id() reflects the reply only if the customer block above ran;
                    // otherwise it is whatever item held before.
                    mItem.setCustomer_id(item.getCtm_id());

                    String[] sprll = TransToSpellLogic.getInstance().getSpells(bus_name);
                    mItem.setSprll1(sprll[0]);
                    mItem.setSprll2(sprll[1]);

                    mApp.getSQLiteHelper().insertBusinessName(mApp, team_id, user_id, mItem);
                }
            }

            if(!person.isNull("leader") && !person.isNull("lname") && !person.isNull("ldepid")){
                item.setLeader(person.getInt("leader"));

                String name = person.getString("lname");
                name = mText.deCodeUrl(name);
                item.setLeader_name(name);

                int depid = person.getInt("ldepid");
                item.setDepid(depid);

                // The department id is also copied onto the contract held in the app's contract
                // map, which none of the other fields here reach.
                mApp.getCustomerData().getContractMap(con_id).setDepid(depid);
            }

            if(!person.isNull("executor")){
                int executor = person.getInt("executor");
                item.setExecutor(executor);
            }

            if(!person.isNull("con_name")){
                String con_name = mText.deCodeUrl(person.getString("con_name"));
                item.setCon_name(con_name);
            }

            if(!person.isNull("repay_status")){
                int repay_status = person.getInt("repay_status");
                item.setRepay_status(repay_status);
            }

            if(!person.isNull("con_status")){
                int con_status = person.getInt("con_status");
                item.setCon_status(con_status);
            }

            if(!person.isNull("con_num")){
                String con_num = mText.deCodeUrl(person.getString("con_num"));
                item.setCon_num(con_num);
            }

            // total_money is decoded and parsed as a double; an unparsable amount leaves the
            // previous value in place.
            if(!person.isNull("total_money")){
                String total_money = mText.deCodeUrl(person.getString("total_money"));
                try {
                    double money = Double.valueOf(total_money);
                    item.setTotal_money(money);
                }catch(NumberFormatException e){}
            }

            if(!person.isNull("start_time")){
                long start_time = person.getLong("start_time");
                item.setStart_time(start_time);
            }

            if(!person.isNull("end_time")){
                long end_time = person.getLong("end_time");
                item.setEnd_time(end_time);
            }

            if(!person.isNull("deal_date")){
                long deal_date = person.getLong("deal_date");
                item.setDeal_date(deal_date);
            }

            if(!person.isNull("our_signer")){
                String our_signer = mText.deCodeUrl(person.getString("our_signer"));
                item.setOur_signer(our_signer);
            }

            if(!person.isNull("cus_signer")){
                String cus_signer = mText.deCodeUrl(person.getString("cus_signer"));
                item.setCus_signer(cus_signer);
            }

            if(!person.isNull("con_note")){
                String con_note = mText.deCodeUrl(person.getString("con_note"));
                item.setNote(con_note);
            }

            if(!person.isNull("create_time")){
                long create_time = person.getLong("create_time");
                item.setCreate_time(create_time);
            }

            // Images are cleared before reading, so the reply's list replaces the stored one, and
            // a reply without pic_info_list leaves none.
            item.clearImageUrls();

            if(!person.isNull("pic_info_list")){
                JSONArray pic_info_list = person.getJSONArray("pic_info_list");
                JSONObject mPicPerson;
                for(int j = 0; j < pic_info_list.length(); j++){
                    mPicPerson = pic_info_list.getJSONObject(j);
                    ImageUrlItem mUrlItem = new ImageUrlItem();

                    if(!mPicPerson.isNull("small_pic"))
                        mUrlItem.setSmall_pic_url(mText.deCodeUrl(mPicPerson.getString("small_pic")));

                    if(!mPicPerson.isNull("big_pic"))
                        mUrlItem.setBig_pic_url(mText.deCodeUrl(mPicPerson.getString("big_pic")));

                    item.addImageUrls(mUrlItem);
                }
            }

            // Files follow the same replace rule as images.
            item.clearFileList();

            if(!person.isNull("added_file_list")){
                JSONArray file = person.getJSONArray("added_file_list");
                JSONObject mObject;
                for(int i = 0; i < file.length(); i++){
                    mObject = file.getJSONObject(i);
                    FileItemData itemData = new FileItemData();

                    if(!mObject.isNull("file_name")){
                        String file_name = mText.deCodeUrl(mObject.getString("file_name"));
                        itemData.setFileName(file_name);

                        // The file type is derived from the decoded name through FileLogic; a file
                        // without a name keeps its default type.
                        FileLogic mFLogic = new FileLogic();
                        itemData.setFileType(mFLogic.getFileType(file_name));
                    }

                    if(!mObject.isNull("file_url")){
                        String file_url = mText.deCodeUrl(mObject.getString("file_url"));
                        itemData.setFilePath(file_url);
                    }

                    if(!mObject.isNull("file_size")){
                        String file_size = mText.deCodeUrl(mObject.getString("file_size"));
                        try {
                            long size = Long.valueOf(file_size);
                            itemData.setFileSize(size);
                        }catch(NumberFormatException e){}
                    }
                    item.addFileData(itemData);
                }
            }

            // hasFlag was computed before the merge, and it decides between update and insert.
            if(hasFlag) mApp.getSQLiteHelper().updateContractInfo(mApp, team_id, user_id, item);
            else mApp.getSQLiteHelper().insertContractInfo(mApp, team_id, user_id, item);

            return result;//返回结果

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 20000;
    }

    /**
     * Contract id packet: returns without doing anything when is_first_pkt is missing, unlike the
     * customer parser, which counts a missing flag as 0. Responsible and under rows are merged
     * into one list without duplicates and passed to updateContractList with the comma-separated
     * ids.
     */
    public void onRevContractIDList(String message, ArrayList<Integer> mContractList){
        try {
            JSONTokener jsonParser = new JSONTokener(message);
            JSONObject person = (JSONObject) jsonParser.nextValue();

            if(person.isNull("is_first_pkt")) return;

            int is_first_pkt = person.getInt("is_first_pkt");
            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();
            ArrayList<ContractItem> mList = new ArrayList<>();
            ArrayList<Integer> mIdList = new ArrayList<>();
            JSONObject mPerson;
            String sql = "";

            if (!person.isNull("my_responsible_list")) {
                JSONArray info_list = person.getJSONArray("my_responsible_list");
                for (int i = 0; i < info_list.length(); i++) {
                    mPerson = info_list.getJSONObject(i);

                    // Rows need con_id, update_time and unread; others are skipped.
                    if(mPerson.isNull("con_id") || mPerson.isNull("update_time") || mPerson.isNull("unread")) continue;

                    int con_id = mPerson.getInt("con_id");
                    int update_time = mPerson.getInt("update_time");
                    int unread = mPerson.getInt("unread");

                    ContractItem item = new ContractItem();

                    item.setCon_id(con_id);
                    item.setResponsible_type(1);
                    item.setResponsible(1);
                    item.setUnread(unread);
                    item.setUpdate(update_time);

                    mList.add(item);
                    mIdList.add(con_id);

                    if(TextUtils.isEmpty(sql)) sql = con_id + "";
                    else sql = sql + "," + con_id;
                }
            }

            if (!person.isNull("my_under_list")) {
                JSONArray info_list = person.getJSONArray("my_under_list");
                for (int i = 0; i < info_list.length(); i++) {
                    mPerson = info_list.getJSONObject(i);

                    if(mPerson.isNull("con_id") || mPerson.isNull("update_time") || mPerson.isNull("unread")) continue;

                    int con_id = mPerson.getInt("con_id");
                    int update_time = mPerson.getInt("update_time");
                    int unread = mPerson.getInt("unread");

                    ContractItem item = new ContractItem();

                    item.setCon_id(con_id);
                    item.setUnder_type(1);
                    item.setUnder(1);
                    item.setUnread(unread);
                    item.setUpdate(update_time);

                    if(!mIdList.contains(con_id)){
                        mList.add(item);
                        mIdList.add(con_id);
                        if(TextUtils.isEmpty(sql)) sql = con_id + "";
                        else sql = sql + "," + con_id;
                    }else{
                        int index = mIdList.indexOf(con_id);
                        ContractItem item1 = mList.get(index);
                        item1.setUnder_type(1);
                        item1.setUnder(1);
                    }
                }
            }

            mApp.getSQLiteHelper().updateContractList(mApp, team_id, user_id, mContractList, mList, sql, is_first_pkt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds fresh contract records from a detail packet and passes them to updateContractInfo,
     * together with the renamed customers, the staff entries and their id strings. Returns the
     * result, or 20000 when it is missing or parsing fails.
     */
    public int onRevContractInfoByIDList(String message){
        try {
            JSONObject person = (JSONObject) new JSONTokener(message).nextValue();

            if(person.isNull("result")) return 20000;

            int result = person.getInt("result");

            if(result >= 20000) return result;

            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();

            // A successful reply without contract_info_list returns the result with no writes.
            if(person.isNull("contract_info_list")) return result;

            ArrayList<ContractItem> mList = new ArrayList<>();
            ArrayList<CustomerItem> mCtmList = new ArrayList<>();
            ArrayList<StaffItem> mStaffList = new ArrayList<>();
            JSONArray info_list = person.getJSONArray("contract_info_list");
            JSONObject mPerson;
            String sql = "";
            String ctm_sql = "";
            String staff_sql = "";

            for(int i = 0; i < info_list.length(); i++){
                mPerson = info_list.getJSONObject(i);

                if(mPerson.isNull("con_id")) continue;

                int con_id = mPerson.getInt("con_id");
                ContractItem item = new ContractItem();
                item.setCon_id(con_id);

                if(!mPerson.isNull("con_name")){
                    String con_name = mPerson.getString("con_name");
                    con_name = mText.deCodeUrl(con_name);

                    String[] sprll = TransToSpellLogic.getInstance().getSpells(con_name);

                    item.setCon_name(con_name);
                    item.setSprll1(sprll[0]);
                    item.setSprll2(sprll[1]);
                }

                if(!mPerson.isNull("ctm_id") && !mPerson.isNull("ctm_name")){
                    int ctm_id = mPerson.getInt("ctm_id");
                    String ctm_name = mPerson.getString("ctm_name");
                    ctm_name = mText.deCodeUrl(ctm_name);

                    item.setCtm_id(ctm_id);

                    CustomerItem mItem = mApp.getCustomerData().getCustomerMap(ctm_id);

                    String[] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
                    mItem.setCustomer_name(ctm_name);
                    mItem.setSprll1(sprll[0]);
                    mItem.setSprll2(sprll[1]);

                    mCtmList.add(mItem);

                    if(TextUtils.isEmpty(ctm_sql)) ctm_sql = ctm_id + "";
                    else ctm_sql = ctm_sql + "," + ctm_id;
                }

                if(!mPerson.isNull("update_time")){
                    long update_time = mPerson.getLong("update_time");
                    item.setUpdate_time(update_time);
                    item.setUpdate(update_time);
                }

                if(!mPerson.isNull("create_time")){
                    long create_time = mPerson.getLong("create_time");
                    item.setCreate_time(create_time);
                }

                if(!mPerson.isNull("con_num")){
                    String con_num = mPerson.getString("con_num");
                    con_num = mText.deCodeUrl(con_num);
                    item.setCon_num(con_num);
                }

                if(!mPerson.isNull("repay_status")){
                    int repay_status = mPerson.getInt("repay_status");
                    item.setRepay_status(repay_status);
                }

                if(!mPerson.isNull("con_status")){
                    int con_status = mPerson.getInt("con_status");
                    item.setCon_status(con_status);
                }

                if(!mPerson.isNull("leader") && !mPerson.isNull("lname")){
                    int leader = mPerson.getInt("leader");

                    String name = mPerson.getString("lname");
                    name = mText.deCodeUrl(name);

                    // The staff name is set from lname unconditionally here, while the customer
                    // and business parsers only fill a blank name.
                    StaffItem mItem = mApp.getDepartData().getStaffMap(leader);
                    mItem.setUserName(name);
                    mStaffList.add(mItem);

                    if(TextUtils.isEmpty(staff_sql)) staff_sql = leader + "";
                    else staff_sql = staff_sql + "," + leader;

                    item.setLeader(leader);
                }

                if(!mPerson.isNull("executor")){
                    int executor = mPerson.getInt("executor");
                    item.setExecutor(executor);
                }

                if(!mPerson.isNull("total_money")){
                    String total_money = mPerson.getString("total_money");
                    total_money = mText.deCodeUrl(total_money);
                    try{
                        double money = Double.valueOf(total_money);
                        item.setTotal_money(money);
                    }catch(NumberFormatException e){}
                }

                mList.add(item);

                if(TextUtils.isEmpty(sql)) sql = con_id + "";
                else sql = sql + "," + con_id;
            }

            if(mList.size() > 0) mApp.getSQLiteHelper().updateContractInfo(mApp, team_id, user_id, mList, sql, mCtmList, ctm_sql, mStaffList, staff_sql);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 20000;
    }

    /**
     * Reads a packet of a customer's or a business's contracts. The array is named
     * contacter_info_list, but its rows hold con_id, update_time and repay totals. Each contract's
     * totals go to the mapped contract and into the business totals. The list row and stored
     * record are created when missing, and mContractList receives the ids whose details need
     * fetching.
     */
    public void onRevGetCustomerContractList(String message, ArrayList<Integer> mContractList){
        try {
            JSONObject person = (JSONObject) new JSONTokener(message).nextValue();

            // is_first_pkt, ctm_id and bus_id must all be present, or the packet is ignored.
            if(person.isNull("is_first_pkt") || person.isNull("ctm_id") || person.isNull("bus_id")) return;

            int is_first_pkt = person.getInt("is_first_pkt");
            int ctm_id = person.getInt("ctm_id");
            int bus_id = person.getInt("bus_id");

            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();
            BusinessItem busItem = mApp.getCustomerData().getBusinessMap(bus_id);

            // On a first packet, bus_id 0 removes all of the customer's stored contracts, and any
            // other bus_id removes only that business's.
            if(is_first_pkt == 1){
                if(bus_id == 0){
                    mApp.getSQLiteHelper().deleteCustomerContract(mApp, team_id, user_id, ctm_id);
                }else{
                    mApp.getSQLiteHelper().deleteBusinessContract(mApp, team_id, user_id, ctm_id, bus_id);
                }
            }

            if(!person.isNull("contacter_info_list")){
                JSONArray info_list = person.getJSONArray("contacter_info_list");
                JSONObject mPerson;
                for(int i = 0; i <info_list.length(); i++){
                    mPerson = info_list.getJSONObject(i);
                    if(mPerson.isNull("con_id") || mPerson.isNull("update_time")) continue;

                    int con_id = mPerson.getInt("con_id");
                    int update_time = mPerson.getInt("update_time");

                    if(!mPerson.isNull("total_repay_money")){
                        String total_repay_money = mPerson.getString("total_repay_money");
                        try{
                            double money = Double.valueOf(total_repay_money);
                            mApp.getCustomerData().getContractMap(con_id).setTotal_repay_money(money);
                            // When is_first_pkt is 1, the business total is assigned from the
                            // entry's amount; on later packets the amount is added, so 300 already
                            // held plus 200 gives 500.
                            if(is_first_pkt == 1){
                                busItem.setTotal_repay_money(money);
                            }else{
                                double monies = busItem.getTotal_repay_money();
                                busItem.setTotal_repay_money(monies + money);
                            }
                        }catch(NumberFormatException e){}
                    }

                    if(!mPerson.isNull("checked_repay_money")){
                        String checked_repay_money = mPerson.getString("checked_repay_money");
                        try{
                            double money = Double.valueOf(checked_repay_money);
                            mApp.getCustomerData().getContractMap(con_id).setChecked_repay_money(money);
                            if(is_first_pkt == 1){
                                busItem.setChecked_repay_money(money);
                            }else{
                                double monies = busItem.getChecked_repay_money();
                                busItem.setChecked_repay_money(monies + money);
                            }
                        }catch(NumberFormatException e){}
                    }

                    // A list row is inserted for a contract id that has none, before the detail
                    // record is checked.
                    if(mApp.getSQLiteHelper().queryContractListItem(mApp, team_id, user_id, con_id) == null){
                        ContractItem item = new ContractItem();
                        item.setCon_id(con_id);
                        mApp.getSQLiteHelper().insertContractList(mApp, team_id, user_id, item);
                    }

                    ContractItem mItem = new ContractItem();
                    mItem.setCon_id(con_id);

                    boolean hasFlag = mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, mItem);

                    // An unstored contract is inserted with its customer and business and queued
                    // for detail. A stored one is queued only when the row's update_time is newer,
                    // and its customer and business links are always updated, by customer alone
                    // when bus_id is 0.
                    if(!hasFlag){
                        mItem.setCtm_id(ctm_id);
                        mItem.setBus_id(bus_id);
                        mContractList.add(con_id);
                        mApp.getSQLiteHelper().insertContractInfo(mApp, team_id, user_id, mItem);
                    }else{
                        if(update_time > mItem.getUpdate()){
                            mContractList.add(con_id);
                        }
                        mItem.setCtm_id(ctm_id);
                        mItem.setBus_id(bus_id);
                        if(bus_id == 0){
                            mApp.getSQLiteHelper().updateCustomerContractInfo(mApp, team_id, user_id, con_id, ctm_id);
                        }else{
                            mApp.getSQLiteHelper().updateBusContractInfo(mApp, team_id, user_id, con_id, ctm_id, bus_id);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {ctm_id, bus_id, con_id}; all slots stay 0 when ctm_id or bus_id is missing. Slot 2
     * is overwritten for each row that has con_id, so rows 4 and 9 leave 9.
     */
    public int[] onRevGetCusConList(String message){
        int[] results = new int[3];
        try {
            JSONTokener jsonParser = new JSONTokener(message);
            JSONObject person = (JSONObject) jsonParser.nextValue();

            if(person.isNull("ctm_id") || person.isNull("bus_id")) return results;

            results[0] = person.getInt("ctm_id");
            results[1] = person.getInt("bus_id");

            if(!person.isNull("contacter_info_list")){
                JSONArray info_list = person.getJSONArray("contacter_info_list");
                JSONObject mPerson;
                for(int i = 0; i <info_list.length(); i++){
                    mPerson = info_list.getJSONObject(i);
                    if(mPerson.isNull("con_id")) continue;

                    results[2] = mPerson.getInt("con_id");
                }
            }
            return results;
        } catch (Exception e) {}
        return results;
    }

    /**
     * Handles one repay plan packet for a contract and returns is_finish_pkt. It stays 1 when the
     * reply lacks result or con_id, fails, or does not parse. Valid plans are stored through
     * insertConRepayPlanList together with their comma-separated ids.
     */
    public int onRevGetContractRepayPlanList(String message){

        int is_finish_pkt = 1;
        try {
            JSONTokener jsonParser = new JSONTokener(message);
            JSONObject person = (JSONObject) jsonParser.nextValue();

            if(person.isNull("result") || person.isNull("con_id")) return is_finish_pkt;

            int result = person.getInt("result");

            if(result >= 20000) return is_finish_pkt;

            if(!person.isNull("is_finish_pkt")) is_finish_pkt = person.getInt("is_finish_pkt");

            int con_id = person.getInt("con_id");
            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();

            if(!person.isNull("plan_info_list")){
                JSONArray info_list = person.getJSONArray("plan_info_list");
                ArrayList<PlanItem> plans = new ArrayList<>();
                JSONObject mPerson ;
                StringBuffer buffer = new StringBuffer();
                for(int i = 0; i < info_list.length(); i++){
                    mPerson = info_list.getJSONObject(i);
                    // plan_id starts at 0, but rows without it are skipped, so 0 never reaches the
                    // stored list.
                    int plan_id = 0;
                    if(!mPerson.isNull("plan_id")){
                        plan_id = mPerson.getInt("plan_id");

                        // A comma goes before every id except the first, for
                        // example ids 3 and 4 give "3,4".
                        if(buffer.length() > 0) buffer.append(",");
                        buffer.append(plan_id);

                        PlanItem item = new PlanItem();
                        item.setPlan_id(plan_id);
                        item.setCon_id(con_id);

                        // repay_time from the reply is stored as the plan time, the same key the
                        // plan builders send the plan time under.
                        if(!mPerson.isNull("plan_times")) {
                            int plan_times = mPerson.getInt("plan_times");
                            item.setPlan_times(plan_times);
                        }

                        if(!mPerson.isNull("repay_time")) {
                            int repay_time = mPerson.getInt("repay_time");
                            item.setPlan_time(repay_time);
                        }

                        if(!mPerson.isNull("repay_money")) {
                            String plan_money = mPerson.getString("repay_money");
                            try{
                                double money = Double.valueOf(plan_money);
                                item.setPlan_money(money);
                            }catch(NumberFormatException e){}
                        }

                        if(!mPerson.isNull("is_repay")) {
                            int is_repay = mPerson.getInt("is_repay");
                            item.setIs_repay(is_repay);
                        }

                        if(!mPerson.isNull("note")) {
                            String note = mPerson.getString("note");
                            item.setNote(mText.deCodeUrl(note));
                        }

                        plans.add(item);
                    }
                }
                // Called even when no row had plan_id, with an empty list and an empty id string.
                mApp.getSQLiteHelper().insertConRepayPlanList(mApp, team_id, user_id, con_id, plans, buffer.toString());
                plans.clear();
            }
        } catch (Exception e) {}
        return is_finish_pkt;
    }

	/**
	 * Merges one repay chart packet into mData when start time, end time and group_by_type all
	 * match. A first packet clears the per-user map, each user's repay amounts are stored per
	 * rtime in PlanChartItems, and a finish packet sets the plan flag.
	 */
	public void onRevGetSaleRepayList(String mJson, PlanChartData mData){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if(!person.isNull("start_time") && !person.isNull("end_time")
					&& !person.isNull("is_first_pkt") && !person.isNull("is_finish_pkt")
					&& !person.isNull("group_by_type")){
				long start_time = person.getLong("start_time");
				long end_time = person.getLong("end_time");
				int group_by_type = person.getInt("group_by_type");

				if(mData.getStart_time() == start_time && mData.getEnd_time() == end_time
						&& group_by_type == mData.getDateType()){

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
										JSONObject object = repay_list.getJSONObject(j);
										if(!object.isNull("rtime") && !object.isNull("rmoney")){
											long rtime = object.getLong("rtime");
											double rmoney = object.getDouble("rmoney");
											// A later row for an rtime already seen replaces the
											// earlier amount, since setRepay_money overwrites it.
											PlanChartItem item = info.getPlanChartMap(rtime);
											item.setRepay_money(rmoney);
										}
									}
								}
							}
						}
					}

					if(person.getInt("is_finish_pkt") == 1){
						mData.setPlan(true);
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {result, con_id, plan_id, plan_times}; the array order differs from the order in
	 * which the keys are checked. When any of the four keys is missing, or parsing fails, slot 0
	 * keeps 20000.
	 */
	public int[] onRevCreateRepayPlan(String mJson) {
		int[] result = new int[4];
		result[0] = 20000;
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result") && !person.isNull("con_id") && !person.isNull("plan_times") && !person.isNull("plan_id")) {
				result[0] = person.getInt("result");
				result[1] = person.getInt("con_id");
				result[2] = person.getInt("plan_id");
				result[3] = person.getInt("plan_times");
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Contacter id packets carry responsible, under and joined lists, merged in that order into
	 * one list without duplicates; an id already taken only gains the later list's flags. Rows
	 * need ctt_id and update_time. Nothing happens when is_first_pkt is missing.
	 */
	public void onRevGetContacterIdList(String mJson, ArrayList<Integer> mContactsList){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if(!person.isNull("is_first_pkt")){
				int team_id = mApp.getUserInfo().getTeamId();
				int user_id = mApp.getUserInfo().getUserId();
				int is_first_pkt = person.getInt("is_first_pkt");

				ArrayList<ContacterItem> mList = new ArrayList<ContacterItem>();
				ArrayList<Integer> mIdList = new ArrayList<Integer>();

				String sql = "";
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
							// A joined row for an id already taken from the responsible or under
							// list only adds the joined flags.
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
				mApp.getSQLiteHelper().updateContacter(mApp, team_id, user_id, mContactsList, mList, sql, is_first_pkt);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Builds fresh contacter records from a detail packet, renaming mapped customers and setting
	 * their leader from ctm_leader, then passes both lists and their id strings to
	 * updateContacterInfo. Nothing is written on a failing result, a missing contact_info_list, or
	 * when no row has ctt_id.
	 */
	public void onRevGetContacterInfoByIDList(String mJson){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();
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
								contacter = mText.deCodeUrl(contacter);
								item.setContacter_name(contacter);
								String[] sprll = TransToSpellLogic.getInstance().getSpells(contacter);
								item.setSprll1(sprll[0]);
								item.setSprll2(sprll[1]);
							}

							// The customer link needs ctm_id, ctm_name and ctm_leader together;
							// otherwise the contacter is stored without a customer id.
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
					if(mList.size() > 0){
						mApp.getSQLiteHelper().updateContacterInfo(mApp, team_id, user_id, mList, sql, mCtmList,ctm_sql);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Contract contacter packet: a first packet removes the stored links of con_id, then each
	 * contacter is merged with its stored record, inserted or updated, and linked to the contract.
	 */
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
							mApp.getSQLiteHelper().deleteContractContacter(mApp, team_id, user_id, con_id);
						}
					}

					if(!person.isNull("contacter_info_list")){
						JSONArray info_list = person.getJSONArray("contacter_info_list");
						for(int i = 0; i < info_list.length(); i++){
							JSONObject mPerson = info_list.getJSONObject(i);
							if(!mPerson.isNull("ctt_id")){
								int ctt_id = mPerson.getInt("ctt_id");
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

	/**
	 * Clue id packet with responsible and under lists, merged without duplicates. Rows need
	 * clue_id, update_time and unread, and is_first_pkt counts as 0 when missing. The list, its
	 * comma-separated ids and the caller's mClueList go to updateClueList.
	 */
	public void onRevGetCustomerClueIdList(String mJson, ArrayList<Integer> mClueList){
		try {
			JSONTokener jsonParser = new JSONTokener(mJson);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			int user_id = mApp.getUserInfo().getUserId();
			int team_id = mApp.getUserInfo().getTeamId();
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
					if(!mPerson.isNull("clue_id") && !mPerson.isNull("update_time") && !mPerson.isNull("unread")){
						int clue_id = mPerson.getInt("clue_id");
						int update_time = mPerson.getInt("update_time");
						int unread = mPerson.getInt("unread");
						ClueItem item = new ClueItem();
						item.setClue_id(clue_id);
						item.setUpdate_time(update_time);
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
							int index = mIdList.indexOf(clue_id);
							item = mList.get(index);
							item.setUnder_type(1);
							item.setUnder(1);
						}
					}
				}
			}

			mApp.getSQLiteHelper().updateClueList(mApp, team_id, user_id, mList, sql, mClueList, is_first_pkt);
		} catch (Exception e) {
		}

	}

	/**
	 * Builds fresh clue records with name, leader, times and status from a detail packet, and the
	 * leader's staff entry gets the decoded leader_name outright. The lists and id strings go to
	 * updateClueInfo only when at least one row had clue_id.
	 */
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

							if(TextUtils.isEmpty(sql)){
								sql = clue_id+"";
							}else{
								sql +=","+clue_id;
							}

						}
					}
					if(mList.size() > 0){
						mApp.getSQLiteHelper().updateClueInfo(mApp, mApp.getUserInfo().getTeamId(),
								mApp.getUserInfo().getUserId(), mList, sql, mStaffList, staff_sql);
					}
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Sales funnel request for a period, code 347. onRevGetSaleBusinessInfo accepts only replies
	 * for SaleFunnelData's current period.
	 */
	public byte[] getJsonGetSaleBusinessInfo(long start_time, long end_time){
		byte[] buffer = null;
		try {
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if(mApi.onCreatePacket(outData, 347, person.toString())){
				buffer = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return buffer;
	}


	/**
	 * Merges a clue detail reply into the clue held in the app's map, including a single
	 * contacter, and saves both the clue and its contacter. A reply that fails, lacks clue_id or
	 * does not parse changes nothing.
	 */
	public void onRevGetCustomerClueInfo(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (!person.isNull("result")) {
				int back = person.getInt("result");
				if (back < 20000) {
					if (!person.isNull("clue_id")) {
						int clue_id = person.getInt("clue_id");
						ClueItem mItem = mApp.getCustomerData().getClueMap(clue_id);
						if (!person.isNull("clue_name")) {
							String clue_name = person.getString("clue_name");
							clue_name = mText.deCodeUrl(clue_name);
							mItem.setClue_name(clue_name);
							String[] sprll = TransToSpellLogic.getInstance()
									.getSpells(clue_name);
							mItem.setSprll1(sprll[0]);
							mItem.setSprll2(sprll[1]);
						}
						// The leader, its name and its department need leader, leader_name and
						// ldepid together.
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
									// Only the first row carrying ctt_id is used, because the clue
									// holds a single contacter item; later rows are ignored.
									break;
								}
							}
						}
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
	
	/**
	 * Sales objective chart request for a period, code 346.
	 */
	public byte[] getJsonGetSaleObjectiveList(long start_time, long end_time) {
		byte[] bs = null;
		try {
			JSONObject person = new JSONObject();
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mApi.onCreatePacket(outData, 346, person.toString())) {
				bs = outData.GetByteBufferBytes();
			}
		} catch (Exception e) {

		}
		return bs;
	}

	/**
	 * Merges one objective chart packet into mTargetData for its current period. objective_list
	 * rows set each user's target and complete_list rows the completed amount, both on the same
	 * TargetItem per user, and both lists add the user to the user list. A first packet clears the
	 * map, and a finish packet sets the target flag.
	 */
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
				if (mTargetData.getStart_time() == start_time
						&& mTargetData.getEnd_time() == end_time) {
					if (is_first_pkt == 1) {
						mTargetData.clearTargetMap();
					}
					if (!person.isNull("objective_list")) {
						JSONArray jsonArray = person
								.getJSONArray("objective_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							// Rows need user_id and dep_id; user_name and the value are optional.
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
								mTargetData.addUserList(user_id);
							}
						}
					}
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
								mTargetData.addUserList(user_id);
							}
						}
					}
					if (is_finish_pkt == 1) {
						mTargetData.setTarget(true);
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Fills mBoardData's month board from one dashboard packet and returns is_finish_pkt. That key
	 * is read without a presence check: if it is absent, getInt throws, the catch swallows it, and
	 * the method returns 1 with nothing merged.
	 */
	public int onRevGetDashboardStatisticalData(String result,
			BoardData mBoardData) {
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
				if (mBoardData.getStart_month() == start_time
						&& mBoardData.getEnd_month() == end_time) {
					if (is_first_pkt == 1) {
						mBoardData.clearMonthBoard();
					}
					if (!person.isNull("meter_info_list")) {
						JSONArray jsonArray = person
								.getJSONArray("meter_info_list");
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject object = jsonArray.getJSONObject(j);
							if (!object.isNull("user_id")
									&& !object.isNull("dep_id")) {
								int user_id = object.getInt("user_id");
								int dep_id = object.getInt("dep_id");
								// Each row becomes a new BoardItem handed to putMonthBoard, rather
								// than updating an item fetched per user as the other chart
								// parsers do.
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

	/**
	 * Merges one performance trend packet into mPerData for its current period: per user,
	 * completed amounts by ctime and repaid amounts by rtime. A first packet clears the items, and
	 * a finish packet sets the performance flag.
	 */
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
											// A ctime and an rtime with the same value share one
											// PerItem, which then holds both the completed and the
											// repaid amount.
											PerItem mItem = item
													.getPerItems(ctime);
											mItem.setComplete(cmoney);
										}
									}
								}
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

	/**
	 * Merges an added-records trend packet. Per user, four sub-lists give counts of added
	 * customers, businesses, contracts and clues by atime, all written into the same NewItem for
	 * that time. A finish packet sets the flag through setPerformance.
	 */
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

	/**
	 * Merges one funnel packet into mFunnelData for its current period. Per user, it stores the
	 * four step amounts, the completed and failed amounts and the matching counts, each only when
	 * present. A first packet clears the sale list, and a finish packet sets the sale flag.
	 */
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

	/**
	 * Each id becomes {pro_log_id} in progress_info_list, alongside client_flag. A null or empty
	 * list returns null; unlike getJsonGetNewReplyProgressByIDList, no utime is sent.
	 */
	public byte[] getJsonGetProgressInfoByIDList(int client_flag,
			ArrayList<Integer> proIdList) {

		try {
			if (proIdList != null && proIdList.size() > 0) {
				JSONObject person = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < proIdList.size(); i++) {
					JSONObject object = new JSONObject();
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

	/**
	 * Stores the full details of progress entries and their replies and returns is_finish_pkt. The
	 * flag is read before the result check, so even a failing packet reports it. It starts at 0
	 * here, while the other packet parsers that return this flag start from 1, so an unparsable
	 * reply returns 0.
	 */
	public int onRevGetProgressInfoByIDList(String json) {
		int is_finish_pkt = 0;
		try {
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
			if (!object.isNull("is_finish_pkt")) {
				is_finish_pkt = object.getInt("is_finish_pkt");
			}

			if (!object.isNull("result")) {
				int ret = object.getInt("result");
				if(ret < 20000){
					int user_id = mApp.getUserInfo().getUserId();
					int team_id = mApp.getUserInfo().getTeamId();

					if (!object.isNull("progress_info_list")) {
						JSONArray array = object.getJSONArray("progress_info_list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject mPerson = array.getJSONObject(i);

							// A progress row needs pro_log_id and contract_id; the contract id is
							// applied only when the record is new.
							if (!mPerson.isNull("pro_log_id") && !mPerson.isNull("contract_id")) {
								int pro_id = mPerson.getInt("pro_log_id");
								int con_id = mPerson.getInt("contract_id");

								// The stored record, if any, is the base, so fields absent from
								// the reply keep their saved values.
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
									creator_name = TextLogic.getInstance().deCodeUrl(creator_name);
									mItem.setSubmit_name(creator_name);
								}
								if (!mPerson.isNull("creator_head")) {
									String creator_head = mPerson.getString("creator_head");
									creator_head = TextLogic.getInstance().deCodeUrl(creator_head);
									mItem.setSubmit_head(creator_head);
								}

								if (!mPerson.isNull("title")) {
									String title = mPerson.getString("title");
									title = TextLogic.getInstance().deCodeUrl(title);
									mItem.setLebel(title);
								}

								if (!mPerson.isNull("content")) {
									String content = mPerson.getString("content");
									content = TextLogic.getInstance().deCodeUrl(content);
									mItem.setContent(content);
								}

								if (!mPerson.isNull("voice_url")) {
									String voice_url = mPerson.getString("voice_url");
									voice_url = TextLogic.getInstance().deCodeUrl(voice_url);
									mItem.setVoice_url(voice_url);
								}

								if (!mPerson.isNull("vseconds")) {
									int vseconds = mPerson.getInt("vseconds");
									mItem.setVseconds(vseconds);
								}

								// Coordinates arrive as encoded text; a value that is not a number
								// stores 0 instead of keeping the old one.
								if (!mPerson.isNull("longitude")) {
									String longitude = mPerson.getString("longitude");
									longitude = TextLogic.getInstance().deCodeUrl(longitude);
									try {
										mItem.setLongitude(Double.valueOf(longitude));
									} catch (NumberFormatException e) {
										mItem.setLongitude(0d);
									}
								}

								if (!mPerson.isNull("latitude")) {
									String latitude = mPerson.getString("latitude");
									latitude = TextLogic.getInstance().deCodeUrl(latitude);
									try {
										mItem.setLatitude(Double.valueOf(latitude));
									} catch (NumberFormatException e) {
										mItem.setLatitude(0d);
									}
								}

								if (!mPerson.isNull("detailed_address")) {
									String addr = mPerson.getString("detailed_address");
									addr = TextLogic.getInstance().deCodeUrl(addr);
									mItem.setAddr(addr);
								}

								// Images are cleared first, so the reply's pictures replace the
								// stored ones, and a reply without pic_info_list leaves none.
								mItem.clearImageList();
								if (!mPerson.isNull("pic_info_list")) {
									JSONArray pic_info_list = mPerson.getJSONArray("pic_info_list");
									for (int j = 0; j < pic_info_list.length(); j++) {
										JSONObject pic_info = pic_info_list.getJSONObject(j);
										ImageUrlItem iui = new ImageUrlItem();
										if (!pic_info.isNull("small_pic")) {
											String small_pic = pic_info.getString("small_pic");
											small_pic = TextLogic.getInstance().deCodeUrl(small_pic);
											iui.setSmall_pic_url(small_pic);
										}
										if (!pic_info.isNull("big_pic")) {
											String big_pic = pic_info.getString("big_pic");
											big_pic = TextLogic.getInstance().deCodeUrl(big_pic);
											iui.setBig_pic_url(big_pic);
										}
										mItem.addImageList(iui);
									}
								}

								if (!mPerson.isNull("create_time")) {
									long create_time = mPerson.getLong("create_time");
									mItem.setCreate_time(create_time);
								}

								// The read and detail flags are set to 1, so a record that
								// onRevGetProgressIDList inserted with detail 0 is now marked as
								// loaded.
								mItem.setIsRead(1);
								mItem.setIsGetDetail(1);
								// A progress id of 0 means the record was not stored: it gets its
								// ids and is inserted; otherwise it is updated.
								if (mItem.getPro_id() == 0) {

									mItem.setPro_id(pro_id);
									mItem.setCon_id(con_id);
									mApp.getSQLiteHelper().insertContractProgress(mApp, user_id, team_id, mItem);

								}else {

									mApp.getSQLiteHelper().updateContractProgress(mApp, user_id, team_id, mItem);

								}
								// Replies are merged with their stored copies.
								// insertContractProgressReply is called for new and stored replies
								// alike, and reply_id is set only on a reply whose stored id is 0.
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
												reply_uname = TextLogic.getInstance().deCodeUrl(reply_uname);
												mReply.setReplyerName(reply_uname);
											}

											if (!reply_info.isNull("receiver_id")) {
												int receiver_id = reply_info.getInt("receiver_id");
												mReply.setReplyRecverId(receiver_id);
											}

											if (!reply_info.isNull("receiver_name")) {
												String receiver_name = reply_info.getString("receiver_name");
												receiver_name = TextLogic.getInstance().deCodeUrl(receiver_name);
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
												reply_content = TextLogic.getInstance().deCodeUrl(reply_content);
												mReply.setReplyContent(reply_content);
											}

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
		return is_finish_pkt;
	}

	/**
	 * Stores replies for a set of progress entries. Each reply is merged with its stored copy,
	 * then inserted when its id was 0 or updated otherwise. The result must be present and below
	 * 20000, and progress_info_list must be present.
	 */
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

									// The reply is attached to the progress id of its enclosing
									// row, replacing any stored report id.
									mItem.setReportId(pro_log_id);

									if (!mPerson1.isNull("reply_uid")) {
										int replyer_id = mPerson1.getInt("reply_uid");
										mItem.setReplyerId(replyer_id);
									}
									if (!mPerson1.isNull("reply_uname")) {
										String replyer_name = mPerson1.getString("reply_uname");
										replyer_name = TextLogic.getInstance().deCodeUrl(replyer_name);
										mItem.setReplyerName(replyer_name);
									}
									if (!mPerson1.isNull("receiver_id")) {
										int recver_id = mPerson1.getInt("receiver_id");
										mItem.setReplyRecverId(recver_id);
									}
									if (!mPerson1.isNull("receiver_name")) {
										String recver_name = mPerson1.getString("receiver_name");
										recver_name = TextLogic.getInstance().deCodeUrl(recver_name);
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
										reply_content = TextLogic.getInstance().deCodeUrl(reply_content);
										mItem.setReplyContent(reply_content);
									}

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

	/**
	 * Inserts records for progress ids not yet stored, with their contract, creation time and a
	 * detail flag of 0, which onRevGetProgressInfoByIDList sets to 1 when it stores the details.
	 * Entries already stored are left as they are.
	 */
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

	/**
	 * Stores a contract's unread replies in the newly-reply table when they are not already there.
	 * Each row needs pro_log_id and reply_id, and the reply is built fresh from the row's fields.
	 */
	public void onRevGetUnreadReplyProgressList(String json) {
		try {
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
			if (!object.isNull("result") && !object.isNull("contract_id")) {
				int ret = object.getInt("result");
				int con_id = object.getInt("contract_id");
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

							mItem.setReportId(pro_id);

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
								replyer_name = TextLogic.getInstance().deCodeUrl(replyer_name);
								mItem.setReplyerName(replyer_name);
							}
							if (!reply_info.isNull("reply_time")) {
								int reply_time = reply_info.getInt("reply_time");
								mItem.setReplyTime(reply_time);
							}
							if (!reply_info.isNull("reply_content")) {
								String reply_content = reply_info.getString("reply_content");
								reply_content = TextLogic.getInstance().deCodeUrl(reply_content);
								mItem.setReplyContent(reply_content);
							}

							// mItem2 only tells whether the reply is already stored; when its id
							// is not 0, the row is skipped and the stored copy is left as it is.
							if (mItem2.getReplyId() == 0) {
								mItem.setReplyId(reply_id);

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
	 * Handles a reply pushed while online. It needs contract_id, pro_log_id and reply_id, builds a
	 * reply addressed to the current user, and stops if that reply is already stored. Otherwise it
	 * raises the contract's unread count in the database and in the map, stores the reply as new,
	 * and then either requests newer replies or stores it in the reply table.
	 */
	public void onRevOnlineReceiveReplyProgress(String json)  {

		try {
			JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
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
					sender_name = TextLogic.getInstance().deCodeUrl(sender_name);
					mItem.setReplyerName(sender_name);
				}
				// The receiver is the signed-in user, with the nick name taken from the user info.
				mItem.setReplyRecverId(user_id);
				mItem.setReplyRecverName(mApp.getUserInfo().getNick_name());

				if (!object.isNull("update_time")) {
					int update_time = object.getInt("update_time");
					mItem.setReplyTime(update_time);
				}
				if (!object.isNull("reply_content")) {
					String reply_content = object.getString("reply_content");
					reply_content = TextLogic.getInstance().deCodeUrl(reply_content);
					mItem.setReplyContent(reply_content);
				}
				if (!object.isNull("reply_type")) {
					int reply_type = object.getInt("reply_type");
					mItem.setReplyType(reply_type);
				}

				// The duplicate check comes before any write, so a repeated push changes no count.
				if (mApp.getSQLiteHelper().queryContractProgressReplyNewlyItem(mApp, user_id, team_id, reply_id) != null) {
					return;
				}
				ContractItem mContractItem = new ContractItem();
				mContractItem.setCon_id(con_id);
				mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, mContractItem);

				// The stored unread count is loaded into a scratch ContractItem and written back
				// plus one, so 2 becomes 3.
				int unread = mContractItem.getUnread() + 1;
				mApp.getSQLiteHelper().updateContractInfoSize(mApp, team_id, user_id, con_id, unread);

				mApp.getSQLiteHelper().insertContractProgressNewlyReply
						(mApp, user_id, team_id, con_id, mItem);

				mContractItem = mApp.getCustomerData().getContractMap(con_id);
				// The mapped contract's count is raised separately, so memory and the database
				// each gain one.
				mContractItem.setUnread(mContractItem.getUnread() + 1);

				if (!object.isNull("last_reply_time")) {
					long last_reply_time = object.getLong("last_reply_time");
					long time = mApp.getSQLiteHelper().queryContractProgressLastCreateTime
							(mApp, user_id, team_id, con_id);
					// When the latest stored progress time is older than last_reply_time, a
					// request for replies of pro_id is queued with client_flag 1 and that stored
					// time as utime, and the reply is not written to the reply table; otherwise it
					// is stored there directly. A stored 100 with a last_reply_time of 150 sends
					// the request. Without last_reply_time, neither happens.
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
	 * Sends a customer name, a contacter name and a mobile number, each encoded, under code 525.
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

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

/*
 * Builds the JSON request packets for customers, clues, businesses,
 * contacters and progress records, and hands them to the client API.
 */
public class CustomerJsonManager {

	private TeamApplication mApp;
	private ClientAPI mApi;
	private TextLogic mText;
	
	/**
	 * The API and text helper are fetched once and reused by every builder.
	 */
	public CustomerJsonManager( TeamApplication mApp){
		this.mApp = mApp;
		mApi = mApp.getClientAPI();
		mText = TextLogic.getIntent();
	}
	
	/**
	 * Builds the request for the full customer id list; returns the packet bytes or null.
	 */
	public byte[] getCustomerIDList() {
		
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		// The empty string is the whole payload; this request carries no JSON body. Null comes
		// back when the packet cannot be built.
		if (mApi.onCreatePacket(out, 192, "")) {
			return out.GetByteBufferBytes();
		}
		
		return null;
	}
	
	/**
	 * Builds one request listing each id as an object under ctm_id; returns packet bytes or null.
	 */
	public byte[] getCustomerInfoByIDList(ArrayList<Integer> mIntegers) {		
		try {
			JSONObject person = new JSONObject();
			
			// With a null or empty id list no request is built and the method returns null.
			if(null!=mIntegers&&mIntegers.size()>0){
				JSONArray customer_id_list = new JSONArray();
				for (int i = 0; i < mIntegers.size(); i++) {
					JSONObject info_list_item = new JSONObject();
					info_list_item.put("ctm_id", mIntegers.get(i));
					customer_id_list.put(info_list_item);
				}
				person.put("customer_id_list", customer_id_list);
				OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
				// The list is serialised to a JSON string before packing; only a true result
				// yields bytes.
				if(mApi.onCreatePacket(out, 193, person.toString())){
					return out.GetByteBufferBytes();
				}
			}
			
		} catch (Exception e) {
			// Any JSON or null-argument failure is swallowed here; every builder in this class
			// reports failure only as a null return.
			return null;
		}
		return null;
	}
	
	/**
	 * Builds the request for the full clue id list; returns the packet bytes or null.
	 */
	public byte[] getCustomerClueIDList() {
		
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApi.onCreatePacket(out, 331, "")) {
			return out.GetByteBufferBytes();
		}
		
		return null;
	}
	
	/**
	 * Same shape as getCustomerInfoByIDList, with each id under clue_id.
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
	 * Requests the contacters of one customer.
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
	 * Sends mark_flag unchanged; the same request serves both adding and cancelling a mark.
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
	 * Business counterpart of getAddOrCancelMarkCustomer, keyed by bus_id.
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
	 * Requests one business by id.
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
	 * Requests the contacters tied to one business of one customer.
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
	 * Requests one customer by id.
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
	 * Requests one clue by id.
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
	 * Requests one contacter, identified by both the customer and contacter ids.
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
	 * Builds a new progress record; strings are URL-encoded and must not be null where enCodeUrl
	 * rejects null, or the build returns null.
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
			// The coordinates go through string concatenation before encoding, so they are sent as
			// encoded text, not JSON numbers; 116.5 becomes "116.5" first.
			person.put("longitude", mText.enCodeUrl(longitude+""));
			person.put("latitude", mText.enCodeUrl(latitude+""));
			person.put("detailed_address", mText.enCodeUrl(detailed_address));
			person.put("voice_url", mText.enCodeUrl(voice_url));
			person.put("vseconds", vseconds);
			// The pic_info_list key is left out entirely when there are no pictures, rather than
			// sent as an empty array.
			if (null != picList && picList.size() > 0) {
				JSONArray picListObj = new JSONArray();
				for (int i = 0; i < picList.size(); i++) {
					JSONObject piclist = new JSONObject();
					ImageUrlItem item = picList.get(i);
					// Both picture URLs are encoded per item; a null item in the list throws and
					// the whole request becomes null.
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
	 * Requests the businesses of one customer.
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
	 * start_time is sent as a long so the full value is kept.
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
	 * Asks for progress replies newer than the given utime for each progress id.
	 */
	public byte[] getJsonGetNewReplyProgressByIDList(int client_flag , ArrayList<long[]> list) {		
		try {
			// An empty or null list builds no packet at all and returns null, so callers cannot
			// tell it apart from a failed build.
			if(null!=list&&list.size()>0){
				JSONObject person = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i <  list.size(); i++) {
					JSONObject object = new JSONObject();
					long[] item = list.get(i);
					// Each array must hold at least two values, [0] the progress id and [1] its
					// utime; a shorter array throws, is caught below and yields null.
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
	 * Requests progress entries with unread replies for the given customer, business and contract.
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
	 * Builds a reply to one progress record; only the content is URL-encoded.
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
			// Free text is URL-encoded like every other string field here, while ids, flags and
			// types stay plain integers.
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
	 * Creates a customer together with its first contacter in one request.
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
			// The contacter fields come from the second argument, so both items must be non-null.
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
	 * Creates a clue together with its contacter in one request.
	 */
	public byte[] getCreateClue(ClueItem item){
		try {
			JSONObject person = new JSONObject();
			// Clue requests use the key "leader", while customer requests use "leader_id"; the
			// receiving side reads each under its own name.
			person.put("leader", item.getLeader_id());
			person.put("clue_name", mText.enCodeUrl(item.getClue_name()));
			person.put("clue_status", item.getStatus());
			// getConItem() must be non-null, or the build fails and null is returned.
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
	 * change_type is passed through unchanged; the full customer record is always sent with it.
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
			// The joined_user_list key is sent only when the item has joined users; zero users
			// means the key is absent.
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
	 * change_type is passed through unchanged alongside the full clue record.
	 */
	public byte[] getUpdateClueInfo(int change_type , ClueItem item){
		try {
			
			JSONObject person = new JSONObject();
			// Unlike the create packet, this one carries no contacter fields;
			// getUpdateClueContacter sends those separately.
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
	 * Updates one clue contacter; the contacter id comes from the item.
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
	 * Creates a business; no business id is sent because none exists yet.
	 */
	public byte[] getCreateCustomerBusiness(BusinessItem mBusinessItem) {
		try {
			JSONObject person = new JSONObject();
			person.put("ctm_id", mBusinessItem.getCustomer_id());
			person.put("leader", mBusinessItem.getLeader());
			person.put("business_name", mText.enCodeUrl(mBusinessItem.getBusiness_name()));
			person.put("presell", mText.enCodeUrl(mBusinessItem.getPresell()));
			// deal_date and sell_step are put as returned, without URL encoding.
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
	 * Same fields as the create request plus business_id.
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
	 * Deletes one business of a customer.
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
	 * Creates a contacter; no ctt_id is sent because none exists yet.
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
			// Sex is sent as a plain value without encoding, unlike the other contacter fields.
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
	 * Same fields as the create request plus ctt_id taken from the item.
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
}

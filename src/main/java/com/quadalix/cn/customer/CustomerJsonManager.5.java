package com.quadalix.cn.customer;

import android.text.TextUtils;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.ranking.RankingData;
import com.quadalix.cn.customer.ranking.RankingItem;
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

/**
 * Converts JSON replies into local data and builds outgoing request packets
 * for customers, business records, contacts and rankings.
 */
public class CustomerJsonManager {

    private TeamApplication mApp;
    private TextLogic mText;
    private ClientAPI mApi;

    public void onRevGetBusinessInfo(String json) {
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            // Only replies whose result is below 20000 are applied. A missing result drops the
            // whole reply, and so does a reply that is not a JSON object, since the cast then
            // throws and is caught.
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
                        // getSpells is expected to return at least two entries. Both are copied to
                        // the customer so it can be found by its spelled forms.
                        String [] sprll = TransToSpellLogic.getInstance().getSpells(ctm_name);
                        mCustomerItem.setCustomer_name(ctm_name);
                        mCustomerItem.setSprll1(sprll[0]);
                        mCustomerItem.setSprll2(sprll[1]);
                        // The customer row is written only when the reply carries a name.
                        mApp.getSQLiteHelper().insertCustomerName(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mCustomerItem);
                    }
                    if(!person.isNull("business_name")){
                        String business_name = person.getString("business_name");
                        business_name = mText.deCodeUrl(business_name);
                        item.setBusiness_name(business_name);
                    }
                    if(!person.isNull("leader") && !person.isNull("lname") && !person.isNull("ldepid")){
                        item.setLeader(person.getInt("leader"));
                        String name = person.getString("lname");
                        name = mText.deCodeUrl(name);
                        // A staff name already held locally wins. The name in the reply only fills
                        // it when it is null or blank. The business then takes whichever name the
                        // staff entry ends up with.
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
                    // The business row is rewritten even when the reply carried only the two ids.
                    // Fields not present in the reply keep the values already held in the cached
                    // item.
                    mApp.getSQLiteHelper().updateBusinessInfo(
                            mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), item);
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure abandons the rest of the reply, and items already
            // changed in memory stay changed.
            e.printStackTrace();
        }
    }

    public void onRevGetBusinessContacterList(String json, BusinessItem mBusItem){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                if(!person.isNull("business_id") && !person.isNull("ctm_id")){
                    int business_id = person.getInt("business_id");
                    int ctm_id = person.getInt("ctm_id");
                    // A reply for a business other than the one passed in is ignored. This
                    // overload only fills memory and writes nothing to the database.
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
                                // Called once per contact in the reply. If a contact appears
                                // twice, or is already listed on the business, it is added again.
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

    public int onRevGetBusinessContacterList(String json){
        // Defaults to 1 so that a reply that fails to parse or lacks is_finish_pkt still ends the
        // paging loop. A caller that keeps requesting while this is 0 never waits on a broken
        // reply.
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
                            // The first packet clears the stored contact links for this business
                            // before any rows are inserted below. Later packets only add to the
                            // links. Moving this after the loop would wipe the first packet's
                            // contacts.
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
                                // A contact already stored is reused, so fields missing from this
                                // reply keep their stored values.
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
                                // An id of 0 is treated as "not yet stored". The id is set and a
                                // new row is inserted. A record already in the database is updated
                                // in place.
                                if(item.getContacter_id() == 0){
                                    item.setContacter_id(ctt_id);
                                    mApp.getSQLiteHelper().insertContacterInfo(mApp, team_id, user_id, item);
                                }else{
                                    mApp.getSQLiteHelper().updateContacterInfo(mApp, team_id, user_id, item);
                                }
                                // The link row is written for every listed contact, whether the
                                // contact itself was inserted or updated.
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

    public void onRevAddOrCancelMarkCustomer(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                // Both the id and the new flag must be present, or nothing changes in memory or in
                // the database.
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

    public void onRevAddOrCancelMarkBusiness(String json){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("result") && person.getInt("result") < 20000){
                // The business reply uses the key bus_id, unlike the ctm_id key in the customer
                // reply.
                if(!person.isNull("bus_id") && !person.isNull("mark_flag")){
                    int bus_id = person.getInt("bus_id");
                    int mark_flag = person.getInt("mark_flag");
                    BusinessItem item = mApp.getCustomerData().getBusinessMap(bus_id);
                    item.setMark_flag(mark_flag);
                    // The cached item is changed before the database write. If the write throws,
                    // the in-memory flag still holds the new value.
                    mApp.getSQLiteHelper().updateBusinessMark(
                            mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), bus_id, mark_flag);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when mark_flag is absent or the text cannot be parsed. A caller cannot tell that
     * case apart from a real flag of 0.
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
     * Returns 0 when the field is absent or the text cannot be parsed.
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
        // This request carries an empty JSON body. Only the packet type identifies it.
        String mJson = "";
        // 221: request for the business id list
        if (mApi.onCreatePacket(
                outData, 221, mJson)) {
            return outData.GetByteBufferBytes();
        }
        // Null means the packet could not be built.
        return null;
    }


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
                    // An entry missing any of the four fields is skipped completely, and its id
                    // does not go into sql.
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
                        // sql collects the accepted ids as a comma-separated string, for example
                        // ids 12, 34 and 56 give "12,34,56". It stays empty when no entry is
                        // accepted.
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
                        // mIdList and mList are kept in step, so an index in one is the same entry
                        // in the other. Keep every add to one paired with an add to the other, or
                        // indexOf below picks the wrong item.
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
                            // A business listed in both replies ends up as one item carrying both
                            // the responsible and the under flags. It is not written twice.
                            BusinessItem mItem1 = mList.get(index);
                            mItem1.setUnder_type(1);
                            mItem1.setUnder(1);
                        }
                    }
                }
            }
            // Runs even when both lists are absent or empty, in which case mList is empty and sql
            // is "". is_first_pkt is 0 unless the reply sets it.
            mApp.getSQLiteHelper().updateBusinessList(
                    mApp, myTeamId, myUserId, mList, mBusinessList, sql, is_first_pkt);
        } catch (Exception e) {
        }
    }

    public byte[] getBusinessInfoByIDList(ArrayList<Integer> mIntegers){
        try {
            JSONObject person = new JSONObject();
            // An empty id list builds no packet and returns null. The body has the form
            // {"business_id_list":[{"bus_id":5},{"bus_id":9}]}.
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
        // Also reached when building the JSON throws or onCreatePacket fails.
        return null;
    }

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
                            // The customer is updated only when both its id and its name are
                            // present. Several businesses with the same customer add that id to
                            // ctm_sql more than once, for example "7,7".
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
                            // The leader is recorded only with both its id and its name. As with
                            // customers, a shared leader appears repeatedly in mStaffList and
                            // staff_sql.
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
                            // The same value fills both update fields. An entry without
                            // update_time leaves them at whatever a new BusinessItem holds.
                            if(!mPerson.isNull("update_time")){
                                int update_time = mPerson.getInt("update_time");
                                mItem.setUpdate_time(update_time);
                                mItem.setUpdate(update_time);
                            }
                            if(!mPerson.isNull("create_time")){
                                mItem.setCreate_time(mPerson.getInt("create_time"));
                            }
                            if(!mPerson.isNull("deal_date")){
                                // deal_date is read as a long, while create_time and update_time
                                // are read as int.
                                mItem.setDeal_date(mPerson.getLong("deal_date"));
                            }
                            if(!mPerson.isNull("sell_step")){
                                mItem.setSell_step(mPerson.getInt("sell_step"));
                            }
                            if(!mPerson.isNull("presell")){
                                mItem.setPresell(mText.deCodeUrl(mPerson.getString("presell")));
                            }
                            // Every entry with a bus_id is stored, even when all its other fields
                            // are missing.
                            mList.add(mItem);
                            if(TextUtils.isEmpty(sql)){
                                sql = bus_id + "";
                            }else{
                                sql = sql + "," + bus_id;
                            }
                        }
                    }
                    // Nothing is written when no entry carried a bus_id.
                    if(mList.size() > 0){
                        mApp.getSQLiteHelper().updateBusinessInfo(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(), mList, sql, mCtmList, ctm_sql, mStaffList, staff_sql);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRevGetSaleTopRankList(String json, RankingData mRankingData){
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if(!person.isNull("start_time") && !person.isNull("end_time") && !person.isNull("is_first_pkt") && !person.isNull("is_finish_pkt")){
                long start_time = person.getLong("start_time");
                long end_time = person.getLong("end_time");
                // A reply is applied only if its time window equals the one currently held in
                // mRankingData. A late reply for a period the user has already left is dropped.
                if(start_time == mRankingData.getStart_time() && end_time == mRankingData.getEnd_time()){
                    if(person.getInt("is_first_pkt") == 1){
                        // The first packet of a series clears earlier results, so the packets that
                        // follow are added to a fresh map.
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
                                // Every user's name and figure is stored in the map, but only
                                // users with a completion above zero are added to the ranking
                                // list.
                                if(complete > 0.00){
                                    mRankingData.addRankingList(user_id);
                                }
                            }
                        }
                    }
                    // Ranking is flagged as ready only after the last packet has been merged. A
                    // series with no finishing packet never sets it.
                    if(person.getInt("is_finish_pkt") == 1){
                        mRankingData.setRanking(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.quadalix.cn.customer;

import android.text.TextUtils;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.TextLogic;
import org.talbenor.logic.TransToSpellLogic;

/**
 * Parses server JSON replies about contracts, stores them through the SQLite helper and patches
 * the cached customer, business, contract and staff objects held by mApp.
 */
public class CustomerJsonManager {

    private TeamApplication mApp;
    private TextLogic mText;

    /**
     * Returns the server result code. Codes of 20000 and above are returned unchanged without
     * touching storage, and 20000 itself is returned when result or con_id is missing or any parse
     * step throws.
     */
    public int onRevGetContractInfo(String message) {
        try {
            // A top-level value that is not a JSON object throws here and falls through to the
            // catch, returning 20000.
            JSONObject person = (JSONObject) new JSONTokener(message).nextValue();

            if(person.isNull("result") || person.isNull("con_id")) return 20000;

            int result = person.getInt("result");
            int con_id = person.getInt("con_id");

            if(result >= 20000) return result;

            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();

            ContractItem item = new ContractItem();

            item.setCon_id(con_id);

            // The boolean from this lookup decides at the end whether the contract row is updated
            // or inserted, so it must run before any field is overwritten from the message.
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

                // A bus_id of 0 is still stored on the contract, but no business name is cached or
                // written for it.
                if(bus_id != 0){
                    String bus_name = mText.deCodeUrl(person.getString("bus_name"));

                    BusinessItem mItem = mApp.getCustomerData().getBusinessMap(bus_id);
                    mItem.setBusiness_name(bus_name);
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

                // The department is also pushed into the cached contract object, not only into the
                // row about to be saved.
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

            if(!person.isNull("total_money")){
                String total_money = mText.deCodeUrl(person.getString("total_money"));
                try {
                    // The amount arrives as a string; an unparsable value leaves total_money unset
                    // while the rest of the contract is still saved.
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

            // Cleared before appending so the saved image list is exactly the one in this message;
            // an absent pic_info_list therefore saves an empty list.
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

            // Same rule as the image list: an absent added_file_list leaves the contract with no
            // files.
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
                            // An unparsable file size leaves the size unset but keeps the file
                            // entry.
                            long size = Long.valueOf(file_size);
                            itemData.setFileSize(size);
                        }catch(NumberFormatException e){}
                    }
                    item.addFileData(itemData);
                }
            }

            if(hasFlag) mApp.getSQLiteHelper().updateContractInfo(mApp, team_id, user_id, item);
            else mApp.getSQLiteHelper().insertContractInfo(mApp, team_id, user_id, item);

            return result;//返回结果

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 20000;
    }

    /**
     * Merges the responsible and subordinate lists into one list with no duplicate ids and hands
     * it, with the comma-joined ids, to updateContractList. is_first_pkt is passed through
     * unchanged.
     */
    public void onRevContractIDList(String message, ArrayList<Integer> mContractList){
        try {
            JSONTokener jsonParser = new JSONTokener(message);
            JSONObject person = (JSONObject) jsonParser.nextValue();

            // Without is_first_pkt the whole message is dropped.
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

                    // Entries missing any of con_id, update_time or unread are skipped entirely.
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

                    // Builds a comma-joined id list, for example ids 5 then 9 give "5,9".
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

                    // mIdList and mList are appended together, so an index in one is valid in the
                    // other. A contract in both lists keeps one entry carrying both the
                    // responsible and the under flags.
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
     * Same result rule as onRevGetContractInfo. A missing contract_info_list returns the result
     * without writing anything.
     */
    public int onRevContractInfoByIDList(String message){
        try {
            JSONObject person = (JSONObject) new JSONTokener(message).nextValue();

            if(person.isNull("result")) return 20000;

            int result = person.getInt("result");

            if(result >= 20000) return result;

            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();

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

                    // No de-duplication here, so a customer shared by several contracts appears
                    // several times in mCtmList and ctm_sql. The same holds for leaders in
                    // staff_sql.
                    if(TextUtils.isEmpty(ctm_sql)) ctm_sql = ctm_id + "";
                    else ctm_sql = ctm_sql + "," + ctm_id;
                }

                if(!mPerson.isNull("update_time")){
                    long update_time = mPerson.getLong("update_time");
                    item.setUpdate_time(update_time);
                    // The one server timestamp feeds both update_time and the update field used
                    // elsewhere for freshness checks.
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

            // Storage is written only if at least one entry carried a con_id.
            if(mList.size() > 0) mApp.getSQLiteHelper().updateContractInfo(mApp, team_id, user_id, mList, sql, mCtmList, ctm_sql, mStaffList, staff_sql);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 20000;
    }

    /**
     * Syncs the contract ids of one customer, or of one business when bus_id is not 0. Ids that
     * are new or newer on the server are added to mContractList for a detail fetch.
     */
    public void onRevGetCustomerContractList(String message, ArrayList<Integer> mContractList){
        try {
            JSONObject person = (JSONObject) new JSONTokener(message).nextValue();

            if(person.isNull("is_first_pkt") || person.isNull("ctm_id") || person.isNull("bus_id")) return;

            int is_first_pkt = person.getInt("is_first_pkt");
            int ctm_id = person.getInt("ctm_id");
            int bus_id = person.getInt("bus_id");

            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();
            BusinessItem busItem = mApp.getCustomerData().getBusinessMap(bus_id);

            // On the first packet the stored contracts of this customer (bus_id 0) or this
            // business are deleted, so later packets only add to a fresh set.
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
                            // On the first packet the business total is set instead of added to.
                            // In later packets each amount is added to the running total.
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

                    // Makes sure a list row exists for the contract before its info row is
                    // inserted or updated.
                    if(mApp.getSQLiteHelper().queryContractListItem(mApp, team_id, user_id, con_id) == null){
                        ContractItem item = new ContractItem();
                        item.setCon_id(con_id);
                        mApp.getSQLiteHelper().insertContractList(mApp, team_id, user_id, item);
                    }

                    ContractItem mItem = new ContractItem();
                    mItem.setCon_id(con_id);

                    boolean hasFlag = mApp.getSQLiteHelper().queryContractInfoItem(mApp, team_id, user_id, mItem);

                    if(!hasFlag){
                        mItem.setCtm_id(ctm_id);
                        mItem.setBus_id(bus_id);
                        mContractList.add(con_id);
                        mApp.getSQLiteHelper().insertContractInfo(mApp, team_id, user_id, mItem);
                    }else{
                        // The server update_time is compared with mItem.getUpdate() after the
                        // lookup; only a strictly newer server time triggers a refetch.
                        if(update_time > mItem.getUpdate()){
                            mContractList.add(con_id);
                        }
                        mItem.setCtm_id(ctm_id);
                        mItem.setBus_id(bus_id);
                        // bus_id 0 links the contract to the customer alone; otherwise it links to
                        // both customer and business.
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
     * Returns {ctm_id, bus_id, con_id}. Any field not reached stays 0, including when parsing
     * throws. con_id is taken from the last entry that has one, for example entries 4, none, 7
     * give 7.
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
     * Returns is_finish_pkt, defaulting to 1 so a caller waiting for more packets stops on an
     * error code, missing fields or a parse failure.
     */
    public int onRevGetContractRepayPlanList(String message){

        int is_finish_pkt = 1;
        try {
            JSONTokener jsonParser = new JSONTokener(message);
            JSONObject person = (JSONObject) jsonParser.nextValue();

            if(person.isNull("result") || person.isNull("con_id")) return is_finish_pkt;

            int result = person.getInt("result");

            if(result >= 20000) return is_finish_pkt;

            // An absent is_finish_pkt in a successful reply counts as the final packet.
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
                    int plan_id = 0;
                    // Entries without plan_id are skipped and add nothing to the id list.
                    if(!mPerson.isNull("plan_id")){
                        plan_id = mPerson.getInt("plan_id");

                        buffer.append(plan_id);
                        // The comma goes after every id except at the last array index, for
                        // example ids 3 and 4 give "3,4".
                        if(i != info_list.length() - 1) buffer.append(",");

                        PlanItem item = new PlanItem();
                        item.setPlan_id(plan_id);
                        item.setCon_id(con_id);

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
                    mApp.getSQLiteHelper().insertConRepayPlanList(mApp, team_id, user_id, con_id, plans, buffer.toString());
                    plans.clear();
                }
            }
        } catch (Exception e) {}
        return is_finish_pkt;
    }
}

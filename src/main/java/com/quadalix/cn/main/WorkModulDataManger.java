/*
 * Holds two lookup tables for the work screen. The first is a fixed catalogue from each ItemId to
 * the drawable and string resource that draw its grid cell, filled once in the constructor. The
 * second is a per-module record of which ids are shown, hidden or removed, created on first
 * request. Both maps are LinkedHashMaps, so iteration follows insertion order. The lists and
 * ItemData objects handed out are the stored ones, so callers change them in place rather than
 * through setters on this class.
 */
package com.quadalix.cn.main;

import com.quadalix.cn.main.WorkItemManger.ItemId;
import com.quadalix.crm.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WorkModulDataManger {

    /**
     * Keyed by module name; this class only adds entries and never removes them.
     */
    private LinkedHashMap<String, ModulData> modulDataMap;
    /**
     * Filled by addItemData; an id left out there has no display data.
     */
    private LinkedHashMap<ItemId, ItemData> itemDataMap;

    public WorkModulDataManger(){
        modulDataMap = new LinkedHashMap<String, WorkModulDataManger.ModulData>();
        itemDataMap = new LinkedHashMap<ItemId, WorkModulDataManger.ItemData>();
        addItemData();
    }

    /**
     * The order of these calls is the order the catalogue iterates in. Each id is put once; a
     * repeated key would replace the earlier value but keep its first position.
     */
    private void addItemData(){
        itemDataMap.put(ItemId.MobileSignClock, new ItemData(R.drawable.work_signin, R.string.sign_clock_text));
        itemDataMap.put(ItemId.MobileWorkReport, new ItemData(R.drawable.work_report, R.string.work_daily_text));
        itemDataMap.put(ItemId.DataReport, new ItemData(R.drawable.nb_data_report, R.string.data_report));
        itemDataMap.put(ItemId.MobileWorkApply, new ItemData(R.drawable.work_apply, R.string.work_apply_text));
        itemDataMap.put(ItemId.MicroCollaboration, new ItemData(R.drawable.micro_collaboration, R.string.micro_collaboration));
        itemDataMap.put(ItemId.MobileWorkTask, new ItemData(R.drawable.work_task, R.string.task_manager_text));
        itemDataMap.put(ItemId.MobileWorkNotice, new ItemData(R.drawable.work_pubnotice, R.string.administrator_notice_text));
        itemDataMap.put(ItemId.SceneRecord, new ItemData(R.drawable.location_sign_logo, R.string.location_sign));
        itemDataMap.put(ItemId.LocLocation, new ItemData(R.drawable.work_location, R.string.location_check));
        itemDataMap.put(ItemId.MobileWorkMemorandum, new ItemData(R.drawable.work_memorandum, R.string.memorandum_text));
        itemDataMap.put(ItemId.MobileSignManager, new ItemData(R.drawable.work_signin_manager, R.string.sign_manager_text));
        itemDataMap.put(ItemId.CrmManager, new ItemData(R.drawable.crm_customer_manager, R.string.crm_customer));
        itemDataMap.put(ItemId.CrmClue, new ItemData(R.drawable.crm_clue, R.string.crm_clue));
        itemDataMap.put(ItemId.CrmSaleChance, new ItemData(R.drawable.crm_sale_chance, R.string.crm_sale_chance));
        itemDataMap.put(ItemId.CrmContract, new ItemData(R.drawable.crm_contract, R.string.crm_contract));
        itemDataMap.put(ItemId.CrmContacts, new ItemData(R.drawable.crm_contacts, R.string.crm_contacts));
        itemDataMap.put(ItemId.CrmCheck, new ItemData(R.drawable.crm_check, R.string.crm_check));
        itemDataMap.put(ItemId.CrmSeasClient, new ItemData(R.drawable.crm_seas_client, R.string.crm_seas_client));
        itemDataMap.put(ItemId.CrmSaleChanceDynamic, new ItemData(R.drawable.crm_follow_record, R.string.crm_sale_chance_dynamic));
        itemDataMap.put(ItemId.CrmPaymentsReceived, new ItemData(R.drawable.crm_repay_manager, R.string.contract_payment_title));
        itemDataMap.put(ItemId.CrmRanking, new ItemData(R.drawable.crm_ranking, R.string.crm_target_ranking));
        itemDataMap.put(ItemId.CrmSaleDashboard, new ItemData(R.drawable.crm_sale_dashboard, R.string.crm_sale_dashboard));
        itemDataMap.put(ItemId.KnowledgeBase, new ItemData(R.drawable.knowledge_base, R.string.knowledge_base));
        itemDataMap.put(ItemId.MobileWorkNews, new ItemData(R.drawable.work_pubnew, R.string.company_news_text));
        itemDataMap.put(ItemId.MobileWorkRule, new ItemData(R.drawable.work_rule, R.string.institution_text));
        itemDataMap.put(ItemId.MobileWorkStar, new ItemData(R.drawable.work_staffstar, R.string.star_text));
        itemDataMap.put(ItemId.MobileWorkCommunity, new ItemData(R.drawable.work_community, R.string.community_text));
    }

    /**
     * Returns null for an id that addItemData did not register.
     */
    public ItemData getItemData(ItemId id){
        return itemDataMap.get(id);
    }

    /**
     * Creates an empty ModulData the first time a name is asked for, then returns that same
     * instance on every later call, so lists filled by one caller are seen by all.
     */
    public ModulData getModulData(String modulName){
        if(!modulDataMap.containsKey(modulName)){
            ModulData data = new ModulData();
            modulDataMap.put(modulName, data);
        }
        return modulDataMap.get(modulName);
    }

    /**
     * Holds the resource ids for a cell's icon and label, plus a mutable unread count. It is an
     * inner (non-static) class, so each instance carries a reference to this manager and can only
     * be created through one.
     */
    public class ItemData{
        private int drawable;
        private int text;
        private int unread;

        /**
         * The unread count starts at zero until it is set.
         */
        public ItemData(int drawable, int text){
            this.drawable = drawable;
            this.text = text;
            this.unread = 0;
        }

        public ItemData(int drawable, int text, int unread){
            this.drawable = drawable;
            this.text = text;
            this.unread = unread;
        }

        public int getDrawable() {
            return drawable;
        }

        public int getText() {
            return text;
        }

        public final int getUnread() {
            return unread;
        }

        public final void setUnread(int unread) {
            this.unread = unread;
        }
    }

    /**
     * Keeps three id lists per module; nothing here stops an id from being in more than one of
     * them.
     */
    public class ModulData{
        private ArrayList<ItemId> showList;
        private ArrayList<ItemId> hideList;
        private ArrayList<ItemId> removeList;

        public ModulData() {
            this.showList = new ArrayList<ItemId>();
            this.hideList = new ArrayList<ItemId>();
            this.removeList = new ArrayList<ItemId>();
        }

        public ArrayList<ItemId> getShowList() {
            return showList;
        }

        public ArrayList<ItemId> getHideList() {
            return hideList;
        }

        public ArrayList<ItemId> getRemoveList() {
            return removeList;
        }

        /**
         * Empties the lists in place, so references already taken from the getters see the cleared
         * contents instead of going stale.
         */
        public void clearList(){
            showList.clear();
            hideList.clear();
            removeList.clear();
        }
    }
}

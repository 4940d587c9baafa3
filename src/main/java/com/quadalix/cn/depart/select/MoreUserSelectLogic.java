/*
 * Keeps the picker's selection state and moves through the department tree, with a TreeData
 * holding the shown rows, the breadcrumb path from root to current department, and the selected
 * and optional id lists. The constructor seeds the selection from the intent's "SelectList" extra.
 * initData lists the current user's department and builds its path up to the root. Opening a
 * department row goes deeper, and clicking a breadcrumb cuts the path back. After each change it
 * calls the activity to refresh the rows, breadcrumbs, search results and selected count.
 * onClickSave hands the selected list back. An organization broadcast resets the view to the
 * user's own department.
 */
package com.quadalix.cn.depart.select;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class MoreUserSelectLogic {

    /**
     * Receives every UI callback made by this class.
     */
    private StaffSelectActivity mActivity;
    private TeamApplication mApplication;
    private TreeData mTreeData;
    private MoreUserSelectReceiver mReceiver;
    /**
     * User ids matching the last search; onSearchItemClick indexes into it by position.
     */
    private ArrayList<Integer> mSearchList;

    /**
     * Department whose contents are shown now; onPicItemClick and onSearchItemClick rebuild the
     * rows from it.
     */
    private int Did;

    public MoreUserSelectLogic(StaffSelectActivity mActivity){
        this.mActivity = mActivity;
        mTreeData = new TreeData();
        mApplication = (TeamApplication) mActivity.getApplication();
        mSearchList = new ArrayList<Integer>();
        Did = mApplication.getUserInfo().getDepartment_id();

        // With no such extra the selection starts empty.
        ArrayList<Integer> list = mActivity.getIntent().getIntegerArrayListExtra("SelectList");
        if(list != null){
            mTreeData.addAllSelectList(list);
        }
    }

    public void onRegisterReceiver() {
        mReceiver = new MoreUserSelectReceiver(this);
        IntentFilter IF = new IntentFilter();
        IF.addAction("org.crm.data.JsonClient.Action");
        // From API 33 (TIRAMISU) on, the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // other apps' broadcasts do not reach it. Each registration needs a matching
        // onUnRegisterReceiver call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mReceiver, IF, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mReceiver, IF);
        }
    }

    public void onUnRegisterReceiver(){
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * The rows are built first, then the path is cleared and rebuilt from Did up to the root, and
     * only then are the breadcrumbs redrawn, so they show the new path.
     */
    public void initData(){
        DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
        onAddTreeId(mItem);
        mTreeData.clearUpList();
        addDepartId(Did);
        mActivity.onChangedGroupView();
    }

    /**
     * Rebuilds the rows: the department's staff first, leaving out optional ids, then its
     * sub-departments. The staff count is kept in size so that departments on the user's chain can
     * be inserted at that index.
     */
    private void onAddTreeId(DepartItem mItem){
        mTreeData.clearTreeIdList();
        int size = 0;
        for (int i = 0; i < mItem.getStaffListSize(); i++) {
            TreeItem item = new TreeItem();
            int id = mItem.getStaffListItem(i);
            if(!mTreeData.containsOptionalList(id)){
                item.setId(id);
                size++;
                mTreeData.addTreeIdList(item);
            }
        }

        // departments on the current user's own chain are listed right after the staff
        int did = mApplication.getUserInfo().getDepartment_id();
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(did);
        // Collects the user's department and every ancestor. For department 12 with parent 5 whose
        // parent is 0, the list becomes [12, 5, 0].
        addUpId(list, did);

        for (int i = 0; i < mItem.getDepartListSize(); i++) {
            TreeItem item = new TreeItem();
            int id = mItem.getDepartListItem(i);
            item.setId(id);
            item.setDepart(true);
            item.setSelect(isDepartSelect(id));
            // With staff [7, 8] and sub-departments A, B, C where only B is on the chain, the rows
            // grow [7,8,A], then [7,8,B,A], then [7,8,B,A,C]. Several chain departments each
            // insert at the same index, so they end up in reverse order.
            if(list.contains(id)){
                mTreeData.addTreeIdList(size, item);
            }else{
                mTreeData.addTreeIdList(item);
            }
        }

        mActivity.onNotifyDataSetChanged();
        mActivity.onNotifyDataSetAddChanged();
        mActivity.onNotifySearchDataSetChanged();
    }

    /**
     * Each level appends its parent id, even when that id is 0, and the recursion stops at any id
     * not above 0.
     */
    private void addUpId(ArrayList<Integer> list, int did){
        if(did > 0) {
            DepartItem item = mApplication.getDepartData().getDepartMap(did);
            list.add(item.getDepartUpId());
            addUpId(list, item.getDepartUpId());
        }
    }

    public ArrayList<Integer> getSearchList(){
        return mSearchList;
    }

    /**
     * Optional ids count as selected here, so toggling code treats them as already taken.
     */
    private boolean isStaffSelect(int StaffId){
        return mTreeData.containsOptionalList(StaffId) || mTreeData.containsSelectList(StaffId);
    }

    /**
     * 0: not all selected, 1: selected, 2: nothing left to select.
     */
    private int isDepartSelect(int DepartId){
        // Works bottom-up over the subtree. It returns 0 as soon as a staff member who is not the
        // current user is neither selected nor optional, or as soon as any sub-department returns
        // 0. Otherwise Size counts locked staff (optional, or the current user) and size counts
        // sub-departments returning 2. If both totals are full the result is 2, else 1. For
        // example, staff [self, 9] with 9 optional and no sub-departments gives 2; with 9 only
        // selected it gives 1.
        DepartItem item = mApplication.getDepartData().getDepartMap(DepartId);
        if(item.getStaffListSize() != 0 || item.getDepartListSize() != 0) {
            int Size = 0;
            for (int i = 0; i < item.getStaffListSize(); i++) {
                int id = item.getStaffListItem(i);
                if (!isStaffSelect(id) && id != mApplication.getUserInfo().getUserId()) {
                    return 0;
                } else if (mTreeData.containsOptionalList(id) || id == mApplication.getUserInfo().getUserId()) {
                    Size++;
                }
            }
            int size = 0;
            for (int i = 0; i < item.getDepartListSize(); i++) {
                int Select = isDepartSelect(item.getDepartListItem(i));
                if (Select == 0) {
                    return 0;
                } else if (Select == 2) {
                    size++;
                }
            }
            if (item.getStaffListSize() - Size == 0 && size == item.getDepartListSize()) {
                return 2;
            } else {
                return 1;
            }
        }else{
            return 2;
        }
    }

    /**
     * Each ancestor is inserted at index 0, so the path ends up root first: Did 12 with parent 5
     * and grandparent 0 gives [12], then [5, 12]. Unlike addUpId, this stops only at exactly 0.
     */
    private void addDepartId(int DepartUpId){
        if(DepartUpId != 0) {
            DepartItem item = mApplication.getDepartData().getDepartMap(DepartUpId);
            mTreeData.addUpList(0, DepartUpId);
            addDepartId(item.getDepartUpId());
        }
    }

    /**
     * Draws one label per path entry. The last entry is the current department and is highlighted;
     * the first gets its own lead arrow, and the middle ones get a spacer colour. A path of one
     * entry is drawn as both first and current. An empty path leaves the layout empty.
     */
    public void addGroupView(LinearLayout group_layout, View.OnClickListener listener){

        Resources res = mApplication.getResources();
        group_layout.removeAllViews();

        int size = mTreeData.getUpListSize();
        if(size == 1){
            View child = View.inflate(mActivity, R.layout.list_depart_group_item, null);
            TextView group_pre_img = (TextView) child.findViewById(R.id.group_pre_img);
            TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
            ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
            group_pre_img.setBackgroundResource(R.drawable.group_arrow_1);
            group_name_text.setBackgroundColor(res.getColor(R.color.group_selected_textbg));
            group_name_text.setTextColor(res.getColor(R.color.group_selected_textcolor));
            group_arrow_image.setBackgroundResource(R.drawable.group_arrow_2);
            group_name_text.setOnClickListener(listener);
            group_layout.addView(child);
            DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(0));
            group_name_text.setText(item.getDepartName());
            group_name_text.setTag("index_0");
        }else if(size > 1){
            for (int i = 0; i < size; i++) {
                View child = View.inflate(mActivity, R.layout.list_depart_group_item, null);
                TextView group_pre_img = (TextView) child.findViewById(R.id.group_pre_img);
                TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
                ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
                if(i == size - 1){
                    group_pre_img.setBackgroundResource(R.drawable.group_arrow_3);
                    group_name_text.setBackgroundColor(res.getColor(R.color.group_selected_textbg));
                    group_name_text.setTextColor(res.getColor(R.color.group_selected_textcolor));
                    group_arrow_image.setBackgroundResource(R.drawable.group_arrow_2);
                }else{
                    if(i == 0){
                        group_pre_img.setBackgroundResource(R.drawable.group_arrow_4);
                    }else{
                        group_pre_img.setBackgroundColor(res.getColor(R.color.group_selectno_space));
                    }
                    group_name_text.setBackgroundColor(res.getColor(R.color.group_selectno_textbg));
                    group_name_text.setTextColor(res.getColor(R.color.group_selectno_textcolor));
                    group_arrow_image.setBackgroundResource(R.drawable.group_arrow_5);
                }
                group_name_text.setOnClickListener(listener);
                group_layout.addView(child);
                DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(i));
                group_name_text.setText(item.getDepartName());
                group_name_text.setTag("index_" + i);
            }
        }
    }

    /**
     * Clicking the last (current) label does nothing. Otherwise the path keeps entries 0 to index:
     * with path [5, 12, 30] and tag "index_0" it becomes [5], Did becomes 5, and the rows are
     * rebuilt. A tag with a non-numeric suffix makes Integer.valueOf throw, which the catch
     * absorbs.
     */
    public void onClickGroupView(String tag){
        String s = tag.replace("index_", "");
        try{
            int index = Integer.valueOf(s);
            if(index < mTreeData.getUpListSize() - 1) {
                // The path is copied before clearUpList, because the loop below reads the old
                // entries.
                ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());
                mTreeData.clearUpList();
                for (int i = 0; i < mUpList.size(); i++) {
                    if (i <= index) {
                        mTreeData.addUpList(mUpList.get(i));
                    }
                }

                mActivity.onChangedGroupView();
                Did = mTreeData.getUpListItem(index);
                DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
                onAddTreeId(mItem);
                mActivity.onSetFirstSelection();
            }
        }catch (Exception e){}
    }

    /**
     * For a staff row, optional ids are ignored and any other id is toggled in the select list. A
     * department row is opened instead: it is added to the path and becomes the listed department.
     */
    public void onItemClick(int position){
        TreeItem mTreeItem = mTreeData.getTreeIdListItem(position);
        if(!mTreeItem.isDepart()) {
            if (!mTreeData.containsOptionalList(mTreeItem.getId())) {
                if (isStaffSelect(mTreeItem.getId())) {
                    mTreeData.removeSelectList(mTreeItem.getId());
                } else {
                    mTreeData.addSelectList(mTreeItem.getId());
                }
                mActivity.onNotifyDataSetChanged();
                mActivity.onNotifyDataSetAddChanged();
                mActivity.onShowCreate(mTreeData.getSelectListSize());
            }
        }else{
            Did = mTreeItem.getId();
            mTreeData.addUpList(Did);
            mActivity.onChangedGroupView();
            DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
            onAddTreeId(mItem);
            mActivity.onSetFirstSelection();
        }
    }

    /**
     * A value of 2 leaves nothing to select, so it is ignored. Otherwise the whole subtree is
     * added or removed, and only the clicked item's stored state is flipped instead of rebuilding
     * the rows.
     */
    public void onItemClickDepart(TreeItem item){
        if(item.getSelect() != 2){
            if(item.getSelect() == 1){
                removeSelect(item.getId());
                item.setSelect(0);
            }else if(item.getSelect() == 0){
                addSelect(item.getId());
                item.setSelect(1);
            }
            mActivity.onShowCreate(mTreeData.getSelectListSize());
            mActivity.onNotifyDataSetChanged();
            mActivity.onNotifyDataSetAddChanged();
        }
    }

    /**
     * Adds every staff id in the department and, recursively, in its sub-departments, skipping the
     * current user, ids already selected and optional ids, so no id is added twice.
     */
    private void addSelect(int departId){
        DepartItem mItem = mApplication.getDepartData().getDepartMap(departId);
        for (int i = 0; i < mItem.getStaffListSize(); i++) {
            int id = mItem.getStaffListItem(i);
            if(id != mApplication.getUserInfo().getUserId()
                    && !mTreeData.containsSelectList(id)
                    && !mTreeData.containsOptionalList(id)){
                mTreeData.addSelectList(id);
            }
        }
        for (int i = 0; i < mItem.getDepartListSize(); i++) {
            int id = mItem.getDepartListItem(i);
            addSelect(id);
        }
    }

    /**
     * Clears the subtree's staff from the selection, but optional ids are left where they are.
     */
    private void removeSelect(int departId){
        DepartItem mItem = mApplication.getDepartData().getDepartMap(departId);
        for (int i = 0; i < mItem.getStaffListSize(); i++) {
            int id = mItem.getStaffListItem(i);
            if(!mTreeData.containsOptionalList(id)){
                mTreeData.removeSelectList(id);
            }
        }
        for (int i = 0; i < mItem.getDepartListSize(); i++) {
            int id = mItem.getDepartListItem(i);
            removeSelect(id);
        }
    }

    /**
     * Here position indexes the select list, not the rows. Rebuilding the current department's
     * rows refreshes the department states, and onAddTreeId sends the list notifications.
     */
    public void onPicItemClick(int position) {
        mTreeData.removeSelectList(mTreeData.getSelectListItem(position));
        DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
        mActivity.onShowCreate(mTreeData.getSelectListSize());
        onAddTreeId(mItem);
    }

    /**
     * Uses the same toggle rule as onItemClick, with position indexing mSearchList.
     */
    public void onSearchItemClick(int position){
        int UserId = mSearchList.get(position);
        if(!mTreeData.containsOptionalList(UserId)){
            if (isStaffSelect(UserId)) {
                mTreeData.removeSelectList(UserId);
            } else {
                mTreeData.addSelectList(UserId);
            }
            DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
            onAddTreeId(mItem);
            mActivity.onShowCreate(mTreeData.getSelectListSize());
        }
    }

    public TreeData getTreeData(){
        return mTreeData;
    }

    protected void onClickSave(){
        mActivity.onClickSave(mTreeData.getSelectList());
    }

    /**
     * Null or empty text clears the results. Otherwise every staff id except the current user is
     * matched by case-sensitive substring against the name, the id as decimal text, getSprll1 and
     * getSprll2; for example, "12" matches user id 3120.
     */
    public void onSearchList(String search){
        if(!TextUtils.isEmpty(search)) {
            mSearchList.clear();

            for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
                int UserId = mApplication.getDepartData().getDepartStaffItem(i);
                if(UserId != mApplication.getUserInfo().getUserId()) {
                    StaffItem item = mApplication.getDepartData().getStaffMap(UserId);
                    if (item.getUserName().indexOf(search) != -1
                            || (item.getUserId() + "").indexOf(search) != -1
                            || item.getSprll1().indexOf(search) != -1
                            || item.getSprll2().indexOf(search) != -1) {
                        mSearchList.add(item.getUserId());
                    }
                }
            }

            // VISIBLE is passed only when nothing matched.
            int visibility = mSearchList.size() > 0 ? View.GONE : View.VISIBLE;
            mActivity.onShowVisibility(visibility);

            mActivity.onNotifySearchDataSetChanged();
        }else{
            mSearchList.clear();
            mActivity.onNotifySearchDataSetChanged();
        }
    }

    /**
     * Returns the view to the user's own department and rebuilds both the rows and the breadcrumb
     * path from there.
     */
    protected void onRevTeamOrganization(String json){
        Did = mApplication.getUserInfo().getDepartment_id();
        initData();
    }
}

/*
 * Feeds the contact directory list. Row 0 is a fixed header holding the department breadcrumb and
 * the search, group chat and team manager entries. Every later row shows one entry from
 * DepartLogic's TreeData, looked up as a department or staff record in the application's
 * DepartData. The adapter only reads TreeData. DepartLogic redraws the breadcrumb into the
 * header's container whenever that row binds or onChangedGroupView is called. One shared
 * DepartListener handles all header clicks and sends breadcrumb taps back to DepartLogic using the
 * tag on each entry.
 */
package com.quadalix.cn.depart;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.group.GroupActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.teammanager.TeamManagerActivity;
import com.quadalix.cn.teammanager.TeamUserManager;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.system.SystemConfig;

/**
 * 通讯录列表适配器
 */
public class DepartAdapter extends BaseAdapter{

    private LayoutInflater inflater = null;
    // Fragment实例
    private DepartFragment mFragment = null;
    // Activity实例
    private MainFragmentActivity mMainFragment = null;
    // Fragment逻辑类
    private DepartLogic mLogic = null;
    // 全局变量管理类
    private TeamApplication mApp = null;
    // 点击事件监听类
    private DepartListener listener = null;
    // 组织结构布局
    private LinearLayout group_layout = null;

    /**
     * Needs the fragment to be attached, since the activity, inflater and application all come
     * from getActivity(); the cast assumes the host is a MainFragmentActivity.
     */
    public DepartAdapter(DepartFragment fragment, DepartLogic logic){
        this.mFragment = fragment;
        this.mMainFragment = (MainFragmentActivity) mFragment.getActivity();
        this.mLogic = logic;
        this.inflater = LayoutInflater.from(mMainFragment);
        this.mApp = (TeamApplication) mMainFragment.getApplication();
        this.listener = new DepartListener();
    }

    @Override
    public int getCount() {
        // One row per tree entry plus the header row, so an empty tree still gives a count of 1
        // and shows only the header.
        return mLogic.getTreeData().getTreeIdListSize() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only position 0 is type 0 (header) and all others are type 1, matching the two layouts
     * counted in getViewTypeCount so the list recycles header and item views separately.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        switch (position) {
            case 0:
                type = 0;
                break;

            default:
                type = 1;
                break;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled view already carries a holder of the matching type, because getItemViewType
        // keeps header and item views in separate recycle pools.
        if(convertView == null){
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.list_depart_top_item, null);
                    holder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
                    holder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);
                    holder.group_chat_layout = (LinearLayout) convertView.findViewById(R.id.group_chat_layout);
                    holder.team_manager_layout = (LinearLayout) convertView.findViewById(R.id.team_manager_layout);
                    break;

                default:
                    convertView = inflater.inflate(R.layout.list_depart_item, null);
                    holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
                    holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
                    holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
                    holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
                    holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
                    break;
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        switch (getItemViewType(position)) {
            case 0:
                // Keeps the most recently bound header container so onChangedGroupView can rebuild
                // the breadcrumb without a full list refresh.
                group_layout = holder.group_layout;
                holder.search_layout.setOnClickListener(listener);
                holder.group_chat_layout.setOnClickListener(listener);
                // In experience mode the team manager entry is hidden; otherwise it is shown, with
                // a click handler, only for users in TeamUserManager's list or whose system admin
                // flag is 1.
                if (SystemConfig.getIntence(mApp).isExperience()){
                    holder.team_manager_layout.setVisibility(View.GONE);
                }else {
                    if (TeamUserManager.getIntence().containsUserList(mApp.getUserInfo().getUserId()) || mApp.getUserInfo().getIs_system_admin() == 1){
                        holder.team_manager_layout.setVisibility(View.VISIBLE);
                        holder.team_manager_layout.setOnClickListener(listener);
                    }else {
                        holder.team_manager_layout.setVisibility(View.GONE);
                    }
                }
                mLogic.addGroupView(holder.group_layout, listener);
                break;

            default:
                // Only the final row gets the full bottom divider instead of the indented margin
                // line; with 3 tree entries getCount is 4, so only position 3 gets it.
                if(position == getCount() - 1){
                    holder.item_bottom_line.setVisibility(View.VISIBLE);
                    holder.item_margin_line.setVisibility(View.GONE);
                }else{
                    holder.item_bottom_line.setVisibility(View.GONE);
                    holder.item_margin_line.setVisibility(View.VISIBLE);
                }

                // Positions are shifted by one for the header, so position 1 shows tree entry 0.
                TreeItem item = mLogic.getTreeData().getTreeIdListItem(position - 1);
                // Department entries are looked up in the department map and shown with the
                // department logo and no position line; other entries are looked up as staff and
                // show position text and an avatar.
                if (item.isDepart()) {
                    DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());

                    holder.item_position_text.setVisibility(View.GONE);
                    holder.item_name_text.setText(mItem.getDepartName());
                    displayImage(holder.item_pic_image, "", R.drawable.depart_logo);
                } else {
                    StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());

                    holder.item_position_text.setVisibility(View.VISIBLE);
                    holder.item_name_text.setText(mItem.getUserName());
                    holder.item_position_text.setText(mItem.getUserPosition());
                    displayImage(holder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
                }
                break;
        }

        return convertView;
    }


    /**
     * 通过Glide显示圆角图片
     * @param name 图片地址
     * @param resId 默认background ID
     */
    private void displayImage(ImageView imageView,String name, int resId){
        // One drawable serves as placeholder, fallback and error image, so a row whose picture is
        // missing or fails to load still shows its default; source data is cached on disk and the
        // rounded-corner transform is applied on display.
        Glide.with(mFragment)
                .load(name)
                .placeholder(resId)
                .fallback(resId)
                .error(resId)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 通知组织结构布局，进行改变
     */
    protected void onChangedGroupView() {
        // Does nothing until the header row has been bound at least once, because group_layout is
        // only set in getView.
        if (group_layout != null) {
            mLogic.addGroupView(group_layout, listener);
        }
    }

    /**
     * Holds the views of either row layout; only the fields for the row's own type are filled and
     * the others stay null.
     */
    class ViewHolder{

        // 列表第一项，布局容器
        LinearLayout group_layout /** 组织结构布局*/,
                search_layout /** 搜索布局*/,
                group_chat_layout /** 群聊布局*/,
                team_manager_layout/*团队管理布局*/;

        // 列表其余项，布局控件
        TextView item_name_text /** 员工或部门名称*/,
                 item_position_text/** 岗位*/;

        ImageView item_pic_image /** 员工或部门图标*/,
                  item_bottom_line /** 分隔*/,
                  item_margin_line /** 边界线*/;
    }

    /**
     * Dispatches on view id; all breadcrumb entries share the group_name_text id, so the tag set
     * in DepartLogic.addGroupView tells them apart.
     */
    class DepartListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.search_layout:
                    // The search animation is skipped while a pull-down refresh is running, as
                    // tracked by the fragment's isHeadLoading flag.
                    if (!mFragment.isHeadLoading){
                        mMainFragment.onShowTopAnimation();
                    }
                    break;

                case R.id.group_name_text:
                    mLogic.onClickGroupView(v.getTag().toString());
                    break;

                case R.id.group_chat_layout:
                    mMainFragment.startActivity(new Intent(mMainFragment, GroupActivity.class));
                    break;
                case R.id.team_manager_layout:
                    mMainFragment.startActivity(new Intent(mMainFragment, TeamManagerActivity.class));
                    break;

                default:
                    break;
            }

        }
    }

}

/*
 * Feeds a list of staff search results shown while building a group chat. Each entry of mList is a
 * user id looked up in the app's department data, and its row shows a name, a position, a rounded
 * avatar loaded with Glide, and a selection icon chosen from CreateGroupLogic's tree data. Rows
 * are recycled through a ViewHolder stored as the view tag, so every visible property is set again
 * on each call.
 */
package com.quadalix.cn.group;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

public class SearchCreateAdapter extends BaseAdapter{

    private Activity mActivity;
    /**
     * User ids are held by reference, so changes the caller makes to the list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Integer> mList;
    private CreateGroupLogic mLogic;
    private TeamApplication mApp;

    public SearchCreateAdapter(Activity mActivity, ArrayList<Integer> mList,
                               CreateGroupLogic mLogic){
        this.mActivity = mActivity;
        this.mList = mList;
        this.mLogic = mLogic;
        mApp = (TeamApplication) mActivity.getApplication();
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Rows carry no item object or id here, so click handlers need mList to find the user.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its child lookups are
        // cached in the holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
            holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
            holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
            holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
            holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
            holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
            holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last row shows the full bottom line and hides the margin line; with three ids, only
        // position 2 does. Both branches set both lines because a recycled row keeps its old
        // visibility.
        if(position == getCount() - 1){
            holder.item_bottom_line.setVisibility(View.VISIBLE);
            holder.item_margin_line.setVisibility(View.GONE);
        }else {
            holder.item_bottom_line.setVisibility(View.GONE);
            holder.item_margin_line.setVisibility(View.VISIBLE);
        }

        StaffItem mItem = mApp.getDepartData().getStaffMap(mList.get(position));
        holder.item_position_text.setVisibility(View.VISIBLE);
        holder.item_name_text.setText(mItem.getUserName());
        holder.item_position_text.setText(mItem.getUserPosition());
        displayImage(holder.item_pic_image,mItem.getUserUrl());
        // The not-optional icon takes precedence: an id in the optional list shows it even if that
        // id is also in the select list.
        if(mLogic.getTreeData().containsOptionalList(mItem.getUserId())){
            holder.item_select_image.setImageResource(R.drawable.not_optional_logo);
        }else {
            if(mLogic.getTreeData().containsSelectList(mItem.getUserId())){
                holder.item_select_image.setImageResource(R.drawable.selected_logo);
            }else {
                holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
            }
        }
        return convertView;
    }

    /**
     * Glide shows the default head while loading, when the url is null, and on failure; SOURCE
     * caches the downloaded original rather than the transformed image.
     */
    private void displayImage(ImageView item_pic_image,String userUrl){
        Glide.with(mActivity)
                .load(userUrl)
                .placeholder(R.drawable.user_head_default)
                .fallback(R.drawable.user_head_default)
                .error(R.drawable.user_head_default)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(item_pic_image);
    }

    class ViewHolder{
        ImageView item_select_image,item_pic_image,
                item_margin_line,item_bottom_line;
        TextView item_name_text,item_position_text;
    }
}

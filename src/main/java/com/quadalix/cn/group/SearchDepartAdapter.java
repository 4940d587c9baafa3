/*
 * Feeds staff search results into a department list. Each entry of mList is a user id looked up in
 * the app's department data and drawn with a name, a position and a rounded Glide avatar, like
 * SearchCreateAdapter but with no selection icon. Rows reuse a ViewHolder kept in the view tag, so
 * each call resets every shown field.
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

public class SearchDepartAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<Integer> mList;
    private TeamApplication mApp;

    public SearchDepartAdapter(Activity mActivity, ArrayList<Integer> mList){
        this.mActivity = mActivity;
        this.mList = mList;
        mApp = (TeamApplication) mActivity.getApplication();
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Every row reports a null item and id 0, so callers must index mList to know which user was
     * tapped.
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
        // A row is inflated only when convertView is missing; recycled rows bring their holder
        // back from the tag instead of repeating the lookups.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.list_depart_item, null);
            holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
            holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
            holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
            holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
            holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the final row, for example position 4 of 5 ids, gets the bottom line, and the
        // others get the margin line. Both lines are set every time because recycled rows keep
        // their earlier visibility.
        if(position == getCount() - 1){
            holder.item_bottom_line.setVisibility(View.VISIBLE);
            holder.item_margin_line.setVisibility(View.GONE);
        }else {
            holder.item_bottom_line.setVisibility(View.GONE);
            holder.item_margin_line.setVisibility(View.VISIBLE);
        }

        StaffItem mItem = mApp.getDepartData().getStaffMap(mList.get(position));
        // The position text is made visible on every bind because the state of a recycled row is
        // not known.
        holder.item_position_text.setVisibility(View.VISIBLE);
        holder.item_name_text.setText(mItem.getUserName());
        holder.item_position_text.setText(mItem.getUserPosition());
        displayImage(holder.item_pic_image,mItem.getUserUrl());
        return convertView;
    }

    /**
     * Placeholder, fallback and error all show the default head, covering loading, a null url and
     * a failed load.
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
        ImageView item_pic_image,item_margin_line,item_bottom_line;
        TextView item_name_text,item_position_text;
    }
}

package com.quadalix.cn.news.recent;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.group.GroupItem;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.news.FaceInfo;
import com.quadalix.cn.news.NewsItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateInfo;
import org.talbenor.logic.DateLogic;

/**
 * List adapter for recent conversations. Rows are addressed purely by position: one work-tips row
 * first, then an optional nb-plus tips row and an optional join tips row, then one row per entry
 * of logic.getList().
 */
public class RecentNewsAdapter extends BaseAdapter{



    /**
     * View type ids must stay in 0..type_count-1, because ListView uses them as indexes into its
     * per-type recycle bins.
     */
    private final int type_workTips = 0;
    private final int type_nbPlusTips = 1;
    private final int type_newMemberTips = 2;
    private final int type_msg = 3;
    private final int type_count = 4;

    private LayoutInflater inflater;

    private MainFragmentActivity mActivity;
    private TeamApplication mApp;
    private DateInfo mDateInfo;
    private DateLogic mDateLogic;

    private RecentNewsLogic logic;

    public RecentNewsAdapter(MainFragmentActivity activity, RecentNewsLogic l){
        this.mActivity = activity;
        this.logic = l;
        inflater = LayoutInflater.from(activity);
        mApp =(TeamApplication) mActivity.getApplication();
        mDateLogic = new DateLogic(mApp);
        // Seconds are scaled to milliseconds as a long so the product cannot overflow int. The
        // snapshot is taken once, so the day that onShowTime compares against stays the one from
        // when the adapter was created.
        mDateInfo = mDateLogic.getDateInfo(mApp.getCurrSystermTime() * 1000L);
    }

    @Override
    public int getCount() {
        // Tips rows come first. getNewlySize() must equal the number of tips rows that
        // getItemViewType and onShowMsgTips derive, or the last rows index past the list.
        return logic.getNewlySize() + logic.getList().size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids; callers map the position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = type_msg;
        // With nb count 2 and join count 1, rows 0, 1 and 2 are work, nb-plus and join tips, and
        // row 3 is the first message. With nb count 0 and join count 1, row 1 is the join tips.
        if(position == 0){
            type = type_workTips;
        }
        else if(mActivity.getNbNewlySize() > 0){
            if(position == 1){
                type = type_nbPlusTips;
            }
            else if(mActivity.getJoinNewlySize() > 0 && position == 2){
                type = type_newMemberTips;
            }
        }
        else if(mActivity.getJoinNewlySize() > 0 && position == 1){
            type = type_newMemberTips;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return type_count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Holder fields that the chosen layout lacks stay null. The tips layout has no time,
        // content or group avatars, and the message layout has no margin line, so each bind method
        // touches only its own layout's fields.
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            switch (type) {
                case type_workTips:
                case type_nbPlusTips:
                case type_newMemberTips:
                    convertView = inflater.inflate(R.layout.list_recent_news_item2, null);
                    holder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
                    holder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
                    holder.item_size_text = (TextView)convertView.findViewById(R.id.item_size_text);
                    holder.item_bottom_line = (ImageView)convertView.findViewById(R.id.item_bottom_line);
                    holder.item_bottom_margin_line = (ImageView)convertView.findViewById(R.id.item_bottom_margin_line);
                    break;
                case type_msg:
                    convertView = View.inflate(mActivity, R.layout.list_recent_news_item, null);
                    holder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
                    holder.item_pic_layout = (LinearLayout)convertView.findViewById(R.id.item_pic_layout);
                    holder.item_pic_1_image = (ImageView)convertView.findViewById(R.id.item_pic_1_image);
                    holder.item_pic_2_image = (ImageView)convertView.findViewById(R.id.item_pic_2_image);
                    holder.item_pic_3_image = (ImageView)convertView.findViewById(R.id.item_pic_3_image);
                    holder.item_pic_4_image = (ImageView)convertView.findViewById(R.id.item_pic_4_image);
                    holder.item_time_text = (TextView)convertView.findViewById(R.id.item_time_text);
                    holder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
                    holder.item_content_text = (TextView)convertView.findViewById(R.id.item_content_text);
                    holder.item_draft_text = (TextView)convertView.findViewById(R.id.item_draft_text);
                    holder.item_size_text = (TextView)convertView.findViewById(R.id.item_size_text);
                    holder.file_send_image = (ImageView)convertView.findViewById(R.id.file_send_image);
                    holder.item_bottom_line = (ImageView)convertView.findViewById(R.id.item_bottom_line);
                    break;
            }
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind sets each visibility it uses on both branches, since a recycled row still
        // carries the state of its previous position.
        switch (type) {
            case type_workTips:
                onShowWorkTips(holder);
                break;
            case type_msg:
                onShowMsgTips(holder , position);
                break;
            case type_nbPlusTips:
                onShowNbPlusTips(holder);
                break;
            case type_newMemberTips:
                onShowJoinTips(holder);
                break;
        }
        return convertView;
    }

    private void onShowWorkTips(ViewHolder holder){
        holder.item_name_text.setText(R.string.work_tips);
        holder.item_pic_image.setImageResource(R.drawable.work_tips);

        int size = mActivity.getWorkNewlySize();
        if(size > 0){
            holder.item_size_text.setVisibility(View.VISIBLE);
            holder.item_size_text.setText(new StringBuilder().append(size).toString());
        }
        else{
            // INVISIBLE rather than GONE keeps the badge's space, so the name does not shift when
            // the count drops to zero.
            holder.item_size_text.setVisibility(View.INVISIBLE);
        }

        // The full-width bottom line shows only when this is the sole row. Otherwise a margin line
        // appears only if another tips row follows.
        if(getCount() == 1){
            holder.item_bottom_line.setVisibility(View.VISIBLE);
            holder.item_bottom_margin_line.setVisibility(View.GONE);
        }
        else{
            holder.item_bottom_line.setVisibility(View.GONE);
            if(logic.getNewlySize() > 1){
                holder.item_bottom_margin_line.setVisibility(View.VISIBLE);
            }
            else{
                holder.item_bottom_margin_line.setVisibility(View.GONE);
            }
        }
    }

    private void onShowNbPlusTips(ViewHolder holder){
        holder.item_name_text.setText(R.string.nb_plus_tips);
        holder.item_pic_image.setImageResource(R.drawable.nb_tips_log);

        int size = mActivity.getNbNewlySize();

        // Shown without a zero check because this row exists only while the nb count is above
        // zero.
        holder.item_size_text.setVisibility(View.VISIBLE);
        holder.item_size_text.setText(new StringBuilder().append(size).toString());

        // A count of 2 means this row is last. With more than two tips rows the join row follows,
        // separated by the margin line.
        if(getCount() == 2){
            holder.item_bottom_margin_line.setVisibility(View.GONE);
            holder.item_bottom_line.setVisibility(View.VISIBLE);
        }
        else{
            holder.item_bottom_line.setVisibility(View.GONE);
            if(logic.getNewlySize() > 2){
                holder.item_bottom_margin_line.setVisibility(View.VISIBLE);
            }
            else{
                holder.item_bottom_margin_line.setVisibility(View.GONE);
            }
        }
    }

    private void onShowJoinTips(ViewHolder holder){
        holder.item_name_text.setText(R.string.join_tips);
        holder.item_pic_image.setImageResource(R.drawable.join_tips_log);

        int size = mActivity.getJoinNewlySize();

        holder.item_size_text.setVisibility(View.VISIBLE);
        holder.item_size_text.setText(new StringBuilder().append(size).toString());
        // The join row is always the last tips row, so it never uses the margin line. Its full
        // line shows only when no message rows follow.
        holder.item_bottom_margin_line.setVisibility(View.GONE);
        if(logic.getList().size() > 0){
            holder.item_bottom_line.setVisibility(View.GONE);
        }
        else{
            holder.item_bottom_line.setVisibility(View.VISIBLE);
        }
    }


    private void onShowMsgTips(ViewHolder holder , int position){
        if(position == getCount() - 1){
            holder.item_bottom_line.setVisibility(View.VISIBLE);
        }
        else{
            holder.item_bottom_line.setVisibility(View.GONE);
        }
        // skip the work tips row and any visible nb-plus / join tips rows
        int pos = position - 1
                - (mActivity.getNbNewlySize() > 0 ? 1 : 0)
                - (mActivity.getJoinNewlySize() > 0 ? 1 : 0);

        // Example: with nb count 1 and join count 1, position 3 gives pos 0, the first key of
        // logic.getList().
        RecentNewsItem mItem = mApp.getRecentNewsData().
                getRecentNewsMap(logic.getList().get(pos));
        NewsItem item = mItem.getItem();

        onShowTime(holder.item_time_text,item.getTime());
        String Content = "";
        if(item.getGroupId() == 0){
            StaffItem mStaffItem = mApp.getDepartData().
                    getStaffMap(item.getStaffId());
            holder.item_pic_image.setVisibility(View.VISIBLE);
            holder.item_pic_layout.setVisibility(View.INVISIBLE);
            // These two staff ids get a fixed logo and name instead of the staff record's, and the
            // tag marks the view for them.
            if(item.getStaffId() == 10000){
                holder.item_pic_image.setTag("logo");
                holder.item_pic_image.setImageResource(R.drawable.admin_logo);
                holder.item_name_text.setText(R.string.administrator_text);
            }
            else if(item.getStaffId() == 10001){
                holder.item_pic_image.setTag("nblogo");
                holder.item_pic_image.setImageResource(R.drawable.admin_logo);
                holder.item_name_text.setText(R.string.nb_plus_msg_tips);
            }
            else{
                displayImage(holder.item_pic_image,mStaffItem.getUserUrl());
                holder.item_name_text.setText(mStaffItem.getUserName());
            }

            Content = item.getContent();
        }
        else{
            // Group rows prefix the preview with the sender's name. The preview stays empty when
            // sendId is 0 or the message content is empty.
            GroupItem mGroupItem = mApp.getGroupData().
                    getGroupMap(item.getGroupId());
            if(item.getSendId() != 0){
                StaffItem mStaffItem = mApp.getDepartData().
                        getStaffMap(item.getSendId());
                if(TextUtils.isEmpty(item.getContent())){
                    Content = "";
                }
                else{
                    Content = new StringBuilder()
                            .append(mStaffItem.getUserName())
                            .append(":")
                            .append(item.getContent()).toString();
                }
            }
            // An empty group name falls back to the conversation title.
            if(TextUtils.isEmpty(mGroupItem.getGroupName())){
                holder.item_name_text.setText(mItem.getTitle());
            }
            else{
                holder.item_name_text.setText(mGroupItem.getGroupName());
            }
            displayImage(holder,mGroupItem);
        }

        if(mItem.getReadSzie() > 0){
            holder.item_size_text.setVisibility(View.VISIBLE);
            holder.item_size_text.setText(new StringBuilder().append(mItem.getReadSzie()).toString());
        }
        else{
            holder.item_size_text.setVisibility(View.INVISIBLE);
        }

        // Reset first; only the file case below turns the status icon on again.
        holder.file_send_image.setVisibility(View.GONE);
        // Non-empty content on the conversation item is a draft. It replaces the last-message
        // preview and shows the draft label.
        if(TextUtils.isEmpty(mItem.getContent())){

            holder.item_draft_text.setVisibility(View.GONE);
            switch (item.getType()) {
                case 10:
                    holder.item_content_text.setText(
                            FaceInfo.getInstance(mApp).replaceString(mApp, Content));
                    break;
                case 20:
                    // Image, voice, location and file messages show a fixed bracketed label
                    // instead of their body. Text and unknown types pass through
                    // FaceInfo.replaceString.
                    holder.item_content_text.setText("[图片]");
                    break;
                case 30:
                    holder.item_content_text.setText("[语音]");
                    break;
                case 40:
                    holder.item_content_text.setText("[位置]");
                    break;
                case 50:
                    holder.item_content_text.setText("[文件]"
                            + mItem.getItem().getTitle());
                    // Send status shows only for files the current user sent. isSend 0 and 2 each
                    // get an icon, and any other value gets none.
                    if(mItem.getItem().getSendId() == mApp.getUserInfo().getUserId()){
                        if(mItem.getItem().getIsSend() == 0){
                            holder.file_send_image.setVisibility(View.VISIBLE);
                            holder.file_send_image.setImageResource(R.drawable.file_sending);
                        }
                        else if(mItem.getItem().getIsSend() == 2){
                            holder.file_send_image.setVisibility(View.VISIBLE);
                            holder.file_send_image.setImageResource(R.drawable.file_failed);
                        }
                    }
                    break;
                default:
                    holder.item_content_text.setText(
                            FaceInfo.getInstance(mApp).replaceString(mApp, Content));
                    break;

            }
        }
        else{
            holder.item_draft_text.setVisibility(View.VISIBLE);
            holder.item_content_text.setText(
                    FaceInfo.getInstance(mApp).replaceString(mApp, mItem.getContent()));
        }
    }

    /**
     * time is in seconds. Tiers by elapsed seconds: under 86400 shows today or yesterday, under
     * 172800 yesterday or the day before, under 604800 a weekday, and anything older a month and
     * day. Example: elapsed 100000 s falls in the second tier and reads as yesterday when info's
     * day plus one equals the snapshot's day.
     */
    private void onShowTime(TextView item_time_text , int time){
        int sys_time = mApp.getCurrSystermTime();
        DateInfo info = mDateLogic.getDateInfo(time * 1000L);
        int Time = sys_time - time;
        if(Time < 24 * 3600){
            // Something under a day old can still be from yesterday, so the day values decide
            // rather than the elapsed time.
            if(mDateInfo.getDay() == info.getDay()){
                item_time_text.setText(new StringBuilder()
                        .append(info.getHours()).append(":")
                        .append(info.getMinutes()).toString());
            }
            else{
                item_time_text.setText("昨天 "
                        + info.getHours() + ":" + info.getMinutes());
            }
        }
        else if(Time < 2 * 24 * 3600){
            if(mDateInfo.getDay() == info.getDay() + 1){
                item_time_text.setText("昨天 " + info.getHours()
                        + ":" + info.getMinutes());
            }
            else{
                item_time_text.setText("前天 "
                        + info.getHours() + ":" + info.getMinutes());
            }
        }
        else if(Time < 7 * 24 * 3600){
            if(mDateInfo.getDay() == info.getDay() + 2){
                item_time_text.setText("前天 " + info.getHours()
                        + ":" + info.getMinutes());
            }
            else{
                item_time_text.setText(new StringBuilder()
                        .append(info.getWeek()).append(" ")
                        .append(info.getHours()).append(":")
                        .append(info.getMinutes()).toString());
            }
        }
        else{
            item_time_text.setText(new StringBuilder()
                    .append(info.getMonth()).append("月")
                    .append(info.getDays()).append("日 ")
                    .append(info.getHours()).append(":")
                    .append(info.getMinutes()).toString());
        }
    }

    /**
     * Two urls fill slots 1 and 4. Three fill slots 1, 3 and 4, with slot 2 GONE. Four or more use
     * the first four. Zero or one url shows the single group logo instead of the grid.
     */
    private void displayImage(ViewHolder holder,GroupItem mGroupItem){
        String[] GroupUrls = mGroupItem.getGroupUrls(mApp.getDepartData());
        holder.item_pic_image.setVisibility(View.INVISIBLE);
        holder.item_pic_layout.setVisibility(View.VISIBLE);
        if(GroupUrls.length == 2){
            holder.item_pic_1_image.setVisibility(View.VISIBLE);
            holder.item_pic_2_image.setVisibility(View.INVISIBLE);
            holder.item_pic_3_image.setVisibility(View.INVISIBLE);
            holder.item_pic_4_image.setVisibility(View.VISIBLE);
            displayImage(holder.item_pic_1_image,GroupUrls[0]);
            displayImage(holder.item_pic_4_image,GroupUrls[1]);
        }
        else if(GroupUrls.length == 3){
            holder.item_pic_1_image.setVisibility(View.VISIBLE);
            holder.item_pic_2_image.setVisibility(View.GONE);
            holder.item_pic_3_image.setVisibility(View.VISIBLE);
            holder.item_pic_4_image.setVisibility(View.VISIBLE);
            displayImage(holder.item_pic_1_image,GroupUrls[0]);
            displayImage(holder.item_pic_3_image,GroupUrls[1]);
            displayImage(holder.item_pic_4_image,GroupUrls[2]);
        }
        else if(GroupUrls.length >= 4){
            holder.item_pic_1_image.setVisibility(View.VISIBLE);
            holder.item_pic_2_image.setVisibility(View.VISIBLE);
            holder.item_pic_3_image.setVisibility(View.VISIBLE);
            holder.item_pic_4_image.setVisibility(View.VISIBLE);
            displayImage(holder.item_pic_1_image,GroupUrls[0]);
            displayImage(holder.item_pic_2_image,GroupUrls[1]);
            displayImage(holder.item_pic_3_image,GroupUrls[2]);
            displayImage(holder.item_pic_4_image,GroupUrls[3]);
        }
        else {
            holder.item_pic_image.setVisibility(View.VISIBLE);
            holder.item_pic_layout.setVisibility(View.INVISIBLE);
            holder.item_pic_image.setImageResource(R.drawable.team_group_logo);
        }
    }

    private void displayImage(ImageView item_pic_image,String url){
        // Glide.with(activity) ties the load to the activity lifecycle. Placeholder, fallback
        // (null url) and error all show the default head. SOURCE caches the downloaded original
        // rather than the transformed bitmap.
        Glide.with(mActivity)
                .load(url)
                .placeholder(R.drawable.user_head_default)
                .fallback(R.drawable.user_head_default)
                .error(R.drawable.user_head_default)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
                .into(item_pic_image);
    }

    /**
     * Holds the looked-up child views of one row; it is stored as the row's tag and reused with
     * the row.
     */
    class ViewHolder{
        ImageView item_pic_image;
        ImageView item_bottom_line;
        ImageView item_bottom_margin_line;
        ImageView item_pic_1_image;
        ImageView item_pic_2_image;
        ImageView item_pic_3_image;
        ImageView item_pic_4_image;
        LinearLayout item_pic_layout;
        TextView item_size_text;
        TextView item_time_text;
        TextView item_name_text;
        TextView item_content_text;
        TextView item_draft_text;
        ImageView file_send_image;

    }

}

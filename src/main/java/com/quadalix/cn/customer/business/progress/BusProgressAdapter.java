/*
 * Binds a date-grouped, always-expanded tree list of progress entries, read by position from the
 * data manager that the logic object holds. When the user's unread count is positive, an extra
 * group at position 0 shows an unread-message header, so every other lookup subtracts one slot
 * first. Each child row shows the submitter, its source, a label, text or audio, location, time,
 * replies and pictures. Two pieces of state persist across recycled rows: the text width reported
 * by the first MyTextView, which enables line counting, and a per-id expand/collapse map. Clicks
 * go through ItemListener and ReplyItemListener to the logic object, the audio player, or the map,
 * gallery and info screens.
 */
package com.quadalix.cn.customer.business.progress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.bus.info.BusInfoActivity;
import com.quadalix.cn.customer.info.CustomerInfoActivity;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.view.IphoneTreeHeaderInterface;
import com.quadalix.view.IphoneTreeView;
import com.quadalix.view.MyTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

class BusProgressAdapter extends BaseExpandableListAdapter implements MyTextView.CalculateLineCountCallBack, IphoneTreeHeaderInterface, LocSignDownFileLoader.DownLoadCallBack{

    /**
     * Group view types: 0 is the unread header and 1 is a date group. getGroupTypeCount returns 2,
     * so a recycled convertView always comes back with the layout of its own type.
     */
    private final int type_count = 2;
    private final int type_newly = 0;
    private final int type_daliy = 1;

    private BusProgressActivity mActivity;

    private BusProgressLogic logic;

    /**
     * Per-progress-id expanded state for long text, kept here so it survives row recycling; an id
     * gets a false entry the first time it is read.
     */
    private LinkedHashMap<Integer, Boolean> expandedFlag;

    /**
     * Pixel width used to measure how many lines the content takes. It stays 0 until a MyTextView
     * reports its width through onLineCountCallBack, and while it is 0 onShowContent hides the
     * expand toggle.
     */
    private int textWidth;

    private IphoneTreeView mListView;

    private TeamApplication mApp;

    private TeamToast mToast;

    private DateLogic mDateLogic;
    private AudioMedia mAudioMedia;

    /**
     * The AudioMedia is created against the list view and is fed the activity's focus and destroy
     * events through the forwarding methods below.
     */
    public BusProgressAdapter(BusProgressActivity mActivity,
                              IphoneTreeView mListView,BusProgressLogic logic) {
        this.mActivity = mActivity;
        this.mListView = mListView;
        this.logic = logic;
        this.mDateLogic = new DateLogic(mActivity);
        this.expandedFlag = new LinkedHashMap<Integer, Boolean>();
        this.mApp = (TeamApplication) mActivity.getApplication();
        this.mAudioMedia = new AudioMedia(mActivity, mListView, null, null);
        this.mToast = TeamToast.getToast(mActivity);
    }

    /**
     * Plays a clip, first downloading it if the shared loader has no local copy. In that case this
     * adapter is the loader's callback, and playback starts later in downLoadComplete with the
     * same tag. The tag is the "group_child" key also stored on the row's audio_image.
     */
    private void startPlayer(String path, String tag){
        LocSignDownFileLoader aLoader = LocSignDownFileLoader.getInstance();
        boolean isFileExit = aLoader.isFileExits(path);
        if (!isFileExit) {
            aLoader.execute(path, this, tag);
        } else {
            mAudioMedia.startPlayer(path, tag);
        }
    }

    /**
     * Stops whatever AudioMedia is playing; the activity calls this and the next forwarders
     * itself.
     */
    public void stopPlayAduio(){
        mAudioMedia.stopPlayer();
    }

    /**
     * Download callback: playback starts only when a tag came back and the path is not blank.
     */
    @Override
    public void downLoadComplete(String tag, String path) {
        if (tag != null && !TextUtils.isEmpty(path.trim())) {
            mAudioMedia.startPlayer(path, tag);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus){
        mAudioMedia.onWindowFocusChanged(hasFocus);
    }

    public void onDestroy(){
        mAudioMedia.onDestroy();
    }

    /**
     * A failed download only shows a toast; nothing is played.
     */
    @Override
    public void downLoadFailed(String path) {
        mToast.showToast(R.string.download_failed);
    }

    /**
     * Shows text capped at five lines, with a toggle when longer. The line count is measured once
     * with textWidth and stored on the progress data, so it is only recomputed while the stored
     * count is 0 or less and the text is not blank. Example: 7 lines shows the toggle, with 5
     * lines and the expand label while collapsed or all lines and the retract label while
     * expanded; 3 lines hides the toggle. The text itself is only set once the width is known.
     */
    private void onShowContent(MyTextView content, TextView shrink, CustomerProgressData proData){
        if (textWidth > 0) {
            String str =  proData.getProContent();
            int lineCount = proData.getProContentLineCount();
            if (str != null && str.trim().length() > 0 && lineCount <= 0) {
                Layout layout = content.createWorkingLayout(str, textWidth);
                lineCount = layout.getLineCount();
                proData.setProContentLineCount(lineCount);
            }
            if (lineCount > 5) {
                shrink.setVisibility(View.VISIBLE);
                if (getExpandedFlag(proData.getProId())) {
                    content.setMaxLines(Integer.MAX_VALUE);
                    shrink.setText(R.string.content_retract);
                } else {
                    content.setMaxLines(5);
                    shrink.setText(R.string.content_expand);
                }
            } else {
                shrink.setVisibility(View.GONE);
            }
            content.setText(str);
        } else {
            shrink.setVisibility(View.GONE);
        }
    }

    /**
     * Stores false for an unseen id before reading, so the Boolean from the map is never null when
     * unboxed.
     */
    private boolean getExpandedFlag(int reportId){
        if (!expandedFlag.containsKey(reportId)) {
            putExpandedFlag(reportId, false);
        }
        return expandedFlag.get(reportId);
    }

    private void putExpandedFlag(int reportId, boolean isExpanded){
        expandedFlag.put(reportId, isExpanded);
    }

    /**
     * Picks one of three picture layouts. More than one image uses the nine-cell grid with small
     * URLs: cells below the image count are shown and the rest are hidden, so 4 images fill cells
     * 0 to 3. Exactly one image uses the single view with the big URL, sized by displayOneImage.
     * No images hides both. The grid shows at most nine, but the gallery later gets the full list.
     */
    private void onShowPic(ImageView one_pic_image, View pic_include, CustomerProgressData proData, ItemListener listener){
        if (proData.getProImgUrlsSize() > 1) {
            one_pic_image.setVisibility(View.GONE);
            pic_include.setVisibility(View.VISIBLE);

            int[] imageIds = new int[]{R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image, R.id.twe_row_one_image,
                    R.id.twe_row_twe_image, R.id.twe_row_tree_image, R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image};
            for(int i = 0; i < imageIds.length; i++) {

                // Every grid cell gets the listener, even hidden ones; ItemListener maps each cell
                // id to its picture index.
                ImageView image = (ImageView)pic_include.findViewById(imageIds[i]);
                image.setOnClickListener(listener);
                if (i < proData.getProImgUrlsSize()) {
                    image.setVisibility(View.VISIBLE);
                    displayPicImage(image, proData.getProImgUrlsItem(i).getSmall_pic_url());
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        } else if (proData.getProImgUrlsSize() > 0) {
            pic_include.setVisibility(View.GONE);
            one_pic_image.setVisibility(View.VISIBLE);
            one_pic_image.setOnClickListener(listener);
            displayOneImage(one_pic_image, proData.getProImgUrlsItem(0).getBig_pic_url());
        } else {
            pic_include.setVisibility(View.GONE);
            one_pic_image.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the reply rows from scratch on every bind, because a recycled row may still hold
     * another entry's replies. The id list is copied before iterating. Name and content text are
     * computed once and cached on the reply item. The time string is recomputed on each bind when
     * the item has none, against one current time read per call.
     */
    private void onShowReply(View convertView, LinearLayout reply_layout, int proId){
        View view;
        LinearLayout layout;
        TextView nameTv, timeTv, textTv;
        CharSequence name, time, text;
        reply_layout.removeAllViews();
        ArrayList<Integer> replyList = new ArrayList<Integer>();
        replyList.addAll(logic.getDataManager().getReplyList(proId));
        ReportReplyItem mItem;
        if (replyList.size() > 0) {
            reply_layout.setVisibility(View.VISIBLE);
            int cTime = mApp.getCurrSystermTime();
            for (int i = 0; i < replyList.size(); i++) {
                view = View.inflate(mActivity, R.layout.include_reply_layout, null);
                layout = (LinearLayout) view.findViewById(R.id.reply_item);
                nameTv = (TextView) view.findViewById(R.id.reply_name);
                timeTv = (TextView) view.findViewById(R.id.reply_time);
                textTv = (TextView) view.findViewById(R.id.reply_text);
                int replyId = replyList.get(i);
                mItem = logic.getDataManager().getReplyItem(replyId);
                name = mItem.getReplyNameCS();
                if (name == null) {
                    name = SendReplyLogic.getReplyShowName(mApp, mItem);
                    mItem.setReplyNameCS(name);
                }
                nameTv.setText(name);
                time = mItem.getReplyTimeStr();
                if (TextUtils.isEmpty(time)) {
                    time = ReportDateLogic.getReplyTimeStr(mActivity, mDateLogic, mItem, cTime);
                }
                timeTv.setText(time);
                text = mItem.getReplyContentCS();
                if (text == null) {
                    text = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
                    mItem.setReplyContentCS(text);
                }
                textTv.setText(text);
                // Only replies from other users get a click listener, which starts a reply to that
                // replier. Each row is freshly inflated, so rows by the current user carry no
                // listener.
                if (mItem.getReplyerId() != mApp.getUserInfo().getUserId())
                    layout.setOnClickListener(new ReplyItemListener(proId, convertView, mItem.getReplyerId(), mItem.getReplyerName()));
                reply_layout.addView(view);
            }
        } else {
            reply_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Grid thumbnail: a null URL or a load error shows the default picture, and the source image
     * is disk-cached.
     */
    private void displayPicImage(ImageView pic_image, String url){
        Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
    }

    /**
     * The URL is stored as a tag before the asynchronous load. If the row is rebound to another
     * URL before the bitmap arrives, the result is dropped instead of overwriting the newer
     * picture.
     */
    private void displayOneImage(final ImageView pic_image, final String url){
        pic_image.setTag(R.id.one_pic_image, url);
        Glide.with(mActivity).load(url).asBitmap().fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (!TextUtils.equals(url, (CharSequence) pic_image.getTag(R.id.one_pic_image))) {
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Fits the bitmap into a 400x400 box and keeps its aspect ratio, enlarging small
                // images too. For example, 800x600 gives s_w 0.5 and s_h 0.667, so s is 0.5 and
                // the view is 400x300; 200x100 gives s 2 and a 400x200 view.
                float s_w = 400f / width;
                float s_h = 400f / height;
                float s = Math.min(s_w, s_h);
                // The cast assumes the single image's parent is a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
                params.width = (int)(width * s);
                params.height = (int)(height * s);
                pic_image.setLayoutParams(params);
                pic_image.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Avatar: rounded corners of 4 and the default head as placeholder, fallback and error image.
     */
    private void displayImage(ImageView pic_image, String url){
        Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default).fallback(R.drawable.user_head_default).error(R.drawable.user_head_default)
                .crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
    }

    /**
     * Opens the gallery with the entry's full URL list and the tapped index, packed as a
     * Parcelable under "picData".
     */
    private void onStartShowBig(int index, CustomerProgressData proData){
        Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
        PicData data = new PicData();
        data.setImageUrls(proData.getProImgUrls());
        data.setIndex(index);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("picData", data);
        intent.putExtras(mBundle);
        mActivity.startActivity(intent);
    }

    @Override
    public int getGroupCount() {
        // Each position-to-data lookup in this adapter subtracts the same one slot before asking
        // the data manager for a group key.
        int count = logic.getDataManager().getGroupSize();
        // an extra leading group shows the unread-message header
        count += mApp.getUserInfo().getUnread_ctm_count() > 0 ? 1 : 0;
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int mPos = 0;
        int count = 0;
        // The unread header never has children. Otherwise, with the header present, position 2
        // maps to data group 1, whose key gives the child count.
        if (groupPosition == 0 && mApp.getUserInfo().getUnread_ctm_count() > 0) {
            count = 0;
        } else {
            mPos += mApp.getUserInfo().getUnread_ctm_count() > 0 ? 1 : 0;
            String key = logic.getDataManager().getGroupItem(groupPosition - mPos);
            count = logic.getDataManager().getChildSize(key);
        }
        return count;
    }

    /**
     * Views read the data manager by position, so these lookups return no object and ids are a
     * constant 0; hasStableIds false tells the list not to rely on them.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Position 0 is the header type only while the unread count is positive; all other positions,
     * and position 0 with no unread messages, are date groups.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (groupPosition == 0 && mApp.getUserInfo().getUnread_ctm_count() > 0) {
            return type_newly;
        } else {
            return type_daliy;
        }
    }

    @Override
    public int getGroupTypeCount() {
        return type_count;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Every group is expanded each time it is bound, so groups stay open and cannot be
        // collapsed by the user.
        mListView.expandGroup(groupPosition);
        int type = getGroupType(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            // Only the holder fields of the inflated type are set; the other type's fields stay
            // null, which the matching switch below relies on.
            holder = new GroupViewHolder();
            switch (type) {
                case type_newly:
                    convertView = View.inflate(mActivity, R.layout.list_bus_pro_item_newly, null);
                    holder.newlyMsgTv = (TextView) convertView.findViewById(R.id.newly_msg_text);
                    break;
                case type_daliy:
                    convertView = View.inflate(mActivity, R.layout.list_bus_pro_item_date, null);
                    holder.date_week = (TextView) convertView.findViewById(R.id.date_week);
                    holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String group;
        ItemNewlyListener listener;
        switch (type) {
            case type_newly:
                listener = new ItemNewlyListener();
                // The header text includes the current unread count and opens the unread-reply
                // screen when tapped.
                holder.newlyMsgTv.setText(mApp.getString(R.string.newlymsg_num_tips,mApp.getUserInfo().getUnread_ctm_count()));
                holder.newlyMsgTv.setOnClickListener(listener);
                break;
            case type_daliy:
                int mPos = 0;
                mPos += mApp.getUserInfo().getUnread_ctm_count() > 0 ? 1 : 0;
                group = logic.getDataManager().getGroupItem(groupPosition - mPos);
                // A 13-character group key is split into its first 10 characters as the date and
                // the characters from index 11 as the week label, skipping index 10. Keys of any
                // other length blank both fields.
                if (group != null && group.length() == 13) {
                    holder.date_week.setText(group.substring(11, group.length()));
                    holder.date_time.setText(group.substring(0, 10));
                } else {
                    holder.date_week.setText("");
                    holder.date_time.setText("");
                }
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Child rows use one layout. The content view reports its width back to this adapter, and
        // the source row is made visible once at inflation.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.custom_info_fragment_list_item_dynamic, null);
            holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
            holder.dynamic_name_text = (TextView) convertView.findViewById(R.id.dynamic_name_text);
            holder.dynamic_lebel_text = (TextView) convertView.findViewById(R.id.dynamic_lebel_text);
            holder.dynamic_content_text = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
            holder.dynamic_content_shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
            holder.audio_layout = (LinearLayout) convertView.findViewById(R.id.audio_layout);
            holder.audio_image = (ImageView) convertView.findViewById(R.id.audio_image);
            holder.audio_time_text = (TextView) convertView.findViewById(R.id.audio_time_text);
            holder.dynamic_location_text = (TextView) convertView.findViewById(R.id.dynamic_location_text);
            holder.dynamic_time_text = (TextView) convertView.findViewById(R.id.dynamic_time_text);
            holder.handle_image = (ImageView) convertView.findViewById(R.id.handle_image);
            holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
            holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
            holder.item_data_layout = (LinearLayout) convertView.findViewById(R.id.item_data_layout);
            holder.pic_include = convertView.findViewById(R.id.pic_include);
            holder.dynamic_from_layout = (LinearLayout) convertView.findViewById(R.id.dynamic_from_layout);
            holder.dynamic_from_lebel = (TextView) convertView.findViewById(R.id.dynamic_from_lebel);
            holder.dynamic_from_text = (TextView) convertView.findViewById(R.id.dynamic_from_text);
            holder.dynamic_content_text.setCalculateLineCountCallBack(this);
            convertView.setTag(holder);
            holder.dynamic_from_layout.setVisibility(View.VISIBLE);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int mPos = 0;
        mPos += mApp.getUserInfo().getUnread_ctm_count() > 0 ? 1 : 0;
        // The child is resolved in three steps: the position minus the header slot gives a group
        // key, the key plus the child position gives a progress id, and that id gives the progress
        // data.
        String group = logic.getDataManager().getGroupItem(groupPosition - mPos);
        int proId = logic.getDataManager().getShowProId(group, childPosition);
        CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);

        // A new listener is made on each bind so a recycled row's click targets capture its
        // current positions and data.
        ItemListener listener = new ItemListener(groupPosition, childPosition, convertView, proData);
        int userId = proData.getProSubmitterId();

        // The avatar prefers the staff directory's URL and falls back to the head stored on the
        // entry. The name falls back from the staff name to the entry's submitter name, then to
        // the numeric user id.
        StaffItem submitterItem = mApp.getDepartData().getStaffMap(userId);
        String userHeadUrl = submitterItem.getUserUrl();
        if (userHeadUrl == null || userHeadUrl.trim().length() == 0) {
            userHeadUrl = proData.getProSubmitterHead();
        }
        displayImage(holder.user_head_image, userHeadUrl);

        String userName = submitterItem.getUserName();
        if (userName == null || userName.trim().length() == 0) {
            String proName = proData.getProSubmitterName();
            if (proName != null && proName.trim().length() != 0) {
                userName = proName;
            } else {
                userName = userId + "";
            }
        }
        holder.dynamic_name_text.setText(userName);

        // A nonzero business id labels the row with its business; otherwise it shows the customer
        // it came from.
        if (proData.getProBusinessId() != 0) {
            holder.dynamic_from_lebel.setText(R.string.crm_customer_dynamic_from);
            holder.dynamic_from_text.setText(proData.getProBusinessName());
        } else {
            holder.dynamic_from_lebel.setText(R.string.crm_customer_dynamic_from_ctm);
            holder.dynamic_from_text.setText(proData.getCustomerName());
        }

        String lebel = proData.getProLebel();
        if (TextUtils.isEmpty(lebel)){
            holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_business);
        }else {
            holder.dynamic_lebel_text.setText(proData.getProLebel());
        }

        // Message type 1 is audio and hides the text views. The audio image is tagged with the
        // same "group_child" key that startPlayer passes, so AudioMedia can find the row. The
        // duration shows only when a URL exists and the length is at least 1.
        if (proData.getProMsgType() == 1) {
            holder.audio_layout.setVisibility(View.VISIBLE);
            holder.dynamic_content_text.setVisibility(View.GONE);
            holder.dynamic_content_shrink.setVisibility(View.GONE);
            String audioUrl = proData.getProAudioPath();
            holder.audio_image.setTag(AudioMedia.getListTag(audioUrl, groupPosition + "_" + childPosition));
            int time = proData.getProAudioTimeLen();
            if (!TextUtils.isEmpty(audioUrl) && time >= 1) {
                holder.audio_time_text.setText(mActivity.getString(R.string.locsign_audio_time, time));
            } else {
                holder.audio_time_text.setText("");
            }
        } else {
            holder.audio_layout.setVisibility(View.GONE);
            holder.dynamic_content_text.setVisibility(View.VISIBLE);
            holder.dynamic_content_shrink.setVisibility(View.VISIBLE);
            onShowContent(holder.dynamic_content_text, holder.dynamic_content_shrink, proData);
        }

        String proLocation = proData.getProLocationStr();
        if (proLocation == null || proLocation.trim().length() == 0) {
            holder.dynamic_location_text.setVisibility(View.GONE);
        } else {
            holder.dynamic_location_text.setVisibility(View.VISIBLE);
            holder.dynamic_location_text.setText(proLocation);
        }
        // The creation time is in seconds; multiplying by a long literal does the arithmetic in
        // long before it is formatted as hours and minutes.
        holder.dynamic_time_text.setText(mDateLogic.getDate(proData.getProCreateTime() * 1000l, "HH:mm"));

        onShowReply(convertView, holder.reply_layout, proId);
        onShowPic(holder.one_pic_image, holder.pic_include, proData, listener);

        // All clickable parts share one listener, which dispatches on the view id.
        holder.handle_image.setOnClickListener(listener);
        holder.audio_layout.setOnClickListener(listener);
        holder.dynamic_content_shrink.setOnClickListener(listener);
        holder.dynamic_location_text.setOnClickListener(listener);
        holder.item_data_layout.setOnClickListener(listener);
        holder.dynamic_from_layout.setOnClickListener(listener);
        return convertView;
    }

    /**
     * Child taps are handled only by the per-view listeners set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * These header callbacks are no-ops: state 0, no configuration and no click status.
     */
    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {

    }

    @Override
    public void onTitleViewClick(int groupPosition, int status) {

    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        return 0;
    }

    /**
     * Holds the views of one group row; only the fields for the inflated type are filled.
     */
    class GroupViewHolder{
        TextView date_week, date_time;
        TextView newlyMsgTv;
    }

    /**
     * Holds the child row views found once at inflation, so rebinding does no further lookups.
     */
    class ViewHolder{
        ImageView user_head_image, audio_image, one_pic_image, handle_image;
        TextView dynamic_name_text, dynamic_lebel_text, dynamic_content_shrink, dynamic_location_text, dynamic_time_text, audio_time_text;
        MyTextView dynamic_content_text;
        LinearLayout audio_layout, item_data_layout, reply_layout, dynamic_from_layout;
        View pic_include;
        TextView dynamic_from_lebel;
        TextView dynamic_from_text;
    }

    /**
     * Only the first reported width is kept. The full refresh then rebinds every row so
     * onShowContent can measure line counts; later reports are ignored.
     */
    @Override
    public void onLineCountCallBack(MyTextView textView, int Width) {
        if (textWidth <= 0) {
            textWidth = Width;
            this.notifyDataSetChanged();
        }
    }

    class ItemNewlyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The unread count is cleared before the screen opens, so on the next refresh
            // getGroupCount drops the header slot.
            mApp.getUserInfo().setUnread_ctm_count(0);
            Intent intent = new Intent(mActivity, BusProgressNewlyReply.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Captures one child row's positions, view and data at bind time and routes each of its
     * clickable parts by view id.
     */
    class ItemListener implements View.OnClickListener{

        private int groupPosition, childPosition;
        private CustomerProgressData proData;
        private View convertView;

        public ItemListener(int groupPosition, int childPosition, View convertView, CustomerProgressData proData) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.convertView = convertView;
            this.proData = proData;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.handle_image:
                    // Mode 1 starts a reply to the entry's submitter; ReplyItemListener uses mode
                    // 2 for a reply to a replier.
                    logic.onShowReply(1, proData.getProId(), convertView, proData.getProSubmitterId(), proData.getProSubmitterName());
                    break;
                case R.id.audio_layout:
                    if (proData.getProMsgType() == 1) {
                        startPlayer(proData.getProAudioPath(), groupPosition + "_" + childPosition);
                    }
                    break;
                case R.id.dynamic_content_shrink:
                    // Toggles the stored flag and updates the visible row in place, without a full
                    // refresh. Then it selects the child so the list keeps the resized row in
                    // view.
                    MyTextView content = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
                    TextView shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
                    putExpandedFlag(proData.getProId(), !getExpandedFlag(proData.getProId()));
                    content.setText(proData.getProContent());
                    if (getExpandedFlag(proData.getProId())) {
                        content.setMaxLines(Integer.MAX_VALUE);
                        shrink.setText(R.string.content_retract);
                    } else {
                        content.setMaxLines(5);
                        shrink.setText(R.string.content_expand);
                    }
                    mListView.setSelectedChild(groupPosition, childPosition, true);
                    break;
                case R.id.dynamic_location_text:
                    String longitudeStr = proData.getProLongitude();
                    String latitudeStr = proData.getProLatitude();
                    // The map opens only when both coordinates are non-blank after trimming. A
                    // value that does not parse as a number is ignored silently and no screen
                    // opens.
                    if (!TextUtils.isEmpty(longitudeStr.trim()) && !TextUtils.isEmpty(latitudeStr.trim())) {
                        try {
                            double longitude = Double.parseDouble(longitudeStr);
                            double latitude = Double.parseDouble(latitudeStr);
                            String address = proData.getProLocationStr();
                            Intent intent = new Intent(mActivity, MapActivity.class);
                            intent.putExtra("latitude",latitude);
                            intent.putExtra("longitude",longitude);
                            intent.putExtra("addressName",address);
                            mActivity.startActivity(intent);
                        } catch (NumberFormatException ne) {
                        }
                    }
                    break;
                // The single image and the first grid cell both open index 0; each other grid cell
                // opens the index of its position in the nine-cell order.
                case R.id.one_pic_image:
                case R.id.one_row_one_image:
                    onStartShowBig(0, proData);
                    break;
                case R.id.one_row_twe_image:
                    onStartShowBig(1, proData);
                    break;
                case R.id.one_row_tree_image:
                    onStartShowBig(2, proData);
                    break;
                case R.id.twe_row_one_image:
                    onStartShowBig(3, proData);
                    break;
                case R.id.twe_row_twe_image:
                    onStartShowBig(4, proData);
                    break;
                case R.id.twe_row_tree_image:
                    onStartShowBig(5, proData);
                    break;
                case R.id.tree_row_one_image:
                    onStartShowBig(6, proData);
                    break;
                case R.id.tree_row_twe_image:
                    onStartShowBig(7, proData);
                    break;
                case R.id.tree_row_tree_image:
                    onStartShowBig(8, proData);
                    break;
                case R.id.dynamic_from_layout:
                    // Opens the business detail when the entry has a business, otherwise the
                    // customer detail, both with request code 222222 so the activity can handle
                    // the result.
                    if(proData.getProBusinessId() != 0){
                        Intent intent = new Intent(mActivity,BusInfoActivity.class);
                        intent.putExtra("business_id",proData.getProBusinessId());
                        intent.putExtra("customer_id", proData.getCustomerId());
                        mActivity.startActivityForResult(intent, 222222);
                    }else {
                        Intent intent = new Intent(mActivity,CustomerInfoActivity.class);
                        intent.putExtra("customer_id", proData.getCustomerId());
                        mActivity.startActivityForResult(intent, 222222);
                    }
                    break;
            }
        }
    }

    /**
     * Click handler for one reply row: it starts a reply addressed to that reply's author for the
     * given progress id.
     */
    class ReplyItemListener implements View.OnClickListener{

        private int proId;
        private View convertView;
        private int receiverId;
        private String revercerName;

        private ReplyItemListener(int proId, View convertView, int receiverId, String revercerName) {
            this.proId = proId;
            this.convertView = convertView;
            this.receiverId = receiverId;
            this.revercerName = revercerName;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_item:
                    logic.onShowReply(2, proId, convertView, receiverId, revercerName);
                    break;
            }
        }
    }
}

/*
 * Binds a customer's progress entries to a pull-to-refresh list, building each row from data
 * looked up through InfoProgressLogic's data manager by the progress id shown at that position.
 * getView fills a recycled row with the submitter's head and name, a label, the source business,
 * either an audio clip or text content that folds past five lines, a location, a time, replies and
 * up to nine thumbnails. One ItemListener per bound row routes its clicks to audio playback,
 * business details, the map, the picture gallery or the fold toggle. Text folding waits for the
 * content width that MyTextView reports back, and audio files that are not yet local are
 * downloaded before play.
 */
package com.quadalix.cn.customer.clue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.bus.info.BusInfoActivity;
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
import com.quadalix.view.MyTextView;
import com.quadalix.view.PullRefreshListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

/**
 * Also receives MyTextView's width callback and the file loader's download callbacks, so it is
 * passed as `this` to both.
 */
class InfoProgressAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack, LocSignDownFileLoader.DownLoadCallBack{

    private ClueInfoActivity mActivity;
    private PullRefreshListView mListView;
    private InfoProgressLogic logic;
    private TeamApplication mApp;
    private TeamToast mToast;
    private DateLogic mDateLogic;

    /**
     * Fold state per progress id; an id reads as collapsed until its fold toggle is clicked.
     */
    private LinkedHashMap<Integer, Boolean> expandedFlag;
    private AudioMedia mAudioMedia;

    /**
     * Pixel offset used when scrolling a toggled row back into view: 45 dip converted to pixels,
     * plus one.
     */
    private final int scrollTop;
    /**
     * Content width in pixels; zero until the first MyTextView callback, and while zero no row
     * measures or folds its text.
     */
    private int textWidth;

    @SuppressWarnings("deprecation")
    public InfoProgressAdapter(ClueInfoActivity mActivity, InfoProgressLogic logic, PullRefreshListView mListView) {
        this.mActivity = mActivity;
        this.logic = logic;
        this.mListView = mListView;
        mApp = (TeamApplication) mActivity.getApplication();
        mDateLogic = new DateLogic(mApp);
        expandedFlag = new LinkedHashMap<Integer, Boolean>();

        PictureLogic pictureLogic = new PictureLogic();
        scrollTop = pictureLogic.dip2px(mApp, 45) + 1;
        mToast = TeamToast.getToast(mActivity);

        // Shared player for every row; rows find their audio icon through the tag that getView
        // builds from the URL and position.
        mAudioMedia = new AudioMedia(mActivity, mListView, null, null);
    }

    /**
     * Plays at once when the file is already local; otherwise starts a download with the position
     * as a string tag, and playback resumes in downLoadComplete with that same tag.
     */
    private void startPlayer(String audioPath, int position) {
        if (!LocSignDownFileLoader.getInstance().isFileExits(audioPath)) {
            LocSignDownFileLoader.getInstance().execute(audioPath, this,
                   "" + position);
        } else {
            mAudioMedia.startPlayer(audioPath, "" + position);
        }
    }

    public void stopPlayAduio() {
        mAudioMedia.stopPlayer();
    }

    @Override
    public void downLoadComplete(String position, String url) {
        // Only plays when both a tag and a non-blank URL come back from the loader.
        if (position != null && !TextUtils.isEmpty(url.trim())) {
            mAudioMedia.startPlayer(url, position);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus){
        mAudioMedia.onWindowFocusChanged(hasFocus);
    }

    /**
     * Forwards teardown to the player; expected to be called from the hosting activity's
     * lifecycle.
     */
    public void onDestroy() {
        mAudioMedia.onDestroy();
    }

    @Override
    public void downLoadFailed(String url) {
        mToast.showToast(R.string.download_failed);
    }

    @Override
    public void onLineCountCallBack(MyTextView textView, int width) {
        if(textWidth <= 0){
            textWidth = width;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Row count comes straight from the data manager's list of shown progress ids; getItem and
        // getItemId below return null and 0, so callers must not rely on them.
        return logic.getDataManager().getShowRroIdListSize();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout, caches its child views in a ViewHolder stored as the tag,
        // and registers for the width callback; recycled rows reuse the holder, so every field
        // below must be reset for each bind.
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
            holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
            holder.dynamic_from_layout = (LinearLayout) convertView.findViewById(R.id.dynamic_from_layout);
            holder.dynamic_from_text = (TextView) convertView.findViewById(R.id.dynamic_from_text);
            holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
            holder.item_data_layout = (LinearLayout) convertView.findViewById(R.id.item_data_layout);
            holder.pic_include = convertView.findViewById(R.id.pic_include);
            // The handle image is hidden once at inflate time, as no code here ever shows it
            // again.
            convertView.findViewById(R.id.handle_image).setVisibility(View.GONE);

            holder.dynamic_content_text.setCalculateLineCountCallBack(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // A fresh listener per bind captures this position and its progress id, so clicks on a
        // recycled row act on the entry it currently shows.
        ItemListener listener = new ItemListener(position, convertView);

        int proId = logic.getDataManager().getShowProId(position);
        CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);

        int userId = proData.getProSubmitterId();
        StaffItem submitterItem = mApp.getDepartData().getStaffMap(userId);
        String userHeadUrl = submitterItem.getUserUrl();
        // Head image falls back from the staff directory to the URL stored on the progress entry
        // when the directory's URL is blank.
        if(TextUtils.isEmpty(userHeadUrl.trim())){
            userHeadUrl = proData.getProSubmitterHead();
        }
        displayImage(holder.user_head_image, userHeadUrl);

        String userName = submitterItem.getUserName();
        // Name falls back in two steps: staff directory, then the name stored on the entry, then
        // the numeric submitter id; for example with both names blank and user id 42 the row shows
        // "42".
        if(TextUtils.isEmpty(userName.trim())){
            userName = proData.getProSubmitterName();
            if(TextUtils.isEmpty(userName) || userName.trim().length() == 0){
                userName = userId + "";
            }
        }
        holder.dynamic_name_text.setText(userName);

        String lebel = proData.getProLebel();
        String businessName = proData.getProBusinessName();
        // With no label of its own, the entry gets the default business label when it names a
        // business, otherwise the default customer label.
        if (TextUtils.isEmpty(lebel)) {
            if(!TextUtils.isEmpty(businessName.trim())) {
                holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_business);
            } else {
                holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_customer);
            }
        } else {
            holder.dynamic_lebel_text.setText(proData.getProLebel());
        }

        // The source-business link is shown only when the business name is non-blank, and it is
        // also the one click target that opens business details.
        if(TextUtils.isEmpty(businessName.trim())){
            holder.dynamic_from_layout.setVisibility(View.GONE);
        } else {
            holder.dynamic_from_layout.setVisibility(View.VISIBLE);
            holder.dynamic_from_text.setText(businessName);
        }

        // Message type 1 is an audio entry: the clip row replaces both the text and the fold
        // toggle; any other type shows the text path.
        if (proData.getProMsgType() == 1) {
            holder.audio_layout.setVisibility(View.VISIBLE);
            holder.dynamic_content_text.setVisibility(View.GONE);
            holder.dynamic_content_shrink.setVisibility(View.GONE);
            String audioUrl = proData.getProAudioPath();
            holder.audio_image.setTag(AudioMedia.getListTag(audioUrl, position + ""));
            int time = proData.getProAudioTimeLen();
            // Duration is left blank when there is no URL or the length is under one; otherwise it
            // is formatted into the audio time string.
            if (TextUtils.isEmpty(audioUrl) || time < 1) {
                holder.audio_time_text.setText("");
            } else {
                holder.audio_time_text.setText(mActivity.getString(R.string.locsign_audio_time, time));
            }
        } else {
            holder.audio_layout.setVisibility(View.GONE);
            holder.dynamic_content_text.setVisibility(View.VISIBLE);
            holder.dynamic_content_shrink.setVisibility(View.VISIBLE);
            onShowContent(holder.dynamic_content_text, holder.dynamic_content_shrink, proData);
        }

        String proLocation = proData.getProLocationStr();
        if(TextUtils.isEmpty(proLocation.trim())){
            holder.dynamic_location_text.setVisibility(View.GONE);
        } else {
            holder.dynamic_location_text.setVisibility(View.VISIBLE);
            holder.dynamic_location_text.setText(proLocation);
        }

        // Create time is held in seconds; multiplying by 1000L gives milliseconds as a long before
        // formatting, so large values cannot overflow int.
        holder.dynamic_time_text.setText(mDateLogic.getDate(proData.getProCreateTime() * 1000L, "HH:mm"));

        // Replies and pictures are rebuilt on each bind because a recycled row still holds the
        // previous entry's views.
        onShowReply(convertView, holder.reply_layout, proId);

        onShowPic(holder.one_pic_image, holder.pic_include, proData, listener);

        holder.audio_layout.setOnClickListener(listener);
        holder.dynamic_location_text.setOnClickListener(listener);
        holder.dynamic_content_shrink.setOnClickListener(listener);
        holder.dynamic_from_layout.setOnClickListener(listener);
        holder.item_data_layout.setOnClickListener(listener);

        return convertView;
    }

    /**
     * While the width is unknown the fold toggle is hidden and no text is set; once known, the
     * line count is measured once at that width and cached on the entry, then reused on every
     * later bind.
     */
    private void onShowContent(MyTextView content, TextView shrink, CustomerProgressData proData){
        if(textWidth > 0){
            String str = proData.getProContent();
            int lineCount = proData.getProContentLineCount();
            // A blank content string is never measured, so its count stays at or below zero and
            // the toggle stays hidden.
            if(!TextUtils.isEmpty(str.trim()) && lineCount <= 0){
                Layout layout = content.createWorkingLayout(str, textWidth);
                lineCount = layout.getLineCount();
                proData.setProContentLineCount(lineCount);
            }
            // Folding starts above five lines; for example a 7-line entry shows its toggle and,
            // while collapsed, only 5 lines with the expand text.
            if(lineCount > 5){
                shrink.setVisibility(View.VISIBLE);
                if(getExpandedFlag(proData.getProId())){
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
        }else {
            shrink.setVisibility(View.GONE);
        }
    }

    /**
     * Reading an unknown id stores false for it first, so the later get never unboxes a missing
     * value.
     */
    private boolean getExpandedFlag(int reportId) {
        if (!expandedFlag.containsKey(reportId)) {
            putExpandedFlag(reportId, false);
        }
        return expandedFlag.get(reportId);
    }

    private void putExpandedFlag(int reportId, boolean isExpanded) {
        expandedFlag.put(reportId, isExpanded);
    }

    /**
     * Two or more pictures use the 3x3 grid of small thumbnails, a single picture uses the lone
     * image view with the big URL, and none hides both.
     */
    private void onShowPic(ImageView one_pic_image, View pic_include, CustomerProgressData proData, ItemListener listener) {
        if (proData.getProImgUrlsSize() > 1) {
            one_pic_image.setVisibility(View.GONE);
            pic_include.setVisibility(View.VISIBLE);

            final int[] imageIds = new int[]{R.id.one_row_one_image,
                    R.id.one_row_twe_image,
                    R.id.one_row_tree_image,
                    R.id.twe_row_one_image,
                    R.id.twe_row_twe_image,
                    R.id.twe_row_tree_image,
                    R.id.tree_row_one_image,
                    R.id.tree_row_twe_image,
                    R.id.tree_row_tree_image};

            // Every grid cell gets the listener, but only the first size cells are shown; with 4
            // pictures cells 0 to 3 are visible and 4 to 8 are gone, and entries past nine never
            // get a cell.
            for (int i = 0; i < imageIds.length; i++) {
                ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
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

    private void onShowReply(View convertView, LinearLayout reply_layout, int proId) {
        // Old reply views are cleared before any new ones are added, otherwise a recycled row
        // would pile up replies from earlier entries.
        reply_layout.removeAllViews();
        ArrayList<Integer> replyList = new ArrayList<Integer>();
        // Works on a copy of the data manager's reply id list for this entry.
        replyList.addAll(logic.getDataManager().getReplyList(proId));
        if (replyList.size() > 0) {
            reply_layout.setVisibility(View.VISIBLE);
            TextView nameTv;
            TextView timeTv;
            TextView textTv;
            View view;
            // Current time is read once so every reply in the row is dated against the same
            // moment.
            int cTime = mApp.getCurrSystermTime();

            for (int i = 0; i < replyList.size(); i++) {
                view = View.inflate(mActivity, R.layout.include_reply_layout, null);
                nameTv = (TextView) view.findViewById(R.id.reply_name);
                timeTv = (TextView) view.findViewById(R.id.reply_time);
                textTv = (TextView) view.findViewById(R.id.reply_text);

                int replyId = replyList.get(i);
                ReportReplyItem mItem = logic.getDataManager().getReplyItem(replyId);

                CharSequence nameCS = mItem.getReplyNameCS();
                // Display name and content are built on first use and stored back on the reply
                // item, so later binds reuse them; the time string is computed when empty but is
                // not stored back.
                if(nameCS == null){
                    nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
                    mItem.setReplyNameCS(nameCS);
                }
                nameTv.setText(nameCS);

                String timeStr = mItem.getReplyTimeStr();
                if(TextUtils.isEmpty(timeStr)){
                    timeStr = ReportDateLogic.getReplyTimeStr(mActivity, mDateLogic, mItem, cTime);
                }
                timeTv.setText(timeStr);

                CharSequence contentCS = mItem.getReplyContentCS();
                if(contentCS == null){
                    contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
                    mItem.setReplyContentCS(contentCS);
                }
                textTv.setText(contentCS);

                reply_layout.addView(view);
            }
        } else {
            reply_layout.setVisibility(View.GONE);
        }
    }

    private void displayPicImage(ImageView pic_image, String url) {
        // Grid thumbnails show the default picture both when the URL is null and when loading
        // fails.
        Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default).error(R.drawable.pic_down_default)
                .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
    }

    private void displayOneImage(final ImageView pic_image, String url) {
        // Loads as a bitmap into a custom target so the view can be resized to the picture's
        // aspect ratio once its size is known.
        Glide.with(mActivity).load(url)
                .asBitmap()
                .fallback(R.drawable.pic_down_default).error(R.drawable.pic_down_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(pic_image) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float p_w = 400;
                float p_h = 400;
                float s_w = p_w / width;
                float s_h = p_h / height;
                // Scales to fit a 400 by 400 box keeping the aspect ratio, enlarging small
                // pictures too; an 800x200 bitmap gives 0.5 and 2.0, takes 0.5 and becomes
                // 400x100, while 100x50 takes 4.0 and becomes 400x200.
                float s = Math.min(s_w, s_h);

                // The cast assumes the single image's parent is a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
                params.width = (int) (width * s);
                params.height = (int) (height * s);
                pic_image.setLayoutParams(params);
                pic_image.setImageBitmap(bitmap);
            }
        });
    }

    private void displayImage(ImageView pic_image, String url) {
        // Head images get a placeholder while loading, the same default on null URL or failure,
        // and rounded corners.
        Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default)
                .fallback(R.drawable.user_head_default).error(R.drawable.user_head_default)
                .crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
    }

    /**
     * Opens the gallery with the entry's full picture list and the tapped index, wrapped in a
     * Parcelable PicData under the "picData" key.
     */
    private void onStartShowBig(int index, int proId){
        CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
        Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
        PicData data = new PicData();
        data.setImageUrls(proData.getProImgUrls());
        data.setIndex(index);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("picData", data);
        intent.putExtras(mBundle);
        mActivity.startActivity(intent);
    }

    /**
     * Child views of one row, found once at inflate time and stored as the row's tag.
     */
    private class ViewHolder {
        private ImageView user_head_image;
        private TextView dynamic_name_text;
        private TextView dynamic_lebel_text;
        private MyTextView dynamic_content_text;
        private LinearLayout audio_layout;
        private ImageView audio_image;
        private TextView audio_time_text;
        private TextView dynamic_location_text;
        private TextView dynamic_time_text;
        private LinearLayout reply_layout;
        private LinearLayout dynamic_from_layout;
        private TextView dynamic_from_text;
        private TextView dynamic_content_shrink;
        private ImageView one_pic_image;
        private LinearLayout item_data_layout;
        private View pic_include;
    }

    /**
     * Click handler for one bound row; it keeps the row view so the fold toggle can reach its
     * sibling text view.
     */
    private class ItemListener implements View.OnClickListener{

        private View convertView;
        private int position;
        private int proId;

        public ItemListener(int position, View convertView) {
            this.convertView = convertView;
            this.position = position;

            // Progress id is resolved here, at bind time, rather than at click time.
            this.proId = logic.getDataManager().getShowProId(position);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dynamic_from_layout:

                    CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
                    // Opens business details only while the entry's customer still lists that
                    // business, otherwise shows the deleted-business prompt; the activity sets
                    // result 10052 and starts details with request code 10050.
                    if(mApp.getCustomerData().getCustomerMap(proData.getCustomerId()).containsBusinessList(proData.getProBusinessId())){
                        mActivity.setResult(10052);
                        Intent intent = new Intent(mActivity, BusInfoActivity.class);
                        intent.putExtra("business_id", proData.getProBusinessId());
                        intent.putExtra("customer_id", proData.getCustomerId());
                        mActivity.startActivityForResult(intent, 10050);
                    } else {
                        mToast.showToast(R.string.business_delete_prompt);
                    }
                    break;
                case R.id.audio_layout:
                    CustomerProgressData progressData = logic.getDataManager().getCustomerProgressData(proId);
                    // Checks the message type again, since only audio entries have a path to play.
                    if (progressData.getProMsgType() == 1) {
                        startPlayer(progressData.getProAudioPath(), position);
                    }
                    break;
                case R.id.dynamic_content_shrink:
                    MyTextView content = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
                    TextView shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
                    CustomerProgressData pd = logic.getDataManager().getCustomerProgressData(proId);
                    // Flips the stored flag, then applies the new state directly to this row's
                    // views, which avoids a full list refresh.
                    putExpandedFlag(proId, !getExpandedFlag(proId));
                    content.setText(pd.getProContent());

                    if(getExpandedFlag(proId)){
                        content.setMaxLines(Integer.MAX_VALUE);
                        shrink.setText(R.string.content_retract);
                    } else {
                        content.setMaxLines(5);
                        shrink.setText(R.string.content_expand);
                    }
                    // Scrolls so that list row position + 2 sits scrollTop pixels below the list's
                    // top edge after the fold changes.
                    mListView.setSelectionFromTop(position + 2, scrollTop);
                    break;
                case R.id.dynamic_location_text:
                    proData = logic.getDataManager().getCustomerProgressData(proId);
                    String longitudeStr = proData.getProLongitude();
                    String latitudeStr = proData.getProLatitude();
                    // Both coordinates must be non-blank; text that cannot be parsed as a number
                    // is caught and the map is simply not opened.
                    if(TextUtils.isEmpty(longitudeStr.trim()) || TextUtils.isEmpty(latitudeStr.trim())){
                        break;
                    }
                    try{
                        double longitude = Double.parseDouble(longitudeStr);
                        double latitude = Double.parseDouble(latitudeStr);
                        String address = proData.getProLocationStr();
                        Intent intent = new Intent(mActivity, MapActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("addressName", address);
                        mActivity.startActivity(intent);
                    }catch (NumberFormatException e){}
                    break;
                // The single picture and the grid's first cell both open the gallery at index 0;
                // the other cells map to indexes 1 to 8 in row order.
                case R.id.one_pic_image:
                case R.id.one_row_one_image:
                    onStartShowBig(0, proId);
                    break;
                case R.id.one_row_twe_image:
                    onStartShowBig(1, proId);
                    break;
                case R.id.one_row_tree_image:
                    onStartShowBig(2, proId);
                    break;
                case R.id.twe_row_one_image:
                    onStartShowBig(3, proId);
                    break;
                case R.id.twe_row_twe_image:
                    onStartShowBig(4, proId);
                    break;
                case R.id.twe_row_tree_image:
                    onStartShowBig(5, proId);
                    break;
                case R.id.tree_row_one_image:
                    onStartShowBig(6, proId);
                    break;
                case R.id.tree_row_twe_image:
                    onStartShowBig(7, proId);
                    break;
                case R.id.tree_row_tree_image:
                    onStartShowBig(8, proId);
                    break;
                default:
                    break;
            }
        }
    }

}

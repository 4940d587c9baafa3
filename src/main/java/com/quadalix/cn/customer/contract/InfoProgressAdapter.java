/*
 * Adapter that fills a ListView with a contract's progress entries: each row shows the submitter's
 * avatar and name, a label, either a voice clip or text content that collapses beyond five lines,
 * an optional location, a time, replies, and either a grid of up to nine thumbnails or one scaled
 * picture. getView inflates or reuses a row and hands binding to onShowDynamicItem, which turns a
 * position into a pro_id through mLogic.getProgressList() and then reads the entry from
 * mLogic.getProgressData(). Content text is bound only once textWidth is known; the content views
 * report it through onLineCountCallBack, which then rebinds every row. Expanded entries are
 * tracked by pro_id in mExpandedList, which onShowContent reads and ItemListener toggles. Each row
 * gets its own ItemListener, which forwards audio, picture and location taps to mLogic.
 */
package com.quadalix.cn.customer.contract;

import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.view.MyTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

class InfoProgressAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack{

    /**
     * Pro ids of entries shown past five lines; keyed by id, not position, so the state follows
     * the entry. An id is added only when absent, so it holds no duplicates.
     */
    private ArrayList<Integer> mExpandedList;

    private TeamApplication mApp;
    private ContractInfoActivity mActivity;

    private DateLogic mDateLogic;
    private PictureLogic mPictureLogic;
    private InfoProgressLogic mLogic;

    /**
     * Pixel width used to lay out content when counting its lines; it stays 0 until the first
     * callback, and onShowContent skips the text until then.
     */
    private int textWidth;

    private ListView mListView;

    /**
     * 46dp converted to pixels; used as the top offset when the list is repositioned after an
     * expand or collapse.
     */
    private final int scrollTop;

    public InfoProgressAdapter(ContractInfoActivity activity, ListView listView, InfoProgressLogic logic) {
        this.mActivity = activity;
        this.mLogic = logic;
        this.mListView = listView;
        // The cast throws ClassCastException unless the activity's application is a
        // TeamApplication.
        this.mApp = (TeamApplication) activity.getApplication();
        this.mPictureLogic = new PictureLogic();
        scrollTop = mPictureLogic.dip2px(activity, 46);
        mExpandedList = new ArrayList<Integer>();
        mDateLogic = new DateLogic(activity);
    }

    @Override
    public void onLineCountCallBack(MyTextView textView, int width) {
        // The text width is taken once, from the first measured view
        if (textWidth <= 0) {
            textWidth = width;
            // Rows bound before the width was known have no content text, so the whole list is
            // rebound to fill them in.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One row per pro_id in the logic's progress list.
        return mLogic.getProgressList().size();
    }

    @Override
    public Object getItem(int position) {
        // The adapter does not expose items; row data is resolved from the position inside
        // onShowDynamicItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mActivity,R.layout.custom_info_fragment_list_item_dynamic, null);

            mViewHolder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
            mViewHolder.dynamic_name_text = (TextView) convertView.findViewById(R.id.dynamic_name_text);
            mViewHolder.dynamic_lebel_text = (TextView) convertView.findViewById(R.id.dynamic_lebel_text);

            mViewHolder.dynamic_content_text = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
            mViewHolder.dynamic_content_shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
            mViewHolder.dynamic_location_text = (TextView) convertView.findViewById(R.id.dynamic_location_text);

            mViewHolder.dynamic_time_text = (TextView) convertView.findViewById(R.id.dynamic_time_text);
            mViewHolder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
            mViewHolder.one_pic_image =  (ImageView) convertView.findViewById(R.id.one_pic_image);
            mViewHolder.pic_include =  convertView.findViewById(R.id.pic_include);
            mViewHolder.audio_layout = (LinearLayout) convertView.findViewById(R.id.audio_layout);
            mViewHolder.audio_image = (ImageView) convertView.findViewById(R.id.audio_image);
            mViewHolder.audio_time_text = (TextView) convertView.findViewById(R.id.audio_time_text);
            mViewHolder.item_data_layout = (LinearLayout) convertView.findViewById(R.id.item_data_layout);

            // Hidden only when a row is first inflated; reused rows keep it hidden because nothing
            // shows it again.
            convertView.findViewById(R.id.handle_image).setVisibility(View.GONE);

            // Lets the content view report its width back to onLineCountCallBack.
            mViewHolder.dynamic_content_text.setCalculateLineCountCallBack(this);

            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and reused rows alike, so every visibility, text and listener must be set
        // in both branches of each check below.
        onShowDynamicItem(convertView, mViewHolder, position);

        return convertView;
    }

    private void onShowDynamicItem(View convertView, ViewHolder mViewHolder, int position){

        int pro_id = mLogic.getProgressList().get(position);
        InfoProgressItem item = mLogic.getProgressData().getProgressMap(pro_id);
        // The staff record is looked up by submitter id; its fields take priority over the copies
        // stored on the entry.
        StaffItem mStaffItem = mApp.getDepartData().getStaffMap(item.getSubmit_id());
        String url = mStaffItem.getUserUrl();
        // Calls trim() on url, so getUserUrl must not return null; a blank staff URL falls back to
        // the entry's own head URL.
        if(TextUtils.isEmpty(url.trim())){
            url = item.getSubmit_head();
        }
        displayImage(mViewHolder.user_head_image, url);
        String submit_name = mStaffItem.getUserName();
        // Name falls back from staff name to the entry's name to the submitter id as text, e.g. id
        // 57 is shown as "57".
        if(TextUtils.isEmpty(submit_name.trim())){
            submit_name = item.getSubmit_name();
            if(TextUtils.isEmpty(submit_name.trim())){
                submit_name = "" + item.getSubmit_id();
            }
        }
        mViewHolder.dynamic_name_text.setText(submit_name);
        if(TextUtils.isEmpty(item.getLebel())){
            mViewHolder.dynamic_lebel_text.setText(R.string.progress_lebel_default_contract);
        }else{
            mViewHolder.dynamic_lebel_text.setText(item.getLebel());
        }

        // A voice entry shows only the audio block; the text and its expand toggle are hidden.
        if(!TextUtils.isEmpty(item.getVoice_url())){
            mViewHolder.audio_layout.setVisibility(View.VISIBLE);
            mViewHolder.dynamic_content_text.setVisibility(View.GONE);
            mViewHolder.dynamic_content_shrink.setVisibility(View.GONE);
            String audioUrl = item.getVoice_url();
            // The tag is built from the clip URL and row position by AudioMedia.getListTag.
            mViewHolder.audio_image.setTag(AudioMedia.getListTag(audioUrl, "" + position));
            int time = item.getVseconds();
            // Duration is shown only for one second or more; 0 gives an empty label rather than a
            // stale one from a reused row.
            if(!TextUtils.isEmpty(audioUrl) &&  time >= 1){
                mViewHolder.audio_time_text.setText(mActivity.getString(R.string.locsign_audio_time, time));
            }else{
                mViewHolder.audio_time_text.setText("");
            }
        }else{
            mViewHolder.audio_layout.setVisibility(View.GONE);
            mViewHolder.dynamic_content_text.setVisibility(View.VISIBLE);
            mViewHolder.dynamic_content_shrink.setVisibility(View.VISIBLE);
            onShowContent(mViewHolder.dynamic_content_text, mViewHolder.dynamic_content_shrink, item);

        }

        // Whitespace-only addresses count as empty and hide the location line; getAddr must not
        // return null because of trim().
        if(TextUtils.isEmpty(item.getAddr().trim())) {
            mViewHolder.dynamic_location_text.setVisibility(View.GONE);
        }else{
            mViewHolder.dynamic_location_text.setVisibility(View.VISIBLE);
            mViewHolder.dynamic_location_text.setText(item.getAddr());
        }

        if(TextUtils.isEmpty(item.getCreateTime())){
            // The display string is computed once, relative to the application's current time, and
            // cached on the entry, so later binds reuse it without recomputing.
            item.setCreateTime(ReportDateLogic.getDailyTimeStr(mActivity, mDateLogic, item.getCreate_time(), mApp.getCurrSystermTime()));
        }

        mViewHolder.dynamic_time_text.setText(item.getCreateTime());

        // A new listener per bind replaces the one a reused row held, so clicks always act on this
        // row's entry and position.
        ItemListener listener = new ItemListener(item, position, convertView);
        onShowReply(position, convertView, mViewHolder.reply_layout, item);
        onShowPic(mViewHolder.one_pic_image,mViewHolder.pic_include, item, listener);

        mViewHolder.audio_layout.setOnClickListener(listener);
        mViewHolder.dynamic_content_shrink.setOnClickListener(listener);
        mViewHolder.dynamic_location_text.setOnClickListener(listener);
        mViewHolder.item_data_layout.setOnClickListener(listener);

    }

    private void displayPicImage(ImageView pic_image, String url){

        // Thumbnail load; a null URL gives the fallback drawable and a failed load gives the error
        // drawable.
        Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);

    }

    private void displayOneImage(final ImageView pic_image, String url){

        // Loads the single picture as a bitmap so the view can be sized to the image before it is
        // shown.
        Glide.with(mActivity).load(url).asBitmap().fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(pic_image) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                float s_w = 400f / width;
                float s_h = 400f / height;
                // Scales to fit a 400x400 pixel box while keeping the aspect ratio: 800x600 gives
                // s = min(0.5, 0.667) = 0.5, so 400x300; 200x100 gives s = 2, so 400x200, meaning
                // small images are enlarged.
                float s = Math.min(s_w, s_h);
                //1.获得ImageView的LayoutParams
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
                //2.设置宽高
                params.width = (int) (width * s);
                params.height = (int) (height * s);
                pic_image.setLayoutParams(params);
                pic_image.setImageBitmap(resource);
            }
        });
    }

    private void displayImage(ImageView pic_image, String url){

        // Avatar load with the default head image as placeholder, fallback and error drawable, and
        // a rounded-corner transform applied.
        Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default)
                .fallback(R.drawable.user_head_default).error(R.drawable.user_head_default)
                .crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);

    }

    private void onShowContent(MyTextView content, TextView shrink, InfoProgressItem item){

        // Nothing is laid out before the width is known, because line counts depend on it.
        if(textWidth > 0){
            String str = item.getContent();
            int lines = item.getContent_lines();
            // The line count is measured once and cached on the entry; empty or blank text leaves
            // lines at 0, which hides the toggle. getContent must not return null because of
            // trim().
            if(!TextUtils.isEmpty(str.trim()) && lines <= 0){
                Layout layout = content.createWorkingLayout(str, textWidth);
                lines = layout.getLineCount();
                item.setContent_lines(lines);
            }

            // More than five lines gets the toggle: e.g. 7 lines and not expanded gives maxLines 5
            // with the expand label, while expanded gives no limit with the retract label.
            if(lines > 5){
                shrink.setVisibility(View.VISIBLE);
                if(mExpandedList.contains(item.getPro_id())){
                    content.setMaxLines(Integer.MAX_VALUE);
                    shrink.setText(R.string.content_retract);
                }else{
                    content.setMaxLines(5);
                    shrink.setText(R.string.content_expand);
                }
            }else{
                shrink.setVisibility(View.GONE);
            }
            content.setText(str);
        }else{
            // Only the toggle is hidden; the text itself stays unset until the width callback
            // triggers a rebind.
            shrink.setVisibility(View.GONE);
        }
    }

    private void onShowPic(ImageView one_pic_image, View pic_include, InfoProgressItem item, View.OnClickListener listener){

        // Two or more pictures use the nine-cell grid; exactly one uses the large single view,
        // scaled by displayOneImage.
        if(item.getImageListSize() > 1){
            one_pic_image.setVisibility(View.GONE);
            pic_include.setVisibility(View.VISIBLE);
            // Cells are ordered row by row, so array index i matches picture index i and the index
            // ItemListener passes to onStartShowBig.
            int[] imageIds = new int[]{R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
                    R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image,
                    R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image};
            // Cells fill in order and the rest are hidden; only the first nine pictures can
            // appear. Every cell gets the listener, hidden ones included.
            for (int i = 0; i < imageIds.length; i++) {
                ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
                image.setOnClickListener(listener);
                if(i < item.getImageListSize()){
                    image.setVisibility(View.VISIBLE);
                    displayPicImage(image, item.getImageListItem(i).getSmall_pic_url());
                }else{
                    image.setVisibility(View.GONE);
                }
            }
        }else {
            if(item.getImageListSize() > 0){
                pic_include.setVisibility(View.GONE);
                one_pic_image.setVisibility(View.VISIBLE);
                one_pic_image.setOnClickListener(listener);
                // The single picture uses the big URL, while grid cells use the small URL.
                displayOneImage(one_pic_image, item.getImageListItem(0).getBig_pic_url());
            }else{
                pic_include.setVisibility(View.GONE);
                one_pic_image.setVisibility(View.GONE);
            }
        }

    }




    private void onShowReply(int p, View convertView, LinearLayout reply_layout, InfoProgressItem item){

        // Clearing first is required because rows are reused; otherwise replies would pile up
        // across binds.
        reply_layout.removeAllViews();
        if(item.getReplyListSize() > 0){
            reply_layout.setVisibility(View.VISIBLE);
            TextView nameTv, timeTv, textTv;
            // One current time is shared by every reply in this row, so all relative times are
            // computed against the same moment.
            int cTime = mApp.getCurrSystermTime();
            for (int i = 0; i < item.getReplyListSize(); i++) {
                View view = View.inflate(mActivity, R.layout.include_reply_layout, null);
                nameTv = (TextView) view.findViewById(R.id.reply_name);
                timeTv = (TextView) view.findViewById(R.id.reply_time);
                textTv = (TextView) view.findViewById(R.id.reply_text);
                int reply_id = item.getReplyListItem(i);
                ReportReplyItem mItem = mLogic.getProgressData().getReplyMap(reply_id);
                CharSequence nameCS = mItem.getReplyNameCS();
                // The display name and content are built once and cached on the reply item, so
                // later binds reuse them.
                if(nameCS == null){
                    nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
                    mItem.setReplyNameCS(nameCS);
                }
                nameTv.setText(nameCS);
                String timeStr = mItem.getReplyTimeStr();
                // Unlike name and content, a computed time string is not stored back and is
                // rebuilt on each bind while the item's string is empty.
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
        }else{
            reply_layout.setVisibility(View.GONE);
        }
    }

    private class ViewHolder{
        private ImageView user_head_image;
        /**
         * Caches each row's child views so reused rows skip the findViewById lookups.
         */
        private TextView dynamic_name_text, dynamic_lebel_text, dynamic_location_text, dynamic_time_text, audio_time_text;

        private MyTextView dynamic_content_text;
        private TextView dynamic_content_shrink;
        private LinearLayout reply_layout, audio_layout, item_data_layout;

        private ImageView one_pic_image, audio_image;
        private View pic_include;

    }

    /**
     * Holds the entry, position and row view from the bind that created it; a rebind replaces it
     * with a fresh one.
     */
    private class ItemListener implements View.OnClickListener {
        private InfoProgressItem item;
        private View convertView;
        private int position;

        public ItemListener(InfoProgressItem item, int position, View convertView) {
            super();
            this.convertView = convertView;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.audio_layout:
                    if(!TextUtils.isEmpty(item.getVoice_url())) {
                        mLogic.startPlayAduio(item.getVoice_url(), "" + position);
                    }
                    break;
                case R.id.one_row_one_image:
                // The single large picture and the first grid cell both open picture index 0.
                case R.id.one_pic_image:
                    mLogic.onStartShowBig(0, item.getPro_id());
                    break;
                case R.id.one_row_twe_image:
                    mLogic.onStartShowBig(1,item.getPro_id());
                    break;
                case R.id.one_row_tree_image:
                    mLogic.onStartShowBig(2,item.getPro_id());
                    break;
                case R.id.twe_row_one_image:
                    mLogic.onStartShowBig(3, item.getPro_id());
                    break;
                case R.id.twe_row_twe_image:
                    mLogic.onStartShowBig(4, item.getPro_id());
                    break;
                case R.id.twe_row_tree_image:
                    mLogic.onStartShowBig(5,item.getPro_id());
                    break;
                case R.id.tree_row_one_image:
                    mLogic.onStartShowBig(6,item.getPro_id());
                    break;
                case R.id.tree_row_twe_image:
                    mLogic.onStartShowBig(7, item.getPro_id());
                    break;
                case R.id.tree_row_tree_image:
                    mLogic.onStartShowBig(8, item.getPro_id());
                    break;
                case R.id.dynamic_content_shrink:
                    // Views are looked up from this row's captured view, and the content is
                    // re-rendered in place without rebinding the list.
                    MyTextView content = (MyTextView) convertView.findViewById(R.id.dynamic_content_text);
                    TextView shrink = (TextView) convertView.findViewById(R.id.dynamic_content_shrink);
                    if(mExpandedList.contains(item.getPro_id())){
                        // The cast makes this remove(Object), removing the id itself; a bare int
                        // would call remove(int) and remove by index instead.
                        mExpandedList.remove((Integer)item.getPro_id());
                    }else{
                        mExpandedList.add(item.getPro_id());
                    }
                    onShowContent(content, shrink, item);
                    // Repositions the list so that list position position+2 sits scrollTop pixels
                    // from the top, e.g. row 3 becomes position 5 at 46dp.
                    mListView.setSelectionFromTop(position+2, scrollTop);
                    break;
                case R.id.dynamic_location_text:
                    mLogic.onGotLocation(item);
                    break;
                // Clicks on item_data_layout land here, since its id has no case, and do nothing.
                default:
                    break;
            }
        }
    }

}

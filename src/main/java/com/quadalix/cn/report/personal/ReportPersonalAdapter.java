/*
 * Binds each row of a daily-report list to its report: avatar, name, label, recipients and copy
 * recipients, content, time, replies, up to nine pictures and attached files. Each row goes from
 * position to report id through mLogic, then to a ReportItem. Display values that cost work are
 * computed once and written back onto the items: reporter and recipient names, content line count,
 * reply name and content. Content can only be measured after MyTextView reports a width through
 * onLineCountCallBack, which refreshes the list once. Row clicks go back to the activity or to
 * dialogs, and the expand state is kept per report id in a map the adapter owns.
 */
package com.quadalix.cn.report.personal;

import android.content.Intent;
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

import com.quadalix.cn.depart.StaffInfoActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.report.DailyUserDialog;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.MyTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.system.AndroidSystem;

/**
 * Also acts as the width callback for every content view and as the listener for the long-click
 * copy dialog.
 */
class ReportPersonalAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack,
        LongClickDialog.OnListItemDialogListener {

    /**
     * Maps report id to whether its content is expanded. Entries are added lazily as false by
     * getExpandedFlag. Because the key is the report id and not the row, the state survives view
     * recycling and scrolling.
     */
    private LinkedHashMap<Integer, Boolean> expandedFlag;

    private DateLogic mDateLogic;

    private TeamApplication mApp;

    private ReportPersonalActivity mActivity;
    private ReportPersonalLogic mLogic;

    private LongClickDialog mLongClickDialog;

    private ListView mListView;

    private DailyUserDialog userDialog;

    private FileLogic fileLogic;

    private FileListDialog fileListDialog;

    /**
     * Content width in pixels, used to measure line counts. It stays zero until the first callback
     * reports a positive width, and is not changed after that.
     */
    private int textWidth;

    /**
     * The cast means the activity's application must be a TeamApplication, or construction throws
     * ClassCastException.
     */
    protected ReportPersonalAdapter(ReportPersonalActivity rpActivity, ReportPersonalLogic mLogic, ListView mListView) {
        this.mActivity = rpActivity;
        this.mLogic = mLogic;
        this.mListView = mListView;
        this.mApp = (TeamApplication) rpActivity.getApplication();
        this.mDateLogic = new DateLogic(mApp);
        this.expandedFlag = new LinkedHashMap<Integer, Boolean>();
        this.mLongClickDialog = new LongClickDialog(rpActivity, this);
        this.userDialog = new DailyUserDialog(rpActivity);
        this.fileLogic = new FileLogic();
        this.fileListDialog = new FileListDialog(rpActivity);
    }

    /**
     * RowId is the row position that onLongClick passes as index. It is mapped to a report id, and
     * the full report content is copied whichever entry was chosen; type and title are not read.
     */
    @Override
    public void onListItemDialog(long RowId, int type, String title) {
        int reportId = mLogic.getReportId((int) RowId);
        ReportItem item = mLogic.getReportData(reportId);
        AndroidSystem.getInstance().onCopyText(mActivity, item.getReportContent());

    }

    /**
     * Only the first positive width is kept. The refresh makes getView run again so onShowContent
     * can measure lines. If a zero width is reported, the next callback can still set it.
     */
    @Override
    public void onLineCountCallBack(MyTextView textView, int Width) {
        if (textWidth <= 0) {
            textWidth = Width;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mLogic.getReportSize();
    }

    /**
     * Rows are read from mLogic by position in getView and in the listeners, so no item object or
     * stable id is exposed here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Uses the holder pattern: views are looked up once per inflated row, and the width callback
     * is registered at that time, so recycled rows keep it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.list_daily_item, null);
            holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
            holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
            holder.item_lebel_text = (TextView) convertView.findViewById(R.id.item_lebel_text);
            holder.item_content_text = (MyTextView) convertView.findViewById(R.id.item_content_text);
            holder.item_shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);
            holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
            holder.handle_image = (ImageView) convertView.findViewById(R.id.handle_image);
            holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
            holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
            holder.pic_include = convertView.findViewById(R.id.pic_include);
            holder.report_sendto_text = (TextView) convertView.findViewById(R.id.report_sendto_text);
            holder.report_copyto_lebel = (TextView) convertView.findViewById(R.id.report_copyto_lebel);
            holder.report_copyto_text = (TextView) convertView.findViewById(R.id.report_copyto_text);
            holder.detail_logo_img = (ImageView) convertView.findViewById(R.id.detail_logo_img);
            holder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
            holder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
            holder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
            holder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
            holder.item_content_text.setCalculateLineCountCallBack(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int reportId = mLogic.getReportId(position);
        ReportItem reportItem = mLogic.getReportData(reportId);

        // The staff entry for the reporter supplies the avatar URL and the fallback name. Its
        // methods are called without a null check, so every reporter id is expected to resolve.
        StaffItem staffItem = mApp.getDepartData().getStaffMap(reportItem.getReporterId());

        // A new listener is made on each bind so that clicks act on the position and row view now
        // shown, not on whatever the recycled view showed before.
        ItemListener listener = new ItemListener(position, convertView);

        displayImage(holder.user_head_image, staffItem.getUserUrl());

        // The name falls back from the report, to the staff name, to the numeric user id, and the
        // result is stored on the report so later binds skip this. Example: both names blank and
        // user id 1024 give "1024".
        String reporterName = reportItem.getReporterName();
        if (reporterName == null || reporterName.trim().length() == 0) {
            reporterName = staffItem.getUserName();
            if (reporterName == null || reporterName.trim().length() == 0) {
                reporterName = staffItem.getUserId() + "";
            }
            reportItem.setReporterName(reporterName);
        }
        holder.item_name_text.setText(reporterName);

        holder.item_lebel_text.setText(reportItem.getReportLebel());

        onShowSendTo(holder.report_sendto_text, holder.report_copyto_lebel, holder.report_copyto_text, reportItem);

        onShowContent(holder.item_content_text, holder.item_shrink, reportItem);

        onShowTime(holder.item_time_text, reportItem);

        onShowReply(position, convertView, holder.reply_layout, reportItem);

        onShowPic(holder.one_pic_image, holder.pic_include, reportItem, listener);

        onShowFile(holder.file_layout, holder.file_logo_img, holder.file_name_text, holder.file_size_text, reportItem);

        // Listeners are set again on every bind to replace the ones bound to the view's previous
        // position.
        holder.user_head_image.setOnClickListener(listener);
        holder.item_name_text.setOnClickListener(listener);
        holder.handle_image.setOnClickListener(listener);
        holder.item_shrink.setOnClickListener(listener);
        holder.item_content_text.setOnLongClickListener(listener);
        holder.detail_logo_img.setOnClickListener(listener);
        holder.file_layout.setOnClickListener(listener);

        return convertView;
    }

    /**
     * With no files the section is hidden. With several files it shows a generic icon, a count and
     * the summed size; for example sizes 1000 and 2500 pass 3500 to getFormetFileSize. With
     * exactly one file it shows a type-specific icon, the file name and its size.
     */
    private void onShowFile(LinearLayout layout, ImageView logo_img, TextView name_text, TextView size_text, ReportItem reportItem) {
        ArrayList<FileItemData> list = reportItem.getFileList();
        if (list.size() <= 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            if (list.size() != 1) {
                logo_img.setImageResource(R.drawable.file_type_logo_all);
                name_text.setText(mActivity.getString(R.string.file_num_tips, list.size()));
                long size = 0;
                for (int i = 0; i < list.size(); i++) {
                    size += list.get(i).getFileSize();
                }
                size_text.setText(fileLogic.getFormetFileSize(size));
            } else {
                FileItemData data = list.get(0);
                int fileType = data.getFileType();
                // file type: 0 doc, 1 xls, 2 ppt, 3 pdf
                switch (fileType) {
                    case 0:
                        logo_img.setImageResource(R.drawable.file_type_logo_doc);
                        break;
                    case 1:
                        logo_img.setImageResource(R.drawable.file_type_logo_xls);
                        break;
                    case 2:
                        logo_img.setImageResource(R.drawable.file_type_logo_ppt);
                        break;
                    case 3:
                        logo_img.setImageResource(R.drawable.file_type_logo_pdf);
                        break;
                    default:
                        logo_img.setImageResource(R.drawable.file_type_logo_other);
                        break;
                }
                name_text.setText(data.getFileName());
                size_text.setText(fileLogic.getFormetFileSize(data.getFileSize()));
            }
        }

    }

    /**
     * If the stored recipient name is blank, it is built from the user list and cached on the
     * report; if the list is empty, the blank name is shown. The copy label and text appear only
     * when the copy list is non-empty. getUserName and getCopyUserName must not return null
     * because they are trimmed directly.
     */
    private void onShowSendTo(TextView sendto_text, TextView copyto_lebel, TextView copyto_text, ReportItem reportItem) {
        if (TextUtils.isEmpty(reportItem.getUserName().trim())) {
            ArrayList<UserItem> list = reportItem.getUserList();
            if (list.size() > 0) {
                reportItem.setUserName(getUserNames(list));
            }
        }
        sendto_text.setText(reportItem.getUserName().trim());

        ArrayList<UserItem> list = reportItem.getCopyList();
        if (list.size() > 0) {
            copyto_lebel.setVisibility(View.VISIBLE);
            copyto_text.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(reportItem.getCopyUserName().trim())) {
                reportItem.setCopyUserName(getUserNames(list));
            }
            copyto_text.setText(reportItem.getCopyUserName().trim());
        } else {
            copyto_lebel.setVisibility(View.GONE);
            copyto_text.setVisibility(View.GONE);
        }
    }

    /**
     * Joins names with ", " and puts none after the last one: ["A", "B", "C"] gives "A, B, C", and
     * an empty list gives "".
     */
    private String getUserNames(ArrayList<UserItem> list) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getUserName();
            buffer.append(name);
            if (i != list.size() - 1) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

    private void onShowContent(MyTextView content, TextView shrink, ReportItem item) {
        if (textWidth > 0) {
            String str = item.getReportContent();
            int lineCount = item.getLineCount();
            // Blank content is never measured, so its count stays at zero and the toggle stays
            // hidden.
            if (!TextUtils.isEmpty(str.trim()) && lineCount <= 0) {
                Layout layout = content.createWorkingLayout(str, textWidth);
                lineCount = layout.getLineCount();
                item.setLineCount(lineCount);
            }
            if (lineCount > 5) {
                shrink.setVisibility(View.VISIBLE);
                if (getExpandedFlag(item.getReportId())) {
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
     * A missing id is first stored as false, so get always finds a value and the unboxing to
     * boolean never sees null.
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
     * Two or more pictures fill the nine-cell grid in order and hide the unused cells; only the
     * first nine URLs can appear. One picture uses the single image view with a size-fitting
     * loader. With none, both are hidden.
     */
    private void onShowPic(ImageView one_pic_image, View pic_include, ReportItem item, ItemListener listener) {
        if (item.getImageUrls().size() > 1) {

            one_pic_image.setVisibility(View.GONE);
            pic_include.setVisibility(View.VISIBLE);

            // The ids are in row-major order, so grid index i matches the picture index that
            // ItemListener passes to onStartShowBig.
            int[] imageIds = new int[]{R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
                    R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image, R.id.tree_row_one_image,
                    R.id.tree_row_twe_image, R.id.tree_row_tree_image};

            for (int i = 0; i < imageIds.length; i++) {
                ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
                image.setOnClickListener(listener);
                if (i < item.getImageUrls().size()) {
                    image.setVisibility(View.VISIBLE);
                    displayPicImage(image, item.getImageUrls().get(i).getSmall_pic_url());
                } else {
                    image.setTag("");
                    image.setVisibility(View.GONE);
                }
            }

        } else if (item.getImageUrls().size() > 0) {

            pic_include.setVisibility(View.GONE);
            one_pic_image.setVisibility(View.VISIBLE);
            one_pic_image.setOnClickListener(listener);

            displayOneImage(one_pic_image, item.getImageUrls().get(0).getSmall_pic_url());

        } else {

            // Clearing the tag means a pending load for this view fails the tag check in
            // displayOneImage and does not set its bitmap here.
            one_pic_image.setTag("");
            pic_include.setVisibility(View.GONE);
            one_pic_image.setVisibility(View.GONE);

        }

    }

    /**
     * Rebuilds the reply rows from scratch on each bind, because removeAllViews drops any rows
     * left from a recycled position. cTime is read once so all replies in the row are timed
     * against the same moment.
     */
    private void onShowReply(int index, View convertView, LinearLayout reply_layout, ReportItem item) {
        reply_layout.removeAllViews();
        ArrayList<Integer> replyList = new ArrayList<Integer>();
        replyList.addAll(mLogic.getReplyList(item.getReportId()));
        if (replyList.size() > 0) {
            reply_layout.setVisibility(View.VISIBLE);
            int cTime = mApp.getCurrSystermTime();
            for (int i = 0; i < replyList.size(); i++) {

                View view = View.inflate(mActivity, R.layout.include_reply_layout, null);

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
                TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
                TextView reply_time = (TextView) view.findViewById(R.id.reply_time);
                TextView reply_content = (TextView) view.findViewById(R.id.reply_text);

                int replyId = replyList.get(i);
                ReportReplyItem mItem = mLogic.getReplyItem(replyId);

                // The name and content are converted once and cached on the reply item. The time
                // string is computed when empty but not stored, so it is worked out again on each
                // bind.
                CharSequence replyName = mItem.getReplyNameCS();
                if (replyName == null) {
                    replyName = SendReplyLogic.getReplyShowName(mApp, mItem);
                    mItem.setReplyNameCS(replyName);
                }
                reply_name.setText(replyName);

                String timeStr = mItem.getReplyTimeStr();
                if (TextUtils.isEmpty(timeStr)) {
                    timeStr = ReportDateLogic.getReplyTimeStr(mActivity, mDateLogic, mItem, cTime);
                }
                reply_time.setText(timeStr);

                CharSequence replyContent = mItem.getReplyContentCS();
                if (replyContent == null) {
                    replyContent = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
                    mItem.setReplyContentCS(replyContent);
                }
                reply_content.setText(replyContent);

                // Replies written by the current user get no click listener. Replies from others
                // open the reply editor in mode 2, addressed to that replier.
                if (mItem.getReplyerId() != mApp.getUserInfo().getUserId()) {
                    layout.setOnClickListener(new ReplyItemListener(item.getReportId(), convertView,
                            mItem.getReplyerId(), mItem.getReplyerName()));
                }

                reply_layout.addView(view);
            }
        } else {
            reply_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputed on every bind against the current system time, so relative times stay current as
     * rows scroll back in.
     */
    private void onShowTime(TextView timeTv, ReportItem ri) {
        String timeStr = ReportDateLogic.getDailyTimeStr(mActivity, mDateLogic, ri.getReportTime(),
                mApp.getCurrSystermTime());
        timeTv.setText(timeStr);
    }

    /**
     * Loads into the grid cell with the default picture for a null URL or a failed load, and
     * caches the source data on disk.
     */
    private void displayPicImage(ImageView pic_image, String url) {
        Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default).error(R.drawable.pic_down_default)
                .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
    }

    /**
     * The view's tag holds its current target. Any earlier target is cleared before a new request
     * starts, so a recycled row does not keep loading the previous report's picture.
     */
    private void displayOneImage(final ImageView pic_image, String url) {
        Object oldTarget = pic_image.getTag();
        if (oldTarget instanceof SimpleTarget) {
            Glide.clear((SimpleTarget<?>) oldTarget);
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A newer target or an empty tag means the view now shows another report,
                        // so this late bitmap is dropped.
                        if (pic_image.getTag() != this) {
                            return;
                        }
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // scale the image to fit within 400x400, keeping its aspect ratio
                        float s_w = (float) 400 / width;
                        float s_h = (float) 400 / height;

                        float s = Math.min(s_w, s_h);

                        // The cast requires the image's parent to be a LinearLayout, or it throws
                        // ClassCastException.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
                        params.width = (int) (width * s);
                        params.height = (int) (height * s);
                        pic_image.setLayoutParams(params);

                        pic_image.setImageBitmap(bitmap);
                    }
                };
        pic_image.setTag(target);
        Glide.with(mActivity).load(url).asBitmap().fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Shows the default head while loading and on a null URL or a failed load. The avatar is drawn
     * through RoundedCornersTransformation.
     */
    private void displayImage(ImageView pic_image, String url) {
        Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default)
                .fallback(R.drawable.user_head_default).error(R.drawable.user_head_default).crossFade()
                .bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(pic_image);
    }

    /**
     * Holds the report, the row view and the replier, so a tap opens the editor in mode 2 to
     * answer that specific reply. Only clicks on the reply_item view are handled.
     */
    private class ReplyItemListener implements View.OnClickListener {

        private int reportId;
        private View convertView;
        private int receiverId;
        private String receiverName;

        private ReplyItemListener(int reportId, View convertView, int receiverId, String receiverName) {
            this.reportId = reportId;
            this.convertView = convertView;
            this.receiverId = receiverId;
            this.receiverName = receiverName;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_item:
                    mActivity.onShowEditText(2, reportId, convertView, receiverId, receiverName);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Holds only the position and row view. The report is looked up again through mLogic at click
     * time, so the click acts on the data current at that moment.
     */
    private class ItemListener implements View.OnClickListener, View.OnLongClickListener {

        private int index;
        private View convertView;

        public ItemListener(int index, View convertView) {
            this.convertView = convertView;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Hides the editor, then opens the reporter's staff page with the StaffItem as an
                // extra.
                case R.id.item_name_text:
                case R.id.user_head_image:
                    mActivity.onGoneEditText();
                    int reportId = mLogic.getReportId(index);
                    ReportItem item = mLogic.getReportData(reportId);
                    StaffItem mItem = mApp.getDepartData().getStaffMap(item.getReporterId());
                    Intent intent = new Intent(mActivity, StaffInfoActivity.class);
                    intent.putExtra("StaffItem", mItem);
                    mActivity.startActivity(intent);
                    break;

                // One file opens FileRecvCheck with its path, size and name, and more than one
                // shows the file list dialog. With no files nothing happens, because the layout is
                // hidden anyway.
                case R.id.file_layout:
                    mActivity.onGoneEditText();

                    int reportId2 = mLogic.getReportId(index);
                    ReportItem item2 = mLogic.getReportData(reportId2);

                    if (item2.getFileList().size() == 1) {
                        Intent intent2 = new Intent(mActivity, FileRecvCheck.class);
                        FileItemData data = item2.getFileList().get(0);
                        intent2.putExtra("File_url", data.getFilePath());
                        intent2.putExtra("File_size", data.getFileSize());
                        intent2.putExtra("File_name", data.getFileName());
                        mActivity.startActivity(intent2);
                    } else if (item2.getFileList().size() > 1) {
                        fileListDialog.showDialog(item2.getFileList());
                    }

                    break;
                // Opens the editor in mode 1, addressed to the report's author. Unlike the other
                // branches, it does not hide the editor first.
                case R.id.handle_image:
                    int reportId5 = mLogic.getReportId(index);
                    ReportItem item5 = mLogic.getReportData(reportId5);
                    mActivity.onShowEditText(1, reportId5, convertView, item5.getReporterId(), item5.getReporterName());
                    break;
                // Maps each cell to indexes 0 to 8 in the same order as imageIds in onShowPic. The
                // single-picture view shares index 0.
                case R.id.one_pic_image:
                case R.id.one_row_one_image:
                    mActivity.onStartShowBig(0, index);
                    break;
                case R.id.one_row_twe_image:
                    mActivity.onStartShowBig(1, index);
                    break;
                case R.id.one_row_tree_image:
                    mActivity.onStartShowBig(2, index);
                    break;
                case R.id.twe_row_one_image:
                    mActivity.onStartShowBig(3, index);
                    break;
                case R.id.twe_row_twe_image:
                    mActivity.onStartShowBig(4, index);
                    break;
                case R.id.twe_row_tree_image:
                    mActivity.onStartShowBig(5, index);
                    break;
                case R.id.tree_row_one_image:
                    mActivity.onStartShowBig(6, index);
                    break;
                case R.id.tree_row_twe_image:
                    mActivity.onStartShowBig(7, index);
                    break;
                case R.id.tree_row_tree_image:
                    mActivity.onStartShowBig(8, index);
                    break;

                case R.id.detail_logo_img:
                    mActivity.onGoneEditText();

                    int reportId3 = mLogic.getReportId(index);
                    ReportItem item3 = mLogic.getReportData(reportId3);

                    // Uses the same fill-and-cache rule as onShowSendTo, so the dialog gets names
                    // even if the row has not built them yet.
                    if (TextUtils.isEmpty(item3.getUserName().trim())) {
                        ArrayList<UserItem> list = item3.getUserList();
                        if (list.size() > 0) {
                            item3.setUserName(getUserNames(list));
                        }
                    }
                    if (TextUtils.isEmpty(item3.getCopyUserName().trim())) {
                        ArrayList<UserItem> list = item3.getCopyList();
                        if (list.size() > 0) {
                            item3.setCopyUserName(getUserNames(list));
                        }
                    }

                    userDialog.showDialog(item3.getUserName().trim(), item3.getCopyUserName().trim());

                    break;

                // Changes the visible row directly, without notifyDataSetChanged, using the same
                // limits as onShowContent. It then moves the list selection to index + 1.
                case R.id.item_content_shrink:
                    mActivity.onGoneEditText();
                    MyTextView content = (MyTextView) convertView.findViewById(R.id.item_content_text);
                    TextView shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);

                    int reportId4 = mLogic.getReportId(index);
                    ReportItem item4 = mLogic.getReportData(reportId4);

                    // Flips the stored state. Reading it again afterwards returns the new value,
                    // which picks the limit and label below.
                    putExpandedFlag(reportId4, !getExpandedFlag(reportId4));
                    content.setText(item4.getReportContent());

                    if (getExpandedFlag(reportId4)) {
                        content.setMaxLines(Integer.MAX_VALUE);
                        shrink.setText(R.string.content_retract);
                    } else {
                        content.setMaxLines(5);
                        shrink.setText(R.string.content_expand);
                    }

                    mListView.setSelection(index + 1);

                    break;
            }
        }

        /**
         * Offers a single copy entry and passes the row position as RowId to onListItemDialog.
         * Returning false leaves the long click unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            ListDialogData dialogData = new ListDialogData();
            dialogData.setTitle(mActivity.getString(R.string.work_daily_text));
            // 4: copy text entry
            dialogData.addNameList(4);
            mLongClickDialog.onShowDialog(index, dialogData);
            return false;
        }

    }

    /**
     * Caches the views looked up from one inflated list_daily_item, so rebinding a recycled row
     * needs no further findViewById calls.
     */
    private class ViewHolder {
        private ImageView user_head_image, handle_image, one_pic_image, detail_logo_img, file_logo_img;
        private TextView item_name_text, item_lebel_text, item_shrink, item_time_text, report_sendto_text,
                report_copyto_lebel, report_copyto_text, file_name_text, file_size_text;
        private MyTextView item_content_text;
        private LinearLayout reply_layout, file_layout;
        private View pic_include;
    }

}

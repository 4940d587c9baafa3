/*
 * Renders one row per memo: label, reminder time, content, pictures, location and update time.
 * Each list position is resolved to a row id, and then to a MemorandumItem, through the logic
 * object's data. Content lines can only be measured once MyTextView reports its width through
 * onLineCountCallBack. Until then, content text is not set, and the first reported width triggers
 * a full rebind. Row menus and delete prompts pass the row id as a string tag. The dialog
 * callbacks parse it back and call the activity to edit or delete.
 */
package com.quadalix.cn.memorandum;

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
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.DialogItemData;
import com.quadalix.dialog.DialogNoTitle;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.view.MyTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.log.TeamToast;

/**
 * Binds memos by list position. The expand state lives in expandedFlag keyed by row id, so it
 * follows the memo, not the recycled view.
 */
public class MemorandumAdapter extends BaseAdapter implements PromptDialog.OnPromptListener, DialogNoTitle.DialogItemClick, MyTextView.CalculateLineCountCallBack{

    /**
     * Item ids for the two entries of the row menu, matched in itemClick.
     */
    private final int viewId_Edit = 0xa01;
    private final int viewId_Delete = 0xa02;

    private MemorandumActivity mActivity;
    private ListView mListView;
    private MemorandumLogic mLogic;
    private MemorandumDateLogic dateLogic;
    private DialogNoTitle dialogNoTitle;
    private LinkedHashMap<Long, Boolean> expandedFlag;
    private PromptDialog mPromptDialog;
    /**
     * Text width in pixels used to measure content lines. It stays 0 until the first width
     * callback, and onShowContent does not set text while it is 0.
     */
    private int textWidth;

    public MemorandumAdapter(MemorandumActivity mActivity, MemorandumLogic mLogic, ListView mListView){
        this.mActivity = mActivity;
        this.mLogic = mLogic;
        this.mListView = mListView;
        dateLogic = new MemorandumDateLogic(mActivity);
        expandedFlag =new LinkedHashMap<>();
        mPromptDialog = new PromptDialog(mActivity, this);
        initMenuDialog();
    }

    private void initMenuDialog(){
        ArrayList<DialogItemData> mList =new ArrayList<DialogItemData>();
        DialogItemData menuItem = new DialogItemData();
        menuItem.setItemId(viewId_Edit);
        menuItem.setItemShowText(R.string.memorandum_menu_edit);
        mList.add(menuItem);
        menuItem = new DialogItemData();
        menuItem.setItemId(viewId_Delete);
        menuItem.setItemShowText(R.string.memorandum_menu_detele);
        mList.add(menuItem);
        dialogNoTitle = new DialogNoTitle(mActivity, this, mList);
    }

    @Override
    public void onLineCountCallBack(MyTextView myTextView, int width) {
        // Only the first positive width is stored. Later callbacks are ignored, so the rebind
        // happens once.
        if (textWidth <= 0){
            textWidth = width;
            notifyDataSetChanged();
        }
    }

    @Override
    public void itemClick(int id, String tag) {
        dialogNoTitle.cancelDialog();
        try{
            // The tag is the row id that the menu was shown with. A tag that is not a number
            // closes the dialog and does nothing more.
            long rowId = Long.parseLong(tag);
            switch (id){
                case viewId_Edit:
                    mActivity.onCreateOrEditMemorandum(rowId);
                    break;
                case viewId_Delete:
                    // The row id travels on as the prompt's tag. The right button is the delete
                    // action and the left is cancel.
                    mPromptDialog.showDialog(rowId + "", R.string.memorandum_menu_detele_tips,
                            R.string.cancel_text, R.string.delete_text);
                    break;
            }
        }catch (NumberFormatException e){

        }
    }

    @Override
    public void onPromptLeftListener(String tag) {
        mPromptDialog.cancelDialog();
    }

    @Override
    public void onPromptRightListener(String tag) {
        mPromptDialog.cancelDialog();
        try{
            // If the tag cannot be parsed, a delete-failed toast is shown instead of deleting.
            long rowId = Long.parseLong(tag);
            mActivity.onDeleteMemorandum(rowId);
        }catch (NumberFormatException e){
            TeamToast.getToast(mActivity).showToast(R.string.memorandum_detele_ret_failed);
        }
    }

    @Override
    public int getCount() {
        // getItem and getItemId return placeholders. Rows are looked up by position directly from
        // the data.
        return mLogic.getMemorandumData().getMemorandumListSize();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and reused through the holder. The width callback is attached
        // only at inflation.
        if (convertView == null){
            holder =new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.list_memorandum_item, null);
            holder.item_lebel_text = (TextView) convertView.findViewById(R.id.item_lebel_text);
            holder.item_remind_text = (TextView) convertView.findViewById(R.id.item_remind_text);
            holder.item_menu_img = (ImageView) convertView.findViewById(R.id.item_menu_img);
            holder.item_content_text = (MyTextView) convertView.findViewById(R.id.item_content_text);
            holder.item_content_shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);
            holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
            holder.more_pic_layout = (LinearLayout) convertView.findViewById(R.id.pic_include);
            holder.item_location_layout = (LinearLayout) convertView.findViewById(R.id.item_location_layout);
            holder.item_location_text = (TextView) convertView.findViewById(R.id.item_location_text);
            holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
            holder.item_content_text.setCalculateLineCountCallBack(this);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }
        // A fresh listener on each bind captures the current position and root view, so a recycled
        // view acts on the memo it now shows.
        MyListener listener =new MyListener(position, convertView);
        long RowId = mLogic.getMemorandumData().getMemorandumListItem(position);
        MemorandumItem item = mLogic.getMemorandumData().getmMemorandumMap(RowId);
        String lebelStr = item.getLebel();
        holder.item_lebel_text.setText(lebelStr);
        // A blank or whitespace-only label gets the no-label icon.
        if (TextUtils.isEmpty(lebelStr.trim())){
            holder.item_lebel_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.memorandum_item_lebel_no, 0, 0, 0);
        }else{
            holder.item_lebel_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.memorandum_item_lebel_has, 0, 0, 0);
        }

        // INVISIBLE rather than GONE keeps the reminder's space in the row. The reminder is also
        // hidden when isRemind is set but noticeTime is 0 or below.
        if (item.getIsRemind() == 0){
            holder.item_remind_text.setVisibility(View.INVISIBLE);
        }else{
            long noticeTime = item.getNoticeTime();
            if (noticeTime > 0){
                holder.item_remind_text.setVisibility(View.VISIBLE);
                holder.item_remind_text.setText(dateLogic.getRemindTime(noticeTime));
                // The overdue icon is used when the time held by MemorandumNotice is at or past
                // this memo's notice time.
                if (MemorandumNotice.getInstance(mActivity).getNoticeTime() >=noticeTime){
                    holder.item_remind_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.memorandum_item_time_over, 0, 0, 0);
                }else{
                    holder.item_remind_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.memorandum_item_time, 0, 0, 0);
                }
            }else{
                holder.item_remind_text.setVisibility(View.INVISIBLE);
            }
        }
        onShowContent(holder.item_content_text, holder.item_content_shrink, item);
        onShowPic(holder.one_pic_image, holder.more_pic_layout, item, listener);
        String location = item.getLocation();
        // Only the text is hidden; item_location_layout stays clickable.
        if (TextUtils.isEmpty(location.trim())){
            holder.item_location_text.setVisibility(View.GONE);
        }else{
            holder.item_location_text.setVisibility(View.VISIBLE);
            holder.item_location_text.setText(location);
        }
        holder.item_time_text.setText(dateLogic.getUpdateTimeStr(item.getUpdateTime()));
        // Listeners are rebound on every bind, replacing those from the view's previous row.
        holder.item_menu_img.setOnClickListener(listener);
        holder.item_content_shrink.setOnClickListener(listener);
        holder.item_location_layout.setOnClickListener(listener);
        return convertView;
    }

    private void onShowPic(ImageView one_pic_image, LinearLayout more_pic_layout, MemorandumItem item, MyListener listener){
        // With 0 pictures both views are hidden, with 1 the scaled single image is shown, and with
        // 2 or more the 3×3 grid is used.
        int picSize = item.getImageUrls().size();
        if (picSize < 1){
            more_pic_layout.setVisibility(View.GONE);
            one_pic_image.setVisibility(View.GONE);
        }else if(picSize == 1){
            more_pic_layout.setVisibility(View.GONE);
            one_pic_image.setVisibility(View.VISIBLE);
            one_pic_image.setOnClickListener(listener);
            displayOneImage(one_pic_image, item.getImageUrls().get(0).getSmall_pic_url());
        }else{
            one_pic_image.setVisibility(View.GONE);
            more_pic_layout.setVisibility(View.VISIBLE);
            // Nine slots in row-major order. Slots below picSize show picture i, the rest are
            // hidden, and pictures past the ninth are not shown.
            int[] imageIds = {R.id.one_row_one_image,R.id.one_row_twe_image,R.id.one_row_tree_image,
                    R.id.twe_row_one_image,R.id.twe_row_twe_image,R.id.twe_row_tree_image,
                    R.id.tree_row_one_image,R.id.tree_row_twe_image,R.id.tree_row_tree_image};
            for (int i = 0; i < imageIds.length; i ++){
                ImageView image = (ImageView) more_pic_layout.findViewById(imageIds[i]);
                image.setOnClickListener(listener);
                if (i < picSize){
                    image.setVisibility(View.VISIBLE);
                    displayPicImage(image, item.getImageUrls().get(i).getSmall_pic_url());
                }else{
                    image.setTag("");
                    image.setVisibility(View.GONE);
                }
            }
        }
    }

    private void displayPicImage(final ImageView pic_image,String url){
        // Grid thumbnails cross-fade in, and fall back to the default picture when the URL is null
        // or the load fails.
        Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
    }

    private void displayOneImage(final ImageView pic_image, String url){
        // The bitmap is loaded at its original size so that the real dimensions can be read in
        // onResourceReady.
        Glide.with(mActivity).load(url).asBitmap().fallback(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(new BitmapImageViewTarget(pic_image) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // scale the single picture to fit within 400x400
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        float s_w = 400.0f / width;
                        float s_h = 400.0f / height;
                        // The smaller ratio wins. An 800×600 picture gives 0.5 and about 0.667, so
                        // it becomes 400×300. A 200×100 picture gives 2 and 4, so it is enlarged
                        // to 400×200.
                        float s = Math.min(s_w, s_h);
                        // The cast requires the image's parent to be a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
                        params.width = (int) (width * s);
                        params.height = (int) (height * s);
                        pic_image.setLayoutParams(params);
                        pic_image.setImageBitmap(resource);
                    }
                });
    }

    private void onShowContent(MyTextView content, TextView shrink,MemorandumItem item){
        // Reset on each bind, so a recycled row does not keep the previous memo's expand link.
        shrink.setVisibility(View.GONE);
        String str = item.getContent();
        if (TextUtils.isEmpty(str.trim())){
            content.setVisibility(View.GONE);
        }else{
            content.setVisibility(View.VISIBLE);
            if (textWidth > 0){
                int lineCount = item.getLineCount();
                // The measured line count is cached on the item, and a count of 0 or below means
                // it has not been measured. A memo wrapping to 7 lines shows the link and is cut
                // to 5 lines while collapsed.
                if (!TextUtils.isEmpty(str.trim()) && lineCount <= 0){
                    Layout layout =content.createWorkingLayout(str, textWidth);
                    lineCount = layout.getLineCount();
                    item.setLineCount(lineCount);
                }
                if (lineCount > 5){
                    shrink.setVisibility(View.VISIBLE);
                    // Expand state is looked up by row id, so it stays with the memo when views
                    // are recycled.
                    if (getExpandedFlag(item.getRowId())){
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
            }
        }
    }

    private boolean getExpandedFlag(long rowId){
        // An unknown row id is stored as collapsed, so later lookups never return null.
        if (!expandedFlag.containsKey(rowId))
            putExpandedFlag(rowId, false);
        return expandedFlag.get(rowId);
    }

    private void putExpandedFlag(long rowId,boolean isExpanded){
        expandedFlag.put(rowId, isExpanded);
    }


    /**
     * The index is the picture slot from 0 to 8. The gallery receives the memo's full URL list and
     * starts at that index.
     */
    private void onStartShowBig(int index, int position){
        long RowId = mLogic.getMemorandumData().getMemorandumListItem(position);
        MemorandumItem item = mLogic.getMemorandumData().getmMemorandumMap(RowId);
        Intent intent =new Intent(mActivity, ShowBigGalleryActivity.class);
        PicData data = new PicData();
        data.setImageUrls(item.getImageUrls());
        data.setIndex(index);
        Bundle mBundle =new Bundle();
        mBundle.putParcelable("picData", data);
        intent.putExtras(mBundle);
        mActivity.startActivity(intent);
    }

    private class ViewHolder {
        TextView item_lebel_text,item_remind_text,item_content_shrink,item_time_text,item_location_text;
        MyTextView item_content_text;
        ImageView item_menu_img,one_pic_image;
        LinearLayout more_pic_layout,item_location_layout;
    }

    private class MyListener implements View.OnClickListener {

        private int position;
        private View convertView;

        private MyListener(int position,View convertView){
            this.position = position;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The single image and the first grid slot both open picture 0.
                case R.id.one_pic_image:
                case R.id.one_row_one_image:
                    onStartShowBig(0, position);
                    break;
                case R.id.one_row_twe_image:
                    onStartShowBig(1, position);
                    break;
                case R.id.one_row_tree_image:
                    onStartShowBig(2, position);
                    break;
                case R.id.twe_row_one_image:
                    onStartShowBig(3, position);
                    break;
                case R.id.twe_row_twe_image:
                    onStartShowBig(4, position);
                    break;
                case R.id.twe_row_tree_image:
                    onStartShowBig(5, position);
                    break;
                case R.id.tree_row_one_image:
                    onStartShowBig(6, position);
                    break;
                case R.id.tree_row_twe_image:
                    onStartShowBig(7, position);
                    break;
                case R.id.tree_row_tree_image:
                    onStartShowBig(8, position);
                    break;
                case R.id.item_content_shrink:
                    MyTextView content = (MyTextView) convertView.findViewById(R.id.item_content_text);
                    TextView shrink = (TextView) convertView.findViewById(R.id.item_content_shrink);
                    long rowId = mLogic.getMemorandumData().getMemorandumListItem(position);
                    MemorandumItem item = mLogic.getMemorandumData().getmMemorandumMap(rowId);
                    // The flag is flipped before the lines below read it, so the new state drives
                    // maxLines and the link text.
                    putExpandedFlag(rowId, !getExpandedFlag(rowId));
                    content.setText(item.getContent());
                    if (getExpandedFlag(rowId)){
                        content.setMaxLines(Integer.MAX_VALUE);
                        shrink.setText(R.string.content_retract);
                    }else{
                        content.setMaxLines(5);
                        shrink.setText(R.string.content_expand);
                    }
                    // Scrolls to position + 1, which keeps the toggled row in view after its
                    // height changes.
                    mListView.setSelection(position + 1);
                    break;
                case R.id.item_menu_img:
                    rowId = mLogic.getMemorandumData().getMemorandumListItem(position);
                    // The row id string becomes the menu dialog's tag, which comes back to
                    // itemClick.
                    dialogNoTitle.showDialog(rowId + "");
                    break;
                case R.id.item_location_layout:
                    rowId = mLogic.getMemorandumData().getMemorandumListItem(position);
                    item = mLogic.getMemorandumData().getmMemorandumMap(rowId);
                    // A blank longitude opens the editor for the memo instead of the map. If
                    // either coordinate fails to parse, nothing happens.
                    if (!TextUtils.isEmpty(item.getLongitude().trim())) {
                        try {
                            double longitude = Double.parseDouble(item.getLongitude());
                            double latitude = Double.parseDouble(item.getLatitude());
                            String address = item.getLocation();
                            Intent intent = new Intent(mActivity, MapActivity.class);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("addressName", address);
                            mActivity.startActivity(intent);
                        } catch (NumberFormatException e) {

                        }
                    } else {
                        mActivity.onCreateOrEditMemorandum(rowId);
                    }
                    break;
            }
        }
    }
}

/*
 * Builds the rows of the apply detail list from data held by InfoApplyLogic. Row 0 is the apply
 * itself (applicant, department, content fields, note, pictures and a status label), the next rows
 * are its files, and the rest are timeline rows: the submission, each reply, then at most one row
 * naming who still has to approve or confirm. getCount and getItemViewType derive every position
 * from the file list size, the reply list size and getStatusCount, so these must not change mid
 * layout. Blank names are filled from staff data or the user id and written back to the items.
 * PicAdapter feeds the picture grid with square cells.
 */
package com.quadalix.cn.apply.info;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.apply.ApplyLogic;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyReplyItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.MyGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.PictureLogic;

class InfoApplyAdapter extends BaseAdapter {
	/**
	 * getViewTypeCount returns typeCount so ListView recycles each of the three row kinds
	 * separately.
	 */
	private final int typeCount = 3;
	private final int typeInfo = 0;
	private final int typeReply = 1;
	private final int typeFile = 2;

	private InfoApplyActivity mActivity;
	private InfoApplyLogic logic;
	private TeamApplication mApp;
	/**
	 * One picture adapter is shared and refilled each time the info row is bound.
	 */
	private PicAdapter picAdapter;
	
	/**
	 * Square size for every picture cell, computed once in the constructor.
	 */
	private final LinearLayout.LayoutParams params;
	
	private DateLogic dateLogic;
	private FileLogic fileLogic;

	protected InfoApplyAdapter(InfoApplyActivity activity, InfoApplyLogic logic) {
		this.mActivity = activity;
		this.logic = logic;
		mApp = (TeamApplication) activity.getApplication();
		dateLogic = new DateLogic(mApp);
		picAdapter = new PicAdapter();
		fileLogic = new FileLogic();
		PictureLogic mPictureLogic = new PictureLogic();
		// Four columns share the screen width minus 55dp; e.g. on a 1080px screen where 55dp
		// converts to 165px, each cell is (1080 - 165) / 4 = 228px by integer division.
		int numClus = 4;
		int space = mPictureLogic.dip2px(activity, 55);
		int sw = activity.getResources().getDisplayMetrics().widthPixels;
		int ItemWidth = (sw - space) / numClus;
		params = new LinearLayout.LayoutParams(ItemWidth,
				ItemWidth);
	}
	
	// number of pending approver / closer rows shown after the replies
	private int getStatusCount(){

        int status = 0;
        ApplyItem mItem = logic.getApplyData();
		// Approval 0 and approval 1 exclude each other, so the count is only 0 or 1; e.g. approval
		// 1, a closer set and apply status 3 gives 1.
		int approvalStatus = mItem.getApprovalStatus();
		if (approvalStatus == 0) {
			status+=1;
		}
		if (approvalStatus == 1 && mItem.getCloserId() != 0 && mItem.getApplyStatus() == 3) {
			status+=1;
		}
		
		return status;
	}
	

	@Override
	public int getCount() {
		// Example: 2 files, 3 replies and a pending approval give 1 + 2 + 1 + 3 + 1 = 8 rows.
		// Positions 1-2 are files and positions 3-7 are reply type (submitted row, replies, status).
		return 1 + logic.getApplyFileList().size() + 1 + logic.getReplyData().getReplyListSize() + getStatusCount();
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
	public int getItemViewType(int position) {
		// Any position past the info row and the file positions falls through as a timeline row.
		int type = typeReply;
		if (position == 0) {
			type = typeInfo;
		} else if (position >= 1 && position <= logic.getApplyFileList().size()) {
			type = typeFile;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {

		return typeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when there is none to recycle for this type; the holder fills
		// only the fields of that type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case typeInfo:
				convertView = View.inflate(mActivity, R.layout.activity_apply_info_detail_item,
						null);

				holder.apply_userName = (TextView) convertView
						.findViewById(R.id.apply_userName);
				holder.apply_status = (TextView) convertView
						.findViewById(R.id.apply_status);
				holder.apply_departLayout = (LinearLayout) convertView
						.findViewById(R.id.apply_departLayout);
				holder.apply_departName = (TextView) convertView
						.findViewById(R.id.apply_departName);
				holder.apply_info_container = (LinearLayout) convertView
						.findViewById(R.id.apply_info_container);
				holder.apply_notice_title = (TextView) convertView
						.findViewById(R.id.apply_notice_title);
				holder.apply_note_text = (TextView) convertView
						.findViewById(R.id.apply_notice_text);
				holder.apply_pic_layout = (LinearLayout) convertView
						.findViewById(R.id.apply_pic_layout);
				holder.apply_pic_grid = (MyGridView) convertView
						.findViewById(R.id.apply_pic_grid);
				holder.apply_pic_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				break;

			case typeReply:
				convertView = View.inflate(mActivity, R.layout.list_task_progress_item,
						null);

				holder.reply_content = (TextView) convertView
						.findViewById(R.id.task_progress_text);
				holder.replyer_name = (TextView) convertView
						.findViewById(R.id.task_progress_name_text);
				holder.reply_time = (TextView) convertView
						.findViewById(R.id.task_progress_time_text);
				holder.reply_sign_spic = (ImageView) convertView
						.findViewById(R.id.task_progress_sign_spic);
                holder.bottom_line = (ImageView) convertView
                        .findViewById(R.id.bottom_line);

				break;

			case typeFile:
				convertView = View.inflate(mActivity, R.layout.include_file_item,
						null);

				holder.file_layout = (LinearLayout) convertView
						.findViewById(R.id.file_layout);
				holder.file_logo_img = (ImageView) convertView
						.findViewById(R.id.file_logo_img);
				holder.file_name_text = (TextView) convertView
						.findViewById(R.id.file_name_text);
				holder.file_size_text = (TextView) convertView
						.findViewById(R.id.file_size_text);
				// File rows are read-only here: white background and the delete icon hidden.
				holder.file_layout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				convertView.findViewById(R.id.file_delete_img).setVisibility(View.GONE);

				break;
				
			default:
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (getItemViewType(position)) {
		case typeInfo:
			onShowInfo(holder);
			break;

		case typeReply:
            // Offsetting past the info row and the files gives the first timeline row index 0;
            // e.g. with 2 files, position 3 becomes index 0.
            onShowReply(holder , position - 1 - logic.getApplyFileList().size());
			
			// The divider under the last row is hidden, and set visible otherwise because a
			// recycled view keeps the old visibility.
			if(position == getCount() -1){
				holder.bottom_line.setVisibility(View.GONE);
			}else{
				holder.bottom_line.setVisibility(View.VISIBLE);
			}
			break;

		case typeFile:
			// Subtracting 1 skips the info row, so position 1 shows file index 0.
			onShowFile(holder, position - 1);
			break;

		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * Falls back from the stored name to the staff directory, then to the numeric id, and stores
	 * the result on the item so later binds skip the lookup.
	 */
	private void showApplyer(ApplyItem mItem , TextView name_tv){
		
		String applyerName = mItem.getApplyerName();
		if(applyerName == null || applyerName.trim().length() == 0){
			int userId = mItem.getApplyerId();
			StaffItem sItem = mApp.getDepartData().getStaffMap(userId);
			applyerName = sItem.getUserName();
			if(applyerName == null || applyerName.trim().length() == 0){
				applyerName = "" + userId;
			}
			mItem.setApplyerName(applyerName);
		}
		name_tv.setText(applyerName);
	}

	private void onShowInfo(ViewHolder holder) {

		ApplyItem mItem = logic.getApplyData();
		
		showApplyer(mItem , holder.apply_userName);
		
		String departName = mItem.getApplyerDepart();
		if(TextUtils.isEmpty(departName)){
			holder.apply_departLayout.setVisibility(View.GONE);
		}else{
			holder.apply_departLayout.setVisibility(View.VISIBLE);
			holder.apply_departName.setText(departName);
		}

        // Cleared first because the container still holds child views from the previous bind.
        holder.apply_info_container.removeAllViews();
		logic.addInfoChildView(holder.apply_info_container, mItem.getApplyContentJson());

		if (logic.getNoteVisiable()) {
			holder.apply_notice_title.setVisibility(View.VISIBLE);
			holder.apply_note_text.setVisibility(View.VISIBLE);
			
			holder.apply_notice_title.setText(logic.getNoteHint());
			holder.apply_note_text.setText(mItem.getApplyNote());
		} else {
			holder.apply_note_text.setVisibility(View.GONE);
			holder.apply_notice_title.setVisibility(View.GONE);
		}
		if(mItem.getApplyPicList().size() > 0){
			holder.apply_pic_layout.setVisibility(View.VISIBLE);
			picAdapter.setPicList(mItem.getApplyPicList());
			holder.apply_pic_grid.setAdapter(picAdapter);
			// The listener reads the picture list from the grid's adapter at click time.
			holder.apply_pic_grid.setOnItemClickListener(new MyPicItemListener());
		}else{
			holder.apply_pic_layout.setVisibility(View.GONE);
		}

		// arr[0] is the status text resource and arr[1] the drawable drawn before the label.
		int[] arr = getStatusResId(mItem);
        holder.apply_status.setText(arr[0]);
        holder.apply_status.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);
	}

	private void onShowFile(ViewHolder holder, int idx) {
		
		FileItemData data = logic.getApplyFileData(idx);
		int fileType = data.getFileType();
		// File types 0 to 3 get the four document icons; any other value gets the generic icon.
		switch (fileType) {
        case 0:
            holder.file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
            break;

        case 1:
            holder.file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
            break;

        case 2:
            holder.file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
            break;

        case 3:
            holder.file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
            break;

        default:
            holder.file_logo_img.setImageResource(R.drawable.file_type_logo_other);
            break;
        }
        holder.file_name_text.setText(data.getFileName());
        holder.file_size_text.setText(fileLogic.getFormetFileSize(data.getFileSize()));
        // A new listener captures this row's file, replacing the one left on a recycled view.
        holder.file_layout.setOnClickListener(new FileListener(data));
        
	}
	
	/**
	 * Status 0 and 3 both show as in progress, with the actionable text only for the approver (0)
	 * or closer (3) who isn't copy-only; e.g. status 3, closerId equal to my id and isOnlyCopy
	 * false gives apply_status_confirm. Unknown statuses look like status 0 for a bystander.
	 */
	private int[] getStatusResId(ApplyItem applyItem){
		
		int status = applyItem.getApplyStatus();
		int myId = mApp.getUserInfo().getUserId();
		int[] arr = new int[2];
        switch (status) {
            case 0:
                if (applyItem.getApprovalId() == myId && !logic.isOnlyCopy()) {
                    arr[0] = R.string.apply_status_approval;
                } else {
                    arr[0] = R.string.apply_status_approvaling;
                }
                arr[1] = R.drawable.apply_ing;
                break;

            case 1:
                arr[0] = R.string.apply_status_ok;
                arr[1] = R.drawable.apply_ok;
                break;

            case 2:
                arr[0] = R.string.apply_status_back;
                arr[1] = R.drawable.apply_no;
                break;

            case 3:
                if(applyItem.getCloserId() == myId && !logic.isOnlyCopy()){
                    arr[0] = R.string.apply_status_confirm;
                }else{
                    arr[0] = R.string.apply_status_confirming;
                }
                arr[1] = R.drawable.apply_ing;
                break;

            default:
                arr[0] = R.string.apply_status_approvaling;
                arr[1] = R.drawable.apply_ing;
                break;
        }
		
		return arr;
	}

	private void onShowReply(ViewHolder holder, int index) {
		String userName = null;
		StaffItem sItem = null;
		// Index 0 is the submission row, built from the apply itself. Index n (1 <= n <= reply list
		// size) shows reply list entry n - 1. Higher indexes are the pending status row.
		if (index == 0) {
			ApplyItem mItem = logic.getApplyData();
            showApplyer(mItem , holder.replyer_name);
			holder.reply_content.setText("\u63d0\u4ea4\u7533\u8bf7");

            // Time is shown relative to the app's current time, from the apply's creation time.
            String timeStr = ApplyLogic.getReplyTime(dateLogic, mItem.getCreate_time(), mApp.getCurrSystermTime());
			holder.reply_time.setText(timeStr);
			holder.reply_sign_spic.setVisibility(View.GONE);
		} else if (index <= logic.getReplyData().getReplyListSize()) {
			// The reply list holds ids; the item itself comes from the reply map.
			long _id = logic.getReplyData().getReplyListItem(index - 1);
			ApplyReplyItem rItem = logic.getReplyData().getReplyMap(_id);
			holder.reply_content.setText(rItem.getReplyContent());
			
			userName = rItem.getReplyUserName();
			if(userName == null || userName.trim().length() == 0){
				int userId = rItem.getReplyUserId();
				sItem = mApp.getDepartData().getStaffMap(userId);
				userName = sItem.getUserName();
				if(userName == null || userName.trim().length() == 0){
					userName = "" + userId;
				}
				rItem.setReplyUserName(userName);
			}
            holder.replyer_name.setText(userName);

            String timeStr = ApplyLogic.getReplyTime(dateLogic, rItem.getReplyTime(), mApp.getCurrSystermTime());
			holder.reply_time.setText(timeStr);
			// An empty signature hides the image and blanks its tag; otherwise Glide loads the
			// signature picture.
			if (TextUtils.isEmpty(rItem.getSign_spic())) {
				holder.reply_sign_spic.setVisibility(View.GONE);
				holder.reply_sign_spic.setTag("");
			} else {
				holder.reply_sign_spic.setVisibility(View.VISIBLE);
                displayImage(holder.reply_sign_spic, rItem.getSign_spic());
			}
		} else {
			// Cleared because a recycled reply view may still hold a reply's text or signature.
			holder.reply_content.setText("");
			holder.reply_sign_spic.setVisibility(View.GONE);
			ApplyItem mItem = logic.getApplyData();
			int approvalStatus = mItem.getApprovalStatus();
			// idx_ 0 with approval still 0 is the approver row; every other case falls to the
			// closer row.
			int idx_ = index - 1 - logic.getReplyData().getReplyListSize();
            if (idx_ == 0 && approvalStatus == 0) {
				String approvalName = mItem.getApprovalName();
				if(approvalName == null || approvalName.trim().length() == 0){
					
					int userId = mItem.getApprovalId();
					sItem = mApp.getDepartData().getStaffMap(userId);
					approvalName = sItem.getUserName();
					if(approvalName == null || approvalName.trim().length() == 0){
						approvalName = "" + userId;
					}
					mItem.setApprovalName(approvalName);
				}
				holder.replyer_name.setText(approvalName);
				// The time slot carries the status text: actionable for the approver who isn't
				// copy-only, waiting for everyone else.
				if(mItem.getApprovalId() == mApp.getUserInfo().getUserId() && !logic.isOnlyCopy()){
					holder.reply_time.setText(R.string.apply_status_approval);
				}else{
					holder.reply_time.setText(R.string.apply_status_approvaling);
				}
			} else {
				String closerName = mItem.getCloserName();
				if(closerName == null || closerName.trim().length() == 0){
					int userId = mItem.getCloserId();
					sItem = mApp.getDepartData().getStaffMap(userId);
					closerName = sItem.getUserName();
					if(closerName == null || closerName.trim().length() == 0){
						closerName = "" + userId;
					}
                    mItem.setCloserName(closerName);
				}
				holder.replyer_name.setText(closerName);
				// Same rule as for the approver, applied to the closer.
				if(mItem.getCloserId() == mApp.getUserInfo().getUserId() && !logic.isOnlyCopy()){
					holder.reply_time.setText(R.string.apply_status_confirm);
				}else{
					holder.reply_time.setText(R.string.apply_status_confirming);
				}
			}
		}
	}

	private void displayImage(ImageView item_pic_image, String url) {
        // Glide keeps the source image in its disk cache; unlike displayPicImage, no placeholder
        // is shown.
        Glide.with(mActivity).load(url).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(item_pic_image);
	}

    private void displayPicImage(ImageView item_pic_image, String url){
        // The default picture shows while loading, for a null url and on failure.
        Glide.with(mActivity).load(url)
                .fallback(R.drawable.pic_down_default)
                .placeholder(R.drawable.pic_down_default)
                .error(R.drawable.pic_down_default).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(item_pic_image);
    }



	/**
	 * Holds the views of one row type; fields for the other two types stay null.
	 */
	private class ViewHolder {

		LinearLayout apply_departLayout;
		TextView apply_userName;
		TextView apply_status;
		TextView apply_departName;
		LinearLayout apply_info_container;
		TextView apply_notice_title;
		TextView apply_note_text;
		LinearLayout apply_pic_layout;
		MyGridView apply_pic_grid;

		TextView replyer_name;
		TextView reply_time;
		TextView reply_content;
		ImageView reply_sign_spic;
        ImageView bottom_line;

        LinearLayout file_layout;
        ImageView file_logo_img;
        TextView file_name_text;
        TextView file_size_text;
	}
    
    /**
     * Opens FileRecvCheck with the file's path, size and name as extras.
     */
    class FileListener implements View.OnClickListener{
    	
    	private FileItemData data;
    	
    	FileListener(FileItemData data){
    		this.data = data;
    	}

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(mActivity, FileRecvCheck.class);
            intent.putExtra("File_url", data.getFilePath());
            intent.putExtra("File_size", data.getFileSize());
            intent.putExtra("File_name", data.getFileName());
            mActivity.startActivity(intent);
		}
    	
    }
	
	class MyPicItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid's adapter is picAdapter, so the position indexes the same list the tapped
			// cell came from.
			ArrayList<ImageUrlItem> list = ((PicAdapter)parent.getAdapter()).getPicList();
			startActivity(list, position);
		}
		
		/**
		 * Wraps the urls and tapped index in a PicData parcel under "picData" for
		 * ShowBigGalleryActivity.
		 */
		private void startActivity(ArrayList<ImageUrlItem> imageUrls,
									int index) {
        	Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
        	PicData data = new PicData();
        	data.setImageUrls(imageUrls);
        	data.setIndex(index);
        	Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", data);
			intent.putExtras(mBundle);
        	mActivity.startActivity(intent);
        }
	}
	
	class PicViewHolder{
		ImageView pic_image;
	}
	
	class PicAdapter extends BaseAdapter{
		
		private ArrayList<ImageUrlItem> applyPicList;

        private PicAdapter(){

            applyPicList = new ArrayList<>();
        }
		
		/**
		 * Copies the items into this adapter's own list, so later changes to the caller's list
		 * don't show until the next call.
		 */
		public void setPicList(ArrayList<ImageUrlItem> applyPicList){
			this.applyPicList.clear();
			this.applyPicList.addAll(applyPicList);
		}
		
		/**
		 * Returns the internal list itself, not a copy.
		 */
		public ArrayList<ImageUrlItem> getPicList(){
			return applyPicList;
		}

		@Override
		public int getCount() {
			return applyPicList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			PicViewHolder holder;
			if (convertView == null) {
				holder = new PicViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.gallery_work_pic_item, null);

				holder.pic_image = (ImageView) convertView
						.findViewById(R.id.pic_data_image);
				// Every cell uses the shared square params from the constructor.
				holder.pic_image.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (PicViewHolder) convertView.getTag();
			}
			
			ImageUrlItem item = applyPicList.get(position);
			// Grid cells load the small picture url.
			displayPicImage(holder.pic_image, item.getSmall_pic_url());

			return convertView;
		}
		
	}


}

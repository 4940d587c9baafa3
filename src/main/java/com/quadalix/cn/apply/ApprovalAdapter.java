/*
 * Fills a list with application rows taken from the shared application object's apply data,
 * filtered by list kind 2 and the current model type. Each row is found in two steps: the position
 * gives a row id, and the row id gives an ApplyItem that supplies the template name, applicant,
 * status, update time and read flag. The owning ApprovalFragment changes the filter through
 * onSift, which redraws the list and has the fragment update its empty-state view. The applicant's
 * avatar and fallback name come from the department staff data.
 */
package com.quadalix.cn.apply;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;

class ApprovalAdapter extends BaseAdapter {
	
	private ApprovalFragment mFragment;
	private TeamApplication mApp;
	private DateLogic mLogic;
	
	/**
	 * Current filter. It starts at 0, so a first onSift with 0 changes nothing and does not
	 * trigger a redraw.
	 */
	private int modelType;
	
	protected ApprovalAdapter(ApprovalFragment fragment){
		mFragment = fragment;
		mApp =  (TeamApplication) fragment.getActivity().getApplication();
		mLogic = new DateLogic(mApp);
	}
	
	/**
	 * Redraws only when the type really changes. The fragment's empty-state check runs after
	 * notifyDataSetChanged, so it reads the count for the new filter.
	 */
	protected void onSift(int modelType){
		if(this.modelType != modelType){
			this.modelType = modelType;
			this.notifyDataSetChanged();
			mFragment.showNoRet();
		}
	}
	
	protected int getModelType(){
		return modelType;
	}

	@Override
	public int getCount() {
		// The count is read from the shared data on every call, so a removal made by the fragment
		// shows up at the next notify without the adapter holding a copy.
		return mApp.getApplyData().getDataSize(2, modelType);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mFragment.getActivity(), R.layout.activity_apply_list_item, null);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			holder.newly_flag = (ImageView) convertView.findViewById(R.id.newly_flag);
			holder.item_type_text = (TextView) convertView.findViewById(R.id.item_type_text);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_state_text = (TextView) convertView.findViewById(R.id.item_state_text);
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both lines are set in each branch because row views are recycled, and a view that was
		// last before may be reused in the middle. With a count of 3, only position 2 shows the
		// bottom line.
		if(position == getCount() - 1){
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else{
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		long rowId = mApp.getApplyData().getDataListItem(2, modelType, position);
		ApplyItem applyItem = mApp.getApplyData().getItemMap(rowId);
		
		ModelData modelData = ApplyModel.getIntence().getModelData(applyItem.getModelType());
		holder.item_type_text.setText(modelData.getModelName());
		
		String name = applyItem.getApplyerName();
		int userId = applyItem.getApplyerId();
		StaffItem sItem = mApp.getDepartData().getStaffMap(userId);
		// The name falls back from the stored applicant name to the staff name, then to the user
		// id as text, so user 57 becomes "57". The result is written back into the item, and later
		// redraws skip the lookup.
		if(name == null || name.trim().length() == 0){
			name = sItem.getUserName();
			if(name == null || name.trim().length() == 0){
				name = "" + userId;
			}
			applyItem.setApplyerName(name);
		}
		
		displayImage(holder.item_pic_image, sItem.getUserUrl(), position);
		
		holder.item_name_text.setText("申请人:" + name);
		
		int[] arr = getStatusResId(applyItem);
		holder.item_state_text.setText(arr[0]);
		holder.item_state_text.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);
		// DateLogic formats the update time against the app's system time rather than the device
		// clock.
		holder.item_time_text.setText(mLogic.onDateTime(applyItem.getUpdate_time(), mApp.getSystermTime()));
		
		// INVISIBLE keeps the flag's space in the layout, so the row keeps the same layout whether
		// it is read or unread.
		if(applyItem.getIsRead() == 0){
			holder.newly_flag.setVisibility(View.VISIBLE);
		}else{
			holder.newly_flag.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	private void displayImage(ImageView item_pic_image, String url, int position) {
		// The same default avatar is shown for a null url, while loading and on failure. The
		// source image is cached on disk and drawn with rounded corners.
		Glide.with(mFragment)
		.load(url)
		.fallback(R.drawable.user_head_default)
		.placeholder(R.drawable.user_head_default)
		.error(R.drawable.user_head_default)
		.crossFade()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
		.into(item_pic_image);
	}
	
	// returns {status text resource, status icon resource}
	private int[] getStatusResId(ApplyItem applyItem){
		int status = applyItem.getApplyStatus();
		// The current user's id chooses between two text resources in cases 0 and 3: one when this
		// user is the approver or closer, the other when someone else is.
		int myId = mApp.getUserInfo().getUserId();
		
		int[] arr = new int[2];
		
		switch (status) {
		case 0: // awaiting approval
			if(applyItem.getApprovalId() == myId){
				arr[0] = R.string.apply_status_approval;
			}else{
				arr[0] = R.string.apply_status_approvaling;
			}
			arr[1] = R.drawable.apply_ing;
			break;
		case 1: // approved
			arr[0] = R.string.apply_status_ok;
			arr[1] = R.drawable.apply_ok;
			break;
		case 2: // sent back
			arr[0] = R.string.apply_status_back;
			arr[1] = R.drawable.apply_no;
			break;
		case 3: // awaiting confirmation
			if(applyItem.getCloserId() == myId){
				arr[0] = R.string.apply_status_confirm;
			}else{
				arr[0] = R.string.apply_status_confirming;
			}
			arr[1] = R.drawable.apply_ing;
			break;
		// Any status value not listed gets the same text and icon as a pending item viewed by
		// someone other than its approver.
		default:
			arr[0] = R.string.apply_status_approvaling;
			arr[1] = R.drawable.apply_ing;
			break;
		}
		
		return arr;
	}

	/**
	 * Stored in each row view's tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView item_pic_image, item_margin_line, item_bottom_line, newly_flag;
		TextView item_type_text, item_name_text, item_state_text, item_time_text;
	}
}

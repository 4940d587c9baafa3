package com.quadalix.cn.apply;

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

/**
 * Lists the rows of apply list 1 for the current modelType. It holds no rows itself: every call
 * reads through mApp.getApplyData(), so changes there show after notifyDataSetChanged().
 */
class ApplyAdapter extends BaseAdapter {

	private TeamApplication mApp;
	private ApplyFragment mFragment;
	private DateLogic mLogic;
	
	private int modelType;

	protected ApplyAdapter(ApplyFragment fragment) {
		mFragment = fragment;
		mApp = (TeamApplication) fragment.getActivity().getApplication();
		// Starts at -1 so the first onSift() with any other type differs and triggers a refresh.
		modelType = -1;
		mLogic = new DateLogic(mApp);
	}
	
	/**
	 * Refreshes only when the type actually changes. Picking the same type again does nothing,
	 * including the empty-state update.
	 */
	protected void onSift(int modelType) {
		if (this.modelType != modelType) {
			this.modelType = modelType;
			notifyDataSetChanged();
			mFragment.showNoRet();
		}
	}

	protected int getModelType() {
		return modelType;
	}

	@Override
	public int getCount() {
		return mApp.getApplyData().getDataSize(1 ,modelType);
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
		ViewHolder holder = null;
		// Rows are recycled with the holder kept in the tag. Each view state below is therefore
		// set in both branches, or a reused row would keep its previous row's state.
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

		// Only the last row shows the full bottom line instead of the indented margin line.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		// The position maps to a row id within list 1 of the current type, and the row id maps to
		// the item.
		long rowId = mApp.getApplyData().getDataListItem(1,modelType, position);
		ApplyItem applyItem = mApp.getApplyData().getItemMap(rowId);
		ModelData modelData = ApplyModel.getIntence().getModelData(applyItem.getModelType());

		holder.item_type_text.setText(modelData.getModelName());
		String hearUrl;
		// With approval status 1 and a non-zero closer id, the row shows the closer; otherwise it
		// shows the approver.
		if (applyItem.getApprovalStatus() == 1 && applyItem.getCloserId() != 0) {
			int userId = applyItem.getCloserId();
			StaffItem sItem = mApp.getDepartData().getStaffMap(userId);
			String closerName = applyItem.getCloserName();
			// Name fallback order is the stored name, then the staff name, then the numeric id
			// (1024 becomes "1024"). The resolved name is written back, so later binds skip the
			// lookup.
			if (closerName == null || closerName.trim().length() == 0) {
				closerName = sItem.getUserName();
				if (closerName == null || closerName.trim().length() == 0) {
					closerName = userId + "";
				}
				applyItem.setCloserName(closerName);
			}
			hearUrl = sItem.getUserUrl();
			holder.item_name_text.setText("核对人:"+closerName);
		} else {
			int userId = applyItem.getApprovalId();
			String approvalName = applyItem.getApprovalName();
			StaffItem sItem = mApp.getDepartData().getStaffMap(userId);
			if (approvalName == null || approvalName.trim().length() == 0) {
				approvalName = sItem.getUserName();
				if (approvalName == null || approvalName.trim().length() == 0) {
					approvalName = userId + "";
				}
				applyItem.setApprovalName(approvalName);
			}
			holder.item_name_text.setText("审批人:"+approvalName);
			hearUrl = sItem.getUserUrl();
		}

		// arr[0] is the status text resource and arr[1] is its left drawable.
		int [] arr = getStatusResId(applyItem);
		holder.item_state_text.setText(arr[0]);
		holder.item_state_text.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);
		// Times are shown relative to the application's system time, not the device clock.
		holder.item_time_text.setText(mLogic.onDateTime(applyItem.getUpdate_time(), mApp.getSystermTime()));
		displayImage(holder.item_pic_image, hearUrl, position);

		// INVISIBLE rather than GONE keeps the flag's space, so read and unread rows line up.
		if (applyItem.getIsRead() == 0) {
			holder.newly_flag.setVisibility(View.VISIBLE);
		} else {
			holder.newly_flag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private void displayImage(ImageView item_pic_image,String url ,int position) {
		// The default head is shown for a null url, while loading, and on error. SOURCE caches the
		// original download.
		Glide.with(mFragment).load(url).fallback(R.drawable.user_head_default).placeholder(R.drawable.user_head_default).error(R.drawable.user_head_default)
				.crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0)).into(item_pic_image);
	}

	/**
	 * Maps the apply status to a text/icon pair. Any unknown status is shown the same as 0.
	 */
	private int [] getStatusResId(ApplyItem applyItem) {
		int status = applyItem.getApplyStatus();
		int[] arr = new int[2];
		switch (status) {
			case 0:
				arr[0] = R.string.apply_status_approvaling;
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
				arr[0] = R.string.apply_status_confirming;
				arr[1] = R.drawable.apply_ing;
				break;
			default:
				arr[0] = R.string.apply_status_approvaling;
				arr[1] = R.drawable.apply_ing;
				break;
		}
		return arr;
	}

	class ViewHolder {
		ImageView  item_pic_image;
		ImageView  newly_flag;
		TextView   item_type_text;
		TextView   item_name_text;
		TextView   item_state_text;
		TextView   item_time_text;
		ImageView  item_margin_line;
		ImageView  item_bottom_line;
	}
}

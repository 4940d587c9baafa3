/*
 * Shows the records held by SignManageLogic as an expandable list, one group per check status that
 * has records, asking the logic for groups and children on every call instead of keeping its own
 * copy. Row taps go back to the logic for selection or to the activity for changing a checked
 * record. The new state appears only after the logic asks for a redraw through the activity.
 * Tapping a picture opens the full-size gallery with that one picture.
 */
package com.quadalix.cn.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.IphoneTreeHeaderInterface;
import com.quadalix.view.IphoneTreeView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * The day's clock-in records in their check-status groups. A record not checked yet can be
 * selected; a checked one can be moved to the other status.
 */
public class SignManageAdapter extends BaseExpandableListAdapter implements IphoneTreeHeaderInterface {

	private SignManageActivity mActivity;
	private SignManageLogic mLogic;
	private IphoneTreeView mListView;
	private TeamApplication mApp;
	private DateLogic mDateLogic;

	public SignManageAdapter(SignManageActivity mActivity, SignManageLogic mLogic, IphoneTreeView mListView) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mListView = mListView;
		mApp = (TeamApplication) mActivity.getApplication();
		mDateLogic = new DateLogic(mActivity);
	}

	/**
	 * how 0: the records changed, all groups are opened; other values only redraw.
	 */
	protected void onNotifyDataSetChanged(int how) {
		// Groups and children are read live from the logic, so redrawing alone picks up any
		// change.
		notifyDataSetChanged();
		// Groups of an expandable list start collapsed after a rebuild, so how 0 opens each one
		// again; selection changes pass other values and leave collapsed groups as they are.
		if (how == 0) {
			for (int i = 0; i < getGroupCount(); i++) {
				mListView.expandGroup(i);
			}
		}
	}

	protected void opreateAll() {
		mLogic.onSelectAll();
	}

	protected int getNotAuditCount() {
		return mLogic.getNotAuditCount();
	}

	@Override
	public int getGroupCount() {
		return mLogic.getGroupSize();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getChildList filters all records afresh on each call, so this count matches what
		// getChildView indexes.
		return mLogic.getChildList(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Rows read their data from the logic by position, so no group or child objects are handed
		// out.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the groups are rebuilt, so they are not
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.list_sign_manage_group, null);
		}
		TextView group_name_text = (TextView) convertView.findViewById(R.id.group_name_text);
		// The label is the status name followed by the record count in full-width brackets; a
		// group of 3 records ends in （3）.
		group_name_text.setText(mLogic.getStatusText(mLogic.getGroupStatus(groupPosition)) + "（"
				+ getChildrenCount(groupPosition) + "）");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_sign_manage_child, null);
			holder.child_select_image = (ImageView) convertView.findViewById(R.id.child_select_image);
			holder.child_pic_image = (ImageView) convertView.findViewById(R.id.child_pic_image);
			holder.child_name_text = (TextView) convertView.findViewById(R.id.child_name_text);
			holder.child_type_text = (TextView) convertView.findViewById(R.id.child_type_text);
			holder.child_addr_text = (TextView) convertView.findViewById(R.id.child_addr_text);
			holder.child_handle_text = (TextView) convertView.findViewById(R.id.child_handle_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is the same lookup as getChildrenCount, so childPosition is always within the
		// filtered list.
		final SignManageItem item = mLogic.getChildList(groupPosition).get(childPosition);

		StaffItem staff = mApp.getDepartData().getStaffMap(item.getUserId());
		// Falls back to the numeric user id when the staff member is not in the department data.
		holder.child_name_text.setText(staff != null ? staff.getUserName() : item.getUserId() + "");
		String type = mActivity.getString(item.getSignedType() == 1 ? R.string.work_sign_in : R.string.work_sign_out);
		// sign_time is in seconds, hence the multiplication by 1000L; a zero time shows the type
		// alone.
		if (item.getSignTime() > 0) {
			type = type + "  " + mDateLogic.getDate(item.getSignTime() * 1000L, "HH:mm");
		}
		holder.child_type_text.setText(type);
		holder.child_addr_text.setText(item.getAddr());

		Glide.with(mActivity).load(item.getSmallPic()).placeholder(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(holder.child_pic_image);
		// Listeners are set on every bind because a recycled row would otherwise act on the record
		// it showed before.
		holder.child_pic_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowBig(item);
			}
		});

		// A one-element id list lets a single checked record go through the same batch path as a
		// selection.
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(item.getSignId());
		switch (item.getCheckStatus()) {
		// Not checked: only the select mark shows, and tapping it toggles this id in the logic's
		// selection.
		case 0:
			holder.child_select_image.setVisibility(View.VISIBLE);
			holder.child_select_image.setImageResource(mLogic.isSelected(item.getSignId()) ? R.drawable.selected_logo
					: R.drawable.not_selected_logo);
			holder.child_select_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLogic.onSelect(item.getSignId());
				}
			});
			holder.child_handle_text.setVisibility(View.GONE);
			break;
		// Normal: the button marks this record abnormal.
		case 1:
			holder.child_select_image.setVisibility(View.GONE);
			holder.child_handle_text.setVisibility(View.VISIBLE);
			holder.child_handle_text.setText(R.string.work_sign_flag_error);
			holder.child_handle_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.checkOkToError(ids);
				}
			});
			break;
		// Abnormal or any other status: the button marks the record normal.
		default:
			holder.child_select_image.setVisibility(View.GONE);
			holder.child_handle_text.setVisibility(View.VISIBLE);
			holder.child_handle_text.setText(R.string.work_sign_flag_ok);
			holder.child_handle_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.checkErrorToOk(ids);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Wraps the record's two urls into a one-picture PicData at index 0 and passes it as a
	 * parcelable extra to the gallery activity.
	 */
	private void onShowBig(SignManageItem item) {
		ArrayList<ImageUrlItem> urls = new ArrayList<ImageUrlItem>();
		ImageUrlItem url = new ImageUrlItem();
		url.setSmall_pic_url(item.getSmallPic());
		url.setBig_pic_url(item.getBigPic());
		urls.add(url);
		PicData data = new PicData();
		data.setImageUrls(urls);
		data.setIndex(0);
		Bundle bundle = new Bundle();
		bundle.putParcelable("picData", data);
		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are handled by their own clickable views, not by list item clicks.
		return false;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// No pinned group header is shown, so the remaining header callbacks do nothing.
		return PINNED_HEADER_GONE;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
	}

	@Override
	public void onTitleViewClick(int groupPosition, int status) {
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		return 0;
	}

	private class ViewHolder {
		ImageView child_select_image, child_pic_image;
		TextView child_name_text, child_type_text, child_addr_text, child_handle_text;
	}
}

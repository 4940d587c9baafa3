/*
 * Binds reply messages and one optional "more" row to a list, reading all data from
 * NewlyReplyLogic. The row count is the number of messages, plus one when the logic reports
 * earlier records. Message rows show the replyer's name, content, time and avatar. The footer row
 * shows either a text or a progress bar, depending on a load-more flag that the activity sets.
 */
package com.quadalix.cn.report.newlyreply;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;

public class NewlyReplyAdapter extends BaseAdapter {

	/**
	 * The two row kinds returned by getItemViewType, and their count for getViewTypeCount.
	 */
	private final int type_msg = 0;
	private final int type_more = 1;
	private final int type_count = 2;

	private TeamApplication mApp;
	private NewlyReplyActivity mActivity;
	private NewlyReplyLogic mLogic;

	private DateLogic mDateLogic;

	private boolean isLoadMore;

	public NewlyReplyAdapter(NewlyReplyActivity mActivity, NewlyReplyLogic mLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mApp = (TeamApplication) mActivity.getApplication();

		mDateLogic = new DateLogic(mApp);
	}

	/**
	 * Redraws right away so the footer switches between its text and its progress bar.
	 */
	public void setLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = mLogic.getNewlyMsgSize();
		if (mLogic.getEarlyRecordNum() > 0) {
			size += 1;
		}
		return size;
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
		// Any position at or past the message count is the "more" row; for example, with 5
		// messages, position 5 is the footer.
		if (position < mLogic.getNewlyMsgSize()) {
			return type_msg;
		} else {
			return type_more;
		}

	}

	@Override
	public int getViewTypeCount() {
		return type_count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Because two view types are declared, the list only hands back a recycled view of the
		// same type, so a reused holder has the fields for this row's type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
				case type_msg:
					convertView = View.inflate(mActivity, R.layout.list_new_daily_item, null);

					holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
					holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
					holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
					holder.item_content_text = (TextView) convertView.findViewById(R.id.item_content_text);
					break;
				case type_more:
					convertView = View.inflate(mActivity, R.layout.list_new_daily_item_more, null);
					holder.footer_tv = (TextView) convertView.findViewById(R.id.footer_tv);
					holder.footer_bar = (ProgressBar) convertView.findViewById(R.id.footer_bar);
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
			case type_msg:
				ReportReplyItem mItem = mLogic.getReplyItem(position);
				StaffItem mStaffItem = mApp.getDepartData().getStaffMap(mItem.getReplyerId());

				String replyerName = mItem.getReplyerName();
				// If the reply has no name, the staff's user name is used, then the user id as
				// text. The result is stored on the item so the lookup is skipped next time.
				if (replyerName == null || replyerName.trim().length() == 0) {
					replyerName = mStaffItem.getUserName();
					if (replyerName == null || replyerName.trim().length() == 0 ) {
						replyerName = "" + mStaffItem.getUserId();
					}
					mItem.setReplyerName(replyerName);
				}
				holder.item_name_text.setText(replyerName);

				// The formatted content is built once from the raw reply text and cached on the
				// item.
				CharSequence contentCS = mItem.getReplyContentCS();
				if (contentCS == null) {
					contentCS = SendReplyLogic.getReplyShowContent(mApp ,mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				holder.item_content_text.setText(contentCS);

				// Reply time is in seconds and is multiplied by 1000 to get milliseconds; for
				// example, 60 becomes 60000.
				holder.item_time_text.setText(mDateLogic.getDate(mItem.getReplyTime() * 1000L, "MM月dd日  HH:mm"));

				displayImage(holder.item_pic_image, mStaffItem.getUserUrl());
				break;
			case type_more:
				if (isLoadMore) {
					holder.footer_tv.setVisibility(View.INVISIBLE);
					holder.footer_bar.setVisibility(View.VISIBLE);
				} else {
					holder.footer_tv.setVisibility(View.VISIBLE);
					holder.footer_bar.setVisibility(View.GONE);
				}
				break;
		}
		return convertView;
	}
	private void displayImage(ImageView pic_image, String url) {
		// The default head image is shown while loading, when the URL is null and when loading
		// fails. The picture gets rounded corners, and the source data is kept in the disk cache.
		Glide.with(mActivity)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Holds only the views of one row type; the fields for the other type stay null.
	 */
	private class ViewHolder {
		ImageView item_pic_image;
		TextView item_time_text;
		TextView item_name_text;
		TextView item_content_text;
		TextView footer_tv;
		ProgressBar footer_bar;
	}

}

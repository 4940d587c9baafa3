/*
 * Adapter that draws each newly received reply as a row with avatar, name, content and time. Rows
 * are recycled through a ViewHolder kept in the view tag. The display name and formatted content
 * are worked out once and cached back onto the reply item.
 */
package com.quadalix.cn.customer.business.progress;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

class BusProgressNewlyReplyAdapter extends BaseAdapter {

	private BusProgressNewlyReply mActivity;
	private BusProgressNewlyReplyLogic mLogic;
	private TeamApplication mApp;
	private DateLogic mDateLogic;

	protected BusProgressNewlyReplyAdapter(BusProgressNewlyReply activity, BusProgressNewlyReplyLogic mLogic) {
		this.mActivity = activity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) activity.getApplication();
		mDateLogic = new DateLogic(activity);
	}

	@Override
	public int getCount() {
		// The row count comes from the logic. getItem and getItemId return fixed values.
		return mLogic.getNewlyMsgSize();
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
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A new row is inflated and its views looked up once; recycled rows reuse the holder from
		// their tag.
		if (converView == null) {
			mViewHolder = new ViewHolder();
			converView = View.inflate(mActivity, R.layout.list_new_daily_item, null);
			mViewHolder.item_pic_image = (ImageView) converView.findViewById(R.id.item_pic_image);
			mViewHolder.item_time_text = (TextView) converView.findViewById(R.id.item_time_text);
			mViewHolder.item_name_text = (TextView) converView.findViewById(R.id.item_name_text);
			mViewHolder.item_content_text = (TextView) converView.findViewById(R.id.item_content_text);
			converView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) converView.getTag();
		}
		// The position goes straight to getReplyItem. The replyer id picks the staff entry used
		// for the name fallback and the avatar URL.
		ReportReplyItem mItem = mLogic.getReplyItem(position);
		StaffItem mStaffItem = mApp.getDepartData().getStaffMap(mItem.getReplyerId());

		String replyerName = mItem.getReplyerName();
		// The name falls back from the reply's own name, to the staff user name, to the staff user
		// id as text. The chosen name is written back so later binds skip the lookup.
		if (replyerName == null || replyerName.trim().length() == 0) {
			replyerName = mStaffItem.getUserName();
			if (replyerName == null || replyerName.trim().length() == 0) {
				replyerName = "" + mStaffItem.getUserId();
			}
			mItem.setReplyerName(replyerName);
		}
		mViewHolder.item_name_text.setText(replyerName);
		CharSequence contentCS = mItem.getReplyContentCS();
		if (contentCS == null) {
			contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
			mItem.setReplyContentCS(contentCS);
		}
		mViewHolder.item_content_text.setText(contentCS);
		// Reply time is in seconds. The long literal makes the product 64-bit, because 3,000,000
		// seconds times 1000 is 3,000,000,000, past the int maximum of 2,147,483,647.
		mViewHolder.item_time_text.setText(mDateLogic.getDate(mItem.getReplyTime() * 1000l, "MM月dd日  HH:mm"));
		displayImage(mViewHolder.item_pic_image, mStaffItem.getUserUrl());
		return converView;
	}

	private void displayImage(ImageView item_pic_image, String url) {
		// The same default head image covers loading, a null URL and a failed load.
		Glide.with(mActivity).load(url)
				// 占位
				.placeholder(R.drawable.user_head_default)
				// 地址为空时的图
				.fallback(R.drawable.user_head_default)
				// 设置错误图片
				.error(R.drawable.user_head_default)
				// 设置渐入渐出效果
				.crossFade()
				// 圆角变换
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				// 缓存原图片
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				// ImageView展示图片
				.into(item_pic_image);
	}

	private class ViewHolder {
		ImageView item_pic_image;
		TextView item_time_text;
		TextView item_name_text;
		TextView item_content_text;
	}
}

/*
 * Draws the rows of RepayActivity from the RepayDataManager it shares with that activity, reading
 * it at draw time so the activity's changes show after notifyDataSetChanged. Row count and order
 * follow getRepayIdList, and each row looks its log up by id. Row views are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.quadalix.cn.customer.repay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

/**
 * One row per repayment log of RepayActivity: contract, money, date, who entered it, its check
 * status and a mark while unread.
 */
public class RepayAdapter extends BaseAdapter {

	private RepayActivity mActivity;
	private RepayDataManager mData;
	private DateLogic mDateLogic;
	private TextLogic mTextLogic;
	/**
	 * Status labels indexed by repay_status; loaded once here.
	 */
	private String[] mStatusArr;

	public RepayAdapter(RepayActivity activity, RepayDataManager data) {
		this.mActivity = activity;
		this.mData = data;
		this.mDateLogic = new DateLogic(activity);
		this.mTextLogic = new TextLogic();
		this.mStatusArr = activity.getResources().getStringArray(R.array.repay_check_status_arr);
	}

	@Override
	public int getCount() {
		return mData.getRepayIdList().size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId give no data; the activity reads the id list itself on click.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_repay_log_item, null);
			holder.con_name_text = (TextView) convertView.findViewById(R.id.con_name_text);
			holder.money_text = (TextView) convertView.findViewById(R.id.money_text);
			holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holder.creator_text = (TextView) convertView.findViewById(R.id.creator_text);
			holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
			holder.new_flag_image = (ImageView) convertView.findViewById(R.id.new_flag_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getRepayItemData makes an empty item for an id missing from the map, so every listed id
		// yields a row.
		RepayItemData item = mData.getRepayItemData(mData.getRepayIdList().get(position));
		holder.con_name_text.setText(item.getCon_name());
		holder.money_text.setText(mTextLogic.getFormatMoney2(item.getRepay_money()));
		// Repay time is in seconds; multiplying by 1000L keeps the math in long, since 1700000000
		// * 1000 overflows an int. A time of 0 or less shows blank.
		holder.time_text.setText(item.getRepay_time() > 0 ? mDateLogic.getDate(item.getRepay_time() * 1000L, "yyyy-MM-dd") : "");
		holder.creator_text.setText(item.getCreator_name());
		int status = item.getRepay_status();
		// A status outside the array, such as -1, shows blank instead of throwing.
		holder.status_text.setText(status >= 0 && status < mStatusArr.length ? mStatusArr[status] : "");
		// The mark shows only while is_read is 0.
		holder.new_flag_image.setVisibility(item.getIs_read() == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView con_name_text;
		TextView money_text;
		TextView time_text;
		TextView creator_text;
		TextView status_text;
		ImageView new_flag_image;
	}
}

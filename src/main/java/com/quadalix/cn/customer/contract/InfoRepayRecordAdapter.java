/*
 * Shows the repayment logs held by InfoRepayRecordLogic, each row with formatted money, date,
 * entering user and a status label from a string array. A tap hands the row position to the logic,
 * which opens that log's detail. Rows are reused through ViewHolder tags.
 */
package com.quadalix.cn.customer.contract;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.crm.R;

import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

/**
 * One row per repayment log: money, date, who entered it and its check status; a tap opens it.
 */
public class InfoRepayRecordAdapter extends BaseAdapter {

	private ContractInfoActivity mActivity;
	private InfoRepayRecordLogic mLogic;
	private DateLogic mDateLogic;
	private TextLogic mTextLogic;
	private String[] mStatusArr;

	public InfoRepayRecordAdapter(ContractInfoActivity activity, InfoRepayRecordLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
		this.mDateLogic = new DateLogic(activity);
		this.mTextLogic = new TextLogic();
		// Labels are loaded once; a log's status value is used as an index into this array.
		this.mStatusArr = activity.getResources().getStringArray(R.array.repay_check_status_arr);
	}

	@Override
	public int getCount() {
		return mLogic.getRepayList().size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_contract_repay_item, null);
			holder.repay_money_text = (TextView) convertView.findViewById(R.id.repay_money_text);
			holder.repay_time_text = (TextView) convertView.findViewById(R.id.repay_time_text);
			holder.repay_user_text = (TextView) convertView.findViewById(R.id.repay_user_text);
			holder.repay_status_text = (TextView) convertView.findViewById(R.id.repay_status_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RepayItem item = mLogic.getRepayList().get(position);
		holder.repay_money_text.setText(mTextLogic.getFormatMoney2(item.getRepay_money()));
		// repay_time is in seconds and becomes milliseconds as a long, so large values do not
		// overflow int.
		holder.repay_time_text.setText(mDateLogic.getDate(item.getRepay_time() * 1000L, "yyyy-MM-dd"));
		holder.repay_user_text.setText(item.getRepay_userName());
		int status = item.getRepay_status();
		// A status outside the array shows empty text instead of throwing; for example, -1, or a
		// value equal to the array length, both give "".
		holder.repay_status_text.setText(status >= 0 && status < mStatusArr.length ? mStatusArr[status] : "");
		// The listener is set on every call, because a recycled row would otherwise still report
		// the position it had before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogic.onItemClick(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView repay_money_text;
		TextView repay_time_text;
		TextView repay_user_text;
		TextView repay_status_text;
	}
}

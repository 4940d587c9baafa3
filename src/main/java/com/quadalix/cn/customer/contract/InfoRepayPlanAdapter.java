/*
 * Shows the repayment plans held by InfoRepayPlanLogic as list rows. Count and row data are read
 * from the logic's list on every call, so notifyDataSetChanged after a refill shows the new
 * content; inflated rows are reused through ViewHolder tags.
 */
package com.quadalix.cn.customer.contract;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.crm.R;

import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

/**
 * One row per repayment plan: its term, date, money and whether it is repaid.
 */
public class InfoRepayPlanAdapter extends BaseAdapter {

	private ContractInfoActivity mActivity;
	private InfoRepayPlanLogic mLogic;
	private DateLogic mDateLogic;
	private TextLogic mTextLogic;

	public InfoRepayPlanAdapter(ContractInfoActivity activity, InfoRepayPlanLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
		this.mDateLogic = new DateLogic(activity);
		this.mTextLogic = new TextLogic();
	}

	@Override
	public int getCount() {
		// The logic's live list is used, not a copy.
		return mLogic.getPaymentData().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed by position only, so no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row; a recycled row takes its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_contract_plan_item, null);
			holder.plan_times_text = (TextView) convertView.findViewById(R.id.plan_times_text);
			holder.plan_time_text = (TextView) convertView.findViewById(R.id.plan_time_text);
			holder.plan_money_text = (TextView) convertView.findViewById(R.id.plan_money_text);
			holder.plan_status_text = (TextView) convertView.findViewById(R.id.plan_status_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlanItem item = mLogic.getPaymentData().get(position);
		// The term number is the row position plus one, not the stored plan_times; the third row
		// shows term 3.
		holder.plan_times_text.setText(mActivity.getString(R.string.contract_plan_times, position + 1));
		// plan_time is in seconds; the long literal keeps the product from overflowing int, since
		// 1,700,000,000 × 1000 is far above the int range.
		holder.plan_time_text.setText(mDateLogic.getDate(item.getPlan_time() * 1000L, "yyyy-MM-dd"));
		holder.plan_money_text.setText(mTextLogic.getFormatMoney2(item.getPlan_money()));
		// Any value other than 1 shows as not repaid.
		holder.plan_status_text.setText(item.getIs_repay() == 1 ? R.string.contract_plan_repaid : R.string.contract_plan_not_repaid);
		return convertView;
	}

	class ViewHolder {
		TextView plan_times_text;
		TextView plan_time_text;
		TextView plan_money_text;
		TextView plan_status_text;
	}
}

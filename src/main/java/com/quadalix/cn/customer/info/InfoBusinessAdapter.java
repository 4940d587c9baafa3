/*
 * Draws rows from InfoBusinessLogic's id list and resolves each id against the app's business
 * cache when the row is drawn. The list and its cache entries must therefore be in place before
 * the adapter is notified.
 */
package com.quadalix.cn.customer.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.crm.R;

import java.text.DecimalFormat;

import org.talbenor.data.TeamApplication;

/**
 * One row per business of the customer: name, sale stage and expected amount.
 */
class InfoBusinessAdapter extends BaseAdapter {

	private CustomerInfoActivity mActivity;
	private InfoBusinessLogic mLogic;
	private TeamApplication mApp;
	private String[] mSteps;

	protected InfoBusinessAdapter(CustomerInfoActivity activity, InfoBusinessLogic logic) {
		this.mActivity = activity;
		this.mLogic = logic;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mSteps = activity.getResources().getStringArray(R.array.sale_chance_level);
	}

	@Override
	public int getCount() {
		return mLogic.getBusinessList().size();
	}

	@Override
	public Object getItem(int position) {
		return mLogic.getBusinessList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.list_crm_select_item, null);
			// The selection image is hidden when a row is first inflated, and recycled views keep
			// it hidden.
			convertView.findViewById(R.id.item_select_image).setVisibility(View.GONE);
		}
		BusinessItem item = mApp.getCustomerData().getBusinessMap(mLogic.getBusinessList().get(position));
		double money = 0;
		try {
			// presell is parsed as a number, and a value that does not parse shows as 0.00.
			money = Double.valueOf(item.getPresell());
		} catch (Exception e) {
		}
		// sell_step counts from 1 and is clamped into the label array. With 5 labels, step 0 shows
		// label 0 and step 9 shows label 4.
		int step = Math.max(0, Math.min(mSteps.length - 1, item.getSell_step() - 1));
		((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getBusiness_name());
		((TextView) convertView.findViewById(R.id.item_info_text)).setText(
				mSteps[step] + "  ￥" + new DecimalFormat("#,##0.00").format(money));
		return convertView;
	}
}

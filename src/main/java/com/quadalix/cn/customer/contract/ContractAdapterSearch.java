/*
 * Supplies the rows of a contract search list. The row count and each row's contract id come from
 * the search list in the ContractLogic's contract data, and each id is looked up as a ContractItem
 * in the application's customer data. getView reuses row views through a ViewHolder stored as the
 * view's tag and switches the separator lines so that only the last row shows the bottom line. It
 * then fills in the name, number, status, relative time and formatted amount. getItem and
 * getItemId return null and 0, so rows are reached by position alone.
 */
package com.quadalix.cn.customer.contract;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

public class ContractAdapterSearch extends BaseAdapter {

	private ContractActivity mContract;
	private TeamApplication mApplication;
	private ContractLogic mLogic;
	private DateLogic mDateLogic;
	private TextLogic textLogic;

	public ContractAdapterSearch(ContractActivity mContract, ContractLogic mLogic) {
		this.mContract = mContract;
		this.mLogic = mLogic;
		// The application is kept so that getView can look up each contract by id in the shared
		// customer data.
		mApplication = (TeamApplication) mContract.getApplication();
		mDateLogic = new DateLogic(mContract);
		textLogic = new TextLogic();
	}

	@Override
	public int getCount() {
		return mLogic.getContractData().getSearchListSize();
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

		if (convertView == null) {
			holder = new ViewHolder();
			// A row is inflated only when no recycled view is offered; the holder is stored as the
			// tag so that later reuse skips every findViewById.
			convertView = View.inflate(mContract, R.layout.list_contract_item, null);

			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_number_text = (TextView) convertView.findViewById(R.id.item_number_text);
			holder.item_money_text = (TextView) convertView.findViewById(R.id.item_money_text);
			holder.item_status_text = (TextView) convertView.findViewById(R.id.item_status_text);
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set both lines because a recycled row keeps its old visibility. For
		// example, with 3 results only position 2 shows the bottom line and hides the margin line.
		if (position == (getCount() - 1)) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		// The position is mapped to a contract id through the search list, and the full item is
		// then read from the customer data map by that id.
		int con_id = mLogic.getContractData().getSearchListItem(position);
		ContractItem item = mApplication.getCustomerData().getContractMap(con_id);

		holder.item_name_text.setText(item.getCon_name());
		holder.item_number_text.setText(item.getCon_num());
		mLogic.showConStatus(item.getRepay_status(), holder.item_status_text);
		// The creation time is formatted relative to the application's current system time.
		holder.item_time_text.setText(mDateLogic.onDateTime(item.getCreate_time(), mApplication.getSystermTime()));
		holder.item_money_text.setText(textLogic.getFormatMoney2(item.getTotal_money()));

		return convertView;
	}

	/**
	 * Caches the seven child views of a row so that rebinding does not search the layout again.
	 */
	class ViewHolder {
		TextView item_name_text;
		TextView item_number_text;
		TextView item_money_text;
		TextView item_status_text;
		TextView item_time_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}

}

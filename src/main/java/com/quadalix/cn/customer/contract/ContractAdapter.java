/*
 * Binds contract rows for the list screen. The logic's contract data supplies an ordered list of
 * contract ids, and each id is looked up in the application's customer data map to get its
 * ContractItem. A row shows the name, the number, a status set by the logic, the creation time
 * relative to the system time, and the formatted money. The last row swaps its margin line for a
 * full bottom line.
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

public class ContractAdapter extends BaseAdapter {

	private ContractActivity mContract;
	private ContractLogic mLogic;

	private TeamApplication mApplication;
	private DateLogic mDateLogic;
	private TextLogic textLogic;

	public ContractAdapter(ContractActivity mContract, ContractLogic mLogic) {
		this.mContract = mContract;
		this.mLogic = mLogic;
		this.mApplication = (TeamApplication) mContract.getApplication();
		this.mDateLogic = new DateLogic(mContract);
		this.textLogic = new TextLogic();
	}

	@Override
	public int getCount() {
		// Read on every call, so the count follows the logic's current list after
		// notifyDataSetChanged.
		return mLogic.getContractData().getContractListSize();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContract, R.layout.list_contract_item, null);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_number_text = (TextView) convertView.findViewById(R.id.item_number_text);
			holder.item_money_text = (TextView) convertView.findViewById(R.id.item_money_text);
			holder.item_status_text = (TextView) convertView.findViewById(R.id.item_status_text);
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);

			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);

			// The status view starts hidden at inflate; showConStatus gets this view on each bind
			// and decides what it shows.
			holder.item_status_text.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both lines are set on every bind because rows are recycled. With 5 rows, position 4 gets
		// the bottom line and positions 0 to 3 get the margin line.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		// The list holds only ids; the full item comes from the application-wide contract map.
		int con_id = mLogic.getContractData().getContractListItem(position);
		ContractItem item = mApplication.getCustomerData().getContractMap(con_id);

		holder.item_name_text.setText(item.getCon_name());
		holder.item_number_text.setText(item.getCon_num());
		mLogic.showConStatus(item.getRepay_status(), holder.item_status_text);
		// Creation time is formatted against the application's system time, not the device clock.
		holder.item_time_text.setText(mDateLogic.onDateTime(item.getCreate_time(), mApplication.getSystermTime()));
		holder.item_money_text.setText(textLogic.getFormatMoney2(item.getTotal_money()));

		return convertView;
	}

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

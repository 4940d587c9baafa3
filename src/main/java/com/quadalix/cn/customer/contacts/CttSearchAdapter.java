/*
 * Supplies rows for the contact search list. Count and row order come from the search list in
 * CttSelectLogic's contacts data, which yields contact ids; each row resolves its id to a
 * ContacterItem and that contact's CustomerItem through the application's customer data.
 */
package com.quadalix.cn.customer.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

public class CttSearchAdapter extends BaseAdapter {
	
	private CttSelectActivity mActivity;
	private TeamApplication mApp;
	private CttSelectLogic mLogic;

	public CttSearchAdapter(CttSelectActivity mActivity, CttSelectLogic mLogic, ListView search_data_list) {
		super();
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
		return mLogic.getContactsData().getSearchListSize();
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
		// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs once per row
		// view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.list_contacts_child, null);
			holder.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.user_first_name = (TextView) convertView
					.findViewById(R.id.user_first_name);
			holder.position_text = (TextView) convertView
					.findViewById(R.id.position_text);
			holder.crm_text = (TextView) convertView
					.findViewById(R.id.crm_text);
			holder.item_margin_line = (ImageView) convertView
					.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView
					.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row shows the full bottom line instead of the indented one; both branches set
		// both views because a recycled row keeps its old visibility.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		int cut_id = mLogic.getContactsData().getSearchListItem(position);
		ContacterItem item = mApp.getCustomerData().getContacterMap(cut_id);
		String name = item.getContacter_name();
		holder.name_text.setText(item.getContacter_name());
		// The avatar shows the first character of the name, or nothing for a null or blank name.
		if (name != null && name.trim().length() > 0) {
			holder.user_first_name.setText(name.substring(0, 1));
		} else {
			holder.user_first_name.setText("");
		}
		// Backgrounds cycle by position: with 5 backgrounds, position 7 uses index 2.
		holder.user_first_name.setBackgroundResource(
				mLogic.getName_bg()[position % mLogic.getName_bg().length]);
		holder.position_text.setText(item.getJob());
		// Both lookups expect the ids to exist in the cached customer data.
		CustomerItem mItem = mApp.getCustomerData().getCustomerMap(item.getCustomer_id());
		holder.crm_text.setText(mItem.getCustomer_name());

		return convertView;
	}

	class ViewHolder {
		TextView name_text, user_first_name, position_text,
				crm_text;
		ImageView item_margin_line, item_bottom_line;
	}
}

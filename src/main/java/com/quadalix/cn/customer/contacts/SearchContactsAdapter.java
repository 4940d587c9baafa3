/*
 * Fills a flat search-result list from ContactsLogic's search ids. Each row resolves its id to a
 * contact and its customer through the application's data. Rows reuse the contact child layout and
 * cycle name backgrounds by row position.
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

public class SearchContactsAdapter extends BaseAdapter {

	private ContactsAcitvity mContacts;
	private ContactsLogic mLogic;
	private TeamApplication mApplication;

	public SearchContactsAdapter(ContactsAcitvity mContacts,
			ContactsLogic mLogic, ListView search_data_list) {
		this.mContacts = mContacts;
		this.mLogic = mLogic;
		mApplication = (TeamApplication) mContacts.getApplication();
	}

	@Override
	public int getCount() {
		return mLogic.getContactsData().getSearchListSize();
	}

	/**
	 * Gives no item or id, so callers have to read contact ids from the logic's search list by
	 * position.
	 */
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
			convertView = View.inflate(mContacts, R.layout.list_contacts_child,
					null);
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
		// Both lines are set on every bind, because recycled rows carry over the last row's state.
		// Only the final row shows the bottom line instead of the margin line.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		int cut_id = mLogic.getContactsData().getSearchListItem(position);
		ContacterItem item = mApplication.getCustomerData().getContacterMap(cut_id);
		String name = item.getContacter_name();
		holder.name_text.setText(item.getContacter_name());

		// A null or blank name leaves the avatar letter empty; otherwise it shows the first
		// character.
		if (name != null && name.trim().length() > 0) {
			holder.user_first_name.setText(
					name.substring(0, 1));
		} else {
			holder.user_first_name.setText("");
		}
		
		// Unlike the grouped list, this uses the row position directly, so position 7 picks 7 % 5
		// = 2, the third drawable.
		holder.user_first_name.setBackgroundResource(mLogic.getName_bg()[position % mLogic.getName_bg().length]);
		holder.position_text.setText(item.getJob());
		
		// The company line shows the name of the customer the contact belongs to.
		CustomerItem mItem = mApplication.getCustomerData().getCustomerMap(item.getCustomer_id());
		holder.crm_text.setText(mItem.getCustomer_name());

		return convertView;
	}

	class ViewHolder {
		TextView name_text;
		TextView position_text;
		TextView crm_text;
		TextView user_first_name;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}

}

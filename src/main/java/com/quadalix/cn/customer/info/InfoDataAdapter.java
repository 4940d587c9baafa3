/*
 * Lays out one list: the customer's label and value rows from InfoDataLogic first, then, when
 * showContacts is set, a contacts header, the contacts InfoContactsLogic chooses to show, and an
 * optional show-all or show-less row. getCount and getItemViewType share the same position
 * arithmetic, so the row order is fixed as data, header, contacts, toggle. Data rows are rebuilt
 * on each notifyDataSetChanged, while each contact is read from the application's customer cache
 * by id when its row is bound.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.customer.contacts.CreateContactsActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The data tab: the customer's fields, then (showContacts) its contacts with a row that shows all
 * or fewer; the leader may add a contact from their title. isPool leaves out the leader row.
 */
class InfoDataAdapter extends BaseAdapter {

	/**
	 * The four row kinds; getViewTypeCount must stay equal to their number so that a recycled view
	 * always comes from a row of the same kind.
	 */
	private static final int TYPE_DATA = 0, TYPE_GROUP = 1, TYPE_CONTACT = 2, TYPE_MORE = 3;

	private CustomerInfoActivity mActivity;
	private InfoDataLogic mDataLogic;
	private InfoContactsLogic mContactsLogic;
	private TeamApplication mApp;
	private boolean showContacts;
	private boolean isPool;
	/**
	 * Starts empty; getCount fills it on first use and notifyDataSetChanged replaces it.
	 */
	private ArrayList<String[]> mDataList = new ArrayList<String[]>();
	/**
	 * Badge backgrounds for contact initials, chosen by contact index modulo the array length, so
	 * idx 7 gets the third one.
	 */
	private int[] name_bg = { R.drawable.contacts_item_name_bg_1, R.drawable.contacts_item_name_bg_2,
			R.drawable.contacts_item_name_bg_3, R.drawable.contacts_item_name_bg_4, R.drawable.contacts_item_name_bg_5 };

	protected InfoDataAdapter(CustomerInfoActivity activity, InfoDataLogic dataLogic, InfoContactsLogic contactsLogic,
			boolean showContacts, boolean isPool) {
		this.mActivity = activity;
		this.mDataLogic = dataLogic;
		this.mContactsLogic = contactsLogic;
		this.mApp = (TeamApplication) activity.getApplication();
		this.showContacts = showContacts;
		this.isPool = isPool;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before the base call so that the getCount and getView calls which follow see the
		// new rows; the leader row is included unless isPool is set.
		mDataList = mDataLogic.getDataList(!isPool);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mDataList.isEmpty()) {
			mDataList = mDataLogic.getDataList(!isPool);
		}
		int count = mDataList.size();
		if (showContacts) {
			// Header, plus shown contacts, plus a toggle row when the list is folded or more than
			// three contacts show; with 8 data rows and 5 contacts unfolded that is 8 + 1 + 5 + 1
			// = 15.
			count += 1 + mContactsLogic.getShowSize() + (mContactsLogic.isFold() || mContactsLogic.getShowSize() > 3 ? 1 : 0);
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < mDataList.size()) {
			return TYPE_DATA;
		}
		// With 8 data rows, position 8 is the header, 9 to 11 are contacts 0 to 2 when three show,
		// and the next position is the toggle; showContacts is not checked because getCount yields
		// no such positions without it.
		int pos = position - mDataList.size();
		if (pos == 0) {
			return TYPE_GROUP;
		}
		return pos - 1 < mContactsLogic.getShowSize() ? TYPE_CONTACT : TYPE_MORE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_DATA: {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.list_crm_data_item, null);
			}
			String[] row = mDataList.get(position);
			((TextView) convertView.findViewById(R.id.item_label_text)).setText(row[0]);
			((TextView) convertView.findViewById(R.id.item_value_text)).setText(row[1]);
			return convertView;
		}
		case TYPE_GROUP: {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.list_contacts_group, null);
			}
			((TextView) convertView.findViewById(R.id.group_name)).setText(
					mDataLogic.isLimitEdit() ? R.string.crm_contacts_title : R.string.crm_contacts_title_add);
			// Only the leader may add a contact from here.
			convertView.setOnClickListener(mDataLogic.isLimitEdit() ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, CreateContactsActivity.class);
					intent.putExtra("customer_id", mActivity.getCustomerId());
					// The new contact comes back to the activity under request code 1.
					mActivity.startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
		case TYPE_CONTACT: {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.list_contacts_child, null);
			}
			// Contact index after the data rows and the header; final so the click listener below
			// keeps the value of this bind, and it is set again each time the view is reused.
			final int idx = position - mDataList.size() - 1;
			ContacterItem item = mApp.getCustomerData().getContacterMap(mContactsLogic.getContacterId(idx));
			String name = item.getContacter_name();
			((TextView) convertView.findViewById(R.id.name_text)).setText(name);
			TextView first = (TextView) convertView.findViewById(R.id.user_first_name);
			first.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
			first.setBackgroundResource(name_bg[idx % name_bg.length]);
			((TextView) convertView.findViewById(R.id.position_text)).setText(item.getJob());
			((TextView) convertView.findViewById(R.id.crm_text)).setText(item.getMobile());
			convertView.findViewById(R.id.item_margin_line).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContactsLogic.onItemClick(idx);
				}
			});
			return convertView;
		}
		default: {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.list_crm_data_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_label_text)).setText(
					mContactsLogic.isFold() ? R.string.crm_contacts_show_all : R.string.crm_contacts_show_less);
			((TextView) convertView.findViewById(R.id.item_value_text)).setText("");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onShowContacter();
				}
			});
			return convertView;
		}
		}
	}
}

/*
 * Shows the user's contacts as a grouped list whose groups stay expanded, and swaps to a flat
 * result list while the search box has text. ContactsLogic owns the data and handles the other
 * actions. The activity wires clicks and text changes to it, and the logic calls back
 * onNotifyDataSetChanged after it rebuilds the groups and onShowSearch after each search. Both
 * adapters read ContactsData through the logic on every call and keep no copy of their own. The
 * logic's receiver is registered in initData, the last step of onCreate, and released in
 * onDestroy.
 */
package com.quadalix.cn.customer.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

/**
 * The contacts of my customers, grouped by letter, with search; a row opens the contact and the
 * right button creates one.
 */
public class ContactsAcitvity extends MyActivity {

	/**
	 * Created before either adapter is attached, because both adapters read their data through it.
	 */
	private ContactsLogic mLogic;
	private ExpandableListView data_list;
	private ListView search_data_list;
	private TextView search_null_text;
	private TextView empty_text;
	private ContactsAdapter mAdapter;
	private SearchContactsAdapter mSearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_contacts);
		data_list = (ExpandableListView) findViewById(R.id.data_list);
		search_data_list = (ListView) findViewById(R.id.search_data_list);
		search_null_text = (TextView) findViewById(R.id.search_null_text);
		empty_text = (TextView) findViewById(R.id.empty_text);
		EditText search_edit = (EditText) findViewById(R.id.search_edit);
		// Null removes the expand arrow. Groups stay open because onNotifyDataSetChanged expands
		// them all and the group click listener below swallows taps.
		data_list.setGroupIndicator(null);

		mLogic = new ContactsLogic(this);
		mAdapter = new ContactsAdapter();
		data_list.setAdapter(mAdapter);
		mSearchAdapter = new SearchContactsAdapter(this, mLogic, search_data_list);
		search_data_list.setAdapter(mSearchAdapter);

		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogic.onCreateContacts();
			}
		});
		findViewById(R.id.refresh_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogic.onHeadLoading();
			}
		});
		data_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mLogic.onChildClick(groupPosition, childPosition);
				// Returning true marks the click as handled.
				return true;
			}
		});
		data_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the tap, so the list never collapses a group.
				return true;
			}
		});
		search_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLogic.onSearchItemClick(position);
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke. Clearing the box hides the result list again, through
				// ContactsLogic.onSearchList.
				mLogic.onSearchList(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Comes last so the views and adapters above exist before the first data callback. It
		// registers the receiver, loads the stored list and asks the server for a fresh one.
		mLogic.initData();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass tears down, so a late broadcast does not call into a
		// finished activity.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10042 is what CreateContactsActivity returns after a successful save. Any other result,
		// such as a plain back press, changes nothing.
		if (resultCode == 10042) {
			// Reloads from SQLite at once, so the list shows the local store before the server
			// replies.
			mLogic.onGetContacts();
			// The new contact joins my stored list with the server's next list (291).
			mLogic.onHeadLoading();
		}
	}

	/**
	 * Called by ContactsLogic after each rebuild. The empty flag is true when there are no groups,
	 * and it shows the empty hint.
	 */
	protected void onNotifyDataSetChanged(boolean empty) {
		mAdapter.notifyDataSetChanged();
		// Expanding after notifyDataSetChanged also covers groups that are new in this rebuild.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			data_list.expandGroup(i);
		}
		empty_text.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * When a search finds nothing, the logic passes show=true with the no-result text visible.
	 * When the box is cleared, it passes show=false with that text gone.
	 */
	protected void onShowSearch(boolean show, int nullVisibility) {
		search_data_list.setVisibility(show ? View.VISIBLE : View.GONE);
		search_null_text.setVisibility(nullVisibility);
		mSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds no data of its own. Counts and labels come from ContactsData through mLogic on each
	 * call, and each child row looks up the full contact and its customer in the application's
	 * customer data.
	 */
	class ContactsAdapter extends BaseExpandableListAdapter {

		private TeamApplication mApp = (TeamApplication) getApplication();

		@Override
		public int getGroupCount() {
			return mLogic.getContactsData().getInitialListSize();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mLogic.getContactsData().getContactListSize(mLogic.getContactsData().getInitialListItem(groupPosition));
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mLogic.getContactsData().getInitialListItem(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child rows are built from ids in getChildView, so no child object is handed out.
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Positions shift whenever the groups are rebuilt, so ids are not stable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ContactsAcitvity.this, R.layout.list_contacts_group, null);
			}
			((TextView) convertView.findViewById(R.id.group_name)).setText(mLogic.getContactsData().getInitialListItem(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ContactsAcitvity.this, R.layout.list_contacts_child, null);
			}
			String initial = mLogic.getContactsData().getInitialListItem(groupPosition);
			// The group letter maps to a list of contact ids. The id at this child position is
			// looked up in the shared customer data, and its customer supplies the company line.
			ContacterItem item = mApp.getCustomerData().getContacterMap(mLogic.getContactsData().getContactListItem(initial, childPosition));
			CustomerItem ctm = mApp.getCustomerData().getCustomerMap(item.getCustomer_id());
			String name = item.getContacter_name();
			((TextView) convertView.findViewById(R.id.name_text)).setText(name);
			TextView first = (TextView) convertView.findViewById(R.id.user_first_name);
			// The first character of the name becomes the avatar letter. An empty or null name
			// leaves it blank.
			first.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
			// position is the row's flat index across all groups, so the colours cycle through the
			// whole list instead of restarting in each group. Example: with groups of 3 and 4
			// children, child 1 of group 1 gives 3 + 1 = 4, and 4 % 5 picks the fifth background.
			int position = childPosition;
			for (int i = 0; i < groupPosition; i++) {
				position += getChildrenCount(i);
			}
			first.setBackgroundResource(mLogic.getName_bg()[position % mLogic.getName_bg().length]);
			((TextView) convertView.findViewById(R.id.position_text)).setText(item.getJob());
			((TextView) convertView.findViewById(R.id.crm_text)).setText(ctm.getCustomer_name());
			// The last child of a group shows the bottom line instead of the margin divider.
			convertView.findViewById(R.id.item_margin_line).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.item_bottom_line).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

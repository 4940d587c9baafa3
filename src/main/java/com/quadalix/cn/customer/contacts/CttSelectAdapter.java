/*
 * Backs an expandable contact list grouped by initial letter: group keys and the contact ids under
 * them come from the logic's ContactsData, and each id is resolved to a contact and its customer
 * through the application's customer data. Drawing a group row also expands that group in the tree
 * view. Child rows give each contact a rotating name background chosen from its flat position
 * across all groups. The tree header callbacks let the pinned header show the initial of the group
 * currently at the top.
 */
package com.quadalix.cn.customer.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.crm.R;
import com.quadalix.view.IphoneTreeHeaderInterface;
import com.quadalix.view.IphoneTreeView;

import org.talbenor.data.TeamApplication;

class CttSelectAdapter extends BaseExpandableListAdapter implements IphoneTreeHeaderInterface {
	
	private CttSelectActivity mActivity;
	private CttSelectLogic mLogic;
	private IphoneTreeView iphoneTreeView;
	private TeamApplication mApp;
	
	public CttSelectAdapter(CttSelectActivity activity, IphoneTreeView iphoneTreeView, CttSelectLogic logic) {
		mActivity = activity;
		this.iphoneTreeView = iphoneTreeView;
		mLogic = logic;
		mApp = (TeamApplication)activity.getApplication();
	}
	
	@Override
	public Integer getChild(int groupPosition, int childPosition) {
		// Looks up the group's initial first, then takes the contact id at childPosition in that
		// initial's list.
		return mLogic.getContactsData().getContactListItem(getGroup(groupPosition), childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_contacts_child, null);
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			holder.user_first_name = (TextView) convertView.findViewById(R.id.user_first_name);
			holder.position_text = (TextView) convertView.findViewById(R.id.position_text);
			holder.crm_text = (TextView) convertView.findViewById(R.id.crm_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			// The bottom line is hidden only when a row is first inflated, and nothing in this
			// adapter shows it again on reuse.
			convertView.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The last child of a group drops its margin line, so no divider appears before the next
		// group header.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}
		
		int cut_id = getChild(groupPosition, childPosition);
		ContacterItem item = mApp.getCustomerData().getContacterMap(cut_id);
		String name = item.getContacter_name();
		holder.name_text.setText(item.getContacter_name());

		// The avatar letter is the name's first character, for example "Lina" gives "L". A null or
		// blank name gets empty text instead.
		if (name != null && name.trim().length() > 0) {
			holder.user_first_name.setText(
					name.substring(0, 1));
		} else {
			holder.user_first_name.setText("");
		}
		
		// Builds a flat index by adding the child counts of all earlier groups to childPosition.
		// With groups of 3 and 2 children, group 2, child 1 gives 3 + 2 + 1 = 6.
		int position = 0; 
		if(groupPosition > 0){
			for(int i=0;i<groupPosition;i++){
				position += getChildrenCount(i);
			}
			position += childPosition;
		}else{
			position = childPosition;
		}
		
		// The modulo wraps the flat index over the background array, so 6 % 5 = 1 picks the second
		// of the five drawables.
		holder.user_first_name.setBackgroundResource(mLogic.getName_bg()[position % mLogic.getName_bg().length]);
		holder.position_text.setText(item.getJob());
		
		// The company line comes from the customer that the contact's customer_id points to.
		CustomerItem mItem = mApp.getCustomerData().getCustomerMap(item.getCustomer_id());
		holder.crm_text.setText(mItem.getCustomer_name());
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mLogic.getContactsData().getContactListSize(getGroup(groupPosition));
	}

	@Override
	public String getGroup(int groupPosition) {
		return mLogic.getContactsData().getInitialListItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mLogic.getContactsData().getInitialListSize();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Expanding here on every draw keeps groups open, because any collapse is undone the next
		// time the row is drawn.
		iphoneTreeView.expandGroup(groupPosition);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_contacts_group, null);
			holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.group_name.setText(getGroup(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and positions shift whenever the grouping is rebuilt.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 2 at the last child of a group, 1 while the group header applies, 0 otherwise
		int groupCount = getGroupCount();
		// Positions outside the group range, such as -1 from the view, get state 0.
		if (groupPosition < groupCount && groupPosition >= 0) {
			int count = getChildrenCount(groupPosition);
			if (childPosition == count - 1) {
				return 2;
			} else if (childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Writes the group's initial into the header; the alpha argument is not used.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name)).setText(getGroup(groupPosition));
	}

	@Override
	public void onTitleViewClick(int groupPosition, int type) {
	}
	
	/**
	 * Returns the same status 2 for every group.
	 */
	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		return 2;
	}
	
	/**
	 * One holder type serves both row kinds: group rows fill only group_name, and child rows fill
	 * the other fields.
	 */
	class ViewHolder{
		TextView name_text;
		TextView position_text;
		TextView crm_text;
		TextView user_first_name;
		TextView group_name;
		ImageView item_margin_line;
	}

}

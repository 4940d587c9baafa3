/*
 * Lets the user pick staff from the department tree, either to create a group chat or to add
 * members to an existing one, and sends the request through the TCP manager. All picking state
 * sits in one TreeData: the optional list (already in, never selectable), the select list
 * (picked), the up list (the path of opened departments) and the tree id list (the rows of
 * department Did). Each change to the selection rebuilds the rows through onAddTreeId and
 * refreshes the create button through onShowCreate. The activity must register the receiver so
 * that replies 111 and 112 reach onRevCreateGroupChat and onRevAddMemberToGroupChat.
 */
package com.quadalix.cn.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.cn.depart.select.SelectUserGroupView;
import com.quadalix.cn.news.GroupNewsActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Picks the staff of a new group, or the staff to add to group GroupId (extra GROUPID_STRING).
 * The user and the group's members are in the optional list: shown, but not selectable. Did is
 * the department whose rows are shown.
 */
public class CreateGroupLogic {

	private CreateGroupActivity mActivity;
	private TeamApplication mApplication;
	private TreeData mTreeData;
	private CreateGroupReceiver mReceiver;
	private GroupJsonManager mJsonManager;
	/**
	 * Staff ids that match the last search, in the order of the organization's staff list;
	 * onSearchItemClick indexes into this list.
	 */
	private ArrayList<Integer> mSearchList;

	private int Did;
	/**
	 * 0 means create mode; any other value is the id of the group that gets the new members.
	 */
	private int GroupId;

	public CreateGroupLogic(CreateGroupActivity mActivity) {
		this.mActivity = mActivity;
		mTreeData = new TreeData();
		mApplication = (TeamApplication) mActivity.getApplication();
		mJsonManager = new GroupJsonManager(mApplication);
		mSearchList = new ArrayList<Integer>();
		Did = mApplication.getUserInfo().getDepartment_id();
		GroupId = mActivity.getIntent().getIntExtra(CreateGroupActivity.GROUPID_STRING, 0);

		// The user goes into the optional list first, so no row tap, department toggle or search
		// can select them; in add mode the group's current members follow.
		mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		if (GroupId != 0) {
			GroupItem item = mApplication.getGroupData().getGroupMap(GroupId);
			for (int i = 0; i < item.getStaffListSize(); i++) {
				mTreeData.addOptionalList(item.getStaffList().get(i));
			}
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new CreateGroupReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From Android 13 a receiver registered at run time must declare whether it is exported;
		// this one is not, so only the app itself can deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Must follow onRegisterReceiver, because unregistering a receiver that was never registered
	 * throws IllegalArgumentException.
	 */
	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void initData() {
		mActivity.onShowTitle(GroupId == 0 ? R.string.create_group_title : R.string.add_group_member_title);
		onShowCreate();
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		// The path is emptied before SelectUserGroupView.addDepartId is called with Did, so a
		// reload through onRevTeamOrganization starts a fresh path.
		mTreeData.clearUpList();
		SelectUserGroupView.addDepartId(mApplication, mTreeData, Did);
		mActivity.onChangedGroupView();
	}

	/** A new group needs two others at least; members can be added one at a time. */
	private void onShowCreate() {
		if (GroupId == 0) {
			// Passes the mode and the count; the threshold itself (two for a new group, one for
			// adding) is applied in onClickCreate.
			mActivity.onShowCreate(true, mTreeData.getSelectListSize());
		} else {
			mActivity.onShowCreate(false, mTreeData.getSelectListSize());
		}
	}

	/** Rows: the staff, then the sub-departments, those on the user's own chain first. */
	private void onAddTreeId(DepartItem mItem) {
		mTreeData.clearTreeIdList();
		int size = mItem.getStaffListSize();
		for (int i = 0; i < size; i++) {
			TreeItem item = new TreeItem();
			item.setId(mItem.getStaffListItem(i));
			mTreeData.addTreeIdList(item);
		}

		// The user's department and every ancestor up to an id of 0 or below. Example: a user in
		// 12, whose parent is 3, whose parent is 0, gives [12, 3, 0].
		ArrayList<Integer> list = new ArrayList<Integer>();
		int did = mApplication.getUserInfo().getDepartment_id();
		list.add(did);
		addUpId(list, did);

		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			TreeItem item = new TreeItem();
			int id = mItem.getDepartListItem(i);
			item.setId(id);
			item.setDepart(true);
			item.setSelect(isDepartSelect(id));
			if (list.contains(id)) {
				// Inserting at size puts a department on the user's chain right after the staff
				// rows, ahead of the departments appended below.
				mTreeData.addTreeIdList(size, item);
			} else {
				mTreeData.addTreeIdList(item);
			}
		}

		mActivity.onNotifyDataSetChanged();
		mActivity.onNotifyDataSetAddChanged();
		mActivity.onNotifySearchDataSetChanged();
	}

	private void addUpId(ArrayList<Integer> list, int did) {
		// An id of 0 or less ends the chain; the top department's parent id is still added before
		// the check stops the recursion.
		if (did > 0) {
			DepartItem item = mApplication.getDepartData().getDepartMap(did);
			list.add(item.getDepartUpId());
			addUpId(list, item.getDepartUpId());
		}
	}

	private boolean isStaffSelect(int StaffId) {
		// Optional staff count as selected, so a department that holds only them and picked staff
		// reads as fully selected.
		return mTreeData.containsOptionalList(StaffId) || mTreeData.containsSelectList(StaffId);
	}

	/** 0: not all selected, 1: all selected, 2: nobody left to select. */
	private int isDepartSelect(int DepartId) {
		DepartItem item = mApplication.getDepartData().getDepartMap(DepartId);
		// An empty department has nobody to pick.
		if (item.getStaffListSize() == 0 && item.getDepartListSize() == 0) {
			return 2;
		}
		int optional = 0;
		for (int i = 0; i < item.getStaffListSize(); i++) {
			int id = item.getStaffListItem(i);
			// A single unselected staff member anywhere in the subtree makes the department 0,
			// returned at once.
			if (!isStaffSelect(id)) {
				return 0;
			} else if (mTreeData.containsOptionalList(id)) {
				optional++;
			}
		}
		int none = 0;
		for (int i = 0; i < item.getDepartListSize(); i++) {
			int select = isDepartSelect(item.getDepartListItem(i));
			if (select == 0) {
				return 0;
			} else if (select == 2) {
				none++;
			}
		}
		// Example: three staff, all optional, and no sub-departments give optional 3 equal to size
		// 3 and none 0 equal to 0, so the result is 2. If one of them were in the select list
		// instead, optional would be 2 and the result 1.
		if (optional == item.getStaffListSize() && none == item.getDepartListSize()) {
			return 2;
		}
		return 1;
	}

	/** Draws the path; the last entry is the current department. Tags are "index_i". */
	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
		SelectUserGroupView.addGroupView(mActivity, mTreeData, group_layout, listener);
	}

	/** Cuts the path back to the clicked entry. */
	protected void onClickGroupView(String tag) {
		int departId = SelectUserGroupView.cutUpList(mTreeData, tag);
		// -1 from cutUpList means nothing changed, so the rows stay as they are.
		if (departId != -1) {
			mActivity.onChangedGroupView();
			Did = departId;
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	/** A staff row toggles its selection; a department row opens the department. */
	protected void onItemClick(int position) {
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(position);
		if (!mTreeItem.isDepart()) {
			int id = mTreeItem.getId();
			// Optional staff are shown, but a tap on them does nothing.
			if (!mTreeData.containsOptionalList(id)) {
				onToggleSelect(id);
				// Rebuilding the rows recomputes the department states that depend on this
				// selection.
				onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			}
		} else {
			Did = mTreeItem.getId();
			// Opening a department extends the path before the rows are rebuilt.
			mTreeData.addUpList(Did);
			mActivity.onChangedGroupView();
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
			mActivity.onSetFirstSelection();
		}
	}

	private void onToggleSelect(int id) {
		if (mTreeData.containsSelectList(id)) {
			mTreeData.removeSelectList(id);
		} else {
			mTreeData.addSelectList(id);
		}
		onShowCreate();
	}

	/** The toggle of a department row selects or clears its whole subtree. */
	protected void onItemClickDepart(TreeItem item) {
		// Only states 0 and 1 toggle; state 2 (nobody to pick) returns before any refresh.
		if (item.getSelect() == 1) {
			onSelectDepart(item.getId(), false);
			item.setSelect(0);
		} else if (item.getSelect() == 0) {
			onSelectDepart(item.getId(), true);
			item.setSelect(1);
		} else {
			return;
		}
		onShowCreate();
		mActivity.onNotifyDataSetChanged();
		mActivity.onNotifyDataSetAddChanged();
	}

	private void onSelectDepart(int departId, boolean select) {
		DepartItem mItem = mApplication.getDepartData().getDepartMap(departId);
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			int id = mItem.getStaffListItem(i);
			// Optional staff are never added to or removed from the select list, so clearing a
			// department leaves the group's members in place.
			if (mTreeData.containsOptionalList(id)) {
				continue;
			}
			// The contains check keeps the select list free of duplicates when a subtree holds
			// staff who were picked earlier.
			if (select && !mTreeData.containsSelectList(id)) {
				mTreeData.addSelectList(id);
			} else if (!select) {
				mTreeData.removeSelectList(id);
			}
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			// Recurses into every sub-department, so the whole subtree follows the toggle.
			onSelectDepart(mItem.getDepartListItem(i), select);
		}
	}

	/** position: in the strip of selected staff; a tap removes that one. */
	protected void onPicItemClick(int position) {
		// The position is turned into the staff id because removal goes by id.
		mTreeData.removeSelectList(mTreeData.getSelectListItem(position));
		onShowCreate();
		onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
	}

	protected void onSearchItemClick(int position) {
		int UserId = mSearchList.get(position);
		if (!mTreeData.containsOptionalList(UserId)) {
			onToggleSelect(UserId);
			onAddTreeId(mApplication.getDepartData().getDepartMap(Did));
		}
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected TreeData getTreeData() {
		return mTreeData;
	}

	/** Substring match on name, id and the two spellings; the user is not listed. */
	protected void onSearchList(String search) {
		mSearchList.clear();
		// An empty search leaves the list empty and the "no result" view untouched.
		if (!TextUtils.isEmpty(search)) {
			for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
				int UserId = mApplication.getDepartData().getDepartStaffItem(i);
				if (UserId != mApplication.getUserInfo().getUserId()) {
					StaffItem item = mApplication.getDepartData().getStaffMap(UserId);
					// indexOf is case-sensitive, and the id is matched as decimal text, so "12"
					// finds ids 12, 120 and 312.
					if (item.getUserName().indexOf(search) != -1 || (item.getUserId() + "").indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1 || item.getSprll2().indexOf(search) != -1) {
						mSearchList.add(UserId);
					}
				}
			}
			// The "no result" view shows only when a non-empty search found nobody.
			mActivity.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
		}
		mActivity.onNotifySearchDataSetChanged();
	}

	/**
	 * Creates the group (the user and the selected staff; named after the user and the first
	 * two of them), or adds the selected staff to group GroupId.
	 */
	protected void onClickCreate() {
		int size = mTreeData.getSelectListSize();
		// Also blocks a second request while isShowing() holds; a new group needs at least two
		// picked staff, adding needs one.
		if (mActivity.isShowing() || size < (GroupId == 0 ? 2 : 1)) {
			return;
		}
		mActivity.onShowProgressDialog();
		// A copy, so adding the user below leaves the select list unchanged.
		ArrayList<Integer> list = new ArrayList<Integer>(mTreeData.getSelectList());
		byte[] data;
		if (GroupId == 0) {
			int myId = mApplication.getUserInfo().getUserId();
			StringBuilder name = new StringBuilder(mApplication.getDepartData().getStaffMap(myId).getUserName());
			// get(0) and get(1) exist because the guard above requires two selected in create
			// mode. Example: user A picking B, C and D gives the name "A、B、C".
			for (int i = 0; i < 2; i++) {
				name.append("、").append(mApplication.getDepartData().getStaffMap(list.get(i)).getUserName());
			}
			// The creator heads the member list sent with 111.
			list.add(0, myId);
			data = mJsonManager.getCreateGroupChatJson(name.toString(), list);
		} else {
			data = mJsonManager.getAddMemberToGroupChatJson(GroupId, list);
		}
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	/** Reply 111: the new group is kept and its chat opens. */
	protected void onRevCreateGroupChat(String json) {
		// Ignored in add mode, or when isShowing() is false, meaning no request from this screen
		// is waiting.
		if (GroupId != 0 || !mActivity.isShowing()) {
			return;
		}
		mActivity.onCancelProgressDialog();
		// Results under 20000 count as success; on success the parse has already stored the group
		// in GroupData, so its name can be read below.
		if (mJsonManager.getJsonCreateGroupChat(json, mApplication.getGroupData()) < 20000) {
			int gid = mJsonManager.getJsonGroupId(json);
			Intent intent = new Intent(mActivity, GroupNewsActivity.class);
			intent.putExtra("GroupId", gid);
			intent.putExtra("Title", mApplication.getGroupData().getGroupMap(gid).getGroupName());
			mActivity.startActivity(intent);
			// The picker closes, so Back from the new chat does not return to it.
			mActivity.finish();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.create_group_failure_prompt);
		}
	}

	/** Reply 112 to the add request (JsonLogic has added the members). */
	protected void onRevAddMemberToGroupChat(String json) {
		// Replies for other groups are ignored, so a 112 for a different group does not close this
		// screen.
		if (GroupId == 0 || !mActivity.isShowing() || mJsonManager.getJsonGroupId(json) != GroupId) {
			return;
		}
		mActivity.onCancelProgressDialog();
		if (mJsonManager.getJsonResult(json) < 20000) {
			mActivity.finish();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.add_group_member_failure_prompt);
		}
	}

	/** The organization was reloaded: back to the user's own department. */
	protected void onRevTeamOrganization() {
		// Did may point to a department that no longer exists, so the view restarts at the user's
		// own department.
		Did = mApplication.getUserInfo().getDepartment_id();
		initData();
	}
}

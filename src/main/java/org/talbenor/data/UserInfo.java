/*
 * Holds one account's fields as plain getters and setters, with defaults of 0, empty strings and
 * false, so any read before a reply fills a field returns those defaults. The only collection is
 * the list of department ids, which TeamApplication.isTrackManage checks for a department and then
 * for each department above it.
 */
package org.talbenor.data;

import java.util.ArrayList;

/**
 * The logged-in user (or a related account). Filled by the login, staff-info and relation
 * replies; system_time is the server time of reply 97.
 */
public class UserInfo {

	private int userId = 0;
	private int teamId = 0;
	private int department_id = 0;
	private String nick_name = "";
	private String team_name = "";
	private String head_pic_url = "";
	private String account = "";
	private boolean message_flag = false;
	private int team_pay_type = 0;
	private int is_nb_admin = 0;
	private int is_system_admin = 0;
	private int team_update_time = 0;
	private int task_count = 0;
	private int unread_ctm_count = 0;
	private int unread_repay_count = 0;
	private int unread_cooperation_count = 0;
	private int unread_pubnotice_count = 0;
	private int system_time = 0;
	/**
	 * Boxed Integers: ints passed to contains or add are autoboxed, and contains compares them by
	 * value through equals, not by identity.
	 */
	private ArrayList<Integer> mTrackManageList = new ArrayList<Integer>();

	public UserInfo() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public int getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getHead_pic_url() {
		return head_pic_url;
	}

	public void setHead_pic_url(String head_pic_url) {
		this.head_pic_url = head_pic_url;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public boolean isMessage_flag() {
		return message_flag;
	}

	public void setMessage_flag(boolean message_flag) {
		this.message_flag = message_flag;
	}

	public int getTeam_pay_type() {
		return team_pay_type;
	}

	public void setTeam_pay_type(int team_pay_type) {
		this.team_pay_type = team_pay_type;
	}

	public int getIs_nb_admin() {
		return is_nb_admin;
	}

	public void setIs_nb_admin(int is_nb_admin) {
		this.is_nb_admin = is_nb_admin;
	}

	public int getIs_system_admin() {
		return is_system_admin;
	}

	public void setIs_system_admin(int is_system_admin) {
		this.is_system_admin = is_system_admin;
	}

	public int getTeam_update_time() {
		return team_update_time;
	}

	public void setTeam_update_time(int team_update_time) {
		this.team_update_time = team_update_time;
	}

	public void setTask_count(int task_count) {
		this.task_count = task_count;
	}

	public int getUnread_ctm_count() {
		return unread_ctm_count;
	}

	public void setUnread_ctm_count(int unread_ctm_count) {
		this.unread_ctm_count = unread_ctm_count;
	}

	public int getUnread_repay_count() {
		return unread_repay_count;
	}

	public void setUnread_repay_count(int unread_repay_count) {
		this.unread_repay_count = unread_repay_count;
	}

	public int getUnread_cooperation_count() {
		return unread_cooperation_count;
	}

	public void setUnread_cooperation_count(int unread_cooperation_count) {
		this.unread_cooperation_count = unread_cooperation_count;
	}

	public int getUnread_pubnotice_count() {
		return unread_pubnotice_count;
	}

	public void setUnread_pubnotice_count(int unread_pubnotice_count) {
		this.unread_pubnotice_count = unread_pubnotice_count;
	}

	/** Server time in seconds, as reply 97 delivered it (0 until then). */
	public int getSystem_time() {
		return system_time;
	}

	/**
	 * Only stores the value; the clock correction behind TeamApplication.getCurrSystermTime is set
	 * separately through setCurrSystermTime.
	 */
	public void setSystem_time(int system_time) {
		this.system_time = system_time;
	}

	/** Ids of the departments whose staff positions this user may see (reply 191). */
	public int getTrackManageListSize() {
		return mTrackManageList.size();
	}

	/**
	 * Unboxes the entry; an index outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public int getTrackManageListItem(int index) {
		return mTrackManageList.get(index);
	}

	/**
	 * A linear search through the whole list, run once for each level of the department chain
	 * walked by isTrackManage.
	 */
	public boolean containsTrackManageList(int departId) {
		return mTrackManageList.contains(departId);
	}

	/**
	 * Duplicates are kept, so call clearTrackManageList before refilling from a new reply 191;
	 * otherwise the ids of an earlier reply stay in the list.
	 */
	public void addTrackManageList(int departId) {
		mTrackManageList.add(departId);
	}

	public void clearTrackManageList() {
		mTrackManageList.clear();
	}
}

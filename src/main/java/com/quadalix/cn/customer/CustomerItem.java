/*
 * Holds one customer as a plain record with a getter and a setter per field, and three id lists.
 * setData overwrites an existing item from a freshly loaded one. It copies the scalar fields it
 * names and refills joinedList in place, while the business and contacter lists keep their ids.
 * Each list's add methods skip ids already present, so a list filled only through them holds no
 * duplicates. The list getters hand out the live lists, so changes made through them land in the
 * item.
 */
package com.quadalix.cn.customer;

import java.util.ArrayList;

/**
 * A customer: its data, list flags and the ids of its businesses, contacters and joined users.
 */
public class CustomerItem {

	private int customer_id;
	private String customer_name;
	/**
	 * CustomerComparator sorts by this value after lower-casing it, and uses customer_name when it
	 * is null or empty. CustomerSelectActivity's search also matches it.
	 */
	private String sprll1;
	/**
	 * Matched by CustomerSelectActivity's search but not used for sorting.
	 */
	private String sprll2;
	private int leader_id;
	private String leader_name;
	private int depid;
	/** The department whose public pool holds the customer; 0 for none (one of mine). */
	private int pool_id;
	private int ctm_type;
	private int ctm_status;
	private int level;
	private int mark_flag;
	private int unread;
	private int create_time;
	/**
	 * CustomerComparator, with any sortType other than 0, orders customers by this field with the
	 * larger value first.
	 */
	private int update_time;
	private int update;
	/**
	 * Held as a long, unlike the int create_time and update_time.
	 */
	private long assign_time;
	private int responsible;
	private int responsible_type;
	private int joined;
	private int joined_type;
	private int under;
	private int under_type;
	private int isList;
	private String business;
	private String province;
	private String city;
	private String address;
	private String note;
	/**
	 * The getters return these list objects themselves, not copies.
	 */
	private ArrayList<Integer> businessList = new ArrayList<Integer>();
	private ArrayList<Integer> contacterList = new ArrayList<Integer>();
	private ArrayList<Integer> joinedList = new ArrayList<Integer>();

	public CustomerItem() {}

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getSprll1() {
		return sprll1;
	}

	public void setSprll1(String sprll1) {
		this.sprll1 = sprll1;
	}

	public String getSprll2() {
		return sprll2;
	}

	public void setSprll2(String sprll2) {
		this.sprll2 = sprll2;
	}

	public int getLeader_id() {
		return leader_id;
	}

	public void setLeader_id(int leader_id) {
		this.leader_id = leader_id;
	}

	public String getLeader_name() {
		return leader_name;
	}

	public void setLeader_name(String leader_name) {
		this.leader_name = leader_name;
	}

	public int getDepid() {
		return depid;
	}

	public void setDepid(int depid) {
		this.depid = depid;
	}

	public int getPool_id() {
		return pool_id;
	}

	public void setPool_id(int pool_id) {
		this.pool_id = pool_id;
	}

	public int getCtm_type() {
		return ctm_type;
	}

	public void setCtm_type(int ctm_type) {
		this.ctm_type = ctm_type;
	}

	public int getCtm_status() {
		return ctm_status;
	}

	public void setCtm_status(int ctm_status) {
		this.ctm_status = ctm_status;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMark_flag() {
		return mark_flag;
	}

	public void setMark_flag(int mark_flag) {
		this.mark_flag = mark_flag;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public long getAssign_time() {
		return assign_time;
	}

	public void setAssign_time(long assign_time) {
		this.assign_time = assign_time;
	}

	public int getResponsible() {
		return responsible;
	}

	public void setResponsible(int responsible) {
		this.responsible = responsible;
	}

	public int getResponsible_type() {
		return responsible_type;
	}

	public void setResponsible_type(int responsible_type) {
		this.responsible_type = responsible_type;
	}

	public int getJoined() {
		return joined;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	public int getJoined_type() {
		return joined_type;
	}

	public void setJoined_type(int joined_type) {
		this.joined_type = joined_type;
	}

	public int getUnder() {
		return under;
	}

	public void setUnder(int under) {
		this.under = under;
	}

	public int getUnder_type() {
		return under_type;
	}

	public void setUnder_type(int under_type) {
		this.under_type = under_type;
	}

	public void setIsList(int isList) {
		this.isList = isList;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** Copies the customer's data from item; the business and contacter lists are kept. */
	public void setData(CustomerItem item) {
		// item must not be null, because its fields are read directly. update, responsible,
		// responsible_type, joined, joined_type, under, under_type and isList are not among the
		// copied fields and keep their current values.
		customer_id = item.customer_id;
		customer_name = item.customer_name;
		sprll1 = item.sprll1;
		sprll2 = item.sprll2;
		leader_id = item.leader_id;
		leader_name = item.leader_name;
		depid = item.depid;
		pool_id = item.pool_id;
		ctm_type = item.ctm_type;
		ctm_status = item.ctm_status;
		level = item.level;
		mark_flag = item.mark_flag;
		unread = item.unread;
		create_time = item.create_time;
		update_time = item.update_time;
		assign_time = item.assign_time;
		business = item.business;
		province = item.province;
		city = item.city;
		address = item.address;
		note = item.note;
		// joinedList is cleared and refilled rather than replaced, so a list obtained earlier from
		// getJoinedList sees the new ids.
		joinedList.clear();
		joinedList.addAll(item.joinedList);
	}

	public ArrayList<Integer> getBusinessList() {
		return businessList;
	}

	/** Adds the id once; an id already in the list stays where it is. */
	public void addBusinessList(int id) {
		if (!businessList.contains(id)) {
			businessList.add(id);
		}
	}

	public boolean containsBusinessList(int id) {
		return businessList.contains(id);
	}

	public void removeBusinessList(int id) {
		// Integer.valueOf selects remove(Object), which deletes the matching id. remove(int) would
		// treat the id as an index instead.
		businessList.remove(Integer.valueOf(id));
	}

	public void clearBusinessList() {
		businessList.clear();
	}

	public ArrayList<Integer> getContacterList() {
		return contacterList;
	}

	public int getContacterListSize() {
		return contacterList.size();
	}

	/**
	 * Unboxes the id at index. An index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public int getContacterListItem(int index) {
		return contacterList.get(index);
	}

	/** Adds the id once; an id already in the list stays where it is. */
	public void addContacterList(int id) {
		if (!contacterList.contains(id)) {
			contacterList.add(id);
		}
	}

	/** Puts the id at index, moving it there if the list already holds it. */
	public void addContacterList(int index, int id) {
		// Removing first shrinks the list, so the insert index is clamped to the new size.
		// Example: with [5, 7, 9], addContacterList(3, 5) gives [7, 9], then inserts at min(3, 2)
		// = 2, giving [7, 9, 5]. A negative index throws.
		contacterList.remove(Integer.valueOf(id));
		contacterList.add(Math.min(index, contacterList.size()), id);
	}

	public void clearContacterList() {
		contacterList.clear();
	}

	public ArrayList<Integer> getJoinedList() {
		return joinedList;
	}

	public int getJoinedListSize() {
		return joinedList.size();
	}

	/**
	 * Same bounds rule as getContacterListItem: an index outside 0..size-1 throws.
	 */
	public int getJoinedListItem(int index) {
		return joinedList.get(index);
	}

	/** Adds the id once; an id already in the list stays where it is. */
	public void addJoinedList(int id) {
		if (!joinedList.contains(id)) {
			joinedList.add(id);
		}
	}

	public void clearJoinedList() {
		joinedList.clear();
	}

}

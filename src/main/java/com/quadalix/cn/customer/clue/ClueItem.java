/*
 * Holds the fields of one sales clue behind plain getters and setters, with one ContacterItem
 * created for each clue. The contacter has no setter, so callers fill it in place through
 * getConItem. String fields start as null and int fields as 0.
 */
package com.quadalix.cn.customer.clue;

import com.quadalix.cn.customer.contacts.ContacterItem;

/**
 * A sales clue (lead) with its one contacter.
 */
public class ClueItem {

	private int clue_id;
	/**
	 * Starts as null, unlike the empty defaults of ContacterItem, which is why the header rows in
	 * ClueInfoActivity turn null into empty text.
	 */
	private String clue_name;
	private String sprll1;
	private String sprll2;
	private int leader_id;
	private String leader_name;
	private int depid;
	private int status;
	private String business;
	private String province;
	private String city;
	private String address;
	private String note;
	private int create_time;
	private int update_time;
	private int update;
	private int unread;
	private int responsible;
	private int responsible_type;
	private int under;
	private int under_type;
	/**
	 * Created with the clue and never replaced, so every getConItem call returns this same object.
	 */
	private ContacterItem conItem = new ContacterItem();

	public ClueItem() {}

	public int getClue_id() {
		return clue_id;
	}

	public void setClue_id(int clue_id) {
		this.clue_id = clue_id;
	}

	public String getClue_name() {
		return clue_name;
	}

	public void setClue_name(String clue_name) {
		this.clue_name = clue_name;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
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

	/**
	 * Returns the held contacter itself, so changes made through it change this clue's contacter.
	 */
	public ContacterItem getConItem() {
		return conItem;
	}

}

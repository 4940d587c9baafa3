/*
 * Holds one contacter's fields behind getters and setters, with no checks on the values. Every
 * String field starts as an empty string and every int field as 0, so a new instance returns ""
 * rather than null from each text getter.
 */
package com.quadalix.cn.customer.contacts;

/**
 * A contacter of a customer (or of a clue).
 */
public class ContacterItem {

	private int contacter_id;
	/**
	 * Text fields start empty, not null, so a contacter that was never filled can be shown as is.
	 */
	private String contacter_name = "";
	private int customer_id;
	private String sprll1 = "";
	private String sprll2 = "";
	private String job = "";
	private String tele = "";
	private String mobile = "";
	private String email = "";
	private String birthday = "";
	private String hobby = "";
	private String note = "";
	private String address = "";
	/**
	 * Int fields keep the Java default of 0 until they are set.
	 */
	private int sex;
	private int responsible;
	private int responsible_type;
	private int joined;
	private int joined_type;
	private int under;
	private int under_type;
	private int update_time;

	public ContacterItem() {}

	public int getContacter_id() {
		return contacter_id;
	}

	public void setContacter_id(int contacter_id) {
		this.contacter_id = contacter_id;
	}

	public String getContacter_name() {
		return contacter_name;
	}

	/**
	 * Accepts any value, null included, which would replace the empty default.
	 */
	public void setContacter_name(String contacter_name) {
		this.contacter_name = contacter_name;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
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

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getTele() {
		return tele;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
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

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

}

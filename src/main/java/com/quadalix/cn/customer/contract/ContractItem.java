/*
 * Plain holder for one contract's stored fields plus its attached files and pictures, with no
 * logic beyond getters, setters and list helpers. The contract list fills an instance from the
 * store, filters on repay_status, responsible and under, and searches con_name, sprll1, sprll2 and
 * con_num. The field editor works on its own instance. Once the server accepts a change, it copies
 * name, number and money into the instance kept in the customer data map, which the info screens
 * read. Numeric fields start at 0 and string fields at null until set.
 */
package com.quadalix.cn.customer.contract;

import java.util.ArrayList;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

/**
 * A contract of a customer (and business), with its files and pictures.
 */
public class ContractItem {

	private int con_id;
	private String con_name;
	private String con_num;
	/**
	 * The contract list filters and labels by repay_status, not by this field.
	 */
	private int con_status;
	private int ctm_id;
	private int bus_id;
	private String sprll1;
	private String sprll2;
	/**
	 * Staff id. The data tab shows leader_name and looks this id up in the staff directory only
	 * when that name is empty.
	 */
	private int leader;
	private String leader_name;
	private int depid;
	private int executor;
	/**
	 * Used as an index: the list shows mStatusArr[repay_status] and files the contract under title
	 * entry repay_status + 1. With four title entries, status 2 goes to entry 3, while status 3 or
	 * a negative value is counted only under entry 0 (all).
	 */
	private int repay_status;
	/**
	 * The money editor shows 0 or less as an empty field and accepts at most 99999999.99 with two
	 * decimals.
	 */
	private double total_money;
	private long start_time;
	private long end_time;
	private long deal_date;
	private String our_signer;
	private String cus_signer;
	private String note;
	private long create_time;
	/**
	 * Set to the app's system time by the editor after a successful save, just before the row is
	 * written back.
	 */
	private long update_time;
	private long update;
	private int unread;
	/**
	 * The "mine" search filter keeps only contracts where this is 1.
	 */
	private int responsible;
	private int responsible_type;
	/**
	 * The "my staff's" search filter keeps only contracts where this is 1.
	 */
	private int under;
	private int under_type;
	private double total_repay_money;
	private double checked_repay_money;
	/**
	 * Both lists are created with the object and never replaced, so the getters never return null.
	 * They return the live lists, so changes made through them change this item.
	 */
	private ArrayList<FileItemData> fileList = new ArrayList<FileItemData>();
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();

	public ContractItem() {}

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	public String getCon_name() {
		return con_name;
	}

	public void setCon_name(String con_name) {
		this.con_name = con_name;
	}

	public String getCon_num() {
		return con_num;
	}

	public void setCon_num(String con_num) {
		this.con_num = con_num;
	}

	public int getCon_status() {
		return con_status;
	}

	public void setCon_status(int con_status) {
		this.con_status = con_status;
	}

	public int getCtm_id() {
		return ctm_id;
	}

	public void setCtm_id(int ctm_id) {
		this.ctm_id = ctm_id;
	}

	public int getBus_id() {
		return bus_id;
	}

	public void setBus_id(int bus_id) {
		this.bus_id = bus_id;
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

	public int getLeader() {
		return leader;
	}

	public void setLeader(int leader) {
		this.leader = leader;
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

	public int getExecutor() {
		return executor;
	}

	public void setExecutor(int executor) {
		this.executor = executor;
	}

	public int getRepay_status() {
		return repay_status;
	}

	public void setRepay_status(int repay_status) {
		this.repay_status = repay_status;
	}

	public double getTotal_money() {
		return total_money;
	}

	public void setTotal_money(double total_money) {
		this.total_money = total_money;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getDeal_date() {
		return deal_date;
	}

	public void setDeal_date(long deal_date) {
		this.deal_date = deal_date;
	}

	public String getOur_signer() {
		return our_signer;
	}

	public void setOur_signer(String our_signer) {
		this.our_signer = our_signer;
	}

	public String getCus_signer() {
		return cus_signer;
	}

	public void setCus_signer(String cus_signer) {
		this.cus_signer = cus_signer;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public long getUpdate() {
		return update;
	}

	public void setUpdate(long update) {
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

	public double getTotal_repay_money() {
		return total_repay_money;
	}

	public void setTotal_repay_money(double total_repay_money) {
		this.total_repay_money = total_repay_money;
	}

	public double getChecked_repay_money() {
		return checked_repay_money;
	}

	public void setChecked_repay_money(double checked_repay_money) {
		this.checked_repay_money = checked_repay_money;
	}

	public ArrayList<FileItemData> getFileList() {
		return fileList;
	}

	public void addFileData(FileItemData data) {
		fileList.add(data);
	}

	/**
	 * addAll keeps duplicates and the given order; a null list throws NullPointerException.
	 */
	public void addFileData(ArrayList<FileItemData> list) {
		fileList.addAll(list);
	}

	public void clearFileList() {
		fileList.clear();
	}

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public void addImageUrls(ImageUrlItem item) {
		imageUrls.add(item);
	}

	public void clearImageUrls() {
		imageUrls.clear();
	}

}

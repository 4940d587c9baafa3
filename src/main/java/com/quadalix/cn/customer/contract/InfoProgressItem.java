/*
 * Holds one follow-up as read from the store or a server reply: its submitter, label, text, place,
 * optional voice clip and times, plus its pictures and reply ids. Strings start as empty text
 * rather than null, so callers can use them without null checks until a setter stores null.
 * Replies are kept only as ids, and InfoProgressData looks up the reply items by those ids.
 */
package com.quadalix.cn.customer.contract;

import java.util.ArrayList;
import com.quadalix.imageloader.ImageUrlItem;

/**
 * One follow-up of a contract, with its pictures and the ids of its replies.
 */
public class InfoProgressItem {

	private int pro_id;
	private int con_id;
	private int submit_id;
	private String submit_name = "";
	private String submit_head = "";
	private String lebel = "";
	private String content = "";
	/**
	 * Stored as given; nothing here computes it from content.
	 */
	private int content_lines;
	private String addr = "";
	private double latitude;
	private double longitude;
	private String voice_url = "";
	private int vseconds;
	private long create_time;
	private long update_time;
	/**
	 * A text form kept apart from create_time; this class does not keep the two in step.
	 */
	private String createTime;
	private int isRead;
	private int isGetDetail;
	/**
	 * Both lists are created with the item and never replaced, so their getters and size methods
	 * never fail on null.
	 */
	private ArrayList<ImageUrlItem> imageList = new ArrayList<ImageUrlItem>();
	private ArrayList<Integer> replyList = new ArrayList<Integer>();

	public InfoProgressItem() {}

	public int getPro_id() {
		return pro_id;
	}

	public void setPro_id(int pro_id) {
		this.pro_id = pro_id;
	}

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	public int getSubmit_id() {
		return submit_id;
	}

	public void setSubmit_id(int submit_id) {
		this.submit_id = submit_id;
	}

	public String getSubmit_name() {
		return submit_name;
	}

	public void setSubmit_name(String submit_name) {
		this.submit_name = submit_name;
	}

	public String getSubmit_head() {
		return submit_head;
	}

	public void setSubmit_head(String submit_head) {
		this.submit_head = submit_head;
	}

	public String getLebel() {
		return lebel;
	}

	public void setLebel(String lebel) {
		this.lebel = lebel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContent_lines() {
		return content_lines;
	}

	public void setContent_lines(int content_lines) {
		this.content_lines = content_lines;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public int getVseconds() {
		return vseconds;
	}

	public void setVseconds(int vseconds) {
		this.vseconds = vseconds;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsGetDetail() {
		return isGetDetail;
	}

	public void setIsGetDetail(int isGetDetail) {
		this.isGetDetail = isGetDetail;
	}

	public ArrayList<ImageUrlItem> getImageList() {
		return imageList;
	}

	public int getImageListSize() {
		return imageList.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size - 1.
	 */
	public ImageUrlItem getImageListItem(int index) {
		return imageList.get(index);
	}

	public void addImageList(ImageUrlItem item) {
		imageList.add(item);
	}

	public void clearImageList() {
		imageList.clear();
	}

	public int getReplyListSize() {
		return replyList.size();
	}

	/**
	 * Unboxes the stored id; an index out of range throws.
	 */
	public int getReplyListItem(int index) {
		return replyList.get(index);
	}

	public void addReplyList(int replyId) {
		// contains compares boxed Integers with equals, so adding id 42 twice stores it once; each
		// check scans the whole list.
		if (!replyList.contains(replyId)) {
			replyList.add(replyId);
		}
	}

}

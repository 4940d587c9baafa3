/*
 * Plain holder for one follow-up; every field is read and written through its getter and setter,
 * and the image list is the only field with an initial value.
 */
package com.quadalix.cn.customer.infodata;

import java.util.ArrayList;
import com.quadalix.imageloader.ImageUrlItem;

/**
 * One follow-up of a customer or business.
 */
public class CustomerProgressData {

	/**
	 * 0 until set; a follow-up created on the quick bar gets the id the server returned.
	 */
	private int proId;
	private int customerId;
	private String customerName;
	private int proBusinessId;
	private String proBusinessName;
	private int proSubmitterId;
	private String proSubmitterName;
	private String proSubmitterHead;
	/**
	 * Holds label text; quick follow-ups use the quick-follow string resource.
	 */
	private String proLebel;
	/**
	 * Empty content together with isGetDetail 0 marks a follow-up whose details must still be
	 * fetched.
	 */
	private String proContent;
	private int proContentLineCount;
	/**
	 * Set to 1 for voice follow-ups; text ones keep 0.
	 */
	private int proMsgType;
	/**
	 * For a created voice follow-up this is the url returned by the upload, not a local path.
	 */
	private String proAudioPath;
	/**
	 * Length in whole seconds as measured by the quick bar; 0 for text, which is how a create
	 * result tells text from voice.
	 */
	private int proAudioTimeLen;
	/**
	 * Coordinates are strings; the quick bar never sets them.
	 */
	private String proLatitude;
	private String proLongitude;
	private String proLocationStr;
	/**
	 * Set from the application's current system time when created on the quick bar, with the
	 * update time made equal to it.
	 */
	private int proCreateTime;
	private int proUpdateTime;
	/**
	 * Created follow-ups are stored as already read.
	 */
	private int isRead;
	/**
	 * 1 once details are held; a follow-up created on the quick bar starts at 1, so its details
	 * are never requested.
	 */
	private int isGetDetail;
	/**
	 * Starts empty, so the getters never see null; getProImgUrls hands out the live list, so
	 * adding to it changes this follow-up.
	 */
	private ArrayList<ImageUrlItem> proImgUrls = new ArrayList<ImageUrlItem>();

	public CustomerProgressData() {}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getProBusinessId() {
		return proBusinessId;
	}

	public void setProBusinessId(int proBusinessId) {
		this.proBusinessId = proBusinessId;
	}

	public String getProBusinessName() {
		return proBusinessName;
	}

	public void setProBusinessName(String proBusinessName) {
		this.proBusinessName = proBusinessName;
	}

	public int getProSubmitterId() {
		return proSubmitterId;
	}

	public void setProSubmitterId(int proSubmitterId) {
		this.proSubmitterId = proSubmitterId;
	}

	public String getProSubmitterName() {
		return proSubmitterName;
	}

	public void setProSubmitterName(String proSubmitterName) {
		this.proSubmitterName = proSubmitterName;
	}

	public String getProSubmitterHead() {
		return proSubmitterHead;
	}

	public void setProSubmitterHead(String proSubmitterHead) {
		this.proSubmitterHead = proSubmitterHead;
	}

	public String getProLebel() {
		return proLebel;
	}

	public void setProLebel(String proLebel) {
		this.proLebel = proLebel;
	}

	public String getProContent() {
		return proContent;
	}

	public void setProContent(String proContent) {
		this.proContent = proContent;
	}

	public int getProContentLineCount() {
		return proContentLineCount;
	}

	public void setProContentLineCount(int proContentLineCount) {
		this.proContentLineCount = proContentLineCount;
	}

	public int getProMsgType() {
		return proMsgType;
	}

	public void setProMsgType(int proMsgType) {
		this.proMsgType = proMsgType;
	}

	public String getProAudioPath() {
		return proAudioPath;
	}

	public void setProAudioPath(String proAudioPath) {
		this.proAudioPath = proAudioPath;
	}

	public int getProAudioTimeLen() {
		return proAudioTimeLen;
	}

	public void setProAudioTimeLen(int proAudioTimeLen) {
		this.proAudioTimeLen = proAudioTimeLen;
	}

	public String getProLatitude() {
		return proLatitude;
	}

	public void setProLatitude(String proLatitude) {
		this.proLatitude = proLatitude;
	}

	public String getProLongitude() {
		return proLongitude;
	}

	public void setProLongitude(String proLongitude) {
		this.proLongitude = proLongitude;
	}

	public String getProLocationStr() {
		return proLocationStr;
	}

	public void setProLocationStr(String proLocationStr) {
		this.proLocationStr = proLocationStr;
	}

	public int getProCreateTime() {
		return proCreateTime;
	}

	public void setProCreateTime(int proCreateTime) {
		this.proCreateTime = proCreateTime;
	}

	public int getProUpdateTime() {
		return proUpdateTime;
	}

	public void setProUpdateTime(int proUpdateTime) {
		this.proUpdateTime = proUpdateTime;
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

	public ArrayList<ImageUrlItem> getProImgUrls() {
		return proImgUrls;
	}

	public int getProImgUrlsSize() {
		return proImgUrls.size();
	}

	public ImageUrlItem getProImgUrlsItem(int index) {
		return proImgUrls.get(index);
	}

	public void addProImgUrls(ImageUrlItem item) {
		proImgUrls.add(item);
	}

}

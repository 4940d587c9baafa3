/*
 * A plain holder for one application. The scalar fields are set one by one through setters. The
 * picture, file and copy lists and the reply holder are created with the object and have only
 * getters, so callers fill them in place. ApplyData reads the model type to filter its lists and
 * the update time to order them; InfoApplyLogic reads the content, note, files and replies and
 * marks the item read.
 */
package com.quadalix.cn.apply.data;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One application. Times are in seconds; names default to "".
 */
public class ApplyItem {

	/**
	 * ApplyData.isModel compares this with the requested model type; a filter of 0 or less ignores
	 * it.
	 */
	private int modelType;
	private int applyStatus;
	private int approvalStatus;
	private int closerStatus;
	private int applyerId;
	private String applyerName = "";
	private String applyerDepart = "";
	private int approvalId;
	private String approvalName = "";
	private int closerId;
	private String closerName = "";
	/**
	 * InfoApplyLogic.addInfoChildView parses this as an array of objects with "name" and "value"
	 * keys, one row per object.
	 */
	private String applyContentJson = "";
	private String applyNote = "";
	/**
	 * InfoApplyLogic.queryApplyInfoData sets this to 1 each time the detail screen reloads the
	 * item.
	 */
	private int isRead;
	private int create_time;
	/**
	 * ApplyData.addDataListItem orders rows newest first by this value and places a row after
	 * existing rows with the same time: with list times 30, 20, 20, 10, a new row at 20 goes to
	 * index 3.
	 */
	private int update_time;
	/**
	 * This list and the three fields below have no setters, so changing them means changing the
	 * contents of the list the getter returns.
	 */
	private ArrayList<ImageUrlItem> applyPicList = new ArrayList<ImageUrlItem>();
	private ArrayList<FileItemData> applyFileList = new ArrayList<FileItemData>();
	private ArrayList<Integer> ccList = new ArrayList<Integer>();
	/**
	 * InfoApplyLogic copies these replies into its own holder with setReplyData rather than
	 * showing this object directly.
	 */
	private ApplyReplyData replyData = new ApplyReplyData();

	public ApplyItem() {
	}

	/** The id of its ApplyModel model. */
	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	/** 0 approving, 1 approved, 2 sent back, 3 confirming. */
	public int getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(int applyStatus) {
		this.applyStatus = applyStatus;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public int getCloserStatus() {
		return closerStatus;
	}

	public void setCloserStatus(int closerStatus) {
		this.closerStatus = closerStatus;
	}

	public int getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(int applyerId) {
		this.applyerId = applyerId;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public String getApplyerDepart() {
		return applyerDepart;
	}

	public void setApplyerDepart(String applyerDepart) {
		this.applyerDepart = applyerDepart;
	}

	public int getApprovalId() {
		return approvalId;
	}

	public void setApprovalId(int approvalId) {
		this.approvalId = approvalId;
	}

	public String getApprovalName() {
		return approvalName;
	}

	public void setApprovalName(String approvalName) {
		this.approvalName = approvalName;
	}

	/** 0 when there is no closer. */
	public int getCloserId() {
		return closerId;
	}

	public void setCloserId(int closerId) {
		this.closerId = closerId;
	}

	public String getCloserName() {
		return closerName;
	}

	public void setCloserName(String closerName) {
		this.closerName = closerName;
	}

	/** The model's field values, as JSON text. */
	public String getApplyContentJson() {
		return applyContentJson;
	}

	public void setApplyContentJson(String applyContentJson) {
		this.applyContentJson = applyContentJson;
	}

	public String getApplyNote() {
		return applyNote;
	}

	public void setApplyNote(String applyNote) {
		this.applyNote = applyNote;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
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

	public ArrayList<ImageUrlItem> getApplyPicList() {
		return applyPicList;
	}

	public ArrayList<FileItemData> getApplyFileList() {
		return applyFileList;
	}

	/** The staff ids the application is copied to. */
	public ArrayList<Integer> getCcList() {
		return ccList;
	}

	public ApplyReplyData getReplyData() {
		return replyData;
	}
}

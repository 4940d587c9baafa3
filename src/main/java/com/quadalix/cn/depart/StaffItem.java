package com.quadalix.cn.depart;

import java.io.Serializable;

/**
 * One staff member of the team. Passed between screens as the Intent extra "StaffItem".
 */
public class StaffItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int UserId = 0;
	private String UserName = "";
	private String UserPosition = "";
	private String UserUrl = "";
	private String Sprll1 = "";
	private String Sprll2 = "";
	private int app_type = 0;
	private int is_online = 0;
	private int work_status = 0;
	private String Mobile = "";

	public StaffItem() {
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPosition() {
		return UserPosition;
	}

	public void setUserPosition(String userPosition) {
		UserPosition = userPosition;
	}

	public String getUserUrl() {
		return UserUrl;
	}

	public void setUserUrl(String userUrl) {
		UserUrl = userUrl;
	}

	/** Pinyin of the name, as TransToSpellLogic gives it at index 0. */
	public String getSprll1() {
		return Sprll1;
	}

	public void setSprll1(String sprll1) {
		Sprll1 = sprll1;
	}

	/** Pinyin of the name, as TransToSpellLogic gives it at index 1. */
	public String getSprll2() {
		return Sprll2;
	}

	public void setSprll2(String sprll2) {
		Sprll2 = sprll2;
	}

	public int getApp_type() {
		return app_type;
	}

	public void setApp_type(int app_type) {
		this.app_type = app_type;
	}

	public int getIs_online() {
		return is_online;
	}

	public void setIs_online(int is_online) {
		this.is_online = is_online;
	}

	public int getWork_status() {
		return work_status;
	}

	public void setWork_status(int work_status) {
		this.work_status = work_status;
	}

	/** The phone number shown on the staff page, "" when unknown. */
	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

}

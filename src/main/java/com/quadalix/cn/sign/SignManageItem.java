/*
 * Holds one staff clock-in record as parsed from the day's list; the adapter shows it, and the
 * logic changes only its check status when a check reply arrives.
 */
package com.quadalix.cn.sign;

/**
 * One clock-in record of reply 363. checkStatus: 0 not checked, 1 normal, 2 abnormal.
 */
public class SignManageItem {

	private int signId;
	private int userId;
	/**
	 * 1 shows as sign in; any other value shows as sign out.
	 */
	private int signedType;
	/**
	 * The text fields start empty so rows have something to show for missing values.
	 */
	private String addr = "";
	private String smallPic = "";
	private String bigPic = "";
	/**
	 * In seconds; 0 means no time is shown.
	 */
	private int signTime;
	private int checkStatus;

	public int getSignId() {
		return signId;
	}

	public void setSignId(int signId) {
		this.signId = signId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSignedType() {
		return signedType;
	}

	public void setSignedType(int signedType) {
		this.signedType = signedType;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public int getSignTime() {
		return signTime;
	}

	public void setSignTime(int signTime) {
		this.signTime = signTime;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}
}

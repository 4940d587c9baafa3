package com.quadalix.cn.apply.data;

/**
 * One reply (approval step) on an application. The time is in seconds.
 */
public class ApplyReplyItem {

	private int replyUserId;
	private String replyUserName = "";
	private String replyContent = "";
	private int replyTime;
	private String sign_spic = "";

	public ApplyReplyItem() {
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public int getReplyTime() {
		return replyTime;
	}

	/** The small picture of the replier's signature, "" if none. */
	public String getSign_spic() {
		return sign_spic;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}

	public void setSign_spic(String sign_spic) {
		this.sign_spic = sign_spic;
	}
}

package com.quadalix.cn.main;

/**
 * One tile of the work tab: which screen it opens, its icon and its label (resource ids).
 */
public class WorkItem {

	private WorkId workId;
	private int drawable;
	private int text;

	public void setWorkInfo(WorkId workId, int drawable, int text) {
		this.workId = workId;
		this.drawable = drawable;
		this.text = text;
	}

	public WorkId getWorkId() {
		return workId;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getText() {
		return text;
	}
}

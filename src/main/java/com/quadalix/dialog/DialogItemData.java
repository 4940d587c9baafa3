package com.quadalix.dialog;

/**
 * An entry of a DialogNoTitle: its id and its text.
 */
public class DialogItemData {

	private int itemId;
	private int itemShowText;

	public DialogItemData() {
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemShowText() {
		return itemShowText;
	}

	/** A string resource. */
	public void setItemShowText(int itemShowText) {
		this.itemShowText = itemShowText;
	}
}

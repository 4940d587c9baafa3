package com.quadalix.dialog;

import java.util.ArrayList;

/**
 * The title and the entry types of a LongClickDialog.
 */
public class ListDialogData {

	private String title = "";
	private ArrayList<Integer> nameList = new ArrayList<Integer>();

	public ListDialogData() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Adds an entry by type: 1 delete, 4 copy, 5 call, 6 text message, 7 copy the number. */
	public void addNameList(int type) {
		nameList.add(type);
	}

	public ArrayList<Integer> getNameList() {
		return nameList;
	}
}

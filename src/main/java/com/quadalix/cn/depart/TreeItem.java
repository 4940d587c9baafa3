package com.quadalix.cn.depart;

/**
 * One row of an organisation tree: a staff id, or a department id when isDepart() is true.
 * Select is 0 (not selected), 1 (selected) or 2 (not selectable).
 */
public class TreeItem {

	private int Id = 0;
	private boolean isDepart = false;
	private int Select = 0;

	public TreeItem() {
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public boolean isDepart() {
		return isDepart;
	}

	public void setDepart(boolean isDepart) {
		this.isDepart = isDepart;
	}

	public int getSelect() {
		return Select;
	}

	public void setSelect(int select) {
		Select = select;
	}

}

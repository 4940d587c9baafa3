/*
 * Holds the id, name and unit of one report column; NBReportItem keeps these by column id.
 */
package com.quadalix.cn.nb;

/**
 * One column of an NB report form: its name and unit.
 */
public class NBColumnItem {

	private int column_id;
	/**
	 * Name and unit start empty, and the parser leaves them empty when the json lacks the key.
	 */
	private String column_name = "";
	private String column_unit = "";

	public NBColumnItem() {
	}

	public int getColumn_id() {
		return column_id;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getColumn_unit() {
		return column_unit;
	}

	public void setColumn_unit(String column_unit) {
		this.column_unit = column_unit;
	}
}

package com.quadalix.cn.file;

/**
 * A file picked to send: its local path, name and size in bytes.
 */
public class WordItem {

	public String path;
	public String name;
	public long size;

	public WordItem() {
	}
}

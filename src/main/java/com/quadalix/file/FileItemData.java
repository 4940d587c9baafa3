package com.quadalix.file;

/**
 * One attached file: name, url or local path, size in bytes and type (0 doc, 1 xls, 2 ppt, 3 pdf,
 * other values any other file).
 */
public class FileItemData {

	private String fileName;
	private String filePath;
	private long fileSize;
	private int fileType;

	public FileItemData() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}

package org.talbenor.logic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileLogic {

	/** Folder for pictures made by the app (camera shots, compressed copies). */
	public static final String PIC_TEMP_FILE = Environment.getExternalStorageDirectory().getPath() + "/quadalix_crm/pic_temp";
	/** The file every camera shot is written to. */
	public static final String PIC_FILE_TEMP = PIC_TEMP_FILE + "/camera_temp.jpg";

	/** Writes the bitmap as JPEG to dir/name; returns the file, or null if it could not be written. */
	public File onWriteFile(String dir, String name, int quality, Bitmap bitmap) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				return null;
			}
			out.flush();
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** e.g. 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB". */
	public String getFormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** File type code by name: 0 Word, 1 Excel, 2 PowerPoint, 3 PDF, 4 anything else. */
	public int getFileType(String name) {
		if (name == null) {
			return 4;
		}
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".doc") || lower.endsWith(".docx")) {
			return 0;
		} else if (lower.endsWith(".xls") || lower.endsWith(".xlsx")) {
			return 1;
		} else if (lower.endsWith(".ppt") || lower.endsWith(".pptx")) {
			return 2;
		} else if (lower.endsWith(".pdf")) {
			return 3;
		}
		return 4;
	}

}

/*
 * Shows a report's attachments as rows in a titleless dialog that closes on an outside tap. Each
 * showDialog call rebuilds the rows from the given list, setting an icon by file type, the name,
 * and a size formatted by FileLogic. Tapping a row closes the dialog and starts FileRecvCheck with
 * the file's path, size and name.
 */
package com.quadalix.cn.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;

import java.util.ArrayList;

import org.talbenor.logic.FileLogic;

/**
 * The files of a report in a dialog; a tap opens the file.
 */
public class FileListDialog {

	private Activity mActivity;
	private Dialog mDialog;
	private LinearLayout file_list_layout;
	private FileLogic fileLogic;

	public FileListDialog(Activity activity) {
		this.mActivity = activity;
		fileLogic = new FileLogic();
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(activity, R.layout.dialog_file_list, null);
		file_list_layout = (LinearLayout) view.findViewById(R.id.file_list_layout);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showDialog(ArrayList<FileItemData> list) {
		// Clears the rows from the previous call, so reopening the dialog does not append
		// duplicates.
		file_list_layout.removeAllViews();
		for (final FileItemData data : list) {
			View item = View.inflate(mActivity, R.layout.include_file_item, null);
			ImageView logo = (ImageView) item.findViewById(R.id.file_logo_img);
			// Type codes 0 to 3 pick the doc, xls, ppt and pdf icons; any other code gets the
			// generic icon.
			switch (data.getFileType()) {
			case 0:
				logo.setImageResource(R.drawable.file_type_logo_doc);
				break;
			case 1:
				logo.setImageResource(R.drawable.file_type_logo_xls);
				break;
			case 2:
				logo.setImageResource(R.drawable.file_type_logo_ppt);
				break;
			case 3:
				logo.setImageResource(R.drawable.file_type_logo_pdf);
				break;
			default:
				logo.setImageResource(R.drawable.file_type_logo_other);
				break;
			}
			((TextView) item.findViewById(R.id.file_name_text)).setText(data.getFileName());
			((TextView) item.findViewById(R.id.file_size_text)).setText(fileLogic.getFormetFileSize(data.getFileSize()));
			// The shared row layout has a delete icon; it is hidden here because rows in this
			// dialog only open files.
			item.findViewById(R.id.file_delete_img).setVisibility(View.GONE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before starting the viewer, so the dialog is not left open behind
					// it.
					mDialog.dismiss();
					Intent intent = new Intent(mActivity, FileRecvCheck.class);
					intent.putExtra("File_url", data.getFilePath());
					intent.putExtra("File_size", data.getFileSize());
					intent.putExtra("File_name", data.getFileName());
					mActivity.startActivity(intent);
				}
			});
			file_list_layout.addView(item);
		}
		mDialog.show();
	}
}

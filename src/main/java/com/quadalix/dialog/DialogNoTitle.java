/*
 * Shows a fixed list of rows built once from the items; each tap reports the item id together with
 * mTag, which showDialog overwrites, so the listener gets the tag of the latest showDialog call. A
 * tap does not close the dialog; cancelDialog does.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A list of entries with no title; a tap tells the DialogItemClick the entry id and the tag of
 * showDialog.
 */
public class DialogNoTitle {

	public interface DialogItemClick {
		void itemClick(int id, String tag);
	}

	private Dialog mDialog;
	private String mTag = "";

	public DialogNoTitle(Context context, final DialogItemClick listener, ArrayList<DialogItemData> items) {
		LinearLayout root = DialogMaker.newRoot(context);
		for (final DialogItemData item : items) {
			DialogMaker.addRow(root, context.getString(item.getItemShowText()), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.itemClick(item.getItemId(), mTag);
				}
			});
		}
		mDialog = DialogMaker.newDialog(context, root);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showDialog(String tag) {
		mTag = tag;
		// Calling again while the dialog is showing only changes the tag.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancelDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

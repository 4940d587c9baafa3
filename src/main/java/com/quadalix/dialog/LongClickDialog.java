/*
 * Each onShowDialog builds a fresh dialog from the ListDialogData: a title row with its own color
 * and no listener, then one row per entry type, labelled through getNameRes. A tap closes the
 * dialog and reports the row id, the type and the title. A dialog still open from an earlier call
 * is dismissed first, since mDialog is replaced.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.crm.R;

/**
 * The entries of a long press (a ListDialogData): a tap tells the OnListItemDialogListener the row
 * id, the entry type and the title.
 */
public class LongClickDialog {

	public interface OnListItemDialogListener {
		void onListItemDialog(long RowId, int type, String title);
	}

	private Context mContext;
	private OnListItemDialogListener mListener;
	private Dialog mDialog;

	public LongClickDialog(Context context, OnListItemDialogListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	public void onShowDialog(final long RowId, final ListDialogData data) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		LinearLayout root = DialogMaker.newRoot(mContext);
		TextView title = DialogMaker.addRow(root, data.getTitle(), null);
		title.setTextColor(0xff2e8ae6);
		for (final int type : data.getNameList()) {
			DialogMaker.addRow(root, mContext.getString(getNameRes(type)), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the listener runs.
					mDialog.dismiss();
					mListener.onListItemDialog(RowId, type, data.getTitle());
				}
			});
		}
		mDialog = DialogMaker.newDialog(mContext, root);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	private int getNameRes(int type) {
		switch (type) {
		case 1:
			return R.string.dialog_item_delete;
		case 5:
			return R.string.dialog_item_call;
		case 6:
			return R.string.dialog_item_sms;
		// Any type other than 1, 5 or 6, such as 4 or 7, gets the copy label.
		default:
			return R.string.dialog_item_copy;
		}
	}
}

/*
 * Shows a spinner beside a message in one dialog that is reused across calls; showDialog sets the
 * message and the tag that a later cancel reports.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog with a spinner and a message; going back tells the CancelListener.
 */
public class ProgressDialog {

	public interface CancelListener {
		void onCancel(String tag);
	}

	private Dialog mDialog;
	private TextView mMsgText;
	private String mTag = "";

	public ProgressDialog(Context context, final CancelListener listener) {
		int pad = (int) (18 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = DialogMaker.newRoot(context);
		// Overrides the vertical orientation from newRoot so the spinner and the message sit side
		// by side.
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		mMsgText = new TextView(context);
		mMsgText.setTextColor(0xff333333);
		mMsgText.setPadding(pad, 0, 0, 0);
		root.addView(mMsgText);
		mDialog = DialogMaker.newDialog(context, root);
		// Touches outside do nothing; only the back key or cancel() cancels, and that calls the
		// CancelListener with the current tag.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel(mTag);
			}
		});
	}

	public void showDialog(String tag, int msgResId) {
		mTag = tag;
		mMsgText.setText(msgResId);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancelDialog() {
		if (mDialog.isShowing()) {
			// Unlike cancel(), dismiss does not run the OnCancelListener, so closing here tells
			// the CancelListener nothing.
			mDialog.dismiss();
		}
	}

	/** Closes the dialog as a back press does, telling the CancelListener. */
	public void cancel() {
		mDialog.cancel();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}

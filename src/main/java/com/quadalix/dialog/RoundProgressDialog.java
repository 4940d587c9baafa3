/*
 * Switches one reused dialog between two modes. Percentage mode comes from showDialog and
 * onSetProgress and shows the horizontal bar and the "n%" text. Spinner mode comes from
 * onShowDialog. Each call hides the views of the other mode, updates the message and shows the
 * dialog only if it is hidden, so callers move from upload progress to a spinner without reopening
 * it.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog of an upload: a message with the percentage done, or a spinner while the request
 * after the upload runs. Going back tells the CancelListener.
 */
public class RoundProgressDialog {

	public interface CancelListener {
		void onCancel(String tag);
	}

	private Dialog mDialog;
	private ProgressBar mSpinner;
	private ProgressBar mProgressBar;
	private TextView mPercentText;
	private TextView mMsgText;
	private String mTag = "";

	public RoundProgressDialog(Context context, final CancelListener listener) {
		int pad = (int) (18 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = DialogMaker.newRoot(context);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		mSpinner = new ProgressBar(context);
		root.addView(mSpinner);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// With a maximum of 100 the progress is a percentage: 45 fills 45% of the bar, and
		// onSetProgress shows "45%".
		mProgressBar.setMax(100);
		root.addView(mProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mPercentText = new TextView(context);
		mPercentText.setTextColor(0xff333333);
		root.addView(mPercentText);
		mMsgText = new TextView(context);
		mMsgText.setTextColor(0xff333333);
		mMsgText.setPadding(0, pad / 2, 0, 0);
		root.addView(mMsgText);
		mDialog = DialogMaker.newDialog(context, root);
		// Only the back key cancels, and that reports the current tag; cancelDialog dismisses
		// without calling the CancelListener.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel(mTag);
			}
		});
	}

	/** Shows the progress at 0 with the message. */
	public void showDialog(String tag, String msg) {
		mTag = tag;
		// onSetProgress and onShowDialog keep whatever tag the latest showDialog set.
		onSetProgress(0, msg);
	}

	/** Shows the message with the percentage done. */
	public void onSetProgress(int progress, String msg) {
		mSpinner.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mPercentText.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(progress);
		mPercentText.setText(progress + "%");
		mMsgText.setText(msg);
		show();
	}

	/** Shows the message with a spinner instead of the percentage. */
	public void onShowDialog(String msg) {
		mSpinner.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mPercentText.setVisibility(View.GONE);
		mMsgText.setText(msg);
		show();
	}

	private void show() {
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

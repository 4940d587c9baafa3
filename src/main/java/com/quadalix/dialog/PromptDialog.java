/*
 * Shows a message over two equal buttons, with all three texts set by each showDialog. One dialog
 * is reused, and the tag of the latest showDialog goes to whichever button handler fires. Neither
 * button closes the dialog; the caller calls cancelDialog from its handler.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with two buttons; each tells the OnPromptListener with the tag of showDialog.
 */
public class PromptDialog {

	public interface OnPromptListener {
		void onPromptLeftListener(String tag);

		void onPromptRightListener(String tag);
	}

	private Dialog mDialog;
	private TextView mMsgText;
	private TextView mLeftText;
	private TextView mRightText;
	private String mTag = "";

	public PromptDialog(Context context, final OnPromptListener listener) {
		int pad = (int) (18 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = DialogMaker.newRoot(context);
		mMsgText = new TextView(context);
		mMsgText.setTextColor(0xff333333);
		mMsgText.setTextSize(16);
		// Vertical padding is half again the side padding: at density 2.0, pad is 36 px and the
		// top and bottom are 54.
		mMsgText.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
		root.addView(mMsgText);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mLeftText = newButton(context, pad);
		mRightText = newButton(context, pad);
		// The right button gets its own text color; the left keeps the one from newButton.
		mRightText.setTextColor(0xff2e8ae6);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(mLeftText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mRightText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		mLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPromptLeftListener(mTag);
			}
		});
		mRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPromptRightListener(mTag);
			}
		});
		mDialog = DialogMaker.newDialog(context, root);
	}

	private TextView newButton(Context context, int pad) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(16);
		button.setTextColor(0xff666666);
		button.setPadding(pad, pad, pad, pad);
		return button;
	}

	public void showDialog(String tag, int msgResId, int leftResId, int rightResId) {
		// Resolves the message resource through the dialog's context and hands it to the String
		// overload.
		showDialog(tag, mMsgText.getContext().getString(msgResId), leftResId, rightResId);
	}

	public void showDialog(String tag, String msg, int leftResId, int rightResId) {
		mTag = tag;
		mMsgText.setText(msg);
		mLeftText.setText(leftResId);
		mRightText.setText(rightResId);
		// Calling again while the dialog is showing only replaces the texts and the tag.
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

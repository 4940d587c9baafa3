/*
 * Builds a titleless dialog once from the daily-user layout, and on each showDialog call fills it
 * with the send-to names and, when present, the copy-to names; tapping outside closes it. The
 * constructor looks up the text views, so it must run before showDialog.
 */
package com.quadalix.cn.report;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quadalix.crm.R;

/**
 * The recipients of a report: who it was sent to and, if any, who got a copy.
 */
public class DailyUserDialog {

	private Dialog mDialog;
	private TextView send_to_text, copy_to_lebel, copy_to_text;

	public DailyUserDialog(Activity activity) {
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(activity, R.layout.dialog_daily_user, null);
		send_to_text = (TextView) view.findViewById(R.id.send_to_text);
		copy_to_lebel = (TextView) view.findViewById(R.id.copy_to_lebel);
		copy_to_text = (TextView) view.findViewById(R.id.copy_to_text);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showDialog(String sendTo, String copyTo) {
		send_to_text.setText(sendTo);
		// A null or empty copyTo hides both the copy label and its text, so no bare label is
		// shown.
		int visibility = copyTo == null || copyTo.length() == 0 ? View.GONE : View.VISIBLE;
		copy_to_lebel.setVisibility(visibility);
		copy_to_text.setVisibility(visibility);
		copy_to_text.setText(copyTo);
		mDialog.show();
	}
}

/*
 * Builds the pieces shared by the dialogs of this package: newRoot gives a white vertical box at
 * least 260dp wide, addRow appends a padded full-width text row to it, and newDialog wraps the
 * finished box in a titleless dialog whose own window background is cleared.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the plain white dialogs of this package.
 */
class DialogMaker {

	static Dialog newDialog(Context context, View content) {
		Dialog dialog = new Dialog(context);
		// The title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		if (window != null) {
			// Clearing the window background leaves the white root as the only visible box.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	static LinearLayout newRoot(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Converts dp to pixels: at density 2.0 the minimum width is 520 px.
		root.setMinimumWidth((int) (260 * context.getResources().getDisplayMetrics().density));
		return root;
	}

	static TextView addRow(LinearLayout root, CharSequence text, View.OnClickListener listener) {
		Context context = root.getContext();
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(0xff333333);
		row.setTextSize(16);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		// A null listener leaves the row plain, as for the title row of LongClickDialog; the row
		// is returned so callers can restyle it.
		if (listener != null) {
			row.setOnClickListener(listener);
		}
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}

/*
 * Builds one TextView row per entry of strs at construction and keeps the rows in mItems by index.
 * Later calls can then show, hide or relabel a row by the same index the listener receives. Rows
 * sit in a dark grey column inside a focusable, wrap-sized PopupWindow that showMenu toggles under
 * the anchor.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu under an anchor: one row per label and icon, told by index to MenuItemClick.
 */
public class MenuCreate {

	public interface MenuItemClick {
		void onItemClick(int idx);
	}

	private Activity mActivity;
	private View mAnchor;
	private MenuItemClick mListener;
	private PopupWindow mPopup;
	private TextView[] mItems;

	/**
	 * strs and icons are read pairwise, so icons needs at least strs.length entries; an icon of 0
	 * sets no drawable.
	 */
	public MenuCreate(Activity activity, int[] strs, int[] icons, View anchor, MenuItemClick listener) {
		this.mActivity = activity;
		this.mAnchor = anchor;
		this.mListener = listener;
		float density = activity.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xff3a3a3a);
		mItems = new TextView[strs.length];
		for (int i = 0; i < strs.length; i++) {
			final int idx = i;
			TextView item = new TextView(activity);
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER_VERTICAL);
			// Right padding is doubled, giving the label room at the row's end.
			item.setPadding(pad, pad, pad * 2, pad);
			item.setCompoundDrawablePadding(pad);
			setItem(item, strs[i], icons[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click closes the menu first, then reports the captured idx, which stays
					// the same even when rows above are hidden.
					mPopup.dismiss();
					mListener.onItemClick(idx);
				}
			});
			mItems[i] = item;
			root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0xff3a3a3a));
		mPopup.setOutsideTouchable(true);
	}

	private void setItem(TextView item, int str, int icon) {
		item.setText(str);
		item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

	public void showMenu() {
		// A second call while open closes the menu instead of showing it again.
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		} else {
			mPopup.showAsDropDown(mAnchor);
		}
	}

	public void onShowItem(int idx) {
		mItems[idx].setVisibility(View.VISIBLE);
	}

	public void onHideItem(int idx) {
		// GONE takes the row out of the layout, so the menu shrinks, but the other rows keep their
		// indexes.
		mItems[idx].setVisibility(View.GONE);
	}

	public void onUpdateItem(int idx, int str, int icon) {
		setItem(mItems[idx], str, icon);
	}
}

/*
 * Builds all rows once in the constructor: the main items, kept in mItems, and, when searchItems
 * is non-null, a grey heading followed by the search rows, each reporting its own index through a
 * separate callback. The column is wrapped in a ScrollView so long lists scroll inside the
 * full-width popup. showMenu colours the marked main item, shows the dim image, turns the arrow
 * and opens. A single dismiss listener undoes the image and arrow and reports the close, whichever
 * way the popup is closed.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalix.crm.R;

/**
 * A filter menu that drops under an anchor (a title): the main items, then, when given, a search
 * section of its own items. While open the dim background shows and the arrow turns.
 */
public class MenuSift {

	private Activity mActivity;
	private View mAnchor;
	private ImageView mBgImage;
	private ImageView mArrowImage;
	private OnMenuSiftListener mListener;
	private String mTag;
	private PopupWindow mPopup;
	private TextView[] mItems;

	public MenuSift(Activity activity, View anchor, ImageView bgImage, ImageView arrowImage, String[] items,
			OnMenuSiftListener listener, String tag, String[] searchItems) {
		this.mActivity = activity;
		this.mAnchor = anchor;
		this.mBgImage = bgImage;
		this.mArrowImage = arrowImage;
		this.mListener = listener;
		this.mTag = tag;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		mItems = new TextView[items.length];
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			// index counts only main items; search rows count from 0 again, so the two callbacks
			// share index values.
			mItems[i] = addRow(root, items[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopup.dismiss();
					mListener.OnSiftMenuSeletcted(mTag, index);
				}
			});
		}
		if (searchItems != null) {
			// A null listener leaves the heading without a click handler. Search rows are not
			// stored, so showMenu and updateText never touch them.
			TextView title = addRow(root, activity.getString(R.string.menu_sift_search_title), null);
			title.setTextColor(0xff999999);
			title.setBackgroundColor(0xfff2f2f2);
			for (int i = 0; i < searchItems.length; i++) {
				final int index = i;
				addRow(root, searchItems[i], new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopup.dismiss();
						mListener.OnSiftMenuSearchSeletcted(mTag, index);
					}
				});
			}
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(root);
		mPopup = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
		// Runs on every dismiss: an item click, an outside touch, back, or a second showMenu call.
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mBgImage.setVisibility(View.GONE);
				mArrowImage.setRotation(0);
				mListener.OnSiftMenuClose(mTag);
			}
		});
	}

	private TextView addRow(LinearLayout root, String text, View.OnClickListener listener) {
		// 12 dp in pixels, e.g. 36 at density 3.
		int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
		TextView row = new TextView(mActivity);
		row.setText(text);
		row.setTextColor(0xff333333);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		if (listener != null) {
			row.setOnClickListener(listener);
		}
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/** Opens the menu with the item at index marked, or closes it when open. */
	public void showMenu(int index) {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
			return;
		}
		for (int i = 0; i < mItems.length; i++) {
			// Only the row at index turns blue; an index outside 0 to items.length - 1, such as
			// -1, leaves all rows grey.
			mItems[i].setTextColor(i == index ? 0xff2e8ae6 : 0xff333333);
		}
		mBgImage.setVisibility(View.VISIBLE);
		mArrowImage.setRotation(180);
		mPopup.showAsDropDown(mAnchor);
		mListener.OnSiftMenuOpen(mTag);
	}

	/** New texts of the main items, in their order. */
	public void updateText(String[] items) {
		// Stops at the shorter array: two texts for three items relabel the first two and leave
		// the third.
		for (int i = 0; i < items.length && i < mItems.length; i++) {
			mItems[i].setText(items[i]);
		}
	}
}

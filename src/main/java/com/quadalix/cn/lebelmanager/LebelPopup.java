/*
 * Turns a caller-supplied grid, triangle and arrow into a label picker that opens and closes. The
 * constructor gives the grid a private adapter that reads labels straight from the LebelManager,
 * so a caller changes the manager's labels and then calls onShow to redraw them. A tap stores the
 * position in mSelected, redraws the highlight, closes the picker and reports the label to the
 * listener. onShow sets the layout's visibility, the triangle's visibility and the arrow's
 * rotation together, so the three always agree.
 */
package com.quadalix.cn.lebelmanager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.view.ChildGridView;

/**
 * The label picker that opens in place under its row: a grid of the LebelManager's labels, with
 * a triangle pointing at the row and an arrow that turns while it is open.
 */
public class LebelPopup {

	public interface LebelSelecteListener {
		/** isLast: the label is the last one of the list. */
		void onLebelSelected(int position, String lebel, boolean isLast);
	}

	private Activity mActivity;
	private LebelSelecteListener mListener;
	private ImageView mTriangleImage;
	private LinearLayout mLebelLayout;
	private ImageView mArrowImage;
	private LebelManager mLebelManager;
	private LebelAdapter mAdapter;
	/**
	 * Index of the highlighted label. It starts at 0, so the first label is drawn as chosen before
	 * any tap, and it is not reset when the manager's list changes.
	 */
	private int mSelected = 0;

	public LebelPopup(Activity activity, LebelSelecteListener listener, ImageView triangleImage,
			LinearLayout lebelLayout, ChildGridView lebelGrid, ImageView arrowImage, LebelManager lebelManager) {
		this.mActivity = activity;
		this.mListener = listener;
		this.mTriangleImage = triangleImage;
		this.mLebelLayout = lebelLayout;
		this.mArrowImage = arrowImage;
		this.mLebelManager = lebelManager;
		mAdapter = new LebelAdapter();
		lebelGrid.setAdapter(mAdapter);
		lebelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = position;
				mAdapter.notifyDataSetChanged();
				// The picker closes before the listener runs, so a listener that calls
				// onShow(false) leaves it open.
				onShow(true);
				// isLast example: with 4 labels, position 3 gives 3 == 4 - 1, which is true.
				mListener.onLebelSelected(position, mLebelManager.getLebelStr(position),
						position == mLebelManager.getLebelSize() - 1);
			}
		});
		// The picker starts closed: with isDismiss true, show is false whatever the layout's
		// current visibility.
		onShow(true);
	}

	/** Opens the labels when closed and closes them when open; isDismiss closes them in any case. */
	public void onShow(boolean isDismiss) {
		// Example: a closed layout with isDismiss false gives show true; an open layout gives
		// false and closes it.
		boolean show = !isDismiss && mLebelLayout.getVisibility() != View.VISIBLE;
		mLebelLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// INVISIBLE keeps the triangle's space in the layout while it is hidden, where GONE would
		// let the other views move up.
		mTriangleImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		mArrowImage.setRotation(show ? 90 : 0);
		if (show) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class LebelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLebelManager.getLebelSize();
		}

		@Override
		public Object getItem(int position) {
			return mLebelManager.getLebelStr(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = (TextView) convertView;
			if (text == null) {
				// 8dp of padding converted to pixels, so at density 2.0 this is 16 px. Only new
				// views get it; recycled views already have it.
				int pad = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
				text = new TextView(mActivity);
				text.setGravity(Gravity.CENTER);
				text.setPadding(pad, pad, pad, pad);
				text.setSingleLine(true);
			}
			text.setText(mLebelManager.getLebelStr(position));
			// Colours are set on every bind because a recycled view still carries the selection
			// state of the row it showed before.
			boolean selected = position == mSelected;
			text.setTextColor(selected ? Color.WHITE : 0xff333333);
			text.setBackgroundColor(selected ? 0xff2e8ae6 : 0xfff2f2f2);
			return text;
		}
	}
}

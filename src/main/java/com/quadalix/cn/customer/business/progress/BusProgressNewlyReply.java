/*
 * Activity listing newly received replies in a CustomListView whose header pull is locked, with an
 * optional footer for loading earlier records. A BusProgressNewlyReplyLogic supplies the data and
 * BusProgressNewlyReplyAdapter draws it. Footer taps and foot loading both ask the logic for more
 * local replies and then notify the adapter.
 */
package com.quadalix.cn.customer.business.progress;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class BusProgressNewlyReply extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListner {

	private BusProgressNewlyReplyLogic mLogic;
	private CustomListView listView;
	private BusProgressNewlyReplyAdapter mAdapter;
	private FrameLayout footerView;
	/**
	 * Fixed ids let onItemClick find the footer's text and spinner again.
	 */
	private final int footer_id_tv = 0xf01;
	private final int footer_id_bar = 0xf02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_daily);
		init();
	}

	private void init() {
		listView = (CustomListView) findViewById(R.id.daily_data_list);
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListner(this);
		listView.setHeaderLock(true);

		// The logic must exist before addFooterView, which asks it for the early record count.
		mLogic = new BusProgressNewlyReplyLogic(this);
		addFooterView();
		listView.setSelector(new ColorDrawable(0x00000000));
		mAdapter = new BusProgressNewlyReplyAdapter(this, mLogic);
		listView.setAdapter(mAdapter);
	}

	private void addFooterView() {
		// The footer is built only when earlier records exist. Otherwise footerView stays null,
		// and onItemClick checks for that.
		if (mLogic.getEarlyRecordNum() > 0) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			footerView = new FrameLayout(this);
			footerView.setLayoutParams(params);

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER;

			TextView tv = new TextView(this);
			tv.setPadding(0, 15, 0, 15);
			tv.setLayoutParams(params1);
			tv.setId(footer_id_tv);
			tv.setText(R.string.check_early_record);
			tv.setTextSize(18);
			tv.setTextColor(0xff4d4d4d);
			footerView.addView(tv);

			// A 40 by 40 pixel spinner, centred over the text and hidden until a load starts.
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(40, 40);
			params2.gravity = Gravity.CENTER;

			ProgressBar bar = new ProgressBar(this);
			bar.setLayoutParams(params2);
			bar.setId(footer_id_bar);
			bar.setVisibility(View.GONE);
			footerView.addView(bar);

			// A full-width line one pixel high along the bottom acts as a divider.
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
			params3.gravity = Gravity.BOTTOM;

			ImageView line = new ImageView(this);
			line.setLayoutParams(params3);
			line.setBackgroundColor(0xffd9d9d9);
			footerView.addView(line);

			listView.addFooterView(footerView);
		}
	}

	@Override
	public void onHeadLoading(boolean isHeader) {

	}

	@Override
	public void onFootLoading() {
		// Runs the same local load as a footer tap but leaves the footer in place.
		mLogic.getLocalReplyData(1);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * status locks or unlocks foot loading before the list leaves its refresh state.
	 */
	protected void onRefreshComplete(boolean status) {
		listView.setFooterLock(status);
		listView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position < mLogic.getNewlyMsgSize() + 1) {
			// With three new messages, position 2 becomes item 1, and position 4, the footer,
			// falls to the else branch.
			mLogic.onItemClick(position - 1);
		} else {
			// Foot loading is locked and the text is swapped for the spinner before the load. The
			// footer is then removed, so earlier records are loaded from here only once.
			listView.setFooterLock(true);
			if (footerView != null) {
				footerView.findViewById(footer_id_tv).setVisibility(View.GONE);
				footerView.findViewById(footer_id_bar).setVisibility(View.VISIBLE);
			}
			mLogic.getLocalReplyData(1);
			if (footerView != null) {
				listView.removeFooterView(footerView);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onFootComplete() {
		return false;
	}

}

/*
 * Lists every staff user held in the application's depart data, one row per user id, in the order
 * getDepartStaffItem gives them. The boolean extra sets the mode in init. In single mode ok is
 * hidden and the first tap finishes with that id. In multi mode each tap toggles an id in
 * mSelectList, the list is redrawn to show the ticks, and ok returns the list. Back finishes
 * without result data, so callers that test data for null do nothing.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

/**
 * Picks staff of the team. With "key_is_admin_user" false one tap picks a node's reporter
 * ("user_id"); with true several admin users are ticked ("user_list", which also brings the ones
 * already chosen) and "ok" returns them. Both return result_code.
 */
public class CreateReportSelectAdminUserActivity extends MyActivity {

	public static final String key_is_admin_user = "key_is_admin_user";
	public static final String key_user_id = "user_id";
	public static final String key_user_list = "user_list";
	/**
	 * Both modes use this same result code, so callers tell the modes apart by their request code.
	 */
	public static final int result_code = 41218;

	private TeamApplication mApp;
	private boolean isAdminUser;
	private ArrayList<Integer> mSelectList;
	private UserAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_select_user);
		init();
	}

	private void init() {
		mApp = (TeamApplication) getApplication();
		isAdminUser = getIntent().getBooleanExtra(key_is_admin_user, false);
		// A missing list starts an empty selection. Incoming ids are ticked from the start.
		mSelectList = getIntent().getIntegerArrayListExtra(key_user_list);
		if (mSelectList == null) {
			mSelectList = new ArrayList<Integer>();
		}

		TextView title_text = (TextView) findViewById(R.id.title_text);
		TextView ok_text = (TextView) findViewById(R.id.ok_text);
		ListView user_list = (ListView) findViewById(R.id.user_list);
		user_list.setSelector(new ColorDrawable(0));

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		ok_text.setOnClickListener(listener);
		user_list.setOnItemClickListener(listener);

		// Only multi mode shows ok. In single mode a tap on a row is the only way to return a
		// result.
		if (isAdminUser) {
			title_text.setText(R.string.nb_select_admin_user);
			ok_text.setVisibility(View.VISIBLE);
		} else {
			title_text.setText(R.string.nb_select_report_user);
			ok_text.setVisibility(View.GONE);
		}

		mAdapter = new UserAdapter();
		user_list.setAdapter(mAdapter);
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.ok_text:
				Intent data = new Intent();
				data.putIntegerArrayListExtra(key_user_list, mSelectList);
				setResult(result_code, data);
				finish();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Integer user_id = mAdapter.getItem(position);
			if (isAdminUser) {
				// user_id is an Integer, so remove(Object) drops that id and not the entry at that
				// index. With a plain int, id 5 would instead remove the sixth entry.
				if (mSelectList.contains(user_id)) {
					mSelectList.remove(user_id);
				} else {
					mSelectList.add(user_id);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Intent data = new Intent();
				// Only the id goes back, and the caller looks up the user's name itself.
				data.putExtra(key_user_id, user_id.intValue());
				setResult(result_code, data);
				finish();
			}
		}
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mApp.getDepartData().getDepartStaffSize();
		}

		@Override
		public Integer getItem(int position) {
			return mApp.getDepartData().getDepartStaffItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The list never uses row ids, so 0 is returned for every row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CreateReportSelectAdminUserActivity.this, R.layout.list_item_nb_select_user, null);
				holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
				holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
				holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Integer user_id = getItem(position);
			// Name, position and photo are read from the depart data's staff map for this row's
			// id.
			StaffItem item = mApp.getDepartData().getStaffMap(user_id);
			holder.item_name_text.setText(item.getUserName());
			holder.item_position_text.setText(item.getUserPosition());
			displayImage(holder.item_pic_image, item.getUserUrl());

			// The tick never shows in single mode. It is set or cleared on every call because rows
			// are reused.
			if (isAdminUser && mSelectList.contains(user_id)) {
				holder.item_select_image.setVisibility(View.VISIBLE);
			} else {
				holder.item_select_image.setVisibility(View.GONE);
			}
			return convertView;
		}

		private void displayImage(ImageView pic_image, String url) {
			// The default head image stands in while the photo loads, when the url is null and
			// when the load fails. SOURCE keeps the original download in the disk cache.
			Glide.with(CreateReportSelectAdminUserActivity.this).load(url).placeholder(R.drawable.user_head_default)
					.fallback(R.drawable.user_head_default).error(R.drawable.user_head_default).crossFade()
					.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
		}
	}

	class ViewHolder {
		ImageView item_pic_image, item_select_image;
		TextView item_name_text, item_position_text;
	}
}

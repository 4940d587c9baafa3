/*
 * Builds the rows of a list for one business record. Position 0 is a single summary row filled
 * from the business item held by mLogic and the contract item held by mDLogic. Every later
 * position shows one attachment from that contract's file list. getCount, getItemViewType and
 * getView all rely on the same rule: file index equals list position minus one. Each row is
 * inflated once per view type and reused through a ViewHolder stored as the view's tag. Taps on
 * summary fields go to one shared DetailListener, which forwards them by view id to mDLogic. Each
 * file row gets its own FileListener, which opens a viewer activity for that file.
 */
package com.quadalix.cn.bus.info;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.contacts.ContacterItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;

public class DetailAdapter extends BaseAdapter {

	private BusInfoActivity mActivity;

	/**
	 * Supplies the business item: customer, contacters, leader, sell step, deal date, presell and
	 * contract count.
	 */
	private BusInfoLogic mLogic;

	/**
	 * Supplies the contract item and its file list, and receives every summary-row click action.
	 */
	private DetailLogic mDLogic;

	private TeamApplication mApp;
	private DateLogic mDateLogic;
	private FileLogic mFileLogic;
	private DetailListener listener;

	/**
	 * Grouped with exactly two decimals, e.g. 1234567.5 becomes "1,234,567.50" and 0 becomes
	 * "0.00".
	 */
	private Format mFormat = new DecimalFormat("#,##0.00");

	/**
	 * Labels loaded once from a string array resource; onShowInfo indexes them by sell step minus
	 * one.
	 */
	private final String[] sale_level;

	/**
	 * View type values must lie in 0 to getViewTypeCount() - 1 for the list to recycle rows by
	 * type, so these two values pair with type_count = 2.
	 */
	private final int info_type = 0;
	private final int file_type = 1;
	private final int type_count = 2;

	public DetailAdapter(BusInfoActivity mActivity, BusInfoLogic mLogic, DetailLogic mDLogic) {
		this.mActivity = mActivity;
		this.mLogic = mLogic;
		this.mDLogic = mDLogic;

		// The cast requires the application object to be a TeamApplication; it gives access to
		// customer, department and current-user data.
		mApp = (TeamApplication) mActivity.getApplication();
		mDateLogic = new DateLogic(mApp);
		mFileLogic = new FileLogic();
		sale_level = mActivity.getResources().getStringArray(R.array.sale_chance_level);
		listener = new DetailListener();
	}

	@Override
	public int getCount() {
		// One summary row plus one row per file, so an empty file list still yields a count of 1;
		// getConItem() must be non-null whenever the list asks for the count.
		return mDLogic.getConItem().getFileList().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values; rows read their data straight from the logic
		// objects instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the summary row; positions 1 and up are file rows.
		return position == 0 ? info_type : file_type;
	}

	@Override
	public int getViewTypeCount() {
		return type_count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type chooses both the layout to inflate and the bind path. The list passes back only
		// a convertView of the same type, so the tag read below holds the matching fields.
		int type = getItemViewType(position);
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			// A holder has only its own type's fields filled; the fields for the other type stay
			// null.
			mViewHolder = new ViewHolder();
			switch (type) {
			case info_type:
				convertView = View.inflate(mActivity, R.layout.list_bus_info_item, null);

				mViewHolder.ctm_name_layout = (LinearLayout) convertView.findViewById(R.id.ctm_name_layout);
				mViewHolder.ctm_name_text = (TextView) convertView.findViewById(R.id.ctm_name_text);

				mViewHolder.ctt_name_layout = (LinearLayout) convertView.findViewById(R.id.ctt_name_layout);
				mViewHolder.ctt_name_text = (TextView) convertView.findViewById(R.id.ctt_name_text);

				mViewHolder.ctt_phone_layout = (LinearLayout) convertView.findViewById(R.id.ctt_phone_layout);
				mViewHolder.ctt_phone_text = (TextView) convertView.findViewById(R.id.ctt_phone_text);

				mViewHolder.bus_name_layout = (FrameLayout) convertView.findViewById(R.id.bus_name_layout);
				mViewHolder.bus_name_text = (TextView) convertView.findViewById(R.id.bus_name_text);
				mViewHolder.bus_name_image = (ImageView) convertView.findViewById(R.id.bus_name_image);

				mViewHolder.leader_layout = (FrameLayout) convertView.findViewById(R.id.leader_layout);
				mViewHolder.leader_text = (TextView) convertView.findViewById(R.id.leader_text);
				mViewHolder.leader_image = (ImageView) convertView.findViewById(R.id.leader_image);

				mViewHolder.sale_layout = (FrameLayout) convertView.findViewById(R.id.sale_layout);
				mViewHolder.sale_text = (TextView) convertView.findViewById(R.id.sale_text);
				mViewHolder.sale_image = (ImageView) convertView.findViewById(R.id.sale_image);

				mViewHolder.money_layout = (FrameLayout) convertView.findViewById(R.id.money_layout);
				mViewHolder.money_text = (TextView) convertView.findViewById(R.id.money_text);
				mViewHolder.money_image = (ImageView) convertView.findViewById(R.id.money_image);

				mViewHolder.date_layout = (FrameLayout) convertView.findViewById(R.id.date_layout);
				mViewHolder.date_text = (TextView) convertView.findViewById(R.id.date_text);
				mViewHolder.date_image = (ImageView) convertView.findViewById(R.id.date_image);

				mViewHolder.con_layout = (LinearLayout) convertView.findViewById(R.id.con_layout);

				mViewHolder.con_name_layout = (FrameLayout) convertView.findViewById(R.id.con_name_layout);
				mViewHolder.con_name_text = (TextView) convertView.findViewById(R.id.con_name_text);
				mViewHolder.con_name_image = (ImageView) convertView.findViewById(R.id.con_name_image);

				mViewHolder.con_number_layout = (FrameLayout) convertView.findViewById(R.id.con_number_layout);
				mViewHolder.con_number_text = (TextView) convertView.findViewById(R.id.con_number_text);
				mViewHolder.con_number_image = (ImageView) convertView.findViewById(R.id.con_number_image);

				mViewHolder.con_money_layout = (FrameLayout) convertView.findViewById(R.id.con_money_layout);
				mViewHolder.con_money_text = (TextView) convertView.findViewById(R.id.con_money_text);
				mViewHolder.con_money_image = (ImageView) convertView.findViewById(R.id.con_money_image);

				mViewHolder.con_stime_layout = (FrameLayout) convertView.findViewById(R.id.con_stime_layout);
				mViewHolder.con_stime_text = (TextView) convertView.findViewById(R.id.con_stime_text);
				mViewHolder.con_stime_image = (ImageView) convertView.findViewById(R.id.con_stime_image);

				mViewHolder.con_etime_layout = (FrameLayout) convertView.findViewById(R.id.con_etime_layout);
				mViewHolder.con_etime_text = (TextView) convertView.findViewById(R.id.con_etime_text);
				mViewHolder.con_etime_image = (ImageView) convertView.findViewById(R.id.con_etime_image);

				mViewHolder.con_file_layout = (FrameLayout) convertView.findViewById(R.id.con_file_layout);
				mViewHolder.con_file_image = (ImageView) convertView.findViewById(R.id.con_file_image);

				break;
			default:
				convertView = View.inflate(mActivity, R.layout.include_file_item, null);

				mViewHolder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
				mViewHolder.file_logo_image = (ImageView) convertView.findViewById(R.id.file_logo_img);
				mViewHolder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
				mViewHolder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
				mViewHolder.file_line_image = (ImageView) convertView.findViewById(R.id.file_line_img);

				// The file item layout is shared, so here it gets a white background and its
				// delete icon is hidden.
				mViewHolder.file_layout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				convertView.findViewById(R.id.file_delete_img).setVisibility(View.GONE);

				break;
			}
			// Storing the holder lets later reuse skip the findViewById lookups.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case info_type:
			onShowInfo(mViewHolder);
			break;
		default:
			// Converts the list position to a file index, e.g. position 1 binds file 0.
			onShowFile(mViewHolder, position - 1);
			break;
		}

		return convertView;
	}

	private void onShowInfo(ViewHolder mViewHolder) {
		// The customer is looked up by the business's customer id and used directly, so that id
		// must be present in the customer map.
		CustomerItem mCtmItem = mApp.getCustomerData().getCustomerMap(mLogic.getBusItem().getCustomer_id());
		mViewHolder.ctm_name_text.setText(mCtmItem.getCustomer_name());
		mViewHolder.ctm_name_layout.setOnClickListener(listener);

		// Only the first contacter id in the business's list is displayed.
		if (mLogic.getBusItem().getContacterListSize() > 0) {
			int ctt_id = mLogic.getBusItem().getContacterListItem(0);
			ContacterItem mCttItem = mApp.getCustomerData().getContacterMap(ctt_id);
			mViewHolder.ctt_name_text.setText(mCttItem.getContacter_name());
			mViewHolder.ctt_phone_text.setText(mCttItem.getMobile());

			mViewHolder.ctt_name_layout.setOnClickListener(listener);
			mViewHolder.ctt_phone_layout.setOnClickListener(listener);
		}
		mViewHolder.bus_name_layout.setOnClickListener(listener);
		mViewHolder.bus_name_text.setText(mLogic.getBusItem().getBusiness_name());

		// The leader's name comes from the staff map; if it is null or blank, the name stored on
		// the business item is used instead.
		StaffItem staffItem = mApp.getDepartData().getStaffMap(mLogic.getBusItem().getLeader());
		String name = staffItem.getUserName();
		if (name == null || name.trim().length() == 0) {
			name = mLogic.getBusItem().getLeader_name();
		}
		mViewHolder.leader_layout.setOnClickListener(listener);
		mViewHolder.leader_text.setText(name);

		// Clamp the sell step to a valid index of the level array
		int level = mLogic.getBusItem().getSell_step() - 1;
		// Worked cases with five labels: step 1 gives level 0; step 0 or a negative step gives a
		// level below 1, which becomes 0; step 7 gives 6, which clamps to 4.
		if (level > 0) {
			if (level >= sale_level.length) {
				level = sale_level.length - 1;
			}
		} else {
			level = 0;
		}
		mViewHolder.sale_layout.setOnClickListener(listener);
		mViewHolder.sale_text.setText(sale_level[level]);

		mViewHolder.date_layout.setOnClickListener(listener);
		// The deal date is in seconds and is converted to milliseconds with a long multiplier. A
		// seconds value near two billion times 1000 would overflow int arithmetic.
		mViewHolder.date_text.setText(mDateLogic.getDate(mLogic.getBusItem().getDeal_date() * 1000L, "yyyy-MM-dd"));

		double money = 0;
		// A presell string that does not parse as a number leaves money at 0, which displays as
		// "0.00".
		try {
			money = Double.valueOf(mLogic.getBusItem().getPresell());
		} catch (NumberFormatException e) {
		}
		mViewHolder.money_layout.setOnClickListener(listener);
		mViewHolder.money_text.setText(mFormat.format(money));

		// The contract block appears only when the business has at least one contract. Its
		// contents come from mDLogic's contract item, not from the business's contract list.
		if (mLogic.getBusItem().getContractListSize() > 0) {
			mViewHolder.con_layout.setVisibility(View.VISIBLE);

			mViewHolder.con_name_layout.setOnClickListener(listener);
			mViewHolder.con_name_text.setText(mDLogic.getConItem().getCon_name());

			mViewHolder.con_number_layout.setOnClickListener(listener);
			mViewHolder.con_number_text.setText(mDLogic.getConItem().getCon_num());

			// Reset first so a contract total that fails to parse shows "0.00" instead of the
			// presell amount.
			money = 0;
			try {
				money = Double.valueOf(mDLogic.getConItem().getTotal_money());
			} catch (NumberFormatException e) {
			}
			mViewHolder.con_money_layout.setOnClickListener(listener);
			mViewHolder.con_money_text.setText(mFormat.format(money));

			mViewHolder.con_stime_layout.setOnClickListener(listener);
			// Start times of 0 or 1 count as unset and show blank; larger values are seconds
			// converted to milliseconds for formatting.
			if (mDLogic.getConItem().getStart_time() > 1L) {
				mViewHolder.con_stime_text.setText(mDateLogic.getDate(mDLogic.getConItem().getStart_time() * 1000L, "yyyy-MM-dd"));
			} else {
				mViewHolder.con_stime_text.setText("");
			}

			mViewHolder.con_etime_layout.setOnClickListener(listener);
			// The same unset rule and seconds conversion apply to the end time.
			if (mDLogic.getConItem().getEnd_time() > 1L) {
				mViewHolder.con_etime_text.setText(mDateLogic.getDate(mDLogic.getConItem().getEnd_time() * 1000L, "yyyy-MM-dd"));
			} else {
				mViewHolder.con_etime_text.setText("");
			}

			mViewHolder.con_file_layout.setOnClickListener(listener);
		} else {
			mViewHolder.con_layout.setVisibility(View.GONE);
		}

		// The edit indicator images show only when the current user's id equals the business
		// leader id. The click listeners above are attached either way.
		if (mLogic.getBusItem().getLeader() == mApp.getUserInfo().getUserId()) {
			mViewHolder.bus_name_image.setVisibility(View.VISIBLE);
			mViewHolder.leader_image.setVisibility(View.VISIBLE);
			mViewHolder.sale_image.setVisibility(View.VISIBLE);
			mViewHolder.money_image.setVisibility(View.VISIBLE);
			mViewHolder.date_image.setVisibility(View.VISIBLE);
			mViewHolder.con_name_image.setVisibility(View.VISIBLE);
			mViewHolder.con_number_image.setVisibility(View.VISIBLE);
			mViewHolder.con_money_image.setVisibility(View.VISIBLE);
			mViewHolder.con_stime_image.setVisibility(View.VISIBLE);
			mViewHolder.con_etime_image.setVisibility(View.VISIBLE);
			mViewHolder.con_file_image.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.bus_name_image.setVisibility(View.GONE);
			mViewHolder.leader_image.setVisibility(View.GONE);
			mViewHolder.sale_image.setVisibility(View.GONE);
			mViewHolder.money_image.setVisibility(View.GONE);
			mViewHolder.date_image.setVisibility(View.GONE);
			mViewHolder.con_name_image.setVisibility(View.GONE);
			mViewHolder.con_number_image.setVisibility(View.GONE);
			mViewHolder.con_money_image.setVisibility(View.GONE);
			mViewHolder.con_stime_image.setVisibility(View.GONE);
			mViewHolder.con_etime_image.setVisibility(View.GONE);
			mViewHolder.con_file_image.setVisibility(View.GONE);
		}

	}

	/**
	 * position here is already a file index, not a list position.
	 */
	private void onShowFile(ViewHolder mViewHolder, int position) {
		FileItemData data = mDLogic.getConItem().getFileList().get(position);

		// File type codes 0 to 3 each have their own icon; any other code gets the generic icon.
		switch (data.getFileType()) {
		case 0:
			mViewHolder.file_logo_image.setImageResource(R.drawable.file_type_logo_doc);
			break;
		case 1:
			mViewHolder.file_logo_image.setImageResource(R.drawable.file_type_logo_xls);
			break;
		case 2:
			mViewHolder.file_logo_image.setImageResource(R.drawable.file_type_logo_ppt);
			break;
		case 3:
			mViewHolder.file_logo_image.setImageResource(R.drawable.file_type_logo_pdf);
			break;
		default:
			mViewHolder.file_logo_image.setImageResource(R.drawable.file_type_logo_other);
			break;
		}
		mViewHolder.file_name_text.setText(data.getFileName());

		mViewHolder.file_size_text.setText(mFileLogic.getFormetFileSize(data.getFileSize()));

		// A new listener is created on each bind because row views are recycled; the tap must open
		// the file bound now, not one bound earlier.
		mViewHolder.file_layout.setOnClickListener(new FileListener(data));
		// The separator line is shown only under the last file in the list.
		if (position == mDLogic.getConItem().getFileList().size() - 1) {
			mViewHolder.file_line_image.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.file_line_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Captures one file. onClick starts FileRecvCheck with the keys "File_url", "File_size" and
	 * "File_name", and the receiving activity must read the same keys.
	 */
	class FileListener implements View.OnClickListener {

		private FileItemData data;

		FileListener(FileItemData data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(mActivity, FileRecvCheck.class);
			i.putExtra("File_url", data.getFilePath());
			i.putExtra("File_size", data.getFileSize());
			i.putExtra("File_name", data.getFileName());
			mActivity.startActivity(i);
		}

	}

	/**
	 * One instance serves every summary field. It dispatches on the clicked view's id, which is
	 * the layout id set in onShowInfo; ids not listed here do nothing.
	 */
	class DetailListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ctm_name_layout:
				mDLogic.onGotCtm();
				break;
			case R.id.ctt_name_layout:
				mDLogic.onGotCtt();
				break;
			case R.id.ctt_phone_layout:
				mDLogic.onClickPhone();
				break;
			case R.id.bus_name_layout:
				mDLogic.onEditName();
				break;
			case R.id.leader_layout:
				mDLogic.onEditLeader();
				break;
			case R.id.sale_layout:
				mDLogic.onEditSellStep();
				break;
			case R.id.money_layout:
				mDLogic.onEditMoney();
				break;
			case R.id.date_layout:
				mDLogic.onShowDateMenu();
				break;
			case R.id.con_number_layout:
				mDLogic.onGotConNumber();
				break;
			case R.id.con_file_layout:
				mDLogic.onGotConFile();
				break;
			case R.id.con_name_layout:
				mDLogic.onGotConName();
				break;
			case R.id.con_money_layout:
				mDLogic.onGotConMoney();
				break;
			case R.id.con_stime_layout:
				mDLogic.onGotConStartTime();
				break;
			case R.id.con_etime_layout:
				mDLogic.onGotConEndTime();
				break;
			}
		}

	}

	/**
	 * Caches the child views of one row so binding avoids repeated lookups. Summary rows use the
	 * ctm, ctt, bus, leader, sale, money, date and con fields, and file rows use the file fields.
	 */
	private class ViewHolder {
		LinearLayout ctm_name_layout;
		TextView ctm_name_text;

		LinearLayout ctt_name_layout;
		TextView ctt_name_text;

		LinearLayout ctt_phone_layout;
		TextView ctt_phone_text;

		FrameLayout bus_name_layout;
		TextView bus_name_text;
		ImageView bus_name_image;

		FrameLayout leader_layout;
		TextView leader_text;
		ImageView leader_image;

		FrameLayout sale_layout;
		TextView sale_text;
		ImageView sale_image;

		FrameLayout money_layout;
		TextView money_text;
		ImageView money_image;

		FrameLayout date_layout;
		TextView date_text;
		ImageView date_image;

		LinearLayout con_layout;

		FrameLayout con_name_layout;
		TextView con_name_text;
		ImageView con_name_image;

		FrameLayout con_number_layout;
		TextView con_number_text;
		ImageView con_number_image;

		FrameLayout con_money_layout;
		TextView con_money_text;
		ImageView con_money_image;

		FrameLayout con_stime_layout;
		TextView con_stime_text;
		ImageView con_stime_image;

		FrameLayout con_etime_layout;
		TextView con_etime_text;
		ImageView con_etime_image;

		FrameLayout con_file_layout;
		ImageView con_file_image;

		LinearLayout file_layout;
		ImageView file_logo_image;
		TextView file_name_text;
		TextView file_size_text;
		ImageView file_line_image;
	}
}

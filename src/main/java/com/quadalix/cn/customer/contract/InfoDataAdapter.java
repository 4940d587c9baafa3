/*
 * Shows one contract as a list: row 0 is a header with customer, business, leader, number and
 * start/end dates, and each later row is one attached file. getView reads every value from
 * InfoDataLogic's contract item, and rows are recycled per view type through a ViewHolder kept in
 * the view tag. Clicks on the customer or business area call back into InfoDataLogic. Clicks on a
 * file open FileRecvCheck with that file's path, size and name.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;

import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;

public class InfoDataAdapter extends BaseAdapter {

	private ContractInfoActivity mInfo;
	private InfoDataLogic mInfoLogic;
	private ItemClickListener listener;
	private DateLogic dateLogic;
	private FileLogic mFileLogic;
	
	public InfoDataAdapter(ContractInfoActivity context, InfoDataLogic mInfoLogic){
		this.mInfo = context;
		this.mInfoLogic = mInfoLogic;
		listener = new ItemClickListener();
		mFileLogic = new FileLogic();
		dateLogic = new DateLogic(context);
	}
	
	@Override
	public int getCount() {
		// The extra 1 is the header row, so an empty file list still shows the header.
		return mInfoLogic.getContractItem().getFileList().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound straight from mInfoLogic by position, so no item object or stable id is
		// supplied.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Header and file rows use different layouts; two view types let the list recycle a view
		// only into a row of the same layout.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Child views are looked up once per inflated row and cached in the tag; a recycled view
		// reuses its holder because it always comes from the same view type.
		if (convertView == null) {	
			mViewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(mInfo, R.layout.fragment_contract_info, null);
				mViewHolder.con_ctm_layout = (LinearLayout) convertView.findViewById(R.id.con_ctm_layout);
				mViewHolder.con_ctm_text = (TextView) convertView.findViewById(R.id.con_ctm_text);
				
				mViewHolder.con_bus_layout = (LinearLayout) convertView.findViewById(R.id.con_bus_layout);
				mViewHolder.con_bus_text = (TextView) convertView.findViewById(R.id.con_bus_text);
				
				mViewHolder.con_leader_text = (TextView) convertView.findViewById(R.id.con_leader_text);
				mViewHolder.con_number_text = (TextView) convertView.findViewById(R.id.con_number_text);
				
				mViewHolder.con_start_time_text = (TextView) convertView.findViewById(R.id.con_start_time_text);
				mViewHolder.con_end_time_text = (TextView) convertView.findViewById(R.id.con_end_time_text);
				break;
				
			default:
				convertView = View.inflate(mInfo, R.layout.include_file_item, null);
				mViewHolder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);

				mViewHolder.file_logo_img = (ImageView)convertView.findViewById(R.id.file_logo_img);
				mViewHolder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
				mViewHolder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
				mViewHolder.file_delete_img = (ImageView)convertView.findViewById(R.id.file_delete_img);
				mViewHolder.file_line_img = (ImageView)convertView.findViewById(R.id.file_line_img);
				
				// White background and hidden delete icon are set only at inflation, since they do
				// not vary from file to file.
				mViewHolder.file_layout.setBackgroundColor(mInfo.getResources().getColor(R.color.white));
				mViewHolder.file_delete_img.setVisibility(View.GONE);
				break;
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case 0:// contract details header
			onShowData(mViewHolder);
			break;

		default:
			// Shifted by one for the header, so list row 3 shows file index 2.
			onShowFile(mViewHolder, position - 1);
			break;
		}
		return convertView;
	}

	private void onShowData(ViewHolder mViewHolder){
		final String pattern = "yyyy-MM-dd";
		mViewHolder.con_ctm_text.setText(mInfoLogic.getConBelong());
		mViewHolder.con_bus_text.setText(mInfoLogic.getConBusName());
		mViewHolder.con_leader_text.setText(mInfoLogic.getConLeader());
		mViewHolder.con_number_text.setText(mInfoLogic.getContractItem().getCon_num());
		
		long sTime = mInfoLogic.getContractItem().getStart_time();
		// Times are stored in seconds and converted to milliseconds for formatting, so 86400
		// becomes 86400000; values of 0 or 1 count as unset and show blank.
		if(sTime > 1){
			mViewHolder.con_start_time_text.setText(dateLogic.getDate(sTime * 1000, pattern));	
		}else {
			mViewHolder.con_start_time_text.setText("");
		}
		
		long eTime = mInfoLogic.getContractItem().getEnd_time();
		if(eTime > 1){
			mViewHolder.con_end_time_text.setText(dateLogic.getDate(eTime * 1000, pattern));
		}else{
			mViewHolder.con_end_time_text.setText("");
		}
		
		// One shared listener for both areas, told apart by view id.
		mViewHolder.con_ctm_layout.setOnClickListener(listener);
		mViewHolder.con_bus_layout.setOnClickListener(listener);
	}
	
	private void onShowFile(ViewHolder mViewHolder, int position){
		FileItemData data = mInfoLogic.getContractItem().getFileList().get(position);
		int fileType = data.getFileType();
		
		// File type codes 0 to 3 pick the doc, xls, ppt and pdf icons; any other code gets the
		// generic icon.
		switch (fileType) {
		case 0:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
			break;

		case 1:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
			break;

		case 2:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
			break;

		case 3:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
			break;
			
		default:
			mViewHolder.file_logo_img.setImageResource(R.drawable.file_type_logo_other);
			break;
		}
		
		mViewHolder.file_name_text.setText(data.getFileName());
		mViewHolder.file_size_text.setText(mFileLogic.getFormetFileSize(data.getFileSize()));
		// A new listener on each bind, so a recycled row opens the file it now displays rather
		// than an earlier one.
		mViewHolder.file_layout.setOnClickListener(new FileListener(data));
		// Only the last file shows the bottom line: with 3 files, only index 2 gets it.
		if (position == mInfoLogic.getContractItem().getFileList().size() - 1) {
			mViewHolder.file_line_img.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.file_line_img.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the file captured at bind time and passes its path, size and name to the viewer.
	 */
	class FileListener implements View.OnClickListener{

		private FileItemData data;
		
		FileListener(FileItemData data) {
			this.data = data;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mInfo, FileRecvCheck.class);
			intent.putExtra("File_url", data.getFilePath());
			intent.putExtra("File_size", data.getFileSize());
			intent.putExtra("File_name", data.getFileName());
			mInfo.startActivity(intent);
		}
	}
	
	private class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.con_ctm_layout:
				mInfoLogic.onGotCustomerInfo();
				break;
				
			case R.id.con_bus_layout:
				mInfoLogic.onGotConBusInfo();
				break;
			}
		}
	}
	
	/**
	 * One holder type serves both layouts; only the header fields or only the file fields are set,
	 * depending on the row's view type.
	 */
	private class ViewHolder{
		
		LinearLayout con_ctm_layout;
		TextView con_ctm_text;
		
		LinearLayout con_bus_layout;
		TextView con_bus_text;
		
		TextView con_leader_text;
		TextView con_number_text;
		
		TextView con_start_time_text;
		TextView con_end_time_text;
		
		LinearLayout file_layout;
		ImageView file_logo_img;
		TextView file_name_text;
		TextView file_size_text;
		ImageView file_delete_img;
		ImageView file_line_img;
	}
}

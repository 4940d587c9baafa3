/*
 * Lists the files attached to the contract held by ConInfoDataLogic. The item's file list is read
 * afresh on every getCount and getView call, so after data changes the activity must call
 * notifyDataSetChanged, which showCon_file does. Each row shows an icon chosen by file type, the
 * file name and a formatted size. Tapping a row opens FileRecvCheck with the file's path, size and
 * name as extras.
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

import org.talbenor.logic.FileLogic;

class ConInfoDataAdapter extends BaseAdapter{

	private ConInfoDataActivity conInfo;
	private ConInfoDataLogic logic;
	private FileLogic mFileLogic;
	
	public ConInfoDataAdapter(ConInfoDataActivity conInfo, ConInfoDataLogic logic) {
		this.conInfo = conInfo;
		this.logic = logic;
		this.mFileLogic = new FileLogic();
	}

	@Override
	public int getCount() {
		// The count comes straight from the contract item's file list, so it tracks whatever the
		// logic last loaded.
		return logic.getContractItem().getFileList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only once and then reused through the ViewHolder tag. The white
		// background and the hidden divider and delete icons are the same for every row, so they
		// are set only at inflate time.
		if (convertView == null) {
			holder = new ViewHolder();
	
			convertView = View.inflate(conInfo, R.layout.include_file_item, null);
			holder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
			holder.file_logo_img = (ImageView) convertView.findViewById(R.id.file_logo_img);
			holder.file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
			holder.file_size_text = (TextView) convertView.findViewById(R.id.file_size_text);
			holder.file_layout.setBackgroundColor(conInfo.getResources().getColor(R.color.white));
			convertView.findViewById(R.id.file_line_img).setVisibility(View.GONE);
			convertView.findViewById(R.id.file_delete_img).setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FileItemData data = logic.getContractItem().getFileList().get(position);
		
		// Type codes 0 to 3 map to the doc, xls, ppt and pdf icons. Any other value, such as 7,
		// gets the generic icon.
		switch (data.getFileType()) {
		case 0:
			holder.file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
			break;
		case 1:
			holder.file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
			break;
		case 2:
			holder.file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
			break;
		case 3:
			holder.file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
			break;

		default:
			holder.file_logo_img.setImageResource(R.drawable.file_type_logo_other);
			break;
		}
		
		holder.file_name_text.setText(data.getFileName());
		holder.file_size_text.setText(mFileLogic.getFormetFileSize(data.getFileSize()));
		
		// A new listener is bound on each call, so a recycled row opens the file it shows now and
		// not the one it held before.
		holder.file_layout.setOnClickListener(new FileListener(data));
		
		return convertView;
	}

	class ViewHolder{
		LinearLayout file_layout;
		ImageView file_logo_img;
		TextView file_name_text;
		TextView file_size_text;
	}
	
	/**
	 * Holds one file's data so that a click can open that file.
	 */
	class FileListener implements View.OnClickListener{

		private FileItemData data;
		
		FileListener(FileItemData data){
			this.data = data;
		}
		
		@Override
		public void onClick(View v) {
			// Passes the file's path, size and name under these extra keys to the file check
			// screen.
			Intent	intent = new Intent(conInfo, FileRecvCheck.class);
			intent.putExtra("File_url", data.getFilePath());
			intent.putExtra("File_size", data.getFileSize());
			intent.putExtra("File_name", data.getFileName());
			
			conInfo.startActivity(intent);
		}
		
	}
}

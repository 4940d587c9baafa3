/*
 * Feeds one shortcut grid laid out four cells to a row. getCount rounds the item count up to a
 * multiple of four so the last row is always full. Cells past the end of the list keep their frame
 * but hide their text and image. Every cell shows a bottom divider, and every cell except the
 * fourth in a row also shows a right divider.
 */
package com.quadalix.cn.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;

import java.util.ArrayList;

public class WorkItemAdapter extends BaseAdapter{

	private WorkFragment mFragment;
	private ArrayList<WorkItem> mWorkList;
	
	public WorkItemAdapter(WorkFragment fragment, ArrayList<WorkItem> mWorkList){
		this.mFragment = fragment;
		this.mWorkList = mWorkList;
	}
	
	@Override
	public int getCount() {
		// Rounds up to a multiple of four: 7 items give (7+3)/4*4 = 8 cells, 3 items give 4, and 0
		// items give 0.
		return (mWorkList.size() + 3) / 4 * 4;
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
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(mFragment.getActivity(), R.layout.grid_work_item, null);

			mHolder.item_text = (TextView) convertView.findViewById(R.id.item_text);
			mHolder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
			mHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			mHolder.item_right_line = (ImageView) convertView.findViewById(R.id.item_right_line);
			mHolder.item_bottom_line.setVisibility(View.VISIBLE);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled cell may have been used last for the
		// other case.
		if(position < mWorkList.size()){
			mHolder.item_text.setVisibility(View.VISIBLE);//设置文字显示
			mHolder.item_image.setVisibility(View.VISIBLE);//设置图片显示
			WorkItem item = mWorkList.get(position);
			mHolder.item_text.setText(item.getText());
			mHolder.item_image.setImageResource(item.getDrawable());
		}else{
			mHolder.item_text.setVisibility(View.GONE);//设置文字隐藏
			mHolder.item_image.setVisibility(View.GONE);//设置图片隐藏
		}
		// Positions 3, 7, 11 and so on are the fourth cell of a row and have no right divider.
		if(position % 4 == 3){
			mHolder.item_right_line.setVisibility(View.GONE); 
		}else{
			mHolder.item_right_line.setVisibility(View.VISIBLE); 
		}
		return convertView;
	}

	class ViewHolder{
		
		TextView item_text;
		ImageView item_image, item_right_line, item_bottom_line;
		
	}
	
}

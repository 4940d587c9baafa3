/*
 * Backs the work page list with exactly two rows, each holding a grid of shortcuts: row 0 shows
 * WorkLogic's CRM list and row 1 its order list. Each row type inflates its own layout and creates
 * its grid adapter only when there is no recycled view; later calls just tell that grid to redraw.
 * Taps in either grid come back to this adapter, which tells the grids apart by view id and passes
 * the position to the matching WorkLogic handler.
 */
package com.quadalix.cn.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.quadalix.crm.R;
import com.quadalix.view.MyGridView;

public class WorkAdapter extends BaseAdapter implements OnItemClickListener{

	private WorkFragment mFragment;
	private WorkLogic mLogic;
	
	private WorkItemAdapter mCrmAdapter;
	private WorkItemAdapter mOrderAdapter;
	
	
	public WorkAdapter(WorkFragment fragment, WorkLogic logic){
		mFragment = fragment;
		mLogic = logic;
	} 
	
	@Override
	public int getCount() {
		return 2;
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
	public int getItemViewType(int position) {
		// Two view types stop the list from handing the CRM row's recycled view to the order row,
		// or the other way round.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int ViewType = getItemViewType(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			switch(ViewType){
			case 0:
				convertView = View.inflate(mFragment.getActivity(), R.layout.include_work_crm, null);
				mHolder.crm_grid = (MyGridView) convertView.findViewById(R.id.crm_grid);
				// The transparent selector hides the grid's own press highlight, and making it
				// non-focusable keeps it from taking focus inside the list row.
				mHolder.crm_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				mHolder.crm_grid.setFocusable(false);
				mCrmAdapter = new WorkItemAdapter(mFragment, mLogic.getCrmList());
				mHolder.crm_grid.setAdapter(mCrmAdapter);
				mHolder.crm_grid.setOnItemClickListener(this);
				break;
			default: 
				convertView = View.inflate(mFragment.getActivity(), R.layout.include_work_order, null);
				mHolder.order_grid = (MyGridView) convertView.findViewById(R.id.order_grid);
				mHolder.order_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				mHolder.order_grid.setFocusable(false);
				mOrderAdapter = new WorkItemAdapter(mFragment, mLogic.getOrderList());
				mHolder.order_grid.setAdapter(mOrderAdapter);
				mHolder.order_grid.setOnItemClickListener(this);
				break;
			}
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		// mCrmAdapter and mOrderAdapter are only set when their row is inflated, so each row must
		// have been built once before a recycled view of it comes back.
		switch(ViewType){
		case 0:
			mCrmAdapter.notifyDataSetChanged();
			break;
		default: 
			mOrderAdapter.notifyDataSetChanged();
			break;
		}
		
		return convertView;
	}

	class ViewHolder{
		
		MyGridView crm_grid, order_grid;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both grids report here, so the grid's view id decides which list the position belongs
		// to.
		switch(parent.getId()){
		case R.id.crm_grid:
			mLogic.onCrmItemClick(position);
			break;
		case R.id.order_grid:
			mLogic.onOrderItemClick(position);
			break;
		}
	}
}

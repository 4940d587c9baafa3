/*
 * Builds the work tab: a pull-to-refresh list whose header holds a figure formatted by
 * onShowComplete and links to business and dashboard screens, and whose body is WorkAdapter's two
 * grids. init creates the item manager, then WorkLogic, then the adapter that reads WorkLogic's
 * lists. It then loads the initial data and refreshes the header. Pulling the header asks
 * WorkLogic for fresh figures. When dashboard data arrives through
 * onRevGetDashboardStatisticalData, WorkLogic processes it and the list's refresh is marked
 * complete.
 */
package com.quadalix.cn.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.customer.create.CreateBusinessActivity;
import com.quadalix.cn.customer.dashboard.DashBoardActivity;
import com.quadalix.crm.R;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.PullRefreshListView;

import java.text.DecimalFormat;
import java.text.Format;

public class WorkFragment extends Fragment{
	
	private View mView;
	private WorkLogic mLogic;

	private PullRefreshListView data_list;
	private TextView crm_win_text;

	private WorkAdapter mAdapter;
	private WorkItemManger mItemManger;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_work, container, false);
		init();
		return mView;
	}
	
	private void init(){
		data_list = (PullRefreshListView) mView.findViewById(R.id.data_list);
		data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		View headView = View.inflate(getActivity(), R.layout.include_work_statistics, null);
		crm_win_text = (TextView) headView.findViewById(R.id.crm_win_text);
		data_list.onSetHeadView(headView, 185);
		data_list.setBackgroundColor(getResources().getColor(R.color.activity_title_bg));

		WorkListener listener = new WorkListener();
		data_list.setOnRefreshListner(listener);
		headView.findViewById(R.id.bus_add_image).setOnClickListener(listener);
		headView.findViewById(R.id.bus_layout).setOnClickListener(listener);
		headView.findViewById(R.id.board_layout).setOnClickListener(listener);

		mItemManger = new WorkItemManger(getActivity(), data_list);
		// WorkLogic must exist before WorkAdapter, because the adapter's grids are built from its
		// CRM and order lists.
		mLogic = new WorkLogic(this);
		mAdapter = new WorkAdapter(this, mLogic);
		data_list.setAdapter(mAdapter);
		mLogic.onInitData();
		data_list.onRefreshHeadView(true);
	}

	class WorkListener implements OnClickListener,OnRefreshListner{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.bus_layout:
					startActivity(new Intent(getActivity(), SaleBusinessActivity.class));
					break;
				case R.id.bus_add_image:
					startActivity(new Intent(getActivity(), CreateBusinessActivity.class));
					break;
				case R.id.board_layout:
					startActivity(new Intent(getActivity(), DashBoardActivity.class));
					break;
			}
		}
		@Override
		public void onHeadLoading(boolean headLoading) {
			mLogic.onGetSaleStarsInfo();
		}
		@Override
		public void onFootLoading() {
		}
		@Override
		public boolean onFootComplete() {
			return false;
		}
	}

	protected void onShowComplete(double complete){
		// Grouped with no decimals and rounded, so 1234567.6 shows as 1,234,568 where the locale
		// groups with commas.
		Format mFormat = new DecimalFormat("#,##0");
		crm_win_text.setText(mFormat.format(complete));
	}

	protected void onNotifyDataSetChanged(){
		// Redraws both the outer list and whatever WorkItemManger displays for the same data.
		mAdapter.notifyDataSetChanged();
		mItemManger.onNotifyDataChanged();
	}

	protected void onRevGetDashboardStatisticalData(String json) {
		// Data can arrive from the pager before onCreateView has run; until then mLogic and
		// data_list are null, so the data is dropped.
		if (mView != null) {
			mLogic.onRevGetDashboardStatisticalData(json);
			data_list.onRefreshComplete();
		}
	}
}

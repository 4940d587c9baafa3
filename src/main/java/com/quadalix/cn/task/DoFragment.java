/*
 * Builds a pull-to-refresh task list screen. onCreateView inflates the layout, and init wires a
 * CustomListView to a DoLogic and a DoAdapter built over that logic. init then has the logic
 * update the data and sets the list's head view state. The protected methods are small entry
 * points for other code to show or hide the empty-list text, refresh the adapter, end head or foot
 * loading, or start a query. The inner listener passes row clicks to the logic by position and
 * forwards head loading to the hosting TaskFragmentActivity.
 */
package com.quadalix.cn.task;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class DoFragment extends TaskListFragment {
	
	private View mView;
	private DoAdapter mAdapter;
	private DoLogic mLogic;
	private CustomListView task_data_list;
	private TextView task_null_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_task, container, false);
		init();
		return mView;
	}

	private void init() {
		task_data_list = (CustomListView) mView.findViewById(R.id.task_data_list);
		task_null_text = (TextView) mView.findViewById(R.id.task_null_text);
		MyTaskListener listener = new MyTaskListener();
		task_data_list.setOnItemClickListener(listener);
		task_data_list.setOnRefreshListner(listener);		
		// The logic is created before the adapter because the adapter reads the logic's id list.
		// The adapter is attached before onNotifyDataSetChanged so the first update reaches the
		// list.
		mLogic = new DoLogic(this);
		mAdapter = new DoAdapter(this, mLogic);
		task_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		task_data_list.setAdapter(mAdapter);
		mLogic.onNotifyDataSetChanged();
		onRefreshHeadView(false);
	}
	
	protected void onShowVisible() {
		task_null_text.setVisibility(View.VISIBLE);
	}

	protected void onShowGone() {
		task_null_text.setVisibility(View.GONE);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onRefreshComplete() {
		task_data_list.onRefreshComplete();
	}
	
	protected void onRefreshHeadView(boolean isRevListner) {
		task_data_list.onRefreshHeadView(isRevListner);
	}
	
	protected void onFootLoadingComplete() {
		task_data_list.onFootLoadingComplete();
	}
	
	protected void onQueryTask(boolean isRev){
		// mLogic is only set in init, so a query that arrives before the view is created is
		// dropped rather than failing.
		if (mLogic != null) {
			mLogic.onQueryTask(isRev);
		}
	}
	
	private class MyTaskListener implements AdapterView.OnItemClickListener, OnRefreshListner{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mLogic.onItemClick(position);
		}

		/**
		 * Foot loading is never acted on here, and onFootComplete always returns true.
		 */
		@Override
		public void onFootLoading() {
			
		}

		@Override
		public void onHeadLoading(boolean flag) {
			// The activity is told to load only when the list reports true.
			if(flag){
				((TaskFragmentActivity)getActivity()).onHeadLoading();
			}
		}

		@Override
		public boolean onFootComplete() {
			return true;
		}
		
	}
}

/*
 * Builds a pull-to-refresh list screen driven by a DoneLogic. onCreateView inflates the layout,
 * and init wires a CustomListView to that logic and a DoneAdapter, then asks the logic for a first
 * update. The protected methods let other code toggle the empty text, refresh the adapter, end
 * head or foot loading, set the head view, or start a query. The inner listener sends clicks to
 * the logic by position and forwards head loading to the hosting TaskFragmentActivity.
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

public class DoneFragment extends TaskListFragment {
	
	private View mView;
	private DoneAdapter mAdapter;
	private DoneLogic mLogic;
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
		MyOrdersListener listener = new MyOrdersListener();
		task_data_list.setOnItemClickListener(listener);
		task_data_list.setOnRefreshListner(listener);		
		// The logic must exist before the adapter, which reads its id list. The adapter is set on
		// the list before the first update so that the update reaches it.
		mLogic = new DoneLogic(this);
		mAdapter = new DoneAdapter(this, mLogic);
		task_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		task_data_list.setAdapter(mAdapter);
		mLogic.onNotifyDataSetChanged();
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
	
	protected void onFootLoadingComplete() {
		task_data_list.onFootLoadingComplete();
	}
	
	protected void onQueryTask(boolean isRev){
		// mView is assigned in onCreateView just before init creates mLogic, so a non-null view
		// means the logic exists. Queries that arrive earlier are ignored.
		if (mView != null) {
			mLogic.onQueryTask(isRev);
		}		
	}
	
	protected void onRefreshHeadView(boolean isRevListner) {
		task_data_list.onRefreshHeadView(isRevListner);
	}
	
	private class MyOrdersListener implements AdapterView.OnItemClickListener, OnRefreshListner{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mLogic.onItemClick(position);
		}

		/**
		 * Foot loading does nothing, and onFootComplete always returns true.
		 */
		@Override
		public void onFootLoading() {
			
		}

		@Override
		public void onHeadLoading(boolean flag) {
			// Only a true flag triggers the activity's head loading.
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

/*
 * Shows a refreshable task list whose rows come from MySendAdapter and whose data is driven by
 * MySendLogic. onCreateView inflates the layout and connects the listener, logic and adapter; the
 * logic then calls back through the protected methods to show or hide the empty-list text, refresh
 * the adapter and end head or foot loading. Item clicks go to the logic, and a head pull goes to
 * the activity's onHeadLoading.
 */
package com.quadalix.cn.task;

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

public class MySendFragment extends TaskListFragment{
	private View mView;
	private CustomListView task_data_list;
	private TextView task_null_text;
	
	private MySendAdapter mAdapter;
	private MySendLogic mLogic;
	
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
		
		// One listener object handles both row clicks and the list's refresh events.
		MyClosedListener listener = new MyClosedListener();
		task_data_list.setOnItemClickListener(listener);
		task_data_list.setOnRefreshListner(listener);
		
		mLogic = new MySendLogic(this);
		mAdapter = new MySendAdapter(this, mLogic);
		
		// A colour of 0 is fully transparent, so pressed rows get no selector highlight.
		task_data_list.setSelector(new ColorDrawable(0));
		task_data_list.setAdapter(mAdapter);
	    
	    // The first data load runs only after the adapter is attached, so the logic's notify call
	    // reaches a list that is showing it.
	    mLogic.onNotifyDataSetChanged();
	    
	}
	
	private class MyClosedListener implements AdapterView.OnItemClickListener, OnRefreshListner {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mLogic.onItemClick(position);
		}

		@Override
		public void onHeadLoading(boolean flag) {
			// The activity's reload is started only when the list passes true.
			if (flag) {
				((TaskFragmentActivity) getActivity()).onHeadLoading();
			}
		}
	
		@Override
		public void onFootLoading() {

		}

		@Override
		public boolean onFootComplete() {
			return true;
		}

	}
	
	protected void onShowVisible() {
		task_null_text.setVisibility(View.VISIBLE);
	}

	protected void onShowGone() {
		task_null_text.setVisibility(View.GONE);
	}
	
	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onRefreshComplete() {
		task_data_list.onRefreshComplete();
	}
	
	protected void onFootLoadingComplete() {
		task_data_list.onFootLoadingComplete();
	}
	
	protected void onQueryTask(boolean isRev) {
		// mLogic is created only in onCreateView, so a query that arrives before the view exists
		// is dropped.
		if(mView != null) {
			mLogic.onQueryTask(isRev);
		}
	}
	
	protected void onRefreshHeadView(boolean isRevListner) {
		task_data_list.onRefreshHeadView(isRevListner);
	}

}

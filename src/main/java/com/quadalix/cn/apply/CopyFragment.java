/*
 * Shows the copied-to application list in a pull-to-refresh list backed by CopyAdapter over list
 * kind 3 of the shared apply data. A tap stores the row's data index and opens InfoApplyActivity
 * with the row id, template type and an isApply flag. When the matching result comes back, that
 * index is removed and the host ApplyFragmentActivity refreshes its UI. A header pull queues a
 * list request for kind 3 on the app's TCP manager, and onNotifyDataChange stops the refresh and
 * redraws.
 */
package com.quadalix.cn.apply;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.info.InfoApplyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.data.TeamApplication;

public class CopyFragment extends Fragment{
	
	private CustomListView listView;
	private TextView copy_no_ret;
	
	private CopyAdapter adapter;
	
	private TeamApplication ta;
	
	private View view;
	
	/**
	 * Data index of the last tapped row, already shifted past the header. onActivityResult reuses
	 * it, so the list must not have changed order in between.
	 */
	private int clickPostion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ta = (TeamApplication) getActivity().getApplication();
		view = inflater.inflate(R.layout.apply_fragment, null);
		
		init();
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result_code from request_code drops the opened row. The data is removed before
		// notifying so the list and the empty-state view see the new count, and then the activity
		// refreshes its UI.
		if(requestCode == InfoApplyActivity.request_code && resultCode == InfoApplyActivity.result_code){
			// The adapter's current model type picks the same filtered list the tap read from.
			ta.getApplyData().removeDataListItem(3, adapter.getModelType(), clickPostion);
			adapter.notifyDataSetChanged();
			showNoRet();
			((ApplyFragmentActivity)getActivity()).updateUIData();
		}
	}

	/**
	 * The adapter is created before showNoRet and onSift because both read through it. The filter
	 * from the host activity is applied last.
	 */
	private void init(){
		listView = (CustomListView) view.findViewById(R.id.listView);
		copy_no_ret = (TextView) view.findViewById(R.id.apply_no_ret);
		
		MyListener listener = new MyListener();
		listView.setOnRefreshListner(listener);
		listView.setOnItemClickListener(listener);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		adapter = new CopyAdapter(this);
		listView.setAdapter(adapter);
		
		showNoRet();
		onSift(((ApplyFragmentActivity)getActivity()).getSiftModelType());
	}
	
	protected void showNoRet(){
		if(adapter.getCount() > 0){
			copy_no_ret.setVisibility(View.GONE);
		}else{
			copy_no_ret.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Guarded by view, which onCreateView sets, so calls made before the views exist are ignored.
	 */
	protected void onNotifyDataChange(){
		if(view != null){
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			showNoRet();
		}
	}
	
	/**
	 * Same guard: before onCreateView the filter is not passed on, and init later applies the
	 * host's value.
	 */
	protected void onSift(int modelType){
		if(view != null){
			adapter.onSift(modelType);
		}
	}
	
	class MyListener implements AdapterView.OnItemClickListener, OnRefreshListner {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// position 0 is the list header
			if(position > 0){
				// List position 1 is data index 0, because the header takes position 0.
				clickPostion = position - 1;
				long rowId = ta.getApplyData().getDataListItem(3, adapter.getModelType(), clickPostion);
				ApplyItem applyItem = ta.getApplyData().getItemMap(rowId);
				Intent intent = new Intent(getActivity(), InfoApplyActivity.class);
				intent.putExtra("row_id", rowId);
				intent.putExtra("template_type", applyItem.getModelType());
				// Only this list sets isApply to true when opening the detail.
				intent.putExtra("isApply", true);
				startActivityForResult(intent, InfoApplyActivity.request_code);
			}
		}

		@Override
		public void onHeadLoading(boolean isCanLoading) {
			int userId = ta.getUserInfo().getUserId();
			int teamId = ta.getUserInfo().getTeamId();
			// The stored time for this list is looked up with code 5 and sent with list kind 3.
			int update_time = ta.getSQLiteHelper().queryFristTime(ta, teamId, userId, 5);
			
			byte[] data = new ApplyJsonManager(getActivity()).sendJsonGetApplyList(
					0, 3 ,update_time , 20);
			ta.getTcpManager().onAddSendData(true, data);
		}

		@Override
		public void onFootLoading() {
			
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}
		
	}
	
}

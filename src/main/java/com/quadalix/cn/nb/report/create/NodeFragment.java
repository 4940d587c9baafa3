/*
 * Fragment for editing the node list of a new report. The add button opens the admin-user
 * selection screen with request code 41217, and activity results are passed to NodeFragmentLogic,
 * which owns the node list. Tapping a row opens the rename dialog for that position, and a
 * confirmed name goes to the logic before the list is redrawn. The parent logic reads the list
 * through getNodeList when it builds the form.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.nb.NBNodeItem;
import com.quadalix.crm.R;

import java.util.ArrayList;

public class NodeFragment extends Fragment{

	private NodeFragmentLogic mLogic;
	private NodeFragmentAdapter mAdapter;
	private NodeNameModifyDailog mNameModifyDailog;
	
	private TextView no_tips_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nb_create_form_nodeset, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the logic unfiltered, along with its request code.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(View view){
		
		no_tips_text = (TextView) view.findViewById(R.id.no_tips_text);
		no_tips_text.setText(R.string.nb_create_tips_1);
		
		ListView list_view = (ListView) view.findViewById(R.id.list_view);
		list_view.setSelector(new ColorDrawable(0x00000000));
		
		NodeListener listener = new NodeListener();
		view.findViewById(R.id.add_btn).setOnClickListener(listener);
		list_view.setOnItemClickListener(listener);
		
		mNameModifyDailog = new NodeNameModifyDailog(getActivity(), listener);
		
		// The logic and adapter exist only after initView, so getNodeList and
		// onNotifyDataSetChanged need onCreateView to have run.
		mLogic = new NodeFragmentLogic(this);
		
		mAdapter = new NodeFragmentAdapter(this, mLogic);
		
		list_view.setAdapter(mAdapter);
	}
	
	class NodeListener implements View.OnClickListener, NodeNameModifyDailog.OnModifyListener, AdapterView.OnItemClickListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.add_btn:
				Intent intent = new Intent(getActivity(), CreateReportSelectAdminUserActivity.class);
				intent.putExtra("key_is_admin_user", false);
				startActivityForResult(intent, 41217);
				break;
			}
		}

		@Override
		public void onModify(int index, String node_name) {
			mLogic.onModify(index, node_name);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dialog stores the tapped position and hands it back in onModify.
			mNameModifyDailog.onShowDialog(position);
		}
	}
	
	protected ArrayList<NBNodeItem> getNodeList(){
		return mLogic.getNodeList();
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
		// The empty-state tip is shown only while the list has no nodes.
		if(mAdapter.getCount() > 0)
			no_tips_text.setVisibility(View.GONE);
		else
			no_tips_text.setVisibility(View.VISIBLE);
	}
}

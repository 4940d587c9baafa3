package com.quadalix.cn.nbplustips;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.view.MyGridView;
import com.quadalix.view.MyListView;

/**
 * Shows a form for approval: its fields, admin users, nodes and teams. Send-back and agree are
 * handled by NbPlusFormApprovalLogic.
 */
public class NbPlusFormApprovalActivity extends MyActivity{

	private NbPlusFormApprovalLogic logic;
	private TextView form_name_text,form_creator_name_text,form_report_time_text;
	private LinearLayout form_adminUser_layout,form_node_layout,form_team_layout;
	
	private NbPlusFormListAdapter formListAdapter;
	private NbPlusFormAdminUserAdapter adminUserAdapter;
	private NbPlusFormNodeAdapter nodeAdapter;
	private NbPlusFormTeamAdapter teamAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nbplus_form_approval);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver was registered in init and must be unregistered before the activity is
		// destroyed.
		logic.unregisterReceiver();
		super.onDestroy();
	}
	
	private void init() {
		form_name_text = (TextView) findViewById(R.id.form_name_text);
		form_creator_name_text = (TextView) findViewById(R.id.form_creator_name_text);
		form_report_time_text = (TextView) findViewById(R.id.form_report_time_text);
		MyListView form_list = (MyListView) findViewById(R.id.form_list);
		form_adminUser_layout = (LinearLayout) findViewById(R.id.form_adminUser_layout);
		MyGridView form_adminUser_grid = (MyGridView) findViewById(R.id.form_adminUser_grid);
		form_node_layout = (LinearLayout) findViewById(R.id.form_node_layout);
		MyListView form_node_list = (MyListView) findViewById(R.id.form_node_list);
		form_team_layout = (LinearLayout) findViewById(R.id.form_team_layout);
		MyListView form_team_list = (MyListView) findViewById(R.id.form_team_list);

		// A fully transparent selector hides the press highlight on the list and grid rows.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		form_list.setSelector(cd);
		form_adminUser_grid.setSelector(cd);
		form_node_list.setSelector(cd);
		form_team_list.setSelector(cd);

		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.form_back_text).setOnClickListener(listener);
		findViewById(R.id.form_agree_text).setOnClickListener(listener);
		
		// The logic is created first because every adapter shares its FormDataInfo. Later data
		// changes then only need notifyDataSetChanged through the onUpdate callbacks.
		logic = new NbPlusFormApprovalLogic(this);
		FormDataInfo dataInfo = logic.getDataInfo();
		
		formListAdapter = new NbPlusFormListAdapter(this, dataInfo);
		form_list.setAdapter(formListAdapter);
		
		adminUserAdapter = new NbPlusFormAdminUserAdapter(this, dataInfo);
		form_adminUser_grid.setAdapter(adminUserAdapter);
		
		nodeAdapter = new NbPlusFormNodeAdapter(this, dataInfo);
		form_node_list.setAdapter(nodeAdapter);
		
		teamAdapter = new NbPlusFormTeamAdapter(this, dataInfo);
		form_team_list.setAdapter(teamAdapter);
		
		// The receiver is registered after the adapters exist, so any update it triggers can
		// already reach them.
		logic.registerReceiver();
		logic.initData();
	}
	
	protected void onShowFormName(String form_name){
		form_name_text.setText(form_name);
	}
	
	protected void onShowFormCreatorName(String form_creator_name){
		form_creator_name_text.setText(form_creator_name);
	}
	
	protected void onShowFormReportTime(String form_report_time){
		// The time is placed into the form_report_time_limit string resource.
		form_report_time_text.setText(getString(R.string.form_report_time_limit,form_report_time));
	}
	
	protected void onUpdateFormList(){
		formListAdapter.notifyDataSetChanged();
	}
	
	protected void onUpdateFormAdminUser(){
		adminUserAdapter.notifyDataSetChanged();
		// The grid count is padded to whole rows of four. It is zero only when there are no admin
		// users, which hides the section.
		if (adminUserAdapter.getCount() > 0) {
			form_adminUser_layout.setVisibility(View.VISIBLE);
		}else {
			form_adminUser_layout.setVisibility(View.GONE);
		}
	}
	
	protected void onUpdateFormNode(){
		nodeAdapter.notifyDataSetChanged();
		if (nodeAdapter.getCount() > 0) {
			form_node_layout.setVisibility(View.VISIBLE);
		}else {
			form_node_layout.setVisibility(View.GONE);
		}
	}
	
	protected void onUpdateFormTeam(){
		teamAdapter.notifyDataSetChanged();
		if (teamAdapter.getCount() > 0) {
			form_team_layout.setVisibility(View.VISIBLE);
		}else {
			form_team_layout.setVisibility(View.GONE);
		}
	}
	
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.form_back_text:
				// Send-back passes 2 and agree passes 1 to approvalFormTipsDialog.
				logic.approvalFormTipsDialog(2);
				break;
			case R.id.form_agree_text:
				logic.approvalFormTipsDialog(1);
				break;
			default:
				break;
			}
			
		}
	}
}

/*
 * Shows one report's details: name, creator, time, columns, admin grid, node list and team list,
 * with an option to delete the report. init binds the views, creates the dialogs and
 * MyNBManagerInfoLogic, and attaches three adapters that read the logic's report item. Only then
 * does it call onInitData, which fills the header and sends the info request. The logic calls back
 * into the protected on* methods to update the screen and to show or cancel the progress dialog.
 * Deletion passes through a confirmation prompt before the logic sends its request.
 */
package com.quadalix.cn.nb.report.info;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.view.MyListView;

public class MyNBManagerInfoActivity extends MyActivity{
	
	private MyNBManagerInfoLogic mLogic;
	
	private InfoAdminAdapter mAdminAdapter;
	private InfoNodeAdapter mNodeAdapter;
	private InfoTeamAdapter mTeamAdapter;
	
	private PromptDialog mPromptDialog;
	private ProgressDialog mProgressDialog;
	
	private TextView nb_name_text,nb_creator_text,nb_report_time_text,nb_detele_report;
	private LinearLayout nb_container,nb_node_layout,nb_team_layout;
	
	private GridView nb_admin_user_grid;
	private MyListView nb_node_grid;
	private ListView nb_team_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_manager_info);
		init();
	}

	@Override
	protected void onDestroy() {
		// Releases the broadcast receiver that onInitData registered, before the activity is torn
		// down.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		nb_name_text = (TextView) findViewById(R.id.nb_name_text);
		nb_creator_text = (TextView) findViewById(R.id.nb_creator_text);
		nb_report_time_text = (TextView) findViewById(R.id.nb_report_time_text);
		nb_container = (LinearLayout) findViewById(R.id.nb_container);
		nb_admin_user_grid = (GridView) findViewById(R.id.nb_admin_user_grid);
		nb_node_grid = (MyListView) findViewById(R.id.nb_node_grid);
		nb_team_list = (ListView) findViewById(R.id.nb_team_list);
		nb_detele_report = (TextView) findViewById(R.id.nb_detele_report);
		nb_node_layout = (LinearLayout) findViewById(R.id.nb_node_layout);
		nb_team_layout = (LinearLayout) findViewById(R.id.nb_team_layout);
		
		// Transparent selectors keep taps on cells and rows from drawing a highlight.
		nb_admin_user_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		nb_node_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		nb_team_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// One listener serves the back and delete clicks, progress-dialog cancel and both prompt
		// buttons.
		MyNBManagerInfoListener listener = new MyNBManagerInfoListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		nb_detele_report.setOnClickListener(listener);
		
		mProgressDialog = new ProgressDialog(this, listener);
		mPromptDialog = new PromptDialog(this, listener);
		
		// The logic must exist before the adapters, since each adapter is constructed with it.
		mLogic = new MyNBManagerInfoLogic(this);
		
		mAdminAdapter = new InfoAdminAdapter(this, mLogic);
		nb_admin_user_grid.setAdapter(mAdminAdapter);
		
		mNodeAdapter = new InfoNodeAdapter(this, mLogic);
		nb_node_grid.setAdapter(mNodeAdapter);
		
		mTeamAdapter = new InfoTeamAdapter(this, mLogic);
		nb_team_list.setAdapter(mTeamAdapter);
		
		// Runs last because it writes to the header views and opens the progress dialog, all
		// created above.
		mLogic.onInitData();
	}

	protected void onShowName(String name){
		nb_name_text.setText(name);
	}
	
	protected void onShowCreator(String creator){
		nb_creator_text.setText(creator);
	}
	
	protected void onShowTime(String time){
		nb_report_time_text.setText(time);
	}
	
	protected void onSetVisibility(int visibility){
		nb_detele_report.setVisibility(visibility);
	}
	
	/**
	 * Called by the logic after a successful info reply. It rebuilds the column rows, refreshes
	 * each adapter, and shows the node and team sections only when they have entries.
	 */
	protected void onNotifyDataSetChanged(){
		mLogic.onShowColumnView(nb_container);
		mAdminAdapter.notifyDataSetChanged();
		
		mNodeAdapter.notifyDataSetChanged();
		
		if(mLogic.getReportItem().getNodeListSize() > 0){
			nb_node_layout.setVisibility(View.VISIBLE);
		}else{
			nb_node_layout.setVisibility(View.GONE);
		}
		
		mTeamAdapter.notifyDataSetChanged();
		if(mLogic.getReportItem().getTeamListSize() > 0){
			nb_team_layout.setVisibility(View.VISIBLE);
		}else{
			nb_team_layout.setVisibility(View.GONE);
		}
	}
	
	protected void onShowProgressDialog(int resid) {
		// The dialog gets an empty title and takes its message from the string resource.
		mProgressDialog.showDialog("", resid);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}
	
	class MyNBManagerInfoListener implements View.OnClickListener, ProgressDialog.CancelListener, PromptDialog.OnPromptListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.nb_detele_report:
				// Opens the delete confirmation: the left button cancels, and the right button
				// confirms.
				mPromptDialog.showDialog("", R.string.nb_report_detele_prompt, R.string.cancel_text, R.string.ok_text);
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onPromptLeftListener(String tag) {
			mPromptDialog.cancelDialog();
		}

		/**
		 * Confirming closes the prompt and sends the delete request; the logic handles the reply.
		 */
		@Override
		public void onPromptRightListener(String tag) {
			mPromptDialog.cancelDialog();
			mLogic.getDeleteReportForms();
		}
		
	}
}

/*
 * Builds a new report's form from the two fragments, sends it to the server, and handles the
 * reply. The constructor takes the report item from the launching intent and creates the node and
 * team fragments that the activity hosts. createForm copies both fragments' lists into that item,
 * turns it into bytes through the JSON manager and queues it on the TCP manager. The reply comes
 * back through the receiver that onRregisterReceiver registers, which calls
 * onRevCreateReportForms. The receiver must be registered before a reply can be handled, and the
 * same instance is unregistered later.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.nb.NBJsonManager;
import com.quadalix.cn.nb.NBNodeItem;
import com.quadalix.cn.nb.NBReportItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class CreateReportNodeLogic {

	private CreateReportNodeActivity mCreate;
	private TeamApplication mApplication;
	private CreateReportNodeReceiver receiver;
	private NBJsonManager mJsonManager;
	private TeamToast mToast;
	
	private NodeFragment mNodeFragment;
	private TeamFragment mTeamFragment;
	private NBReportItem mReportItem;

	public CreateReportNodeLogic(CreateReportNodeActivity mCreate){
		this.mCreate = mCreate;
		mApplication = (TeamApplication) mCreate.getApplication();
		mJsonManager = new NBJsonManager(mApplication);
		mToast = TeamToast.getToast(mCreate);
		
		// The launching intent must carry this extra, because createForm and
		// onRevCreateReportForms both change this same object.
		mReportItem = mCreate.getIntent().getParcelableExtra("nb_report_item");
		mNodeFragment = new NodeFragment();
		mTeamFragment = new TeamFragment();
	}
	
	protected NodeFragment getNodeFragment(){
		return mNodeFragment;
	}
	
	protected TeamFragment getTeamFragment(){
		return mTeamFragment;
	}
	
	protected void onRregisterReceiver() {
		receiver = new CreateReportNodeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 a flag is passed so the receiver is not exported to other apps; older
		// versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mCreate.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mCreate.registerReceiver(receiver, filter);
		}
	}
	
	protected void onUnregisterReceiver() {
		mCreate.unregisterReceiver(receiver);
	}
	
	protected void createForm() {
		// Clearing first means a repeated call replaces the node data instead of appending to it.
		// Node ids are rewritten to list positions: with three nodes the ids become 0, 1 and 2,
		// and those indices go into the node list while each item goes into the node map.
		mReportItem.clearNodeList();
		for(int i = 0; i < mNodeFragment.getNodeList().size(); i++){
			NBNodeItem item = mNodeFragment.getNodeList().get(i);
			item.setNode_id(i);
			mReportItem.addNodeList(i);
			mReportItem.putNodeMap(item);
		}
		
		mReportItem.clearTeamList();
		mReportItem.addAllTeamList(mTeamFragment.getTeamList());
		
		mCreate.onShowProgressDialog();
		
		byte[] data = mJsonManager.getCreateReportForms(mReportItem);
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	protected void onRevCreateReportForms(String json) {
		int result = mJsonManager.getJsonResult(json);
		mCreate.onCancelProgressDialog();
		// Results below 20000 take the success path. The form id from the reply, the current time
		// and a "nick|team" creator string are set on the item, and then it is stored locally
		// under the user's team id and user id.
		if(result < 20000){
			int form_id = mJsonManager.getForm_id(json);
			mToast.showToast(R.string.create_ret_ok);
			int team_id = mApplication.getUserInfo().getTeamId();
			int user_id = mApplication.getUserInfo().getUserId();
			
			mReportItem.setForm_id(form_id);
			mReportItem.setCreate_time(mApplication.getSystermTime());
			mReportItem.setCreator(mApplication.getUserInfo().getNick_name() + "|" + mApplication.getUserInfo().getTeam_name());
			mApplication.getSQLiteHelper().insertReport(mApplication, team_id, user_id, mReportItem);
			
			Intent data = new Intent();
			data.putExtra("nb_report_item", mReportItem);
			// The updated item goes back to the caller with result code 12001, and then the
			// activity closes.
			mCreate.setResult(12001, data);
			mCreate.finish();
		}else
			mToast.showToast(R.string.create_ret_no);
	}
	
}

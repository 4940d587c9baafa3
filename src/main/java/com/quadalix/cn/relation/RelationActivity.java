/*
 * Lists the logged-in account and its linked accounts, and lets the user add, remove or open them.
 * RelationAdapter draws the rows from the shared RelationData list and RelationLogic does the
 * work. The nested RelationListener receives clicks, delete confirmations from AccCancelDialog,
 * row taps and progress-dialog cancels. The logic's receiver is registered at the end of init and
 * unregistered in onDestroy.
 */
package com.quadalix.cn.relation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.view.MyListView;

import org.talbenor.data.UserInfo;

public class RelationActivity extends MyActivity {

	private TextView editBtn;
	private MyListView accListView;
	private RelationAdapter adapter;
	private AccExpiredDialog accExpiredDialog;
	private AccCancelDialog accCancelDialog;
	private RelationLogic mLogic;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accassociation);
		init();
	}

	@Override
	protected void onRestart() {
		// Coming back from another screen, such as the add or re-verify form, may have changed
		// RelationData, so the list and the edit button are refreshed.
		adapter.notifyDataSetChanged();
		showEditBtn();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLogic.onUnRegisterReceiver();
	}

	private void init(){
		mLogic=new RelationLogic(this);
		editBtn=(TextView) findViewById(R.id.edit_text);
		accListView=(MyListView) findViewById(R.id.acc_listview);
		RelationListener listener=new RelationListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		editBtn.setOnClickListener(listener);
		findViewById(R.id.acc_add).setOnClickListener(listener);
		accListView.setOnItemClickListener(listener);
		accListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		accExpiredDialog=new AccExpiredDialog(this);
		accCancelDialog=new AccCancelDialog(this, listener);
		mProgressDialog=new ProgressDialog(this, listener);
		adapter=new RelationAdapter(this);
		accListView.setAdapter(adapter);
		showEditBtn();
		mLogic.onRegisterReceiver();
	}

	protected void onNotifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * When only the own-account row is left there is nothing to edit. INVISIBLE hides the button
	 * but keeps its space in the layout.
	 */
	protected void showEditBtn(){
		if(RelationData.getIntence().getCount()>0){
			editBtn.setVisibility(View.VISIBLE);
		}else{
			editBtn.setVisibility(View.INVISIBLE);
		}
	}

	protected void showCancelAccDialog(int deleteIdx){
		accCancelDialog.showDialog(deleteIdx);
	}

	protected void showAccExpiredDialog(UserInfo userInfo){
		accExpiredDialog.showDialog(userInfo);
	}

	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.switch_processing_prompt);
	}

	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}

	class RelationListener implements View.OnClickListener,AccCancelDialog.AccDeleteInterface,AdapterView.OnItemClickListener,ProgressDialog.CancelListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.edit_text:
				// setEditStatus flips the mode and redraws the rows, so the label is set from the
				// new state: while editing it offers cancel.
				adapter.setEditStatus();
				if(adapter.isEditStatus()){
					editBtn.setText(R.string.cancel_text);
				}else{
					editBtn.setText(R.string.edit_text);
				}
				break;
			case R.id.acc_add:
				mLogic.onAddRelation();
				break;
			}
		}

		@Override
		public void onDeleteAcc(int deleteIdx) {
			mLogic.onDeleteRelation(deleteIdx);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row 0 is the logged-in account, and taps are ignored in edit mode. Only a
			// linked-account row outside edit mode reaches the logic, passed as its list position,
			// which is one more than its RelationData index.
			if(position>0&&!adapter.isEditStatus()){
				mLogic.onItemClick(position);
			}
		}

		@Override
		public void onCancel(String str) {
			
		}
		
	}

}

/*
 * Screen for changing the attachments of one contract. onCreate builds a ContractFileLogic, passes
 * its image and file lists to a PicAndFileUploadManager, and registers the logic's broadcast
 * receiver, which onDestroy unregisters. Save runs through the logic's onSave to onSendTaskMsg and
 * then the manager's upload. When the upload completes, the listener calls the logic's onContract
 * to send the update. Picker results are forwarded to the manager.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.pic.PicAndFileUploadManager;
import com.quadalix.crm.R;

public class ContractFileActivity extends MyActivity {
	
	private ContractFileLogic mLogic;
	private PicAndFileUploadManager uploadManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_file);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the image and file pickers go to the upload manager so that the picked
		// items land in the shared lists.
		uploadManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init() {
		
		ContractFileListener listener = new ContractFileListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		
		mLogic = new ContractFileLogic(this);
		// The logic must already exist here, because its image and file lists are handed to the
		// manager, which edits them.
		uploadManager = new PicAndFileUploadManager(this, findViewById(R.id.include_pic_file), 
				4, 3, mLogic.getImageUrls(), 20, mLogic.getFilePaths(), listener, false, false, true);
		mLogic.onRegisterReceiver();
	}

	class ContractFileListener implements View.OnClickListener, PicAndFileUploadManager.UploadInterface {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.save_text:
				mLogic.onSave();
				break;
			}
		}

		@Override
		public void onUploadComplete() {
			// Only after the files are uploaded is the contract update sent to the server.
			mLogic.onContract();
		}

	}
	
	/**
	 * Called by the logic once the server reply arrives, for success and failure alike.
	 */
	protected void onCancelDialog() {
		uploadManager.cancelDialog();
	}
	
	protected void onSendTaskMsg() {
		uploadManager.onUploadFile();
	}
	
	protected void updatePicShow() {
		uploadManager.updatePicShow();
	}
	
	protected void updateFileShow() {
		uploadManager.updateFileShow();
	}
	
}

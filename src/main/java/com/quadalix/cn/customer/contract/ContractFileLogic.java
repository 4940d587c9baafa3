/*
 * Keeps a working copy of one contract's file list, chosen by the "contract_id" extra, and sends
 * it to the server. The copy is filled from the cached contract, and the upload manager edits its
 * lists. onContract serialises the copy with type 16 and queues it on the TCP manager.
 * ContractFileReceiver passes the reply to onRevUpdateContractInfo. On success the cached contract
 * and its SQLite row take the new file list, and the activity finishes with result 10067.
 */
package com.quadalix.cn.customer.contract;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class ContractFileLogic {
	
	private TeamApplication ta;
	private TeamToast mToast;
	private CustomerJsonManager mJsonManager;
	private final int con_id;
	
	private ContractItem mContractItem;
	private ContractFileActivity mContractFile;
	private ContractFileReceiver mReceiver;
	
	public ContractFileLogic(ContractFileActivity mContractFile) {
		this.mContractFile = mContractFile;
		ta = (TeamApplication) mContractFile.getApplication();
		mToast = TeamToast.getToast(mContractFile);
		mJsonManager = new CustomerJsonManager(ta);
		// If the extra is missing, the id defaults to 0.
		con_id = mContractFile.getIntent().getIntExtra("contract_id", 0);
		// A separate item holds the edits, so the cached contract is changed only after the server
		// confirms the save.
		mContractItem = new ContractItem();
		
		ContractItem item = ta.getCustomerData().getContractMap(con_id);
		mContractItem.setCon_id(con_id);
		mContractItem.clearFileList();
		mContractItem.addFileData(item.getFileList());
	}
	
	protected void onRegisterReceiver() {
		mReceiver = new ContractFileReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 on, a runtime receiver must state whether it is exported, so it is
		// registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContractFile.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContractFile.registerReceiver(mReceiver, mFilter);
		}
	}
	
	protected void onUnRegisterReceiver() {
		// Requires that onRegisterReceiver ran first, since it is the only place mReceiver is set.
		mContractFile.unregisterReceiver(mReceiver);
	}
	
	protected ArrayList<ImageUrlItem> getImageUrls() {
		return mContractItem.getImageUrls();
	}
	
	protected ArrayList<FileItemData> getFilePaths() {
		return mContractItem.getFileList();
	}
	
	protected void onSave() {
		mContractFile.onSendTaskMsg();
	}

	protected void onContract() {
		// Type 16 is the same value later returned as modify_type, which tells the caller which
		// part of the contract changed.
		byte[] data = mJsonManager.getUpdateContractInfo(16, mContractItem);
		ta.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onRevUpdateContractInfo(String json) {
		int result = mJsonManager.getJsonResult(json);
		// The progress dialog closes before the result is checked, so it goes away on both
		// outcomes.
		mContractFile.onCancelDialog();
		
		// results below 20000 mean success
		if (result < 20000) {
			mToast.showToast(R.string.save_ok);
			ContractItem mItem = ta.getCustomerData().getContractMap(con_id);
			// The cached contract gets the new update time and file list, and the same item is
			// then written to SQLite under the current team and user.
			mItem.setUpdate_time(ta.getSystermTime());
			mItem.clearFileList();
			mItem.addFileData(mContractItem.getFileList());
			
			ta.getSQLiteHelper().updateContractInfo(ta, ta.getUserInfo().getTeamId(), 
					ta.getUserInfo().getUserId(), mItem);
			
			Intent intent = new Intent();
			intent.putExtra("modify_type", 16);
			// Result code 10067 with modify_type 16 reports the file change to the screen that
			// started this one.
			mContractFile.setResult(10067, intent);
			mContractFile.finish();
		}else{
			mToast.showToast(R.string.save_failed);
		}
	}
	
}

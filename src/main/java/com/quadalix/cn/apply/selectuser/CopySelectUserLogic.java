/*
 * Adds the "copy an application to staff" step to the shared staff picker StaffPickLogic. The
 * constructor fills the tree's optional list from the intent. onSelectChanged reports the pick
 * count to the activity, and onClickCreate shows the activity's progress dialog and sends the
 * merged copy list. The receiver either reloads the organization (102, 260) or handles the copy
 * answer (170). The activity's progress dialog state links the send and the answer.
 */
package com.quadalix.cn.apply.selectuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.depart.select.StaffPickLogic;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

import java.util.ArrayList;

/**
 * Picks the staff to copy an application (extra RowId) to. The current user, the applicant
 * (ApplyStaffId) and the staff copied before (StaffList) show as not optional. "Complete" sends
 * the copy (reply 170) and returns result 1001 when it is done.
 */
public class CopySelectUserLogic extends StaffPickLogic {

	private CopySelectUserActivity mActivity;
	private TeamApplication mApp;
	private BroadcastReceiver mReceiver;
	private ApplyJsonManager mJsonManager;

	/**
	 * 0 when the extra is missing; onClickCreate needs it to name an application held in the apply
	 * data.
	 */
	private final long rowId;

	public CopySelectUserLogic(CopySelectUserActivity activity) {
		super(activity);
		this.mActivity = activity;
		mApp = (TeamApplication) activity.getApplication();
		mJsonManager = new ApplyJsonManager(activity);
		rowId = activity.getIntent().getLongExtra(CopySelectUserActivity.Apply_RowId, 0);
		// Added even when the extra is missing, in which case id 0 goes into the list.
		getTreeData().addOptionalList(activity.getIntent().getIntExtra(CopySelectUserActivity.Apply_StaffId, 0));
		ArrayList<Integer> list = activity.getIntent().getIntegerArrayListExtra(CopySelectUserActivity.Select_StaffList);
		// A missing list is allowed; then no earlier copies are marked.
		if (list != null) {
			for (int id : list) {
				getTreeData().addOptionalList(id);
			}
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 102:
				case 260:
					onRevTeamOrganization();
					break;
				case 170:
					onRevCopyApply(intent.getStringExtra("org.crm.data.JsonClient.json"));
					break;
				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void onSelectChanged() {
		// The activity gets the number of picked staff after every change to the selection.
		mActivity.onShowCreate(getTreeData().getSelectListSize());
	}

	/** Sends the copy: the staff copied before and the ones chosen now. */
	protected void onClickCreate() {
		// Nothing is sent while a send is pending or when no staff is picked.
		if (mActivity.isShowing() || getTreeData().getSelectListSize() == 0) {
			return;
		}
		mActivity.onShowProgressDialog();
		ApplyItem item = mApp.getApplyData().getItemMap(rowId);
		// The server gets the whole list, not only the new ids: earlier copies first, then the new
		// picks, so [4, 9] plus [15] sends [4, 9, 15]. The new ArrayList keeps the item's own list
		// unchanged.
		ArrayList<Integer> ccList = new ArrayList<Integer>(item.getCcList());
		ccList.addAll(getTreeData().getSelectList());
		byte[] data = mJsonManager.getJsonCopyApply(rowId, ccList, mApp.getCurrSystermTime());
		mApp.getTcpManager().onAddSendData(true, data);
	}

	private void onRevCopyApply(String json) {
		// A 170 answer that arrives with no pending send, or after the dialog was closed, is
		// ignored.
		if (!mActivity.isShowing()) {
			return;
		}
		mActivity.onCancelProgressDialog();
		if (mJsonManager.parserJsonSaveApply(json) < 20000) {
			TeamToast.getToast(mActivity).showToast(R.string.apply_copy_ok);
			mActivity.setResult(CopySelectUserActivity.Select_ResultCode);
			mActivity.finish();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.apply_copy_failed);
		}
	}
}

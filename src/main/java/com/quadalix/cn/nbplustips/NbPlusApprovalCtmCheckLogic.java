package com.quadalix.cn.nbplustips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.NbPlusTipsJsonManager;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

/**
 * Runs the approval screen for a check invite. It shows the tip data, asks for confirmation, sends
 * the agree or refuse request and reacts to the server broadcasts.
 */
class NbPlusApprovalCtmCheckLogic {

	private NbPulsTipsData mTipsData;
	private NbPlusApprovalCtmCheckActivity check;
	private TeamApplication ta;
	
	private NbPlusTipsJsonManager jsonManager;
	
	private ProgressDialog mDialog;
	private PromptDialog promptDialog;
	private TeamToast toast;
	
	private MyReceiver receiver;
	
	private int handle_type;
	private boolean isInvalid;
	
	public NbPlusApprovalCtmCheckLogic(NbPlusApprovalCtmCheckActivity check){
		this.check = check;
		ta = (TeamApplication) check.getApplication();
		Intent it = check.getIntent();
		// The tip data comes from the starting intent. initData and the receiver use it without a
		// null check, so the intent must carry it.
		mTipsData = it.getParcelableExtra("key_team_id");
		mDialog = new ProgressDialog(check, new ProgressDialog.CancelListener() {

			@Override
			public void onCancel(String tag) {
				mDialog.cancelDialog();
			}
		});
		promptDialog = new PromptDialog(check, new PromptDialog.OnPromptListener() {

			@Override
			public void onPromptRightListener(String tag) {
				promptDialog.cancelDialog();
				handleCtmCheck();
			}

			@Override
			public void onPromptLeftListener(String tag) {
				promptDialog.cancelDialog();
			}
		});
		toast = TeamToast.getToast(check);
		jsonManager = new NbPlusTipsJsonManager(check);
	}
	
	public void registerReceiver(){
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the exported flag can be given. RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			check.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			check.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Only valid after registerReceiver. Android throws when asked to unregister a receiver that
	 * is not registered.
	 */
	public void unregisterReceiver(){
		check.unregisterReceiver(receiver);
	}
	
	public void initData() {
		check.setTitleStr(R.string.ctm_check_joint);
		check.setNameStr(mTipsData.getTeam_name());
		// Sponsor time is in seconds. The long literal keeps the product in long, e.g. 1500000000
		// s becomes 1500000000000 ms.
		check.setTimeStr(new DateLogic(check).getTimeYMDHM(mTipsData.getSponsor_time()*1000l));
	}
	
	/**
	 * Once a 379 broadcast has marked this invite invalid, any tap only shows a notice and closes
	 * the screen. Type 2 asks to agree and 3 to refuse. Other types are stored but show no dialog.
	 */
	public void handleCtmCheckTipsDialog(int type){
		if (isInvalid) {
			toast.showToast(R.string.nb_invite_invalid);
			check.finish();
		}else {
			// Stored before the dialog opens, because handleCtmCheck runs later from the dialog's
			// right button and sends this type.
			handle_type = type;
			if (type == 2) {
				promptDialog.showDialog("agree", R.string.confirm_agree_ctm_check, R.string.cancel_text, R.string.ok_text);
			}else if (type == 3) {
				promptDialog.showDialog("refuse", R.string.confirm_refuse_ctm_check, R.string.cancel_text, R.string.ok_text);
			}
		}
	}
	
	private void handleCtmCheck(){
		// This progress dialog stays up until a 378 reply for this team arrives or the user
		// cancels it.
		mDialog.showDialog("", R.string.audir_processing_prompt);
		byte[] data = jsonManager.getJsonHandleNBCustomerRecheckInvite(mTipsData.getTeam_id(), handle_type);
		jsonManager.onSendData(true, data);
	}
	
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.crm.data.JsonClient.Action".equals(action)) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				switch (type) {
				case 378:
					String json = intent.getStringExtra("org.crm.data.JsonClient.json");
					int result[] = jsonManager.paserJsonHandleNBCustomerRecheckInvite(json);
					// Replies for other teams are ignored and leave the progress dialog open.
					if (result[1] == mTipsData.getTeam_id()) {
						mDialog.cancelDialog();
						if (result[2] == 4) {
							toast.showToast("该联合查重邀请已被移除");
							return;
						}
						// A status below 20000 counts as success. The tip is then dropped from the
						// shared manager and the screen closes.
						if (result[0] < 20000) {
							toast.showToast(R.string.opreate_ok);
							ta.getNbPulsTipsDataManager().removeJoinCtmCheckData(result[1]);
							check.finish();
						}else {
							toast.showToast(R.string.opreate_failed);
						}
					}
					break;
				case 379:
					long result_2[] = intent.getLongArrayExtra("org.crm.data.JsonClient.Result");
					// The long array holds the team id first and a flag second. A flag of 1 marks
					// this invite invalid.
					if (result_2[0] == mTipsData.getTeam_id()) {
						if (result_2[1] == 1l) {
							isInvalid = true;
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}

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
 * Runs the approval screen for an invite. It shows the tip data, asks for confirmation, sends the
 * agree or refuse request and reacts to the server broadcasts.
 */
class NbPlusApprovalInviteLogic {

	private NbPlusApprovalInviteActivity invite;
	private NbPulsTipsData mTipsData;
	private TeamApplication ta;
	
	private ProgressDialog mDialog;
	private PromptDialog promptDialog;
	
	private TeamToast toast;
	
	private NbPlusTipsJsonManager jsonManager;
	
	private int handle_type;
	private boolean isInvalid;
	
	private MyReceiver receiver;
	
	public NbPlusApprovalInviteLogic(NbPlusApprovalInviteActivity invite){
		this.invite = invite;
		ta = (TeamApplication) invite.getApplication();
		Intent it = invite.getIntent();
		// The tip data comes from the starting intent. initData and the receiver use it without a
		// null check, so the intent must carry it.
		mTipsData = it.getParcelableExtra("key_team_id");
		jsonManager = new NbPlusTipsJsonManager(invite);
		toast = TeamToast.getToast(invite);
		mDialog = new ProgressDialog(invite, new ProgressDialog.CancelListener() {
			
			@Override
			public void onCancel(String tag) {
				mDialog.cancelDialog();
			}
		});
		promptDialog = new PromptDialog(invite, new PromptDialog.OnPromptListener() {
			
			@Override
			public void onPromptRightListener(String tag) {
				promptDialog.cancelDialog();
				handleInvite();
			}
			
			@Override
			public void onPromptLeftListener(String tag) {
				promptDialog.cancelDialog();
			}
		});
	}
	
	public void registerReceiver(){
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 the exported flag can be given. RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			invite.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			invite.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Only valid after registerReceiver. Android throws when asked to unregister a receiver that
	 * is not registered.
	 */
	public void unregisterReceiver(){
		invite.unregisterReceiver(receiver);
	}
	
	public void initData(){
		invite.setTitleStr(R.string.invite_nb);
		invite.setNameStr(mTipsData.getTeam_name());
		DateLogic logic = new DateLogic(invite);
		// Sponsor time is in seconds. Multiplying by a long literal gives milliseconds in long,
		// e.g. 1500000000 becomes 1500000000000.
		invite.setTimeStr(logic.getTimeYMDHM(mTipsData.getSponsor_time()*1000l));
	}
	
	/**
	 * After a 374 broadcast marks the invite invalid, a tap only shows a notice and closes the
	 * screen. Type 2 is agree and 3 is refuse. Other types show no dialog.
	 */
	public void handleInviteTipsDialog(int type){
		if (isInvalid) {
			toast.showToast(R.string.nb_invite_invalid);
			invite.finish();
		}else {
			// Kept for handleInvite, which runs later from the dialog's right button.
			handle_type = type;
			if (type == 2) {
				promptDialog.showDialog("agree", R.string.confirm_agree_invite_nb, R.string.cancel_text, R.string.ok_text);
			}else if (type == 3) {
				promptDialog.showDialog("refuse", R.string.confirm_refuse_invite_nb, R.string.cancel_text, R.string.ok_text);
			}
		}
	}
	
	private void handleInvite(){
		mDialog.showDialog("", R.string.audir_processing_prompt);
		byte data[] = jsonManager.getJsonHandleNBusinessInvite(mTipsData.getTeam_id(), handle_type);
		jsonManager.onSendData(true, data);
	}
	
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.crm.data.JsonClient.Action".equals(action)) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				// The json extra is read for every type but is only parsed for 373.
				String json = intent.getStringExtra("org.crm.data.JsonClient.json");
				switch (type) {
				case 373:
					int result[] = jsonManager.paserJsonHandleNBusinessInvite(json);
					// Only replies for this team close the progress dialog. Other replies leave it
					// showing.
					if (result[1] == mTipsData.getTeam_id()) {
						mDialog.cancelDialog();
						if (result[2] == 4) {
							toast.showToast("该NB+邀请已被移除");
							return;
						}
						// A status below 20000 is success. The tip is then removed from the shared
						// manager and the screen closes. Otherwise the user can try again.
						if (result[0] < 20000) {
							toast.showToast(R.string.opreate_ok);
							ta.getNbPulsTipsDataManager().removeNbPlusInviteData(result[1]);
							invite.finish();
						}else {
							toast.showToast(R.string.opreate_failed);
						}
					}
					break;
				case 374:
					long result_2[] = intent.getLongArrayExtra("org.crm.data.JsonClient.Result");
					// The long array holds the team id first and a flag second. A flag of 1 means
					// the invite is no longer valid.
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

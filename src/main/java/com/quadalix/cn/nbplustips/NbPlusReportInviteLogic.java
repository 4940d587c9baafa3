/*
 * Handles accepting or declining a joint-report invitation, using the team and form ids from the
 * tip in the intent. opreateInviteTipsDialog first checks whether the invitation has gone invalid.
 * For joining it also requires at least one admin user, then opens a confirm dialog whose right
 * button calls opreateInvite. opreateInvite sends the choice together with the ids of the current
 * admin users. MyReceiver handles the server's reply and a notice that the invitation is no longer
 * valid. That notice only sets a flag, which is acted on at the next button press.
 */
package com.quadalix.cn.nbplustips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.NbPlusTipsJsonManager;
import org.talbenor.log.TeamToast;

class NbPlusReportInviteLogic {

    private TeamApplication ta;
    private NbPlusTipsJsonManager jsonManager;
    private MyReceiver receiver;

    private ProgressDialog mDialog;
    private PromptDialog promptDialog;
    private TeamToast toast;

    private int handle_type;
    /**
     * Stays false until a 400 broadcast arrives for this form. After that, any button press shows
     * a toast and closes the screen without sending anything.
     */
    private boolean isInvalid;

    private NbPulsTipsData mTipsData;
    private NbPlusReportInviteActivity nbPlusInvite;

    public NbPlusReportInviteLogic(NbPlusReportInviteActivity nbPlusInvite) {
        this.nbPlusInvite = nbPlusInvite;
        this.ta = (TeamApplication) nbPlusInvite.getApplication();
        // Shares the activity's JSON manager instead of creating a new one.
        this.jsonManager = nbPlusInvite.getJsonManager();
        // The tip must be present. opreateInvite and the receiver read its team and form ids
        // without a null check.
        this.mTipsData = nbPlusInvite.getIntent().getParcelableExtra(NbPlusTipsActivity.key_tips_data);

        this.mDialog = new ProgressDialog(nbPlusInvite, new ProgressDialog.CancelListener() {
            @Override
            public void onCancel(String tag) {
                mDialog.cancelDialog();
            }
        });
        this.promptDialog = new PromptDialog(nbPlusInvite, new PromptDialog.OnPromptListener() {
            @Override
            public void onPromptRightListener(String tag) {
                promptDialog.cancelDialog();
                opreateInvite();
            }

            @Override
            public void onPromptLeftListener(String tag) {
                promptDialog.cancelDialog();
            }
        });
        this.toast = TeamToast.getToast(nbPlusInvite);
    }

    public void registerReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.crm.data.JsonClient.Action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            nbPlusInvite.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            nbPlusInvite.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver() {
        nbPlusInvite.unregisterReceiver(receiver);
    }

    public void opreateInviteTipsDialog(int type) {
        // Checked before anything else, so neither joining nor declining is sent once the
        // invitation is invalid.
        if (isInvalid) {
            toast.showToast(R.string.nb_invite_invalid);
            nbPlusInvite.finish();
        } else {
            // Stored for opreateInvite, which runs later from the prompt's right button.
            this.handle_type = type;
            if (type == 1) {
                // Joining needs at least one admin user. With 0 the limit toast shows and no
                // prompt opens. Declining skips this check.
                if (nbPlusInvite.getFormDataInfo().getAdminUserListSize() == 0) {
                    toast.showToast(R.string.nb_admin_user_limit);
                } else {
                    promptDialog.showDialog("agree", R.string.nb_report_join_ok,
                            R.string.cancel_text, R.string.ok_text);
                }
            } else {
                promptDialog.showDialog("back", R.string.nb_report_join_no,
                        R.string.cancel_text, R.string.ok_text);
            }
        }
    }

    private void opreateInvite() {
        mDialog.showDialog("", R.string.audir_processing_prompt);
        // Collects the user id of every admin user, in list order. Declining sends the list too,
        // even when it is empty.
        ArrayList<Integer> userList = new ArrayList<>();
        for (int i = 0; i < nbPlusInvite.getFormDataInfo().getAdminUserListSize(); i++) {
            userList.add(nbPlusInvite.getFormDataInfo().getAdminUserInfo(i).getUser_id());
        }
        byte[] data = jsonManager.getJsonHandleInviteForReportForm(mTipsData.getTeam_id(),
                mTipsData.getForm_id(), handle_type, userList);
        jsonManager.onSendData(true, data);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
                int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
                String json = intent.getStringExtra("org.crm.data.JsonClient.json");
                switch (type) {
                    // Reply to the invite request. Only a reply whose data[1] matches this form
                    // closes the dialog. Codes below 20000 remove the join tip from the manager
                    // and close the screen; others show the failure toast.
                    case 397:
                        int[] data = jsonManager.paserJsonHandleInviteForReportForm(json);
                        if (data[1] == mTipsData.getForm_id()) {
                            mDialog.cancelDialog();
                            if (data[0] < 20000) {
                                toast.showToast(R.string.opreate_ok);
                                ta.getNbPulsTipsDataManager().removeJoinReportData(data[1]);
                                nbPlusInvite.finish();
                            } else {
                                toast.showToast(R.string.opreate_failed);
                            }
                        }
                        break;
                    case 400:
                        // The invalid notice carries its form id in the ReportId extra, which
                        // defaults to 0 when absent. Only a notice for this form sets the flag,
                        // and nothing is shown until the next button press.
                        int form_id = intent.getIntExtra("org.crm.data.JsonClient.ReportId", 0);
                        if (form_id == mTipsData.getForm_id()) {
                            isInvalid = true;
                        }
                        break;
                }
            }
        }
    }
}

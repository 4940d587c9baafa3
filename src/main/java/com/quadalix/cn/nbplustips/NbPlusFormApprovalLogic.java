/*
 * Runs the form-approval screen. The constructor reads the tip passed in the intent, shows its
 * form name at once, and builds a progress dialog and a confirm dialog. initData asks the server
 * for the form's details. When the user confirms, the right button of the confirm dialog sends the
 * approve or return request, using the type that approvalFormTipsDialog stored. Replies come back
 * only as broadcasts to MyReceiver, which fills the shared FormDataInfo and refreshes the
 * activity. registerReceiver must therefore run before any request goes out, and
 * unregisterReceiver must run at teardown.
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

import org.talbenor.data.TeamApplication;
import org.talbenor.json.NbPlusTipsJsonManager;
import org.talbenor.log.TeamToast;

class NbPlusFormApprovalLogic {

    private TeamApplication ta;
    private NbPlusFormApprovalActivity nbPlusForm;
    private NbPlusTipsJsonManager jsonManager;
    private MyReceiver receiver;

    private ProgressDialog mDialog;
    private PromptDialog promptDialog;
    private TeamToast toast;

    /**
     * approvalFormTipsDialog sets this and approvalForm reads it after the user confirms. The
     * dialog shows the agree prompt only for 1, but whatever value was passed is sent as is.
     */
    private int handle_type;

    /**
     * Fixed from the tip. It builds both requests and filters replies in case 384, so replies for
     * other forms are ignored.
     */
    private final int form_id;

    /**
     * The activity shares this single instance through getDataInfo. Parsing fills it in place, so
     * anything holding the reference sees the new data once the update calls run.
     */
    private FormDataInfo dataInfo;

    public NbPlusFormApprovalLogic(NbPlusFormApprovalActivity nbPlusForm) {
        this.nbPlusForm = nbPlusForm;
        this.ta = (TeamApplication) nbPlusForm.getApplication();
        // The activity must be started with the tip under key_tips_data. Without it mTipsData is
        // null and the next line throws.
        NbPulsTipsData mTipsData = nbPlusForm.getIntent().getParcelableExtra(NbPlusTipsActivity.key_tips_data);
        this.form_id = mTipsData.getForm_id();
        // Shows the tip's name right away. Case 383 later replaces it with the title from the
        // server.
        nbPlusForm.onShowFormName(mTipsData.getForm_name());
        this.jsonManager = new NbPlusTipsJsonManager(nbPlusForm);
        this.mDialog = new ProgressDialog(nbPlusForm, new ProgressDialog.CancelListener() {
            @Override
            public void onCancel(String tag) {
                mDialog.cancelDialog();
            }
        });
        this.promptDialog = new PromptDialog(nbPlusForm, new PromptDialog.OnPromptListener() {
            @Override
            public void onPromptRightListener(String tag) {
                promptDialog.cancelDialog();
                // Closes the prompt before sending, so the progress dialog from approvalForm is
                // the only one left on screen.
                approvalForm();
            }

            @Override
            public void onPromptLeftListener(String tag) {
                promptDialog.cancelDialog();
            }
        });

        this.dataInfo = new FormDataInfo();

        this.toast = TeamToast.getToast(nbPlusForm);
    }

    public void registerReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.crm.data.JsonClient.Action");
        // From Android 13, a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            nbPlusForm.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            nbPlusForm.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver() {
        // Must follow registerReceiver. Android throws IllegalArgumentException if the receiver
        // was never registered or is unregistered twice.
        nbPlusForm.unregisterReceiver(receiver);
    }

    public void initData() {
        // The progress dialog stays up until the 383 reply cancels it or the user cancels it.
        mDialog.showDialog("", R.string.get_processing_prompt);
        byte[] data = jsonManager.getJsonGetReportFormsInfo(form_id);
        jsonManager.onSendData(true, data);
    }

    public FormDataInfo getDataInfo() {
        return dataInfo;
    }

    public void approvalFormTipsDialog(int type) {
        // Stored before the prompt is shown, because the prompt's right-button callback calls
        // approvalForm, which reads it.
        this.handle_type = type;
        if (type == 1) {
            promptDialog.showDialog("agree", R.string.nb_report_approval_ok,
                    R.string.cancel_text, R.string.ok_text);
        } else {
            promptDialog.showDialog("back", R.string.nb_report_approval_no,
                    R.string.cancel_text, R.string.ok_text);
        }
    }

    private void approvalForm() {
        mDialog.showDialog("", R.string.audir_processing_prompt);
        byte[] data = jsonManager.getJsonNBAdminCheckNewForm(form_id, handle_type);
        jsonManager.onSendData(true, data);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
                int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
                String json = intent.getStringExtra("org.crm.data.JsonClient.json");
                switch (type) {
                    // Reply to the details request. The JSON is parsed into dataInfo first,
                    // because every update call after it reads from that object.
                    case 383:
                        mDialog.cancelDialog();
                        jsonManager.paserJsonGetReportFormsInfo(json, dataInfo);
                        nbPlusForm.onShowFormName(dataInfo.getTitle());
                        nbPlusForm.onShowFormCreatorName(dataInfo.getCreator_str());
                        nbPlusForm.onShowFormReportTime(dataInfo.getReport_time());
                        nbPlusForm.onUpdateFormList();
                        nbPlusForm.onUpdateFormAdminUser();
                        nbPlusForm.onUpdateFormNode();
                        nbPlusForm.onUpdateFormTeam();
                        break;
                    case 384:
                        // As used here, data[0] is a result code and data[1] is the form id the
                        // reply is for. A reply for another form leaves the progress dialog open.
                        int[] data = jsonManager.paserJsonNBAdminCheckNewForm(json);
                        if (data[1] == form_id) {
                            mDialog.cancelDialog();
                            // Codes below 20000 count as success. For example 0 removes the tip
                            // from the app-wide manager and closes the screen, while 20001 shows
                            // the failure toast and leaves the screen open so the user can try
                            // again.
                            if (data[0] < 20000) {
                                toast.showToast(R.string.opreate_ok);
                                ta.getNbPulsTipsDataManager().removeNewFormData(data[1]);
                                nbPlusForm.finish();
                            } else {
                                toast.showToast(R.string.opreate_failed);
                            }
                        }
                        break;
                }
            }
        }
    }
}

/*
 * Screen for renaming a group chat: it shows the current name in an edit field, hands typing and
 * save taps to a GroupNameLogic, and exposes a progress dialog. The logic opens that dialog while
 * a rename request is pending and closes it when the reply arrives. One inner listener serves as
 * click handler, text watcher and dialog cancel callback. The logic and its broadcast receiver are
 * set up in init during onCreate, and the receiver is unregistered in onDestroy.
 */
package com.quadalix.cn.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

public class GroupNameActivity extends MyActivity {

    /**
     * Intent extra key for the group id; GroupNameLogic.initData reads it with a default of 0.
     */
    public final static String GROUPID_STRING = "GroupId";

    private GroupNameLogic mLogic;
    private ProgressDialog mProgressDialog;

    private EditText group_edit;
    private ImageView fork_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_name);

        init();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration made in init, so rename replies stop
        // reaching this screen once it is destroyed.
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    private void init() {
        GroupNameListener listener = new GroupNameListener();
        group_edit = (EditText) findViewById(R.id.group_edit);
        fork_image = (ImageView) findViewById(R.id.fork_image);
        group_edit.addTextChangedListener(listener);
        findViewById(R.id.back_image).setOnClickListener(listener);
        findViewById(R.id.group_save_text).setOnClickListener(listener);
        fork_image.setOnClickListener(listener);
        mProgressDialog = new ProgressDialog(this,listener);
        // Views and listeners must be wired before initData, because initData writes the name into
        // group_edit through onShowGroupName.
        mLogic = new GroupNameLogic(this);
        mLogic.initData();
        mLogic.onRegisterReceiver();
    }

    protected void onShowGroupName(String GroupName) {
        group_edit.setText(GroupName);
    }

    protected void onShowProgressDialog(){
        mProgressDialog.showDialog("", R.string.audir_processing_prompt);
    }

    protected void onCancelProgressDialog(){
        mProgressDialog.cancelDialog();
    }

    protected boolean isShowing(){
        return mProgressDialog.isShowing();
    }

    class GroupNameListener implements View.OnClickListener,TextWatcher,ProgressDialog.CancelListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_image:
                    GroupNameActivity.this.finish();
                    break;
                case R.id.group_save_text:
                    mLogic.onSave(group_edit.getText().toString());
                    break;
                case R.id.fork_image:
                    // Clearing goes through the text watcher, which hides this clear icon when the
                    // field has focus.
                    group_edit.setText("");
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Changes made while the field has no focus are ignored; inputName may itself reset
            // the text, which re-enters this callback with the restored name.
            if (group_edit.hasFocus()) {
                mLogic.inputName(group_edit, s.toString());
                if (TextUtils.isEmpty(s)) {
                    fork_image.setVisibility(View.INVISIBLE);
                } else {
                    fork_image.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Dismissing only closes the dialog; a request already sent is not withdrawn, and its
         * reply is still handled by the logic's receiver.
         */
        @Override
        public void onCancel(String tag) {
            mProgressDialog.cancelDialog();
        }
    }

}

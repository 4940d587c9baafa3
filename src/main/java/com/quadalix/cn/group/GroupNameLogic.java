/*
 * Holds the state and network steps behind the rename screen. It reads the group id from the
 * launching intent, loads the cached group, pushes a name cut to 8 characters into the activity,
 * checks typed input, sends a rename request through the app's TCP manager, and waits for a
 * broadcast reply of type 121 before updating the cache and closing the screen. GroupName follows
 * the editable text, while mSentGroupName keeps the name to write into the cache on success.
 * initData runs before onRegisterReceiver, and onUnRegisterReceiver must follow a registration.
 */
package com.quadalix.cn.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class GroupNameLogic {

    private TeamApplication mApplication;
    private GroupJsonManager mJsonManager;
    private GroupNameActivity mGroupName;
    private GroupNameReceiver mReceiver;
    private TeamToast mToast;

    private int GroupId;
    private String GroupName;
    private String mSentGroupName;

    public GroupNameLogic(GroupNameActivity mGroupName) {
        this.mGroupName = mGroupName;
        mApplication = (TeamApplication) mGroupName.getApplication();
        mJsonManager = new GroupJsonManager(mApplication);
        mToast = TeamToast.getToast(mGroupName);
    }

    protected void initData() {

        GroupId = mGroupName.getIntent().getIntExtra(GroupNameActivity.GROUPID_STRING,0);

        GroupItem mItem = mApplication.getGroupData().getGroupMap(GroupId);

        GroupName = mItem.getGroupName();
        mSentGroupName = GroupName;
        // Cuts the shown name to at most 8 characters; for example, a 12-character name keeps its
        // first 8 while mSentGroupName still holds all 12.
        GroupName = GroupName.substring(0, GroupName.length() <= 8 ? GroupName.length() : 8);
        mGroupName.onShowGroupName(GroupName);
    }

    protected void onRegisterReceiver(){
        mReceiver = new GroupNameReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.crm.data.JsonClient.Action");
        // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mGroupName.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mGroupName.registerReceiver(mReceiver, filter);
        }
    }

    protected void onUnRegisterReceiver(){
        // unregisterReceiver throws if the receiver was never registered, so this depends on
        // onRegisterReceiver having run first.
        mGroupName.unregisterReceiver(mReceiver);
    }

    protected void onSave(String GroupName) {
        // Whitespace-only input is rejected, but an accepted name is sent untrimmed.
        if(TextUtils.isEmpty(GroupName.trim())){
            mToast.showToast(R.string.group_name_null_prompt);
            return;
        }
        // The sent copy is kept so the receiver can copy it into the cached group once the server confirms.
        this.GroupName = GroupName;
        mSentGroupName = GroupName;
        mGroupName.onShowProgressDialog();
        byte[] data = mJsonManager.getUpdateGroupChatNameJson(GroupId,GroupName);
        mApplication.getTcpManager().onAddSendData(true,data);
    }

    protected void inputName(EditText group_edit, String str) {
        // Names are limited to 8 characters; longer input restores the last valid name
        if(str.trim().length() > 8){
            group_edit.setText(GroupName);
        }else {
            GroupName = str;
        }
    }

    class GroupNameReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("org.crm.data.JsonClient.Action".equals(intent.getAction())){
                switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {

                    case 121:
                        mGroupName.onCancelProgressDialog();
                        // The dialog closes first on either outcome; a result code below 20000
                        // takes the success path, and anything else shows the failure toast.
                        if(mJsonManager.getJsonResult(intent.getStringExtra("org.crm.data.JsonClient.json")) < 20000){
                            GroupItem mItem = mApplication.getGroupData().getGroupMap(GroupId);
                            mItem.setGroupName(mSentGroupName);
                            mGroupName.finish();
                            mToast.showToast(R.string.set_group_name_success_prompt);
                        }else {
                            mToast.showToast(R.string.set_group_name_failure_prompt);
                        }
                        break;
                }
            }
        }
    }

}

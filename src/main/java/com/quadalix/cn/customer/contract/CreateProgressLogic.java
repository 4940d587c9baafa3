/*
 * Collects one new progress entry for a contract and carries it from input to a stored record. The
 * activity forwards the label, content edits and the map result into mItem. onSave checks the
 * label and then the content before handing off to the activity's onStartUploadPic. onSubmit looks
 * up the contract by con_id, builds a create request and queues it on the TCP manager. The reply
 * reaches onRevCreateCustomerProgress through the receiver set up in onRegisterReceiver, so
 * registration has to happen first. On success the entry is stored locally, the activity finishes
 * with result 10021, and a progress ID list request is queued.
 */
package com.quadalix.cn.customer.contract;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.EditText;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.location.LocationMapActivity;
import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class CreateProgressLogic {

    private CreateProgressActivity mCreateProgress;
    /**
     * The single entry being built; pro_id, submitter and time fields are filled only after a
     * successful reply.
     */
    private InfoProgressItem mItem;
    private CreateProgressReceiver mReceiver;
    private CustomerJsonManager mJsonManager;
    private TeamToast mToast;
    private TeamApplication mApplication;
    /**
     * Largest accepted content length in chars; onInputContent rolls back longer input.
     */
    private final int maxLen = 500;
    /**
     * Contract this progress belongs to, read once from the launching intent; 0 when the extra is
     * absent.
     */
    private final int con_id;

    public CreateProgressLogic(CreateProgressActivity context) {
        this.mCreateProgress = context;
        mApplication = (TeamApplication)mCreateProgress.getApplication();
        mJsonManager = new CustomerJsonManager(mApplication);
        mToast = TeamToast.getToast(context);
        mItem = new InfoProgressItem();
        con_id = context.getIntent().getIntExtra("contract_id", 0);
    }

    protected void onRegisterReceiver(){
        mReceiver = new CreateProgressReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.crm.data.JsonClient.Action");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from within the app reach it; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mCreateProgress.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mCreateProgress.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Must follow onRegisterReceiver, because unregisterReceiver throws for a receiver that was
     * never registered.
     */
    protected void onUnRegisterReceiver(){
        mCreateProgress.unregisterReceiver(mReceiver);
    }

    protected ArrayList<ImageUrlItem> getImageUrls(){
        return mItem.getImageList();
    }

    protected void onSetLebel(String lebel){
        mItem.setLebel(lebel);
    }

    /**
     * Over-long text is undone by restoring the last accepted content and putting the cursor at
     * its end, so pasting up to 501 chars brings back the stored text and shows a tip.
     */
    protected void onInputContent(EditText follow_edit, String content){
        if(content.length() > maxLen){
            follow_edit.setText(mItem.getContent());
            follow_edit.setSelection(follow_edit.getText().length());
            mToast.showToast(R.string.input_limit_tips);
        }else{
            mItem.setContent(content);
        }
    }

    protected void onGotLocation(){
        Intent intent = new Intent(mCreateProgress, LocationMapActivity.class);
        intent.putExtra("latitude", mItem.getLatitude());
        intent.putExtra("longitude", mItem.getLongitude());
        // The result comes back through onActivityResult, which ignores this request code 1.
        mCreateProgress.startActivityForResult(intent, 1);
    }

    protected void onSave(){
        // The label is checked before the content, so when both are empty only the label tip
        // shows.
        if(mItem.getLebel().length() == 0){
        	mToast.showToast(R.string.crm_follow_type_lebel_no_selected_tips);
        }else if(mItem.getContent().length() == 0){
            mToast.showToast(R.string.crm_customer_create_follow_input_tips);
        }else{
            mCreateProgress.onStartUploadPic();
        }
    }

    protected void onSubmit(){
    	// Customer and business ids come from the in-memory contract for con_id; label, content,
    	// location and images come from mItem as collected.
    	ContractItem item = mApplication.getCustomerData().getContractMap(con_id);
        byte[] data = mJsonManager.getCreateCustomerProgress(item.getCtm_id(),
                item.getBus_id(), con_id, mItem.getLebel(), mItem.getContent(),
                mItem.getLongitude(), mItem.getLatitude(), mItem.getAddr(),
                mItem.getImageList(), "", 0);
        mApplication.getTcpManager().onAddSendData(true, data);
    }

    protected void onRevCreateCustomerProgress(String json){
        mCreateProgress.onCancelDialog();
        int result = mJsonManager.getJsonResult(json);
        // Codes below 20000 count as success and 20048 as the team space limit; any other code is
        // a generic failure, and the dialog is closed first in every case.
        if(result < 20000){
            int pro_id = mJsonManager.getPro_id(json);
            ContractItem item = mApplication.getCustomerData().getContractMap(con_id);
            mItem.setPro_id(pro_id);
            mItem.setIsRead(1);
            mItem.setIsGetDetail(1);
            mItem.setCreate_time(mApplication.getCurrSystermTime());
            mItem.setUpdate_time(mItem.getCreate_time());
            mItem.setSubmit_id(mApplication.getUserInfo().getUserId());
            mItem.setSubmit_name(mApplication.getUserInfo().getNick_name());
            mItem.setSubmit_head(mApplication.getUserInfo().getHead_pic_url());
            mItem.setCon_id(con_id);
            // Read before the insert below, so the new entry is not yet among the stored rows; the
            // value becomes the start time of the ID-list request.
            long start_time = mApplication.getSQLiteHelper().queryContractProgressLastCreateTime(
            		mApplication, mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), con_id);
            mApplication.getSQLiteHelper().insertContractProgress(mCreateProgress,mApplication.getUserInfo().getUserId(),
                    mApplication.getUserInfo().getTeamId(), mItem);
            mToast.showToast(R.string.submit_ok);
            Intent intent = new Intent();
            intent.putExtra("progress_Id", mItem.getPro_id());
            // Result code 10021 with the new pro_id tells the caller which entry was created;
            // finish() only schedules teardown, so the send below still runs.
            mCreateProgress.setResult(10021, intent);
            mCreateProgress.finish();
            byte[] data = mJsonManager.getJsonGetProgressIDList(item.getCtm_id(),
    	        	item.getBus_id(), start_time, item.getCon_id());
            mApplication.getTcpManager().onAddSendData(true, data);
        }else if(result == 20048){
            mToast.showToast(R.string.team_space_limit);
        }else{
            mToast.showToast(R.string.submit_failed);
        }
    }

    /**
     * Only resultCode RESULT_LOCATION is handled and requestCode is ignored. A missing latitude or longitude
     * becomes 0.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (resultCode) {
            case LocationMapActivity.RESULT_LOCATION :
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                // Stays null if the map gives no address; passed unchanged to both the item and
                // the activity.
                String addr = data.getStringExtra("addressName");
                mItem.setAddr(addr);
                mItem.setLatitude(latitude);
                mItem.setLongitude(longitude);
                mCreateProgress.onShowLocation(addr);
                break;
        }
    }

}

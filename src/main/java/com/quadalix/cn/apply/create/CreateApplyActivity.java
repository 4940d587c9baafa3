/*
 * Builds one ApplyItem over the screen's life. onCreate sets its model and makes one edit box per
 * model field, the pickers fill the approver or closer through onActivityResult, and the upload
 * manager works on the item's own picture and file lists. Tapping complete runs onSave, which
 * checks and fills the rest, sets isSending and starts the upload. The upload callback sends the
 * create packet, and the receiver passes the 157 reply to onRevCreateApply only while isSending is
 * set. Success finishes with RESULT_OK; failure leaves the form open.
 */
package com.quadalix.cn.apply.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.cn.apply.pic.PicAndFileUploadManager;
import com.quadalix.cn.apply.selectuser.ApplySelectUserActivity;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.crm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

import java.util.ArrayList;

/**
 * Fills in an application of the model given as extra model_id: its fields, a note, pictures and
 * files, the approver and an optional closer. Sends it (157) after the upload and returns
 * RESULT_OK once the server has stored it.
 */
public class CreateApplyActivity extends MyActivity {

	/**
	 * Intent extra with the model id; a missing extra reads as 0.
	 */
	public static final String Model_Id = "model_id";

	private static final int Request_Approval = 100;
	private static final int Request_Closer = 101;

	private TeamApplication ta;
	private ApplyJsonManager mJsonManager;
	private PicAndFileUploadManager uploadManager;
	private BroadcastReceiver mReceiver;

	private ModelData mModel;
	private ApplyItem mItem;
	/**
	 * One edit per model field, in the model's field order; onSave pairs edit i with field name i.
	 */
	private ArrayList<EditText> mFieldEdits = new ArrayList<EditText>();
	private EditText note_edit;
	private TextView approval_name_text;
	private TextView closer_name_text;
	/**
	 * Set when the upload starts and cleared when the 157 reply arrives, so a 157 reply is ignored
	 * while this screen has nothing in flight.
	 */
	private boolean isSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_create);
		ta = (TeamApplication) getApplication();
		mJsonManager = new ApplyJsonManager(this);
		int modelId = getIntent().getIntExtra(Model_Id, 0);
		mModel = ApplyModel.getIntence().getModelData(modelId);
		mItem = new ApplyItem();
		mItem.setModelType(modelId);

		CreateListener listener = new CreateListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);
		findViewById(R.id.approval_layout).setOnClickListener(listener);
		findViewById(R.id.closer_layout).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_text)).setText(mModel.getModelName());
		approval_name_text = (TextView) findViewById(R.id.approval_name_text);
		closer_name_text = (TextView) findViewById(R.id.closer_name_text);
		note_edit = (EditText) findViewById(R.id.note_edit);
		if (!TextUtils.isEmpty(mModel.getNoteHint())) {
			note_edit.setHint(mModel.getNoteHint());
		}

		LinearLayout field_container = (LinearLayout) findViewById(R.id.field_container);
		for (String name : mModel.getFieldList()) {
			View child = View.inflate(this, R.layout.include_apply_create_field, null);
			((TextView) child.findViewById(R.id.field_name_text)).setText(name);
			EditText edit = (EditText) child.findViewById(R.id.field_edit);
			edit.setHint(getString(R.string.apply_create_field_hint, name));
			mFieldEdits.add(edit);
			field_container.addView(child);
		}

		// The manager gets the item's picture and file lists themselves, so getJsonCreateApply
		// later reads whatever they hold; listener is also its callback for the end of the upload.
		uploadManager = new PicAndFileUploadManager(this, findViewById(R.id.include_pic_file), 4, 3,
				mItem.getApplyPicList(), 5, mItem.getApplyFileList(), listener, true, true, true);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Both checks are needed: the type picks the create reply, and isSending drops any
				// 157 reply that arrives while this screen has sent nothing.
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 157 && isSending) {
					onRevCreateApply(intent.getStringExtra("org.crm.data.JsonClient.json"));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the upload manager first; the staff picks below are told apart only
		// by the request code.
		uploadManager.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ApplySelectUserActivity.Select_ResultCode) {
			int staffId = data.getIntExtra(ApplySelectUserActivity.Value_Select_StaffId, 0);
			// The name comes from the local staff data by the returned id.
			String name = ta.getDepartData().getStaffMap(staffId).getUserName();
			if (requestCode == Request_Approval) {
				mItem.setApprovalId(staffId);
				mItem.setApprovalName(name);
				approval_name_text.setText(name);
			} else if (requestCode == Request_Closer) {
				mItem.setCloserId(staffId);
				mItem.setCloserName(name);
				closer_name_text.setText(name);
			}
		}
	}

	/**
	 * The current id is passed under Value_Select_StaffId, the same key the picker's result is
	 * read from.
	 */
	private void onSelectUser(int type, int titleRes, int staffId, int requestCode) {
		Intent intent = new Intent(this, ApplySelectUserActivity.class);
		intent.putExtra(ApplySelectUserActivity.Select_Type, type);
		intent.putExtra(ApplySelectUserActivity.Value_Title_Text, getString(titleRes));
		intent.putExtra(ApplySelectUserActivity.Value_Select_StaffId, staffId);
		startActivityForResult(intent, requestCode);
	}

	/** Checks the fields and the approver, then uploads; the request follows the upload. */
	private void onSave() {
		TeamToast toast = TeamToast.getToast(this);
		JSONArray content = new JSONArray();
		try {
			// Stops at the first empty field and names it, before anything in the item is changed.
			// Example: fields Days and Reason filled with 3 and trip give
			// [{"name":"Days","value":"3"},{"name":"Reason","value":"trip"}].
			for (int i = 0; i < mFieldEdits.size(); i++) {
				String name = mModel.getFieldList().get(i);
				String value = mFieldEdits.get(i).getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					toast.showToast(getString(R.string.apply_create_need_field, name));
					return;
				}
				JSONObject field = new JSONObject();
				field.put("name", name);
				field.put("value", value);
				content.put(field);
			}
		} catch (Exception e) {
			return;
		}
		// An approver id of 0 means none was picked; the closer is optional and may stay 0.
		if (mItem.getApprovalId() == 0) {
			toast.showToast(R.string.apply_create_need_approval);
			return;
		}
		int userId = ta.getUserInfo().getUserId();
		int now = ta.getCurrSystermTime();
		mItem.setApplyerId(userId);
		mItem.setApplyerName(ta.getUserInfo().getNick_name());
		DepartItem depart = ta.getDepartData().getDepartMap(ta.getUserInfo().getDepartment_id());
		// The department stays unset when the user's department is not in the local data.
		if (depart != null && depart.getDepartName() != null) {
			mItem.setApplyerDepart(depart.getDepartName());
		}
		mItem.setApplyContentJson(content.toString());
		mItem.setApplyNote(note_edit.getText().toString().trim());
		mItem.setCreate_time(now);
		mItem.setUpdate_time(now);
		// Set before the upload so the reply is accepted whenever it comes; the packet itself goes
		// out only in onUploadComplete.
		isSending = true;
		uploadManager.onUploadFile();
	}

	private void onRevCreateApply(String json) {
		// Cleared first, so after a failure the user can tap complete and send again.
		isSending = false;
		uploadManager.cancelDialog();
		if (mJsonManager.parserJsonSaveApply(json) < 20000) {
			TeamToast.getToast(this).showToast(R.string.apply_create_ok);
			// RESULT_OK makes the list screen refresh; back finishes without setting a result.
			setResult(RESULT_OK);
			finish();
		} else {
			TeamToast.getToast(this).showToast(R.string.apply_create_failed);
		}
	}

	private class CreateListener implements View.OnClickListener, PicAndFileUploadManager.UploadInterface {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.complete_text:
				onSave();
				break;
			case R.id.approval_layout:
				onSelectUser(ApplySelectUserActivity.Select_User, R.string.apply_select_approval,
						mItem.getApprovalId(), Request_Approval);
				break;
			case R.id.closer_layout:
				onSelectUser(ApplySelectUserActivity.Select_Staff, R.string.apply_select_closer,
						mItem.getCloserId(), Request_Closer);
				break;
			default:
				break;
			}
		}

		@Override
		public void onUploadComplete() {
			byte[] data = mJsonManager.getJsonCreateApply(mItem);
			// Sent through the app's TCP manager; the reply returns as the 157 broadcast handled
			// in onCreate.
			ta.getTcpManager().onAddSendData(true, data);
		}
	}
}

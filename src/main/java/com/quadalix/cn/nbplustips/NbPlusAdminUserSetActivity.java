/*
 * Builds on the base screen. After the base onCreate, it sets the title and buttons and registers
 * its own receiver for reply 410. Save sends the current admin ids for the tip's form. A reply
 * counts only when its form id matches this tip; the dialog then closes and the result code
 * decides between a failure toast and removing the tip and finishing.
 */
package com.quadalix.cn.nbplustips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Type 3 tip: a form whose admin users are not set yet. The chosen admin users are saved with
 * request 410; on success the tip is removed and the screen closes.
 */
public class NbPlusAdminUserSetActivity extends NbPlusAdminUserActivity {

	/**
	 * Separate copies of the application and tip, read again here because the base class keeps its
	 * own fields private.
	 */
	private TeamApplication ta;
	private NbPulsTipsData mTipsData;
	private ProgressDialog mDialog;
	private TeamToast toast;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: the base onCreate creates the views that the setters below write to.
		super.onCreate(savedInstanceState);

		this.onSetTitleText(getString(R.string.nb_tips_type_3));
		// Only the save button is shown; the left button is hidden, so its click hook is never
		// reached.
		this.onSetBottomLeftBtn(View.GONE, R.string.cancel_text);
		this.onSetBottomRightBtn(View.VISIBLE, R.string.save_text);

		ta = (TeamApplication) getApplication();
		mTipsData = getIntent().getParcelableExtra(NbPlusTipsActivity.key_tips_data);
		toast = TeamToast.getToast(this);
		// Cancelling only closes the dialog. The request already sent is not withdrawn, so a later
		// 410 reply is still handled.
		mDialog = new ProgressDialog(this, new ProgressDialog.CancelListener() {
			@Override
			public void onCancel(String tag) {
				mDialog.cancelDialog();
			}
		});

		// A second receiver besides the base one; the base handles 383 and this one handles 410.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onClickBottmRightBtn() {
		// At least one admin user is required; with none, a toast is shown and no request is sent.
		if (getFormDataInfo().getAdminUserListSize() == 0) {
			toast.showToast(R.string.nb_admin_user_limit);
			return;
		}
		mDialog.showDialog("", R.string.audir_processing_prompt);
		ArrayList<Integer> userList = new ArrayList<Integer>();
		for (int i = 0; i < getFormDataInfo().getAdminUserListSize(); i++) {
			userList.add(getFormDataInfo().getAdminUserInfo(i).getUser_id());
		}
		byte[] data = getJsonManager().getJsonSetFormAdminUser(mTipsData.getForm_id(), userList);
		getJsonManager().onSendData(true, data);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				if (type == 410) {
					String json = intent.getStringExtra("org.crm.data.JsonClient.json");
					// data[0] is the result code and data[1] the form id, as used below.
					int[] data = getJsonManager().paserJsonSetFormAdminUser(json);
					// Replies for other forms are ignored, and the dialog stays up for them.
					if (data[1] == mTipsData.getForm_id()) {
						mDialog.cancelDialog();
						if (data[0] < 20000) {
							toast.showToast(R.string.opreate_ok);
							// The type 3 tip for this form is dropped from the shared manager
							// before the screen closes.
							ta.getNbPulsTipsDataManager().removeNotSetFormData(data[1]);
							finish();
						} else {
							toast.showToast(R.string.opreate_failed);
						}
					}
				}
			}
		}
	}
}

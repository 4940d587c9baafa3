/*
 * onCreate reads both ids, shows the first label, builds the picture manager and registers a
 * receiver. The Save button checks the text, copies it with the label and ids into mItem and
 * starts the upload. The manager's completion callback calls onSubmit, which switches to the
 * progress dialog and sends the packet. The receiver hands a 201 reply to onRetCreateProgress only
 * while that dialog is showing. mItem is the one record shared by all steps: it is filled on save,
 * read by the request and completed from the reply before it is written to the local database.
 */
package com.quadalix.cn.customer.create;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.pic.PicAndFileUploadManager;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

/**
 * Writes a follow-up of a customer (extra customer_id) or of one of its businesses (extra
 * business_id): a label, a text and pictures. The pictures are sent to the file store first, then
 * the follow-up with their list (201). On success the follow-up is stored, the progress ids are
 * asked for again (208, which redraws the open feeds) and the screen returns 10021.
 */
public class CustomerCreateFollow extends MyActivity implements View.OnClickListener, ProgressDialog.CancelListener {

	/**
	 * Measured on the trimmed text; longer text is refused with a toast, not shortened.
	 */
	private static final int MaxLen_content = 2000;
	/** As many as a feed row shows. */
	private static final int MaxNum_pic = 9;

	private TeamApplication mApp;
	private TeamToast mToast;
	private CustomerProgressJsonManager mJsonManager;
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mReceiver;
	private TextView lebel_text;
	private EditText content_edit;
	private CustomerProgressData mItem = new CustomerProgressData();
	private PicAndFileUploadManager mUploadManager;
	/**
	 * Both default to 0 when the extra is absent; a positive bus_id makes the stored item carry
	 * the business name.
	 */
	private int ctm_id, bus_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_create_follow);
		mApp = (TeamApplication) getApplication();
		mToast = TeamToast.getToast(this);
		mJsonManager = new CustomerProgressJsonManager(this);
		ctm_id = getIntent().getIntExtra("customer_id", 0);
		bus_id = getIntent().getIntExtra("business_id", 0);

		lebel_text = (TextView) findViewById(R.id.follow_lebel_text);
		content_edit = (EditText) findViewById(R.id.follow_content_edit);
		// The first label is shown by default and is what gets sent if the user never opens the
		// picker.
		lebel_text.setText(getResources().getStringArray(R.array.progress_lebel_array)[0]);
		lebel_text.setOnClickListener(this);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.save_text).setOnClickListener(this);
		mProgressDialog = new ProgressDialog(this, this);
		mUploadManager = new PicAndFileUploadManager(this, findViewById(R.id.include_pic_file), 4, MaxNum_pic, mItem.getProImgUrls(), 0,
				null, new PicAndFileUploadManager.UploadInterface() {
					@Override
					public void onUploadComplete() {
						// The follow-up is sent only from here, after onUploadFile has finished,
						// so a save never goes out ahead of its pictures.
						onSubmit();
					}
				}, true, true, false);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The progress dialog is shown by onSubmit and closed by the reply or by cancel,
				// so a reply arriving after a cancel is dropped. A missing result reads as -1 and
				// counts as a failure.
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 201 && mProgressDialog.isShowing()) {
					onRetCreateProgress(intent.getIntExtra("org.crm.data.JsonClient.Result", -1));
				}
			}
		};
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picture choices made in other screens come back here and are handed to the upload
		// manager.
		mUploadManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the unconditional registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			AndroidSystem.getInstance().onHideInputKeyboard(this, content_edit);
			finish();
			break;
		case R.id.follow_lebel_text: {
			final String[] lebels = getResources().getStringArray(R.array.progress_lebel_array);
			new AlertDialog.Builder(this).setItems(lebels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the shown text changes; onSave reads the label back from this view.
					lebel_text.setText(lebels[which]);
				}
			}).show();
			break;
		}
		case R.id.save_text:
			AndroidSystem.getInstance().onHideInputKeyboard(this, content_edit);
			onSave();
			break;
		default:
			break;
		}
	}

	private void onSave() {
		// Empty is checked before length, so blank input never gets the limit tip.
		String content = content_edit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			mToast.showToast(R.string.crm_follow_content_input_tips);
		} else if (content.length() > MaxLen_content) {
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mItem.setCustomerId(ctm_id);
			mItem.setProBusinessId(bus_id);
			mItem.setProLebel(lebel_text.getText().toString());
			mItem.setProContent(content);
			// Nothing is sent here; sending waits for the upload callback.
			mUploadManager.onUploadFile();
		}
	}

	/** Once the pictures are on the file store: the follow-up with their urls. */
	private void onSubmit() {
		// The upload dialog is closed before the progress dialog opens, and the receiver's check
		// depends on the progress dialog.
		mUploadManager.cancelDialog();
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		byte[] data = mJsonManager.getJsonCreateCustomerProgress(ctm_id, bus_id, mItem.getProLebel(), mItem.getProContent(),
				mItem.getProLongitude(), mItem.getProLatitude(), mItem.getProLocationStr(), mItem.getProImgUrls(), "", 0);
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** ret: -2 space limit, a new progress id, or a failure. */
	private void onRetCreateProgress(int ret) {
		mProgressDialog.cancelDialog();
		if (ret == -2) {
			mToast.showToast(R.string.team_space_limit);
		} else if (ret > 0) {
			// Any positive value is the new progress id. The item is marked read and detailed, its
			// update time equals its create time, and its submitter is the signed-in user.
			int user_id = mApp.getUserInfo().getUserId();
			int team_id = mApp.getUserInfo().getTeamId();
			mItem.setProId(ret);
			mItem.setIsRead(1);
			mItem.setIsGetDetail(1);
			mItem.setProCreateTime(mApp.getCurrSystermTime());
			mItem.setProUpdateTime(mItem.getProCreateTime());
			mItem.setProSubmitterId(user_id);
			mItem.setProSubmitterName(mApp.getUserInfo().getNick_name());
			mItem.setProSubmitterHead(mApp.getUserInfo().getHead_pic_url());
			if (bus_id > 0) {
				// Looked up only for a business follow-up; the map must hold the business, as the
				// result is used directly.
				mItem.setProBusinessName(mApp.getCustomerData().getBusinessMap(bus_id).getBusiness_name());
			}
			// Read before the insert, so the query cannot see the row about to be added.
			int lastTime = mApp.getSQLiteHelper().queryCustomerProgressLastCreateTime(mApp, user_id, team_id, ctm_id, bus_id);
			mApp.getSQLiteHelper().insertCustomerProgress(mApp, user_id, team_id, mItem);
			mToast.showToast(R.string.submit_ok);
			setResult(10021);
			finish();
			// finish() does not end this method, so the id list call still runs after the result
			// is set.
			mJsonManager.getJsonGetProgressIDList(ctm_id, bus_id, lastTime);
		} else {
			mToast.showToast(R.string.submit_failed);
		}
	}

	@Override
	public void onCancel(String tag) {
		// Only closes the dialog; with it gone the receiver ignores any later 201 reply.
		mProgressDialog.cancelDialog();
	}
}

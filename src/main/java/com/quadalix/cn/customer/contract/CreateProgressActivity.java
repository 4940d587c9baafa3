/*
 * Screen for writing a follow-up. It collects a label from a spinner, the typed text and a tapped
 * location, and passes each to CreateProgressLogic, which owns the data and the network calls. One
 * listener object handles clicks, text changes, spinner picks and dialog cancels. onStartUploadPic
 * uploads the logic's pictures under a progress dialog and asks the logic to submit the follow-up
 * only once the upload succeeds. The logic's receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileLogic;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Writes a follow-up of a contract ("contract_id"): a label, text up to 500 characters and a
 * location. Its pictures are sent first, then the follow-up (201); the result is 10021.
 */
public class CreateProgressActivity extends MyActivity {

	private CreateProgressLogic mLogic;
	private ProgressDialog mProgressDialog;
	private EditText follow_edit;
	private TextView location_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_create_progress);

		follow_edit = (EditText) findViewById(R.id.follow_edit);
		location_text = (TextView) findViewById(R.id.location_text);
		Spinner lebel_spinner = (Spinner) findViewById(R.id.lebel_spinner);

		CreateProgressListener listener = new CreateProgressListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		location_text.setOnClickListener(listener);
		follow_edit.addTextChangedListener(listener);

		// The listener doubles as the dialog's cancel listener, which only closes the dialog.
		mProgressDialog = new ProgressDialog(this, listener);
		mLogic = new CreateProgressLogic(this);
		// Starts the logic with an empty label and content before the spinner and text field can
		// report changes.
		mLogic.onSetLebel("");
		mLogic.onInputContent(follow_edit, "");

		ArrayAdapter<String> lebelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.contract_progress_lebel_arr));
		lebelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lebel_spinner.setAdapter(lebelAdapter);
		lebel_spinner.setOnItemSelectedListener(listener);

		// Registered last, after the logic and the views exist.
		mLogic.onRegisterReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the logic after the base class has seen them.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so the logic's receiver does not outlive the
		// screen.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	/** Sends the pictures, then the follow-up itself. */
	protected void onStartUploadPic() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
		// The pictures come from the logic; the upload's start and progress callbacks are ignored.
		new UpFileLogic((TeamApplication) getApplication()).onStartUp(mLogic.getImageUrls(), new OnUpFileListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onProgress(int index, int offset, long len) {
			}

			@Override
			public void onComplete() {
				// The follow-up is submitted only here, so it is never sent without its pictures.
				mLogic.onSubmit();
			}

			@Override
			public void onFailed() {
				// On failure the dialog closes and nothing is submitted; the typed data stays for
				// another try.
				onCancelDialog();
				TeamToast.getToast(CreateProgressActivity.this).showToast(R.string.submit_failed);
			}
		});
	}

	protected void onCancelDialog() {
		mProgressDialog.cancelDialog();
	}

	protected void onShowLocation(String addr) {
		location_text.setText(addr);
	}

	class CreateProgressListener implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener,
			ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.save_text:
				mLogic.onSave();
				break;
			case R.id.location_text:
				mLogic.onGotLocation();
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Passes the field as well, so the logic can act on the text box itself.
			mLogic.onInputContent(follow_edit, s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		/** Item 0 is the "choose" prompt and sets no label. */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mLogic.onSetLebel(position == 0 ? "" : (String) parent.getItemAtPosition(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}
	}
}

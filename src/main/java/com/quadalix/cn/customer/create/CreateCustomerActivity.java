/*
 * Screen for entering a new customer and its first contact. init binds the views and routes
 * clicks, text changes and progress-dialog cancels through one inner listener. CreateCustomerLogic
 * receives the inputs and performs the save, calling back the display and dialog methods here.
 * init creates the logic last, after every view and the dialog exist. onDestroy calls the logic's
 * onUnRegisterReceiver before the superclass teardown.
 */
package com.quadalix.cn.customer.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.system.AndroidSystem;

public class CreateCustomerActivity extends MyActivity {
	
	public static final String value_pool_id = "value_pool_id";
	/**
	 * Same extra key that CreateBusinessLogic reads for its preselected customer.
	 */
	public static final String value_customer_id = "customer_id";
	
	public static final int request_Code = 1024161;
	public static final int result_Code = 1024162;

	private EditText customer_name_edit;
	private EditText customer_contacter_edit;
	private EditText contacter_phone_edit;
	private EditText contacter_tele_edit;
	private EditText contacts_job_edit;
	private TextView customer_status_text;
	private TextView customer_level_text;
	
	private CreateCustomerLogic mLogic;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.activity_customer_create);
		
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The superclass sees the result first; then the logic handles it.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering happens before super.onDestroy, while the activity is still valid.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		customer_name_edit = (EditText) findViewById(R.id.customer_name_edit);
		customer_status_text = (TextView) findViewById(R.id.customer_status_text);
		customer_level_text = (TextView) findViewById(R.id.customer_level_text);
		customer_contacter_edit = (EditText) findViewById(R.id.customer_contacter_edit);
		contacter_phone_edit = (EditText) findViewById(R.id.customer_contacter_phone_edit);
		contacter_tele_edit = (EditText) findViewById(R.id.customer_contacter_tele_edit);
		contacts_job_edit = (EditText) findViewById(R.id.customer_contacts_job_edit);
		
		// One listener instance serves every click target, every watched field and the progress
		// dialog.
		CreateCustomerListener listener = new CreateCustomerListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		customer_status_text.setOnClickListener(listener);
		customer_level_text.setOnClickListener(listener);
		findViewById(R.id.customer_name_layout).setOnClickListener(listener);
		customer_name_edit.addTextChangedListener(listener);
		findViewById(R.id.customer_contacter_layout).setOnClickListener(listener);
		customer_contacter_edit.addTextChangedListener(listener);
		contacter_phone_edit.addTextChangedListener(listener);
		contacter_tele_edit.addTextChangedListener(listener);
		findViewById(R.id.customer_job_layout).setOnClickListener(listener);
		contacts_job_edit.addTextChangedListener(listener);
		// The dialog gets the listener so its cancel callback closes it.
		mProgressDialog = new ProgressDialog(this, listener);
		
		// Created after all views and the dialog exist, so initData can use them.
		mLogic = new CreateCustomerLogic(this);
		mLogic.initData();
	}
	
	protected void onShowStatus(String status) {
		customer_status_text.setText(status);
	}
	
	protected void onShowLevel(String level) {
		customer_level_text.setText(level);
	}
	
	protected void onHideInput() {
		// Called before leaving, saving or opening the status and level choices.
		AndroidSystem.getInstance().onHideInputKeyboard(this, customer_name_edit);
	}
	
	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}
	
	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}
	
	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	class CreateCustomerListener implements View.OnClickListener, TextWatcher, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				onHideInput();
				CreateCustomerActivity.this.finish();
				break;
			case R.id.save_text:
				onHideInput();
				mLogic.onSave();
				break;
			case R.id.customer_name_layout:
				// Tapping the row makes the field focusable and focuses it, and focus is what
				// onTextChanged uses to route typing.
				customer_name_edit.setFocusable(true);
				customer_name_edit.setFocusableInTouchMode(true);
				customer_name_edit.requestFocus();
				break;
			case R.id.customer_status_text:
				onHideInput();
				mLogic.onGotStatus();
				break;
			case R.id.customer_level_text:
				onHideInput();
				mLogic.onGotLevel();
				break;
			case R.id.customer_contacter_layout:
				customer_contacter_edit.setFocusable(true);
				customer_contacter_edit.setFocusableInTouchMode(true);
				customer_contacter_edit.requestFocus();
				break;
			case R.id.customer_job_layout:
				contacts_job_edit.setFocusable(true);
				contacts_job_edit.setFocusableInTouchMode(true);
				contacts_job_edit.requestFocus();
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Routes the text change to the input that currently has focus
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Focus, not the source of the event, picks the handler. A change while none of the
			// five fields has focus is dropped.
			String str = s.toString();
			if (customer_name_edit.hasFocus()) {
				mLogic.onInputName(customer_name_edit, str);
			} else if (customer_contacter_edit.hasFocus()) {
				mLogic.onInputContacter(customer_contacter_edit, str);
			} else if (contacter_phone_edit.hasFocus()) {
				mLogic.onInputContacterPhone(contacter_phone_edit, str);
			} else if (contacter_tele_edit.hasFocus()) {
				mLogic.onInputContacterTele(contacter_tele_edit, str);
			} else if (contacts_job_edit.hasFocus()) {
				mLogic.onInputContacterJob(contacts_job_edit, str);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onCancel(String tag) {
			// The tag is ignored; any cancel just closes the dialog.
			mProgressDialog.cancelDialog();
		}
	}
}

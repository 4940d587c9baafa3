/*
 * Edits one text value, reusing the activity_feedback layout with its send button relabelled as
 * save. InfoDataEditLogic drives the screen through the protected methods to set the title, the
 * content, a numeric input type and the progress dialog. Every text change sends the full text to
 * the logic's onInputData, and save calls onSave. onDestroy asks the logic to unregister its
 * receiver.
 */
package com.quadalix.cn.customer.contract;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.system.AndroidSystem;

public class InfoDataEditActivity extends MyActivity {

	private TextView title_text;
	private EditText content_edit;
	private InfoDataEditLogic mLogic;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// mLogic is set in init during onCreate; this call assumes that has run.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){
		title_text = (TextView) findViewById(R.id.news_title_text);
		TextView send_text = (TextView) findViewById(R.id.send_text);
		send_text.setText(R.string.save_text);
		content_edit = (EditText) findViewById(R.id.content_edit);
		InfoDataEditListener listener = new InfoDataEditListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		send_text.setOnClickListener(listener);
		content_edit.addTextChangedListener(listener);
		
		// Created before the logic, so any dialog call made from initData finds it set.
		mProgressDialog = new ProgressDialog(this,listener);
		
		// Built after the views are bound, so the logic's calls to onShowTitle, onShowContent or
		// setInputTypeNum find them.
		mLogic = new InfoDataEditLogic(this);
		mLogic.initData();
	}
	
	protected void setInputTypeNum(){
		// Accepts decimal numbers such as 12.5.
		content_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		content_edit.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	protected void onShowTitle(int resid){
		title_text.setText(resid);
	}
	
	/**
	 * Setting text fires onTextChanged, so the logic's onInputData also receives the value set
	 * here.
	 */
	protected void onShowContent(String content){
		content_edit.setText(content);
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
	
	class InfoDataEditListener implements View.OnClickListener , TextWatcher, ProgressDialog.CancelListener{

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before any click is acted on, including back.
			AndroidSystem.getInstance().onHideInputKeyboard(InfoDataEditActivity.this, content_edit);
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;

			case R.id.send_text:
				mLogic.onSave();
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The whole current text is passed on every change, not just the changed range.
			String str = s.toString();
			mLogic.onInputData(str, content_edit);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void onCancel(String tag) {
			// Cancelling from the dialog only closes it.
			mProgressDialog.cancelDialog();
		}
	}
}

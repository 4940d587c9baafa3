/*
 * Screen for writing a reply to a task: up to 140 characters of text plus pictures chosen through
 * PicAndFileUploadManager. Leaving through the back key or the back image saves the text through
 * ReplyTaskLogic as a cached draft. The complete button passes the trimmed text to the logic's
 * onSend, and when the upload manager reports that its upload is done, the text is passed to
 * onSendTaskMsg. The logic's receiver is unregistered before the activity is destroyed.
 */
package com.quadalix.cn.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.pic.PicAndFileUploadManager;
import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

public class ReplyTaskActivity extends MyActivity {
	
	/**
	 * Minimum gap in milliseconds between two accepted taps on the complete button.
	 */
	public static final long Time_Click = 1000;
	public long lastClick;
	
	private View mView;
	
	private EditText task_content_edit;
	
	private ReplyTaskListener listener;
	private PicAndFileUploadManager uploadManager;
	
	private ReplyTaskLogic mLogic;
	
	/**
	 * Longest reply allowed; longer input is cut in onTextChanged.
	 */
	private final int maxLen = 140;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = View.inflate(this, R.layout.activity_reply_task, null);
		setContentView(mView);
		
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uploadManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK, so the hardware back key saves the draft just as
		// the back image does.
		if (keyCode == 4) {
			mLogic.saveTaskReplyCache(task_content_edit.getText().toString());
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init() {
		
		listener = new ReplyTaskListener();
		
		task_content_edit = (EditText) findViewById(R.id.task_content_edit);
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);
		
		task_content_edit.addTextChangedListener(listener);
		
		mLogic = new ReplyTaskLogic(this);
		// mLogic is created first because its image URL list is passed to the upload manager.
		uploadManager = new PicAndFileUploadManager(this, findViewById(R.id.include_pic_file), 4, 3, 
				mLogic.getImageUrls(), 0, null, listener, true, true, false);
		uploadManager.onSetSelectedInterface(listener);
		
		// Runs last, so that any call it makes back into onShowContent or
		// onNotifyDataSetAddChanged finds the edit text and upload manager already set.
		mLogic.initData();
		
	}
	
	protected void onCancelDialog() {
		uploadManager.cancelDialog();
	}
	
	protected void hideInput() {
		AndroidSystem.getInstance().onHideInputKeyboard(this, task_content_edit);
	}
	
	protected void onShowContentHint() {
		// The text is cleared because a hint is only visible while the field is empty.
		task_content_edit.setText("");
		task_content_edit.setHint(R.string.reply_input_null_prompt);
		task_content_edit.setHintTextColor(Color.RED);
	}
	
	protected void onUploadFile() {
		uploadManager.onUploadFile();
	}
	
	protected void onShowContent(String content) {
		task_content_edit.setText(content);
	}
	
	public void onNotifyDataSetAddChanged() {
		uploadManager.updatePicShow();
	}
	
	private class ReplyTaskListener implements View.OnClickListener, TextWatcher, 
	                      PicAndFileUploadManager.UploadInterface, PicAndFileUploadManager.SelectedInterface {

		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
			case R.id.back_image:
				mLogic.saveTaskReplyCache(task_content_edit.getText().toString());
				ReplyTaskActivity.this.finish();
				break;
			case R.id.complete_text:
				// A second tap within 1000 ms is ignored: taps at t and t + 400 ms send once,
				// while a tap at t + 1200 ms sends again; a gap of exactly 1000 ms is also
				// ignored.
				if (System.currentTimeMillis() - lastClick > Time_Click) {
					lastClick = System.currentTimeMillis();
					mLogic.onSend(task_content_edit.getText().toString().trim());
				}
				break;

			default:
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
			String str = s.toString();
			// Pasting 150 characters keeps the first 140, moves the cursor to the end and shows a
			// toast; the setText call fires this watcher again, but 140 is not over the limit, so
			// it does not loop.
			if (str.length() > maxLen) {
				str = str.substring(0, maxLen);
				task_content_edit.setText(str);
				task_content_edit.setSelection(str.length());
				TeamToast.getToast(ReplyTaskActivity.this).showToast(R.string.input_limit_tips);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void onUploadComplete() {
			// Unlike onSend, this passes the text without trimming.
			mLogic.onSendTaskMsg(task_content_edit.getText().toString());
		}

		@Override
		public void onPicSelectedFull(boolean isFull) {
			// The upload button is hidden once the picture limit is reached and shown again when a
			// slot frees up.
			if (isFull) {
				uploadManager.onHideUpload();
			} else {
				uploadManager.onShowUpload();
			}
		}

		@Override
		public void onFileSelectedFull(boolean isFull) {

		}
		
	}

}

/*
 * Runs the screen for one clock-in or clock-out: it shows the current location address, lets the
 * user take a photo, and submits both. The activity owns the views, and one SignClockListener
 * handles clicks, upload progress and dialog cancel. SignClockLogic holds the sign data and calls
 * back into the protected methods here. A submit runs through onSend, then the upload started by
 * onSendTaskMsg, then the sign request sent when the upload completes; the reply comes back by
 * broadcast to the logic, which closes the dialog and finishes the screen.
 */
package com.quadalix.cn.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.location.LocationActivity;
import com.quadalix.crm.R;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileLogic;
import com.quadalix.imageloader.ImageUrlItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

public class SignClockActivity extends MyActivity {

	private SignClockLogic mLogic;
	private RoundProgressDialog mProgressDialog;

	private UpFileLogic mUpFileLogic;

	private TextView location_text, submit_text;

	private ImageView pic_image;

	private SignClockListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_clock);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the camera result so the logic can store the photo paths and show the picture.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps the receiver registered in init from
		// outliving the activity.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init() {
		
		location_text = (TextView) findViewById(R.id.location_text);
		pic_image = (ImageView) findViewById(R.id.pic_image);
		submit_text = (TextView) findViewById(R.id.submit_text);

		listener = new SignClockListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		
		location_text.setOnClickListener(listener);
		pic_image.setOnClickListener(listener);
		submit_text.setOnClickListener(listener);
		
		// The listener must already exist here, because the dialog reports cancel to it and the
		// upload reports progress to it.
		mProgressDialog = new RoundProgressDialog(this, listener);
		mUpFileLogic = new UpFileLogic((TeamApplication) getApplication());
		mLogic = new SignClockLogic(this);
		// The receiver is registered before location starts, so it is already listening when
		// location broadcasts arrive.
		mLogic.onRegisterReceiver();
		mLogic.onStartLocation();
		
	}

	protected void onShowLocationAddr(String LocationAddr) {
		location_text.setText(LocationAddr);
	}

	protected void displayImage(String url) {
		// The path comes from the camera result in SignClockLogic; SOURCE disk caching stores the
		// original data rather than the transformed result.
		Glide.with(this).load(url)
				.crossFade().bitmapTransform(new RoundedCornersTransformation(this, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}

	protected void onSendTaskMsg(ArrayList<ImageUrlItem> mUrlItems) {
		
		// Upload start, progress, completion and failure are all reported to the shared listener.
		mUpFileLogic.onStartUp(mUrlItems, listener);
	}

	protected void onCancelDialog() {
		mProgressDialog.cancelDialog();
	}

	/**
	 * A single instance serves as click handler, upload callback and dialog-cancel callback, so
	 * all of these reach the same dialog and logic.
	 */
	class SignClockListener implements View.OnClickListener, OnUpFileListener, RoundProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.back_image:
				finish();
				break;
			case R.id.location_text:
				startActivity(new Intent(SignClockActivity.this, LocationActivity.class));
				break;
			case R.id.pic_image:
				mLogic.onTakePhoto();
				break;
			case R.id.submit_text:
				mLogic.onSend();
				break;
			}
		}

		@Override
		public void onStarted() {
			mProgressDialog.showDialog("", "正在上传图片");
		}

		@Override
		public void onProgress(int index, int offset, long len) {
			// Only the offset drives the dialog; the index and length are not used.
			mProgressDialog.onSetProgress(offset, "正在上传图片");
		}

		@Override
		public void onComplete() {
			// The dialog stays open with new text while the sign request is sent. It is closed by
			// onCancelDialog when the reply is handled.
			mProgressDialog.onShowDialog("正在提交，请稍后");
			mLogic.onUserWorkSigned();
		}

		@Override
		public void onFailed() {
			mLogic.onFailed();
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog; nothing here stops the upload or the pending
			// request.
			mProgressDialog.cancelDialog();
		}
	}

}

/*
 * Adds an input bar to the bottom of the given layout: the send button hands the trimmed text to
 * the callback, and holding the voice label records AMR audio into the cache directory, handing
 * the file path and whole seconds to the callback on release. Playback of voice notes and its
 * lifecycle are passed through to an AudioMedia tied to the list.
 */
package com.quadalix.cn.customer.info;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.cn.news.AudioMedia;
import com.quadalix.crm.R;
import com.quadalix.view.ResizeRelativeLayout;

import java.io.File;

import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

/**
 * The quick follow-up bar at the bottom of a follow-up feed: a text with a send button, or a voice
 * note recorded while the voice button is held. It also plays the feed's voice notes.
 */
public class QuickCreateFollow implements View.OnClickListener, View.OnTouchListener {

	public interface QuickCreateCallBack {
		void onSendText(String text);

		void onSendAudio(String audioPath, int timeLen);
	}

	private Activity mActivity;
	private View mBar;
	private EditText follow_edit;
	private TextView audio_text;
	private QuickCreateCallBack mCallBack;
	private AudioMedia mAudioMedia;
	/**
	 * Non-null only while recording; stopRecord uses null to tell that nothing is recording.
	 */
	private MediaRecorder mRecorder;
	private String mAudioPath;
	private long mStartTime;

	public QuickCreateFollow(Activity activity, ResizeRelativeLayout resize_layout, ListView listView, QuickCreateCallBack callBack) {
		this.mActivity = activity;
		this.mCallBack = callBack;
		mBar = View.inflate(activity, R.layout.include_quick_create_follow, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		resize_layout.addView(mBar, params);
		follow_edit = (EditText) mBar.findViewById(R.id.quick_follow_edit);
		audio_text = (TextView) mBar.findViewById(R.id.quick_follow_audio_text);
		mBar.findViewById(R.id.quick_follow_send_text).setOnClickListener(this);
		audio_text.setOnTouchListener(this);
		mAudioMedia = new AudioMedia(activity, listView, null, null);
	}

	public void onShow() {
		mBar.setVisibility(View.VISIBLE);
	}

	public void onGone() {
		mBar.setVisibility(View.GONE);
	}

	public void onHidekeyBoard() {
		AndroidSystem.getInstance().onHideInputKeyboard(mActivity, follow_edit);
	}

	public void clearText() {
		follow_edit.setText("");
	}

	public void startPlayAduio(String audioPath, String tag) {
		mAudioMedia.startPlayer(audioPath, tag);
	}

	public void stopPlayAudio() {
		mAudioMedia.stopPlayer();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		mAudioMedia.onWindowFocusChanged(hasFocus);
	}

	public void onDestroy() {
		// Stops any recording still running before the player is released.
		stopRecord();
		mAudioMedia.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.quick_follow_send_text) {
			mCallBack.onSendText(follow_edit.getText().toString().trim());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			// Consuming the down event keeps the up or cancel event coming to this listener.
			return true;
		case MotionEvent.ACTION_UP:
			int seconds = stopRecord();
			// Held 2.4 seconds gives 2 and is sent; 1.9 gives 1 and, like 0, shows the too-short
			// toast; -1 means recording never started and shows nothing.
			if (seconds > 1) {
				mCallBack.onSendAudio(mAudioPath, seconds);
			} else if (seconds >= 0) {
				TeamToast.getToast(mActivity).showToast(R.string.audio_too_short);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture stops the recorder and sends nothing.
			stopRecord();
			return true;
		default:
			return false;
		}
	}

	private void startRecord() {
		// Playback stops first so the recording does not run alongside it.
		stopPlayAudio();
		mAudioPath = new File(mActivity.getCacheDir(), "follow_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mAudioPath);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = SystemClock.elapsedRealtime();
			audio_text.setText(R.string.audio_release_send);
		} catch (Exception e) {
			if (mRecorder != null) {
				mRecorder.release();
			}
			mRecorder = null;
			TeamToast.getToast(mActivity).showToast(R.string.audio_record_failed);
		}
	}

	/** The recorded length in seconds, or -1 when nothing was recording. */
	private int stopRecord() {
		if (mRecorder == null) {
			return -1;
		}
		// Integer division drops the fraction, so 2999 ms gives 2 seconds.
		int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder.stop throws when no usable audio was captured; 0 makes the caller show
			// the too-short toast.
			seconds = 0;
		}
		mRecorder.release();
		mRecorder = null;
		audio_text.setText(R.string.audio_hold_talk);
		return seconds;
	}
}

package com.quadalix.cn.news;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;

import java.io.File;

/**
 * Plays voice messages and records new ones. The playing voice's image in the list (the view
 * tagged getListTag(path, suffix)) blinks while it plays.
 */
public class AudioMedia {

	/** Gets the recorded file and its length in whole seconds (rounded up). */
	public interface OnRecordListener {
		void onRecordFinished(String path, int secs);
	}

	private Activity mActivity;
	private View mListView;
	private View mRecordView;
	private OnRecordListener mRecordListener;

	private MediaPlayer mPlayer;
	private String mPlayTag;
	private boolean isLight;
	private Handler mHandler = new Handler();

	private MediaRecorder mRecorder;
	private String mRecordPath;
	private long mRecordStart;

	/**
	 * list: the view holding the voice images; recordView: shown while recording; both may be
	 * null, as may listener when nothing is recorded.
	 */
	public AudioMedia(Activity activity, View list, View recordView, OnRecordListener listener) {
		this.mActivity = activity;
		this.mListView = list;
		this.mRecordView = recordView;
		this.mRecordListener = listener;
	}

	public static String getListTag(String url, String suffix) {
		return "audio" + url + suffix;
	}

	/** Plays the voice at path (a file or url); playing the one already playing stops it. */
	public void startPlayer(String path, String suffix) {
		String tag = getListTag(path, suffix);
		boolean same = tag.equals(mPlayTag);
		stopPlayer();
		if (same) {
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayer();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlayer();
					return true;
				}
			});
			mPlayer.prepareAsync();
			mPlayTag = tag;
			mHandler.post(mBlink);
		} catch (Exception e) {
			stopPlayer();
		}
	}

	public void stopPlayer() {
		mHandler.removeCallbacks(mBlink);
		setImageAlpha(1f);
		mPlayTag = null;
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	private Runnable mBlink = new Runnable() {
		@Override
		public void run() {
			isLight = !isLight;
			setImageAlpha(isLight ? 0.4f : 1f);
			mHandler.postDelayed(this, 300);
		}
	};

	private void setImageAlpha(float alpha) {
		if (mListView != null && mPlayTag != null) {
			View view = mListView.findViewWithTag(mPlayTag);
			if (view != null) {
				view.setAlpha(alpha);
			}
		}
	}

	/** Starts recording into a new file of the app's cache. */
	public void startRecord() {
		cancelRecord();
		File dir = new File(mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir(), "audio");
		dir.mkdirs();
		mRecordPath = new File(dir, "audio_" + System.currentTimeMillis() + ".amr").getPath();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.prepare();
			mRecorder.start();
			mRecordStart = System.currentTimeMillis();
			if (mRecordView != null) {
				mRecordView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			releaseRecorder();
		}
	}

	/** Ends the recording and hands the file to the listener. */
	public void stopRecord() {
		if (mRecorder == null) {
			return;
		}
		int secs = (int) ((System.currentTimeMillis() - mRecordStart + 999) / 1000);
		boolean done = releaseRecorder();
		if (done && mRecordListener != null) {
			mRecordListener.onRecordFinished(mRecordPath, secs);
		}
	}

	/** Ends the recording and throws its file away. */
	public void cancelRecord() {
		if (mRecorder != null) {
			releaseRecorder();
			new File(mRecordPath).delete();
		}
	}

	private boolean releaseRecorder() {
		boolean done = true;
		if (mRecordView != null) {
			mRecordView.setVisibility(View.GONE);
		}
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				done = false;
			}
			mRecorder.release();
			mRecorder = null;
		}
		return done;
	}

	/** A recording in progress is thrown away when the window loses focus. */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			cancelRecord();
		}
	}

	public void onDestroy() {
		stopPlayer();
		cancelRecord();
	}
}

package com.quadalix.file;

import android.content.Context;
import android.os.AsyncTask;

import com.quadalix.crm.R;

import java.io.File;
import java.io.IOException;

/**
 * Uploads files (an audio record, attachments) to the file server; the listener gets their urls
 * in the order of the paths.
 */
public class UpFileAsyncTask extends AsyncTask<Void, Long, String[]> {

	public interface OnUpFileListener {
		void onFailed(long RowId, String[] path);

		/** url[i] is the url of path[i]. */
		void onComplete(long RowId, String[] path, String[] url);

		/** offset: the percentage of all the bytes sent; len: their length. */
		void onProgress(long RowId, String[] path, int offset, long len);
	}

	private String mServer;
	private String[] mPaths;
	private long mRowId;
	private int mType;
	private OnUpFileListener mListener;

	/** type: the kind of file, passed to the server as it is. */
	public UpFileAsyncTask(Context context, String[] paths, long RowId, int type, OnUpFileListener listener) {
		this.mServer = context.getString(R.string.file_server_url);
		this.mPaths = paths;
		this.mRowId = RowId;
		this.mType = type;
		this.mListener = listener;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		long total = 0;
		for (String path : mPaths) {
			total += new File(path).length();
		}
		final long all = total;
		String[] urls = new String[mPaths.length];
		long done = 0;
		try {
			for (int i = 0; i < mPaths.length; i++) {
				File file = new File(mPaths[i]);
				final long before = done;
				urls[i] = FileHttp.upload(mServer, file, mType, new FileHttp.Progress() {
					@Override
					public void onProgress(long sent, long len) {
						publishProgress(before + sent, all);
					}
				});
				done += file.length();
			}
		} catch (IOException e) {
			return null;
		}
		return urls;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		long all = values[1];
		int percent = (int) (all == 0 ? 100 : values[0] * 100 / all);
		mListener.onProgress(mRowId, mPaths, percent, all);
	}

	@Override
	protected void onPostExecute(String[] urls) {
		if (urls == null) {
			mListener.onFailed(mRowId, mPaths);
		} else {
			mListener.onComplete(mRowId, mPaths, urls);
		}
	}
}

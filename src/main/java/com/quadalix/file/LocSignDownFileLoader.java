package com.quadalix.file;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * Downloads the files of urls (audio records) to local files, once each; the callback gets the
 * local path.
 */
public class LocSignDownFileLoader {

	public interface DownLoadCallBack {
		void downLoadComplete(String tag, String path);

		void downLoadFailed(String url);
	}

	private static LocSignDownFileLoader mInstance;

	private File mDir;
	private HashSet<String> mLoading = new HashSet<String>();

	private LocSignDownFileLoader() {
		mDir = new File(System.getProperty("java.io.tmpdir"), "down_file");
	}

	public static synchronized LocSignDownFileLoader getInstance() {
		if (mInstance == null) {
			mInstance = new LocSignDownFileLoader();
		}
		return mInstance;
	}

	/** true when the file of the url is already downloaded. */
	public boolean isFileExits(String url) {
		return FileHttp.localFile(mDir, url).exists();
	}

	/** Downloads the url unless it is already on its way; tag comes back with the path. */
	public void execute(final String url, final DownLoadCallBack callBack, final String tag) {
		final File target = FileHttp.localFile(mDir, url);
		if (target.exists()) {
			callBack.downLoadComplete(tag, target.getPath());
			return;
		}
		if (!mLoading.add(url)) {
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					FileHttp.download(url, target);
					return true;
				} catch (IOException e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mLoading.remove(url);
				if (result) {
					callBack.downLoadComplete(tag, target.getPath());
				} else {
					callBack.downLoadFailed(url);
				}
			}
		}.execute();
	}
}

package com.quadalix.file;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;

import org.talbenor.data.TeamApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Uploads the pictures of ImageUrlItems (their small and big local files) to the file server and
 * puts the returned urls in the items, so that the caller can send its request with them.
 */
public class UpFileLogic {

	private TeamApplication mApp;

	public UpFileLogic(TeamApplication app) {
		this.mApp = app;
	}

	public void onStartUp(final ArrayList<ImageUrlItem> items, final OnUpFileListener listener) {
		final String server = mApp.getString(R.string.file_server_url);
		new AsyncTask<Void, Object, Boolean>() {

			@Override
			protected void onPreExecute() {
				listener.onStarted();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					for (int i = 0; i < items.size(); i++) {
						ImageUrlItem item = items.get(i);
						item.setSmall_pic_url(send(server, i, item.getSmall_pic_url()));
						item.setBig_pic_url(send(server, i, item.getBig_pic_url()));
					}
					return true;
				} catch (IOException e) {
					return false;
				}
			}

			/** Sends a local file and returns its url; a blank path or a url stays as it is. */
			private String send(String server, final int index, String path) throws IOException {
				if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
					return path;
				}
				return FileHttp.upload(server, new File(path), 20, new FileHttp.Progress() {
					@Override
					public void onProgress(long sent, long len) {
						publishProgress(index, (int) (len == 0 ? 100 : sent * 100 / len), len);
					}
				});
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				listener.onProgress((Integer) values[0], (Integer) values[1], (Long) values[2]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					listener.onComplete();
				} else {
					listener.onFailed();
				}
			}
		}.execute();
	}
}

/*
 * Shows a received file and lets the user fetch and open it. onCreate picks the local target: the
 * url itself when it names an existing file, otherwise a name under the download folder of
 * external storage. The state label then reads downloading, open or download, based on isLoading
 * and whether that file exists. A tap on the label either downloads on a background task through a
 * temporary .part file or opens the file through a FileProvider uri.
 */
package com.quadalix.cn.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.news.NewFileAsyncLogic;
import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;
import org.talbenor.logic.FileLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * A received file (extras File_url, File_size, File_name): downloads it to the device, then opens
 * it with an app that shows its type. A File_url that is a local file opens directly. The download
 * of a chat's file (extra RowId, its message) is told to the chat.
 */
public class FileRecvCheck extends MyActivity implements View.OnClickListener {

	private String mUrl;
	private String mName;
	private File mFile;
	private TextView file_state_text;
	private ProgressBar file_progress;
	private TeamToast mToast;
	/**
	 * True while a download runs; it is set in onDownload and cleared in onPostExecute, both on
	 * the main thread.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_recv_check);
		mToast = TeamToast.getToast(this);
		mUrl = getIntent().getStringExtra("File_url");
		mName = getIntent().getStringExtra("File_name");
		long size = getIntent().getLongExtra("File_size", 0);
		if (mUrl == null) {
			mUrl = "";
		}
		if (mName == null || mName.length() == 0) {
			// Without a name, the url's last path segment is used: "a/b/report.pdf" gives
			// "report.pdf", and a url with no slash is taken whole.
			mName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
		}
		((TextView) findViewById(R.id.file_name_text)).setText(mName);
		((TextView) findViewById(R.id.file_size_text)).setText(new FileLogic().getFormetFileSize(size));
		file_state_text = (TextView) findViewById(R.id.file_state_text);
		file_progress = (ProgressBar) findViewById(R.id.file_progress);
		findViewById(R.id.back_image).setOnClickListener(this);
		file_state_text.setOnClickListener(this);

		if (new File(mUrl).isFile()) {
			mFile = new File(mUrl);
		} else {
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/quadalix_crm/download");
			// The hex hash of the url prefixes the name, so two files with the same name from
			// different urls get different paths; Integer.toHexString prints a negative hash in
			// two's complement, so no minus sign appears.
			mFile = new File(dir, Integer.toHexString(mUrl.hashCode()) + "_" + mName);
		}
		onShowState();
	}

	private void onShowState() {
		file_progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		if (isLoading) {
			file_state_text.setText(R.string.file_downloading);
		} else if (mFile.exists()) {
			file_state_text.setText(R.string.file_open);
		} else {
			file_state_text.setText(R.string.file_download);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.file_state_text:
			// Taps are ignored during a download so a second task never starts on the same file.
			if (isLoading) {
				break;
			}
			if (mFile.exists()) {
				onOpenFile();
			} else {
				onDownload();
			}
			break;
		}
	}

	private void onDownload() {
		isLoading = true;
		onShowState();
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Data goes to a .part file and is renamed only once complete, so mFile.exists()
				// stays false for a half-written download.
				File part = new File(mFile.getPath() + ".part");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return false;
					}
					// getContentLength gives -1 when the length is unknown, and progress updates
					// are then skipped.
					long len = conn.getContentLength();
					mFile.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							if (len > 0) {
								// Long arithmetic keeps done*100 from overflowing; 4096 of 8192
								// bytes reports 50.
								publishProgress((int) (done * 100 / len));
							}
						}
					} finally {
						in.close();
						out.close();
					}
					return part.renameTo(mFile);
				} catch (IOException e) {
					return false;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					// Runs on every exit. After a successful rename the .part file is already
					// gone; after a failure its partial data is removed.
					part.delete();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				file_progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread, so the label and progress bar can be
				// updated here.
				isLoading = false;
				onShowState();
				if (!result) {
					mToast.showToast(R.string.file_download_failed);
				} else if (getIntent().hasExtra("RowId")) {
					// Only a download opened with a RowId extra is reported back to the chat.
					NewFileAsyncLogic.onSendDownFile(FileRecvCheck.this, getIntent().getLongExtra("RowId", 0), 0);
				}
			}
		}.execute();
	}

	private void onOpenFile() {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(mFile).toString()).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			Uri uri = FileProvider.getUriForFile(this, getString(R.string.fileprovider_authority), mFile);
			intent.setDataAndType(uri, type == null ? "*/*" : type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (IllegalArgumentException e) {
			mToast.showToast(R.string.file_open_failed);
		} catch (ActivityNotFoundException e) {
			mToast.showToast(R.string.file_open_failed);
		}
	}
}

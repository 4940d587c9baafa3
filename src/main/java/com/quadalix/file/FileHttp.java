/*
 * Moves whole files over HttpURLConnection. upload streams a file as the POST body, reports the
 * bytes sent after each chunk, and returns the url named in the server's JSON reply. download
 * writes a GET body to a ".part" file and renames it into place. localFile maps a url to a stable
 * local name. Failures surface as IOException, and both transfers disconnect in a finally block.
 */
package com.quadalix.file;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP to the file server: an upload is a POST of the raw bytes to
 * {server}/upload?name=..&type=.., answered with {"result":1,"url":".."}; a download is a GET of
 * that url.
 */
class FileHttp {

	interface Progress {
		void onProgress(long sent, long len);
	}

	private static final int TIMEOUT = 15000;

	/** Sends the file and returns its url. */
	static String upload(String server, File file, int type, Progress progress) throws IOException {
		long len = file.length();
		URL url = new URL(server + "/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8") + "&type=" + type);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends the body as it is written instead of buffering the
			// whole file, so the bytes written must match this length.
			conn.setFixedLengthStreamingMode((int) len);
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (progress != null) {
						// Called once per chunk of up to 8192 bytes: a 20000-byte file reports
						// 8192, 16384, then 20000, each out of 20000.
						progress.onProgress(sent, len);
					}
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: " + conn.getResponseCode());
			}
			String reply = readAll(conn.getInputStream());
			try {
				JSONObject json = new JSONObject(reply);
				// A missing result reads as 20000 and so counts as refused, as does any result of
				// 20000 or more, or an empty url.
				if (json.optInt("result", 20000) >= 20000 || json.optString("url").length() == 0) {
					throw new IOException("upload refused: " + reply);
				}
				return json.getString("url");
			} catch (JSONException e) {
				// Wrapped so that callers only have to handle IOException.
				throw new IOException("bad upload reply: " + reply);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Saves what the url serves in the file. */
	static void download(String fileUrl, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		// Writing to a side file and renaming it at the end keeps target absent until the download
		// is complete.
		File part = new File(target.getPath() + ".part");
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode opens the connection, so the timeouts are set just before it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: " + conn.getResponseCode());
			}
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot move " + part);
			}
		} finally {
			conn.disconnect();
			// After a successful rename the part file no longer exists, so this only removes what
			// a failed download left behind.
			part.delete();
		}
	}

	/** The local file a url downloads to, in dir. */
	static File localFile(File dir, String fileUrl) {
		String name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// The hex hash of the whole url keeps same-named files from different urls apart; a url
		// ending in "/rec.amr?x=1" maps to the hash, an underscore, then "rec.amr".
		return new File(dir, Integer.toHexString(fileUrl.hashCode()) + "_" + name);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}

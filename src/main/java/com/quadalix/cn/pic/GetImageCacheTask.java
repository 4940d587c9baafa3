/*
 * Saves a remote image into the device gallery. doInBackground downloads the URL in params[0]
 * through Glide at original size and returns the cached file, or null on any exception.
 * onPostExecute then inserts that file into MediaStore, resolves the inserted entry to a path,
 * shows a toast with the outcome and asks the media scanner to index the path.
 */
package com.quadalix.cn.pic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;

import org.talbenor.log.TeamToast;
import org.talbenor.logic.PictureLogic;

public class GetImageCacheTask extends AsyncTask<String, Void, File> {

	private PictureLogic mPictureLogic;
	private Activity mActivity;
	private TeamToast mToast;
	public GetImageCacheTask(Activity context){
		this.mActivity = context;
		mPictureLogic = new PictureLogic();
		mToast = TeamToast.getToast(mActivity);
	}

	@Override
	protected File doInBackground(String... params) {
		String imgUrl = params[0];
		File file = null;
		try{
			file = Glide.with(mActivity)
					.load(imgUrl)
					.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
					.get();
		} catch (Exception e){
		}
		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		// A null result means the download failed, and every error path shows the same failure
		// toast.
		if (result == null){
			mToast.showToast("保存失败");
			return;
		}
		try {
			String url = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), result.getPath(), "", "");
			String path = mPictureLogic.getPicturePath(mActivity, url);
			// An empty resolved path counts as a failure even though insertImage did not throw.
			if(TextUtils.isEmpty(path)) {
				mToast.showToast("保存失败");
			} else {
				mToast.showToast("保存到相册：" + path);
				sendBroadcast(path);
			}
		} catch (FileNotFoundException e) {
			mToast.showToast("保存失败");
		}
	}

	private void sendBroadcast(String path) {
		// The scan broadcast uses the resolved gallery path, not the Glide cache file.
		mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}

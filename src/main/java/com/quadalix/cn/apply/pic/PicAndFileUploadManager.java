/*
 * Builds the picture grid and file list into the screen's container and keeps them in step with
 * the caller's lists. The caller must forward onActivityResult here: picked or photographed
 * pictures join the list with their local path as both urls, and picked files are first copied
 * into the cache directory. Uploading runs in two stages that share one progress dialog.
 * UpFileLogic sends the pictures, then UpFileAsyncTask sends the files whose path is not yet a
 * url, and each returned url is written back over that file's local path.
 */
package com.quadalix.cn.apply.pic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.crm.R;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.FileItemData;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileAsyncTask;
import com.quadalix.file.UpFileLogic;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.MyGridView;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.FileLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The picture grid and file list a screen attaches to its request, built inside the screen's
 * include_pic_file container. The caller's lists are filled in place; onUploadFile() sends the
 * local pictures and files to the file server, puts their urls in the lists and calls
 * onUploadComplete(); the caller closes the progress with cancelDialog() once its own request
 * is answered.
 */
public class PicAndFileUploadManager {

	/**
	 * Called once both stages finish; a failure in either stage shows a toast instead and does not
	 * call it.
	 */
	public interface UploadInterface {
		void onUploadComplete();
	}

	/**
	 * Told after each change to the picture or file list whether the limit has been reached.
	 */
	public interface SelectedInterface {
		void onPicSelectedFull(boolean isFull);

		void onFileSelectedFull(boolean isFull);
	}

	/**
	 * Request codes that onActivityResult matches to decide which kind of result arrived.
	 */
	private static final int Request_Pic = 52225;
	private static final int Request_File = 0x0AF1;

	private Activity mActivity;
	private TeamApplication mApp;
	private ArrayList<ImageUrlItem> mPicList;
	private ArrayList<FileItemData> mFileList;
	private UploadInterface mUploadInterface;
	private SelectedInterface mSelectedInterface;
	private RoundProgressDialog mProgressDialog;
	private BitmapLogic mBitmapLogic;
	private FileLogic mFileLogic;

	/**
	 * addPic drops pictures beyond this count, and the grid's add cell hides once it is reached.
	 */
	private final int maxPic;
	private final int maxFile;
	private final boolean takePhoto;
	/**
	 * Together with the picture count, this decides whether the grid shows its trailing add cell.
	 */
	private boolean isShowUpload = true;

	private PicAdapter mPicAdapter;
	private LinearLayout file_list_layout;
	private TextView file_add_text;

	/**
	 * @param numColumns pictures per row of the grid
	 * @param maxPic     the most pictures
	 * @param maxFile    the most files; 0 with a null file list when there are none
	 * @param showPic    whether the picture grid is shown
	 * @param takePhoto  whether the camera is offered besides the album
	 * @param showFile   whether the file list is shown
	 */
	public PicAndFileUploadManager(Activity activity, View include_pic_file, int numColumns, int maxPic,
			ArrayList<ImageUrlItem> picList, int maxFile, ArrayList<FileItemData> fileList,
			UploadInterface uploadInterface, boolean showPic, boolean takePhoto, boolean showFile) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.maxPic = maxPic;
		this.maxFile = maxFile;
		this.mPicList = picList;
		// A null file list is replaced by a private empty list, so the file code still runs; files
		// added to it do not reach the caller.
		this.mFileList = fileList == null ? new ArrayList<FileItemData>() : fileList;
		this.mUploadInterface = uploadInterface;
		this.takePhoto = takePhoto;
		mBitmapLogic = new BitmapLogic();
		mFileLogic = new FileLogic();
		// Cancelling only closes the dialog; the shown code does not stop an upload in progress.
		mProgressDialog = new RoundProgressDialog(activity, new RoundProgressDialog.CancelListener() {
			@Override
			public void onCancel(String tag) {
				mProgressDialog.cancelDialog();
			}
		});

		View view = View.inflate(activity, R.layout.include_apply_pic_file, null);
		((ViewGroup) include_pic_file).addView(view);
		MyListener listener = new MyListener();

		View pic_layout = view.findViewById(R.id.upload_pic_layout);
		pic_layout.setVisibility(showPic ? View.VISIBLE : View.GONE);
		MyGridView pic_grid = (MyGridView) view.findViewById(R.id.upload_pic_grid);
		pic_grid.setNumColumns(numColumns);
		// A transparent selector removes the pressed highlight from grid cells.
		pic_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPicAdapter = new PicAdapter();
		pic_grid.setAdapter(mPicAdapter);
		pic_grid.setOnItemClickListener(listener);

		view.findViewById(R.id.upload_file_layout).setVisibility(showFile ? View.VISIBLE : View.GONE);
		file_list_layout = (LinearLayout) view.findViewById(R.id.upload_file_list);
		file_add_text = (TextView) view.findViewById(R.id.upload_file_add_text);
		file_add_text.setOnClickListener(listener);
		// Lists the caller's existing files and hides the add text if they already reach maxFile;
		// no SelectedInterface is set yet, so nobody is told.
		updateFileShow();
	}

	public void onSetSelectedInterface(SelectedInterface selectedInterface) {
		this.mSelectedInterface = selectedInterface;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves both lists untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == Request_Pic && data != null) {
			String[] paths = data.getStringArrayExtra(BitmapLogic.IMAGE_NAMES);
			if (paths != null) {
				for (String path : paths) {
					// addPic enforces maxPic, so extra paths from a multiselect are dropped.
					addPic(path);
				}
			}
			updatePicShow();
		} else if (requestCode == BitmapLogic.Data_Takepic) {
			// The camera writes to a fixed temp file, and renaming it to a timestamped name keeps
			// the next photo from overwriting it. If the rename fails, the photo is dropped but
			// the grid still refreshes.
			File temp = new File(FileLogic.PIC_FILE_TEMP);
			File file = new File(FileLogic.PIC_TEMP_FILE, "pic_" + System.currentTimeMillis() + ".jpg");
			if (temp.renameTo(file)) {
				addPic(file.getPath());
			}
			updatePicShow();
		} else if (requestCode == Request_File && data != null && data.getData() != null) {
			onAddFile(data.getData());
			updateFileShow();
		}
	}

	private void addPic(String path) {
		if (mPicList.size() < maxPic) {
			ImageUrlItem item = new ImageUrlItem();
			item.setSmall_pic_url(path);
			item.setBig_pic_url(path);
			mPicList.add(item);
		}
	}

	/** Copies the picked file into the app's cache, so it can be sent later. */
	private void onAddFile(Uri uri) {
		// The last segment of the uri is the fallback name when the provider gives no display
		// name.
		String name = uri.getLastPathSegment();
		Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (index >= 0 && cursor.moveToFirst()) {
				name = cursor.getString(index);
			}
			cursor.close();
		}
		// Only the last part of the name is kept, so the copy lands directly in the cache
		// directory.
		name = new File(name).getName();
		try {
			// The millisecond prefix keeps two picks with the same name apart, for example
			// "<millis>_a.pdf".
			File file = new File(mActivity.getCacheDir(), System.currentTimeMillis() + "_" + name);
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
			// The entry is added only after the copy succeeds; any exception shows a toast and
			// leaves the list unchanged.
			FileItemData data = new FileItemData();
			data.setFileName(name);
			data.setFilePath(file.getPath());
			data.setFileSize(file.length());
			data.setFileType(mFileLogic.getFileType(name));
			mFileList.add(data);
		} catch (Exception e) {
			TeamToast.getToast(mActivity).showToast(R.string.apply_upload_failed);
		}
	}

	public void updatePicShow() {
		mPicAdapter.notifyDataSetChanged();
		if (mSelectedInterface != null) {
			// Full means the count is at least maxPic.
			mSelectedInterface.onPicSelectedFull(mPicList.size() >= maxPic);
		}
	}

	public void updateFileShow() {
		// The rows are rebuilt from scratch on every change.
		file_list_layout.removeAllViews();
		for (int i = 0; i < mFileList.size(); i++) {
			final FileItemData data = mFileList.get(i);
			View child = View.inflate(mActivity, R.layout.include_file_item, null);
			((TextView) child.findViewById(R.id.file_name_text)).setText(data.getFileName());
			((TextView) child.findViewById(R.id.file_size_text)).setText(mFileLogic.getFormetFileSize(data.getFileSize()));
			((ImageView) child.findViewById(R.id.file_logo_img)).setImageResource(getFileLogo(data.getFileType()));
			child.findViewById(R.id.file_delete_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry by object rather than by index, then rebuilds the rows.
					mFileList.remove(data);
					updateFileShow();
				}
			});
			file_list_layout.addView(child);
		}
		// With maxFile 0 this is always true, so the add text stays hidden.
		boolean isFull = mFileList.size() >= maxFile;
		file_add_text.setVisibility(isFull ? View.GONE : View.VISIBLE);
		if (mSelectedInterface != null) {
			mSelectedInterface.onFileSelectedFull(isFull);
		}
	}

	/**
	 * File types 0 to 3 map to the doc, xls, ppt and pdf logos; any other value gets the generic
	 * logo.
	 */
	private int getFileLogo(int fileType) {
		switch (fileType) {
		case 0:
			return R.drawable.file_type_logo_doc;
		case 1:
			return R.drawable.file_type_logo_xls;
		case 2:
			return R.drawable.file_type_logo_ppt;
		case 3:
			return R.drawable.file_type_logo_pdf;
		default:
			return R.drawable.file_type_logo_other;
		}
	}

	/** Shows the add cell of the picture grid. */
	public void onShowUpload() {
		isShowUpload = true;
		mPicAdapter.notifyDataSetChanged();
	}

	public void onHideUpload() {
		isShowUpload = false;
		mPicAdapter.notifyDataSetChanged();
	}

	public void cancelDialog() {
		mProgressDialog.cancelDialog();
	}

	/** Sends the local pictures, then the local files, then tells the caller. */
	public void onUploadFile() {
		// One dialog spans both stages; it closes here on failure, or through the caller's
		// cancelDialog after success.
		mProgressDialog.showDialog("", mActivity.getString(R.string.apply_upload_msg));
		new UpFileLogic(mApp).onStartUp(mPicList, new OnUpFileListener() {

			@Override
			public void onStarted() {
			}

			@Override
			public void onProgress(int index, int offset, long len) {
				// The reported offset is handed to the dialog as its progress.
				mProgressDialog.onSetProgress(offset, mActivity.getString(R.string.apply_upload_msg));
			}

			@Override
			public void onComplete() {
				// Files are sent only after the picture stage completes.
				onUploadFiles();
			}

			@Override
			public void onFailed() {
				onUploadFailed();
			}
		});
	}

	private void onUploadFiles() {
		final ArrayList<FileItemData> local = new ArrayList<FileItemData>();
		for (FileItemData data : mFileList) {
			// Entries whose path is already an http or https url count as sent and are skipped.
			if (!data.getFilePath().startsWith("http://") && !data.getFilePath().startsWith("https://")) {
				local.add(data);
			}
		}
		// With no local files, completion is reported at once and the dialog is left for the
		// caller to close.
		if (local.size() == 0) {
			mUploadInterface.onUploadComplete();
			return;
		}
		String[] paths = new String[local.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = local.get(i).getFilePath();
		}
		new UpFileAsyncTask(mActivity, paths, 0, 1, new UpFileAsyncTask.OnUpFileListener() {

			@Override
			public void onFailed(long RowId, String[] path) {
				onUploadFailed();
			}

			@Override
			public void onComplete(long RowId, String[] path, String[] url) {
				// Urls are written back by position, matching the order of paths built above; the
				// entries are the same objects held in mFileList, so the caller's list sees the
				// urls.
				for (int i = 0; i < url.length; i++) {
					local.get(i).setFilePath(url[i]);
				}
				mUploadInterface.onUploadComplete();
			}

			@Override
			public void onProgress(long RowId, String[] path, int offset, long len) {
				mProgressDialog.onSetProgress(offset, mActivity.getString(R.string.apply_upload_msg));
			}
		}).execute();
	}

	private void onUploadFailed() {
		// On failure the dialog closes here and onUploadComplete is not called.
		mProgressDialog.cancelDialog();
		TeamToast.getToast(mActivity).showToast(R.string.apply_upload_failed);
	}

	private void onAddPic() {
		if (takePhoto) {
			String[] items = mActivity.getResources().getStringArray(R.array.apply_pic_from);
			new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 opens the album; any other choice opens the camera.
					if (which == 0) {
						// Asks only for the room left: with maxPic 9 and 4 pictures, up to 5.
						mBitmapLogic.takePicMultiselect(mActivity, maxPic - mPicList.size());
					} else {
						mBitmapLogic.takePhoto(mActivity, BitmapLogic.Data_Takepic);
					}
				}
			}).show();
		} else {
			mBitmapLogic.takePicMultiselect(mActivity, maxPic - mPicList.size());
		}
	}

	private void onAddFile() {
		// Any type the user can open as a stream may be picked; the answer reaches
		// onActivityResult under Request_File.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		mActivity.startActivityForResult(intent, Request_File);
	}

	private class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.upload_file_add_text) {
				onAddFile();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The add cell always sits at position mPicList.size(); a click on a picture does
			// nothing.
			if (position == mPicList.size()) {
				onAddPic();
			}
		}
	}

	private class PicAdapter extends BaseAdapter {

		private boolean isShowAdd() {
			// The add cell is hidden once the grid is full or after onHideUpload.
			return isShowUpload && mPicList.size() < maxPic;
		}

		@Override
		public int getCount() {
			// For example, 3 pictures with maxPic 9 and the add cell allowed give 4 cells; 9
			// pictures give 9.
			return mPicList.size() + (isShowAdd() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// The adapter reads mPicList directly, so items and ids are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reused views are reset on every bind: delete visibility, click listener and image
			// all change with the position.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.gallery_apply_pic_item, null);
			}
			ImageView pic_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
			View delete_image = convertView.findViewById(R.id.pic_delete_image);
			if (position < mPicList.size()) {
				delete_image.setVisibility(View.VISIBLE);
				delete_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the picture at the position this cell was bound to, then
						// refreshes, which binds the cells again with current positions.
						mPicList.remove(position);
						updatePicShow();
					}
				});
				// The small url is a local path until the upload replaces it, and Glide loads
				// either; SOURCE caches the original data.
				Glide.with(mActivity).load(mPicList.get(position).getSmall_pic_url())
						.placeholder(R.drawable.pic_down_default).error(R.drawable.pic_down_default)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
			} else {
				delete_image.setVisibility(View.GONE);
				// Clearing any pending load on a reused view keeps a late picture from replacing
				// the add icon.
				Glide.clear(pic_image);
				pic_image.setImageResource(R.drawable.apply_add);
			}
			return convertView;
		}
	}
}

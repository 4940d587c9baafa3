package com.quadalix.cn.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.file.UpFileAsyncTask;

import java.util.HashMap;

import org.talbenor.data.TeamApplication;

/**
 * Uploads the file of a picture, voice or file message to the file server and then sends the
 * message with the urls: to its group (118) or to its staff (109). The reply marks it sent.
 * Downloads the voice of a received message; a finished download of a received voice or file is
 * told to the chats by org.crm.data.File.Action.
 */
public class NewFileAsyncLogic {

	/** Progress and failure of an upload, by the row id of its message. */
	public interface OnNewFileListener {
		void onProgress(long RowId, int offset, long len);

		void onFailed(long RowId);
	}

	private static NewFileAsyncLogic mInstance;

	private TeamApplication mApp;
	private NewJsonManager mJsonManager;
	private HashMap<Long, Integer> mOffsetMap = new HashMap<Long, Integer>();
	private HashMap<Long, UpFileAsyncTask> mTaskMap = new HashMap<Long, UpFileAsyncTask>();

	private NewFileAsyncLogic(Context context) {
		mApp = (TeamApplication) context.getApplicationContext();
		mJsonManager = new NewJsonManager(mApp);
	}

	public static synchronized NewFileAsyncLogic getInstance(Context context) {
		if (mInstance == null || mInstance.mApp != context.getApplicationContext()) {
			mInstance = new NewFileAsyncLogic(context);
		}
		return mInstance;
	}

	/** The percentage of the message's file sent so far (0 when it is not uploading). */
	public int getOffset(NewsItem item) {
		Integer offset = mOffsetMap.get(item.getRowId());
		return offset == null ? 0 : offset;
	}

	/** Starts the upload of the message's file unless it is already on its way. */
	public void onUpFile(final NewsItem item, final OnNewFileListener listener) {
		final long RowId = item.getRowId();
		if (mTaskMap.containsKey(RowId)) {
			return;
		}
		String[] paths;
		if (item.getType() == 20) {
			paths = new String[] { item.getSmall_pic(), item.getBig_pic() };
		} else {
			paths = new String[] { item.getContent() };
		}
		mOffsetMap.put(RowId, 0);
		UpFileAsyncTask task = new UpFileAsyncTask(mApp, paths, RowId, item.getType(), new UpFileAsyncTask.OnUpFileListener() {

			@Override
			public void onProgress(long RowId, String[] path, int offset, long len) {
				mOffsetMap.put(RowId, offset);
				listener.onProgress(RowId, offset, len);
			}

			@Override
			public void onFailed(long RowId, String[] path) {
				mTaskMap.remove(RowId);
				mOffsetMap.remove(RowId);
				item.setIsSend(2);
				mApp.getSQLiteHelper().updateNewsSend(mApp, RowId, 2);
				listener.onFailed(RowId);
			}

			@Override
			public void onComplete(long RowId, String[] path, String[] url) {
				mTaskMap.remove(RowId);
				mOffsetMap.remove(RowId);
				onSendMsg(item, url);
			}
		});
		mTaskMap.put(RowId, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onSendMsg(NewsItem item, String[] url) {
		String content = "";
		String small_pic = "";
		String big_pic = "";
		String file_name = "";
		String file_size = "";
		switch (item.getType()) {
		case 20:
			small_pic = url[0];
			big_pic = url[1];
			break;
		case 50:
			content = url[0];
			file_name = item.getTitle();
			file_size = String.valueOf(item.getFile_size());
			break;
		default:
			content = url[0];
			break;
		}
		byte[] data;
		if (item.getGroupId() != 0) {
			data = mJsonManager.getSendGroupChatMessageJson(item.getGroupId(), content, item.getType(), (int) item.getRowId(),
					item.getAudioTime(), 0.0, 0.0, small_pic, big_pic, file_name, file_size);
		} else {
			data = mJsonManager.getSendMessageJson(item.getStaffId(), content, item.getType(), (int) item.getRowId(),
					item.getAudioTime(), 0.0, 0.0, small_pic, big_pic, file_name, file_size);
		}
		mApp.getTcpManager().onAddSendData(true, data);
	}

	/** Fetches the voice of a received message to the device, where the player finds it. */
	public void onDownFile(final NewsItem item) {
		LocSignDownFileLoader.getInstance().execute(item.getContent(), new LocSignDownFileLoader.DownLoadCallBack() {
			@Override
			public void downLoadComplete(String tag, String path) {
				onSendDownFile(mApp, item.getRowId(), item.getAudioTime());
			}

			@Override
			public void downLoadFailed(String url) {
			}
		}, "");
	}

	/** The file of the message RowId is on the device; time is a voice's length in seconds. */
	public static void onSendDownFile(Context context, long RowId, int time) {
		Intent intent = new Intent("org.crm.data.File.Action");
		intent.putExtra("org.crm.data.JsonClient.audiotime", time);
		intent.putExtra("org.crm.data.JsonClient.RowId", RowId);
		context.sendBroadcast(intent);
	}

	/** Stops the upload of a message that is deleted. */
	public void onRemoveFile(NewsItem item) {
		UpFileAsyncTask task = mTaskMap.remove(item.getRowId());
		if (task != null) {
			task.cancel(true);
		}
		mOffsetMap.remove(item.getRowId());
	}
}

package com.quadalix.cn.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.cn.file.WordItem;
import com.quadalix.cn.news.recent.RecentNewsItem;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;

import java.io.File;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.FileLogic;

/**
 * Drives the chat with one staff (extra "StaffId"). As in the group chat, the list holds row ids
 * and a negative id is the time separator of the message with the matching positive id.
 */
public class StaffNewsLogic {

	private StaffNewsActivity mStaffNews;
	private StaffNewsReceiver mReceiver;
	private NewsData mNewsData;
	private TeamApplication mApplication;
	private ClipboardManager cmb;
	private NewJsonManager mJsonManager;
	private RecentNewsItem mRecentNewsItem;
	private FileLogic mFileLogic;
	private int StaffId;
	private String title;

	public StaffNewsLogic(StaffNewsActivity mStaffNews) {
		this.mStaffNews = mStaffNews;
		mNewsData = new NewsData();
		mApplication = (TeamApplication) mStaffNews.getApplication();
		mJsonManager = new NewJsonManager(mApplication);
		cmb = (ClipboardManager) mStaffNews.getSystemService(Context.CLIPBOARD_SERVICE);
		mFileLogic = new FileLogic();
	}

	protected void onRegisterReceiver() {
		mReceiver = new StaffNewsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.File.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mStaffNews.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mStaffNews.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		mStaffNews.unregisterReceiver(mReceiver);
	}

	protected void initData() {
		StaffId = mStaffNews.getIntent().getIntExtra("StaffId", 0);
		mNewsData.setStaffId(StaffId);
		if (StaffId == 10000) {
			title = mApplication.getString(R.string.administrator_text);
		} else if (StaffId == 10001) {
			title = mApplication.getString(R.string.nb_plus_msg_tips);
		} else {
			title = mApplication.getDepartData().getStaffMap(StaffId).getUserName();
		}
		mStaffNews.onShowTitle(title);

		mApplication.getSQLiteHelper().updateNewsRead(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), StaffId, 0);
		mRecentNewsItem = mApplication.getSQLiteHelper().queryRecentNewsItem(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), StaffId, 0);
		if (mRecentNewsItem != null) {
			mStaffNews.onSwitchSendAudio(mRecentNewsItem.getType() == 0, mRecentNewsItem.getSequence());
		} else {
			mStaffNews.onSwitchSendAudio(true, "");
		}
		onLoadNews();
	}

	private void onLoadNews() {
		mNewsData.clearNewsList();
		mApplication.getSQLiteHelper().queryNews(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), StaffId, 0, mNewsData, 0);
		onAddTimeRows();
		mStaffNews.onNotifyDataSetChanged();
		mStaffNews.onSetSelection(mNewsData.getNewsListSize());
	}

	/** Puts the time separators into a list just read from the store. */
	private void onAddTimeRows() {
		java.util.ArrayList<Long> rows = new java.util.ArrayList<Long>();
		for (int i = 0; i < mNewsData.getNewsListSize(); i++) {
			long RowId = mNewsData.getNewsListItem(i);
			if (RowId > 0) {
				rows.add(RowId);
			}
		}
		mNewsData.clearNewsList();
		for (long RowId : rows) {
			onAddMsgTime(mNewsData.getNewsMap(RowId));
			mNewsData.addNewsList(RowId);
		}
	}

	/** Older messages, in front of those shown. */
	protected void onRefresh() {
		if (!mNewsData.isQuery()) {
			int size = mNewsData.getNewsListSize();
			int count = 0;
			for (int i = 0; i < size; i++) {
				if (mNewsData.getNewsListItem(i) > 0) {
					count++;
				}
			}
			mApplication.getSQLiteHelper().queryNews(mApplication, mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), StaffId, 0, mNewsData, count);
			onAddTimeRows();
			mStaffNews.onNotifyDataSetChanged();
			mStaffNews.onSetSelection(mNewsData.getNewsListSize() - size);
		}
	}

	protected void onDestroy(boolean isSendAudio, String content) {
		mApplication.getSQLiteHelper().updateNewsRead(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), StaffId, 0);
		mApplication.getSQLiteHelper().updateRecentNewsKey(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), StaffId, 0, isSendAudio ? 0 : 1, content);
	}

	protected NewsData getNewsData() {
		return mNewsData;
	}

	/** Stores a new own message of the given type, unsent, and shows it. */
	private NewsItem onNewItem(int type, int time) {
		NewsItem item = new NewsItem();
		item.setStaffId(StaffId);
		item.setSendId(mApplication.getUserInfo().getUserId());
		item.setType(type);
		item.setTime(time);
		item.setIsRead(1);
		item.setIsSend(0);
		return item;
	}

	private void onInsertItem(NewsItem item) {
		long rowId = mApplication.getSQLiteHelper().insertNews(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), title, item);
		item.setRowId(rowId);
		mNewsData.putNewsMap(rowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(rowId);
		mStaffNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
	}

	protected void onSendMsg(String content) {
		NewsItem item = onNewItem(10, mApplication.getCurrSystermTime());
		item.setContent(content);
		item.setSequence(FaceInfo.getInstance(mStaffNews).replaceString(mStaffNews, content));
		onInsertItem(item);
		sendTextMsg(content, (int) item.getRowId());
	}

	protected void sendTextMsg(String content, int _id) {
		byte[] data = mJsonManager.getSendMessageJson(StaffId, content, 10, _id, 0, 0.0, 0.0, "", "", "", "");
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	protected void onSendPic(String[] path) {
		NewsItem item = onNewItem(20, mApplication.getCurrSystermTime());
		item.setSmall_pic(path[0]);
		item.setBig_pic(path[1]);
		onInsertItem(item);
		sendFileMsg(item);
	}

	protected void sendFileMsg(NewsItem item) {
		mStaffNews.onSendFileMsg(item);
	}

	protected void onSendAudio(String path, int time) {
		if (time >= 2) {
			NewsItem item = onNewItem(30, mApplication.getCurrSystermTime());
			item.setContent(path);
			item.setAudioTime(time);
			item.setAudioPaly(1);
			onInsertItem(item);
			sendFileMsg(item);
		} else {
			TeamToast.getToast(mStaffNews).showToast("录音不能低于1秒");
		}
	}

	protected void onSendLocation(double latitude, double longitude, String addressName) {
		NewsItem item = onNewItem(40, mApplication.getCurrSystermTime());
		item.setContent(addressName);
		item.setLatitude(latitude);
		item.setLongitude(longitude);
		onInsertItem(item);
		onSendLocationMsg((int) item.getRowId(), latitude, longitude, addressName);
	}

	protected void onSendLocationMsg(int RowId, double latitude, double longitude, String addressName) {
		byte[] data = mJsonManager.getSendMessageJson(StaffId, addressName, 40, RowId, 0, latitude, longitude, "", "", "", "");
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	/** A file sent to oneself is only stored, marked sent. */
	protected void onSendFile(WordItem mWordItem, int index) {
		if (new File(mWordItem.path).exists()) {
			NewsItem item = onNewItem(50, mApplication.getCurrSystermTime() + index);
			item.setContent(mWordItem.path);
			item.setTitle(mWordItem.name);
			item.setFile_size(mWordItem.size);
			item.setFile_type(mFileLogic.getFileType(mWordItem.name));
			onInsertItem(item);
			if (item.getStaffId() != item.getSendId()) {
				sendFileMsg(item);
			} else {
				item.setIsSend(1);
				mApplication.getSQLiteHelper().updateNewsSend(mApplication, item.getRowId(), 1);
				mStaffNews.onNotifyDataSetChanged();
			}
		}
	}

	protected void onFailed(ListView news_data_list, long RowId) {
		NewsItem item = mNewsData.getNewsMap(RowId);
		if (item.getType() == 50) {
			ProgressBar sendBar = (ProgressBar) news_data_list.findViewWithTag("File_probar_" + item.getContent() + "_" + item.getRowId());
			ImageView reSendImg = (ImageView) news_data_list.findViewWithTag("file_failed_" + item.getContent() + "_" + item.getRowId());
			TextView failed_text = (TextView) news_data_list.findViewWithTag("file_failed_text_" + item.getContent() + "_" + item.getRowId());
			if (sendBar != null && reSendImg != null && failed_text != null) {
				sendBar.setVisibility(View.INVISIBLE);
				reSendImg.setVisibility(View.VISIBLE);
				failed_text.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void onProgress(ListView news_data_list, long RowId, int offset, long len) {
		NewsItem item = mNewsData.getNewsMap(RowId);
		if (item.getType() == 50) {
			ProgressBar bar = (ProgressBar) news_data_list.findViewWithTag("File_probar_" + item.getContent() + "_" + item.getRowId());
			if (bar != null) {
				bar.setProgress(offset);
			}
		}
	}

	/** Reply 109: the message whose row id is the client flag was sent (or failed). */
	protected void onRevSendMessage(String json) {
		long RowId = mJsonManager.getJsonClientFlag(json);
		if (mNewsData.containsNewsList(RowId)) {
			NewsItem item = mNewsData.getNewsMap(RowId);
			item.setIsSend(mJsonManager.getJsonResult(json) < 20000 ? 1 : 2);
			mStaffNews.onNotifyDataSetChanged();
		}
	}

	/** Push 110: a message stored under RowId; shown when it is from this staff. */
	protected void onRevOnlineMessage(long RowId) {
		if (RowId <= 0 || mNewsData.containsNewsList(RowId)) {
			return;
		}
		NewsItem item = new NewsItem();
		mApplication.getSQLiteHelper().queryNewsItem(mApplication, RowId, item);
		if (item.getStaffId() != StaffId || item.getGroupId() != 0) {
			return;
		}
		item.setSequence(FaceInfo.getInstance(mStaffNews).replaceString(mStaffNews, item.getContent()));
		mNewsData.putNewsMap(RowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(RowId);
		mStaffNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
	}

	/** Reply 108: the messages kept while offline are stored; the list is read again. */
	protected void onRevOfflineMessageList() {
		onLoadNews();
	}

	protected void onRevDownFile(long RowId, int time) {
		if (mNewsData.containsNewsList(RowId)) {
			NewsItem item = mNewsData.getNewsMap(RowId);
			item.setAudioTime(time);
			item.setAudioPaly(0);
			mStaffNews.onNotifyDataSetChanged();
		}
	}

	protected void onItemLongClick(NewsItem item) {
		ListDialogData data = new ListDialogData();
		data.setTitle(title);
		if (item.getType() == 10) {
			data.addNameList(4);
		}
		data.addNameList(1);
		mStaffNews.onShowDialog(item.getRowId(), data);
	}

	protected void onListItemDialog(long RowId, int type, String title) {
		switch (type) {
		case 4:
			cmb.setText(mNewsData.getNewsMap(RowId).getSequence());
			break;
		case 5:
			if (!TextUtils.isEmpty(title)) {
				mStaffNews.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + title)));
			}
			break;
		case 6:
			if (!TextUtils.isEmpty(title)) {
				mStaffNews.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + title)));
			}
			break;
		case 7:
			cmb.setText(title);
			break;
		case 1:
			mStaffNews.onStopPlayer();
			mApplication.getSQLiteHelper().deleteNews(mApplication, RowId);
			NewsItem mNewsItem = mNewsData.getNewsMap(RowId);
			NewFileAsyncLogic.getInstance(mStaffNews).onRemoveFile(mNewsItem);
			if (mNewsItem.getType() == 20) {
				mApplication.getSQLiteHelper().deleteUrlToPic(mApplication, mApplication.getUserInfo().getTeamId(),
						mApplication.getUserInfo().getUserId(), mNewsItem.getSmall_pic());
			}
			int index = mNewsData.indexOfNewsListItem(RowId);
			if (index > 0) {
				mNewsData.removeNewsList(RowId);
				// a separator left without its message goes too
				long before = mNewsData.getNewsListItem(index - 1);
				if (before < 0 && (index == mNewsData.getNewsListSize() || mNewsData.getNewsListItem(index) < 0)) {
					mNewsData.removeNewsList(before);
				}
				mRecentNewsItem = mApplication.getSQLiteHelper().queryRecentNewsItem(mApplication,
						mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), StaffId, 0);
				if (mRecentNewsItem != null) {
					if (mNewsData.getNewsListSize() > 0) {
						long nRowId = mNewsData.getNewsListItem(mNewsData.getNewsListSize() - 1);
						mRecentNewsItem.setItem(mNewsData.getNewsMap(nRowId));
					} else {
						mRecentNewsItem.setItem(mNewsData.getNewsMap(0));
					}
					mApplication.getSQLiteHelper().updateRecentNews(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mRecentNewsItem, false);
				}
			}
			mStaffNews.onNotifyDataSetChanged();
			break;
		}
	}

	/** A separator goes before the first message and after a pause of more than five minutes. */
	private void onAddMsgTime(NewsItem item) {
		if (mNewsData.getNewsListSize() > 0) {
			long rowId = mNewsData.getNewsListItem(mNewsData.getNewsListSize() - 1);
			NewsItem mItem = mNewsData.getNewsMap(rowId);
			if ((item.getTime() - mItem.getTime()) <= 5 * 60) {
				return;
			}
		}
		NewsItem mNewsItem = mNewsData.getNewsMap(-item.getRowId());
		mNewsItem.setTime(item.getTime());
		mNewsItem.setType(1);
		mNewsData.addNewsList(-item.getRowId());
	}
}

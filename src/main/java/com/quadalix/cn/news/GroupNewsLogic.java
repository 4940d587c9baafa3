/*
 * Drives a group chat screen: it loads the group's stored messages into a NewsData of row ids and
 * items, creates outgoing text, picture, audio, location and file messages, and reacts to server
 * events passed in by GroupNewsReceiver. Each outgoing message is first inserted into the SQLite
 * store to get its row id. That id then keys the in-memory map, the display list and the client
 * flag sent over TCP, so send acknowledgements can find the row again. Before any row id is
 * appended, onAddMsgTime may append a time separator keyed by the negated row id. initData must
 * run first because it sets GroupId and title, which the other methods read.
 */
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

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.WordItem;
import com.quadalix.cn.group.GroupInfoActivity;
import com.quadalix.cn.news.recent.RecentNewsItem;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;

import java.io.File;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.FileLogic;

public class GroupNewsLogic {

	private GroupNewsActivity mGroupNews;
	private GroupNewsReceiver mReceiver;
	/**
	 * Holds the display order as a list of row ids plus the items by row id; negative ids in the
	 * list are time separator rows.
	 */
	private NewsData mNewsData;
	private TeamApplication mApplication;
	private ClipboardManager cmb;
	private TeamToast mToast;
	private NewJsonManager mJsonManager;
	private RecentNewsItem mRecentNewsItem;
	private FileLogic mFileLogic;
	/**
	 * Stays 0 until initData reads the intent extra; lookups, queries and the JSON group filters
	 * all compare against it.
	 */
	private int GroupId;
	/**
	 * Group name, or the intent's Title extra when that name is empty; passed to insertNews with
	 * each outgoing message.
	 */
	private String title ;
	
	public GroupNewsLogic(GroupNewsActivity mGroupNews) {
		this.mGroupNews = mGroupNews;
		mNewsData = new NewsData();
		mApplication = (TeamApplication)mGroupNews.getApplication();
		mJsonManager = new NewJsonManager(mApplication);
		cmb = (ClipboardManager)mGroupNews.getSystemService(Context.CLIPBOARD_SERVICE);	
		mToast = TeamToast.getToast(mGroupNews);
		mFileLogic = new FileLogic();
	}
	
	/**
	 * Shows the views when the group list still holds GroupId and hides them with GONE otherwise;
	 * rerun after membership and kick-out events.
	 */
	protected void onShowVisibility() {		
		if (mApplication.getGroupData().containsGroupList(GroupId)) {
			mGroupNews.onShowVisibility(View.VISIBLE);			
		}else {
			mGroupNews.onShowVisibility(View.GONE);			
		}
	}
	
	protected int getGroupId(){
		return GroupId;
	}
	
	/**
	 * Re-reads the group name and redraws the whole list, so a name changed elsewhere shows on
	 * return.
	 */
	protected void onRestart() {
		mGroupNews.onShowTitle(mApplication.getGroupData().getGroupMap(GroupId).getGroupName());
		mGroupNews.onNotifyDataSetChanged();
	}
	
	protected void updateTitle(String json,long RowId) {
		
		// Events for other groups arrive through the same broadcast and are ignored here.
		if(mJsonManager.getJsonGroupId(json) != GroupId){
			return ;
		}		
		title = mApplication.getGroupData().getGroupMap(GroupId).getGroupName();
		mGroupNews.onShowTitle(mApplication.getGroupData().getGroupMap(GroupId).getGroupName());
		
		// The item is filled from the database by row id and then appended like an incoming
		// message, so only the last list position is redrawn.
		NewsItem item = mNewsData.getNewsMap(RowId);
		mApplication.getSQLiteHelper().queryNewsItem(mApplication, RowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(RowId);
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);

	}
	
	protected void onRegisterReceiver() {
		mReceiver = new GroupNewsReceiver(this);
		
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.File.Action");
		
		// From API 33 the not-exported flag keeps broadcasts from other apps out; older releases
		// lack this overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mGroupNews.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mGroupNews.registerReceiver(mReceiver, filter);
		}
	}
	
	protected void onUnRegisterReceiver() {
		// Unregisters the receiver created by the latest onRegisterReceiver call, so the two calls
		// must be paired.
		mGroupNews.unregisterReceiver(mReceiver);
	}
	
	protected void onDestroy(boolean isSendAudio,String content) {
		// Marks the group's messages read, then stores the input state: key 0 when isSendAudio is
		// true, else 1, together with the draft content that initData restores.
		mApplication.getSQLiteHelper().updateNewsRead(mApplication, 
				mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), 0, GroupId);		
		mApplication.getSQLiteHelper().updateRecentNewsKey(mApplication, 
				mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), 0, GroupId,
				isSendAudio ? 0 : 1, content);	
	}
	
	protected void initData() {
		
		GroupId = mGroupNews.getIntent().getIntExtra("GroupId", 0);
		mApplication.getSQLiteHelper().updateNewsRead(mApplication, 
				mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), 0, GroupId);
		title = mApplication.getGroupData().getGroupMap(GroupId).getGroupName();
		
		if(TextUtils.isEmpty(title)){
			title = mGroupNews.getIntent().getStringExtra("Title");
		}
		mGroupNews.onShowTitle(title);
				
		mRecentNewsItem = mApplication.getSQLiteHelper().queryRecentNewsItem(mApplication, 
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), 0, GroupId);
		if(mRecentNewsItem != null){
			// Type 0 is the state onDestroy saves when isSendAudio was true; its sequence comes
			// back as the draft text.
			mGroupNews.onSwitchSendAudio(mRecentNewsItem.getType() == 0,
					mRecentNewsItem.getSequence());
		}else{
			mGroupNews.onSwitchSendAudio(true, "");
		}
	
		// The list is cleared first so queryNews starts at offset 0 and rows from an earlier load
		// are not kept.
		mNewsData.clearNewsList();
		mApplication.getSQLiteHelper().queryNews(mApplication, 
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), 
				0, GroupId, mNewsData, mNewsData.getNewsListSize());
		mGroupNews.onNotifyDataSetChanged();
		// Selecting the list size scrolls to the newest row.
		mGroupNews.onSetSelection(mNewsData.getNewsListSize());
		onShowVisibility();
	}
	
	protected void onRefresh() {
		// Skipped while isQuery is set, so loads cannot overlap.
		if (!mNewsData.isQuery()) {
			int size = mNewsData.getNewsListSize();
			
			mApplication.getSQLiteHelper().queryNews(mApplication, 
					mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), 
					0, GroupId, mNewsData, mNewsData.getNewsListSize());
			mGroupNews.onNotifyDataSetChanged();
			// Selects the number of rows added, e.g. 20 rows before and 35 after gives position
			// 15, keeping the earlier top row in view.
			mGroupNews.onSetSelection(mNewsData.getNewsListSize() - size);
		}
	}
	
	protected NewsData getNewsData() {
		return mNewsData;
	}

	protected void onGetToInfo() {
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			Intent intent = new Intent(mGroupNews,GroupInfoActivity.class);
			intent.putExtra("GroupId", GroupId);
			// Request code 1; non-members get a toast instead.
			mGroupNews.startActivityForResult(intent, 1);
		}else{
			mToast.showToast(R.string.leave_group_text);
		}
	}
	
	protected void onSendMsg(String content){
		NewsItem item = new NewsItem();
		item.setGroupId(GroupId);
		item.setSendId(mApplication.getUserInfo().getUserId());
		item.setType(10);
		item.setContent(content);		
		// Sequence holds the face-replaced text, which the copy action in onListItemDialog uses
		// instead of the raw content.
		item.setSequence(FaceInfo.getInstance(mGroupNews).replaceString(mGroupNews, content));
		item.setTime(mApplication.getCurrSystermTime());
		item.setIsRead(1);
		
		// Non-members still get a local row with send state 2, and the send methods check
		// membership again and transmit nothing.
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			item.setIsSend(0);
		}else{
			item.setIsSend(2);
		}
		
		// Inserting first yields the row id, which must be set on the item before onAddMsgTime so
		// its separator key is the negated id.
		long rowId = mApplication.getSQLiteHelper().insertNews(mApplication, 
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), title, item);
		item.setRowId(rowId);
		mNewsData.putNewsMap(rowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(rowId);
		
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize()-1);
		
		// The row id is cast to int and sent as the client flag that onRevSendGroupChatMessage
		// uses to find this item.
		sendTextMsg(content,(int)item.getRowId());
	}
	
	protected void sendTextMsg(String content,int _id) {
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			byte[] data =mJsonManager.getSendGroupChatMessageJson(GroupId,content, 
								10, _id, 0, 0.0, 0.0, "", "","","");
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}
	
	protected void onSendPic(String[] path) {
		NewsItem item = new NewsItem();
		item.setGroupId(GroupId);
		item.setSendId(mApplication.getUserInfo().getUserId());
		item.setType(20);
		// Expects path[0] as the small picture and path[1] as the large one; a shorter array
		// throws.
		item.setSmall_pic(path[0]);
		item.setBig_pic(path[1]);
		item.setTime(mApplication.getCurrSystermTime());
		item.setIsRead(1);
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			item.setIsSend(0);
		}else{
			item.setIsSend(2);
		}
		long rowId = mApplication.getSQLiteHelper().insertNews(mApplication, 
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(),
				title, item);
		item.setRowId(rowId);
		mNewsData.putNewsMap(rowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(rowId);
		
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
		
		sendFileMsg(item);
	}

	protected void sendFileMsg(NewsItem item) {
		// Picture, audio and file uploads go through the activity, and only for members.
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			mGroupNews.onSendFileMsg(item);
		}
	}

	protected void onSendAudio(String path,int time) {
		// Recordings shorter than 2 time units are not stored; a toast is shown instead.
		if(time >= 2){
			NewsItem item = new NewsItem();
			item.setGroupId(GroupId);
			item.setSendId(mApplication.getUserInfo().getUserId());
			item.setType(30);
			item.setContent(path);
			item.setAudioTime(time);
			item.setAudioPaly(1);
			item.setTime(mApplication.getCurrSystermTime());
			item.setIsRead(1);
			if(mApplication.getGroupData().containsGroupList(GroupId)){
				item.setIsSend(0);
			}else{
				item.setIsSend(2);
			}
			long rowId = mApplication.getSQLiteHelper().insertNews(mApplication,
					mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), 
					title, item);
			item.setRowId(rowId);
			mNewsData.putNewsMap(rowId, item);
			onAddMsgTime(item);
			mNewsData.addNewsList(rowId);
			
			mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
			
			sendFileMsg(item);
		}else{
			TeamToast.getToast(mGroupNews).showToast("录音不能低于1秒");
		}
	}

	protected void onSendLocation(double latitude,double longitude,String addressName) {
		NewsItem item = new NewsItem();
		item.setGroupId(GroupId);
		item.setSendId(mApplication.getUserInfo().getUserId());
		item.setType(40);
		item.setContent(addressName);
		item.setLatitude(latitude);
		item.setLongitude(longitude);
		item.setTime(mApplication.getCurrSystermTime());
		item.setIsRead(1);
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			item.setIsSend(0);
		}else{
			item.setIsSend(2);
		}
		long rowId = mApplication.getSQLiteHelper().insertNews(mApplication,
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(),
				title, item);
		item.setRowId(rowId);
		mNewsData.putNewsMap(rowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(rowId);
		onSendLocationMsg((int)item.getRowId(),latitude,longitude,addressName);
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
	}

	protected void onSendFile(WordItem mWordItem,int index) {
		File mFile = new File(mWordItem.path);
		// A path with no file on disk is skipped without a message.
		if(mFile.exists()){
			NewsItem item = new NewsItem();
			item.setGroupId(GroupId);
			item.setSendId(mApplication.getUserInfo().getUserId());
			item.setType(50);
			item.setContent(mWordItem.path);
			item.setTitle(mWordItem.name);
			item.setFile_size(mWordItem.size);
			item.setFile_type(mFileLogic.getFileType(mWordItem.name));
			// Adding index gives files sent in one batch increasing times, e.g. base 1000 with
			// indexes 0, 1, 2 gives 1000, 1001, 1002.
			item.setTime(mApplication.getCurrSystermTime() + index);
			item.setIsRead(1);
			if(mApplication.getGroupData().containsGroupList(GroupId)){
				item.setIsSend(0);
			}else{
				item.setIsSend(2);
			}

			long rowId = mApplication.getSQLiteHelper().insertNews(mApplication,
					mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), 
					title, item);
			item.setRowId(rowId);
			mNewsData.putNewsMap(rowId, item);
			onAddMsgTime(item);
			mNewsData.addNewsList(rowId);
			
			sendFileMsg(item);
			mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
		}
	}
	
	protected void onSendLocationMsg(int RowId,double latitude,
			double longitude, String addressName) {
		if(mApplication.getGroupData().containsGroupList(GroupId)){
			byte[] data =mJsonManager.getSendGroupChatMessageJson(GroupId,addressName, 
					40, RowId, 0, latitude, longitude, "", "","","");
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}
		
	protected void onFailed(ListView news_data_list,long RowId) {
		NewsItem item = mNewsData.getNewsMap(RowId);
		// Only file rows (type 50) have these views; each tag joins a prefix, the file path and
		// the row id.
		if(item.getType() == 50){
			ProgressBar sendBar = (ProgressBar)news_data_list.findViewWithTag("File_probar_" + 
					item.getContent()+"_"+item.getRowId());
			ImageView reSendImg = 	(ImageView)news_data_list.findViewWithTag("file_failed_" + 
					item.getContent()+"_"+item.getRowId());
			TextView failed_text = (TextView)news_data_list.findViewWithTag("file_failed_text_" + 
					item.getContent()+"_"+item.getRowId());
			// findViewWithTag returns null when the row is not among the list's current child
			// views, and then nothing changes.
			if(sendBar != null && reSendImg != null && failed_text != null){
				sendBar.setVisibility(View.INVISIBLE);
				reSendImg.setVisibility(View.VISIBLE);
				failed_text.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onProgress(ListView news_data_list,long RowId,int offset,long len) {
		NewsItem item = mNewsData.getNewsMap(RowId);
		if(item.getType() == 50){
			ProgressBar item_sending_probar = (ProgressBar)news_data_list.findViewWithTag("File_probar_" + 
					item.getContent()+"_"+item.getRowId());
			if(item_sending_probar != null){
				// Only the on-screen bar for that row is moved, directly to offset.
				item_sending_probar.setProgress(offset);
			}
		}
	}
	
	protected void onRevOnlineGroupMessage(String json,long RowId) {
		if(mJsonManager.getJsonGroupId(json) != GroupId){
			return ;
		}
		
		NewsItem item = mNewsData.getNewsMap(RowId);
		mApplication.getSQLiteHelper().queryNewsItem(mApplication, RowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(RowId);
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
	}
	
	protected void onRevGroupChatInfoChanged(String json,long RowId) {
		if(mJsonManager.getJsonGroupId(json) != GroupId){
			return ;
		}
		
		NewsItem item = mNewsData.getNewsMap(RowId);
		mApplication.getSQLiteHelper().queryNewsItem(mApplication, RowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(RowId);
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
		onShowVisibility();
	}
	
	protected void onRevKickOutGroupChanged(String json,long RowId) {
		if(mJsonManager.getJsonGroupId(json) != GroupId){
			return ;
		}
		
		NewsItem item = mNewsData.getNewsMap(RowId);
		mApplication.getSQLiteHelper().queryNewsItem(mApplication, RowId, item);
		onAddMsgTime(item);
		mNewsData.addNewsList(RowId);
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
		onShowVisibility();
	}
	
	protected void onRevGetHandleGroupChatLogList(String json) {
		mGroupNews.onNotifyDataChanged(mNewsData.getNewsListSize() - 1);
	}
	
	protected void onRevSendGroupChatMessage(String json) {
		// The client flag carries the row id sent with the message.
		long RowId = mJsonManager.getJsonClientFlag(json);
		if(mNewsData.containsNewsList(RowId)){
			NewsItem item = mNewsData.getNewsMap(RowId);
			// Results below 20000 set state 1; any other result sets state 2, the same state
			// non-members' rows get.
			if(mJsonManager.getJsonResult(json) < 20000){
				item.setIsSend(1);
			}else {
				item.setIsSend(2);
			}
			mGroupNews.onNotifyDataSetChanged();
		}
	}
	
	protected void onRevDownFile(long RowId,int time) {
		// Only rows loaded in this screen are updated.
		if(mNewsData.containsNewsList(RowId)){
			NewsItem item = mNewsData.getNewsMap(RowId);
			item.setAudioTime(time);
			item.setAudioPaly(0);
			mGroupNews.onNotifyDataSetChanged();	
		}
	}
	
	protected void onItemLongClick(NewsItem item) {
		ListDialogData data = new ListDialogData();
		// The dialog title is the sender's user name from the staff map.
		StaffItem mStaffItem = mApplication.getDepartData().getStaffMap(item.getSendId());
		data.setTitle(mStaffItem.getUserName());
		// Option 4 (copy) is offered only for text rows, option 1 (delete) for all, matching the
		// cases onListItemDialog handles.
		if(item.getType() == 10 ){
			data.addNameList(4);
		}
		data.addNameList(1);
		mGroupNews.onShowDialog(item.getRowId(), data);
	}
	
	protected void onListItemDialog(long RowId, int type, String title) {
		switch (type) {
		case 4:
			cmb.setText(mNewsData.getNewsMap(RowId).getSequence());
			break;
		// Cases 5 and 6 use the title argument as the phone number; an empty value does nothing.
		case 5:	
			if(!TextUtils.isEmpty(title)){
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+title));
				mGroupNews.startActivity(intent);
			}		
			break;	
		case 6:	
			if(!TextUtils.isEmpty(title)){
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+title));
				mGroupNews.startActivity(intent);
			}	
			break;	
		case 7:
			cmb.setText(title);
			break;
		case 1:
			// Playback is stopped before the row and its file are removed.
			mGroupNews.onStopPlayer();
			
			mApplication.getSQLiteHelper().deleteNews(mApplication,RowId);
			NewsItem mNewsItem = mNewsData.getNewsMap(RowId);
			NewFileAsyncLogic.getInstance(mGroupNews).onRemoveFile(mNewsItem);
			if(mNewsItem.getType() == 20){
				mApplication.getSQLiteHelper().deleteUrlToPic(mApplication, 
						mApplication.getUserInfo().getTeamId(), 
						mApplication.getUserInfo().getUserId(), 
						mNewsItem.getSmall_pic());
			}
			
			int index = mNewsData.indexOfNewsListItem(RowId);
			// An index of 0 or less skips the list cleanup and recent-item update, although the
			// database row is already deleted.
			if(index > 0){
				mNewsData.removeNewsList(RowId);
				// drop a time separator (negative row id) left without a message after it
				if(index == mNewsData.getNewsListSize()){
					// When the deleted row was last, the entry before it is dropped if it is a
					// separator.
					long lRowId = mNewsData.getNewsListItem(index-1);
					if(lRowId < 0){
						mNewsData.removeNewsList(lRowId);
					}
				}else{
					// Trace: list [-5, 5, -9, 9], deleting 5 at index 1 gives [-5, -9, 9]; index 1
					// now holds -9 and index 0 holds -5, so -5 is removed.
					if(mNewsData.getNewsListItem(index) < 0){
						long tRowId = mNewsData.getNewsListItem(index-1);
						if(tRowId < 0){
							mNewsData.removeNewsList(tRowId);
						}
					}
				}
				
				mRecentNewsItem = mApplication.getSQLiteHelper().queryRecentNewsItem(mApplication, 
						mApplication.getUserInfo().getTeamId(),
						mApplication.getUserInfo().getUserId(), 0, GroupId);
				if(mRecentNewsItem != null){
					if(mNewsData.getNewsListSize() > 0){
						// The recent-chat entry is pointed at the last remaining list entry, which
						// may be a separator.
						long nRowId = mNewsData.getNewsListItem(mNewsData.getNewsListSize() - 1);
						NewsItem item = mNewsData.getNewsMap(nRowId);
						mRecentNewsItem.setItem(item);
					}else{
						// With an empty list, the entry for row id 0 is used.
						mRecentNewsItem.setItem(mNewsData.getNewsMap(0));
					}
					mApplication.getSQLiteHelper().updateRecentNews(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mRecentNewsItem, false);
				}
			}
			mGroupNews.onNotifyDataSetChanged();
			break;	
		}
	}
	
	// inserts a time separator row (negative row id) before the item when more than five minutes have passed
	protected void onAddMsgTime(NewsItem item) {
		// Callers run this before appending the item's own id, so the last list entry is the
		// previous message or separator.
		if(mNewsData.getNewsListSize() > 0){
			long rowId = mNewsData.getNewsListItem(mNewsData.getNewsListSize() - 1);
			NewsItem mItem = mNewsData.getNewsMap(rowId);
			// Example: previous time 1000 and new time 1301 differ by 301, more than 300, so a
			// separator is added; 1300 adds none.
			if((item.getTime()-mItem.getTime()) > 5*60){
				NewsItem mNewsItem = mNewsData.getNewsMap(-item.getRowId());
				mNewsItem.setTime(item.getTime());
				mNewsItem.setType(1);
				mNewsData.addNewsList(-item.getRowId());
			}
		}else{
			// The first row of an empty list always gets a separator.
			NewsItem mNewsItem = mNewsData.getNewsMap(-item.getRowId());
			mNewsItem.setTime(item.getTime());
			mNewsItem.setType(1);
			mNewsData.addNewsList(-item.getRowId());
		}
	}
}

/*
 * Runs the chat screen for a subclass that owns the message logic. One ChatListener turns user
 * actions into the abstract onLogic hooks, and the subclass calls the protected methods back to
 * set the title, refresh rows or switch the input. Picker, camera and location results arrive in
 * onActivityResult, which reads or copies the content before handing it on. Uploads go through the
 * shared NewFileAsyncLogic, and recording and playback go through AudioMedia. The adapter is
 * requested inside onCreate, so the subclass must be ready to build it then.
 */
package com.quadalix.cn.news;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.file.WordItem;
import com.quadalix.cn.location.LocationActivity;
import com.quadalix.cn.location.LocationItem;
import com.quadalix.cn.location.LocationLogic;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.crm.R;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.talbenor.log.TeamToast;
import org.talbenor.logic.FileLogic;
import org.talbenor.system.AndroidSystem;

/**
 * The screen shared by the one-to-one and the group chat: the message list (pull down for older
 * messages), the text or hold-to-talk input, and the picture, camera, location and file actions.
 * The subclass binds it to its logic.
 */
abstract class ChatActivity extends MyActivity {

	/**
	 * Request codes matched in onActivityResult; picture and camera results use BitmapLogic's own
	 * codes instead.
	 */
	private static final int REQUEST_FILE = 3;
	/**
	 * Used only to ask for the microphone permission from the hold-to-talk button.
	 */
	private static final int REQUEST_AUDIO = 4;
	private static final int REQUEST_LOCATION = 5;

	protected CustomListView news_data_list;
	private TextView title_text;
	private ImageView info_image;
	private ImageView switch_image;
	private EditText send_edit;
	private TextView audio_text;
	private TextView send_text;
	private View more_layout;

	private BaseAdapter mAdapter;
	private AudioMedia mAudioMedia;
	private LongClickDialog mLongClickDialog;
	private BitmapLogic mBitmapLogic;
	/**
	 * True while the hold-to-talk button replaces the text box; passed to the subclass at destroy
	 * time so it knows which mode was last used.
	 */
	private boolean isAudio;

	/**
	 * Called from onCreate before any subclass code after super.onCreate has run, so whatever the
	 * adapter needs must already exist.
	 */
	protected abstract BaseAdapter onCreateAdapter(ListView listView);

	protected abstract void onLogicSendMsg(String content);

	protected abstract void onLogicSendPic(String[] path);

	protected abstract void onLogicSendAudio(String path, int time);

	protected abstract void onLogicSendLocation(double latitude, double longitude, String addressName);

	protected abstract void onLogicSendFile(WordItem item, int index);

	protected abstract void onLogicRefresh();

	protected abstract void onLogicListItemDialog(long RowId, int type, String title);

	/**
	 * offset is the percentage sent so far, as NewFileAsyncLogic records it.
	 */
	protected abstract void onLogicProgress(ListView listView, long RowId, int offset, long len);

	protected abstract void onLogicFailed(ListView listView, long RowId);

	protected abstract void onLogicDestroy(boolean isSendAudio, String content);

	protected abstract void onClickInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_chat);
		ChatListener listener = new ChatListener();
		title_text = (TextView) findViewById(R.id.title_text);
		info_image = (ImageView) findViewById(R.id.info_image);
		news_data_list = (CustomListView) findViewById(R.id.news_data_list);
		switch_image = (ImageView) findViewById(R.id.switch_image);
		send_edit = (EditText) findViewById(R.id.send_edit);
		audio_text = (TextView) findViewById(R.id.audio_text);
		send_text = (TextView) findViewById(R.id.send_text);
		more_layout = findViewById(R.id.more_layout);

		findViewById(R.id.back_image).setOnClickListener(listener);
		info_image.setOnClickListener(listener);
		switch_image.setOnClickListener(listener);
		send_text.setOnClickListener(listener);
		findViewById(R.id.more_image).setOnClickListener(listener);
		findViewById(R.id.pic_text).setOnClickListener(listener);
		findViewById(R.id.camera_text).setOnClickListener(listener);
		findViewById(R.id.location_text).setOnClickListener(listener);
		findViewById(R.id.file_text).setOnClickListener(listener);
		audio_text.setOnTouchListener(listener);
		news_data_list.setOnRefreshListner(listener);

		mAudioMedia = new AudioMedia(this, news_data_list, findViewById(R.id.record_layout), listener);
		mLongClickDialog = new LongClickDialog(this, listener);
		mBitmapLogic = new BitmapLogic();
		mAdapter = onCreateAdapter(news_data_list);
		news_data_list.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// AudioMedia is released first; the subclass then receives the current input mode and
		// whatever text is left in the box.
		mAudioMedia.onDestroy();
		onLogicDestroy(isAudio, send_edit.getText().toString());
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mAudioMedia.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, camera or location screen returns here, so nothing is sent.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == BitmapLogic.Data_Ablum) {
			String[] path = mBitmapLogic.onResultAblumToPic(this, data);
			if (path != null) {
				onLogicSendPic(path);
			}
		} else if (requestCode == BitmapLogic.Data_Takepic) {
			// The camera result is read from the temporary picture file, not from data.
			String[] path = mBitmapLogic.onResultToPic(this, FileLogic.PIC_FILE_TEMP);
			if (path != null) {
				onLogicSendPic(path);
			}
		} else if (requestCode == REQUEST_FILE && data != null && data.getData() != null) {
			// A failed copy yields null, and then nothing is sent.
			WordItem item = onCopyFile(data.getData());
			if (item != null) {
				onLogicSendFile(item, 0);
			}
		} else if (requestCode == REQUEST_LOCATION) {
			LocationItem item = data.getParcelableExtra(LocationLogic.ITEM);
			onLogicSendLocation(item.getLatitude(), item.getLongitude(), item.getAddress());
		}
	}

	/** Copies a picked document into the app's cache, where the upload can read it. */
	private WordItem onCopyFile(Uri uri) {
		String name = "file";
		Cursor c = getContentResolver().query(uri, null, null, null, null);
		if (c != null) {
			try {
				int index = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (c.moveToFirst() && index >= 0) {
					name = c.getString(index);
				}
			} finally {
				c.close();
			}
		}
		try {
			// Each copy gets its own folder named by the current time, so two picked files with
			// the same name do not overwrite each other unless both are picked in the same
			// millisecond.
			File dir = new File(getCacheDir(), "send_file/" + System.currentTimeMillis());
			dir.mkdirs();
			// Keeps only the last path segment of the display name, so "a/b.pdf" becomes "b.pdf"
			// and the file stays inside dir.
			name = new File(name).getName();
			File file = new File(dir, name);
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
			WordItem item = new WordItem();
			item.path = file.getPath();
			item.name = name;
			item.size = file.length();
			return item;
		} catch (Exception e) {
			// Any exception while opening, reading or writing shows one toast and returns null.
			TeamToast.getToast(this).showToast(R.string.news_file_failed);
			return null;
		}
	}

	protected void onShowTitle(String title) {
		title_text.setText(title);
	}

	/** The info button of the title bar. */
	protected void onShowVisibility(int visibility) {
		info_image.setVisibility(visibility);
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/** Refreshes and shows the row at position (the list's head is row 0). */
	protected void onNotifyDataChanged(int position) {
		mAdapter.notifyDataSetChanged();
		// Example: position 4 selects list row 5, because the head row shifts every data row down
		// by one.
		news_data_list.setSelection(position + 1);
	}

	protected void onSetSelection(int position) {
		news_data_list.setSelection(position);
	}

	/** audioMode shows the hold-to-talk button instead of the text box; draft fills the box. */
	protected void onSwitchSendAudio(boolean audioMode, CharSequence draft) {
		isAudio = audioMode;
		send_edit.setText(draft);
		send_edit.setSelection(send_edit.getText().length());
		onShowInputMode();
	}

	private void onShowInputMode() {
		if (isAudio) {
			send_edit.setVisibility(View.GONE);
			send_text.setVisibility(View.GONE);
			audio_text.setVisibility(View.VISIBLE);
			switch_image.setImageResource(R.drawable.chat_keyboard);
			// The keyboard is hidden in audio mode but is not shown again when switching back;
			// onAddSendText is what shows it.
			AndroidSystem.getInstance().onHideInputKeyboard(this, send_edit);
		} else {
			send_edit.setVisibility(View.VISIBLE);
			send_text.setVisibility(View.VISIBLE);
			audio_text.setVisibility(View.GONE);
			switch_image.setImageResource(R.drawable.chat_voice);
		}
	}

	protected void onAddSendText(String text) {
		// The text box is hidden in audio mode, so typing mode is restored before inserting.
		if (isAudio) {
			isAudio = false;
			onShowInputMode();
		}
		// Inserts at the cursor rather than appending, so the text lands where the user is typing.
		send_edit.getText().insert(send_edit.getSelectionStart(), text);
		send_edit.requestFocus();
		AndroidSystem.getInstance().onShowInputKeyboard(this, send_edit);
	}

	/** Uploads the file of a picture, voice or file message and then sends it. */
	protected void onSendFileMsg(NewsItem item) {
		// NewFileAsyncLogic ignores a second call for a row id whose upload is still running. On
		// failure it sets the message's send state to 2, both in memory and in the database,
		// before this listener runs, so the adapter refresh below shows that state.
		NewFileAsyncLogic.getInstance(this).onUpFile(item, new NewFileAsyncLogic.OnNewFileListener() {
			@Override
			public void onProgress(long RowId, int offset, long len) {
				onLogicProgress(news_data_list, RowId, offset, len);
			}

			@Override
			public void onFailed(long RowId) {
				onLogicFailed(news_data_list, RowId);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void onShowDialog(long RowId, ListDialogData data) {
		mLongClickDialog.onShowDialog(RowId, data);
	}

	/** Offers to call, text or copy a number found in a message. */
	protected void onClickPhoneNumber(String number, long RowId) {
		ListDialogData data = new ListDialogData();
		data.setTitle(number);
		data.addNameList(5);
		data.addNameList(6);
		data.addNameList(7);
		mLongClickDialog.onShowDialog(RowId, data);
	}

	protected void onClickEmial(String email) {
		// If no app can handle the mail intent, the exception is swallowed and nothing happens.
		try {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
		} catch (Exception e) {
		}
	}

	protected void onClickWebsite(String web) {
		String url = web.startsWith("http") ? web : "http://" + web;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
	}

	protected void onStopPlayer() {
		mAudioMedia.stopPlayer();
	}

	/** Plays a voice message; one not on the device yet is downloaded first. */
	protected void onStartPlayer(final String path, int position) {
		// The list position becomes the player's tag, and the download hands it back as the tag of
		// its callback.
		final String suffix = String.valueOf(position);
		// A voice already on the device plays at once, without a download.
		if (new File(path).exists()) {
			mAudioMedia.startPlayer(path, suffix);
			return;
		}
		LocSignDownFileLoader.getInstance().execute(path, new LocSignDownFileLoader.DownLoadCallBack() {
			@Override
			public void downLoadComplete(String tag, String file) {
				mAudioMedia.startPlayer(file, tag);
			}

			@Override
			public void downLoadFailed(String url) {
				TeamToast.getToast(ChatActivity.this).showToast(R.string.news_audio_failed);
			}
		}, suffix);
	}

	/**
	 * An inner, non-static class, so it can flip isAudio and call the activity's hooks directly.
	 */
	class ChatListener implements View.OnClickListener, View.OnTouchListener, OnRefreshListner,
			LongClickDialog.OnListItemDialogListener, AudioMedia.OnRecordListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.info_image:
				onClickInfo();
				break;
			case R.id.switch_image:
				isAudio = !isAudio;
				onShowInputMode();
				break;
			case R.id.send_text:
				String content = send_edit.getText().toString();
				// Text of only whitespace is not sent, but accepted text is sent untrimmed; the
				// box is cleared only after a send.
				if (!TextUtils.isEmpty(content.trim())) {
					onLogicSendMsg(content);
					send_edit.setText("");
				}
				break;
			case R.id.more_image:
				more_layout.setVisibility(more_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.pic_text:
				more_layout.setVisibility(View.GONE);
				mBitmapLogic.takePicture(ChatActivity.this, BitmapLogic.Data_Ablum);
				break;
			case R.id.camera_text:
				more_layout.setVisibility(View.GONE);
				mBitmapLogic.takePhoto(ChatActivity.this, BitmapLogic.Data_Takepic);
				break;
			case R.id.location_text:
				more_layout.setVisibility(View.GONE);
				startActivityForResult(new Intent(ChatActivity.this, LocationActivity.class), REQUEST_LOCATION);
				break;
			case R.id.file_text:
				more_layout.setVisibility(View.GONE);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any type may be picked; CATEGORY_OPENABLE limits the choice to content that can
				// be opened as a stream, which onCopyFile needs.
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(intent, REQUEST_FILE);
				} catch (Exception e) {
				}
				break;
			}
		}

		/** Hold to talk: recording runs while the button is pressed. */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Before Android 6 the permission is granted at install, so the runtime check runs
				// only on newer versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					// The press is consumed without recording; the user must press again once the
					// permission is granted.
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_AUDIO);
					return true;
				}
				onStopPlayer();
				v.setPressed(true);
				mAudioMedia.startRecord();
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// Releasing stops the recording, while ACTION_CANCEL, sent when the system takes
				// the gesture away, calls cancelRecord instead.
				mAudioMedia.stopRecord();
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				mAudioMedia.cancelRecord();
				break;
			}
			// Returning true for ACTION_DOWN is what makes the view deliver the later UP and
			// CANCEL events here.
			return true;
		}

		@Override
		public void onRecordFinished(String path, int secs) {
			onLogicSendAudio(path, secs);
		}

		@Override
		public void onHeadLoading(boolean pullDown) {
			onLogicRefresh();
			// The pull indicator is closed as soon as the subclass's refresh returns.
			news_data_list.onRefreshComplete();
		}

		@Override
		public void onFootLoading() {
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}

		@Override
		public void onListItemDialog(long RowId, int type, String title) {
			onLogicListItemDialog(RowId, type, title);
		}
	}
}

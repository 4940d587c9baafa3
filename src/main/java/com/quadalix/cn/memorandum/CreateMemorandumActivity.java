/*
 * Lets the user write a new memo or change a stored one, then sends it and waits for the reply.
 * onCreate copies the stored MemorandumItem named by the "rowId" extra, if there is one, into a
 * fresh mItem. It then fills the fields, adds a tappable chip for each label in use and registers
 * MyReceiver. Reminder and place edits change mItem at once, but the label and content are read
 * from the text fields only in onSave. onSave queues the packet and sets isSaving; MyReceiver
 * passes the 169 or 174 reply to onRevSave, which stores the memo and closes the screen only on
 * success.
 */
package com.quadalix.cn.memorandum;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadalix.MyActivity;
import com.quadalix.cn.location.LocationActivity;
import com.quadalix.cn.location.LocationItem;
import com.quadalix.crm.R;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Writes a new memo, or edits the one of extra "rowId": label, content, reminder and place. A save
 * is sent as 169 (new) or 174 (edit); when it succeeds the result is 2561.
 */
public class CreateMemorandumActivity extends MyActivity implements View.OnClickListener {

	private TeamApplication mApp;
	private MemorandumJsonManager mJsonManager;
	private MemorandumDateLogic mDateLogic;
	private MemorandumItem mItem;
	private MyReceiver mReceiver;
	/**
	 * Set by onSave and cleared by the first save reply. It blocks repeat saves while one is
	 * pending and makes onRevSave ignore save replies this screen did not ask for.
	 */
	private boolean isSaving;

	private EditText lebel_edit, content_edit;
	private TextView remind_text, location_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_memorandum);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new MemorandumJsonManager(this);
		mDateLogic = new MemorandumDateLogic(this);

		// The copy leaves the stored memo untouched until a save succeeds and putMemorandum
		// replaces it. Without the extra the id is 0, and when nothing is stored under it the
		// screen writes a new memo.
		mItem = new MemorandumItem();
		long rowId = getIntent().getLongExtra("rowId", 0);
		MemorandumItem old = MemorandumData.getIntence().getmMemorandumMap(rowId);
		if (old != null) {
			mItem.setRowId(old.getRowId());
			mItem.setLebel(old.getLebel());
			mItem.setContent(old.getContent());
			mItem.setIsRemind(old.getIsRemind());
			mItem.setNoticeTime(old.getNoticeTime());
			mItem.setLocation(old.getLocation());
			mItem.setLongitude(old.getLongitude());
			mItem.setLatitude(old.getLatitude());
			// Adds the same picture entries to mItem's own list rather than sharing the old list
			// object.
			mItem.getImageUrls().addAll(old.getImageUrls());
			((TextView) findViewById(R.id.title_text)).setText(R.string.work_memo_edit_title);
		}

		lebel_edit = (EditText) findViewById(R.id.lebel_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		remind_text = (TextView) findViewById(R.id.remind_text);
		location_text = (TextView) findViewById(R.id.location_text);
		lebel_edit.setText(mItem.getLebel());
		content_edit.setText(mItem.getContent());
		onShowRemind();
		onShowLocation();

		LinearLayout lebel_layout = (LinearLayout) findViewById(R.id.lebel_layout);
		// Labels come from getLebelList: trimmed, non-empty and each listed once. Tapping a chip
		// replaces the label text with that label.
		for (final String lebel : MemorandumData.getIntence().getLebelList()) {
			TextView view = (TextView) View.inflate(this, R.layout.item_memorandum_lebel, null);
			view.setText(lebel);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lebel_edit.setText(lebel);
				}
			});
			lebel_layout.addView(view);
		}

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.save_text).setOnClickListener(this);
		findViewById(R.id.remind_clear_text).setOnClickListener(this);
		remind_text.setOnClickListener(this);
		location_text.setOnClickListener(this);

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.Location.Action");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a reply that arrives after this is no longer
		// seen.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.save_text:
			onSave();
			break;
		case R.id.remind_text:
			onPickRemind();
			break;
		case R.id.remind_clear_text:
			// Clearing sets both the flag and the time to 0, which onShowRemind then shows as no
			// reminder.
			mItem.setIsRemind(0);
			mItem.setNoticeTime(0);
			onShowRemind();
			break;
		case R.id.location_text:
			// The chosen place comes back as a Location.Action broadcast, which MyReceiver
			// handles.
			startActivity(new Intent(this, LocationActivity.class));
			break;
		}
	}

	private void onShowRemind() {
		// A reminder shows only when the flag is set and the time is positive; for example,
		// isRemind 1 with noticeTime 0 still reads as none.
		if (mItem.getIsRemind() != 0 && mItem.getNoticeTime() > 0) {
			remind_text.setText(mDateLogic.getRemindTime(mItem.getNoticeTime()));
			findViewById(R.id.remind_clear_text).setVisibility(View.VISIBLE);
		} else {
			remind_text.setText(R.string.work_memo_remind_none);
			findViewById(R.id.remind_clear_text).setVisibility(View.GONE);
		}
	}

	private void onShowLocation() {
		if (TextUtils.isEmpty(mItem.getLocation().trim())) {
			location_text.setText(R.string.work_memo_location_none);
		} else {
			location_text.setText(mItem.getLocation());
		}
	}

	private void onPickRemind() {
		final Calendar calendar = Calendar.getInstance();
		if (mItem.getNoticeTime() > 0) {
			// noticeTime is in seconds and the Calendar works in milliseconds. With no reminder
			// set, the pickers start at now.
			calendar.setTimeInMillis(mItem.getNoticeTime() * 1000L);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, like Calendar.MONTH, so they pass straight
				// through. The hour and minute keep their earlier values until the time picker
				// sets them.
				calendar.set(year, month, day);
				new TimePickerDialog(CreateMemorandumActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, 0);
						mItem.setIsRemind(1);
						// Seconds are zeroed and the division drops the milliseconds, so the
						// stored value is a whole minute counted in seconds; for example,
						// 1,234,567 ms becomes 1234.
						mItem.setNoticeTime(calendar.getTimeInMillis() / 1000L);
						onShowRemind();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void onSave() {
		if (isSaving) {
			return;
		}
		String content = content_edit.getText().toString().trim();
		// Empty or all-space content is refused with a toast, while an empty label is allowed.
		if (TextUtils.isEmpty(content)) {
			TeamToast.getToast(this).showToast(R.string.work_memo_content_null);
			return;
		}
		mItem.setLebel(lebel_edit.getText().toString().trim());
		mItem.setContent(content);
		mItem.setUpdateTime(mApp.getCurrSystermTime());
		isSaving = true;
		// The packet carries a memorandum_id, and so goes out as 174, only when mItem has a row id
		// above 0.
		mApp.getTcpManager().onAddSendData(false, mJsonManager.getJsonSaveMemorandum(mItem));
	}

	private void onRevSave(String json) {
		if (!isSaving) {
			return;
		}
		isSaving = false;
		// Success needs both a result below 20000 and a positive memorandum_id in the reply. An
		// unreadable reply gives result 20000 and id 0, so it fails: the screen stays open with
		// the toast and can be saved again.
		long rowId = mJsonManager.getJsonMemorandumId(json);
		if (mJsonManager.getJsonResult(json) < 20000 && rowId > 0) {
			mItem.setRowId(rowId);
			MemorandumData.getIntence().putMemorandum(mItem);
			// Result code 2561 marks a saved memo for the screen that started this one.
			setResult(2561);
			finish();
		} else {
			TeamToast.getToast(this).showToast(R.string.work_memo_save_failed);
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Location broadcasts are handled and then return early; a missing item leaves the
			// place unchanged.
			if ("org.crm.data.Location.Action".equals(intent.getAction())) {
				LocationItem item = intent.getParcelableExtra("org.crm.data.Location.item");
				if (item != null) {
					mItem.setLocation(item.getAddress());
					// The coordinates are stored as text through string concatenation.
					mItem.setLongitude(item.getLongitude() + "");
					mItem.setLatitude(item.getLatitude() + "");
					onShowLocation();
				}
				return;
			}
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			// Only save replies (169 for new, 174 for edit) matter here; other JsonClient replies
			// are ignored.
			if (type == 169 || type == 174) {
				onRevSave(intent.getStringExtra("org.crm.data.JsonClient.json"));
			}
		}
	}
}

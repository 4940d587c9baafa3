/*
 * Backs the detail screen of one application. The constructor reads the row id, model id and
 * copied-to-me flag from the launching intent and looks the item up in the application-wide
 * ApplyData. Replies from the server arrive as broadcasts, which InfoApplyReceiver dispatches by
 * type only while registerReceiver is in effect. A result below 20000 counts as success. After a
 * detail or push reply, the item is read again and its replies are copied into a private holder
 * before the activity redraws.
 */
package com.quadalix.cn.apply.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ApplyReplyData;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.crm.R;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.file.FileItemData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

import java.util.ArrayList;

/**
 * Data of the application detail screen: the held application (extra row_id), a copy of its
 * replies, and the detail (162), reply push (160) and delete (365) replies.
 */
public class InfoApplyLogic {

	private InfoApplyActivity mActivity;
	private TeamApplication ta;
	private ApplyJsonManager mJsonManager;
	private InfoApplyReceiver mReceiver;
	private PromptDialog mPromptDialog;

	/**
	 * Defaults to 0 when the "row_id" extra is missing; it is both the key into ApplyData and the
	 * id that incoming replies are checked against.
	 */
	private final long rowId;
	/**
	 * Selects the ModelData for the title and note hint; an unknown id gives null, which both
	 * users check for.
	 */
	private final int templateType;
	private final boolean isOnlyCopy;

	private ApplyItem mItem;
	/**
	 * The screen's own copy, so the reply list it shows changes only when queryApplyReplyData
	 * runs.
	 */
	private ApplyReplyData mReplyData;

	public InfoApplyLogic(InfoApplyActivity activity) {
		this.mActivity = activity;
		ta = (TeamApplication) activity.getApplication();
		mJsonManager = new ApplyJsonManager(activity);
		rowId = activity.getIntent().getLongExtra("row_id", 0);
		templateType = activity.getIntent().getIntExtra(InfoApplyActivity.TEMPLATE_TYPE_STRING, 0);
		isOnlyCopy = activity.getIntent().getBooleanExtra("isApply", false);
		mReplyData = new ApplyReplyData();
		// Null when ApplyData does not hold the row.
		mItem = ta.getApplyData().getItemMap(rowId);
		mPromptDialog = new PromptDialog(activity, new PromptDialog.OnPromptListener() {

			@Override
			public void onPromptLeftListener(String tag) {
				mPromptDialog.cancelDialog();
			}

			@Override
			public void onPromptRightListener(String tag) {
				// Confirming sends the delete request; the answer comes back as broadcast type 365
				// and is handled in onRevDeleteApply.
				mPromptDialog.cancelDialog();
				byte[] data = mJsonManager.getJsonDeleteApplication(rowId);
				ta.getTcpManager().onAddSendData(true, data);
			}
		});
	}

	protected void registerReceiver() {
		mReceiver = new InfoApplyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// The overload that takes flags exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	protected void unregisterReceiver() {
		// Pair this with one earlier registerReceiver; Android throws if the receiver is not
		// registered.
		mActivity.unregisterReceiver(mReceiver);
	}

	/** Reads the held application again and shows it; it counts as read from now on. */
	protected void queryApplyInfoData() {
		// Looked up again rather than reused, because ApplyData may now hold a different object
		// for this row after putItemMap.
		mItem = ta.getApplyData().getItemMap(rowId);
		// Changes the shared item, so the list screens also see it as read.
		mItem.setIsRead(1);
		ModelData model = ApplyModel.getIntence().getModelData(templateType);
		if (model != null) {
			mActivity.shwoTitle(model.getModelName());
		}
		mActivity.notifyDataSetChanged();
	}

	protected void queryApplyReplyData() {
		// setReplyData clears first, so repeated refreshes do not duplicate replies.
		mReplyData.setReplyData(mItem.getReplyData());
		mActivity.notifyDataSetChanged();
	}

	/** Asks the server for the application again (reply 162). */
	protected void getApplyDetailInfo() {
		byte[] data = mJsonManager.getJsonGetApplyDetailInfo(rowId);
		ta.getTcpManager().onAddSendData(true, data);
	}

	/** Asks before deleting (reply 365). */
	protected void onDeleteApply() {
		mPromptDialog.showDialog("delete", R.string.apply_delete_prompt, R.string.cancel_text, R.string.apply_ok_text);
	}

	protected ApplyItem getApplyData() {
		return mItem;
	}

	/** True when the screen was opened from the copied-to-me list. */
	protected boolean isOnlyCopy() {
		return isOnlyCopy;
	}

	protected long getRowId() {
		return rowId;
	}

	protected ArrayList<FileItemData> getApplyFileList() {
		return mItem.getApplyFileList();
	}

	protected FileItemData getApplyFileData(int idx) {
		return mItem.getApplyFileList().get(idx);
	}

	protected ApplyReplyData getReplyData() {
		return mReplyData;
	}

	/**
	 * Adds one name/value row per field of the content, a JSON array of {"name", "value"}.
	 */
	protected void addInfoChildView(LinearLayout container, String json) {
		// Null or empty content adds no rows.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			// Content that is not an array, or any bad element, ends in the catch below; rows
			// added before the failure stay in the container.
			JSONArray array = (JSONArray) new JSONTokener(json).nextValue();
			for (int i = 0; i < array.length(); i++) {
				JSONObject field = array.getJSONObject(i);
				View child = View.inflate(mActivity, R.layout.include_apply_info_child, null);
				((TextView) child.findViewById(R.id.child_name_text)).setText(field.optString("name"));
				((TextView) child.findViewById(R.id.child_value_text)).setText(field.optString("value"));
				container.addView(child);
			}
		} catch (Exception e) {
		}
	}

	protected boolean getNoteVisiable() {
		// The note row shows only when the note is non-empty.
		return !TextUtils.isEmpty(mItem.getApplyNote());
	}

	/** The model's note title, or the plain one. */
	protected CharSequence getNoteHint() {
		ModelData model = ApplyModel.getIntence().getModelData(templateType);
		// The model's own hint is used only when the model is known and its hint is non-empty.
		if (model != null && !TextUtils.isEmpty(model.getNoteHint())) {
			return model.getNoteHint();
		}
		return mActivity.getString(R.string.apply_note_title);
	}

	private void onRevApplyDetail(int[] arr) {
		// arr[0] holds the result and arr[1] the row id; replies for other applications are
		// ignored.
		if (arr != null && arr[1] == rowId) {
			// The data is refreshed only on success, but onGetApplyDetail is told in either case.
			if (arr[0] < 20000) {
				queryApplyInfoData();
				queryApplyReplyData();
				mActivity.showOptionBtn();
			}
			mActivity.onGetApplyDetail();
		}
	}

	private void onRevDeleteApply(int result, int id) {
		if (id != rowId) {
			return;
		}
		if (result < 20000) {
			TeamToast.getToast(mActivity).showToast(R.string.apply_delete_ok);
			// The result code tells the opening screen that this row is gone.
			mActivity.setResult(InfoApplyActivity.result_code);
			mActivity.finish();
		} else {
			TeamToast.getToast(mActivity).showToast(R.string.apply_delete_failed);
		}
	}

	private class InfoApplyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type gives 0, which falls to the default case and is ignored.
			switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
			case 162:
				onRevApplyDetail(intent.getIntArrayExtra("org.crm.data.JsonClient.Result"));
				break;
			case 365:
				// A missing result defaults to 20000, which is treated as a failure.
				onRevDeleteApply(intent.getIntExtra("org.crm.data.JsonClient.Result", 20000),
						intent.getIntExtra("org.crm.data.JsonClient.ReportId", 0));
				break;
			case 160:
				// Unlike 162, this push is not checked against the row id; any push refreshes the
				// screen.
				queryApplyInfoData();
				queryApplyReplyData();
				mActivity.showOptionBtn();
				break;
			default:
				break;
			}
		}
	}
}

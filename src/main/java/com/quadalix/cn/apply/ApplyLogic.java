package com.quadalix.cn.apply;

import android.app.Activity;
import android.content.Intent;

import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.selectuser.CopySelectUserActivity;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * Helpers shared by the application screens.
 */
public class ApplyLogic {

	/**
	 * Opens the copy-to picker for the application; the applicant and the staff already copied
	 * cannot be picked.
	 */
	public static void gotoCC(Activity activity, long rowId) {
		TeamApplication ta = (TeamApplication) activity.getApplication();
		ApplyItem item = ta.getApplyData().getItemMap(rowId);
		Intent intent = new Intent(activity, CopySelectUserActivity.class);
		intent.putExtra(CopySelectUserActivity.Apply_RowId, rowId);
		intent.putExtra(CopySelectUserActivity.Apply_StaffId, item.getApplyerId());
		intent.putIntegerArrayListExtra(CopySelectUserActivity.Select_StaffList, item.getCcList());
		activity.startActivityForResult(intent, CopySelectUserActivity.Select_RequestCode);
	}

	/** The time of a reply (seconds), as the lists show it. */
	public static String getReplyTime(DateLogic dateLogic, int time, int now) {
		return dateLogic.onDateTime(time, now);
	}
}

/*
 * Receives the app's JsonClient broadcasts and forwards each one to ReportPersonalActivity
 * according to its integer type extra. Types it does not know are ignored.
 */
package com.quadalix.cn.report.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;

public class ReportPersonalReceiver extends BroadcastReceiver {

	private ReportPersonalActivity rpActivity;
	
	protected ReportPersonalReceiver(ReportPersonalActivity rpActivity){
		this.rpActivity = rpActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.crm.data.JsonClient.Action".equals(action)) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			switch (type) {
			// daily report received online
			case 130:
				int [] arr = intent.getIntArrayExtra("org.crm.data.JsonClient.Result");
				// Skips a missing or empty array and one whose first element is -1.
				if(arr != null && arr.length > 0 && arr[0] != -1){
					rpActivity.onRecvDailyReportOnline(arr);
				}
				break;
			// result of sending a reply
			case 131:
				// The reply dialog is cancelled for every outcome, both failure and success.
				rpActivity.cancelReplyDialog();
				// A missing ReportId extra defaults to -1, so it gets the same toast as -1. The
				// values -2 and -3 each show their own message. Any other value counts as success,
				// and the reply list for that report is refreshed.
				int reportId = intent.getIntExtra("org.crm.data.JsonClient.ReportId", -1);
				if(reportId == -1){
					TeamToast.getToast(rpActivity).showToast(R.string.reply_ret_failed);
				}else if(reportId == -2){
					TeamToast.getToast(rpActivity).showToast(R.string.team_space_limit);
				}else if(reportId == -3){
					TeamToast.getToast(rpActivity).showToast(R.string.report_deleted);
				}else{
					rpActivity.onReplyDailyReport(reportId);
					rpActivity.onGoneEditText();
					TeamToast.getToast(rpActivity).showToast(R.string.reply_ret_success);
				}
				break;
			// reply received online
			case 132:
				// A missing extra defaults to 0 here, and 0 is ignored.
				reportId = intent.getIntExtra("org.crm.data.JsonClient.ReportId", 0);
				if(reportId != 0){
					rpActivity.onRecvDailyReplyOnline(reportId);
				}
				break;
			// report list by id array
			case 134:
				arr = intent.getIntArrayExtra("org.crm.data.JsonClient.Result");
				// Acts only when the array has at least two elements and the second is 1.
				if(arr != null && arr.length > 1 && arr[1] == 1){
					rpActivity.onGetDailyReportListByIdArr();
				}
				break;
			// reply list by update time
			case 135:
				// Always reloads, with no check on the result.
				rpActivity.onGetDailyReplyListByUTime();
				break;
			default:
				break;
			}
		}
	}

}

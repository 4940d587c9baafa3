/*
 * Receives the app's JSON client broadcasts and routes each one, by its integer type extra, to the
 * matching BusInfoLogic handler. Some handlers get the JSON string, some an int array or int
 * result, and some no data. Only the JsonClient action is handled.
 */
package com.quadalix.cn.bus.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BusInfoReceiver extends BroadcastReceiver {

	private BusInfoLogic mLogic;

	protected BusInfoReceiver(BusInfoLogic logic) {
		this.mLogic = logic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.crm.data.JsonClient.Action".equals(action)) {
			int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
			// A missing type defaults to 0, which, like any unlisted type, falls to the default
			// branch and is ignored.
			switch (type) {

			case 203:
				mLogic.onRevGetBusinessInfo(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;
			case 265:
				mLogic.onRevGetContractInfo();
				break;

			case 212:
				// Type 212 reads its array from the Result extra and passes true to hide the input
				// box; type 213 reads the array extra and passes false.
				mLogic.onRevGetReplyProgressRet(intent.getIntArrayExtra("org.crm.data.JsonClient.Result"), true);
				break;

			case 213:
				int[] numArr = intent.getIntArrayExtra("org.crm.data.JsonClient.array");
				mLogic.onRevGetReplyProgress(numArr, false);
				break;

			case 216:
				mLogic.onRevDeleteBusiness(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			case 206:
				mLogic.onRevGetBusinessContacterList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			case 201:
				// A missing result extra is passed on as -1.
				mLogic.onRetCreateCustomerProgress(intent.getIntExtra("org.crm.data.JsonClient.Result", -1));
				break;

			case 208:
				mLogic.onRevGetProgressIDList();
				break;

			case 209:
				mLogic.onRevGetDataProgressByID();
				break;

			case 210:
				mLogic.updateProgressDataOfNewlyReply();
				break;

			case 271:
				mLogic.onRevGetCustomerContractList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			case 223:
				mLogic.onRevAddOrCancelMarkBusiness(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			case 526:
				mLogic.onRevGetCustomerRepayList(intent.getStringExtra("org.crm.data.JsonClient.json"));
				break;

			default:
				break;
			}
		}
	}
}

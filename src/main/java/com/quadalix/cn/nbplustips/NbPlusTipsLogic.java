/*
 * Owned by NbPlusTipsActivity. registerReceiver must run before unregisterReceiver, because the
 * receiver field is set only there. The receiver parses nothing; it only calls onUpdateUi for the
 * listed types.
 */
package com.quadalix.cn.nbplustips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Redraws the tips list whenever JsonLogic has put or removed NB+ tips: the five tip lists
 * (408, 396, 411, 413, 412), the pushed tips (382, 395, 409, 376, 371) and the pushes that remove
 * one (400, 374, 379).
 */
class NbPlusTipsLogic {

	private NbPlusTipsActivity mActivity;
	private MyReceiver receiver;

	public NbPlusTipsLogic(NbPlusTipsActivity activity) {
		this.mActivity = activity;
	}

	public void registerReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Registers against the activity, so the receiver is tied to that activity's lifetime.
			mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction())) {
				// A missing type reads as 0 and matches no case.
				int type = intent.getIntExtra("org.crm.data.JsonClient.type", 0);
				switch (type) {
				// Every listed type shares one branch, so handling a new tip type means adding a
				// case here.
				case 371:
				case 374:
				case 376:
				case 379:
				case 382:
				case 395:
				case 396:
				case 400:
				case 408:
				case 409:
				case 411:
				case 412:
				case 413:
					mActivity.onUpdateUi();
					break;
				}
			}
		}
	}
}

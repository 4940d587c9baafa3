/*
 * Asks for the connection to be restarted on a timer while the app process lives.
 * onRegisterReceiver registers a receiver on the application context and sets an inexact repeating
 * alarm that wakes the device about every fifteen minutes. Each alarm broadcast calls the TCP
 * manager's onStartTcpThread. getInstance keeps one instance per application, and isRegister makes
 * later onRegisterReceiver calls do nothing.
 */
package com.quadalix.cn.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import org.talbenor.data.TeamApplication;

/**
 * A repeating wake-up alarm set at login: each time it fires, a link that was lost is logged in
 * again with the kept login (TcpManager.onStartTcpThread does nothing while a link is open).
 */
public class AlarmLogic {

	private static final String ACTION = "org.crm.data.Alarm.Action";
	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	/**
	 * Shared instance; getInstance builds a new one when the application context differs from the
	 * one stored.
	 */
	private static AlarmLogic mAlarmLogic;

	private TeamApplication mApplication;
	private boolean isRegister = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mApplication.getTcpManager().onStartTcpThread();
		}
	};

	private AlarmLogic(Context context) {
		this.mApplication = (TeamApplication) context.getApplicationContext();
	}

	public static synchronized AlarmLogic getInstance(Context context) {
		if (mAlarmLogic == null || mAlarmLogic.mApplication != context.getApplicationContext()) {
			mAlarmLogic = new AlarmLogic(context);
		}
		return mAlarmLogic;
	}

	public void onRegisterReceiver() {
		if (isRegister) {
			return;
		}
		isRegister = true;

		IntentFilter filter = new IntentFilter(ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mApplication.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mApplication.registerReceiver(mReceiver, filter);
		}

		Intent intent = new Intent(ACTION);
		intent.setPackage(mApplication.getPackageName());
		// FLAG_UPDATE_CURRENT with the same request code 0 and action reuses one PendingIntent, so
		// a later setup replaces the alarm instead of adding another. FLAG_IMMUTABLE exists from
		// API 23 and is needed when targeting Android 12 or later.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getBroadcast(mApplication, 0, intent, flags);
		AlarmManager manager = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one interval from now. ELAPSED_REALTIME_WAKEUP counts time since
		// boot, including sleep, so changes to the wall clock do not move it.
		manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pending);
	}
}

package com.quadalix.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.talbenor.data.TeamApplication;

/**
 * Keep-alive of the logged-in link: once a minute (the system time tick) a heartbeat packet
 * (command 1) goes out. Every received packet clears the count of unanswered heartbeats; after
 * MAX_SIZE unanswered ones the link counts as dead and is logged in again.
 */
public class Heartbeat {

	private static final int HEARTBEAT_ID = 1;
	private static final int MAX_SIZE = 3;

	private static Heartbeat mHeartbeat;

	private TeamApplication mApplication;
	private int mHeartbeatSize = 0;
	private boolean isRegister = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onHeartbeat();
		}
	};

	private Heartbeat(Context context) {
		this.mApplication = (TeamApplication) context.getApplicationContext();
	}

	public static synchronized Heartbeat getInstance(Context context) {
		if (mHeartbeat == null || mHeartbeat.mApplication != context.getApplicationContext()) {
			mHeartbeat = new Heartbeat(context);
		}
		return mHeartbeat;
	}

	public void clearHeartbeatSize() {
		mHeartbeatSize = 0;
	}

	public void onRegisterReceiver() {
		if (isRegister) {
			return;
		}
		isRegister = true;
		mApplication.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	private void onHeartbeat() {
		TcpManager tcp = mApplication.getTcpManager();
		if (!tcp.isLogin()) {
			mHeartbeatSize = 0;
			return;
		}
		if (mHeartbeatSize >= MAX_SIZE) {
			mHeartbeatSize = 0;
			tcp.onReconnect();
			return;
		}
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		if (mApplication.getClientAPI().onCreatePacket(out, HEARTBEAT_ID, "{}")) {
			tcp.onAddSendData(true, out.GetByteBufferBytes());
			mHeartbeatSize++;
		}
	}
}

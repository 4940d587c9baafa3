package com.quadalix.cn.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.quadalix.cn.location.LocationItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;

/**
 * Answers the server's request for this user's position (184): the position is located and
 * sent back under the same id with the request's fields, the user id and the time. A 184 that
 * carries a result is the server's answer to that, not a request. Also takes the server time of
 * reply 97 as the application's current time.
 */
public class TrackManage {

	private static final int SEND_POSITION_ID = 184;

	private static TrackManage mTrackManage;

	private TeamApplication mApplication;
	private boolean isRegister = false;
	/** The position request waiting for a location, or null. */
	private String mRequestJson;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRevLocation(intent);
		}
	};

	private TrackManage(Context context) {
		this.mApplication = (TeamApplication) context.getApplicationContext();
	}

	public static synchronized TrackManage getInstance(Context context) {
		if (mTrackManage == null || mTrackManage.mApplication != context.getApplicationContext()) {
			mTrackManage = new TrackManage(context);
		}
		return mTrackManage;
	}

	public void onRegisterReceiver() {
		if (isRegister) {
			return;
		}
		isRegister = true;
		IntentFilter filter = new IntentFilter("org.crm.data.Location.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mApplication.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mApplication.registerReceiver(mReceiver, filter);
		}
	}

	public void onReceiveGetMyPostion(String json) {
		try {
			if (new JSONObject(json).has("result")) {
				return;
			}
		} catch (JSONException e) {
			return;
		}
		mRequestJson = json;
		mApplication.getLocationManager().onStartLocation();
	}

	/** The server time that reply 97 put in UserInfo becomes the current time. */
	public void saveCurrSystermTime() {
		int time = mApplication.getUserInfo().getSystem_time();
		if (time > 0) {
			mApplication.setCurrSystermTime(time);
		}
	}

	private void onRevLocation(Intent intent) {
		if (mRequestJson == null) {
			return;
		}
		String request = mRequestJson;
		mRequestJson = null;

		LocationItem item = intent.getParcelableExtra("org.crm.data.Location.item");
		if (item == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(request);
			obj.put("longitude", item.getLongitude());
			obj.put("latitude", item.getLatitude());
			obj.put("address", item.getAddress());
			obj.put("user_id", mApplication.getUserInfo().getUserId());
			obj.put("time", mApplication.getCurrSystermTime());
			OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
			if (mApplication.getClientAPI().onCreatePacket(out, SEND_POSITION_ID, obj.toString())) {
				mApplication.getTcpManager().onAddSendData(true, out.GetByteBufferBytes());
			}
		} catch (JSONException e) {
			// a request that is not JSON is not answered
		}
	}
}

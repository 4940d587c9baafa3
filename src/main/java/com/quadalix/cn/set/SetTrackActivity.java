/*
 * Tracking settings screen: on creation it registers a receiver and asks the server for the team's
 * tracking times, and the 190 answer refills the list. A tap on the staff row opens
 * TrackManageActivity with request 2. When that screen comes back with result 10071 and data, the
 * intent is passed on unchanged to this screen's caller and this screen closes.
 */
package com.quadalix.cn.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadalix.MyActivity;
import com.quadalix.cn.track.TrackJsonManager;
import com.quadalix.cn.track.manage.TrackManageActivity;
import com.quadalix.crm.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Tracking settings: the team's tracking times (190), and the staff member whose track to look
 * at, picked in TrackManageActivity and handed back to the caller with result 10071.
 */
public class SetTrackActivity extends MyActivity implements View.OnClickListener {

	private TrackJsonManager mJsonManager;
	/**
	 * Backing list of the adapter. It is changed in place and the adapter notified, never
	 * replaced, since the adapter keeps this instance.
	 */
	private ArrayList<String> mTimeList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private View track_time_null_text;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_track);
		TeamApplication app = (TeamApplication) getApplication();
		mJsonManager = new TrackJsonManager(app);

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.track_staff_text).setOnClickListener(this);
		track_time_null_text = findViewById(R.id.track_time_null_text);
		ListView track_time_list = (ListView) findViewById(R.id.track_time_list);
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_set_track_time_item, mTimeList);
		track_time_list.setAdapter(mAdapter);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 190) {
					mTimeList.clear();
					mTimeList.addAll(mJsonManager.getJsonTrackTimeList(intent.getStringExtra("org.crm.data.JsonClient.json")));
					mAdapter.notifyDataSetChanged();
					// The empty notice shows when the answer holds no times and is hidden
					// otherwise.
					track_time_null_text.setVisibility(mTimeList.size() > 0 ? View.GONE : View.VISIBLE);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("org.crm.data.JsonClient.Action"));
		}
		// Sent after the receiver is registered, so the answer has a listener when it arrives.
		app.getTcpManager().onAddSendData(false, mJsonManager.getTrackTimeListJson());
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the staff pick started below counts; backing out of it, or returning without data,
		// leaves this screen open.
		if (requestCode == 2 && resultCode == 10071 && data != null) {
			setResult(10071, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.track_staff_text:
			startActivityForResult(new Intent(this, TrackManageActivity.class), 2);
			break;
		}
	}
}

/*
 * Lets the user confirm a place for a record. If the launching intent carries a non-zero
 * coordinate, that point is shown at once with its coordinates as the address text. Otherwise
 * locating starts through the application's location manager. Every LocationLogic.ACTION broadcast
 * received while the screen lives replaces the shown place. mItem holds the place that OK returns,
 * and until a place arrives OK only shows a toast.
 */
package com.quadalix.cn.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

import java.util.Locale;

/**
 * Chooses the place of a record: starts from the one handed over (extras latitude, longitude),
 * can take the current place, and returns result 200 with latitude, longitude and addressName.
 */
public class LocationMapActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Callers compare resultCode with this value rather than RESULT_OK; backing out leaves the
	 * default RESULT_CANCELED.
	 */
	public static final int RESULT_LOCATION = 200;

	private TextView address_text;
	private TextView coordinate_text;
	private TextView location_state_text;
	/**
	 * Null until a place is shown; the OK button checks it.
	 */
	private LocationItem mItem;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);
		address_text = (TextView) findViewById(R.id.address_text);
		coordinate_text = (TextView) findViewById(R.id.coordinate_text);
		location_state_text = (TextView) findViewById(R.id.location_state_text);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.ok_text).setOnClickListener(this);
		location_state_text.setOnClickListener(this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LocationItem item = intent.getParcelableExtra(LocationLogic.ITEM);
				// A broadcast without an item means locating failed; the text then offers a retry,
				// since tapping it calls onLocate.
				if (item == null) {
					location_state_text.setText(R.string.location_retry);
				} else {
					location_state_text.setText(R.string.location_relocate);
					onShowItem(item);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter(LocationLogic.ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter(LocationLogic.ACTION));
		}

		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// A point of exactly 0, 0 is treated as no place handed over, and locating starts instead.
		if (latitude != 0 || longitude != 0) {
			LocationItem item = new LocationItem();
			item.setLatitude(latitude);
			item.setLongitude(longitude);
			// With no address in the extras, the coordinates become its text; for example 12.5,
			// -3.25 gives "12.500000, -3.250000".
			item.setAddress(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
			onShowItem(item);
			location_state_text.setText(R.string.location_relocate);
		} else {
			onLocate();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onLocate() {
		location_state_text.setText(R.string.location_locating);
		((TeamApplication) getApplication()).getLocationManager().onStartLocation();
	}

	private void onShowItem(LocationItem item) {
		mItem = item;
		address_text.setText(item.getAddress());
		// location_coordinate takes two string arguments, each a coordinate fixed to six decimals.
		coordinate_text.setText(getString(R.string.location_coordinate,
				String.format(Locale.US, "%.6f", item.getLatitude()), String.format(Locale.US, "%.6f", item.getLongitude())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.location_state_text:
			onLocate();
			break;
		case R.id.ok_text:
			if (mItem == null) {
				TeamToast.getToast(this).showToast(R.string.location_failure_tips);
				break;
			}
			Intent data = new Intent();
			data.putExtra("latitude", mItem.getLatitude());
			data.putExtra("longitude", mItem.getLongitude());
			data.putExtra("addressName", mItem.getAddress());
			// The address is returned under addressName, the same key that MapActivity and
			// NavigationActivity read.
			setResult(RESULT_LOCATION, data);
			finish();
			break;
		}
	}
}

/*
 * Lists places around the device and lets the user pick one. onCreate registers for
 * LocationLogic.ACTION and asks the application's location manager to start locating. Each
 * broadcast that arrives before a pick goes to onRevLocation, which reverse-geocodes the received
 * point in the background and lists it first, followed by up to ten other address lines. mItems
 * and mNames are kept index for index, so a tapped row maps to its LocationItem. A tap sends the
 * chosen item as the same broadcast, returns it as the result and finishes.
 */
package com.quadalix.cn.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the current place: locates the device, lists the addresses the Geocoder names for it, and
 * sends the one tapped as the Location.Action broadcast and as this screen's result (extra
 * Location.item); backing out picks none.
 */
public class LocationActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView location_state_text;
	private ArrayList<LocationItem> mItems = new ArrayList<LocationItem>();
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private BroadcastReceiver mReceiver;
	/**
	 * Set once a row is tapped, so the broadcast this screen sends itself is not handled as a new
	 * location.
	 */
	private boolean isPicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		location_state_text = (TextView) findViewById(R.id.location_state_text);
		ListView location_list = (ListView) findViewById(R.id.location_list);
		findViewById(R.id.back_image).setOnClickListener(this);
		location_state_text.setOnClickListener(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		location_list.setAdapter(mAdapter);
		location_list.setOnItemClickListener(this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isPicked) {
					onRevLocation((LocationItem) intent.getParcelableExtra(LocationLogic.ITEM));
				}
			}
		};
		// From Android 13 (API 33) a receiver registered at runtime must say whether other apps
		// may reach it; this one is kept inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter(LocationLogic.ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter(LocationLogic.ACTION));
		}
		onLocate();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving the receiver registered would leak this
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onLocate() {
		location_state_text.setText(R.string.location_locating);
		((TeamApplication) getApplication()).getLocationManager().onStartLocation();
	}

	private void onRevLocation(final LocationItem item) {
		// A broadcast without an item means locating failed. The text then asks for a retry, and
		// tapping it calls onLocate.
		if (item == null) {
			location_state_text.setText(R.string.location_retry);
			return;
		}
		location_state_text.setText(R.string.location_pick_tips);
		new AsyncTask<Void, Void, ArrayList<LocationItem>>() {
			@Override
			protected ArrayList<LocationItem> doInBackground(Void... params) {
				// The received place always comes first, so the list has at least one row even
				// when the Geocoder is missing or fails.
				ArrayList<LocationItem> list = new ArrayList<LocationItem>();
				list.add(item);
				if (!Geocoder.isPresent()) {
					return list;
				}
				// IOException (network or service errors) and IllegalArgumentException
				// (coordinates out of range) are swallowed, so the list keeps whatever was added
				// before the error.
				try {
					List<Address> addresses = new Geocoder(LocationActivity.this, Locale.getDefault())
							.getFromLocation(item.getLatitude(), item.getLongitude(), 10);
					if (addresses != null) {
						for (Address address : addresses) {
							String line = LocationLogic.getAddressLine(address);
							// Skips empty lines and any line equal to the received address, so the
							// first row is not repeated.
							if (line.length() == 0 || line.equals(item.getAddress())) {
								continue;
							}
							LocationItem other = new LocationItem();
							other.setAddress(line);
							// An address without its own coordinates takes the received point's,
							// so every row can still be returned with a position.
							other.setLatitude(address.hasLatitude() ? address.getLatitude() : item.getLatitude());
							other.setLongitude(address.hasLongitude() ? address.getLongitude() : item.getLongitude());
							list.add(other);
						}
					}
				} catch (IOException e) {
				} catch (IllegalArgumentException e) {
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<LocationItem> list) {
				// Replaced on the main thread together with mNames, so both lists stay index for
				// index with the adapter.
				mItems = list;
				mNames.clear();
				for (LocationItem one : list) {
					mNames.add(one.getAddress());
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		// The status text also works as the retry button.
		case R.id.location_state_text:
			onLocate();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before sending, so this screen's own receiver ignores the broadcast.
		isPicked = true;
		Intent intent = new Intent(LocationLogic.ACTION);
		// setPackage keeps the broadcast inside this app; any other receiver in the app for ACTION
		// also gets the pick.
		intent.setPackage(getPackageName());
		intent.putExtra(LocationLogic.ITEM, mItems.get(position));
		sendBroadcast(intent);
		// The same intent is the result, so the caller reads the pick from extra
		// LocationLogic.ITEM.
		setResult(RESULT_OK, intent);
		finish();
	}
}

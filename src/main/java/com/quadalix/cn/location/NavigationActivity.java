/*
 * Shows a place from the launching intent the same way as MapActivity, and its navigation button
 * hands the point to whatever app handles a geo: URI. The values read in onCreate are kept in
 * fields for the click handler.
 */
package com.quadalix.cn.location;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import org.talbenor.log.TeamToast;

import java.util.Locale;

/**
 * Shows a place handed over in a message (extras latitude, longitude, addressName) and offers to
 * take the way there with a map app of the device.
 */
public class NavigationActivity extends MyActivity implements View.OnClickListener {

	private double mLatitude;
	private double mLongitude;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_show);
		mLatitude = getIntent().getDoubleExtra("latitude", 0);
		mLongitude = getIntent().getDoubleExtra("longitude", 0);
		mAddress = getIntent().getStringExtra("addressName");
		if (mAddress == null) {
			mAddress = "";
		}
		((TextView) findViewById(R.id.address_text)).setText(mAddress);
		((TextView) findViewById(R.id.coordinate_text)).setText(getString(R.string.location_coordinate,
				String.format(Locale.US, "%.6f", mLatitude), String.format(Locale.US, "%.6f", mLongitude)));
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.navigation_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.navigation_text:
			// Example: 12.5, -3.25 with address "A B" gives
			// geo:12.500000,-3.250000?q=12.500000,-3.250000(A%20B); Uri.encode escapes spaces and
			// other reserved characters so the query stays whole.
			String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", mLatitude, mLongitude, mLatitude,
					mLongitude, Uri.encode(mAddress));
			// With no app for geo: URIs, startActivity throws ActivityNotFoundException, which is
			// shown to the user as a toast.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
			} catch (ActivityNotFoundException e) {
				TeamToast.getToast(this).showToast(R.string.location_no_map_app);
			}
			break;
		}
	}
}

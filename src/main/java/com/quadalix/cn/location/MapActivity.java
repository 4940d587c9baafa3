/*
 * Shows a place read once from the launching intent: its address text and its coordinates to six
 * decimals. Missing coordinates read as 0 and a missing address as empty text. It uses the same
 * layout as NavigationActivity but hides the navigation button, so the back image is its only
 * action.
 */
package com.quadalix.cn.location;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.crm.R;

import java.util.Locale;

/**
 * Shows a place handed over in the extras latitude, longitude (double) and addressName.
 */
public class MapActivity extends MyActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_show);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		String address = getIntent().getStringExtra("addressName");
		((TextView) findViewById(R.id.address_text)).setText(address == null ? "" : address);
		((TextView) findViewById(R.id.coordinate_text)).setText(getString(R.string.location_coordinate,
				String.format(Locale.US, "%.6f", latitude), String.format(Locale.US, "%.6f", longitude)));
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.navigation_text).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}
}

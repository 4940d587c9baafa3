/*
 * Gets one position and sends it as a LocationItem broadcast. onInit must run before
 * onStartLocation, which otherwise returns without sending anything. onStartLocation uses the
 * newest last-known position when it is under two minutes old. Otherwise it asks the network
 * provider for updates, or GPS if network is off, and waits up to twenty seconds before falling
 * back to the older position. onGeocode names the point in the background and onSendLocation
 * broadcasts it, while failure paths broadcast with no item. isLocating stops a second request
 * while one is waiting.
 */
package com.quadalix.cn.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the place of the device with Android's LocationManager and names it with the Geocoder,
 * then sends the broadcast ACTION with the LocationItem in extra ITEM (no item when it failed).
 */
public class LocationLogic {

	public static final String ACTION = "org.crm.data.Location.Action";
	public static final String ITEM = "org.crm.data.Location.item";

	/**
	 * Example: a position taken 90 s ago (90,000 ms, under 120,000) is used directly; one taken 3
	 * minutes ago starts a new request.
	 */
	private static final long MAX_AGE = 2 * 60 * 1000L;
	private static final long TIMEOUT = 20 * 1000L;

	private Context mContext;
	/**
	 * Bound to the main looper, so the timeout and the location updates (also delivered on the
	 * main looper) run on one thread and do not race over isLocating.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isLocating;

	public LocationLogic() {
	}

	/** The application context; TeamApplication gives it once in onCreate. */
	public void onInit(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public void onStartLocation() {
		// Without onInit nothing is sent. While a request is pending, a second call is dropped,
		// and callers get the pending request's broadcast instead.
		if (mContext == null || isLocating) {
			return;
		}
		final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			onSendLocation(null);
			return;
		}
		try {
			Location last = null;
			// Keeps the newest last-known position across the enabled providers, compared by the
			// time it was taken.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null && System.currentTimeMillis() - last.getTime() < MAX_AGE) {
				onGeocode(last);
				return;
			}
			// Network is preferred and GPS is the second choice; if the chosen one is also off,
			// the check below falls back to the older position or an empty broadcast.
			String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
			if (!manager.isProviderEnabled(provider)) {
				if (last != null) {
					onGeocode(last);
				} else {
					onSendLocation(null);
				}
				return;
			}
			// Set only once a listener is about to be registered, so none of the early returns
			// above can leave it true.
			isLocating = true;
			// The older position, kept for the timeout to use when no update arrives.
			final Location fallback = last;
			final LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Ignores a late update once the timeout has already answered.
					if (!isLocating) {
						return;
					}
					isLocating = false;
					manager.removeUpdates(this);
					onGeocode(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// A minimum time and distance of 0 ask for updates as soon as they are available; the
			// listener removes itself after the first one.
			manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isLocating) {
						isLocating = false;
						manager.removeUpdates(listener);
						if (fallback != null) {
							onGeocode(fallback);
						} else {
							onSendLocation(null);
						}
					}
				}
			}, TIMEOUT);
		} catch (SecurityException e) {
			// Thrown when location permission is missing. It clears the flag in case it was
			// already set and sends an empty broadcast.
			isLocating = false;
			onSendLocation(null);
		}
	}

	private void onGeocode(final Location location) {
		// Geocoder lookups block on I/O, so naming runs in doInBackground and the broadcast is
		// sent from onPostExecute on the main thread.
		new AsyncTask<Void, Void, LocationItem>() {
			@Override
			protected LocationItem doInBackground(Void... params) {
				LocationItem item = new LocationItem();
				item.setLatitude(location.getLatitude());
				item.setLongitude(location.getLongitude());
				item.setAddress(getAddressName(mContext, location.getLatitude(), location.getLongitude()));
				return item;
			}

			@Override
			protected void onPostExecute(LocationItem item) {
				onSendLocation(item);
			}
		}.execute();
	}

	/** The first address line the Geocoder gives, or the coordinates when it gives none. */
	static String getAddressName(Context context, double latitude, double longitude) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
				if (list != null && !list.isEmpty()) {
					String line = getAddressLine(list.get(0));
					if (line.length() > 0) {
						return line;
					}
				}
			} catch (IOException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		// Example: 12.5, -3.25 becomes "12.500000, -3.250000"; Locale.US keeps a dot as the
		// decimal separator whatever the device language.
		return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
	}

	static String getAddressLine(Address address) {
		StringBuilder sb = new StringBuilder();
		// getMaxAddressLineIndex is inclusive, hence <=. It returns -1 when the address has no
		// lines, which gives an empty string. Lines are joined without a separator.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				sb.append(address.getAddressLine(i));
			}
		}
		return sb.toString();
	}

	private void onSendLocation(LocationItem item) {
		Intent intent = new Intent(ACTION);
		// Limits delivery to this app's own receivers.
		intent.setPackage(mContext.getPackageName());
		if (item != null) {
			intent.putExtra(ITEM, item);
		}
		mContext.sendBroadcast(intent);
	}
}

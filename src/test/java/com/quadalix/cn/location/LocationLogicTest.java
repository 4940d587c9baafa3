/*
 * Exercises the app's location logic through Robolectric's shadow location manager and listens for
 * its result broadcast. Each test turns providers on or off, asks for a place through
 * onStartLocation, then either feeds a simulated fix or advances the main looper clock. It then
 * awaits the broadcast and reads the LocationItem extra. One Heard receiver serves as both the
 * broadcast receiver and the Callable given to await, so its stored intent is cleared before each
 * new ask.
 */
package com.quadalix.cn.location;

import static com.quadalix.stub.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class LocationLogicTest {

	private TeamApplication mApp;
	private ShadowLocationManager mDevice;
	private Heard mHeard;

	@Before
	public void setUp() {
		mApp = (TeamApplication) RuntimeEnvironment.getApplication();
		mDevice = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
		mHeard = new Heard();
		// The receiver is registered before any ask, so no result broadcast can arrive unheard.
		mApp.registerReceiver(mHeard, new IntentFilter(LocationLogic.ACTION));
	}

	@Test
	public void broadcastsThePlaceTheDeviceGives() throws Exception {
		mDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		mApp.getLocationManager().onStartLocation();
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLatitude(31.2304);
		place.setLongitude(121.4737);
		place.setTime(System.currentTimeMillis());
		mDevice.simulateLocation(place);

		LocationItem item = await(mHeard).getParcelableExtra(LocationLogic.ITEM);
		assertEquals(31.2304, item.getLatitude(), 1e-9);
		assertEquals(121.4737, item.getLongitude(), 1e-9);
		// With no place name to use, the address is the two coordinates at six decimal places
		// joined by a comma and a space, so 31.2304 becomes "31.230400".
		assertEquals("31.230400, 121.473700", item.getAddress());
	}

	@Test
	public void noPlaceBroadcastsNoItemAndTheNextAskWorks() throws Exception {
		mDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		mDevice.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		mApp.getLocationManager().onStartLocation();
		// With both providers off, a broadcast still arrives, but it carries no ITEM extra.
		assertNull(await(mHeard).getParcelableExtra(LocationLogic.ITEM));

		// a provider that stays silent ends after the timeout, and does not block the next ask
		mHeard.intent = null;
		mDevice.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		mApp.getLocationManager().onStartLocation();
		// Moves the main looper clock 21 seconds ahead, past the silent provider's timeout; the
		// test relies on that timeout being shorter than this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNull(await(mHeard).getParcelableExtra(LocationLogic.ITEM));
		mHeard.intent = null;
		// This third ask gets a real fix, which shows the timed-out ask left nothing that blocks
		// it.
		mApp.getLocationManager().onStartLocation();
		Location place = new Location(LocationManager.NETWORK_PROVIDER);
		place.setLatitude(30.5);
		place.setLongitude(114.3);
		place.setTime(System.currentTimeMillis());
		mDevice.simulateLocation(place);
		assertEquals(30.5, ((LocationItem) await(mHeard).getParcelableExtra(LocationLogic.ITEM)).getLatitude(), 1e-9);
	}

	/**
	 * Keeps the latest broadcast intent, and call hands it to await; a null value means nothing
	 * has been heard since the last reset.
	 */
	private static class Heard extends BroadcastReceiver implements Callable<Intent> {
		Intent intent;

		@Override
		public void onReceive(Context context, Intent intent) {
			this.intent = intent;
		}

		@Override
		public Intent call() {
			return intent;
		}
	}
}

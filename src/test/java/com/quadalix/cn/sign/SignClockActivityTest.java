/*
 * Drives the sign-clock screen against a stub server whose signs store starts with one
 * configuration, id 7, that has no sign yet. The shared helper withPlaceAndPhoto builds the
 * screen, feeds it a simulated GPS fix and a camera result, and is also used by
 * SignManageActivityTest. The first test submits a sign-in and checks the toast, the result code,
 * the record stored on the server and the item kept by the application, then checks that the tile
 * now asks for a sign-out. The second adds a matching sign-in on the server before submitting and
 * expects the failure toast, with the screen left open.
 */
package com.quadalix.cn.sign;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.FileLogic;

@RunWith(RobolectricTestRunner.class)
public class SignClockActivityTest {

	/**
	 * Per-test server; setUp replaces its signs store, so each test starts from the single
	 * unsigned configuration.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// today's sign list has one configuration, not yet signed
		mServer.getSeed().getJSONObject("stores").put("signs", new JSONArray().put(new JSONObject().put("config_id", 7)));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void signInWithPlaceAndPhotoIsSentAndListed() throws Exception {
		MainFragmentActivity main = signIn();
		Intent intent = WorkTiles.open(main, R.string.sign_clock_text);
		// The tile reads the seeded list, which has one configuration, id 7, and no sign yet. It
		// therefore asks for type 1 with a size of 1.
		assertEquals(1, intent.getIntExtra("signed_type", 0));
		assertEquals(7, intent.getIntExtra("Config_id", 0));
		assertEquals(1, intent.getIntExtra("sign_size", 0));

		final SignClockActivity clock = withPlaceAndPhoto(intent);
		clock.findViewById(R.id.submit_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clock.isFinishing();
			}
		});
		assertEquals(clock.getString(R.string.sign_success_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals(1020, shadowOf(clock).getResultCode());
		// The index is 1 because the seeded configuration entry sits at index 0 and the submitted
		// sign is appended after it.
		JSONObject sent = mServer.getSeed().getJSONObject("stores").getJSONArray("signs").getJSONObject(1);
		assertEquals(7, sent.getInt("config_id"));
		assertEquals(1, sent.getInt("signed_type"));
		SignItem listed = ((TeamApplication) main.getApplication()).getSignDayItem().getSignListItem(0);
		// The listed address is the same text the location view showed while the helper waited,
		// with six decimals per coordinate, so latitude 31.2304 reads as 31.230400.
		assertEquals("31.230400, 121.473700", listed.getSign_in_addr());
		assertEquals(31.2304, listed.getSign_in_latitude(), 1e-9);

		// the tile now asks for the sign-out of that configuration
		assertEquals(2, WorkTiles.open(main, R.string.sign_clock_text).getIntExtra("signed_type", 0));
	}

	@Test
	public void aSecondSignInOfTheSameConfigurationToastsTheServersReason() throws Exception {
		SignClockActivity clock = withPlaceAndPhoto(WorkTiles.open(signIn(), R.string.sign_clock_text));
		// signed in meanwhile on another device
		mServer.getSeed().getJSONObject("stores").getJSONArray("signs").put(new JSONObject().put("config_id", 7).put("signed_type", 1));
		// The conflicting record is added after the screen has loaded, so the client still submits
		// and only the server's reply can reject it.
		clock.findViewById(R.id.submit_text).performClick();
		final String reason = clock.getString(R.string.sign_failure_is_in_prompt);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reason.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The failure path only shows the toast and does not finish the screen.
		assertFalse(clock.isFinishing());
	}

	/** The clock the intent opens, with the device's place shown and a photo taken. */
	static SignClockActivity withPlaceAndPhoto(Intent intent) throws Exception {
		// The provider is enabled before the activity is built. The fix is pushed only after
		// setup, so it reaches whatever listener the screen registered while starting.
		ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final SignClockActivity clock = Robolectric.buildActivity(SignClockActivity.class, intent).setup().get();
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLatitude(31.2304);
		place.setLongitude(121.4737);
		place.setTime(System.currentTimeMillis());
		device.simulateLocation(place);
		final TextView location = (TextView) clock.findViewById(R.id.location_text);
		// Blocks until the location text shows the simulated fix, so the later submit carries that
		// place.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return location.getText().toString().equals("31.230400, 121.473700");
			}
		});

		// FileLogic keeps the external storage path of the first test in this JVM
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileLogic.PIC_TEMP_FILE).getParent().getParent());
		// tap returns the intent that the tap started, and that intent must be the image-capture
		// action.
		Intent camera = tap(clock, clock.findViewById(R.id.pic_image));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 640 by 480 JPEG at quality 90 to FileLogic.PIC_FILE_TEMP before the camera
		// result is delivered, so the file exists when the screen handles RESULT_OK.
		FileOutputStream out = new FileOutputStream(new File(FileLogic.PIC_FILE_TEMP));
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result data is null, so the screen must take the photo from that file rather than
		// from the result intent.
		shadowOf(clock).receiveResult(camera, Activity.RESULT_OK, null);
		return clock;
	}
}

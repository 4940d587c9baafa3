/*
 * Tests the track module, reached from the main tile, against a stub server seeded with one track
 * point for user 101. In the first test a department row and then a staff row are tapped, and the
 * map screen must open with that point's latitude and address. In the second test the same staff
 * member is picked through settings and the staff picker, each result is handed back by hand, and
 * the map screen must again open. tapName waits for a row by its text and taps it, and next polls
 * for the activity's next started intent.
 */
package com.quadalix.cn.track;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.set.SetTrackActivity;
import com.quadalix.cn.track.manage.TrackManageActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		mServer.getSeed().getJSONObject("stores").put("tracks", new JSONArray().put(new JSONObject().put("track_id", 1)
				.put("user_id", 101).put("longitude", 121.47).put("latitude", 31.23).put("address", "上海市黄浦区").put("time", 1700000000)));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void tileListsTheStaffAndAStaffRowOpensTheLastPlace() throws Exception {
		final TrackActivity track = open();
		ListView list = (ListView) track.findViewById(R.id.depart_data_list);
		// The department row is tapped first, and only after that is the staff row looked up by
		// tapName's wait.
		tapName(list, "销售部");
		tapName(list, "张伟");
		// next returns null until the activity starts another one; await is used on it as in
		// tapName, where null means keep waiting.
		Intent map = await(next(track));
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.23, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("上海市黄浦区", map.getStringExtra("addressName"));
	}

	@Test
	public void settingsPickAStaffMemberWhoseTrackThenOpens() throws Exception {
		TrackActivity track = open();
		Intent set = tap(track, track.findViewById(R.id.set_text));
		SetTrackActivity settings = Robolectric.buildActivity(SetTrackActivity.class, set).setup().get();
		Intent picker = tap(settings, settings.findViewById(R.id.track_staff_text));
		TrackManageActivity manage = Robolectric.buildActivity(TrackManageActivity.class, picker).setup().visible().get();

		ListView list = (ListView) manage.findViewById(R.id.depart_data_list);
		tapName(list, "销售部");
		tapName(list, "张伟");
		// The result is read only after the main looper has advanced 400 ms, so any work the
		// picker posted with a delay of up to that time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(10071, shadowOf(manage).getResultCode());
		assertEquals(101, shadowOf(manage).getResultIntent().getIntExtra("Staff_Id", 0));

		// Results are passed along by hand: the picker's result goes to settings, which must then
		// finish, and settings' own result goes to the track screen.
		shadowOf(settings).receiveResult(picker, 10071, shadowOf(manage).getResultIntent());
		assertTrue(settings.isFinishing());
		shadowOf(track).receiveResult(set, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		Intent map = await(next(track));
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
	}

	private static TrackActivity open() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.location_check);
		return Robolectric.buildActivity(TrackActivity.class, intent).setup().visible().get();
	}

	/** Waits for the row showing name and taps it. */
	private static void tapName(final ListView list, final String name) throws Exception {
		// Polls until some row's texts contain the name; returning null keeps await waiting.
		int position = await(new Callable<Integer>() {
			@Override
			public Integer call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
						return i;
					}
				}
				return null;
			}
		});
		// A fresh row view is built for the click, because the list may not have been laid out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Callable<Intent> next(final Activity activity) {
		return new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		};
	}
}

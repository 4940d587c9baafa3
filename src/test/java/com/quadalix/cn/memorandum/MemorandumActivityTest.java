/*
 * Drives the memo screen end to end under Robolectric against a CRM test server that is started
 * fresh for each test. Each test signs in, opens the memo tile from the work tab, and then checks
 * the list, the editor, the delete dialog, a reminder row or a picked place. Tests seed or read
 * the server's JSON under stores.memorandums, so what the device shows can be compared with what
 * the server holds. The open helper builds the list screen from the intent the tile starts. The
 * save helpers fill and save an editor, then hand its result back to the list by hand, because
 * each activity is built separately.
 */
package com.quadalix.cn.memorandum;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.location.LocationActivity;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.view.CustomListView;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MemorandumActivityTest {

	/**
	 * Started in setUp and stopped in tearDown; its seed JSON is both the data the app loads and
	 * the store the tests inspect after each action.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void createEditAndDeleteAMemo() throws Exception {
		final MemorandumActivity memos = open();
		final ListView list = (ListView) memos.findViewById(R.id.memorandum_data_list);

		Intent create = tap(memos, memos.findViewById(R.id.create_memorandum_text));
		// A create intent carries no rowId, while the edit intent taken below must carry a
		// positive one.
		assertFalse(create.hasExtra("rowId"));
		save(memos, create, "周五下午三点客户会议");
		assertTrue(shown(list).contains("周五下午三点客户会议"));

		// Adapter positions count header views first, so the first memo sits at
		// getHeaderViewsCount(), for example 1 when there is one header.
		int position = list.getHeaderViewsCount();
		// The tap is simulated with a freshly built row view; the editor it starts is read back as
		// the next started activity.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Intent edit = shadowOf(memos).getNextStartedActivity();
		assertTrue(edit.getLongExtra("rowId", 0) > 0);
		save(memos, edit, "周五下午四点客户会议");
		assertTrue(shown(list).contains("周五下午四点客户会议"));
		assertFalse(shown(list).contains("周五下午三点客户会议"));
		// Editing must change the stored memo in place, so the store still holds exactly one memo
		// after a create and an edit.
		assertEquals(1, mServer.getSeed().getJSONObject("stores").getJSONArray("memorandums").length());

		// The row's menu icon opens a dialog; the first dialog tap picks delete and the second
		// confirms it.
		list.getAdapter().getView(position, null, list).findViewById(R.id.item_menu_img).performClick();
		WorkTiles.clickDialog(memos.getString(R.string.memorandum_menu_detele));
		WorkTiles.clickDialog(memos.getString(R.string.delete_text));
		// Deleting finishes asynchronously, so the test polls until the adapter holds only header
		// and footer views, meaning no memo rows remain.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// With no rows left, the empty-state text must be visible and the server store must be
		// empty too.
		assertEquals(View.VISIBLE, memos.findViewById(R.id.memorandum_null_text).getVisibility());
		assertEquals(0, mServer.getSeed().getJSONObject("stores").getJSONArray("memorandums").length());
	}

	@Test
	public void aRecycledRowOfAMemoWithoutReminderTimeShowsNoReminder() throws Exception {
		// Both memos ask for a reminder, but the second has notice_time 0; the first has the later
		// update_time, and the test expects it at the first row.
		mServer.getSeed().getJSONObject("stores").put("memorandums", new JSONArray()
				.put(new JSONObject().put("memorandum_id", 1).put("content", "续签合同").put("is_remind", 1)
						.put("notice_time", 1900000000).put("update_time", 1700000200))
				.put(new JSONObject().put("memorandum_id", 2).put("content", "整理名片").put("is_remind", 1)
						.put("notice_time", 0).put("update_time", 1700000100)));
		final ListView list = (ListView) open().findViewById(R.id.memorandum_data_list);
		// The row count is the adapter count minus header and footer views, for example 4 - 1 - 1
		// = 2 with one of each.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
			}
		});
		int first = list.getHeaderViewsCount();
		// The first row is built fresh, then passed as convertView for the second row, the way a
		// ListView reuses rows while scrolling.
		View row = list.getAdapter().getView(first, null, list);
		View remind = row.findViewById(R.id.item_remind_text);
		// The visibility is read before reuse, because the same view object is rebound on the next
		// line.
		int withReminder = remind.getVisibility();
		list.getAdapter().getView(first + 1, row, list);
		assertEquals(View.VISIBLE, withReminder);
		// The reused row must hide the reminder as INVISIBLE rather than keep the first memo's
		// visible state.
		assertEquals(View.INVISIBLE, remind.getVisibility());
	}

	@Test
	public void aMemoDeletedElsewhereLeavesTheListOnTheNextPull() throws Exception {
		// One memo is seeded and loaded, then removed on the server; a pull to refresh must drop
		// it locally as well.
		mServer.getSeed().getJSONObject("stores").put("memorandums", new JSONArray()
				.put(new JSONObject().put("memorandum_id", 5).put("content", "续签合同").put("update_time", 1700000200)));
		final MemorandumActivity memos = open();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MemorandumData.getIntence().getMemorandumListSize() == 1;
			}
		});
		// The store is emptied and the list's head refresh is triggered directly instead of
		// through a drag gesture.
		mServer.getSeed().getJSONObject("stores").put("memorandums", new JSONArray());
		((CustomListView) memos.findViewById(R.id.memorandum_data_list)).onRefreshHeadView(true);
		// The wait ends on the empty text; afterwards the shared MemorandumData instance must be
		// empty too, not only the view.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return memos.findViewById(R.id.memorandum_null_text).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, MemorandumData.getIntence().getMemorandumListSize());
	}

	@Test
	public void aMemoKeepsThePlacePickedAndOpensItOnAMap() throws Exception {
		MemorandumActivity memos = open();
		Intent create = tap(memos, memos.findViewById(R.id.create_memorandum_text));
		// The editor is built from the create intent so that the four-argument save can later pass
		// its result back.
		CreateMemorandumActivity editor = Robolectric.buildActivity(CreateMemorandumActivity.class, create).setup().get();
		// Enabling GPS on the shadow location manager lets the place picker receive the simulated
		// location below.
		ShadowLocationManager device = shadowOf((LocationManager) editor.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The place picker is built from the intent that a tap on the editor's location text
		// starts.
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, tap(editor, editor.findViewById(R.id.location_text))).setup().get();
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLatitude(31.2304);
		place.setLongitude(121.4737);
		place.setTime(System.currentTimeMillis());
		device.simulateLocation(place);
		final ListView places = (ListView) picker.findViewById(R.id.location_list);
		// The test waits until the picker lists places from the simulated location, then taps the
		// first one.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return places.getAdapter().getCount() > 0;
			}
		});
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		// The memo is saved through the editor that opened the picker; its row then shows the
		// coordinates with six decimals, with 31.2304 shown as 31.230400.
		save(memos, create, editor, "拜访客户");

		ListView list = (ListView) memos.findViewById(R.id.memorandum_data_list);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(texts(row).contains("31.230400, 121.473700"));
		// Tapping the row's location area starts the map screen, which shows the same text and
		// receives the longitude as a double extra.
		Intent map = tap(memos, row.findViewById(R.id.item_location_layout));
		MapActivity shown = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		assertEquals("31.230400, 121.473700", ((TextView) shown.findViewById(R.id.address_text)).getText().toString());
		assertEquals(121.4737, map.getDoubleExtra("longitude", 0), 1e-9);
	}

	/**
	 * Signs in, opens the memo tile from the work tab and builds the visible list screen from the
	 * intent the tile started.
	 */
	private static MemorandumActivity open() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.memorandum_text);
		return Robolectric.buildActivity(MemorandumActivity.class, intent).setup().visible().get();
	}

	/** Types the content in the editor the intent opens, saves, and hands its result back. */
	private static void save(MemorandumActivity memos, Intent editor, String content) throws Exception {
		save(memos, editor, Robolectric.buildActivity(CreateMemorandumActivity.class, editor).setup().get(), content);
	}

	/**
	 * Waits for the editor to finish after save and checks that it set result code 2561. It then
	 * hands that code to the list through receiveResult and drains the main looper, so work posted
	 * by the result runs before the caller reads the list.
	 */
	private static void save(MemorandumActivity memos, Intent editor, final CreateMemorandumActivity create, String content)
			throws Exception {
		((EditText) create.findViewById(R.id.content_edit)).setText(content);
		create.findViewById(R.id.save_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		// The same code 2561 is passed on to the list on the next line.
		assertEquals(2561, shadowOf(create).getResultCode());
		shadowOf(memos).receiveResult(editor, 2561, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lays the list out at 480 by 2000 px twice and drains the main looper after each pass, so the
	 * second pass picks up whatever the first pass's posted work changed. It then returns the
	 * texts of the child views.
	 */
	private static String shown(ListView list) {
		for (int i = 0; i < 2; i++) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return texts(list).toString();
	}
}

/*
 * Exercises the sign management screen, which lists a day's sign records in adapter groups and
 * lets a record be marked normal or in error. setUp seeds three records: two for today with
 * different check_status values, which show as two groups, and one unchecked record on the 15th of
 * the previous month. The helper open reaches the screen from the main tile and waits for today's
 * two groups. The tests then mark a record, move between days with the arrows or the calendar
 * popup, or add a live clock-in, and after the server replies they check the group and child
 * counts the adapter reports.
 */
package com.quadalix.cn.sign;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ViewFlipper;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;
import com.quadalix.view.calender.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignManageActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// Seconds since the epoch, the unit the seeded sign_time values use.
		int now = (int) (System.currentTimeMillis() / 1000);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// Fixed to the 15th, a day every month has, so the old record's day can be found on the
		// calendar through indexOfDay(15).
		lastMonth.set(Calendar.DAY_OF_MONTH, 15);
		mServer.getSeed().getJSONObject("stores").put("signs", new JSONArray()
				.put(new JSONObject().put("sign_id", 1).put("user_id", 102).put("signed_type", 1).put("sign_date", today)
						.put("detailed_address", "上海市黄浦区").put("sign_time", now).put("check_status", 0))
				.put(new JSONObject().put("sign_id", 2).put("user_id", 103).put("signed_type", 1).put("sign_date", today)
						.put("detailed_address", "上海市静安区").put("sign_time", now).put("check_status", 1))
				.put(new JSONObject().put("sign_id", 3).put("user_id", 102).put("signed_type", 1)
						.put("sign_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lastMonth.getTime()))
						.put("detailed_address", "杭州市西湖区").put("sign_time", now - 2592000).put("check_status", 0)));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void tileShowsTheDayRecordsAndMarksOneNormal() throws Exception {
		SignManageActivity manage = open(signIn());
		ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.listView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(View.GONE, manage.findViewById(R.id.sign_no_ret).getVisibility());
		// A null convertView makes the adapter inflate a fresh row, so the test can read its texts
		// and click its controls without the list being laid out.
		View record = adapter.getChildView(0, 0, false, null, list);
		assertTrue(texts(record).toString(), texts(record).contains("上海市黄浦区"));

		record.findViewById(R.id.child_select_image).performClick();
		// Runs the main looper's pending work so the click's effects are visible before the
		// visibility check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.flag_opreate_layout).getVisibility());
		manage.findViewById(R.id.flag_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, manage.findViewById(R.id.flag_opreate_layout).getVisibility());
		// Marking record 1 normal gives it the same check status as record 2, so the two groups
		// become one group holding two children.
		await(() -> adapter.getGroupCount() == 1);
		assertEquals(2, adapter.getChildrenCount(0));

		// the mark is kept: the day before, then back to the day
		manage.findViewById(R.id.last_image).performClick();
		// The previous day has no seeded record, so the list empties. Going back reloads today
		// from the server, and finding one group of two again shows that the mark was stored.
		await(() -> adapter.getGroupCount() == 0);
		manage.findViewById(R.id.next_image).performClick();
		await(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 2);
	}

	@Test
	public void aMarkTheServerRefusesLeavesTheRecordNotChecked() throws Exception {
		SignManageActivity manage = open(signIn());
		ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.listView);
		// Removes the first seeded record from the server's store while the screen still lists it,
		// so the mark sent next is refused.
		mServer.getSeed().getJSONObject("stores").getJSONArray("signs").remove(0);
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.child_select_image).performClick();
		manage.findViewById(R.id.flag_error).performClick();
		await(() -> manage.getString(R.string.opreate_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The counts stay as they were before the mark: two groups, with the first still holding
		// one record.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void aDayOfThePreviousMonthPickedOnTheCalendarShowsItsRecords() throws Exception {
		SignManageActivity manage = open(signIn());
		manage.findViewById(R.id.sign_date_text).performClick();
		// The date text opens a popup. The first child of its first row is tapped to reach the
		// previous month, and its third child is a ViewFlipper whose current view is that month's
		// calendar.
		ViewGroup menu = (ViewGroup) shadowOf(manage.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
		CalendarView month = (CalendarView) ((ViewFlipper) menu.getChildAt(2)).getCurrentView();
		// indexOfDay maps day 15 to its cell in the month grid. That cell's view is built by the
		// adapter and clicked at the same position.
		int cell = month.getCalendarData().indexOfDay(15);
		month.performItemClick(month.getAdapter().getView(cell, null, month), cell, 0);
		final ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		View record = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// Only the record seeded on the 15th of last month is listed for that day, as one group
		// with one child.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(texts(record).toString(), texts(record).contains("杭州市西湖区"));
	}

	/** A clock-in made on the sign screen (361) is listed under its day with my name, and is marked normal. */
	@Test
	public void myClockInIsListedUnderTheDayAndMarked() throws Exception {
		// Adds unsigned configuration 7 to the signs store so the tile opens a sign-in, while the
		// three seeded records stay.
		mServer.getSeed().getJSONObject("stores").getJSONArray("signs").put(new JSONObject().put("config_id", 7));
		MainFragmentActivity main = signIn();
		final SignClockActivity clock = SignClockActivityTest.withPlaceAndPhoto(WorkTiles.open(main, R.string.sign_clock_text));
		clock.findViewById(R.id.submit_text).performClick();
		await(() -> clock.isFinishing());
		SignManageActivity manage = open(main);
		ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.listView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Child 1 of group 0 is the new clock-in, listed next to today's unchecked record. It must
		// carry the signed-in user's name and the coordinate text.
		View mine = adapter.getChildView(0, 1, false, null, list);
		assertTrue(texts(mine).toString(), texts(mine).containsAll(Arrays.asList("张伟", "31.230400, 121.473700")));
		mine.findViewById(R.id.child_select_image).performClick();
		manage.findViewById(R.id.flag_ok).performClick();
		// After marking, the first group keeps one record and the second holds two, so the mark
		// moved the clock-in from one group to the other.
		await(() -> adapter.getChildrenCount(0) == 1 && adapter.getChildrenCount(1) == 2);
	}

	/** Sign management from the main screen's tile, with the day's two groups shown. */
	private SignManageActivity open(MainFragmentActivity main) throws Exception {
		Intent intent = WorkTiles.open(main, R.string.sign_manager_text);
		SignManageActivity manage = Robolectric.buildActivity(SignManageActivity.class, intent).setup().visible().get();
		final ExpandableListAdapter adapter = ((ExpandableListView) manage.findViewById(R.id.listView)).getExpandableListAdapter();
		// Waiting for two groups makes every test start only after today's records have loaded.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getGroupCount() == 2;
			}
		});
		return manage;
	}
}

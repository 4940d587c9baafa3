/*
 * Checks the two daily-report recipient pickers against a stub CRM server. Each picker is opened
 * with an intent carrying earlier user ids, one staff row is picked through pick, and confirming
 * must finish the picker with a result list. The create picker gets the earlier ids under the
 * selected-list key and returns them together with the new pick. The copy picker gets them under
 * the optional-list key and returns only the new pick.
 */
package com.quadalix.cn.report.daily.user;

import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opened with their extras, the recipient pickers return the pick with those picked before. */
@RunWith(RobolectricTestRunner.class)
public class DailyUserPickerTest {

	/**
	 * A fresh stub server is started before each test and stopped after it, so seeded data never
	 * carries over from one test to the next.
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

	/**
	 * Lays the list out, clicks every row whose texts contain the name, then taps confirm. The ids
	 * are read from the result intent under the selected-list key, so the picker must already have
	 * finished with its select result code.
	 */
	private static ArrayList<Integer> pick(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.depart_data_list);
		// The loop below reads only child views, and a list that was never measured and laid out
		// has none, so nothing would be clicked. The fixed 480 by 2000 size gives the rows room to
		// be created.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				// The position comes from getPositionForView, so any header rows do not shift
				// which item is reported as clicked.
				list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
			}
		}
		picker.findViewById(R.id.create_group_text).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(DailyCopyUserActivity.Select_ResultCode, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getIntegerArrayListExtra(DailyCopyUserLogic.Key_SelectList);
	}

	@Test
	public void bothPickersReturnThePickedStaffWithThosePickedBefore() throws Exception {
		Activity main = signIn();
		Intent intent = new Intent(main, DailyCreateUserActivity.class)
				.putIntegerArrayListExtra(DailyCopyUserLogic.Key_SelectList, new ArrayList<Integer>(Arrays.asList(107)));
		Activity create = Robolectric.buildActivity(DailyCreateUserActivity.class, intent).setup().visible().get();
		// With 107 passed as already selected, picking the named row returns [107, 108], the
		// earlier id first.
		assertEquals(Arrays.asList(107, 108), pick(create, "体验用户"));

		intent = new Intent(main, DailyCopyUserActivity.class)
				.putIntegerArrayListExtra(DailyCopyUserLogic.Key_OptionalList, new ArrayList<Integer>(Arrays.asList(107)));
		Activity copy = Robolectric.buildActivity(DailyCopyUserActivity.class, intent).setup().visible().get();
		// Passing 107 as optional instead leaves it out of the result, so only 108 comes back.
		assertEquals(Arrays.asList(108), pick(copy, "体验用户"));
	}
}

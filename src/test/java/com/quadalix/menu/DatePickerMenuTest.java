/*
 * Checks that DatePickerMenu, opened on a time given in seconds, reports that same calendar day
 * when its OK button is tapped.
 */
package com.quadalix.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerMenuTest {

	/** Opened on a stored time (seconds, as the screens keep dates), OK gives back that day. */
	@Test
	public void openedOnATimeInSecondsOkGivesThatDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] picked = new int[3];
		DatePickerMenu menu = new DatePickerMenu(activity, new DatePickerMenu.OnDateTimeListener() {
			@Override
			public void onDate(String tag, int year, int month, int day) {
				picked[0] = year;
				picked[1] = month;
				picked[2] = day;
			}
		});
		Calendar stored = Calendar.getInstance();
		// clear() drops the fields of now, so the moment is exactly 23:30 on that day in the
		// default zone; a late hour on a month's last day exposes a result that is off by a day or
		// a month.
		stored.clear();
		stored.set(2031, Calendar.FEBRUARY, 28, 23, 30);
		// The value is divided by 1000 because the menu is given seconds, not milliseconds.
		menu.onShowMenu("deal", stored.getTimeInMillis() / 1000);
		// The latest popup's content view holds a bar as its first child, and the child at index 1
		// of that bar is tapped as OK.
		ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		bar.getChildAt(1).performClick();
		assertArrayEquals(new int[] { 2031, Calendar.FEBRUARY, 28 }, picked);
	}
}

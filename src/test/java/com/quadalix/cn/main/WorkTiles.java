package com.quadalix.cn.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.robolectric.shadows.ShadowDialog;

/** Work-tab tiles (a module tile or a grid cell) opened by the text they show, and dialog taps. */
public final class WorkTiles {

	private WorkTiles() {
	}

	/** Taps the tile showing the text textRes and returns the screen it starts. */
	public static Intent open(MainFragmentActivity main, int textRes) {
		main.findViewById(R.id.tab_work_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View work = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WorkFragment) {
				work = fragment.getView();
			}
		}
		work.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		work.layout(0, 0, 480, 4000);
		View text = find(work, main.getString(textRes));
		if (text == null) {
			fail("no tile " + main.getString(textRes));
		}
		for (View view = text; view.getParent() instanceof View; view = (View) view.getParent()) {
			View parent = (View) view.getParent();
			if (view.getId() == R.id.item_layout && view.hasOnClickListeners()) {
				view.performClick();
				break;
			}
			if (parent instanceof GridView) {
				GridView grid = (GridView) parent;
				int position = grid.getPositionForView(view);
				grid.performItemClick(view, position, 0);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps the view showing text in the dialog shown last. */
	public static void clickDialog(String text) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under view that shows text, or null. */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

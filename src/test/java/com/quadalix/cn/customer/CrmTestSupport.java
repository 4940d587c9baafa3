package com.quadalix.cn.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkFragment;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** The work tab of the main screen and the CRM tiles on it, as a user reaches them. */
public abstract class CrmTestSupport {

	/** Grid positions of the CRM tiles. */
	public static final int CUSTOMERS = 0, CONTACTS = 3, POOL = 4, CHECK = 5, RANKING = 6;

	protected CrmServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void stopServer() {
		AppTestSupport.stop(mServer);
	}

	/** The stand-in's store of that name, live. */
	protected JSONArray store(String name) throws Exception {
		JSONObject stores = mServer.getSeed().getJSONObject("stores");
		if (!stores.has(name)) {
			stores.put(name, new JSONArray());
		}
		return stores.getJSONArray(name);
	}

	/** Selects the work tab and returns its view, laid out. */
	public static View workTab(MainFragmentActivity main) {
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
		return work;
	}

	/** Taps the CRM tile at position and returns the screen it starts. */
	public static Intent crmTile(MainFragmentActivity main, int position) {
		GridView crm = (GridView) workTab(main).findViewById(R.id.crm_grid);
		crm.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The texts the view shows, laid out 480 wide. */
	public static List<String> shown(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		return AppTestSupport.texts(view);
	}

	/** Waits until the view shows the text. */
	public static void awaitShown(final View view, final String text) throws Exception {
		AppTestSupport.await(() -> shown(view).contains(text));
	}

	/** Waits until the screen finishes. */
	public static void awaitFinish(final Activity activity) throws Exception {
		AppTestSupport.await(() -> activity.isFinishing());
	}

	/** Taps the row that focuses the edit and types the text. */
	public static void type(Activity activity, int row, int edit, String text) {
		activity.findViewById(row).performClick();
		EditText field = (EditText) activity.findViewById(edit);
		field.requestFocus();
		field.setText(text);
	}

	/** Hands the result the finished screen set back to the screen that started it with request. */
	public static void returnResult(Activity caller, Intent request, Activity finished) {
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}

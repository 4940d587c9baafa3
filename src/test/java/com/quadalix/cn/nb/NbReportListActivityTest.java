/*
 * Covers the data report forms: listing the signed-in user's forms from the work tile, opening
 * one, creating one through both creation steps, and the checks that keep the first step from
 * moving on. setUp seeds two forms, and only form 1 lists admin user 101. openList waits for
 * exactly one row, and the tests build on that count. Each screen is built from the intent the
 * previous one started, and results go back through CrmTestSupport.returnResult or receiveResult.
 * The creation test therefore fills the first step, opens the node step, finishes it, and then
 * returns results from the innermost screen outward.
 */
package com.quadalix.cn.nb;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.nb.report.create.CreateReportActivity;
import com.quadalix.cn.nb.report.create.CreateReportNodeActivity;
import com.quadalix.cn.nb.report.create.CreateReportSelectAdminUserActivity;
import com.quadalix.cn.nb.report.create.CreateReportSelectTimeActivity;
import com.quadalix.cn.nb.report.info.MyNBManagerInfoActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NbReportListActivityTest {

	/**
	 * Started fresh per test; the nb_forms seed set in setUp is also where the created form is
	 * read back.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// form 2 has another admin user, so it is not in my list
		mServer.getSeed().getJSONObject("stores").put("nb_forms", new JSONArray().put(new JSONObject().put("form_id", 1)
				.put("title", "华东季度销售上报").put("creator", "王芳").put("admin_list", admins(101)).put("report_time", "每月5日").put("check_flag", 1)
				.put("column_list", new JSONArray().put(new JSONObject().put("column_id", 1).put("column_name", "销售额").put("column_unit", "万元"))))
				.put(new JSONObject().put("form_id", 2).put("title", "华北周报").put("admin_list", admins(102)).put("check_flag", 1)));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void dataReportTileListsMyFormsAndARowOpensItsDetail() throws Exception {
		final ListView list = (ListView) openList().findViewById(R.id.report_list);
		// Row 0 is read with no header offset and must be the form that lists user 101.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("华东季度销售上报"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The list's context is its activity, whose shadow records the detail screen that the row
		// tap started.
		Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(MyNBManagerInfoActivity.class.getName(), next.getComponent().getClassName());
		final MyNBManagerInfoActivity info = Robolectric.buildActivity(MyNBManagerInfoActivity.class, next).setup().get();
		assertEquals("华东季度销售上报", ((TextView) info.findViewById(R.id.nb_name_text)).getText().toString());
		// The form's columns arrive asynchronously in the container; the test waits until the
		// seeded column name shows.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(info.findViewById(R.id.nb_container)).contains("销售额");
			}
		});
	}

	@Test
	public void createControlMakesAFormThroughBothStepsAndTheListAddsIt() throws Exception {
		NbReportListActivity screen = openList();
		Intent create = AppTestSupport.tap(screen, screen.findViewById(R.id.create_text));
		CreateReportActivity first = Robolectric.buildActivity(CreateReportActivity.class, create).setup().get();
		((EditText) first.findViewById(R.id.title_edit)).setText("华南月报");
		// The time picker is built from the tapped intent; a click at position 18 with a null view
		// picks the entry the next step later reports as 18:00.
		Intent time = AppTestSupport.tap(first, first.findViewById(R.id.report_time_text));
		CreateReportSelectTimeActivity times = Robolectric.buildActivity(CreateReportSelectTimeActivity.class, time).setup().get();
		((ListView) times.findViewById(R.id.time_list)).performItemClick(null, 18, 0);
		// returnResult passes the time picker's result back to the first step.
		CrmTestSupport.returnResult(first, time, times);
		((EditText) first.findViewById(R.id.column_name_edit)).setText("回款额");
		// The typed column is added; the server stores its name URL-encoded, and the test decodes
		// it as UTF-8 at the end.
		first.findViewById(R.id.column_add_text).performClick();
		// Clicking position 0 of the admin grid starts the user picker, whose boolean extra marks
		// admin mode.
		GridView admins = (GridView) first.findViewById(R.id.admin_grid);
		admins.performItemClick(null, 0, 0);
		Intent pick = shadowOf(first).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra(CreateReportSelectAdminUserActivity.key_is_admin_user, false));
		CreateReportSelectAdminUserActivity users = Robolectric.buildActivity(CreateReportSelectAdminUserActivity.class, pick).setup().get();
		((ListView) users.findViewById(R.id.user_list)).performItemClick(null, 0, 0);
		// The first user is picked and confirmed; after the result returns, the grid adapter
		// reports 4 items, while the report item below counts 1 admin.
		users.findViewById(R.id.ok_text).performClick();
		CrmTestSupport.returnResult(first, pick, users);
		assertEquals(4, admins.getAdapter().getCount());

		// Next carries the filled form to the node step as the parcelable extra nb_report_item.
		Intent next = AppTestSupport.tap(first, first.findViewById(R.id.next_text));
		NBReportItem item = next.getParcelableExtra("nb_report_item");
		assertEquals("18:00", item.getReport_time());
		assertEquals(1, item.getAdminListSize());
		// The node step is built through a controller so that it can be recreated on the next
		// line.
		ActivityController<CreateReportNodeActivity> node = Robolectric.buildActivity(CreateReportNodeActivity.class, next).setup();
		node.recreate(); // a rotation: the node and team lists are restored, not added again
		CreateReportNodeActivity nodes = node.get();
		// Exactly 2 fragments must remain after recreate.
		assertEquals(2, nodes.getSupportFragmentManager().getFragments().size());
		nodes.findViewById(R.id.create_text).performClick();
		// Creating finishes asynchronously; once the node step has finished, results go back from
		// the node step to the first step, then from the first step to the list.
		CrmTestSupport.awaitFinish(nodes);
		CrmTestSupport.returnResult(first, next, nodes);
		CrmTestSupport.returnResult(screen, create, first);
		ListView list = (ListView) screen.findViewById(R.id.report_list);
		// The list now holds 2 rows, with the new form at position 1 after the seeded one.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("华南月报"));
		// Index 2 of nb_forms: the two seeded forms come first, so the created form is the third
		// entry.
		JSONObject stored = mServer.getSeed().getJSONObject("stores").getJSONArray("nb_forms").getJSONObject(2);
		assertEquals("回款额", URLDecoder.decode(stored.getJSONArray("column_list").getJSONObject(0).getString("column_name"), "UTF-8"));
	}

	@Test
	public void nextStaysOnTheFirstStepUntilTitleTimeAndAdminAreSet() throws Exception {
		NbReportListActivity screen = openList();
		CreateReportActivity first = Robolectric.buildActivity(CreateReportActivity.class,
				AppTestSupport.tap(screen, screen.findViewById(R.id.create_text))).setup().get();
		// Each tap on next with something missing shows a toast; the toasts ask in order for the
		// title, then the time, then an admin user.
		first.findViewById(R.id.next_text).performClick();
		assertEquals(first.getString(R.string.nb_form_title_hint), ShadowToast.getTextOfLatestToast());
		((EditText) first.findViewById(R.id.title_edit)).setText("华南月报");
		first.findViewById(R.id.next_text).performClick();
		assertEquals(first.getString(R.string.nb_select_time_title), ShadowToast.getTextOfLatestToast());
		Intent time = AppTestSupport.tap(first, first.findViewById(R.id.report_time_text));
		// A time result with code 12002 and report_time 09:00 is fed straight back instead of
		// building the picker.
		shadowOf(first).receiveResult(time, 12002, new Intent().putExtra("report_time", "09:00"));
		first.findViewById(R.id.next_text).performClick();
		assertEquals(first.getString(R.string.nb_admin_user_limit), ShadowToast.getTextOfLatestToast());
		// Nothing remains in the started-activity queue, so none of the taps on next opened the
		// second step.
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	/**
	 * A one-entry admin_list that holds only the given user id.
	 */
	private static JSONArray admins(int userId) throws Exception {
		return new JSONArray().put(new JSONObject().put("user_id", userId));
	}

	/** The data report list from its tile, with my one form shown. */
	private NbReportListActivity openList() throws Exception {
		// Signs in, opens the data report tile, builds the list and waits until its adapter holds
		// exactly one form.
		Intent intent = WorkTiles.open(signIn(), R.string.data_report);
		NbReportListActivity screen = Robolectric.buildActivity(NbReportListActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.report_list);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		return screen;
	}
}

/*
 * Exercises the contacts tab of the main screen against a stub server that is started and signed
 * into before each test, after the team has loaded. contacts() switches to the tab, finds the
 * DepartFragment and lays its view out at a fixed size, so ListView rows exist and their texts can
 * be read. clickRow and pull act on that list. The tests cover drilling into a department and back
 * by the breadcrumb, staff details, pull to refresh, a restart that must not refetch the team, the
 * search overlay and team management.
 */
package com.quadalix.cn.depart;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.cn.teammanager.TeamManagerActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class DepartFragmentTest {

	private CrmServer mServer;
	private MainFragmentActivity mMain;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// mMain is replaced when a test signs in again, so helpers always use the current main
		// screen.
		mMain = signIn();
		// the team comes after the sign-in
		await(() -> texts(contacts()).contains("张伟"));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The contacts tab, laid out; its list's rows are the pull header, the top row, then the tree. */
	private View contacts() {
		// Clicking the tab and idling the looper lets the fragment transaction run before the
		// fragments are listed.
		mMain.findViewById(R.id.tab_depart_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DepartFragment) {
				return layout(fragment.getView());
			}
		}
		// Reached only when no DepartFragment is attached after the click.
		throw new AssertionError("no contacts tab");
	}

	private static View layout(View view) {
		// Measured exactly at 480 by 4000 pixels, tall enough for every row of the team to be
		// created. ListView creates children only in layout.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
		return view;
	}

	private static void clickRow(View tab, int treeIndex) {
		ListView list = (ListView) tab.findViewById(R.id.depart_data_list);
		// The tree index is shifted by the two leading rows. For example, treeIndex 2 becomes list
		// position 4.
		list.performItemClick(null, treeIndex + 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		layout(tab);
	}

	@Test
	public void contactsTabDrillsIntoADepartmentAndBackByTheBreadcrumb() {
		View tab = contacts();
		List<String> own = texts(tab);
		assertTrue(own.toString(), own.containsAll(java.util.Arrays.asList("星辰科技", "销售部", "张伟", "体验用户", "华东销售组")));

		// Tree row 2 is a sub-department. Opening it replaces the tree with that department's
		// staff.
		clickRow(tab, 2);
		List<String> sub = texts(tab);
		assertTrue(sub.toString(), sub.containsAll(java.util.Arrays.asList("华东销售组", "王芳", "李娜")));
		assertFalse(sub.toString(), sub.contains("张伟"));

		// Breadcrumb entries are tagged "index_N", and index_0 is the root. Going back there lists
		// the other departments and must no longer show the sub-department's staff.
		View top = tab.findViewWithTag("index_0");
		top.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> root = texts(layout(tab));
		assertTrue(root.toString(), root.containsAll(java.util.Arrays.asList("孙丽", "销售部", "技术部", "行政部")));
		assertFalse(root.toString(), root.contains("王芳"));
	}

	@Test
	public void staffDetailsLeadToTheOneToOneChat() {
		View tab = contacts();
		ListView list = (ListView) tab.findViewById(R.id.depart_data_list);
		// Position 3 is tree row 1 after the two leading rows. Clicking it starts the staff
		// detail.
		list.performItemClick(null, 3, 0);
		Intent info = shadowOf(mMain).getNextStartedActivity();
		assertEquals(StaffInfoActivity.class.getName(), info.getComponent().getClassName());

		// setup without visible is enough, because only texts and the intents started by clicks
		// are checked.
		StaffInfoActivity staff = Robolectric.buildActivity(StaffInfoActivity.class, info).setup().get();
		assertTrue(texts(staff.getWindow().getDecorView()).contains("体验用户"));
		Intent chat = tap(staff, staff.findViewById(R.id.send_msg_text));
		assertEquals(StaffNewsActivity.class.getName(), chat.getComponent().getClassName());
		// The chat must be started with the staff's id 108 in the StaffId extra.
		assertEquals(108, chat.getIntExtra("StaffId", 0));

		Intent dial = tap(staff, staff.findViewById(R.id.call_text));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button must only open the dialer with a tel: URI built from the staff's phone.
		assertEquals("tel:13800001080", dial.getDataString());
	}

	@Test
	public void pullRefreshLoadsTheChangedTeam() throws Exception {
		final View tab = contacts();
		// Adds one staff row to the server's seed and raises team_update_time. Both changes are
		// made before the pull so that the next replies carry them.
		mServer.getSeed().getJSONObject("stores").getJSONArray("org_staff")
				.put(new JSONObject("{\"user_id\":109,\"department_id\":2,\"nick_name\":\"周强\",\"position\":\"销售代表\"}"));
		mServer.getSeed().getJSONObject("misc").put("team_update_time", 1800000000);
		pull(tab);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(layout(tab)).contains("周强");
			}
		});
	}

	/** Pulls the contacts list down, which asks for the misc info (104) again. */
	private static void pull(View tab) {
		View list = tab.findViewById(R.id.depart_data_list);
		// Each pair is an action and a y position. The finger goes down at 10, moves through 100
		// and 300 to 600, and lifts there, a 590 pixel drag at x 100. Every event is stamped with
		// the current uptime.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
		}
	}

	/**
	 * Once the team is loaded, a fresh start whose 104 tells of no team change asks for no
	 * departments (102) or staff (260): the contacts tab shows them from the store.
	 */
	@Test
	public void signInAgainShowsTheStoredTeamWithoutAskingForIt() throws Exception {
		// Commands 102 and 260 are redirected to create a "team_asked" store. If either request is
		// sent, that store appears, and the final assertNull would fail.
		for (String cmd : new String[] { "102", "260" }) {
			mServer.getCommands().put(cmd, new JSONObject().put("kind", "create").put("store", "team_asked").put("id", "n").put("silent", true));
		}
		TeamApplication app = (TeamApplication) mMain.getApplication();
		// A one-element array lets the anonymous receiver count the 104 replies.
		final int[] misc = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 104) {
					misc[0]++;
				}
			}
		}, new IntentFilter("org.crm.data.JsonClient.Action"));
		// Closing the connection and clearing the in-memory department map makes the next start
		// rebuild the team without reusing this session's state.
		app.getTcpManager().onDestroyTcp();
		app.getDepartData().clearDepartMap();

		// No input is given, and the login screen is expected to start the main screen on its own.
		// Its intent is polled for.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent main = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(login).getNextStartedActivity();
			}
		});
		mMain = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().visible().get();
		// a pull after the sign-in's 104 sends one more 104, answered after anything queued before it
		for (final int replies : new int[] { 1, 2 }) {
			if (replies == 2) {
				pull(contacts());
			}
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return misc[0] == replies;
				}
			});
		}
		assertNull(mServer.getSeed().getJSONObject("stores").optJSONArray("team_asked"));
		List<String> shown = texts(contacts());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("星辰科技", "销售部", "张伟", "华东销售组")));
	}

	@Test
	public void searchOverlayOpensAChatWithTheFoundStaff() {
		View tab = contacts();
		tab.findViewById(R.id.search_layout).performClick();
		// The overlay is looked up on the activity window, not inside the tab.
		View overlay = mMain.findViewById(R.id.search_layout);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		((EditText) mMain.findViewById(R.id.search_edit)).setText("王");
		ListView found = (ListView) layout(mMain.findViewById(R.id.search_list));
		assertTrue(texts(found).toString(), texts(found).contains("王芳"));
		found.performItemClick(null, 0, 0);
		Intent chat = shadowOf(mMain).getNextStartedActivity();
		assertEquals(StaffNewsActivity.class.getName(), chat.getComponent().getClassName());
		// The first hit for the search must open a chat with staff 108's...
		assertEquals(102, chat.getIntExtra("StaffId", 0));

		((EditText) mMain.findViewById(R.id.search_edit)).setText("无此人");
		// A name that matches no staff must show search_null_text.
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.search_null_text).getVisibility());
	}

	@Test
	public void teamManagementShowsTheManagersToTheSystemAdmin() throws Exception {
		View tab = contacts();
		View manage = tab.findViewById(R.id.team_manager_layout);
		// The signed-in account of the seed is expected to be a system admin, so the team
		// management entry is shown.
		assertEquals(View.VISIBLE, manage.getVisibility());
		Intent next = tap(mMain, manage);
		assertEquals(TeamManagerActivity.class.getName(), next.getComponent().getClassName());

		final TeamManagerActivity team = Robolectric.buildActivity(TeamManagerActivity.class, next).setup().get();
		// The manager list loads asynchronously. The window is laid out on each poll until the
		// expected names appear.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> shown = texts(layout(team.getWindow().getDecorView()));
				return shown.contains("张伟") && shown.contains("孙丽");
			}
		});
	}
}

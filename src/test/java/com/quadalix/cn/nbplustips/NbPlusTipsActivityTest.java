/*
 * Tests the report tips an NB admin receives. setUp marks the first account's user as NB admin and
 * seeds form 1 with check_flag 0 and form 2 with check_flag 1. Tips are opened through row 2 of
 * the recent tab's list. The first test agrees to form 1 and checks that type 1 tips drop to 0.
 * The second seeds one tip in each of four other stores, waits for 5 tips in all, and answers each
 * type through its own screen with answer.
 */
package com.quadalix.cn.nbplustips;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.news.recent.RecentNewsFragment;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import com.quadalix.cn.nb.report.create.CreateReportSelectAdminUserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class NbPlusTipsActivityTest {

	/**
	 * Started fresh per test; setUp changes the account and form seeds before any sign-in.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		JSONObject seed = mServer.getSeed();
		// is_nb_admin is set on the first account's user before sign-in reads it.
		seed.getJSONArray("accounts").getJSONObject(0).getJSONObject("user").put("is_nb_admin", 1);
		// form 2 is approved already, so it is no tip
		seed.getJSONObject("stores").put("nb_forms", new JSONArray().put(new JSONObject().put("form_id", 1)
				.put("title", "华东季度销售上报").put("team_id", 10002).put("team_name", "华东分公司").put("sponsor_time", 1700000000)
				.put("creator", "王芳").put("report_time", "每月5日").put("check_flag", 0))
				.put(new JSONObject().put("form_id", 2).put("title", "华北周报").put("team_id", 10003).put("check_flag", 1)));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void nbAdminOpensTheTipsFromTheRecentTabAndAgreesToAForm() throws Exception {
		final MainFragmentActivity main = signIn();
		final ListView recent = recentList(main);
		// The test waits until the main screen counts new tips before tapping the recent row.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getNbNewlySize() > 0;
			}
		});
		// Row 2 of the recent list is clicked with a null view, and the main looper is drained so
		// the tips screen gets started.
		recent.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		NbPlusTipsActivity tips = Robolectric.buildActivity(NbPlusTipsActivity.class, intent).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.tips_listview);
		// Only form 1 becomes a tip, so the list holds one row.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).toString(), texts(list.getAdapter().getView(0, null, list)).contains("华东季度销售上报"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(tips).getNextStartedActivity();
		assertEquals(NbPlusFormApprovalActivity.class.getName(), next.getComponent().getClassName());
		final NbPlusFormApprovalActivity form = Robolectric.buildActivity(NbPlusFormApprovalActivity.class, next).setup().get();
		// The approval screen loads the form asynchronously, so the test waits for its title to
		// show.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "华东季度销售上报".equals(((TextView) form.findViewById(R.id.form_name_text)).getText().toString());
			}
		});

		// Agree shows a confirmation dialog, and OK in the latest dialog sends the answer.
		form.findViewById(R.id.form_agree_text).performClick();
		WorkTiles.clickDialog(form.getString(R.string.ok_text));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// After the screen finishes, the app's tips data must hold no type 1 entries.
		assertEquals(0, ((TeamApplication) form.getApplication()).getNbPulsTipsDataManager().getListSize(1));
	}

	@Test
	public void eachTipTypeOpensItsScreenWhichAnswersAndRemovesTheTip() throws Exception {
		// Each of the four stores gets one tip. The customer and business invites use form id 0,
		// so they carry no form_id or title.
		JSONObject stores = mServer.getSeed().getJSONObject("stores");
		stores.put("nb_form_invites", new JSONArray().put(tip(2, 10003, "华南联合上报")));
		stores.put("nb_unset_forms", new JSONArray().put(tip(3, 10001, "西北月报")));
		stores.put("nb_cus_invites", new JSONArray().put(tip(0, 10004, null)));
		stores.put("nb_bus_invites", new JSONArray().put(tip(0, 10005, null)));
		final MainFragmentActivity main = signIn();
		final TeamApplication app = (TeamApplication) main.getApplication();
		ListView recent = recentList(main);
		// The 5 tips are form 1 from setUp plus the four seeded here.
		await(() -> app.getNbPulsTipsDataManager().getListSize() == 5 && main.getNbNewlySize() > 0);
		recent.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		NbPlusTipsActivity tips = Robolectric.buildActivity(NbPlusTipsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.tips_listview);

		// Types 2 to 5 are answered through their own screens and buttons; the admin user set
		// screen is the only one answered without a confirm dialog.
		answer(tips, list, 2, NbPlusReportInviteActivity.class, R.id.bottom_right_text, true);
		answer(tips, list, 3, NbPlusAdminUserSetActivity.class, R.id.bottom_right_text, false);
		answer(tips, list, 4, NbPlusApprovalCtmCheckActivity.class, R.id.agree_text, true);
		answer(tips, list, 5, NbPlusApprovalInviteActivity.class, R.id.agree_text, true);
		// After all four answers, only form 1's tip remains, and the server's four tip stores are
		// empty.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, stores.getJSONArray("nb_form_invites").length() + stores.getJSONArray("nb_unset_forms").length()
				+ stores.getJSONArray("nb_cus_invites").length() + stores.getJSONArray("nb_bus_invites").length());
	}

	/**
	 * Builds a tip with the team id, a team name made from 分公司 and the id, and a fixed
	 * sponsor_time; form_id and title are added only when formId is not 0.
	 */
	private static JSONObject tip(int formId, int teamId, String title) throws Exception {
		JSONObject tip = new JSONObject().put("team_id", teamId).put("team_name", "分公司" + teamId).put("sponsor_time", 1700000000);
		return formId == 0 ? tip : tip.put("form_id", formId).put("title", title);
	}

	/** Opens the tip of the type, picks admin user 101 on a form's screen, taps the button (and OK). */
	private static void answer(NbPlusTipsActivity tips, ListView list, int type, Class<? extends Activity> cls,
			int button, boolean confirm) throws Exception {
		TeamApplication app = (TeamApplication) tips.getApplication();
		// The search walks rows from position 0 with no upper bound, so the given type must be
		// present in the list.
		int position = 0;
		while (((NbPulsTipsData) list.getAdapter().getItem(position)).getType() != type) {
			position++;
		}
		list.performItemClick(null, position, 0);
		Intent intent = shadowOf(tips).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		final Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		// On admin user screens the picker is not built; its result code and a user list holding
		// 101 are handed straight back before the button is tapped.
		if (screen instanceof NbPlusAdminUserActivity) {
			Intent pick = AppTestSupport.tap(screen, screen.findViewById(R.id.form_admin_add_text));
			ArrayList<Integer> users = new ArrayList<Integer>();
			users.add(101);
			shadowOf(screen).receiveResult(pick, CreateReportSelectAdminUserActivity.result_code,
					new Intent().putIntegerArrayListExtra(CreateReportSelectAdminUserActivity.key_user_list, users));
		}
		screen.findViewById(button).performClick();
		if (confirm) {
			WorkTiles.clickDialog(screen.getString(R.string.ok_text));
		}
		// The test waits for the screen to finish; the app must then hold no tips of this type.
		await(() -> screen.isFinishing());
		assertEquals(0, app.getNbPulsTipsDataManager().getListSize(type));
	}

	/**
	 * Switches to the news tab and drains the looper so the fragment has its view, then returns
	 * the recent list; it throws an AssertionError if no RecentNewsFragment is attached.
	 */
	private static ListView recentList(MainFragmentActivity main) {
		main.findViewById(R.id.tab_news_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof RecentNewsFragment) {
				return (ListView) fragment.getView().findViewById(R.id.recent_news_list);
			}
		}
		throw new AssertionError("no recent tab");
	}
}

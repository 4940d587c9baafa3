/*
 * Drives the launcher, team sign-up and main screen against a CrmServer stub that is started
 * before each test and stopped after it. Screens are chained by taking the next started intent
 * from a Robolectric shadow and building the target activity with it. await polls for results that
 * arrive later from the server, such as toasts, started activities and broadcasts. The tests cover
 * sign-in, a wrong password, team sign-up with its SMS code, field checks, every work tile,
 * sign-out, and the extra request a paid edition makes at sign-in.
 */
package com.quadalix.cn.login;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkFragment;
import com.quadalix.cn.register.RegisterActivity;
import com.quadalix.cn.register.RegisteredActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
	public void seededAccountReachesTheMainScreen() throws Exception {
		MainFragmentActivity main = signIn();

		// User 101 and the company title are the seeded account's values, as returned by the stub
		// server.
		assertEquals(101, ((TeamApplication) main.getApplication()).getUserInfo().getUserId());
		assertEquals("星辰科技有限公司", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void wrongPasswordToastsAndStays() throws Exception {
		// typeLogin fills in team, account and password; the server refuses this password.
		final LoginActivity login = typeLogin("10001", "demo", "wrong");
		// The toast appears only after the server replies, so it is polled instead of read at
		// once.
		String toast = await(new Callable<String>() {
			@Override
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_user_passwd_failure_prompt), toast);
		assertFalse(login.isFinishing());
		// No started activity means the launcher never moved on to the main screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** 注册团队: phone, its SMS code, team name and password make a team (18); 登录 signs its first account in. */
	@Test
	public void signUpMakesATeamAndSignsIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final RegisterActivity register = openRegister(login);
		((EditText) register.findViewById(R.id.verify_edit)).setText(AppTestSupport.smsCode(mServer, register));
		register.findViewById(R.id.login_text).performClick();
		// The registration reply is asynchronous, so the test waits for the next screen to start.
		Intent next = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(register).getNextStartedActivity();
			}
		});
		assertTrue(register.isFinishing());

		final RegisteredActivity registered = Robolectric.buildActivity(RegisteredActivity.class, next).setup().get();
		// The confirmation screen shows the new team number, the team name and the phone.
		assertTrue(AppTestSupport.texts(registered.getWindow().getDecorView()).containsAll(Arrays.asList("10002", "新团队", "13800138000")));
		registered.findViewById(R.id.login_text).performClick();
		// The main screen is started from the launcher activity, not from the confirmation screen,
		// so the launcher's shadow is polled.
		Intent main = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(login).getNextStartedActivity();
			}
		});
		assertTrue(registered.isFinishing());
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().visible().get();
		assertEquals(10002, ((TeamApplication) activity.getApplication()).getUserInfo().getTeamId());
		assertEquals("新团队", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
	}

	/** Sign-up refuses a short phone, an empty code, team name or password, and a code other than the one sent. */
	@Test
	public void signUpRefusesMissingFieldsAndAWrongCode() throws Exception {
		final RegisterActivity register = openRegister(Robolectric.buildActivity(LoginActivity.class).setup().get());
		String code = AppTestSupport.smsCode(mServer, register);
		// Each pair is a field and the toast expected when only that field is bad.
		int[][] cases = { { R.id.phone_edit, R.string.regist_info_phone_number_hint }, { R.id.verify_edit, R.string.regist_info_verify_code_input_tips },
				{ R.id.team_name_edit, R.string.regist_team_name_hint }, { R.id.password_edit, R.string.login_password_hint } };
		for (int[] field : cases) {
			((EditText) register.findViewById(R.id.verify_edit)).setText(code);
			EditText edit = (EditText) register.findViewById(field[0]);
			String typed = edit.getText().toString();
			// The phone case types ten digits, one short of the eleven typed by openRegister;
			// every other field is emptied.
			edit.setText(field[0] == R.id.phone_edit ? "1380013800" : "");
			register.findViewById(R.id.login_text).performClick();
			// These checks run on the device, so the toast is already there right after the click.
			assertEquals(register.getString(field[1]), ShadowToast.getTextOfLatestToast());
			// Puts the field back so the next case starts from a complete form.
			edit.setText(typed);
		}

		((EditText) register.findViewById(R.id.verify_edit)).setText(code + "0");
		register.findViewById(R.id.login_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return register.getString(R.string.regist_verifycode_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());
		// The seed still holds just one account, so the refused sign-up created nothing.
		assertEquals(1, mServer.getSeed().getJSONArray("accounts").length());
	}

	/** The launcher's 注册团队 with the phone, team name and password typed in. */
	private static RegisterActivity openRegister(LoginActivity login) {
		// tap returns the intent started by clicking the register link.
		Intent next = tap(login, login.findViewById(R.id.register_text));
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		((EditText) register.findViewById(R.id.phone_edit)).setText("13800138000");
		((EditText) register.findViewById(R.id.team_name_edit)).setText("新团队");
		((EditText) register.findViewById(R.id.password_edit)).setText("888888");
		return register;
	}

	@Test
	public void eachWorkTileOpensItsScreen() throws Exception {
		MainFragmentActivity main = signIn();
		main.findViewById(R.id.tab_work_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View work = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WorkFragment) {
				work = fragment.getView();
			}
		}
		// Gives the work view a fixed size and lays it out before its tiles are collected and
		// clicked.
		work.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		work.layout(0, 0, 480, 4000);
		List<View> tiles = new ArrayList<View>();
		findTiles(work, tiles);
		GridView crm = (GridView) work.findViewById(R.id.crm_grid);
		GridView order = (GridView) work.findViewById(R.id.order_grid);

		Set<String> opened = new HashSet<String>();
		for (GridView grid : new GridView[] { crm, order }) {
			// Only the first 7 cells of the CRM grid and the first 3 of the order grid are real
			// tiles; any cells past these in the adapter are blanks.
			int tileCount = grid == crm ? 7 : 3;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Clicks by position with no view; the looper is then run idle so any start it
				// causes is recorded.
				grid.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(main).getNextStartedActivity();
				if (i < tileCount) {
					assertNotNull("grid tile " + i, next);
					opened.add(next.getComponent().getClassName());
				} else {
					assertNull("a blank cell opens nothing", next);
				}
			}
		}
		// The tiles outside the grids are the clickable item_layout views that findTiles
		// collected.
		for (View tile : tiles) {
			Intent next = tap(main, tile);
			assertNotNull(next);
			opened.add(next.getComponent().getClassName());
		}
		// The set of opened class names is printed if a screen is missing.
		assertTrue(opened.toString(), opened.contains("com.quadalix.cn.customer.CustomerActivity"));
		assertTrue(opened.toString(), opened.contains("com.quadalix.cn.report.daily.DailyFragmentActivity"));
		assertTrue(opened.toString(), opened.contains("com.quadalix.cn.task.TaskFragmentActivity"));
		assertTrue(opened.toString(), opened.contains("com.quadalix.cn.sign.SignClockActivity"));
	}

	@Test
	public void signingOutReturnsToTheLauncher() throws Exception {
		MainFragmentActivity main = signIn();
		main.findViewById(R.id.exit_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Sign-out starts the launcher through the application, so the application's shadow
		// records it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aPaidEditionAsksForTheCommunityManagersAtSignIn() throws Exception {
		// The seed is changed before sign-in, so the login reply carries pay type 20.
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
		final Set<Integer> heard = new HashSet<Integer>();
		// Records the type code of every reply broadcast the JSON client sends while signing in.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getIntExtra("org.crm.data.JsonClient.type", 0));
			}
		}, new IntentFilter("org.crm.data.JsonClient.Action"));
		signIn();
		// The test passes only once a broadcast of type 314 has been heard.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heard.contains(314);
			}
		});
	}

	/**
	 * Walks the view tree depth first and collects every item_layout view that has a click
	 * listener, including nested ones.
	 */
	private static void findTiles(View view, List<View> out) {
		if (view.getId() == R.id.item_layout && view.hasOnClickListeners()) {
			out.add(view);
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findTiles(group.getChildAt(i), out);
			}
		}
	}
}

/*
 * Tests the trial sign-in that starts from the login screen. openVerify taps the trial link, picks
 * a role, continues and types a fixed phone number. Each test then gets or alters the SMS code
 * from the stub server and submits it. The checks cover whether the login activity starts the main
 * screen, which toast appears, how many accounts the server's seed holds, and what the
 * application's user info becomes. The server is started before each test and stopped after it.
 * mLogin is set by openVerify, so it must be called before the login's started activities are
 * read.
 */
package com.quadalix.cn.experience;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.quadalix.cn.depart.DepartFragment;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class VerifyExperienceActivityTest {

	/**
	 * The phone that must end up as the newly created trial account.
	 */
	private static final String PHONE = "13912345678";

	private CrmServer mServer;
	/**
	 * Kept because the main screen is started from the login activity, not from the verify screen.
	 */
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The launcher's trial link, a role, a code (16) and the trial account (17 → 189) open the main screen. */
	@Test
	public void trialAsEmployeeReachesTheMainScreen() throws Exception {
		final VerifyExperienceActivity verify = openVerify(R.id.employee_layout);
		String code = AppTestSupport.smsCode(mServer, verify);
		// Once a code has been requested, the get-code button must no longer be clickable.
		assertFalse(verify.findViewById(R.id.get_verify_code_text).isClickable());

		((EditText) verify.findViewById(R.id.verify_edit)).setText(code);
		verify.findViewById(R.id.login_text).performClick();
		// The main screen's intent is polled for on the login activity, which shows that it starts
		// it.
		Intent main = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(mLogin).getNextStartedActivity();
			}
		});

		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		// The verify screen must be finishing and no longer showing once the trial succeeds.
		assertTrue(verify.isFinishing());
		assertFalse(verify.isShowing());
		JSONArray accounts = mServer.getSeed().getJSONArray("accounts");
		// The trial account must be the last entry of the seed's accounts, under the typed phone.
		assertEquals(PHONE, accounts.getJSONObject(accounts.length() - 1).getString("account"));
		TeamApplication app = (TeamApplication) verify.getApplication();
		// The application's user becomes the trial user, id 108 in the seed.
		assertEquals(108, app.getUserInfo().getUserId());
		// Setting the main screen up from the started intent checks that it opens with the trial
		// user.
		Robolectric.buildActivity(MainFragmentActivity.class, main).setup().visible();
	}

	/** A code other than the one sent for the phone is refused: "验证码错误", no trial account. */
	@Test
	public void aWrongCodeIsRefused() throws Exception {
		final VerifyExperienceActivity verify = openVerify(R.id.employee_layout);
		((EditText) verify.findViewById(R.id.verify_edit)).setText(AppTestSupport.smsCode(mServer, verify) + "0");
		verify.findViewById(R.id.login_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return verify.getString(R.string.regist_verifycode_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		assertFalse(verify.isShowing());
		assertFalse(verify.isFinishing());
		// Only the seed's single existing account remains, so no trial account was created.
		assertEquals(1, mServer.getSeed().getJSONArray("accounts").length());
	}

	/** A trial account whose server role differs from the one chosen closes the dialog and fails. */
	@Test
	public void serverRoleOtherThanTheChosenFails() throws Exception {
		// user_type 1 differs from the employee role chosen in openVerify.
		mServer.getSeed().getJSONObject("trial").put("user_type", 1);
		final VerifyExperienceActivity verify = openVerify(R.id.employee_layout);
		((EditText) verify.findViewById(R.id.verify_edit)).setText(AppTestSupport.smsCode(mServer, verify));
		verify.findViewById(R.id.login_text).performClick();
		// Checked right after the click, while the request is still pending. After the failure
		// toast the screen must stop showing.
		assertTrue(verify.isShowing());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "体验失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		assertFalse(verify.isShowing());
		assertFalse(verify.isFinishing());
		assertNull(shadowOf(mLogin).getNextStartedActivity());
		// The failed trial must leave the TCP manager not logged in.
		assertFalse(((TeamApplication) verify.getApplication()).getTcpManager().isLogin());
	}

	/** Team management stays hidden in a trial, even from a trial user the server makes a system admin. */
	@Test
	public void aTrialNeverShowsTeamManagement() throws Exception {
		mServer.getSeed().getJSONObject("trial").getJSONObject("user").put("is_system_admin", 1);
		VerifyExperienceActivity verify = openVerify(R.id.employee_layout);
		((EditText) verify.findViewById(R.id.verify_edit)).setText(AppTestSupport.smsCode(mServer, verify));
		verify.findViewById(R.id.login_text).performClick();
		Intent next = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(mLogin).getNextStartedActivity();
			}
		});
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().visible().get();
		assertEquals(1, ((TeamApplication) main.getApplication()).getUserInfo().getIs_system_admin());
		main.findViewById(R.id.tab_depart_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Stays null if no DepartFragment is attached. The tab is laid out inline so its rows
		// exist.
		View tab = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DepartFragment) {
				tab = fragment.getView();
			}
		}
		tab.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		tab.layout(0, 0, 480, 4000);
		assertEquals(View.GONE, tab.findViewById(R.id.team_manager_layout).getVisibility());
	}

	/** From the launcher: the trial link, the role and its next button, and the phone typed in. */
	private VerifyExperienceActivity openVerify(int role) {
		// A new login screen is built each time, and its trial link starts the role picker.
		mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent roles = tap(mLogin, mLogin.findViewById(R.id.experience_text));
		RoleSelectActivity select = Robolectric.buildActivity(RoleSelectActivity.class, roles).setup().get();
		select.findViewById(role).performClick();
		Intent next = tap(select, select.findViewById(R.id.login_text));
		VerifyExperienceActivity verify = Robolectric.buildActivity(VerifyExperienceActivity.class, next).setup().get();
		((EditText) verify.findViewById(R.id.phone_edit)).setText(PHONE);
		return verify;
	}
}

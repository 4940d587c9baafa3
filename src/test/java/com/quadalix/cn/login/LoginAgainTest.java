/*
 * Checks how the launcher behaves after an earlier session against the CrmServer stub. One test
 * shows that a saved login signs in again without input. The other shows that a kick push (96)
 * brings the launcher back with the push body and blocks that automatic sign-in. A server is
 * started before each test and stopped after it.
 */
package com.quadalix.cn.login;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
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
public class LoginAgainTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** After a sign-in, the launcher started again signs in with the saved login by itself. */
	@Test
	public void savedLoginSignsInByItself() throws Exception {
		signIn();
		((TeamApplication) RuntimeEnvironment.getApplication()).getTcpManager().onDestroyTcp();

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The account field is prefilled from the saved login.
		assertEquals("demo", ((EditText) login.findViewById(R.id.login_account_edit)).getText().toString());
		// No button is pressed; the main screen must start by itself.
		Intent main = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(login).getNextStartedActivity();
			}
		});
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
	}

	/**
	 * A kick (96: signed in elsewhere) opens the launcher with Login_Json; it tells why and does not
	 * sign in again with the saved login.
	 */
	@Test
	public void kickOpensTheLauncherWithoutSigningIn() throws Exception {
		final TeamApplication app = (TeamApplication) signIn().getApplication();
		// The server pushes the kick message to the signed-in app.
		mServer.push(96, new JSONObject().put("type", 1));
		Intent kicked = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				// The app, not an activity, starts the launcher, so the application's shadow is
				// polled.
				return shadowOf(app).getNextStartedActivity();
			}
		});
		assertEquals(LoginActivity.class.getName(), kicked.getComponent().getClassName());
		// The push body reaches the launcher unchanged as the Login_Json string extra.
		assertEquals("{\"type\":1}", kicked.getStringExtra("Login_Json"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, kicked).setup().get();
		// Runs the main looper so the toast that explains the kick is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.login_kicked_prompt), ShadowToast.getTextOfLatestToast());
		// The saved password is still filled in, but it is not used to sign in.
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_password_edit)).getText().toString());
		assertFalse(app.getTcpManager().isLogin());
		assertNull(shadowOf(login).getNextStartedActivity());
		// nor does a later start of the launcher
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}

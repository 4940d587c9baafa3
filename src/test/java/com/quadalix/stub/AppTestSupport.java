package com.quadalix.stub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;

/**
 * Test support: the server stand-in, waiting for replies that come back on other threads, and
 * signing in through the launcher as a user does.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static CrmServer startServer() throws Exception {
		CrmServer server = new CrmServer(49850);
		server.start();
		return server;
	}

	public static void stop(CrmServer server) {
		((TeamApplication) RuntimeEnvironment.getApplication()).getTcpManager().onDestroyTcp();
		server.stop();
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	/** The launcher with the team, account and password typed in and the sign-in tapped. */
	public static LoginActivity typeLogin(String team, String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_team_edit)).setText(team);
		((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_text).performClick();
		return login;
	}

	/** Signs in with the stand-in's seeded account and opens the main screen it leads to. */
	public static MainFragmentActivity signIn() throws Exception {
		final LoginActivity login = typeLogin("10001", "demo", "123456");
		Intent main = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(login).getNextStartedActivity();
			}
		});
		assertNotNull(main);
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the view and returns the screen it starts. */
	public static Intent tap(Activity activity, View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The first broadcast of the action the app sent, once it came. */
	public static Intent broadcast(final String action) throws Exception {
		return await(new Callable<Intent>() {
			@Override
			public Intent call() {
				for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (action.equals(intent.getAction())) {
						return intent;
					}
				}
				return null;
			}
		});
	}

	/** Puts the bytes into the stand-in's file store, as another user's upload would, and returns their url. */
	public static String upload(String name, byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://server.example:" + FileServer.PORT + "/upload?name=" + name).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(data);
		return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("url");
	}

	/**
	 * Taps the screen's get-code button (trial or sign-up), waits for "验证码已发送" and returns the
	 * code the stand-in keeps for the phone, as the SMS would bring it.
	 */
	public static String smsCode(CrmServer server, final Activity screen) throws Exception {
		screen.findViewById(R.id.get_verify_code_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.getString(R.string.regist_getcode_sended).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONArray codes = server.getSeed().getJSONObject("stores").getJSONArray("verify_codes");
		return codes.getJSONObject(codes.length() - 1).getString("verify_code");
	}

	/** The texts that the views under root show. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}

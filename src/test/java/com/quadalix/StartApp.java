package com.quadalix;

import static com.quadalix.stub.AppTestSupport.texts;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app as its host does (README: the start command): the server stand-in, the
 * launcher, sign-in with the seeded account, the main screen; prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CrmServer server = AppTestSupport.startServer();
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			System.out.println("== LoginActivity: " + texts(login.getWindow().getDecorView()));
			MainFragmentActivity main = AppTestSupport.signIn();
			for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
				if (tab.getView() == null) {
					continue;
				}
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				System.out.println("== MainFragmentActivity, tab " + tab.getClass().getSimpleName() + ": " + texts(tab.getView()));
			}
		} finally {
			AppTestSupport.stop(server);
		}
	}
}

/*
 * Robolectric tests of the public notice screen and of notice pushes, each run against a fresh
 * stub CRM server. The first test seeds four notices, opens the notice screen from the work tile
 * and waits for its unread count. The second pushes notices from another user. It checks that a
 * system notification appears only once the app's process is reported as cached rather than in
 * front.
 */
package com.quadalix.cn.pubnotice;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class NewsPublicNoticeTest {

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
	public void tileShowsTheUnreadNoticesTheServerCounts() throws Exception {
		// The notices are seeded after the tile intent is taken but before the activity is built,
		// so the screen's request for its count sees them.
		Intent intent = WorkTiles.open(signIn(), R.string.administrator_notice_text);
		JSONArray stored = mServer.getSeed().getJSONObject("stores").getJSONArray("public_notices");
		// Notices 1 to 4 are stored with notice 2 already read, leaving three unread: the 3 the
		// count text must show.
		for (int i = 1; i <= 4; i++) {
			stored.put(new JSONObject().put("notice_id", i).put("unread", i == 2 ? 0 : 1));
		}
		final NewsPublicNotice notices = Robolectric.buildActivity(NewsPublicNotice.class, intent).setup().get();
		final TextView count = (TextView) notices.findViewById(R.id.notice_count_text);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count.getText().toString().equals(notices.getString(R.string.work_notice_unread, 3));
			}
		});
	}

	@Test
	public void aNoticeFromAnotherUserIsNotifiedOnlyWhileTheAppIsInTheBackground() throws Exception {
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
		final TeamApplication app = (TeamApplication) signIn().getApplication();
		final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The first push arrives while the app counts as in front: the unread counter rises to 1
		// but no notification is posted.
		mServer.push(301, new JSONObject().put("creator_id", 102));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getUserInfo().getUnread_pubnotice_count() == 1;
			}
		});
		assertEquals(0, notices.size());

		// A single process entry marked IMPORTANCE_CACHED makes the activity manager report the
		// app as not in front, so the second identical push must produce one notification.
		RunningAppProcessInfo process = new RunningAppProcessInfo("com.quadalix.crm", 1, null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		mServer.push(301, new JSONObject().put("creator_id", 102));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notices.size() == 1;
			}
		});
		// The posted notification's text must be the online public-notice tip string.
		assertEquals(app.getString(R.string.notice_tips_online_pubnotice),
				shadowOf(notices.getAllNotifications().get(0)).getContentText().toString());
	}
}

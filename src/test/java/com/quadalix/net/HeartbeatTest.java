/*
 * Signs in through the launcher against the local CrmServer, then sends ACTION_TIME_TICK
 * broadcasts while watching the server's heartbeats store and the app's JsonClient broadcasts. The
 * receiver registered in setUp records each reply type and the time of the last one, so the test
 * can wait until the sign-in traffic has settled. Each of the first three ticks must add one
 * stored heartbeat. After those go unanswered, the fourth tick must bring a type-100 broadcast
 * while the store stays at three.
 */
package com.quadalix.net;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

	private CrmServer mServer;
	/**
	 * Holds the reply types heard since the last clear; the receiver adds to it while await idles
	 * the main looper.
	 */
	private final Set<Integer> mHeard = new HashSet<Integer>();
	private long mLastHeard;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mHeard.add(intent.getIntExtra("org.crm.data.JsonClient.type", 0));
				mLastHeard = System.currentTimeMillis();
			}
		}, new IntentFilter("org.crm.data.JsonClient.Action"));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void eachMinuteAHeartbeatGoesOutAndThreeUnansweredOnesSignInAgain() throws Exception {
		final Context app = signIn().getApplication();
		// the replies to the sign-in's requests have come in
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends at type 245 followed by 500 ms with no broadcast, so late sign-in
				// replies do not mix with the ticks.
				return mHeard.contains(245) && System.currentTimeMillis() - mLastHeard > 500;
			}
		});
		// the stand-in keeps the heartbeats it gets and answers none
		mServer.getCommands().put("1", new JSONObject().put("kind", "create").put("store", "heartbeats").put("id", "beat")
				.put("silent", true));
		// This is the live seed: the silent create entry for command id 1 appends each heartbeat
		// here without answering, so the array's length counts the heartbeats sent.
		final JSONObject stores = mServer.getSeed().getJSONObject("stores");
		for (int i = 1; i <= 3; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			// The index is copied into a final local for the anonymous Callable; each pass waits
			// for exactly i stored heartbeats, which shows that one tick sends one heartbeat.
			final int sent = i;
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return stores.optJSONArray("heartbeats") != null && stores.optJSONArray("heartbeats").length() == sent;
				}
			});
		}
		// Types heard earlier are dropped so only a broadcast caused by the fourth tick can
		// satisfy the wait.
		mHeard.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mHeard.contains(100);
			}
		});
		// The fourth tick stored no heartbeat of its own.
		assertEquals(3, stores.getJSONArray("heartbeats").length());
	}
}

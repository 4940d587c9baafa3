/*
 * Exercises the app's TcpManager directly against a CrmServer on port 49850, without the launcher.
 * setUp registers one receiver for the reply, connect-failure and trial-end actions and keeps
 * every intent it gets. The local await idles the main looper and scans those intents until the
 * asked action appears. The tests cover a request answered as a reply broadcast, a refused
 * connection, and a trial link ended either by the server going away or by unanswered heartbeats.
 * tearDown destroys the TCP link before stopping the server.
 */
package com.quadalix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.stub.CrmServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class TcpManagerTest {

	private CrmServer mServer;
	private TeamApplication mApp;
	/**
	 * Every intent received, in order; await returns the first match, even one that arrived before
	 * the step being waited on.
	 */
	private final List<Intent> mReceived = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		mServer = new CrmServer(49850);
		mServer.start();
		mApp = (TeamApplication) RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.Connect.Action");
		filter.addAction("org.crm.data.Experience.Action");
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mReceived.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		mApp.getTcpManager().onDestroyTcp();
		mServer.stop();
	}

	/**
	 * Polls 600 times at 50 ms, about 30 s, and returns null rather than failing, so callers check
	 * the result with assertNotNull.
	 */
	private Intent await(String action) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : mReceived) {
				if (action.equals(intent.getAction())) {
					return intent;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void requestIsAnsweredAsReplyBroadcast() throws Exception {
		byte[] packet = new CustomerJsonManager(mApp).getCustomerIDList();
		mApp.getTcpManager().onLoginConnect("server.example", 49850, packet);

		Intent reply = await("org.crm.data.JsonClient.Action");
		assertNotNull(reply);
		// CrmServer sends each reply under the command id it read, so the reply type equals the
		// request's id.
		assertEquals(192, reply.getIntExtra("org.crm.data.JsonClient.type", 0));
		// CrmServer marks failures with results of 20000 and up, such as 20001 and 20023, so a
		// result below 20000 means the request succeeded.
		assertTrue(new JSONObject(reply.getStringExtra("org.crm.data.JsonClient.json")).getInt("result") < 20000);
	}

	@Test
	public void failedConnectIsBroadcast() throws Exception {
		// With the server stopped before the connect, nothing listens on the port and the connect
		// must fail.
		mServer.stop();
		mApp.getTcpManager().onLoginConnect("login.example", 49850, new CustomerJsonManager(mApp).getCustomerIDList());

		assertNotNull(await("org.crm.data.Connect.Action"));
	}

	@Test
	public void lostTrialLinkEndsTheTrial() throws Exception {
		// The trial flag is saved before connecting; both trial tests rely on it being set when
		// the link is lost.
		SystemConfig.getIntence(mApp).saveExperience(true);
		mApp.getTcpManager().onLogicConnect("server.example", 49850, new CustomerJsonManager(mApp).getCustomerIDList(), false);
		mApp.getTcpManager().setLogin(true);
		// A first reply shows the link is up before the server is taken away.
		assertNotNull(await("org.crm.data.JsonClient.Action"));

		mServer.stop();
		assertNotNull(await("org.crm.data.Experience.Action"));
	}

	@Test
	public void trialLinkWhoseHeartbeatsGoUnansweredEndsTheTrial() throws Exception {
		SystemConfig.getIntence(mApp).saveExperience(true);
		// An entry for command id 1 holding only silent still does its echo but sends no reply, so
		// requests with that id go unanswered.
		mServer.getCommands().put("1", new JSONObject().put("silent", true));
		mApp.getTcpManager().onLogicConnect("server.example", 49850, new CustomerJsonManager(mApp).getCustomerIDList(), false);
		mApp.getTcpManager().setLogin(true);
		assertNotNull(await("org.crm.data.JsonClient.Action"));

		// The heartbeat's tick receiver is registered here so that the ticks sent below reach it.
		Heartbeat.getInstance(mApp).onRegisterReceiver();
		for (int i = 0; i <= 3; i++) { // three unanswered heartbeats, then the tick that gives up on the link
			mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		}
		assertNotNull(await("org.crm.data.Experience.Action"));
	}
}

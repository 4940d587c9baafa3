/*
 * Feeds messages straight into the app's JSON dispatcher, with no server, and checks the shared
 * stores on TeamApplication and the broadcast that follows each reply. lastReply reads
 * Robolectric's record of the application's broadcasts, so each test is checked against the
 * broadcast sent most recently.
 */
package com.quadalix.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class JsonLogicTest {

	private final TeamApplication mApp = (TeamApplication) RuntimeEnvironment.getApplication();

	/**
	 * Takes the last recorded broadcast; if none was sent, get(-1) throws and the test fails.
	 */
	private Intent lastReply() {
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void loginVerifyFillsUserInfoAndIsBroadcast() {
		// The reply carries no team id, so the expected 10001 must come from the login item set
		// here.
		mApp.getLoginItem().setTeamId(10001);
		mApp.getJsonLogic().switchJson(100, "{\"result\":1,\"user_id\":101,\"nick_name\":\"张伟\",\"team_name\":\"星辰科技\","
				+ "\"department_id\":2,\"team_pay_type\":10,\"is_first_login\":0}");

		assertEquals(101, mApp.getUserInfo().getUserId());
		assertEquals(10001, mApp.getUserInfo().getTeamId());
		assertEquals("张伟", mApp.getUserInfo().getNick_name());
		assertTrue(mApp.getTcpManager().isLogin());
		// The broadcast tells listeners which message type was handled, here login verify (100).
		assertEquals(100, lastReply().getIntExtra("org.crm.data.JsonClient.type", 0));
	}

	@Test
	public void organisationRepliesFillDepartData() {
		mApp.getJsonLogic().switchJson(102, "{\"result\":1,\"depart_list\":[{\"did\":1,\"d_name\":\"总部\",\"up_did\":0},"
				+ "{\"did\":2,\"d_name\":\"销售部\",\"up_did\":1}]}");
		mApp.getJsonLogic().switchJson(260, "{\"result\":1,\"is_finish_pkt\":1,\"employee_list\":[{\"user_id\":105,"
				+ "\"nick_name\":\"李娜\",\"department_id\":2}]}");

		assertEquals("销售部", mApp.getDepartData().getDepartMap(2).getDepartName());
		assertEquals("李娜", mApp.getDepartData().getStaffMap(105).getUserName());
		// The employee list holds one person, so exactly one staff entry is expected.
		assertEquals(1, mApp.getDepartData().getDepartStaffSize());
		assertEquals(260, lastReply().getIntExtra("org.crm.data.JsonClient.type", 0));
	}

	@Test
	public void failedLoginIsBroadcastAndChangesNothing() {
		// A result other than 1 marks a failure: although user_id is present, none of it may be
		// copied into the user info.
		mApp.getJsonLogic().switchJson(100, "{\"result\":20023,\"user_id\":101,\"nick_name\":\"张伟\"}");

		assertEquals(0, mApp.getUserInfo().getUserId());
		assertFalse(mApp.getTcpManager().isLogin());
		assertFalse(SystemConfig.getIntence(mApp).isLogin());
		assertEquals(100, lastReply().getIntExtra("org.crm.data.JsonClient.type", 0));
	}

	@Test
	public void serverTimeCorrectsTheAppClock() {
		mApp.getJsonLogic().switchJson(97, "{\"result\":1,\"system_time\":1000000}");

		int now = mApp.getCurrSystermTime();
		// The corrected clock starts at 1000000 and may have moved up to two seconds by the time
		// it is read.
		assertTrue(String.valueOf(now), now >= 1000000 && now <= 1000002);
		assertTrue(mApp.getSystermTime() > 1000002);
	}
}

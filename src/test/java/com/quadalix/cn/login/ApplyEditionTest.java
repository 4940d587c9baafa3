/*
 * Pushes one new-application message (158) and one reply message (160) through the JSON dispatcher
 * under different team pay types, then looks them up in the apply store. Each message is passed in
 * as a type code together with its JSON body.
 */
package com.quadalix.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;

/** Editions 10 and 50 have no approvals: the pushes of new applications and replies are dropped. */
@RunWith(RobolectricTestRunner.class)
public class ApplyEditionTest {

	private final TeamApplication mApp = (TeamApplication) RuntimeEnvironment.getApplication();

	private static final String NEW_APPLY = "{\"apply_id\":7,\"model_type\":1,\"applyer_id\":102,\"approval_id\":101,"
			+ "\"approval_status\":0,\"apply_status\":0,\"update_time\":5}";
	private static final String REPLY = "{\"apply_id\":8,\"model_type\":1,\"applyer_id\":101,\"approval_id\":102,"
			+ "\"approval_status\":1,\"apply_status\":1,\"update_time\":6}";

	@Test
	public void unpaidEditionsDropApplyPushesAndPaidOnesKeepThem() {
		// User 101 is the approver of NEW_APPLY and the applicant of REPLY, so both pushes concern
		// the current user.
		mApp.getUserInfo().setUserId(101);
		for (int payType : new int[] { 10, 50 }) {
			mApp.getUserInfo().setTeam_pay_type(payType);
			mApp.getJsonLogic().switchJson(158, NEW_APPLY);
			mApp.getJsonLogic().switchJson(160, REPLY);
			// The lookups are by apply_id: 7 for the new application and 8 for the reply.
			assertNull(mApp.getApplyData().getItemMap(7));
			assertNull(mApp.getApplyData().getItemMap(8));
		}

		// Pay type 20 is a paid edition here, so the same two pushes must now be stored.
		mApp.getUserInfo().setTeam_pay_type(20);
		mApp.getJsonLogic().switchJson(158, NEW_APPLY);
		mApp.getJsonLogic().switchJson(160, REPLY);
		// Each push lands as a single item in one of the two lists queried.
		assertEquals(1, mApp.getApplyData().getDataSize(2, 0));
		assertEquals(1, mApp.getApplyData().getDataSize(1, 0));
	}
}

/*
 * Robolectric test of the business picker's create button. The helper signs in, opens the
 * sale-chance feed tile, taps the feed's create button and then the picker's, and returns the
 * intent this starts without launching it. CrmTestSupport supplies mServer.
 */
package com.quadalix.cn.customer.create;

import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.business.progress.BusProgressActivity;
import com.quadalix.cn.main.VersionUpActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessSelectLogicTest extends CrmTestSupport {

	/** The business picker's create (from the feed's write button): the unpaid edition (10) goes to the upgrade screen, a paid one creates. */
	@Test
	public void createFollowsTheTeamEdition() throws Exception {
		assertEquals(VersionUpActivity.class.getName(), createFromTheFeedsPicker().getComponent().getClassName());

		// A new stub is started so the next sign-in reads a login seeded with team_pay_type 20;
		// the first call uses the default.
		AppTestSupport.stop(mServer);
		mServer = AppTestSupport.startServer();
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
		assertEquals(CreateBusinessActivity.class.getName(), createFromTheFeedsPicker().getComponent().getClassName());
	}

	/**
	 * Signs in anew each call, so it picks up whichever stub and seed are current.
	 */
	private Intent createFromTheFeedsPicker() throws Exception {
		Intent tile = WorkTiles.open(signIn(), R.string.crm_sale_chance_dynamic);
		BusProgressActivity feed = Robolectric.buildActivity(BusProgressActivity.class, tile).setup().get();
		BusinessSelectActivity picker = Robolectric.buildActivity(BusinessSelectActivity.class, tap(feed, feed.findViewById(R.id.create_text)))
				.setup().get();
		return tap(picker, picker.findViewById(R.id.create_text));
	}
}

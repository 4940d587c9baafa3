/*
 * Checks the monthly ranking list after the user wins one business. Before each test, four
 * businesses are seeded into the stub server through SalesSteps.business. Three are stamped with
 * the current second and one with a fixed older time. The test signs in, wins one business by
 * name, opens the ranking tile and compares the rendered texts row by row.
 */
package com.quadalix.cn.customer.ranking;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		// Seconds since the epoch, the unit of the seeded time fields.
		long now = System.currentTimeMillis() / 1000;
		SalesSteps.business(mServer, 1, 101, "年度采购", "300", 1, now);
		SalesSteps.business(mServer, 2, 102, "门店扩建", "900.5", 5, now);
		SalesSteps.business(mServer, 3, 103, "新品试用", "700", 2, now);
		// This business has the largest amount but a fixed past time, and it must not appear in
		// the ranking.
		SalesSteps.business(mServer, 4, 101, "旧单", "5000", 5, 1700000000);
	}

	/** The month's salesmen with businesses won in it (349), highest first, the one the user just won among them. */
	@Test
	public void rankingListsSalesmenHighestFirst() throws Exception {
		MainFragmentActivity main = signIn();
		SalesSteps.win(main, "年度采购");
		final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, crmTile(main, RANKING))
				.setup().visible().get();
		final View rows = ranking.findViewById(R.id.list_view);
		// The list fills asynchronously, so the test waits for any text before comparing.
		await(() -> !shown(rows).isEmpty());
		// Each salesman gives two texts: rank and name joined by two spaces, then the amount with
		// two decimals. For example, "900.5" is shown as ￥900.50. Only two salesmen are expected.
		assertEquals(Arrays.asList("1  王芳", "￥900.50", "2  张伟", "￥300.00"), shown(rows));
	}
}

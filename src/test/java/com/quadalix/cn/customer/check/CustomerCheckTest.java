/*
 * Seeds one business and checks that the business check screen, opened from the crm grid, lists it
 * as a name line followed by a detail line.
 */
package com.quadalix.cn.customer.check;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.crm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerCheckTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		// leader_id 102, presell 1500 and sell_step 2 supply the detail line asserted below.
		store("businesses").put(new JSONObject(
				"{\"business_id\": 5, \"ctm_id\": 7, \"leader_id\": 102, \"business_name\": \"年度采购\", \"presell\": \"1500\", \"sell_step\": 2}"));
	}

	/** The month's businesses of my team, each with its leader, stage and amount. */
	@Test
	public void checkListsTheMonthsBusinesses() throws Exception {
		final CustomerCheck check = Robolectric.buildActivity(CustomerCheck.class, crmTile(signIn(), CHECK))
				.setup().visible().get();
		final View rows = check.findViewById(R.id.list_view);
		await(() -> !shown(rows).isEmpty());
		// sell_step 2 is shown as entry 1 of the sale_chance_level array, one below the step
		// value.
		String stage = check.getResources().getStringArray(R.array.sale_chance_level)[1];
		// The detail line joins the leader name, stage and amount with two spaces between each.
		// presell 1500 is formatted as ￥1,500.00, with grouping and two decimals.
		assertEquals(Arrays.asList("年度采购", "王芳  " + stage + "  ￥1,500.00"), shown(rows));
	}
}

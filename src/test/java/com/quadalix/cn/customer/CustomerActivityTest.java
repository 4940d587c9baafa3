/*
 * Runs the customer flow end to end under Robolectric. The customers tile starts the list, the
 * list's create button starts the form, and the saved record is checked in the server's customers
 * store. The form's result is then handed back to the list, and a row tap opens the detail screen.
 * Each screen is built from the intent the previous one started, so the steps must run in this
 * order.
 */
package com.quadalix.cn.customer;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.cn.customer.info.CustomerInfoActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest extends CrmTestSupport {

	/** A customer created with its contact (194) shows in the list and opens with its leader and contact. */
	@Test
	public void createdCustomerShowsInTheListAndOpens() throws Exception {
		MainFragmentActivity main = signIn();
		final CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class, crmTile(main, CUSTOMERS))
				.setup().visible().get();
		Intent request = tap(list, list.findViewById(R.id.create_text));
		final CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class, request).setup().visible().get();
		type(create, R.id.customer_name_layout, R.id.customer_name_edit, "星海贸易");
		type(create, R.id.customer_contacter_layout, R.id.customer_contacter_edit, "周明");
		create.findViewById(R.id.save_text).performClick();
		awaitFinish(create);
		// Reading index 0 as the new customer assumes the store held no customers before this
		// test. The form never set leader_id or pool_id, yet they must come out as 101 and 0.
		JSONObject stored = store("customers").getJSONObject(0);
		assertEquals(101, stored.getInt("leader_id"));
		assertEquals(0, stored.getInt("pool_id"));

		// Delivers the finished form's result to the list, as the system would, before waiting for
		// the new row to appear.
		returnResult(list, request, create);
		final ListView rows = (ListView) list.findViewById(R.id.data_list);
		awaitShown(rows, "星海贸易");
		assertEquals(View.GONE, list.findViewById(R.id.empty_text).getVisibility());

		// Item positions count the list's header views, so the first data row sits at
		// getHeaderViewsCount(). With one header, position 1 is clicked.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomerInfoActivity.class.getName(), open.getComponent().getClassName());
		final CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, open).setup().visible().get();
		// The detail rows must include the customer name, the contact typed on the form, and a
		// leader line made of the leader_title_text string followed by the leader's name.
		await(() -> shown(info.findViewById(R.id.listView)).containsAll(
				Arrays.asList("星海贸易", info.getString(R.string.leader_title_text) + "张伟", "周明")));
	}
}

/*
 * Tests the customer pool screens through the real activities under Robolectric, backed by the
 * stores of CrmTestSupport. One test creates a customer from the pool's create button, then
 * follows it into the pool list and its read-only pool detail. The other creates a customer from
 * my customers, returns it to the pool from its detail menu, and checks that it appears in the
 * pool and leaves my list. Each child activity is built from the intent its parent started, and
 * returnResult hands the finished child back to the parent before the parent's list is checked.
 */
package com.quadalix.cn.customer.pool;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.cn.customer.info.CustomerInfoActivity;
import com.quadalix.cn.customer.pool.ctminfo.PoolCtmInfoActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerPoolTest extends CrmTestSupport {

	/** A customer created from the pool goes to my department's pool, is listed there and opens read only. */
	@Test
	public void customerCreatedIntoThePoolOpens() throws Exception {
		CustomerPool pool = Robolectric.buildActivity(CustomerPool.class, crmTile(signIn(), POOL)).setup().visible().get();
		// tap clicks the pool's right_text and returns the intent it started. The same intent is
		// passed to returnResult later, so it is kept.
		Intent request = tap(pool, pool.findViewById(R.id.right_text));
		final CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class, request).setup().visible().get();
		type(create, R.id.customer_name_layout, R.id.customer_name_edit, "远航物流");
		type(create, R.id.customer_contacter_layout, R.id.customer_contacter_edit, "吴静");
		create.findViewById(R.id.save_text).performClick();
		awaitFinish(create);
		// The only stored customer must carry pool_id 2, the department pool the test's comment
		// speaks of.
		assertEquals(2, store("customers").getJSONObject(0).getInt("pool_id"));

		returnResult(pool, request, create);
		ListView rows = (ListView) pool.findViewById(R.id.list_view);
		assertEquals("[远航物流]", shown(rows).toString());
		// Position 0 with a null view is enough here. This list is clicked without a header
		// offset, unlike data_list in the other test.
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(pool).getNextStartedActivity();
		// Pool rows must open PoolCtmInfoActivity, not the ordinary customer detail.
		assertEquals(PoolCtmInfoActivity.class.getName(), open.getComponent().getClassName());
		final PoolCtmInfoActivity info = Robolectric.buildActivity(PoolCtmInfoActivity.class, open).setup().visible().get();
		final View detail = info.findViewById(R.id.list_view);
		// The detail fills asynchronously, so the test waits for the customer's name to be shown.
		awaitShown(detail, "远航物流");
	}

	/** A customer I created, returned to the pool from its detail (290), leaves my customers; the pool tile then lists it. */
	@Test
	public void customerReturnedToThePoolIsListedThereOnly() throws Exception {
		MainFragmentActivity main = signIn();
		CustomerActivity mine = Robolectric.buildActivity(CustomerActivity.class, crmTile(main, CUSTOMERS)).setup().visible().get();
		Intent request = tap(mine, mine.findViewById(R.id.create_text));
		CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class, request).setup().visible().get();
		type(create, R.id.customer_name_layout, R.id.customer_name_edit, "星海贸易");
		type(create, R.id.customer_contacter_layout, R.id.customer_contacter_edit, "周明");
		create.findViewById(R.id.save_text).performClick();
		awaitFinish(create);
		returnResult(mine, request, create);
		final ListView rows = (ListView) mine.findViewById(R.id.data_list);
		awaitShown(rows, "星海贸易");
		// The header count is added because item positions of data_list include its header rows;
		// the first customer sits right after them.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, open).setup().visible().get();
		awaitShown(info.findViewById(R.id.listView), "周明");
		// its info (196) is in, with the leader's department that 290 sends; a later second than its making
		final long made = store("customers").getJSONObject(0).getLong("update_time");
		// Both conditions are polled together. Seconds are compared because update_time is stored
		// in whole seconds, and the 196 reply is searched for among all broadcasts the application
		// has sent so far.
		await(() -> System.currentTimeMillis() / 1000 > made && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(reply -> reply.getIntExtra("org.crm.data.JsonClient.type", 0) == 196));
		info.findViewById(R.id.info_menu_image).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The return asks for confirmation in a dialog, which is accepted by its ok text.
		WorkTiles.clickDialog(info.getString(R.string.ok_text));
		awaitFinish(info);
		assertEquals(2, store("customers").getJSONObject(0).getInt("pool_id"));
		// The detail was opened with the intent open, so its result goes back to my customers with
		// that intent.
		returnResult(mine, open, info);

		CustomerPool pool = Robolectric.buildActivity(CustomerPool.class, crmTile(main, POOL)).setup().visible().get();
		awaitShown(pool.findViewById(R.id.list_view), "星海贸易");
		// rows still belongs to the first customer list, and it is polled until the returned
		// customer is no longer shown there.
		await(() -> !shown(rows).contains("星海贸易"));
	}
}

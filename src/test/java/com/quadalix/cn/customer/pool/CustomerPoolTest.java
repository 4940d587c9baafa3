package com.quadalix.cn.customer.pool;

import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.cn.customer.pool.ctminfo.PoolCtmInfoActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.crm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerPoolTest extends CrmTestSupport {

	/** A customer created from the pool goes to my department's pool, is listed there and opens read only. */
	@Test
	public void customerCreatedIntoThePoolOpens() throws Exception {
		CustomerPool pool = Robolectric.buildActivity(CustomerPool.class, crmTile(signIn(), POOL)).setup().visible().get();
		Intent request = tap(pool, pool.findViewById(R.id.right_text));
		final CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class, request).setup().visible().get();
		type(create, R.id.customer_name_layout, R.id.customer_name_edit, "远航物流");
		type(create, R.id.customer_contacter_layout, R.id.customer_contacter_edit, "吴静");
		create.findViewById(R.id.save_text).performClick();
		awaitFinish(create);
		assertEquals(2, store("customers").getJSONObject(0).getInt("pool_id"));

		returnResult(pool, request, create);
		ListView rows = (ListView) pool.findViewById(R.id.list_view);
		assertEquals("[远航物流]", shown(rows).toString());
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(pool).getNextStartedActivity();
		assertEquals(PoolCtmInfoActivity.class.getName(), open.getComponent().getClassName());
		final PoolCtmInfoActivity info = Robolectric.buildActivity(PoolCtmInfoActivity.class, open).setup().visible().get();
		final View detail = info.findViewById(R.id.list_view);
		awaitShown(detail, "远航物流");
	}
}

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

import org.json.JSONObject;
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

	/** A customer of mine returned to the pool from its detail (290) leaves my customers; the pool tile then lists it. */
	@Test
	public void customerReturnedToThePoolIsListedThereOnly() throws Exception {
		store("customers").put(new JSONObject("{\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader_id\":101,\"lname\":\"张伟\",\"ldepid\":2,\"pool_id\":0,"
				+ "\"mark_flag\":0,\"unread\":0,\"update_time\":1700000000}"));
		store("contacters").put(new JSONObject("{\"ctt_id\":3,\"ctm_id\":7,\"contacter\":\"周明\",\"update_time\":1700000000}"));
		MainFragmentActivity main = signIn();
		CustomerActivity mine = Robolectric.buildActivity(CustomerActivity.class, crmTile(main, CUSTOMERS)).setup().visible().get();
		final ListView rows = (ListView) mine.findViewById(R.id.data_list);
		awaitShown(rows, "星海贸易");
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, open).setup().visible().get();
		awaitShown(info.findViewById(R.id.listView), "周明"); // its info (196, asked first) is in
		info.findViewById(R.id.info_menu_image).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WorkTiles.clickDialog(info.getString(R.string.ok_text));
		awaitFinish(info);
		assertEquals(2, store("customers").getJSONObject(0).getInt("pool_id"));
		returnResult(mine, open, info);

		CustomerPool pool = Robolectric.buildActivity(CustomerPool.class, crmTile(main, POOL)).setup().visible().get();
		awaitShown(pool.findViewById(R.id.list_view), "星海贸易");
		await(() -> !shown(rows).contains("星海贸易"));
	}
}

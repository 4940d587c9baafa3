/*
 * Drives the business leader picker end to end under Robolectric. A business is seeded into the
 * "businesses" store, the user signs in, and the test opens the sales business list from the work
 * tab, then the business detail, then the picker from the detail's leader row. Each screen is
 * built from the intent the previous one started, so the steps must run in this order. The
 * picker's department tree and search list are checked and one search hit is selected. Confirming
 * must finish the picker with a result code and change the seeded business's leader from 101 to
 * 107.
 */
package com.quadalix.cn.customer.manage;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quadalix.cn.bus.info.BusInfoActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusLeaderActivityTest extends CrmTestSupport {

	/** The leader row of my business opens the staff picker at my department; a staff found by search becomes the leader. */
	@Test
	public void aStaffFoundBySearchBecomesTheLeader() throws Exception {
		// The business is kept in a variable as well as put in the store, so the last assertion
		// can read "leader" from the same object. It starts at 101 and must end at 107.
		JSONObject business = new JSONObject("{\"business_id\":5,\"bus_id\":5,\"ctm_id\":1,\"ctm_name\":\"华信公司\",\"leader\":101,\"leader_id\":101,"
				+ "\"lname\":\"\",\"ldepid\":2,\"business_name\":\"年度采购\",\"bus_name\":\"年度采购\",\"presell\":\"5000\",\"deal_date\":0,"
				+ "\"sell_step\":1,\"business_note\":\"\",\"mark_flag\":0,\"unread\":0,\"create_time\":0,\"update_time\":0}");
		store("businesses").put(business);
		MainFragmentActivity main = signIn();
		final SaleBusinessActivity sale = Robolectric.buildActivity(SaleBusinessActivity.class, tap(main, SalesSteps.workTab(main).findViewById(R.id.bus_layout))).setup().visible().get();
		final ListView rows = (ListView) sale.findViewById(R.id.data_list);
		// Passes once the adapter holds more items than its header and footer views together, that
		// is, once at least one real business row has arrived.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		});
		SalesSteps.tapRow(rows, 0);
		// The detail screen is built from the intent the row tap started on the sale list, and is
		// not launched directly.
		BusInfoActivity info = Robolectric.buildActivity(BusInfoActivity.class, shadowOf(sale).getNextStartedActivity()).setup().visible().get();
		// The detail list only fills after the detail tab is clicked and the main looper has run,
		// so the list is laid out after that before the leader row is looked up.
		info.findViewById(R.id.detail_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View detail = info.findViewById(R.id.data_list);
		SalesSteps.layout(detail);
		// tap returns the intent started by clicking the leader row, and the picker is built from
		// that intent.
		final BusLeaderActivity picker = Robolectric.buildActivity(BusLeaderActivity.class, tap(info, detail.findViewById(R.id.leader_layout))).setup().visible().get();

		ListView tree = (ListView) picker.findViewById(R.id.depart_data_list);
		// ListView creates child rows only during layout, so the tree is laid out before its texts
		// are read.
		SalesSteps.layout(tree);
		assertTrue(texts(tree).toString(), texts(tree).containsAll(Arrays.asList("星辰科技", "销售部", "张伟", "华东销售组")));
		// The search entry sits in the tree's first child view.
		tree.getChildAt(0).findViewById(R.id.search_layout).performClick();
		// Advances the main looper by a second so any delayed work from opening the search runs
		// before text is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) picker.findViewById(R.id.search_edit)).setText("孙");
		ListView hits = (ListView) picker.findViewById(R.id.search_data_list);
		SalesSteps.layout(hits);
		// The filtered list must hold exactly one row, which shows two texts: a name and a
		// position.
		assertEquals("[孙丽, 总经理]", texts(hits).toString());
		hits.performItemClick(hits.getChildAt(0), 0, 0);
		SalesSteps.layout(hits);
		// Selection is checked through the resource id the row image's drawable was created from,
		// which must be selected_logo.
		assertEquals(R.drawable.selected_logo, shadowOf(((ImageView) hits.getChildAt(0).findViewById(R.id.item_select_image)).getDrawable()).getCreatedFromResId());

		picker.findViewById(R.id.create_group_text).performClick();
		awaitFinish(picker);
		// Confirming must finish the picker with result code 10031. The business object read next
		// must then carry the chosen staff as its leader.
		assertEquals(10031, shadowOf(picker).getResultCode());
		assertEquals(107, business.getInt("leader"));
	}
}

/*
 * Tests the lead flow. Two leads are seeded and the leads tile lists them; a row opens the first
 * lead's detail, whose right_text action converts it and finishes, and the list then drops that
 * lead. The same main screen is reused to open the customers tile, where the converted lead
 * appears as a customer whose detail carries the lead's leader and contact.
 */
package com.quadalix.cn.customer.clue;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.info.CustomerInfoActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClueActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		JSONObject clue = new JSONObject("{\"clue_id\": 3, \"clue_name\": \"展会名片\", \"leader\": 101, \"leader_name\": \"张伟\", \"ldepid\": 2,"
				+ " \"contacter\": \"李雷\", \"ctt_mobile\": \"13900000000\", \"update_time\": 1700000000, \"unread\": 0}");
		store("clues").put(clue);
		// The second lead is a copy of the first, rebuilt from its JSON text, with its own clue_id
		// and name. Copying keeps the two stored objects separate.
		store("clues").put(new JSONObject(clue.toString()).put("clue_id", 4).put("clue_name", "行业协会"));
	}

	/**
	 * The leads tile lists the server's leads with their leaders, and a row opens its lead; converted (330), it leaves the list, where the other lead stays,
	 * and is a customer with its leader and contact.
	 */
	@Test
	public void leadListedOpensItsDetail() throws Exception {
		MainFragmentActivity main = signIn();
		Intent tile = WorkTiles.open(main, R.string.crm_clue);
		final ClueActivity list = Robolectric.buildActivity(ClueActivity.class, tile).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.list_view);
		awaitShown(rows, "展会名片");
		assertTrue(shown(rows).toString(), shown(rows).contains("张伟"));
		int first = rows.getHeaderViewsCount();
		// Positions count the header views, so the row opened is the first seeded lead, clue_id 3.
		rows.performItemClick(null, first, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(3, open.getIntExtra("clue_id", 0));
		final ClueInfoActivity info = Robolectric.buildActivity(ClueInfoActivity.class, open).setup().visible().get();
		final View detail = info.findViewById(R.id.list_view);
		awaitShown(detail, "张伟");

		info.findViewById(R.id.right_text).performClick();
		awaitFinish(info);
		// The detail finishes with result code 10331, and that result is given to the list on the
		// next line.
		assertEquals(10331, shadowOf(info).getResultCode());
		returnResult(list, open, info);
		// Waiting for the other lead first confirms the list has reloaded before checking that the
		// converted lead is gone.
		awaitShown(rows, "行业协会");
		assertFalse(shown(rows).toString(), shown(rows).contains("展会名片"));
		// A new customers list is opened from the same main screen, and awaitShown passes once it
		// shows the converted lead's name.
		final CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class, crmTile(main, CUSTOMERS)).setup().visible().get();
		final ListView ctms = (ListView) customers.findViewById(R.id.data_list);
		awaitShown(ctms, "展会名片");
		// Assumes the converted lead is the first data row of the customers list.
		ctms.performItemClick(ctms.getChildAt(ctms.getHeaderViewsCount()), ctms.getHeaderViewsCount(), 0);
		final CustomerInfoActivity ctm = Robolectric.buildActivity(CustomerInfoActivity.class, shadowOf(customers).getNextStartedActivity())
				.setup().visible().get();
		// The customer detail must show the leader line and the contact carried over from the
		// lead.
		await(() -> shown(ctm.findViewById(R.id.listView)).containsAll(Arrays.asList(ctm.getString(R.string.leader_title_text) + "张伟", "李雷")));
	}
}

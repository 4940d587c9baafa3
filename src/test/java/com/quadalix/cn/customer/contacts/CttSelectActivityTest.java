/*
 * Tests the contact picker reached from the new-business form. The first test seeds three contacts
 * under one customer and checks three things: the picker's letter groups, the badge backgrounds,
 * and that a pick fills in the form's customer. The second test opens the form for one customer
 * and checks that the picker's search stays within that customer's contacts. badge reads which
 * drawable resource a row's initial badge was built from, so colours are compared by resource id.
 */
package com.quadalix.cn.customer.contacts;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.create.CreateBusinessActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CttSelectActivityTest extends CrmTestSupport {

	/**
	 * The new business's contact picker groups the synced contacts by letter; contacts of a later
	 * group get badges of different colours, and a picked contact fills in its customer.
	 */
	@Test
	public void laterGroupsBadgesDifferAndPickFillsCustomer() throws Exception {
		store("customers").put(new JSONObject("{\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader_id\":101,\"lname\":\"\",\"mark_flag\":0,\"unread\":0,\"update_time\":1700000000}"));
		// Names starting with two different letters should produce two groups, the second holding
		// two names.
		for (String name : new String[] { "Anna", "Bella", "Ben" }) {
			// ctt_id follows the store's length, giving 1, 2 and 3 when the store starts empty.
			store("contacters").put(new JSONObject().put("ctt_id", store("contacters").length() + 1).put("ctm_id", 7).put("contacter", name)
					.put("ctt_job", "").put("ctt_mobile", "").put("update_time", 1700000000));
		}
		MainFragmentActivity main = signIn();
		// The form is started by tapping the work tab's bus_add_image, as a user would.
		CreateBusinessActivity create = Robolectric.buildActivity(CreateBusinessActivity.class,
				tap(main, SalesSteps.workTab(main).findViewById(R.id.bus_add_image))).setup().visible().get();
		Intent pick = tap(create, create.findViewById(R.id.ctm_layout));
		final CttSelectActivity select = Robolectric.buildActivity(CttSelectActivity.class, pick).setup().visible().get();
		final ExpandableListView list = (ExpandableListView) select.findViewById(R.id.iphone_tree_view);
		// Waits until the synced contacts have been grouped into two letter groups.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group 1, the second letter, holds the two names that share that letter.
		assertEquals(2, adapter.getChildrenCount(1));
		// Two children of the same later group must have badges built from different drawables.
		assertNotEquals(badge(adapter, list, 1, 0), badge(adapter, list, 1, 1));

		// The packed position for group 1, child 1 is converted to a flat list position, which
		// also counts the group rows, before the click.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		returnResult(create, pick, select);
		// The picked contact belongs to customer 7, so that customer's name must appear in
		// ctm_name_edit.
		assertEquals("星海贸易", ((TextView) create.findViewById(R.id.ctm_name_edit)).getText().toString());
	}

	/** Opened for one customer, as its new business does, the picker's search offers that customer's contacts alone. */
	@Test
	public void searchKeepsToTheGivenCustomer() throws Exception {
		String[] names = { "Anna", "Annie" };
		for (int ctm = 7; ctm <= 8; ctm++) {
			// Customers 7 and 8 share a name and get one contact each. Both contact names start
			// with ann.
			store("customers").put(new JSONObject("{\"ctm_name\":\"星海贸易\",\"leader_id\":101,\"lname\":\"\",\"mark_flag\":0,\"unread\":0,\"update_time\":1700000000}").put("ctm_id", ctm));
			store("contacters").put(new JSONObject().put("ctt_id", ctm).put("ctm_id", ctm).put("contacter", names[ctm - 7]).put("ctt_job", "")
					.put("ctt_mobile", "").put("update_time", 1700000000));
		}
		signIn();
		// The form is opened with customer_id 7, the way a customer's new business opens it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateBusinessActivity.class).putExtra("customer_id", 7);
		CreateBusinessActivity create = Robolectric.buildActivity(CreateBusinessActivity.class, open).setup().visible().get();
		final CttSelectActivity select = Robolectric.buildActivity(CttSelectActivity.class, tap(create, create.findViewById(R.id.ctm_layout))).setup().visible().get();
		final ExpandableListView list = (ExpandableListView) select.findViewById(R.id.iphone_tree_view);
		// Only one group is expected, since only customer 7's contact should load.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		select.findViewById(R.id.search_layout).performClick();
		// One second of looper time lets the search view open before any text is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) select.findViewById(R.id.search_edit)).setText("ann");
		ListView hits = (ListView) select.findViewById(R.id.search_data_list);
		SalesSteps.layout(hits);
		// Both seeded names match ann when case is ignored, so a single hit shows that the other
		// customer's contact is left out.
		assertEquals(1, hits.getAdapter().getCount());
		assertNotNull(SalesSteps.withText(hits, "Anna"));
	}

	private static int badge(ExpandableListAdapter adapter, ExpandableListView list, int group, int child) {
		// A fresh child view is built from the adapter rather than read from the screen, so the
		// row does not need to be laid out.
		View row = adapter.getChildView(group, child, false, null, list);
		// getCreatedFromResId gives the drawable resource the badge background was created from.
		// Different ids count as different colours here.
		return shadowOf(((TextView) row.findViewById(R.id.user_first_name)).getBackground()).getCreatedFromResId();
	}
}

/*
 * Creates a contact from the contacts list and checks that it is tied to a customer chosen on the
 * form. One customer is seeded, so the customer picker has exactly one row. The test goes from the
 * list to the form, the picker and back, handing each result to the screen that asked for it. It
 * then checks the server's contacters store and the refreshed list.
 */
package com.quadalix.cn.customer.contacts;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.customer.CustomerSelectActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.crm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactsAcitvityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		JSONObject customer = new JSONObject("{\"ctm_id\": 7, \"ctm_name\": \"星海贸易\", \"leader_id\": 101, \"lname\": \"\", \"mark_flag\": 0,"
				+ " \"unread\": 0, \"update_time\": 1700000000}");
		store("customers").put(customer);
	}

	/** A contact created for a customer picked on the form lands in the contact list under that customer. */
	@Test
	public void contactCreatedForAPickedCustomerShowsInTheList() throws Exception {
		final ContactsAcitvity list = Robolectric.buildActivity(ContactsAcitvity.class, crmTile(signIn(), CONTACTS))
				.setup().visible().get();
		Intent request = tap(list, list.findViewById(R.id.right_text));
		final CreateContactsActivity create = Robolectric.buildActivity(CreateContactsActivity.class, request).setup().visible().get();
		((EditText) create.findViewById(R.id.contacts_name_edit)).setText("周明");
		((EditText) create.findViewById(R.id.contacts_mobile_edit)).setText("13800000000");

		Intent pick = tap(create, create.findViewById(R.id.contacts_belong_layout));
		assertEquals(CustomerSelectActivity.class.getName(), pick.getComponent().getClassName());
		final CustomerSelectActivity select = Robolectric.buildActivity(CustomerSelectActivity.class, pick).setup().visible().get();
		final ListView customers = (ListView) select.findViewById(R.id.data_list);
		// The adapter count includes header and footer views, so both are subtracted to leave the
		// single seeded customer.
		await(() -> customers.getAdapter().getCount() - customers.getHeaderViewsCount() - customers.getFooterViewsCount() == 1);
		int first = customers.getHeaderViewsCount();
		customers.performItemClick(null, first, 0);
		// Runs 400 ms of main-looper time so that delayed work started by the pick can finish
		// before the result is returned.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		returnResult(create, pick, select);
		// Once the picker's result arrives, the form must show the picked customer's name.
		assertEquals("星海贸易", ((android.widget.TextView) create.findViewById(R.id.contacts_belong_text)).getText().toString());

		create.findViewById(R.id.save_text).performClick();
		awaitFinish(create);
		// Index 0 assumes the store held no contacts before this test. ctm_id 7 must match the
		// picked customer.
		JSONObject stored = store("contacters").getJSONObject(0);
		assertEquals(7, stored.getInt("ctm_id"));

		// The form's result then goes to the list, which has to show the new contact's name.
		returnResult(list, request, create);
		final View rows = list.findViewById(R.id.data_list);
		awaitShown(rows, "周明");
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper drains, the empty hint must be hidden because the list now has a row.
		assertEquals(View.GONE, list.findViewById(R.id.empty_text).getVisibility());
	}
}

package com.quadalix.cn.customer.manage;

import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.crm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class BusLeaderActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		store("businesses").put(new JSONObject("{\"business_id\": 5, \"ctm_id\": 7, \"leader\": 101, \"business_name\": \"年度采购\"}"));
	}

	/** Picking another staff member through the department tree makes them the business's leader. */
	@Test
	public void pickedStaffBecomesTheLeader() throws Exception {
		signIn();
		TeamApplication app = (TeamApplication) RuntimeEnvironment.getApplication();
		BusinessItem business = app.getCustomerData().getBusinessMap(5);
		business.setBusiness_id(5);
		business.setCustomer_id(7);
		business.setLeader(101);
		business.setBusiness_name("年度采购");
		Intent intent = new Intent(app, BusLeaderActivity.class).putExtra("business_id", 5).putExtra("Staff_Id", 101);
		final BusLeaderActivity picker = Robolectric.buildActivity(BusLeaderActivity.class, intent).setup().visible().get();
		ListView tree = (ListView) picker.findViewById(R.id.depart_data_list);
		tree.performItemClick(null, 1, 0); // the company
		shadowOf(Looper.getMainLooper()).idle();
		tree.performItemClick(null, 1, 0); // its first staff member, 孙丽 (107)
		picker.findViewById(R.id.create_group_text).performClick();
		awaitFinish(picker);
		assertEquals(10031, shadowOf(picker).getResultCode());
		assertEquals(107, store("businesses").getJSONObject(0).getInt("leader"));
		assertEquals("孙丽", business.getLeader_name());
	}
}

package com.quadalix.cn.customer.create;

import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quadalix.cn.main.VersionUpActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessSelectLogicTest extends CrmTestSupport {

	/** The customer picker's create: the unpaid edition (10) goes to the upgrade screen, a paid one creates. */
	@Test
	public void createFollowsTheTeamEdition() throws Exception {
		signIn();
		assertEquals(VersionUpActivity.class.getName(), createFromCustomerPicker().getComponent().getClassName());

		AppTestSupport.stop(mServer);
		mServer = AppTestSupport.startServer();
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
		signIn();
		assertEquals(CreateCustomerActivity.class.getName(), createFromCustomerPicker().getComponent().getClassName());
	}

	private Intent createFromCustomerPicker() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessSelectActivity.class).putExtra("modify_type", 1);
		BusinessSelectActivity picker = Robolectric.buildActivity(BusinessSelectActivity.class, intent).setup().get();
		return tap(picker, picker.findViewById(R.id.create_text));
	}
}

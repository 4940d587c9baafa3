/*
 * Robolectric test that creates a business from the work tab's add button against the CrmServer
 * stub. It fills the name, money, date, customer and contact, submits, and waits for the screen to
 * finish with 10061. It then checks that the stub stored one business and a contract tied to it
 * and its customer. Finally SaleBusinessActivity must list the business with its funnel line.
 */
package com.quadalix.cn.customer.create;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateBusinessActivityTest {

	/**
	 * A fresh stub for each test, started in setUp and stopped in tearDown.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * Focus is requested before the text is set, as when a user taps into the field; the name and
	 * money fields are filled this way.
	 */
	private static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.requestFocus();
		edit.setText(text);
	}

	/** The header's add button creates customer, business and contract; the business list then shows it, counted in its funnel (347). */
	@Test
	public void createdBusinessIsListedWithItsContract() throws Exception {
		MainFragmentActivity main = signIn();
		View work = SalesSteps.workTab(main);
		Intent create = tap(main, work.findViewById(R.id.bus_add_image));
		final CreateBusinessActivity activity = Robolectric.buildActivity(CreateBusinessActivity.class, create).setup().visible().get();
		type(activity, R.id.business_name_edit, "年度采购");
		type(activity, R.id.business_money_edit, "5000");
		activity.findViewById(R.id.business_date_text).performClick();
		// The date field opens a popup; the second view in its first row is clicked to take a
		// date.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup bar = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		bar.getChildAt(1).performClick();
		((EditText) activity.findViewById(R.id.ctm_name_edit)).setText("华信公司");
		((EditText) activity.findViewById(R.id.ctt_name_edit)).setText("王明");
		((EditText) activity.findViewById(R.id.ctt_phone_edit)).setText("13800000000");
		activity.findViewById(R.id.submit_text).performClick();

		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(10061, shadowOf(activity).getResultCode());
		JSONArray businesses = SalesSteps.store(mServer, "businesses");
		assertEquals(1, businesses.length());
		final JSONObject business = businesses.getJSONObject(0);
		// await is used here for a value: the callable returns null until the stub holds a
		// contract, and that contract becomes the result.
		JSONObject contract = await(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				JSONArray contracts = SalesSteps.store(mServer, "contracts");
				return contracts.length() > 0 ? contracts.getJSONObject(0) : null;
			}
		});
		// The contract links the new business through bus_id and shares its customer.
		assertEquals(business.getInt("business_id"), contract.getInt("bus_id"));
		assertEquals(business.getInt("ctm_id"), contract.getInt("ctm_id"));

		Intent list = tap(main, work.findViewById(R.id.bus_layout));
		final SaleBusinessActivity sale = Robolectric.buildActivity(SaleBusinessActivity.class, list).setup().visible().get();
		// The expected funnel line uses the first sales level's name, a count of 1 and the money
		// 5000 formatted as 5,000.00.
		final String funnel = sale.getString(R.string.crm_funnel_step, sale.getResources().getStringArray(R.array.sale_chance_level)[0], 1, "5,000.00");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list fills asynchronously, so it is laid out on each poll before its texts
				// are read.
				SalesSteps.layout(sale.findViewById(R.id.data_list));
				return texts(sale.findViewById(R.id.data_list)).containsAll(Arrays.asList("年度采购", "华信公司", funnel));
			}
		});
	}
}

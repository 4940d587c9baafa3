/*
 * Seeds one unconfirmed repayment log into a stub server that is started before each test and
 * stopped after it. The test walks the repayment tile, the list row and the repayment detail,
 * where confirming must change the seeded record's repay_status from 0 to 1. This class does not
 * extend CrmTestSupport, so it owns its server and reaches the store and the tile through
 * SalesSteps.
 */
package com.quadalix.cn.customer.repay;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepayActivityTest {

	/**
	 * A fresh server for each test, stopped in tearDown.
	 */
	private CrmServer mServer;
	/**
	 * Kept so the final assertion reads repay_status from the same object that was put in the
	 * store.
	 */
	private JSONObject mRepay;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		long now = System.currentTimeMillis() / 1000;
		// The time fields are added with put because they use the current second. repay_status 0
		// is the unconfirmed state, in which the detail shows the check controls.
		mRepay = new JSONObject("{\"repay_id\":1,\"repay_log_id\":1,\"ctm_id\":1,\"bus_id\":1,\"con_id\":1,\"con_name\":\"甲合同\",\"plan_id\":0,"
				+ "\"repay_money\":\"2000\",\"is_open_invoice\":0,\"pay_type\":0,\"note\":\"\",\"checker_id\":101,\"checker_name\":\"张伟\","
				+ "\"creator_id\":102,\"creator_name\":\"王芳\",\"repay_status\":0,\"creator_read_flag\":1,\"checker_read_flag\":0}")
				.put("repay_time", now).put("create_time", now).put("update_time", now);
		SalesSteps.store(mServer, "repay_logs").put(mRepay);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The repayment tile lists the repayment with its contract; its detail lets the checker confirm it (443). */
	@Test
	public void checkerConfirmsAListedRepayment() throws Exception {
		MainFragmentActivity main = signIn();
		// Tile index 2 of the CRM work tiles is the one that opens RepayActivity.
		final RepayActivity list = Robolectric.buildActivity(RepayActivity.class, SalesSteps.crmTile(main, 2)).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.repay_list);
		// The list is laid out on every poll because rows exist only after layout. The amount
		// "2000" is expected formatted as "2,000.00".
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(rows);
				return texts(rows).contains("2,000.00");
			}
		});
		assertTrue(texts(rows).contains("甲合同"));
		SalesSteps.tapRow(rows, 0);
		final RepayInfoActivity info = Robolectric.buildActivity(RepayInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
		// check_layout turning visible shows the detail has loaded and offers the check to this
		// user.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.findViewById(R.id.check_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("王芳", ((TextView) info.findViewById(R.id.creator_text)).getText().toString());
		info.findViewById(R.id.confirm_text).performClick();
		// check_layout going GONE marks the end of the confirm round trip, and only after that is
		// the stored status read.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.findViewById(R.id.check_layout).getVisibility() == View.GONE;
			}
		});
		assertEquals(1, mRepay.getInt("repay_status"));
	}
}

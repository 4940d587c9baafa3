package com.quadalix.cn.customer.contract.repayplan;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.contract.ContractActivity;
import com.quadalix.cn.customer.contract.ContractInfoActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateRepayActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		SalesSteps.contract(mServer, 1, "甲合同");
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** From a contract's menu a plan (272) and a repayment (275) are saved; the contract's records then show the repayment. */
	@Test
	public void planAndRepaymentAreSavedForTheContract() throws Exception {
		MainFragmentActivity main = signIn();
		final ContractActivity list = Robolectric.buildActivity(ContractActivity.class, SalesSteps.crmTile(main, 1)).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(rows);
				return texts(rows).contains("甲合同");
			}
		});
		SalesSteps.tapRow(rows, 0);
		final ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();

		save(info, 2, "3000");
		JSONArray plans = SalesSteps.store(mServer, "repay_plans");
		assertEquals(1, plans.getJSONObject(0).getInt("con_id"));
		save(info, 1, "2000");
		assertEquals(1, SalesSteps.store(mServer, "repay_logs").getJSONObject(0).getInt("con_id"));

		info.findViewById(R.id.info_payrecord_layout).performClick();
		final View records = info.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(records);
				return texts(records).toString().contains("2,000.00");
			}
		});
	}

	/** Menu item, then the date, the money and save; the screen closes with 10088, handed back to the contract. */
	private static void save(ContractInfoActivity info, int item, String money) throws Exception {
		info.findViewById(R.id.info_menu_image).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(info).getNextStartedActivity();
		final Activity create = Robolectric.buildActivity(CreateRepayActivity.class, next).setup().visible().get();
		create.findViewById(R.id.date_text).performClick();
		PopupWindow date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) date.getContentView()).getChildAt(0)).getChildAt(1).performClick();
		assertFalse(date.isShowing());
		((EditText) create.findViewById(R.id.money_edit)).setText(money);
		create.findViewById(R.id.save_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals(10088, shadowOf(create).getResultCode());
		shadowOf(info).receiveResult(next, 10088, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests the contract list, search and detail menu against a stub server seeded with two contracts.
 * The test finds the second contract by search and opens it. It walks menu items 0 to 2 to see
 * which screens they start, then checks that a repayment is tied to the first plan. Finally it
 * confirms the delete entry and expects only contract 1 left on the server. menu opens the info
 * popup and clicks one of its items by child index.
 */
package com.quadalix.cn.customer.contract;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.contract.repayplan.CreateRepayActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// Contracts 1 and 2 get distinct names, so searching for the second name gives one hit.
		SalesSteps.contract(mServer, 1, "甲合同");
		SalesSteps.contract(mServer, 2, "乙合同");
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * The contract tile lists the contracts; a search hit opens that contract, whose menu reaches its four actions; a repayment
	 * is tied to the earliest unpaid of its plans (274).
	 */
	@Test
	public void searchOpensTheHitWhoseMenuActsOnIt() throws Exception {
		for (int plan = 1; plan <= 2; plan++) {
			// Plans 11 and 12 belong to contract 2. plan_times 1 and 2, with repay_time one day
			// apart, make plan 11 the earliest, and is_repay 0 leaves both unpaid.
			SalesSteps.store(mServer, "repay_plans").put(new JSONObject().put("plan_id", 10 + plan).put("con_id", 2).put("plan_times", plan)
					.put("repay_time", 1700000000 + plan * 86400).put("repay_money", "1000.00").put("is_repay", 0).put("note", ""));
		}
		MainFragmentActivity main = signIn();
		// Grid index 1 is the contracts tile.
		final ContractActivity list = Robolectric.buildActivity(ContractActivity.class, SalesSteps.crmTile(main, 1)).setup().visible().get();
		final View rows = list.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(rows);
				return texts(rows).contains("甲合同") && texts(rows).contains("乙合同");
			}
		});
		list.findViewById(R.id.search_layout).performClick();
		// One second of looper time lets the search view open before text is set.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((EditText) list.findViewById(R.id.search_edit)).setText("乙");
		shadowOf(Looper.getMainLooper()).idle();
		ListView hits = (ListView) list.findViewById(R.id.search_data_list);
		SalesSteps.layout(hits);
		// Only the first text is compared, since the hit's row may show more than the contract
		// name.
		assertEquals("[乙合同]", texts(hits).subList(0, 1).toString());
		// Position 0 is clicked directly, which assumes the hit list has no header views.
		hits.performItemClick(hits.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(list).getNextStartedActivity();
		// The started intent carries contract_id 2, the id of the searched contract.
		assertEquals(2, open.getIntExtra("contract_id", 0));

		final ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class, open).setup().visible().get();
		// The menu is used only after the loading bar is gone, once the contract's data has
		// arrived.
		await(() -> info.findViewById(R.id.loading_probar).getVisibility() == View.GONE);
		String[] started = new String[3];
		// Items 0, 1 and 2 each start one screen, and the class name is recorded from the intent
		// each one started.
		for (int i = 0; i < 3; i++) {
			menu(info, i);
			started[i] = shadowOf(info).getNextStartedActivity().getComponent().getClassName();
		}
		assertEquals(CreateProgressActivity.class.getName(), started[0]);
		assertEquals(CreateRepayActivity.class.getName(), started[1]);
		assertEquals(CreateRepayActivity.class.getName(), started[2]);
		// Item 1 again: with plans 11 and 12 both unpaid, the repayment intent must carry plan_id
		// 11, the plan with plan_times 1.
		menu(info, 1);
		assertEquals(11, shadowOf(info).getNextStartedActivity().getIntExtra("plan_id", 0));
		menu(info, 3);
		// Item 3 opens a confirmation dialog. Its button labelled ok_text is found by its text and
		// clicked.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		SalesSteps.withText(dialog, info.getString(R.string.ok_text)).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.isFinishing();
			}
		});
		// The info screen finishing, with only contract 1 left in the store, shows that contract 2
		// was deleted on the server.
		assertEquals(1, SalesSteps.store(mServer, "contracts").length());
		assertEquals(1, SalesSteps.store(mServer, "contracts").getJSONObject(0).getInt("con_id"));
	}

	private static void menu(ContractInfoActivity info, int item) {
		info.findViewById(R.id.info_menu_image).performClick();
		// The popup is taken as the application shadow's latest popup window, and it must be
		// showing before an item is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((android.view.ViewGroup) popup.getContentView()).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

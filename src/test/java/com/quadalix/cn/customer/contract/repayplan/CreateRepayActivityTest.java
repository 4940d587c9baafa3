/*
 * Robolectric tests that save repayment plans and repayments for contract 1 against the CrmServer
 * stub and check the stub's stores and RepayInfoActivity. The helpers run in order: save opens the
 * contract menu, fill picks a date and types the money, pickChecker runs the staff picker and
 * delivers its result, and finish saves and waits for the screen to close. awaitChecker polls the
 * detail until its creator and its confirm area are as expected. Each screen a test starts is
 * built by hand from getNextStartedActivity, and its result is passed back with receiveResult so
 * the caller reacts as if the child had returned.
 */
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
import android.widget.TextView;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.contract.ContractActivity;
import com.quadalix.cn.customer.contract.ContractInfoActivity;
import com.quadalix.cn.customer.manage.RepayCheckerActivity;
import com.quadalix.cn.customer.repay.RepayInfoActivity;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateRepayActivityTest {

	/**
	 * A fresh stub for each test, started in setUp and stopped in tearDown.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// lname 张伟 is the creator that awaitChecker expects in every detail, and the name save
		// picks as checker.
		SalesSteps.contract(mServer, 1, "甲合同").put("lname", "张伟");
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * From a contract's menu a plan (272) and a repayment (275) with its checker picked are saved; the contract's records then show the
	 * repayment, whose detail gives the checker the confirm buttons.
	 */
	@Test
	public void planAndRepaymentAreSavedForTheContract() throws Exception {
		MainFragmentActivity main = signIn();
		final ContractActivity list = Robolectric.buildActivity(ContractActivity.class, SalesSteps.crmTile(main, 1)).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// A Callable is polled until it returns true; the lists fill from the stub asynchronously,
		// so each poll lays them out first.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(rows);
				return texts(rows).contains("甲合同");
			}
		});
		// Row 0 is the only seeded contract.
		SalesSteps.tapRow(rows, 0);
		final ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();

		// Menu item 2 saves a plan, which takes no checker; the stub stores it in repay_plans with
		// the contract's id as con_id.
		save(info, 2, "3000");
		JSONArray plans = SalesSteps.store(mServer, "repay_plans");
		assertEquals(1, plans.getJSONObject(0).getInt("con_id"));
		// Menu item 1 saves a repayment with 张伟 picked, and the stub records checker_id 101.
		save(info, 1, "2000");
		assertEquals(1, SalesSteps.store(mServer, "repay_logs").getJSONObject(0).getInt("con_id"));
		assertEquals(101, SalesSteps.store(mServer, "repay_logs").getJSONObject(0).getInt("checker_id"));

		// Switches the detail to the payment records tab, which reuses the listView id.
		info.findViewById(R.id.info_payrecord_layout).performClick();
		final ListView records = (ListView) info.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(records);
				// The money is shown with grouping and two decimals, so 2000 becomes 2,000.00; the
				// joined texts are searched because the amount may share a view with other text.
				return texts(records).toString().contains("2,000.00");
			}
		});
		// The first data row comes after the headers; tap returns the intent it starts.
		Intent detail = AppTestSupport.tap(info, records.getChildAt(records.getHeaderViewsCount()));
		RepayInfoActivity repay = Robolectric.buildActivity(RepayInfoActivity.class, detail).setup().visible().get();
		// The checker is the signed-in user, so the confirm area must become visible.
		awaitChecker(repay, View.VISIBLE);
		assertEquals("甲合同", ((TextView) repay.findViewById(R.id.con_name_text)).getText().toString());
	}

	/** A repayment is not sent before its checker is picked; one whose checker is someone else shows that checker and gives me no confirm buttons. */
	@Test
	public void repaymentGoesToThePickedChecker() throws Exception {
		signIn();
		// Opens the create screen directly for contract 1, without the contract menu.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateRepayActivity.class).putExtra("contract_id", 1);
		final Activity create = Robolectric.buildActivity(CreateRepayActivity.class, open).setup().visible().get();
		fill(create, "500");
		create.findViewById(R.id.save_text).performClick();
		// Saving with no checker only shows the tips toast; the empty repay_logs store shows that
		// nothing was sent.
		assertEquals(create.getString(R.string.repay_checker_input_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(0, SalesSteps.store(mServer, "repay_logs").length());

		pickChecker(create, "体验用户");
		finish(create);
		// Picking 体验用户 makes the stub record checker 108.
		assertEquals(108, SalesSteps.store(mServer, "repay_logs").getJSONObject(0).getInt("checker_id"));
		// Repay id 1 is the only repayment stored in this test.
		Intent detail = new Intent(create, RepayInfoActivity.class).putExtra(RepayInfoActivity.KEY_REPAY_ID, 1);
		final RepayInfoActivity repay = Robolectric.buildActivity(RepayInfoActivity.class, detail).setup().visible().get();
		// The creator is still 张伟, but someone else is the checker, so the confirm area stays
		// gone.
		awaitChecker(repay, View.GONE);
		// The checker's name is loaded after the screen opens, so it is polled.
		await(() -> "体验用户".equals(((TextView) repay.findViewById(R.id.checker_text)).getText().toString()));
	}

	/** Menu item, then the date, the money, for a repayment the checker (张伟, me) and save; 10088 is handed back to the contract. */
	private static void save(ContractInfoActivity info, int item, String money) throws Exception {
		// The item index is the child position inside the popup's content view.
		info.findViewById(R.id.info_menu_image).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(info).getNextStartedActivity();
		final Activity create = Robolectric.buildActivity(CreateRepayActivity.class, next).setup().visible().get();
		fill(create, money);
		// Only a repayment takes a checker, so a plan skips the picker.
		if (item == 1) {
			pickChecker(create, "张伟");
		}
		finish(create);
		// Delivers 10088 with no data to the contract screen, then idles so it reacts before the
		// next menu tap.
		shadowOf(info).receiveResult(next, 10088, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(Activity create, String money) {
		create.findViewById(R.id.date_text).performClick();
		PopupWindow date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) date.getContentView()).getChildAt(0)).getChildAt(1).performClick();
		assertFalse(date.isShowing());
		((EditText) create.findViewById(R.id.money_edit)).setText(money);
	}

	/** The checker row opens the staff picker at my department; the staff member of that name is tapped and saved. */
	private static void pickChecker(Activity create, String name) throws Exception {
		// The checker row starts RepayCheckerActivity; its intent is kept so the result can be
		// delivered against it.
		create.findViewById(R.id.checker_text).performClick();
		Intent request = shadowOf(create).getNextStartedActivity();
		RepayCheckerActivity picker = Robolectric.buildActivity(RepayCheckerActivity.class, request).setup().visible().get();
		ListView tree = (ListView) picker.findViewById(R.id.depart_data_list);
		// Starts at 1, so row 0 is never matched, and it taps every row whose freshly built view
		// holds the name.
		for (int row = 1; row < tree.getAdapter().getCount(); row++) {
			if (texts(tree.getAdapter().getView(row, null, tree)).contains(name)) {
				tree.performItemClick(null, row, 0);
			}
		}
		// This button confirms the pick; the picker must answer with 10089 and a result intent.
		picker.findViewById(R.id.create_group_text).performClick();
		assertEquals(10089, shadowOf(picker).getResultCode());
		// Forwards the picker's result intent to the create screen and idles, so the checker is
		// set before finish saves.
		shadowOf(create).receiveResult(request, 10089, shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Saves, waits until the stub answers and the screen finishes, then checks that the result
	 * code is 10088.
	 */
	private static void finish(final Activity create) throws Exception {
		create.findViewById(R.id.save_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals(10088, shadowOf(create).getResultCode());
	}

	/**
	 * Both conditions are polled together because the detail loads asynchronously; the creator
	 * must be 张伟 in every case.
	 */
	private static void awaitChecker(final RepayInfoActivity repay, final int visibility) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "张伟".equals(((TextView) repay.findViewById(R.id.creator_text)).getText().toString())
						&& repay.findViewById(R.id.check_layout).getVisibility() == visibility;
			}
		});
	}
}

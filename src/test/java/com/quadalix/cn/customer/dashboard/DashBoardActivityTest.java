package com.quadalix.cn.customer.dashboard;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.crm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		SalesSteps.business(mServer, 1, 101, "年度采购", "12000.7", 1, 1700000000);
		SalesSteps.business(mServer, 2, 102, "门店扩建", "800.9", 5, now);
		SalesSteps.business(mServer, 3, 101, "旧单", "5000", 5, 1700000000);
		// a repayment of a contract of 101 as 275 stores it, confirmed (443), and one not yet confirmed
		for (int status = 1; status >= 0; status--) {
			store("repay_logs").put(new JSONObject().put("repay_id", 2 - status).put("con_id", 1).put("leader", 101)
					.put("repay_money", "300.50").put("repay_time", now).put("repay_status", status));
		}
	}

	/**
	 * The work tab shows the month's won total (446, each salesman's floored); once the user wins a
	 * business, the board of the month shows it per salesman, with the businesses created and the
	 * repayments confirmed in the month.
	 */
	@Test
	public void monthTotalOnTheWorkTabAndTheBoard() throws Exception {
		MainFragmentActivity main = signIn();
		final View work = workTab(main);
		await(() -> "800".equals(((TextView) work.findViewById(R.id.crm_win_text)).getText().toString()));
		SalesSteps.win(main, "年度采购");

		Intent open = tap(main, work.findViewById(R.id.board_layout));
		final DashBoardActivity board = Robolectric.buildActivity(DashBoardActivity.class, open).setup().visible().get();
		final View rows = board.findViewById(R.id.list_view);
		awaitShown(rows, "王芳");
		System.err.println("DBGROWS " + shown(rows));
		assertTrue(shown(rows).contains("张伟"));
		assertTrue(shown(rows).contains(board.getString(R.string.crm_board_row, "12,000.70", "0.00", "300.50", 0)));
		assertTrue(shown(rows).contains(board.getString(R.string.crm_board_row, "800.90", "0.00", "0.00", 1)));
		assertEquals(board.getString(R.string.crm_board_total, "12,800"), ((TextView) board.findViewById(R.id.total_text)).getText().toString());
	}

	/** Recreated (a rotation), the main screen's restored work tab still gets the month's total. */
	@Test
	public void monthTotalReachesTheWorkTabOfARecreatedMainScreen() throws Exception {
		final LoginActivity login = typeLogin("10001", "demo", "123456");
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class,
				await(() -> shadowOf(login).getNextStartedActivity())).setup().visible();
		main.recreate();
		final View work = workTab(main.get());
		await(() -> "800".equals(((TextView) work.findViewById(R.id.crm_win_text)).getText().toString()));
	}
}

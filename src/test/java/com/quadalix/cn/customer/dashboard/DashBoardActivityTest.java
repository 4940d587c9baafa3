package com.quadalix.cn.customer.dashboard;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.crm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		SalesSteps.business(mServer, 1, 101, "年度采购", "12000.7", 1, 1700000000);
		SalesSteps.business(mServer, 2, 102, "门店扩建", "800.9", 5, now);
		SalesSteps.business(mServer, 3, 101, "旧单", "5000", 5, 1700000000);
	}

	/**
	 * The work tab shows the month's won total (446, each salesman's floored); once the user wins a
	 * business, the board of the month shows it per salesman.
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
		assertTrue(shown(rows).contains("张伟"));
		assertEquals(board.getString(R.string.crm_board_total, "12,800"), ((TextView) board.findViewById(R.id.total_text)).getText().toString());
	}
}

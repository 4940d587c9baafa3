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
import com.quadalix.crm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		store("sale_meters")
				.put(new JSONObject("{\"user_id\": 101, \"dep_id\": 2, \"complete\": 12000.7, \"objective\": 20000, \"repay\": 5000, \"added_busi\": 3}"))
				.put(new JSONObject("{\"user_id\": 102, \"dep_id\": 5, \"complete\": 800.9, \"objective\": 1000, \"repay\": 0, \"added_busi\": 1}"));
	}

	/** The work tab shows the month's won total (each salesman's floored), and its board opens the same month per salesman. */
	@Test
	public void monthTotalOnTheWorkTabAndTheBoard() throws Exception {
		MainFragmentActivity main = signIn();
		final View work = workTab(main);
		await(() -> "12,800".equals(((TextView) work.findViewById(R.id.crm_win_text)).getText().toString()));

		Intent open = tap(main, work.findViewById(R.id.board_layout));
		final DashBoardActivity board = Robolectric.buildActivity(DashBoardActivity.class, open).setup().visible().get();
		final View rows = board.findViewById(R.id.list_view);
		awaitShown(rows, "王芳");
		assertTrue(shown(rows).contains("张伟"));
		assertEquals(board.getString(R.string.crm_board_total, "12,800"), ((TextView) board.findViewById(R.id.total_text)).getText().toString());
	}
}

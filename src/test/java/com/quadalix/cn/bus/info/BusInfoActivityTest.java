package com.quadalix.cn.bus.info;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.business.BusinessInfoEditActivity;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.customer.business.SellStepSelectedActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusInfoActivityTest {

	private CrmServer mServer;
	private JSONObject mBusiness;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// Seconds since the epoch, used for create_time and update_time.
		long now = System.currentTimeMillis() / 1000;
		// The business starts at sell_step 1 with presell 5000, the values the test later sees
		// changed.
		mBusiness = new JSONObject("{\"business_id\":1,\"bus_id\":1,\"ctm_id\":1,\"ctm_name\":\"华信公司\",\"leader\":101,\"leader_id\":101,"
				+ "\"lname\":\"\",\"ldepid\":2,\"business_name\":\"年度采购\",\"bus_name\":\"年度采购\",\"presell\":\"5000\",\"deal_date\":1797379200,"
				+ "\"sell_step\":1,\"business_note\":\"\",\"mark_flag\":0,\"unread\":0}").put("create_time", now).put("update_time", now);
		SalesSteps.store(mServer, "businesses").put(mBusiness);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** A listed business's detail edits its name, money and stage; each is saved (204) and shown. */
	@Test
	public void detailEditsNameMoneyAndStage() throws Exception {
		MainFragmentActivity main = signIn();
		Intent list = tap(main, SalesSteps.workTab(main).findViewById(R.id.bus_layout));
		final SaleBusinessActivity sale = Robolectric.buildActivity(SaleBusinessActivity.class, list).setup().visible().get();
		final ListView rows = (ListView) sale.findViewById(R.id.data_list);
		// Waits until at least one data row exists beyond the header and footer views.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		});
		SalesSteps.tapRow(rows, 0);
		// Builds the detail from the intent the row tap started.
		final BusInfoActivity info = Robolectric.buildActivity(BusInfoActivity.class, shadowOf(sale).getNextStartedActivity()).setup().visible().get();
		// Switches the detail screen to its data rows; idling lets that switch run before rows are
		// tapped.
		info.findViewById(R.id.detail_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		edit(info, R.id.bus_name_layout, BusinessInfoEditActivity.class, "新年度采购");
		edit(info, R.id.money_layout, BusinessInfoEditActivity.class, "8000");
		// With no text, edit returns the step picker still open for the step choice below.
		final SellStepSelectedActivity step = (SellStepSelectedActivity) edit(info, R.id.sale_layout, SellStepSelectedActivity.class, null);
		ListView steps = (ListView) step.findViewById(R.id.step_list);
		// Picking position 2 is expected to store sell_step 3, as asserted below.
		steps.performItemClick(null, 2, 0);
		finished(info, step);

		// The name reaches the store URL-encoded and is decoded to compare.
		assertEquals("新年度采购", URLDecoder.decode(mBusiness.getString("business_name"), "UTF-8"));
		assertEquals("8000", mBusiness.getString("presell"));
		assertEquals(3, mBusiness.getInt("sell_step"));
		// The detail list is laid out again so its redrawn children can be read.
		SalesSteps.layout(info.findViewById(R.id.data_list));
		assertTrue(texts(info.findViewById(R.id.data_list)).toString(), texts(info.findViewById(R.id.data_list)).contains("新年度采购"));
	}

	/** Taps the detail row, opens the editor it starts and, with text, saves it. */
	private static Activity edit(BusInfoActivity info, int row, Class<? extends Activity> cls, String text) throws Exception {
		View list = info.findViewById(R.id.data_list);
		SalesSteps.layout(list);
		// The row is looked up inside the laid-out data list; tap returns the editor's intent,
		// checked against cls.
		Intent next = tap(info, list.findViewById(row));
		assertEquals(cls.getName(), next.getComponent().getClassName());
		final Activity editor = Robolectric.buildActivity(cls, next).setup().visible().get();
		// With null text the editor is left open for the caller to drive and finish.
		if (text != null) {
			((EditText) editor.findViewById(R.id.edit_text)).setText(text);
			editor.findViewById(R.id.save_text).performClick();
			finished(info, editor);
		}
		return editor;
	}

	private static void finished(BusInfoActivity info, final Activity editor) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		// Each editor here must finish with result code 10031; that code is handed back with no
		// data intent, and idling lets the detail redraw.
		assertEquals(10031, shadowOf(editor).getResultCode());
		shadowOf(info).receiveResult(editor.getIntent(), 10031, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

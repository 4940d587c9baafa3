package com.quadalix.cn.bus.info;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.customer.contract.ContractFileActivity;
import com.quadalix.cn.customer.contract.InfoDataEditActivity;
import com.quadalix.cn.customer.info.CustomerDataActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusInfoContractTest {

	private CrmServer mServer;
	private JSONObject mContract;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// Seconds since the epoch for the seeded update and create times.
		long now = System.currentTimeMillis() / 1000;
		// The customer's address is what the customer data screen must later show.
		SalesSteps.store(mServer, "customers").put(new JSONObject("{\"ctm_id\":1,\"ctm_name\":\"华信公司\",\"leader_id\":101,\"lname\":\"\","
				+ "\"ctm_addr\":\"滨江路8号\",\"mark_flag\":0,\"unread\":0}").put("update_time", now));
		// Business 1 belongs to customer 1, so its detail shows that customer's row.
		SalesSteps.store(mServer, "businesses").put(new JSONObject("{\"business_id\":1,\"bus_id\":1,\"ctm_id\":1,\"ctm_name\":\"华信公司\","
				+ "\"leader\":101,\"leader_id\":101,\"lname\":\"\",\"ldepid\":2,\"business_name\":\"年度采购\",\"bus_name\":\"年度采购\","
				+ "\"presell\":\"5000\",\"sell_step\":1,\"mark_flag\":0,\"unread\":0}").put("create_time", now).put("update_time", now));
		mContract = SalesSteps.contract(mServer, 1, "甲合同");
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * The business detail's rows: the customer opens its data; the contract's name is edited and a
	 * file added to its files, each saving (268) only what it changes.
	 */
	@Test
	public void detailRowsOpenTheCustomerAndEditTheContract() throws Exception {
		final BusInfoActivity info = openDetail();
		final View list = info.findViewById(R.id.data_list);
		// Lays the list out again on each poll, since the contract row appears only after it
		// loads.
		await(() -> {
			SalesSteps.layout(list);
			return texts(list).contains("甲合同");
		});

		final CustomerDataActivity data = Robolectric.buildActivity(CustomerDataActivity.class,
				tap(info, list.findViewById(R.id.ctm_name_layout))).setup().visible().get();
		// The customer row opens the customer's data screen, which must show the seeded address.
		await(() -> {
			SalesSteps.layout(data.findViewById(R.id.list_view));
			return texts(data.findViewById(R.id.list_view)).contains("滨江路8号");
		});

		Intent edit = tap(info, list.findViewById(R.id.con_name_layout));
		// The name row's editor is started with modify_type 5.
		assertEquals(5, edit.getIntExtra("modify_type", 0));
		final InfoDataEditActivity name = Robolectric.buildActivity(InfoDataEditActivity.class, edit).setup().visible().get();
		((EditText) name.findViewById(R.id.content_edit)).setText("乙合同");
		name.findViewById(R.id.send_text).performClick();
		finished(info, name);
		assertEquals("乙合同", URLDecoder.decode(mContract.getString("contract_name"), "UTF-8"));
		// The saved contract keeps its business and customer ids, 1 and 1.
		assertEquals(1, mContract.getInt("bus_id"));
		assertEquals(1, mContract.getInt("ctm_id"));
		SalesSteps.layout(list);
		assertTrue(texts(list).toString(), texts(list).contains("乙合同"));

		final ContractFileActivity files = Robolectric.buildActivity(ContractFileActivity.class,
				tap(info, list.findViewById(R.id.con_file_layout))).setup().visible().get();
		byte[] content = { 4, 5, 6 };
		// A file in the cache dir with known bytes, later compared with the file store's copy.
		File file = new File(files.getCacheDir(), "合同.pdf");
		Files.write(file.toPath(), content);
		Intent pick = tap(files, files.findViewById(R.id.upload_file_add_text));
		// Answers the file pick with the file's URI, as a picker would.
		shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		files.findViewById(R.id.save_text).performClick();
		finished(info, files);
		// The uploaded file appears as the first entry of added_file_list; its decoded URL keys
		// the file store.
		String url = URLDecoder.decode(mContract.getJSONArray("added_file_list").getJSONObject(0).getString("file_url"), "UTF-8");
		assertArrayEquals(content, mServer.getFileServer().getFile(url));
		// The file save also sends the earlier name, and the total as the string 5000.00 with two
		// decimals.
		assertEquals("乙合同", URLDecoder.decode(mContract.getString("con_name"), "UTF-8"));
		assertEquals("5000.00", mContract.getString("total_money"));
	}

	/** Signs in and opens the first business of the business tile. */
	static BusInfoActivity openDetail() throws Exception {
		com.quadalix.cn.main.MainFragmentActivity main = signIn();
		final SaleBusinessActivity sale = Robolectric.buildActivity(SaleBusinessActivity.class,
				tap(main, SalesSteps.workTab(main).findViewById(R.id.bus_layout))).setup().visible().get();
		final ListView rows = (ListView) sale.findViewById(R.id.data_list);
		// Waits until the list holds a data row beyond its header and footer views.
		await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		SalesSteps.tapRow(rows, 0);
		BusInfoActivity info = Robolectric.buildActivity(BusInfoActivity.class, shadowOf(sale).getNextStartedActivity()).setup().visible().get();
		// Switches to the detail rows and idles so they are shown before callers tap them.
		info.findViewById(R.id.detail_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return info;
	}

	private static void finished(BusInfoActivity info, final Activity editor) throws Exception {
		// Each editor here must finish with result code 10067. Unlike the other detail test, it
		// passes the editor's result intent back along with that code.
		await(() -> editor.isFinishing());
		assertEquals(10067, shadowOf(editor).getResultCode());
		shadowOf(info).receiveResult(editor.getIntent(), 10067, shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}

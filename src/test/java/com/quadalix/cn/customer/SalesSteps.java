package com.quadalix.cn.customer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quadalix.cn.bus.info.BusInfoActivity;
import com.quadalix.cn.customer.business.SaleBusinessActivity;
import com.quadalix.cn.customer.business.SellStepSelectedActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkFragment;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps of the sales tests: the work tab, its tiles, the server's stores and list rows. */
public final class SalesSteps {

	private SalesSteps() {
	}

	/** The work tab's view, selected and laid out. */
	public static View workTab(MainFragmentActivity main) {
		main.findViewById(R.id.tab_work_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View work = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WorkFragment) {
				work = fragment.getView();
			}
		}
		work.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		work.layout(0, 0, 480, 4000);
		return work;
	}

	/** Taps the crm grid's tile at index (0 customers, 1 contracts, 2 repayments) and returns what it starts. */
	public static Intent crmTile(MainFragmentActivity main, int index) {
		GridView crm = (GridView) workTab(main).findViewById(R.id.crm_grid);
		crm.performItemClick(null, index, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The server's store of that name, live. */
	public static JSONArray store(CrmServer server, String name) throws Exception {
		JSONObject stores = server.getSeed().getJSONObject("stores");
		if (!stores.has(name)) {
			stores.put(name, new JSONArray());
		}
		return stores.getJSONArray(name);
	}

	/** A contract as the server stores it (264 with its defaults, 267's names). */
	public static JSONObject contract(CrmServer server, int conId, String name) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		JSONObject record = new JSONObject("{\"ctm_id\":1,\"ctm_name\":\"华信公司\",\"bus_id\":1,\"bus_name\":\"年度采购\",\"leader\":101,"
				+ "\"lname\":\"\",\"ldepid\":2,\"executor\":101,\"con_num\":\"HT-1\",\"con_status\":0,\"repay_status\":0,"
				+ "\"total_money\":\"5000.00\",\"total_repay_money\":0,\"checked_repay_money\":0,\"start_time\":0,\"end_time\":0,"
				+ "\"deal_date\":0,\"cus_signer\":\"\",\"our_signer\":\"\",\"con_note\":\"\",\"unread\":0}");
		record.put("con_id", conId).put("contract_name", name).put("con_name", name).put("create_time", now).put("update_time", now);
		store(server, "contracts").put(record);
		return record;
	}

	/** A business of the leader as the server stores it (202 with its defaults), at the step, last changed at time. */
	public static JSONObject business(CrmServer server, int id, int leader, String name, String presell, int step, long time) throws Exception {
		JSONObject record = new JSONObject("{\"ctm_id\":1,\"ctm_name\":\"华信公司\",\"lname\":\"\",\"ldepid\":2,\"deal_date\":1797379200,"
				+ "\"business_note\":\"\",\"mark_flag\":0,\"unread\":0}");
		record.put("business_id", id).put("bus_id", id).put("leader", leader).put("leader_id", leader).put("business_name", name)
				.put("bus_name", name).put("presell", presell).put("sell_step", step).put("create_time", time).put("update_time", time);
		store(server, "businesses").put(record);
		return record;
	}

	/** From the business tile, opens the business named and moves it to the won step (204), as a user does. */
	public static void win(MainFragmentActivity main, final String name) throws Exception {
		final SaleBusinessActivity sale = Robolectric.buildActivity(SaleBusinessActivity.class,
				AppTestSupport.tap(main, workTab(main).findViewById(R.id.bus_layout))).setup().visible().get();
		final ListView rows = (ListView) sale.findViewById(R.id.data_list);
		AppTestSupport.await(() -> {
			layout(rows);
			return withText(rows, name) != null;
		});
		int row = 0;
		while (withText(rows.getAdapter().getView(row + rows.getHeaderViewsCount(), null, rows), name) == null) {
			row++;
		}
		tapRow(rows, row);
		BusInfoActivity info = Robolectric.buildActivity(BusInfoActivity.class, shadowOf(sale).getNextStartedActivity()).setup().visible().get();
		info.findViewById(R.id.detail_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		layout(info.findViewById(R.id.data_list));
		final SellStepSelectedActivity step = Robolectric.buildActivity(SellStepSelectedActivity.class,
				AppTestSupport.tap(info, info.findViewById(R.id.data_list).findViewById(R.id.sale_layout))).setup().visible().get();
		((ListView) step.findViewById(R.id.step_list)).performItemClick(null, 4, 0);
		AppTestSupport.await(() -> step.isFinishing());
	}

	/** The first view under root that shows text. */
	public static View withText(View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lays the list out so that its rows exist. */
	public static void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** Taps row index (after the headers) of the list. */
	public static void tapRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests the sales follow-up feed against a stub server. setUp starts the server and seeds one
 * follow-up, and tearDown stops it, so each test gets a fresh server. Both tests open the feed
 * from its work tile. The second test goes from the feed to the business picker, the follow-up
 * form and back, passing each started intent and result by hand, then reads what reached the
 * server's progress store.
 */
package com.quadalix.cn.customer.business.progress;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.customer.create.BusinessSelectActivity;
import com.quadalix.cn.customer.create.CustomerCreateFollow;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;
import com.quadalix.view.PullRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusProgressActivityTest {

	/**
	 * Server for the running test, set in setUp and stopped in tearDown.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// Seconds rather than milliseconds, matching the Unix-second times such as update_time
		// used in the other seeded records.
		long now = System.currentTimeMillis() / 1000;
		// The seeded follow-up gives the feed something to show on first load. Its content and
		// creator_name are the texts the first test waits for.
		SalesSteps.store(mServer, "progress").put(new JSONObject("{\"pro_log_id\":1,\"progress_id\":1,\"ctm_id\":1,\"ctm_name\":\"华信公司\","
				+ "\"business_id\":1,\"business_name\":\"年度采购\",\"contract_id\":0,\"title\":\"电话\",\"content\":\"客户同意报价\","
				+ "\"creator\":102,\"creator_name\":\"王芳\"}").put("create_time", now).put("update_time", now));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The follow-up tile opens the team's feed (208, then 209), which shows a follow-up with who wrote it. */
	@Test
	public void feedShowsTheTeamsFollowUps() throws Exception {
		// Opens the tile labelled crm_sale_chance_dynamic from the signed-in main screen and keeps
		// the intent it starts, which the feed is then built from.
		Intent tile = WorkTiles.open(signIn(), R.string.crm_sale_chance_dynamic);
		final BusProgressActivity feed = Robolectric.buildActivity(BusProgressActivity.class, tile).setup().visible().get();
		final View list = feed.findViewById(R.id.bus_progress_list);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Rows exist only after a measure and layout pass, so the list is laid out on
				// every poll before its texts are read.
				SalesSteps.layout(list);
				return texts(list).contains("客户同意报价") && texts(list).contains("王芳");
			}
		});
	}

	/** The feed's write button picks a business (10084), writes a follow-up of it and its customer (201), and the feed shows it. */
	@Test
	public void followUpWrittenFromTheFeedShowsInIt() throws Exception {
		// Adds business 5 under customer 7, so that the ids sent with the new follow-up can be
		// checked on the server later.
		SalesSteps.store(mServer, "businesses").put(new JSONObject("{\"business_id\":5,\"bus_id\":5,\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader\":101,"
				+ "\"leader_id\":101,\"lname\":\"\",\"business_name\":\"仓储改造\",\"bus_name\":\"仓储改造\",\"presell\":\"8000\",\"sell_step\":1,"
				+ "\"mark_flag\":0,\"unread\":0,\"create_time\":1700000000,\"update_time\":1700000000}"));
		final BusProgressActivity feed = Robolectric.buildActivity(BusProgressActivity.class, WorkTiles.open(signIn(), R.string.crm_sale_chance_dynamic))
				.setup().visible().get();
		Intent pick = tap(feed, feed.findViewById(R.id.create_text));
		final BusinessSelectActivity picker = Robolectric.buildActivity(BusinessSelectActivity.class, pick).setup().visible().get();
		final ListView rows = (ListView) picker.findViewById(R.id.data_list);
		((PullRefreshListView) rows).onRefreshHeadView(true);
		await(() -> {
			SalesSteps.layout(rows);
			return texts(rows).contains("仓储改造");
		});
		SalesSteps.tapRow(rows, 0);
		// Advances main-looper time by 300 ms so that delayed work posted by the picker can run
		// before its result is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Feeds the picker's result code and intent back to the feed, as if the system had
		// returned them for the pick request.
		shadowOf(feed).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The feed answers the pick by starting the follow-up form, which is built here from that
		// intent.
		CustomerCreateFollow follow = Robolectric.buildActivity(CustomerCreateFollow.class, shadowOf(feed).getNextStartedActivity()).setup().visible().get();
		((EditText) follow.findViewById(R.id.follow_content_edit)).setText("方案已发出");
		follow.findViewById(R.id.save_text).performClick();
		final View list = feed.findViewById(R.id.bus_progress_list);
		await(() -> {
			SalesSteps.layout(list);
			return texts(list).contains("方案已发出");
		});
		// Index 1 assumes the seeded follow-up at index 0 is the only earlier record. Its
		// business_id 5 and ctm_id 7 show that the picked business and its customer were sent.
		JSONObject sent = SalesSteps.store(mServer, "progress").getJSONObject(1);
		assertEquals(5, sent.getInt("business_id"));
		assertEquals(7, sent.getInt("ctm_id"));
	}
}

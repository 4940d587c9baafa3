/*
 * Checks that a reply pushed for the user's own follow-up appears in the feed and can be answered.
 * setUp seeds one follow-up a minute old, and the test waits for the feed to show it. It then
 * pushes a reply through the stub server and follows the newly header into the reply list and on
 * to the follow-up detail. Finally it sends an answer and reads it back from the server's
 * progress_replies store.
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
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusProgressNewlyReplyTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		long now = System.currentTimeMillis() / 1000;
		// The follow-up is stamped 60 seconds in the past, so the reply pushed below with the
		// current time comes after it.
		SalesSteps.store(mServer, "progress").put(new JSONObject("{\"pro_log_id\":1,\"progress_id\":1,\"ctm_id\":1,\"ctm_name\":\"华信公司\","
				+ "\"business_id\":1,\"business_name\":\"年度采购\",\"contract_id\":0,\"title\":\"电话\",\"content\":\"客户同意报价\","
				+ "\"creator\":101,\"creator_name\":\"张伟\"}").put("create_time", now - 60).put("update_time", now - 60));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** A reply pushed to my follow-up shows under the feed's "newly" header; its row opens the follow-up with the reply, and my answer reaches the server (212). */
	@Test
	public void newReplyOpensItsFollowUpWhichTakesAnAnswer() throws Exception {
		final BusProgressActivity feed = Robolectric.buildActivity(BusProgressActivity.class,
				WorkTiles.open(signIn(), R.string.crm_sale_chance_dynamic)).setup().visible().get();
		final View list = feed.findViewById(R.id.bus_progress_list);
		await(() -> {
			SalesSteps.layout(list);
			return texts(list).contains("客户同意报价");
		});
		// The pushed reply carries pro_log_id 1, the id of the seeded follow-up it answers.
		mServer.push(213, new JSONObject("{\"pro_log_id\":1,\"reply_id\":9,\"ctm_id\":1,\"business_id\":1,\"sender_id\":102,"
				+ "\"sender_name\":\"王芳\",\"reply_content\":\"价格再谈\",\"reply_type\":1}").put("update_time", System.currentTimeMillis() / 1000));
		// The header text is the newlymsg_num_tips string formatted with a count of 1, for the
		// single pushed reply.
		final String newly = feed.getString(R.string.newlymsg_num_tips, 1);
		// await hands back the view the callable found, and that header view is tapped next to
		// open the reply list.
		View header = await(() -> {
			SalesSteps.layout(list);
			return SalesSteps.withText(list, newly);
		});

		final BusProgressNewlyReply replies = Robolectric.buildActivity(BusProgressNewlyReply.class, tap(feed, header)).setup().visible().get();
		ListView rows = (ListView) replies.findViewById(R.id.daily_data_list);
		SalesSteps.layout(rows);
		assertEquals(true, texts(rows).contains("价格再谈"));
		// Taps data row 0, the only reply, counting past any header views.
		SalesSteps.tapRow(rows, 0);
		Intent open = shadowOf(replies).getNextStartedActivity();
		final BusProgressNewlyInfoReply info = Robolectric.buildActivity(BusProgressNewlyInfoReply.class, open).setup().visible().get();
		// The whole decor view is laid out and searched, so both the follow-up content and the
		// reply text are found wherever they sit on the screen.
		final View page = info.getWindow().getDecorView();
		await(() -> {
			SalesSteps.layout(page);
			return texts(page).containsAll(Arrays.asList("客户同意报价", "价格再谈"));
		});

		info.findViewById(R.id.handle_image).performClick();
		((EditText) info.findViewById(R.id.reply_edit)).setText("明天面谈");
		info.findViewById(R.id.reply_send_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for exactly one stored reply, which assumes the store starts without replies in
		// this test.
		await(() -> SalesSteps.store(mServer, "progress_replies").length() == 1);
		JSONObject sent = SalesSteps.store(mServer, "progress_replies").getJSONObject(0);
		assertEquals(1, sent.getInt("pro_log_id"));
		// The stored reply_content is URL-encoded, so it is decoded as UTF-8 before being compared
		// with the typed answer.
		assertEquals("明天面谈", URLDecoder.decode(sent.getString("reply_content"), "UTF-8"));
	}
}

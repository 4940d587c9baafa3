package com.quadalix.cn.customer.business.progress;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;

import android.content.Intent;
import android.view.View;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.main.WorkTiles;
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

@RunWith(RobolectricTestRunner.class)
public class BusProgressActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		long now = System.currentTimeMillis() / 1000;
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
		Intent tile = WorkTiles.open(signIn(), R.string.crm_sale_chance_dynamic);
		final BusProgressActivity feed = Robolectric.buildActivity(BusProgressActivity.class, tile).setup().visible().get();
		final View list = feed.findViewById(R.id.bus_progress_list);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SalesSteps.layout(list);
				return texts(list).contains("客户同意报价") && texts(list).contains("王芳");
			}
		});
	}
}

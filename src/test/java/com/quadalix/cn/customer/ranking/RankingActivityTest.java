package com.quadalix.cn.customer.ranking;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.crm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		store("sale_ranking")
				.put(new JSONObject("{\"user_id\": 101, \"user_name\": \"张伟\", \"complete\": 300}"))
				.put(new JSONObject("{\"user_id\": 103, \"user_name\": \"李娜\", \"complete\": 0}"))
				.put(new JSONObject("{\"user_id\": 102, \"user_name\": \"王芳\", \"complete\": 900.5}"));
	}

	/** The month's salesmen with a completion above zero, highest first. */
	@Test
	public void rankingListsSalesmenHighestFirst() throws Exception {
		final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, crmTile(signIn(), RANKING))
				.setup().visible().get();
		final View rows = ranking.findViewById(R.id.list_view);
		await(() -> !shown(rows).isEmpty());
		assertEquals(Arrays.asList("1  王芳", "￥900.50", "2  张伟", "￥300.00"), shown(rows));
	}
}

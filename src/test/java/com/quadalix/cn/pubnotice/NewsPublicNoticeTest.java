package com.quadalix.cn.pubnotice;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;

import android.content.Intent;
import android.widget.TextView;

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsPublicNoticeTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void tileShowsTheUnreadNoticesTheServerCounts() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.administrator_notice_text);
		JSONArray stored = mServer.getSeed().getJSONObject("stores").getJSONArray("public_notices");
		for (int i = 1; i <= 4; i++) {
			stored.put(new JSONObject().put("notice_id", i).put("unread", i == 2 ? 0 : 1));
		}
		final NewsPublicNotice notices = Robolectric.buildActivity(NewsPublicNotice.class, intent).setup().get();
		final TextView count = (TextView) notices.findViewById(R.id.notice_count_text);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count.getText().toString().equals(notices.getString(R.string.area16_notice_unread, 3));
			}
		});
	}
}

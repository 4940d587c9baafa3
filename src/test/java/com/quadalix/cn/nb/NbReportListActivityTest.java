package com.quadalix.cn.nb;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.nb.report.info.MyNBManagerInfoActivity;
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
public class NbReportListActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		mServer.getSeed().getJSONObject("stores").put("nb_forms", new JSONArray().put(new JSONObject().put("form_id", 1)
				.put("title", "华东季度销售上报").put("creator", "王芳").put("report_time", "每月5日").put("check_flag", 1)
				.put("column_list", new JSONArray().put(new JSONObject().put("column_id", 1).put("column_name", "销售额").put("column_unit", "万元")))));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void dataReportTileListsMyFormsAndARowOpensItsDetail() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.data_report);
		final ListView list = (ListView) Robolectric.buildActivity(NbReportListActivity.class, intent).setup().get().findViewById(R.id.report_list);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("华东季度销售上报"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(MyNBManagerInfoActivity.class.getName(), next.getComponent().getClassName());
		final MyNBManagerInfoActivity info = Robolectric.buildActivity(MyNBManagerInfoActivity.class, next).setup().get();
		assertEquals("华东季度销售上报", ((TextView) info.findViewById(R.id.nb_name_text)).getText().toString());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(info.findViewById(R.id.nb_container)).contains("销售额");
			}
		});
	}
}

package com.quadalix.cn.nbplustips;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.news.recent.RecentNewsFragment;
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
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class NbPlusTipsActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		JSONObject seed = mServer.getSeed();
		seed.getJSONArray("accounts").getJSONObject(0).getJSONObject("user").put("is_nb_admin", 1);
		seed.getJSONObject("stores").put("nb_forms", new JSONArray().put(new JSONObject().put("form_id", 1)
				.put("title", "华东季度销售上报").put("team_id", 10002).put("team_name", "华东分公司").put("sponsor_time", 1700000000)
				.put("creator", "王芳").put("report_time", "每月5日")));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void nbAdminOpensTheTipsFromTheRecentTabAndAgreesToAForm() throws Exception {
		final MainFragmentActivity main = signIn();
		final ListView recent = recentList(main);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getNbNewlySize() > 0;
			}
		});
		recent.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		NbPlusTipsActivity tips = Robolectric.buildActivity(NbPlusTipsActivity.class, intent).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.tips_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).toString(), texts(list.getAdapter().getView(0, null, list)).contains("华东季度销售上报"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(tips).getNextStartedActivity();
		assertEquals(NbPlusFormApprovalActivity.class.getName(), next.getComponent().getClassName());
		final NbPlusFormApprovalActivity form = Robolectric.buildActivity(NbPlusFormApprovalActivity.class, next).setup().get();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "华东季度销售上报".equals(((TextView) form.findViewById(R.id.form_name_text)).getText().toString());
			}
		});

		form.findViewById(R.id.form_agree_text).performClick();
		WorkTiles.clickDialog(form.getString(R.string.ok_text));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(0, ((TeamApplication) form.getApplication()).getNbPulsTipsDataManager().getListSize(1));
	}

	private static ListView recentList(MainFragmentActivity main) {
		main.findViewById(R.id.tab_news_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof RecentNewsFragment) {
				return (ListView) fragment.getView().findViewById(R.id.recent_news_list);
			}
		}
		throw new AssertionError("no recent tab");
	}
}

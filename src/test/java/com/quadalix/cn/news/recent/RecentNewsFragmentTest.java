/*
 * Robolectric tests that drive the recent-news tab of the signed-in main screen against a stub CRM
 * server, which is started before and stopped after every test. Each test signs in through the
 * shared test support and finds the RecentNewsFragment among the main activity's fragments. It
 * then clicks rows of that fragment's list and checks which activity the next started intent
 * names. One test seeds two join requests and follows the tip rows into the work-tips and
 * join-tips screens. The other feeds a chat message through the app's JSON logic, then checks the
 * row order, the chat intent and a delete from the long-click dialog.
 */
package com.quadalix.cn.news.recent;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class RecentNewsFragmentTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * Measures and lays the view out at a fixed 480 by 4000 pixels so a ListView builds child rows
	 * for texts() to read; without a layout pass a list has no children to inspect.
	 */
	private static View layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
		return view;
	}

	@Test
	public void theTipRowsOpenTheWorkTipsAndTheJoinRequests() throws Exception {
		// Two join requests are seeded before sign-in, and the await below holds until the main
		// activity reports that count, so the join tips screen has data when it is opened.
		mServer.getSeed().getJSONObject("stores").put("join_requests", new JSONArray("[{\"user_id\":301},{\"user_id\":302}]"));
		final MainFragmentActivity main = signIn();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getJoinNewlySize() == 2;
			}
		});
		// list stays null if no RecentNewsFragment is attached, and the click below then fails
		// with a NullPointerException.
		ListView list = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof RecentNewsFragment) {
				list = (ListView) fragment.getView().findViewById(R.id.recent_news_list);
			}
		}

		// Position 1 opens the work tips; the intent it starts is built into a real
		// ActivityWorkTips so its four layouts can be tapped.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		ActivityWorkTips tips = Robolectric.buildActivity(ActivityWorkTips.class, next).setup().get();
		List<String> opened = new ArrayList<String>();
		// Each layout is tapped in turn and the class of the activity it starts is collected, so
		// the assertion checks both the targets and their order.
		for (int id : new int[] { R.id.customer_layout, R.id.repay_layout, R.id.cooperation_layout, R.id.notice_layout }) {
			opened.add(tap(tips, tips.findViewById(id)).getComponent().getClassName());
		}
		assertEquals(Arrays.asList("com.quadalix.cn.customer.CustomerActivity", "com.quadalix.cn.customer.repay.RepayActivity",
			"com.quadalix.cn.micro_collaboration.MicroCollaborationActivity", "com.quadalix.cn.pubnotice.NewsPublicNotice"), opened);

		// Position 2 opens the join tips, whose count text must reflect the two seeded requests.
		list.performItemClick(null, 2, 0);
		JoinTipsActivity join = Robolectric.buildActivity(JoinTipsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("2 人申请加入团队", ((TextView) join.findViewById(R.id.join_size_text)).getText().toString());
	}

	@Test
	public void aNewMessageTopsTheListOpensItsChatAndAChatCanBeDeleted() throws Exception {
		MainFragmentActivity main = signIn();
		View tab = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof RecentNewsFragment) {
				tab = fragment.getView();
			}
		}
		// The tab's root is laid out first so the list has rows for texts() to read.
		ListView list = (ListView) layout(tab).findViewById(R.id.recent_news_list);
		assertTrue(texts(list).contains("系统管理员"));

		// 王芳 writes (push 110): her chat takes the top row, the welcome chat moves down
		((TeamApplication) main.getApplication()).getJsonLogic().switchJson(110, "{\"send_id\":102,\"msg_type\":10,\"content\":\"下午开会\"}");
		// Idling the main looper runs what the pushed message posted to the UI thread before the
		// list is read again.
		shadowOf(Looper.getMainLooper()).idle();
		// The list is laid out again because its rows changed; comparing the two indexOf results
		// requires the new chat to come first.
		List<String> shown = texts(layout(list));
		assertTrue(shown.toString(), shown.indexOf("王芳") < shown.indexOf("系统管理员") && shown.contains("下午开会"));

		// Position 2 is expected to be the new chat's row, so the intent must name
		// StaffNewsActivity and carry the sender id 102 as StaffId.
		list.performItemClick(null, 2, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(StaffNewsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(102, chat.getIntExtra("StaffId", 0));

		// The long-click listener is called directly at position 3, the row below the new chat;
		// the dialog's touchables are then matched by the delete string rather than by id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (View row : dialog.getTouchables()) {
			if (main.getString(R.string.dialog_item_delete).equals(((TextView) row).getText().toString())) {
				row.performClick();
			}
		}
		// After the delete is idled through, the older chat is gone while the new one remains.
		shadowOf(Looper.getMainLooper()).idle();
		shown = texts(layout(list));
		assertFalse(shown.toString(), shown.contains("系统管理员"));
		assertTrue(shown.contains("王芳"));
	}
}

/*
 * Robolectric tests that drive the contract screens against a local CrmServer stub, which is
 * seeded with contract 1 and one follow-up on it. The first test opens the contract from the list,
 * writes a follow-up through CreateProgressActivity, then checks the stub's store, the local
 * SQLite ids and the refreshed tab. The other two push server messages and check the follow-up tab
 * or the stored unread replies. Each screen a test starts is built by hand from
 * getNextStartedActivity, and its result is handed back with returnResult.
 */
package com.quadalix.cn.customer.contract;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static com.quadalix.cn.customer.CrmTestSupport.awaitShown;
import static com.quadalix.cn.customer.CrmTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.quadalix.cn.customer.SalesSteps;
import com.quadalix.cn.report.ReportReplyItem;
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
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class CreateProgressActivityTest {

	/**
	 * A fresh stub for each test, created in setUp and stopped in tearDown; SalesSteps.store reads
	 * and writes its named stores.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		SalesSteps.contract(mServer, 1, "甲合同");
		// The seeded follow-up 已签字 gives the tab a row to wait for before anything is added, so a
		// new follow-up sits at index 1 of the progress store.
		SalesSteps.store(mServer, "progress").put(new JSONObject("{\"pro_log_id\":1,\"progress_id\":1,\"ctm_id\":1,\"business_id\":1,"
				+ "\"contract_id\":1,\"title\":\"拜访\",\"content\":\"已签字\",\"creator\":102,\"creator_name\":\"王芳\",\"create_time\":1700000000}"));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * The contract's follow-up tab shows its follow-ups (208, 209); one written from the contract menu is sent (201, answered as -201),
	 * stored as the contract's and shown in the tab on 10021.
	 */
	@Test
	public void followUpFromTheContractMenuJoinsItsFollowUps() throws Exception {
		// Signs in first, then builds the contract list from the intent that SalesSteps.crmTile
		// gives for the signed-in main screen.
		final ContractActivity list = Robolectric.buildActivity(ContractActivity.class, SalesSteps.crmTile(signIn(), 1)).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// The list fills from the stub asynchronously, so each poll lays out the rows before texts
		// reads them.
		await(() -> {
			SalesSteps.layout(rows);
			return texts(rows).contains("甲合同");
		});
		// The position passed is getHeaderViewsCount, which is the first data row; it is 甲合同
		// because only one contract is seeded.
		rows.performItemClick(SalesSteps.withText(rows, "甲合同"), rows.getHeaderViewsCount(), 0);
		// Idling the main looper runs the click handler, so the detail's intent is queued before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
		// The tab and the detail list share the listView id, so this click decides what the feed
		// holds.
		info.findViewById(R.id.info_progress_layout).performClick();
		final ListView feed = (ListView) info.findViewById(R.id.listView);
		// Waiting for the seeded row first keeps the later check for the new text apart from the
		// tab's first load.
		awaitShown(feed, "已签字");
		// Item 0 of the popup is the entry that starts CreateProgressActivity; idling lets its
		// click start it.
		info.findViewById(R.id.info_menu_image).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The request is kept so that create's result can later be delivered to info against the
		// same intent.
		Intent request = shadowOf(info).getNextStartedActivity();
		final CreateProgressActivity create = Robolectric.buildActivity(CreateProgressActivity.class, request).setup().visible().get();
		((Spinner) create.findViewById(R.id.lebel_spinner)).setSelection(1);
		// The idle lets the spinner's selection listener run before save reads the label.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) create.findViewById(R.id.follow_edit)).setText("合同已寄出");
		create.findViewById(R.id.save_text).performClick();
		// Save waits for the stub's answer before it sets the result and finishes, so finishing is
		// polled.
		await(() -> create.isFinishing());
		assertEquals(10021, shadowOf(create).getResultCode());
		// Index 1 because the seeded follow-up holds index 0.
		JSONObject sent = SalesSteps.store(mServer, "progress").getJSONObject(1);
		assertEquals(1, sent.getInt("contract_id"));
		// The content is sent URL-encoded, so it is decoded as UTF-8 before the comparison.
		assertEquals("合同已寄出", URLDecoder.decode(sent.getString("content"), "UTF-8"));

		final TeamApplication app = (TeamApplication) RuntimeEnvironment.getApplication();
		// The local rows are written after the answer arrives, so the count is polled until both
		// the seeded and the new follow-up are stored for contract 1.
		await(() -> app.getSQLiteHelper().queryContractProgressIdList(app, 101, app.getUserInfo().getTeamId(), 1).size() == 2);
		// The ids come back newest first: 2 for the new follow-up, then the seeded 1.
		assertEquals(Arrays.asList(2, 1), app.getSQLiteHelper().queryContractProgressIdList(app, 101, app.getUserInfo().getTeamId(), 1));
		// Handing create's result back to info reloads the tab, which then shows the new text.
		returnResult(info, request, create);
		awaitShown(feed, "合同已寄出");
	}

	/** A reply pushed to a follow-up of the open contract (213, answered as -213) shows under it in the tab. */
	@Test
	public void pushedReplyShowsInTheFollowUpTab() throws Exception {
		// The login answer is changed before signIn reads it; the other tests keep the stub's
		// default.
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
		signIn();
		// Opens the detail directly with contract_id 1 instead of going through the list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ContractInfoActivity.class).putExtra("contract_id", 1);
		ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class, open).setup().visible().get();
		info.findViewById(R.id.info_progress_layout).performClick();
		ListView feed = (ListView) info.findViewById(R.id.listView);
		awaitShown(feed, "已签字");
		// Pushed only after the seeded row shows, so the reply reaches a tab that is already
		// filled; its pro_log_id 1 is the seeded follow-up.
		mServer.push(213, new JSONObject("{\"contract_id\":1,\"pro_log_id\":1,\"reply_id\":9,\"sender_id\":102,\"sender_name\":\"王芳\","
				+ "\"reply_content\":\"收到\",\"reply_type\":1,\"update_time\":1700000100,\"last_reply_time\":1700000000}"));
		awaitShown(feed, "收到");
	}

	/** Unread replies listed for the contract's follow-ups (211, answered as -211) are kept each with its reply and follow-up ids. */
	@Test
	public void unreadRepliesAreKeptWithTheirIds() throws Exception {
		// No screen is opened here; after sign-in, the application itself handles the push.
		signIn();
		final TeamApplication app = (TeamApplication) RuntimeEnvironment.getApplication();
		mServer.push(211, new JSONObject("{\"result\":0,\"contract_id\":1,\"unread_msg_list\":[{\"pro_log_id\":1,\"reply_id\":9,\"reply_uid\":102,"
				+ "\"reply_content\":\"收到\"},{\"pro_log_id\":2,\"reply_id\":10,\"reply_uid\":102,\"reply_content\":\"好的\"}]}"));
		// The broadcast with type -211 marks the push as handled, so the replies are looked up
		// only after it.
		await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("org.crm.data.JsonClient.type", 0) == -211));
		// Replies 9 and 10 belong to follow-ups 1 and 2, so reply minus 8 gives the expected id: 9
		// gives 1, 10 gives 2.
		for (int reply = 9; reply <= 10; reply++) {
			ReportReplyItem item = app.getSQLiteHelper().queryContractProgressReplyNewlyItem(app, 101, app.getUserInfo().getTeamId(), reply);
			assertNotNull("reply " + reply, item);
			assertEquals(reply - 8, item.getReportId());
		}
	}
}

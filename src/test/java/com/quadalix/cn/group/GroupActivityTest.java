/*
 * Tests group chat against a stub server that is started and signed into before each test.
 * openGroups reaches the group list from the contacts tab and waits until its adapter has groups.
 * reply polls the application's broadcasts for a JsonClient reply of a given type whose json
 * contains a given piece. Most tests open the group at list position 1, whose id is 2. They cover
 * sending text, renaming, adding and removing members, leaving, unread counts, deleting a message,
 * a received voice message and creating a group. Incoming server messages are injected with
 * switchJson(119, ...) on the application's JSON logic.
 */
package com.quadalix.cn.group;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartFragment;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.news.GroupNewsActivity;
import com.quadalix.cn.news.NewsItem;
import com.quadalix.crm.R;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	private CrmServer mServer;
	private MainFragmentActivity mMain;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		mMain = signIn();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * Exact 480 by 4000 measuring and layout, so list and grid children exist and can be read.
	 */
	private static View layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
		return view;
	}

	/** The group list, opened from the contacts tab's group-chat entry, once the sign-in's groups (261) are in it. */
	private GroupActivity openGroups() throws Exception {
		mMain.findViewById(R.id.tab_depart_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = null;
		for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DepartFragment) {
				tab = layout(fragment.getView());
			}
		}
		Intent next = tap(mMain, tab.findViewById(R.id.group_chat_layout));
		final GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, next).setup().get();
		// The lambda yields null while the list is empty and the activity once it has rows. That
		// value is what openGroups returns.
		return await(() -> ((ListView) groups.findViewById(R.id.group_data_list)).getAdapter().getCount() > 0 ? groups : null);
	}

	/**
	 * Polls the activity until it has started another one, for starts that happen after
	 * asynchronous replies.
	 */
	private static Intent awaitStarted(final Activity activity) throws Exception {
		return await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	@Test
	public void aGroupOfTheListOpensItsChatWhereATextIsSent() throws Exception {
		GroupActivity groups = openGroups();
		ListView list = (ListView) layout(groups.findViewById(R.id.group_data_list));
		// Each row shows the group name with its member count in parentheses.
		assertTrue(texts(list).toString(), texts(list).contains("全体员工(8)") && texts(list).contains("销售群(3)"));

		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(groups).getNextStartedActivity();
		// Position 1 must start the chat for group id 2.
		assertEquals(2, intent.getIntExtra("GroupId", 0));
		final GroupNewsActivity chat = Robolectric.buildActivity(GroupNewsActivity.class, intent).setup().visible().get();
		assertEquals("销售群", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());

		// switch_image is clicked to switch the input to text before typing.
		chat.findViewById(R.id.switch_image).performClick();
		((EditText) chat.findViewById(R.id.send_edit)).setText("周报已交");
		chat.findViewById(R.id.send_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A sent text's progress bar is tagged "txt_probar_" plus the text. The send is
				// complete once that bar is no longer visible.
				View bar = layout(chat.findViewById(R.id.news_data_list)).findViewWithTag("txt_probar_周报已交");
				return bar != null && bar.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** The json of the reply of this id whose text holds the given part, once it came. */
	private static String reply(int type, String part) throws Exception {
		return reply(0, type, part);
	}

	/** The same, among the broadcasts from the given index on. */
	private static String reply(final int from, final int type, final String part) throws Exception {
		// The broadcasts before index from are skipped, so replies from an earlier session cannot
		// satisfy the wait.
		return await(new Callable<String>() {
			@Override
			public String call() {
				List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				for (Intent intent : intents.subList(from, intents.size())) {
					String json = intent.getStringExtra("org.crm.data.JsonClient.json");
					// Both the type extra and the piece of json must match. The first matching
					// broadcast's json is returned.
					if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == type && json.contains(part)) {
						return json;
					}
				}
				return null;
			}
		});
	}

	@Test
	public void groupInfoRenamesRemovesAMemberAndLeaves() throws Exception {
		GroupActivity groups = openGroups();
		((ListView) layout(groups.findViewById(R.id.group_data_list))).performItemClick(null, 1, 0);
		GroupNewsActivity chat = Robolectric.buildActivity(GroupNewsActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
		Intent next = tap(chat, chat.findViewById(R.id.info_image));
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, next).setup().get();
		GroupData data = ((TeamApplication) info.getApplication()).getGroupData();

		final GroupNameActivity name = Robolectric.buildActivity(GroupNameActivity.class, tap(info, info.findViewById(R.id.group_name_layout))).setup().get();
		((EditText) name.findViewById(R.id.group_edit)).setText("周会群");
		name.findViewById(R.id.group_save_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.isFinishing();
			}
		});
		// The new name must be in the application's group data and in the server's store.
		assertEquals("周会群", data.getGroupMap(2).getGroupName());
		String stored = mServer.getSeed().getJSONObject("stores").getJSONArray("chat_groups").getJSONObject(1).getString("group_name");
		// The stored name is URL-encoded, so it is decoded as UTF-8 before comparing.
		assertEquals("周会群", URLDecoder.decode(stored, "UTF-8"));

		GridView grid = (GridView) info.findViewById(R.id.data_grid);
		assertEquals(8, grid.getAdapter().getCount()); // 3 members, add, delete, padded to rows of 4
		// Position 3 is the add cell, right after the three members.
		grid.performItemClick(null, 3, 0);
		final CreateGroupActivity add = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		((ListView) add.findViewById(R.id.depart_data_list)).performItemClick(null, 1, 0); // 体验用户
		add.findViewById(R.id.create_group_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Position 4 is the delete cell. After it, clicking member position 2 removes that member.
		grid.performItemClick(null, 4, 0);
		grid.performItemClick(null, 2, 0); // 李娜
		// Group 2 now holds 101 and 102 plus the added 108, and 103 is gone. The server's 113
		// reply must mention the removed user 103.
		assertEquals("[101, 102, 108]", data.getGroupMap(2).getStaffList().toString());
		reply(113, "\"user_id\":103");

		info.findViewById(R.id.drop_out_text).performClick();
		// Leaving must finish the info screen with result code 500 and drop group 2 from the
		// in-memory data. The server must answer with a 115 for group 2.
		assertEquals(500, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
		assertFalse(data.containsGroupList(2));
		reply(115, "\"group_id\":2");

		// the next sign-in brings the groups I am in, with the members the server keeps
		final int loaded = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		mMain = signIn();
		reply(loaded, 261, "\"group_id\":1");
		assertFalse(data.containsGroupList(2));
		// The server keeps group 2 with only 102 and 108: 101 left and 103 was removed.
		assertEquals("[{\"user_id\":102},{\"user_id\":108}]", mServer.getSeed().getJSONObject("stores").getJSONArray("chat_groups").getJSONObject(1).getJSONArray("user_list").toString());
	}

	@Test
	public void openingAGroupChatClearsThatGroupsUnreadCount() throws Exception {
		TeamApplication app = (TeamApplication) mMain.getApplication();
		// One injected message for group 2 must leave its recent entry with a count of 1, read
		// through getReadSzie.
		app.getJsonLogic().switchJson(119, "{\"group_id\":2,\"send_id\":102,\"msg_type\":10,\"content\":\"收到\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app.getSQLiteHelper().queryRecentNewsItem(app, 10001, 101, 0, 2).getReadSzie());

		GroupActivity groups = openGroups();
		((ListView) layout(groups.findViewById(R.id.group_data_list))).performItemClick(null, 1, 0);
		GroupNewsActivity chat = Robolectric.buildActivity(GroupNewsActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
		assertTrue(texts(layout(chat.findViewById(R.id.news_data_list))).contains("收到"));
		// Opening the chat must bring that same count back to 0.
		assertEquals(0, app.getSQLiteHelper().queryRecentNewsItem(app, 10001, 101, 0, 2).getReadSzie());
	}

	/** A group chat deleted from the recent list keeps its messages; its latest one can then be deleted. */
	@Test
	public void theLatestMessageIsDeletedInAGroupChatGoneFromTheRecentList() throws Exception {
		TeamApplication app = (TeamApplication) mMain.getApplication();
		app.getJsonLogic().switchJson(119, "{\"group_id\":2,\"send_id\":102,\"msg_type\":10,\"content\":\"好的\"}");
		app.getJsonLogic().switchJson(119, "{\"group_id\":2,\"send_id\":102,\"msg_type\":10,\"content\":\"收到\"}");
		// Only the recent-list entry is deleted. The two messages must still show when the chat
		// opens.
		app.getSQLiteHelper().deleteRecentNews(app, 10001, 101, 0, 2);

		GroupActivity groups = openGroups();
		((ListView) layout(groups.findViewById(R.id.group_data_list))).performItemClick(null, 1, 0);
		GroupNewsActivity chat = Robolectric.buildActivity(GroupNewsActivity.class, shadowOf(groups).getNextStartedActivity()).setup().visible().get();
		ArrayList<View> latest = new ArrayList<View>();
		layout(chat.findViewById(R.id.news_data_list)).findViewsWithText(latest, "收到", View.FIND_VIEWS_WITH_TEXT);
		// A long click on the latest message opens a dialog. Its touchables are scanned for the
		// delete item by its text.
		latest.get(0).performLongClick();
		for (View row : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
			if (chat.getString(R.string.dialog_item_delete).equals(((TextView) row).getText().toString())) {
				row.performClick();
			}
		}
		List<String> shown = texts(layout(chat.findViewById(R.id.news_data_list)));
		assertTrue(shown.toString(), shown.contains("好的") && !shown.contains("收到"));
	}

	/** A received voice is fetched to the device; the chat then shows it unplayed until it is played. */
	@Test
	public void aReceivedVoiceIsFetchedAndShowsUnplayedUntilPlayed() throws Exception {
		// Uploads a small file to the stub server and returns the url the voice message will point
		// to.
		String url = AppTestSupport.upload("v.amr", new byte[] { 35, 33, 65, 77, 82 });
		GroupActivity groups = openGroups();
		((ListView) layout(groups.findViewById(R.id.group_data_list))).performItemClick(null, 1, 0);
		GroupNewsActivity chat = Robolectric.buildActivity(GroupNewsActivity.class, shadowOf(groups).getNextStartedActivity()).setup().visible().get();
		TeamApplication app = (TeamApplication) chat.getApplication();
		// msg_type 30 with audio_time 4 is injected after the chat is open, so the chat receives
		// it live.
		app.getJsonLogic().switchJson(119, "{\"group_id\":2,\"send_id\":102,\"msg_type\":30,\"content\":\"" + url + "\",\"audio_time\":4}");
		// The file broadcast carries the duration and the RowId of the stored message once the
		// download has finished.
		Intent done = AppTestSupport.broadcast("org.crm.data.File.Action");
		assertEquals(4, done.getIntExtra("org.crm.data.JsonClient.audiotime", 0));
		assertTrue(LocSignDownFileLoader.getInstance().isFileExits(url));
		shadowOf(Looper.getMainLooper()).idle();
		View list = layout(chat.findViewById(R.id.news_data_list));
		assertTrue(texts(list).contains("4''"));
		// The view tagged with the url is the unplayed marker, which must be visible before
		// playing and gone after.
		assertEquals(View.VISIBLE, list.findViewWithTag(url).getVisibility());

		list.findViewById(R.id.item_audio_image).performClick();
		assertEquals(View.GONE, layout(chat.findViewById(R.id.news_data_list)).findViewWithTag(url).getVisibility());
		NewsItem item = new NewsItem();
		// The stored message is read back by the broadcast's RowId, and its play flag must now be
		// 1.
		app.getSQLiteHelper().queryNewsItem(app, done.getLongExtra("org.crm.data.JsonClient.RowId", 0), item);
		assertEquals(1, item.getAudioPaly());
	}

	@Test
	public void aNewGroupGetsAnIdOfItsOwnAndOpensItsChat() throws Exception {
		GroupActivity groups = openGroups();
		Intent next = tap(groups, groups.findViewById(R.id.create_image));
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
		ListView tree = (ListView) create.findViewById(R.id.depart_data_list);
		tree.performItemClick(null, 1, 0); // 体验用户
		tree.performItemClick(null, 2, 0); // into 华东销售组
		tree.performItemClick(null, 0, 0); // 王芳
		create.findViewById(R.id.create_group_text).performClick();

		// The chat is started only after the server answers the create request, so it is polled
		// for.
		Intent chat = awaitStarted(create);
		assertEquals(GroupNewsActivity.class.getName(), chat.getComponent().getClassName());
		int gid = chat.getIntExtra("GroupId", 0);
		// Groups 1 and 2 already exist, so the new group must get id 3.
		assertEquals(3, gid);
		GroupData data = ((TeamApplication) create.getApplication()).getGroupData();
		// The name joins the members' names with "、", starting with the creator's own name.
		assertEquals("张伟、体验用户、王芳", data.getGroupMap(gid).getGroupName());
		assertEquals(3, data.getGroupMap(gid).getStaffListSize());
		// Creating a group must leave group 1 at its eight members.
		assertEquals(8, data.getGroupMap(1).getStaffListSize());
	}
}

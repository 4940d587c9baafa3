/*
 * Robolectric tests of the work report screens: the three report tabs, writing a report with
 * picked recipients, new replies, a reporter's own list, and a row's pictures, files and
 * recipients. setUp seeds three reports from users 101, 102 and 103 with their recipient and copy
 * lists, plus one reply on report 11 aimed at user 101. openDaily signs in, switches to the work
 * tab, finds the report tile by its label in the laid-out window and builds DailyFragmentActivity,
 * keeping its controller in mDaily. awaitList finds a tab's fragment by class and polls until its
 * laid-out list shows a given text; row then picks the child view holding a text.
 */
package com.quadalix.cn.report.daily;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.report.daily.user.DailyCopyUserActivity;
import com.quadalix.cn.report.daily.user.DailyCopyUserLogic;
import com.quadalix.cn.report.daily.user.DailyCreateUserActivity;
import java.util.Arrays;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import com.quadalix.cn.report.newlyreply.NewlyReplyActivity;
import com.quadalix.cn.report.newlyreply.NewlyReplyInfoActivity;
import com.quadalix.cn.report.personal.ReportPersonalActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyFragmentActivityTest {

	private CrmServer mServer;
	/**
	 * Set by openDaily, so only tests that call it may use it, as for the pause and resume after a
	 * report is written.
	 */
	private ActivityController<DailyFragmentActivity> mDaily;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		JSONArray reports = new JSONArray();
		// The tests expect 101's own report 11 in the My tab, report 12 (sent to 101) in the Check
		// tab, and report 13 (copied to 101) in the Copy tab.
		reports.put(report(11, 101, "本周完成三个客户拜访").put("user_list", new JSONArray("[{\"user_id\":107,\"user_name\":\"孙丽\"}]")));
		reports.put(report(12, 102, "今日跟进两家客户").put("user_list", new JSONArray("[{\"user_id\":101,\"user_name\":\"张伟\"}]")));
		reports.put(report(13, 103, "抄送给你的日报").put("user_list", new JSONArray("[{\"user_id\":107,\"user_name\":\"孙丽\"}]"))
				.put("copy_list", new JSONArray("[{\"user_id\":101,\"user_name\":\"张伟\"}]")));
		mServer.getSeed().getJSONObject("stores").put("reports", reports);
		// One reply from 102 to 101 on report 11 gives the My tab a new-reply tip with count 1.
		mServer.getSeed().getJSONObject("stores").put("report_replies", new JSONArray().put(new JSONObject()
				.put("reply_id", 1).put("report_id", 11).put("reply_uid", 102).put("reply_uname", "王芳")
				.put("receiver_id", 101).put("reply_type", 1).put("reply_time", 3000).put("reply_content", "写得很好")));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/**
	 * report_time and update_time are 2000 plus the id, so report 12 has time 2012 and a higher id
	 * means a later report.
	 */
	private static JSONObject report(int id, int reporter, String content) throws Exception {
		return new JSONObject().put("report_id", id).put("reporter_id", reporter).put("report_lebel", "日报")
				.put("report_content", content).put("report_time", 2000 + id).put("update_time", 2000 + id);
	}

	/** Signs in and taps the work report tile. */
	private DailyFragmentActivity openDaily() throws Exception {
		final MainFragmentActivity main = signIn();
		// The tile grid is reached only after switching to the work tab and idling the looper.
		main.findViewById(R.id.tab_work_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final String label = main.getString(R.string.work_daily_text);
		// Polls, laying out the whole window at 4000 high on each try, until a tile with the
		// report label exists, since the grid can fill in after the tab is shown.
		View tile = await(() -> findTile(layout(main.getWindow().getDecorView(), 4000), label));
		Intent intent = tap(main, tile);
		// The tile must target DailyFragmentActivity; visible attaches the built activity's window
		// so its views can be clicked.
		assertEquals(DailyFragmentActivity.class.getName(), intent.getComponent().getClassName());
		mDaily = Robolectric.buildActivity(DailyFragmentActivity.class, intent).setup().visible();
		return mDaily.get();
	}

	private static View findTile(View view, String label) {
		// Depth-first search: a view matches when it is an item_layout whose texts include the
		// label, the first match in child order wins, and null means none.
		if (view.getId() == R.id.item_layout && texts(view).contains(label)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findTile(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The same fixed 480-wide layout as elsewhere, with the height chosen per call so a list
	 * builds enough rows.
	 */
	private static <T extends View> T layout(T view, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, height);
		return view;
	}

	/**
	 * Returns the first attached fragment of that class cast to DailyFragment, or null; a class
	 * that is not a DailyFragment would fail the cast.
	 */
	private static DailyFragment tab(DailyFragmentActivity activity, Class<?> cls) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return (DailyFragment) fragment;
			}
		}
		return null;
	}

	/** The tab's list once it shows the text. */
	private static ListView awaitList(DailyFragmentActivity activity, Class<?> cls, String text) throws Exception {
		View root = tab(activity, cls).getView();
		// await retries until the lambda returns non-null, and each try lays the list out again so
		// rows added by a reload appear.
		return await(() -> {
			ListView list = layout((ListView) root.findViewById(R.id.daily_data_list), 3000);
			return texts(list).toString().contains(text) ? list : null;
		});
	}

	private static View row(ListView list, String text) {
		// Only rows that exist as children after layout are searched; the result is null if none
		// holds the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void reportTileShowsThreeTabsRefreshesAndTakesAReply() throws Exception {
		DailyFragmentActivity activity = openDaily();
		// The My tab shows 101's own report with its recipient, the Copy tab shows report 13, and
		// the Check tab shows report 12 but not 101's own report.
		assertTrue(texts(awaitList(activity, MyDailyFragment.class, "本周完成")).toString().contains("孙丽"));
		awaitList(activity, CopyDailyFragment.class, "抄送给你的日报");
		ListView check = awaitList(activity, CheckDailyFragment.class, "今日跟进两家客户");
		assertTrue(!texts(check).toString().contains("本周完成"));

		// Reports 15 (to 107) and 14 (to 101) are added; after the pull-to-refresh only 14 may
		// join the Check tab, and the copied report 13 must stay out of it.
		mServer.getSeed().getJSONObject("stores").getJSONArray("reports")
				.put(report(15, 104, "发给别人的周报").put("user_list", new JSONArray("[{\"user_id\":107}]")))
				.put(report(14, 104, "新的一份周报").put("user_list", new JSONArray("[{\"user_id\":101}]")));
		((com.quadalix.view.CustomListView) check).onRefreshHeadView(true);
		check = awaitList(activity, CheckDailyFragment.class, "新的一份周报");
		assertTrue(texts(check).toString(), !texts(check).toString().contains("发给别人的周报") && !texts(check).toString().contains("抄送给你的日报"));

		// The handle image on report 12's row opens the reply bar of the Check tab, and the sent
		// reply must then show up in that tab's list.
		row(check, "今日跟进两家客户").findViewById(R.id.handle_image).performClick();
		View bar = tab(activity, CheckDailyFragment.class).getView();
		((EditText) bar.findViewById(R.id.reply_edit)).setText("收到，继续跟进");
		bar.findViewById(R.id.reply_send_text).performClick();
		awaitList(activity, CheckDailyFragment.class, "收到，继续跟进");
	}

	/** Taps the rows of those names in the picker the intent opens and returns the pick to the caller. */
	private static void pick(Activity caller, Intent intent, Class<? extends Activity> cls, String... names) {
		// Checks the picker class, builds the picker, clicks each named row at its list position,
		// confirms with create_group_text and hands the picker's result back to the caller.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(cls, intent).setup().visible().get();
		for (String name : names) {
			// The list is laid out again for each name, so rows changed by an earlier click are
			// still found.
			ListView list = layout((ListView) picker.findViewById(R.id.depart_data_list), 2000);
			View row = row(list, name);
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		picker.findViewById(R.id.create_group_text).performClick();
		CrmTestSupport.returnResult(caller, intent, picker);
	}

	@Test
	public void aReportWrittenFromTheReportsScreenShowsInMyListWithItsRecipients() throws Exception {
		DailyFragmentActivity activity = openDaily();
		awaitList(activity, MyDailyFragment.class, "本周完成");
		Intent intent = tap(activity, activity.findViewById(R.id.create_text));
		assertEquals(CreateDailyActivity.class.getName(), intent.getComponent().getClassName());
		CreateDailyActivity create = Robolectric.buildActivity(CreateDailyActivity.class, intent).setup().visible().get();
		// Completing with empty content is refused with a toast before any recipient is picked.
		create.findViewById(R.id.complete_text).performClick();
		assertEquals(create.getString(R.string.report_daily_content_null), ShadowToast.getTextOfLatestToast());

		// One send-to recipient is picked first; the copy picker's intent must then carry exactly
		// 108, the id that pick produced, as its optional list.
		pick(create, tap(create, create.findViewById(R.id.sendto_layout)), DailyCreateUserActivity.class, "体验用户");
		Intent copy = tap(create, create.findViewById(R.id.copyto_layout));
		assertEquals(Arrays.asList(108), copy.getIntegerArrayListExtra(DailyCopyUserLogic.Key_OptionalList));
		// The copy pick taps a group row and then a user, and the sent copy_list's first entry
		// must be 102.
		pick(create, copy, DailyCopyUserActivity.class, "华东销售组", "王芳");
		((EditText) create.findViewById(R.id.content_edit)).setText("今天签下一单");
		create.findViewById(R.id.complete_text).performClick();
		await(() -> create.isFinishing());

		// The test expects the pause and resume to reload the My tab, which must then show the new
		// report with its recipient and copy names.
		mDaily.pause().resume();
		View row = row(awaitList(activity, MyDailyFragment.class, "今天签下一单"), "今天签下一单");
		assertTrue(texts(row).toString(), texts(row).contains("体验用户") && texts(row).contains("王芳"));
		JSONArray reports = mServer.getSeed().getJSONObject("stores").getJSONArray("reports");
		// The new report is the last entry in the stub's store, carrying 108 as recipient and 102
		// as copy.
		JSONObject sent = reports.getJSONObject(reports.length() - 1);
		assertEquals(108, sent.getJSONArray("user_list").getJSONObject(0).getInt("user_id"));
		assertEquals(102, sent.getJSONArray("copy_list").getJSONObject(0).getInt("user_id"));
	}

	@Test
	public void newRepliesOpenTheirReportWhichTakesAReply() throws Exception {
		DailyFragmentActivity activity = openDaily();
		// The My tab shows the new-reply tip formatted from newlymsg_num_tips with 1, and its
		// newly_msg_text opens NewlyReplyActivity.
		ListView mine = awaitList(activity, MyDailyFragment.class, activity.getString(R.string.newlymsg_num_tips, 1));
		Intent intent = tap(activity, row(mine, activity.getString(R.string.newlymsg_num_tips, 1)).findViewById(R.id.newly_msg_text));
		assertEquals(NewlyReplyActivity.class.getName(), intent.getComponent().getClassName());
		NewlyReplyActivity newly = Robolectric.buildActivity(NewlyReplyActivity.class, intent).setup().visible().get();
		ListView replies = layout((ListView) newly.findViewById(R.id.daily_data_list), 2000);
		assertTrue(texts(replies).toString(), texts(replies).toString().contains("写得很好"));

		// Position 0 is a header and starts nothing; position 1 is the reply and opens
		// NewlyReplyInfoActivity, which shows report 11.
		replies.performItemClick(null, 0, 0);
		assertNull("the header opens nothing", shadowOf(newly).getNextStartedActivity());
		replies.performItemClick(null, 1, 0);
		intent = shadowOf(newly).getNextStartedActivity();
		assertEquals(NewlyReplyInfoActivity.class.getName(), intent.getComponent().getClassName());
		final NewlyReplyInfoActivity info = Robolectric.buildActivity(NewlyReplyInfoActivity.class, intent).setup().visible().get();
		assertTrue(texts(info.getWindow().getDecorView()).contains("本周完成三个客户拜访"));

		// reply_item opens the reply bar, and after sending, the new text must appear in
		// reply_layout.
		info.findViewById(R.id.reply_item).performClick();
		((EditText) info.findViewById(R.id.reply_edit)).setText("谢谢指点");
		info.findViewById(R.id.reply_send_text).performClick();
		await(() -> texts(info.findViewById(R.id.reply_layout)).toString().contains("谢谢指点"));
	}

	@Test
	public void aReportersAvatarOpensTheirReports() throws Exception {
		DailyFragmentActivity activity = openDaily();
		ListView copy = awaitList(activity, CopyDailyFragment.class, "抄送给你的日报");
		// Tapping the avatar on report 13 passes the reporter id 103 as UserId, and the personal
		// list must show 103's report but not 102's.
		Intent intent = tap(activity, row(copy, "抄送给你的日报").findViewById(R.id.user_head_image));
		assertEquals(ReportPersonalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(103, intent.getIntExtra("UserId", 0));

		ReportPersonalActivity personal = Robolectric.buildActivity(ReportPersonalActivity.class, intent).setup().visible().get();
		ListView list = layout((ListView) personal.findViewById(R.id.report_data_list), 2000);
		assertTrue(texts(list).toString(), texts(list).toString().contains("抄送给你的日报"));
		assertTrue(!texts(list).toString().contains("今日跟进两家客户"));
	}

	@Test
	public void aReportRowShowsItsPicturesFilesAndRecipients() throws Exception {
		// Report 11 gains one copy user, two pictures and two files served from the stub's file
		// store.
		String store = "http://server.example:49851/files/";
		mServer.getSeed().getJSONObject("stores").getJSONArray("reports").getJSONObject(0)
				.put("copy_list", new JSONArray("[{\"user_id\":102,\"user_name\":\"王芳\"}]"))
				.put("pic_info_list", new JSONArray().put(new JSONObject().put("small_pic", store + "1/a.jpg").put("big_pic", store + "1/a.jpg"))
						.put(new JSONObject().put("small_pic", store + "2/b.jpg").put("big_pic", store + "2/b.jpg")))
				.put("file_list", new JSONArray().put(new JSONObject().put("file_name", "周报.doc").put("file_url", store + "3/w.doc").put("file_size", 2048))
						.put(new JSONObject().put("file_name", "数据.xls").put("file_url", store + "4/d.xls").put("file_size", 1024)));
		DailyFragmentActivity activity = openDaily();
		View row = row(awaitList(activity, MyDailyFragment.class, "本周完成"), "本周完成三个客户拜访");

		// Tapping one_row_twe_image must open the gallery with a PicData index of 1.
		Intent gallery = tap(activity, row.findViewById(R.id.one_row_twe_image));
		assertEquals(ShowBigGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, ((PicData) gallery.getParcelableExtra("picData")).getIndex());

		// The file count tip reads 2, and file_layout opens a dialog listing both files; its
		// second child starts FileRecvCheck with that file's URL as File_url.
		assertTrue(texts(row).contains(activity.getString(R.string.file_num_tips, 2)));
		row.findViewById(R.id.file_layout).performClick();
		ViewGroup files = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.file_list_layout);
		assertTrue(texts(files).toString(), texts(files).contains("周报.doc") && texts(files).contains("数据.xls"));
		Intent open = tap(activity, files.getChildAt(1));
		assertEquals(FileRecvCheck.class.getName(), open.getComponent().getClassName());
		assertEquals(store + "4/d.xls", open.getStringExtra("File_url"));

		// detail_logo_img opens a dialog listing both the recipient and the added copy user.
		row.findViewById(R.id.detail_logo_img).performClick();
		List<String> users = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(users.toString(), users.contains("孙丽") && users.contains("王芳"));
	}
}

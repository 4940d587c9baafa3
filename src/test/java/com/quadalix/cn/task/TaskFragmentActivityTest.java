/*
 * Walks the task module through one long flow against a stub server. setUp seeds three missions
 * between users 101 and 102, one of them closed, plus one reply to mission 1. The test expects
 * exactly one row in each of the three fragments' lists. It then opens mission 1's detail and
 * writes a reply with a picture file, checking that the detail screen, the server's reply store
 * and its file server all hold the reply. Finally it signs in again, waits for a broadcast with
 * type 367, and expects mission 1's time to read as just now. The static helpers find a fragment's
 * list and build its rows through the adapter.
 */
package com.quadalix.cn.task;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.cn.pic.PicData;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentActivityTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		JSONArray missions = new JSONArray();
		// The arguments are id, title, initiator, executor, close state and update time. By the
		// assertions below, mission 1 lands in the to-do list, mission 2 in the sent list and the
		// closed mission 3 in the done list.
		missions.put(mission(1, "整理季度报价", 102, 101, 0, 1700000300));
		missions.put(mission(2, "拜访华东客户", 101, 102, 0, 1700000200));
		missions.put(mission(3, "提交年度总结", 102, 101, 1, 1700000100));
		// The stored reply belongs to mission 1 and must appear on its detail screen just above
		// the new reply.
		mServer.getSeed().getJSONObject("stores").put("missions", missions).put("mission_replies", new JSONArray().put(new JSONObject()
				.put("reply_id", 1).put("mission_id", 1).put("replyer_name", "王芳").put("reply_content", "客户要求再降价").put("reply_time", 1700000250)));
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The tile lists my missions; a mission's detail shows its stored replies, and one written with a picture is added and stored. */
	@Test
	public void tileShowsTheThreeListsAndAReplyWithAPictureReachesTheDetail() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.task_manager_text);
		final TaskFragmentActivity tasks = Robolectric.buildActivity(TaskFragmentActivity.class, intent).setup().visible().get();
		final ListView doList = list(tasks, DoFragment.class);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts data rows only: the adapter's count includes header and footer views, so
				// those are subtracted.
				return doList.getAdapter().getCount() - doList.getHeaderViewsCount() - doList.getFooterViewsCount() == 1;
			}
		});
		assertEquals("拜访华东客户", onlyTitle(list(tasks, MySendFragment.class)));
		assertEquals("提交年度总结", onlyTitle(list(tasks, DoneFragment.class)));

		// The first data row sits right after the header views.
		int position = doList.getHeaderViewsCount();
		doList.performItemClick(doList.getAdapter().getView(position, null, doList), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records a started activity rather than launching it, so the detail intent is
		// taken from the shadow and the detail screen is built by hand.
		Intent detail = shadowOf(tasks).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra("Task_Id", 0));
		final TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, detail).setup().visible().get();
		assertTrue(texts(info.getWindow().getDecorView()).toString(), texts(info.getWindow().getDecorView()).contains("整理季度报价"));

		Intent reply = tap(info, info.findViewById(R.id.reply_task_text));
		final ReplyTaskActivity replyTask = Robolectric.buildActivity(ReplyTaskActivity.class, reply).setup().get();
		((EditText) replyTask.findViewById(R.id.task_content_edit)).setText("报价已发给客户");
		// Three known bytes let the upload be compared byte for byte with what the file server
		// stored.
		byte[] picture = { 1, 2, 3 };
		File file = new File(replyTask.getCacheDir(), "quote.jpg");
		Files.write(file.toPath(), picture);
		GridView grid = (GridView) replyTask.findViewById(R.id.upload_pic_grid);
		// Cell 0 of the picture grid opens a dialog, and item 0 of that dialog starts an activity.
		// That activity's result is fed back by hand, carrying the file path under
		// BitmapLogic.IMAGE_NAMES.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(replyTask).receiveResult(shadowOf(replyTask).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(BitmapLogic.IMAGE_NAMES, new String[] { file.getPath() }));
		replyTask.findViewById(R.id.complete_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replyTask.isFinishing();
			}
		});
		assertEquals(replyTask.getString(R.string.work_reply_task_success), ShadowToast.getTextOfLatestToast());
		ListView infoList = (ListView) info.findViewById(R.id.task_info_list);
		// The new reply is the last row of the detail list, and the seeded reply is the row just
		// before it.
		View replyRow = row(infoList, infoList.getAdapter().getCount() - 1);
		assertTrue(texts(replyRow).contains("报价已发给客户"));
		assertTrue(texts(row(infoList, infoList.getAdapter().getCount() - 2)).contains("客户要求再降价")); // brought with the mission (367)
		// Two replies are stored: the seeded one and the new one.
		assertEquals(2, mServer.getSeed().getJSONObject("stores").getJSONArray("mission_replies").length());
		Intent gallery = tap(info, replyRow.findViewById(R.id.task_progress_pic_image_1));
		PicData shown = gallery.getParcelableExtra("picData");
		// The big-picture URL in the PicData opened by the reply row's first image must serve the
		// same three bytes that were written.
		assertArrayEquals(picture, mServer.getFileServer().getFile(shown.getImageUrls().get(0).getBig_pic_url()));

		// the next sign-in brings the mission with the reply's time
		final int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		TaskFragmentActivity again = Robolectric.buildActivity(TaskFragmentActivity.class, WorkTiles.open(signIn(), R.string.task_manager_text)).setup().visible().get();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				for (Intent intent : intents.subList(sent, intents.size())) {
					// The wait ends at the first later broadcast whose type extra is 367.
					if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 367) {
						return true;
					}
				}
				return false;
			}
		});
		ListView listed = list(again, DoFragment.class);
		// The first data row of the refreshed to-do list must show the just-now text for its time.
		assertEquals(again.getString(R.string.datelogic_just_now),
				((TextView) row(listed, listed.getHeaderViewsCount()).findViewById(R.id.item_time_text)).getText().toString());
	}

	/**
	 * Builds a mission record whose content repeats the title. Every mission is open with the same
	 * end time, and its create and update times are equal.
	 */
	private static JSONObject mission(int id, String title, int initiator, int executor, int closeState, int updateTime)
			throws Exception {
		return new JSONObject().put("mission_id", id).put("title", title).put("content", title).put("initiator_id", initiator)
				.put("executor_id", executor).put("close_state", closeState).put("is_open", 1).put("end_time", 1900000000)
				.put("create_time", updateTime).put("update_time", updateTime);
	}

	/**
	 * Searches the fragments held by the activity's support manager; if no fragment is of the
	 * given class, the test fails with that class's name.
	 */
	private static ListView list(TaskFragmentActivity tasks, Class<?> cls) {
		for (Fragment fragment : tasks.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.task_data_list);
			}
		}
		throw new AssertionError(cls.getName());
	}

	/**
	 * Asserts there is exactly one data row and returns that row's name text.
	 */
	private static String onlyTitle(ListView list) {
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		return ((TextView) row(list, list.getHeaderViewsCount()).findViewById(R.id.item_name_text)).getText().toString();
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so it works whether or not the
	 * list has been laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}

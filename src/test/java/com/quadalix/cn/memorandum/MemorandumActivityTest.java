package com.quadalix.cn.memorandum;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.view.CustomListView;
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
public class MemorandumActivityTest {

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
	public void createEditAndDeleteAMemo() throws Exception {
		final MemorandumActivity memos = open();
		final ListView list = (ListView) memos.findViewById(R.id.memorandum_data_list);

		Intent create = tap(memos, memos.findViewById(R.id.create_memorandum_text));
		assertFalse(create.hasExtra("rowId"));
		save(memos, create, "周五下午三点客户会议");
		assertTrue(shown(list).contains("周五下午三点客户会议"));

		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Intent edit = shadowOf(memos).getNextStartedActivity();
		assertTrue(edit.getLongExtra("rowId", 0) > 0);
		save(memos, edit, "周五下午四点客户会议");
		assertTrue(shown(list).contains("周五下午四点客户会议"));
		assertFalse(shown(list).contains("周五下午三点客户会议"));
		assertEquals(1, mServer.getSeed().getJSONObject("stores").getJSONArray("memorandums").length());

		list.getAdapter().getView(position, null, list).findViewById(R.id.item_menu_img).performClick();
		WorkTiles.clickDialog(memos.getString(R.string.memorandum_menu_detele));
		WorkTiles.clickDialog(memos.getString(R.string.delete_text));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		assertEquals(View.VISIBLE, memos.findViewById(R.id.memorandum_null_text).getVisibility());
		assertEquals(0, mServer.getSeed().getJSONObject("stores").getJSONArray("memorandums").length());
	}

	@Test
	public void aRecycledRowOfAMemoWithoutReminderTimeShowsNoReminder() throws Exception {
		mServer.getSeed().getJSONObject("stores").put("memorandums", new JSONArray()
				.put(new JSONObject().put("memorandum_id", 1).put("content", "续签合同").put("is_remind", 1)
						.put("notice_time", 1900000000).put("update_time", 1700000200))
				.put(new JSONObject().put("memorandum_id", 2).put("content", "整理名片").put("is_remind", 1)
						.put("notice_time", 0).put("update_time", 1700000100)));
		final ListView list = (ListView) open().findViewById(R.id.memorandum_data_list);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
			}
		});
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		View remind = row.findViewById(R.id.item_remind_text);
		int withReminder = remind.getVisibility();
		list.getAdapter().getView(first + 1, row, list);
		assertEquals(View.VISIBLE, withReminder);
		assertEquals(View.INVISIBLE, remind.getVisibility());
	}

	@Test
	public void aMemoDeletedElsewhereLeavesTheListOnTheNextPull() throws Exception {
		mServer.getSeed().getJSONObject("stores").put("memorandums", new JSONArray()
				.put(new JSONObject().put("memorandum_id", 5).put("content", "续签合同").put("update_time", 1700000200)));
		final MemorandumActivity memos = open();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MemorandumData.getIntence().getMemorandumListSize() == 1;
			}
		});
		mServer.getSeed().getJSONObject("stores").put("memorandums", new JSONArray());
		((CustomListView) memos.findViewById(R.id.memorandum_data_list)).onRefreshHeadView(true);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return memos.findViewById(R.id.memorandum_null_text).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, MemorandumData.getIntence().getMemorandumListSize());
	}

	private static MemorandumActivity open() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.memorandum_text);
		return Robolectric.buildActivity(MemorandumActivity.class, intent).setup().visible().get();
	}

	/** Types the content in the editor the intent opens, saves, and hands its result back. */
	private static void save(MemorandumActivity memos, Intent editor, String content) throws Exception {
		final CreateMemorandumActivity create = Robolectric.buildActivity(CreateMemorandumActivity.class, editor).setup().get();
		((EditText) create.findViewById(R.id.content_edit)).setText(content);
		create.findViewById(R.id.save_text).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals(2561, shadowOf(create).getResultCode());
		shadowOf(memos).receiveResult(editor, 2561, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shown(ListView list) {
		for (int i = 0; i < 2; i++) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return texts(list).toString();
	}
}

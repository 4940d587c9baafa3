/*
 * Checks the micro collaboration screens against a test server whose login seed marks a paid team
 * type; the feature is opened from its work tile. One test follows a list row into its reply tree,
 * the detail page and the picture gallery. The other follows the new-message bar into the new
 * replies and checks that the bar is hidden once the list screen comes back. Every screen is built
 * by hand from the intent the previous one started, read either through getNextStartedActivity or
 * from the intent that tap returns.
 */
package com.quadalix.cn.micro_collaboration;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.quadalix.cn.main.WorkTiles;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MicroCollaborationActivityTest {

	/**
	 * Started fresh per test; setUp changes the login seed before any sign-in, so the paid type is
	 * in place when the app loads it.
	 */
	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// micro collaboration belongs to the paid editions
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void tileListsCollaborationsARowShowsItsRepliesAndItsDetail() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.micro_collaboration);
		MicroCollaborationActivity micro = Robolectric.buildActivity(MicroCollaborationActivity.class, intent).setup().get();
		final ListView list = (ListView) micro.findViewById(R.id.data_list);
		// The first collaboration row follows the header views.
		final int position = list.getHeaderViewsCount();
		// The wait ends once the adapter holds more than the header and footer views, meaning at
		// least one collaboration has loaded.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > position + list.getFooterViewsCount();
			}
		});
		assertTrue(texts(list.getAdapter().getView(position, null, list)).contains("季度客户回访安排"));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent info = shadowOf(micro).getNextStartedActivity();
		// The row passes cooperation id 1 to the info screen.
		assertEquals(1, info.getIntExtra(MicroCollaborationInfo.key_cooperation_id, 0));

		MicroCollaborationInfo replies = Robolectric.buildActivity(MicroCollaborationInfo.class, info).setup().get();
		final ExpandableListView tree = (ExpandableListView) replies.findViewById(R.id.data_list);
		final ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		// The reply tree fills asynchronously, so the test waits until all groups together hold 3
		// children.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int children = 0;
				for (int g = 0; g < adapter.getGroupCount(); g++) {
					children += adapter.getChildrenCount(g);
				}
				return children == 3;
			}
		});
		// the first group holds the collaboration itself, the others its replies by day
		int last = adapter.getGroupCount() - 1;
		// The child at index 0 of the last group is rendered and must contain the replier's name.
		String reply = texts(adapter.getChildView(last, 0, false, null, tree)).toString();
		assertTrue(reply, reply.contains("张伟"));

		// The detail text opens the detail screen, whose first row shows the collaboration title
		// and a picture.
		Intent detail = tap(replies, replies.findViewById(R.id.detail_text));
		MicroCollaborationInfoDataActivity data = Robolectric.buildActivity(MicroCollaborationInfoDataActivity.class, detail).setup().get();
		ListView dataList = (ListView) data.findViewById(R.id.data_list);
		String shown = texts(dataList.getAdapter().getView(0, null, dataList)).toString();
		assertTrue(shown, shown.contains("季度客户回访安排"));
		// a tap on the collaboration's picture opens the gallery
		Intent gallery = tap(data, dataList.getAdapter().getView(0, null, dataList).findViewById(R.id.one_pic_image));
		// The gallery is checked only by the class of the started activity; it is never built.
		assertEquals(ShowBigGalleryActivity.class.getName(), gallery.getComponent().getClassName());
	}

	@Test
	public void theNewMessagesBarShowsTheNewRepliesAndIsGoneAfterwards() throws Exception {
		Intent intent = WorkTiles.open(signIn(), R.string.micro_collaboration);
		// The controller is kept so the list screen can later be paused, stopped and restarted.
		ActivityController<MicroCollaborationActivity> controller = Robolectric.buildActivity(MicroCollaborationActivity.class, intent).setup();
		MicroCollaborationActivity micro = controller.get();
		final TextView bar = (TextView) micro.findViewById(R.id.newly_text);
		// The bar becomes visible once new replies are reported, and its text must be the
		// formatted string for a count of 1.
		await(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(micro.getString(R.string.micro_newly_count, 1), bar.getText().toString());
		Intent newly = tap(micro, bar);
		assertEquals(MicroCollaborationInfoNewly.class.getName(), newly.getComponent().getClassName());

		MicroCollaborationInfoNewly replies = Robolectric.buildActivity(MicroCollaborationInfoNewly.class, newly).setup().get();
		final ListView list = (ListView) replies.findViewById(R.id.data_list);
		// The test waits for the new replies; the last row must hold the reply text and its
		// author, and the no-reply text must stay gone.
		await(() -> list.getAdapter().getCount() > 0);
		String shown = texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).toString();
		assertTrue(shown, shown.contains("已回访三家，明天继续。") && shown.contains("李娜"));
		assertEquals(View.GONE, replies.findViewById(R.id.no_ret_text).getVisibility());

		// back on the list: the count was cleared once shown
		controller.pause().stop().restart();
		// The pause, stop and restart cycle runs the lifecycle callbacks again, and after them the
		// bar must be GONE.
		assertEquals(View.GONE, bar.getVisibility());
	}
}

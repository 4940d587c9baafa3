/*
 * Signs in, opens the customer list from a tile of the work tab, and drives PullRefreshListView
 * with synthetic touches. The head's texts are read by asking the HeaderViewListAdapter for
 * position 0 and collecting the visible TextView texts; the first text is the state, which shows
 * the pull prompt when the head is closed. The test waits for the opening reply to close the head,
 * then clears the recorded broadcasts. It pulls down far enough to start a refresh and checks that
 * exactly one reply of type 192 or 193 closes the head again, which then shows a second text.
 */
package com.quadalix.view;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;

import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkFragment;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshListViewTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	/** The customer list: a pull asks the server again, and its reply closes the head. */
	@Test
	public void pullRefreshesTheCustomerListAndTheReplyClosesTheHead() throws Exception {
		CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class, openCustomers()).setup().visible().get();
		final PullRefreshListView list = (PullRefreshListView) customers.findViewById(R.id.data_list);
		// The list is measured and laid out at 480 by 800 by hand so it has a real size for the
		// touches below.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		final String pull = RuntimeEnvironment.getApplication().getString(R.string.pull_refresh_pull);
		String refreshing = RuntimeEnvironment.getApplication().getString(R.string.pull_refresh_refreshing);
		Callable<Boolean> closed = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return head(list).get(0).equals(pull);
			}
		};
		await(closed); // the reply to the request of the opening
		// A further 300 ms and an idle let late replies to the opening arrive before the broadcast
		// record is cleared, so they are not counted as answers to the pull.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		// The drag goes down at y 10, moves to 300 and then 600, and lifts at 600; the assertion
		// below requires that this puts the head in its refreshing state before any reply arrives.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		assertEquals(refreshing, head(list).get(0));
		await(closed);
		assertEquals(1, replies(192) + replies(193)); // the reply that closed the head answers the pull
		// Two texts: the state, plus the last-refresh time that the pull's reply set.
		assertEquals(2, head(list).size());
	}

	private static Intent openCustomers() throws Exception {
		MainFragmentActivity main = signIn();
		main.findViewById(R.id.tab_work_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Fragments are scanned for the WorkFragment the tab click shows.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof WorkFragment) {
				View work = fragment.getView();
				// The fragment view is laid out 4000 pixels tall so the grid has room for its
				// tiles before they are clicked.
				work.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				work.layout(0, 0, 480, 4000);
				GridView crm = (GridView) work.findViewById(R.id.crm_grid);
				// Each tile is clicked in turn and the started activity checked, so the customers
				// tile is found by what it opens, not by its position.
				for (int i = 0; i < crm.getAdapter().getCount(); i++) {
					crm.performItemClick(null, i, 0);
					shadowOf(Looper.getMainLooper()).idle();
					Intent next = shadowOf(main).getNextStartedActivity();
					if (next != null && next.getComponent().getClassName().equals(CustomerActivity.class.getName())) {
						return next;
					}
				}
			}
		}
		// Reached only when no tile started CustomerActivity.
		throw new AssertionError("no tile opens the customers");
	}

	/** The texts of the refresh head: its state, then the time of the last refresh once there is one. */
	private static List<String> head(PullRefreshListView list) {
		// The adapter wraps the list's, and position 0 is the header view, that is, the refresh
		// head.
		return texts(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list));
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are both now; x stays at 100 so only y changes between events.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	private static int replies(int type) {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Counts JsonClient broadcasts of one reply type among all broadcasts recorded since
			// the last clear.
			if ("org.crm.data.JsonClient.Action".equals(intent.getAction()) && intent.getIntExtra("org.crm.data.JsonClient.type", 0) == type) {
				count++;
			}
		}
		return count;
	}
}

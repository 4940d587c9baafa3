package com.quadalix.cn.customer.clue;

import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.main.WorkTiles;
import com.quadalix.crm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClueActivityTest extends CrmTestSupport {

	@Before
	public void seed() throws Exception {
		JSONObject clue = new JSONObject("{\"clue_id\": 3, \"clue_name\": \"展会名片\", \"leader\": 101, \"leader_name\": \"张伟\", \"ldepid\": 2,"
				+ " \"update_time\": 1700000000, \"unread\": 0}");
		store("clues").put(clue);
	}

	/** The leads tile lists the server's lead, and its row opens the lead. */
	@Test
	public void leadListedOpensItsDetail() throws Exception {
		Intent tile = WorkTiles.open(signIn(), R.string.crm_clue);
		final ClueActivity list = Robolectric.buildActivity(ClueActivity.class, tile).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.list_view);
		awaitShown(rows, "展会名片");
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(null, first, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(3, open.getIntExtra("clue_id", 0));
		final ClueInfoActivity info = Robolectric.buildActivity(ClueInfoActivity.class, open).setup().visible().get();
		final View detail = info.findViewById(R.id.list_view);
		awaitShown(detail, "张伟");
	}
}

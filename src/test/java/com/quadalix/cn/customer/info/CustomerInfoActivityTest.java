package com.quadalix.cn.customer.info;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.create.CustomerCreateFollow;
import com.quadalix.crm.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest extends CrmTestSupport {

	/** A listed customer's detail shows its contacts and businesses; a follow-up from its menu (201) then shows in its feed. */
	@Test
	public void detailShowsItsTabsAndANewFollowUp() throws Exception {
		store("customers").put(new JSONObject("{\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader_id\":101,\"lname\":\"\",\"mark_flag\":0,\"unread\":0,\"update_time\":1700000000}"));
		store("contacters").put(new JSONObject("{\"ctt_id\":3,\"ctm_id\":7,\"contacter\":\"周明\",\"ctt_job\":\"经理\",\"ctt_mobile\":\"13800000000\",\"update_time\":1700000000}"));
		store("businesses").put(new JSONObject("{\"business_id\":5,\"bus_id\":5,\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader\":101,\"leader_id\":101,\"lname\":\"\","
				+ "\"business_name\":\"年度采购\",\"bus_name\":\"年度采购\",\"presell\":\"5000\",\"sell_step\":1,\"create_time\":1700000000,\"update_time\":1700000000}"));
		final CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class, crmTile(signIn(), CUSTOMERS)).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.data_list);
		awaitShown(rows, "星海贸易");
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, 0);
		final CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().visible().get();
		final ListView detail = (ListView) info.findViewById(R.id.listView);
		awaitShown(detail, "周明");

		info.findViewById(R.id.info_opportunity_layout).performClick();
		awaitShown(detail, "年度采购");

		info.findViewById(R.id.info_menu_image).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(info).getNextStartedActivity();
		final CustomerCreateFollow follow = Robolectric.buildActivity(CustomerCreateFollow.class, request).setup().visible().get();
		((EditText) follow.findViewById(R.id.follow_content_edit)).setText("客户同意报价");
		follow.findViewById(R.id.save_text).performClick();
		awaitFinish(follow);
		assertEquals(7, store("progress").getJSONObject(0).getInt("ctm_id"));
		returnResult(info, request, follow);

		info.findViewById(R.id.info_dynamic_layout).performClick();
		await(() -> shown(detail).containsAll(Arrays.asList("客户同意报价", "张伟")));
	}
}

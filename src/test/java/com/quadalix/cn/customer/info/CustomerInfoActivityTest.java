/*
 * Robolectric tests of the customer detail, each seeding the stub's stores through store and then
 * opening the first listed customer with openFirst. The first test checks the contacts and
 * business tabs, writes a follow-up with a picture through CustomerCreateFollow, and checks the
 * sent data, the stub's file store and the feed. The second creates a business from the detail
 * menu and checks that it joins the seeded customer and contact instead of adding new ones. menu
 * taps a popup entry and returns the intent it starts; the test builds the next screen from that
 * intent and hands its result back with returnResult.
 */
package com.quadalix.cn.customer.info;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadalix.cn.customer.CrmTestSupport;
import com.quadalix.cn.customer.CustomerActivity;
import com.quadalix.cn.customer.create.CreateBusinessActivity;
import com.quadalix.cn.customer.create.CustomerCreateFollow;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.crm.R;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest extends CrmTestSupport {

	/**
	 * A listed customer's detail shows its contacts and businesses; a follow-up from its menu, its picture sent to the file
	 * store first, goes with the picture's url (201) and then shows in its feed with the picture.
	 */
	@Test
	public void detailShowsItsTabsAndANewFollowUp() throws Exception {
		// Customer 7 is seeded with one contact and one business, so each tab has a known row.
		store("customers").put(new JSONObject("{\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader_id\":101,\"lname\":\"\",\"mark_flag\":0,\"unread\":0,\"update_time\":1700000000}"));
		store("contacters").put(new JSONObject("{\"ctt_id\":3,\"ctm_id\":7,\"contacter\":\"周明\",\"ctt_job\":\"经理\",\"ctt_mobile\":\"13800000000\",\"update_time\":1700000000}"));
		store("businesses").put(new JSONObject("{\"business_id\":5,\"bus_id\":5,\"ctm_id\":7,\"ctm_name\":\"星海贸易\",\"leader\":101,\"leader_id\":101,\"lname\":\"\","
				+ "\"business_name\":\"年度采购\",\"bus_name\":\"年度采购\",\"presell\":\"5000\",\"sell_step\":1,\"create_time\":1700000000,\"update_time\":1700000000}"));
		final CustomerInfoActivity info = openFirst();
		final ListView detail = (ListView) info.findViewById(R.id.listView);
		// The contacts are shown first, before any tab is clicked.
		awaitShown(detail, "周明");

		info.findViewById(R.id.info_opportunity_layout).performClick();
		awaitShown(detail, "年度采购");

		// Item 0 of the menu starts the follow-up screen.
		Intent request = menu(info, 0);
		final CustomerCreateFollow follow = Robolectric.buildActivity(CustomerCreateFollow.class, request).setup().visible().get();
		((EditText) follow.findViewById(R.id.follow_content_edit)).setText("客户同意报价");
		((GridView) follow.findViewById(R.id.upload_pic_grid)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The picker is answered with a three-byte file written to the cache dir, whose path is
		// passed back under IMAGE_NAMES.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.jpg");
		Files.write(picture.toPath(), new byte[] { 7, 8, 9 });
		shadowOf(follow).receiveResult(shadowOf(follow).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(BitmapLogic.IMAGE_NAMES, new String[] { picture.getPath() }));
		// Save sends the picture to the stub's file server first, then the follow-up.
		follow.findViewById(R.id.save_text).performClick();
		awaitFinish(follow);
		// Index 0 because no follow-up was seeded in this test.
		JSONObject sent = store("progress").getJSONObject(0);
		assertEquals(7, sent.getInt("ctm_id"));
		// The decoded big_pic url must fetch the same three bytes from the file server.
		String url = URLDecoder.decode(sent.getJSONArray("pic_info_list").getJSONObject(0).getString("big_pic"), "UTF-8");
		assertArrayEquals(new byte[] { 7, 8, 9 }, mServer.getFileServer().getFile(url));
		// Hands the follow-up's result back so the detail reloads.
		returnResult(info, request, follow);

		info.findViewById(R.id.info_dynamic_layout).performClick();
		// The feed loads asynchronously; the row must show both the content and 张伟.
		await(() -> shown(detail).containsAll(Arrays.asList("客户同意报价", "张伟")));
		// With one picture attached, the row shows the single-picture view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.one_pic_image).getVisibility());
	}

	/** A business made from the detail's menu (525 by names) lands on this customer and its contact, and shows in its business tab. */
	@Test
	public void businessFromTheDetailLandsOnItsCustomer() throws Exception {
		// The names are stored URL-encoded in this test.
		store("customers").put(new JSONObject("{\"ctm_id\":7,\"leader_id\":101,\"lname\":\"\",\"mark_flag\":0,\"unread\":0,\"update_time\":1700000000}")
				.put("ctm_name", URLEncoder.encode("星海贸易", "UTF-8")));
		store("contacters").put(new JSONObject("{\"ctt_id\":3,\"ctm_id\":7,\"ctt_mobile\":\"13800000000\",\"update_time\":1700000000}")
				.put("contacter", URLEncoder.encode("周明", "UTF-8")));
		final CustomerInfoActivity info = openFirst();
		Intent request = menu(info, 1);
		final CreateBusinessActivity create = Robolectric.buildActivity(CreateBusinessActivity.class, request).setup().visible().get();
		for (int id : new int[] { R.id.business_name_edit, R.id.business_money_edit }) {
			create.findViewById(id).requestFocus();
			((EditText) create.findViewById(id)).setText(id == R.id.business_name_edit ? "年度采购" : "5000");
		}
		create.findViewById(R.id.business_date_text).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(1).performClick();
		((EditText) create.findViewById(R.id.ctt_name_edit)).setText("周明");
		((EditText) create.findViewById(R.id.ctt_phone_edit)).setText("13800000000");
		create.findViewById(R.id.submit_text).performClick();
		awaitFinish(create);
		// The counts stay at 1, showing that the existing customer and contact were reused.
		assertEquals(1, store("customers").length());
		assertEquals(1, store("contacters").length());
		assertEquals(7, store("businesses").getJSONObject(0).getInt("ctm_id"));

		returnResult(info, request, create);
		info.findViewById(R.id.info_opportunity_layout).performClick();
		awaitShown(info.findViewById(R.id.listView), "年度采购");
	}

	/** Signs in and opens the first customer of the customer tile. */
	private CustomerInfoActivity openFirst() throws Exception {
		// CUSTOMERS selects the customer tile; signIn runs first and gives the main screen.
		final CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class, crmTile(signIn(), CUSTOMERS)).setup().visible().get();
		final ListView rows = (ListView) list.findViewById(R.id.data_list);
		awaitShown(rows, "星海贸易");
		// The first data row sits after the header views.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, 0);
		return Robolectric.buildActivity(CustomerInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
	}

	/** Taps the item of the detail's menu and returns the screen it starts. */
	private static Intent menu(CustomerInfoActivity info, int item) {
		info.findViewById(R.id.info_menu_image).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(item).performClick();
		// Idling runs the menu click, so the started intent is queued before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(info).getNextStartedActivity();
	}
}

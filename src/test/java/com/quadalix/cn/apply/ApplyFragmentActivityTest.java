package com.quadalix.cn.apply;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.widget.GridView;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.picselect.PicSelectActivity;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.junit.Assert.assertArrayEquals;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.apply.create.CreateApplyActivity;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.info.InfoApplyActivity;
import com.quadalix.cn.apply.reply.ApplyReplyActivity;
import com.quadalix.cn.apply.selectuser.ApplySelectUserActivity;
import com.quadalix.cn.apply.selectuser.CopySelectUserActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;
import com.quadalix.view.CustomListView;


import org.json.JSONArray;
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
public class ApplyFragmentActivityTest {

	/**
	 * Started afresh for each test; its seed is the live data the app is served, so edits made
	 * after setUp show up on the next request, refresh or push.
	 */
	private CrmServer mServer;
	/**
	 * The application under Robolectric; tests read the parsed state of an apply from its
	 * ApplyData by apply id.
	 */
	private final TeamApplication mApp = (TeamApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startServer();
		// a paid edition: 10 and 50 have no approvals
		mServer.getSeed().getJSONObject("login").put("team_pay_type", 20);
		// One apply per list_type 1, 2 and 3; the tests expect exactly one row on each of the
		// three tabs at start. Apply 1 has applicant 101 and approver 102, apply 2 waits on
		// approver 101, and apply 3 copies user 101 through cc_list.
		JSONArray applies = new JSONArray();
		// apply_content is a JSON string holding one name/value field, not a nested array.
		applies.put(apply(1, 1, 101, 102, 0).put("apply_content", "[{\"name\":\"天数\",\"value\":\"2\"}]"));
		// The first test finds this applicant name on the to-approve tab.
		applies.put(apply(2, 2, 102, 101, 0).put("applyer_name", "王芳"));
		applies.put(apply(3, 3, 103, 104, 0).put("cc_list", new JSONArray("[{\"user_id\":101}]")));
		// Replaces the applies store outright, so only these three and what a test appends exist.
		mServer.getSeed().getJSONObject("stores").put("applies", applies);
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	private static JSONObject apply(int id, int listType, int applyer, int approval, int status) throws Exception {
		return new JSONObject().put("apply_id", id).put("list_type", listType).put("model_type", 1)
				.put("applyer_id", applyer).put("approval_id", approval).put("approval_status", status)
				.put("apply_status", status).put("closer_status", 0).put("create_time", 1000 + id)
				.put("update_time", 1000 + id).put("reply_list", new JSONArray());
	}

	/** Signs in, taps the approvals tile and opens the three lists. */
	private ApplyFragmentActivity openApply() throws Exception {
		final MainFragmentActivity main = signIn();
		// The click only posts the tab switch; idling the main looper lets the work fragment show
		// before its tiles are searched.
		main.findViewById(R.id.tab_work_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final String label = main.getString(R.string.work_apply_text);
		// Lays the decor view out again on every poll, so the lookup succeeds once the tile
		// exists. await hands back the first non-null tile.
		View tile = await(() -> findTile(layout(main.getWindow().getDecorView()), label));
		// tap returns the intent the tile started; the next line fails early if it targets another
		// screen.
		Intent intent = tap(main, tile);
		assertEquals(ApplyFragmentActivity.class.getName(), intent.getComponent().getClassName());
		// visible() attaches the window, so the lists have a size for layout() and the item clicks
		// below.
		return Robolectric.buildActivity(ApplyFragmentActivity.class, intent).setup().visible().get();
	}

	/**
	 * Depth-first search for the first item_layout view whose subtree texts contain the label. It
	 * returns null when none does, which keeps await polling.
	 */
	private static View findTile(View view, String label) {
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
	 * Measures exactly 480 by 3000 and places the view at the origin. A ListView creates its row
	 * children only after layout, so texts and getChildAt need this step. It returns the same view
	 * for chaining.
	 */
	private static <T extends View> T layout(T view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 3000);
		return view;
	}

	/** The list of the tab (0 mine, 1 to approve, 2 copied to me), laid out. */
	private static ListView list(ApplyFragmentActivity activity, int tab) {
		// Relies on the fragment manager listing the three tab fragments in tab order 0, 1, 2.
		return layout((ListView) activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.listView));
	}

	private static int rows(ListView list) {
		// Counts only data rows, e.g. an adapter count of 3 with one header and one footer gives
		// 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ListView awaitRows(ListView list, int count) throws Exception {
		// await returns the list once the row count equals count, and null before that, so polling
		// continues.
		return await(() -> rows(list) == count ? list : null);
	}

	private static void awaitFinish(Activity activity) throws Exception {
		await(() -> activity.isFinishing());
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Checks the target before building, so a wrong screen fails on this assertion and not
		// later on a cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** The detail of the row of the tab's list. */
	private InfoApplyActivity openDetail(ApplyFragmentActivity activity, int tab, int count) throws Exception {
		ListView list = awaitRows(list(activity, tab), count);
		// Position 1 is taken as the first data row, after the list's header at 0.
		list.performItemClick(null, 1, 0);
		// Lets the click's startActivity run so getNextStartedActivity can read it.
		shadowOf(Looper.getMainLooper()).idle();
		return open(InfoApplyActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void approvalsTileShowsTheThreeListsAndPullRefreshes() throws Exception {
		final ApplyFragmentActivity activity = openApply();
		for (int tab = 0; tab < 3; tab++) {
			// Each tab must load its one seeded apply before the refresh part runs.
			awaitRows(list(activity, tab), 1);
		}
		assertTrue(texts(list(activity, 1)).toString(), texts(list(activity, 1)).contains("申请人:王芳"));

		mServer.getSeed().getJSONObject("stores").getJSONArray("applies").put(apply(9, 2, 105, 101, 0));
		((CustomListView) list(activity, 1)).onRefreshHeadView(true);
		awaitRows(list(activity, 1), 2);
	}

	/** "New", the first model, the create screen it opens. */
	private static CreateApplyActivity openCreate(ApplyFragmentActivity activity) throws Exception {
		// The New menu lists the models, so it is opened only after they have loaded.
		await(() -> ApplyModel.getIntence().getModelClassListSize() > 0);
		activity.findViewById(R.id.create_text).performClick();
		// The menu is a popup window; the latest one Robolectric saw is this menu.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		layout((ListView) menu.findViewById(R.id.item_list)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return open(CreateApplyActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	/** Fills every field, picks approver 107 and sends; waits until the screen closes. */
	private static void fillAndSend(CreateApplyActivity create) throws Exception {
		ViewGroup fields = (ViewGroup) create.findViewById(R.id.field_container);
		// Each field row the chosen model created gets the text 3, so the number of fields depends
		// on the model.
		for (int i = 0; i < fields.getChildCount(); i++) {
			((EditText) fields.getChildAt(i).findViewById(R.id.field_edit)).setText("3");
		}
		Intent approver = tap(create, create.findViewById(R.id.approval_layout));
		assertEquals(ApplySelectUserActivity.class.getName(), approver.getComponent().getClassName());
		// Fakes the picker's reply: the select result code with staff 107 as approver.
		shadowOf(create).receiveResult(approver, ApplySelectUserActivity.Select_ResultCode,
				new Intent().putExtra(ApplySelectUserActivity.Value_Select_StaffId, 107));
		create.findViewById(R.id.complete_text).performClick();
		awaitFinish(create);
		// The create screen must end with RESULT_OK, which the caller below passes on to the list
		// screen.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
	}

	@Test
	public void approvalMadeFromAModelShowsInMyList() throws Exception {
		ApplyFragmentActivity activity = openApply();
		CreateApplyActivity create = openCreate(activity);
		fillAndSend(create);
		// Hands the create result to the list screen, which must then show the new apply as a
		// second row on tab 0.
		shadowOf(activity).receiveResult(create.getIntent(), Activity.RESULT_OK, null);

		ListView mine = awaitRows(list(activity, 0), 2);
		// The new row's text is checked for a staff name from the seed.
		assertTrue(texts(mine).toString(), texts(mine).toString().contains("孙丽"));
	}

	@Test
	public void picturesAndFilesAttachedOnCreateReachTheFileStore() throws Exception {
		CreateApplyActivity create = openCreate(openApply());
		byte[] picture = { 1, 2, 3 };
		// UTF-8 bytes of a text, compared byte for byte with what the file store holds.
		byte[] document = "季度报销明细".getBytes("UTF-8");
		File picFile = write("ticket.jpg", picture);
		File docFile = write("明细.xls", document);

		// Grid item 0 opens a choice dialog; its item 0 starts the album picker checked below.
		layout((GridView) create.findViewById(R.id.upload_pic_grid)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(create).getNextStartedActivity();
		assertEquals(PicSelectActivity.class.getName(), album.getComponent().getClassName());
		shadowOf(create).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra(BitmapLogic.IMAGE_NAMES, new String[] { picFile.getPath() }));
		Intent pick = tap(create, create.findViewById(R.id.upload_file_add_text));
		// A file pick is answered with a file URI as data; the list shows its name before sending.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(docFile)));
		assertTrue(texts(create.findViewById(R.id.upload_file_list)).contains("明细.xls"));
		fillAndSend(create);

		JSONArray store = mServer.getSeed().getJSONObject("stores").getJSONArray("applies");
		JSONObject sent = store.getJSONObject(store.length() - 1);
		// The stored URLs are URL-encoded; decoded, they key the file store, which must return the
		// exact bytes uploaded.
		String picUrl = URLDecoder.decode(sent.getJSONArray("pic_info_list").getJSONObject(0).getString("big_pic"), "UTF-8");
		String fileUrl = URLDecoder.decode(sent.getJSONArray("file_list").getJSONObject(0).getString("file_url"), "UTF-8");
		assertArrayEquals(picture, mServer.getFileServer().getFile(picUrl));
		assertArrayEquals(document, mServer.getFileServer().getFile(fileUrl));
	}

	private static File write(String name, byte[] bytes) throws Exception {
		// Writes into the app's cache dir, replacing any file of that name.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void approverAgreesWithAnOpinionAndItShowsAsTheLastReply() throws Exception {
		ApplyFragmentActivity activity = openApply();
		final InfoApplyActivity detail = openDetail(activity, 1, 1);
		// The agree bar shows because apply 2 is pending and addressed to user 101.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ok_layout).getVisibility());

		Intent intent = tap(detail, detail.findViewById(R.id.ok_layout));
		ApplyReplyActivity reply = open(ApplyReplyActivity.class, intent);
		((EditText) reply.findViewById(R.id.reply_edit)).setText("同意，注意安全");
		reply.findViewById(R.id.complete_text).performClick();
		awaitFinish(reply);
		// Passes the reply screen's result code back to the detail, which then redraws its
		// replies.
		shadowOf(detail).receiveResult(intent, shadowOf(reply).getResultCode(), null);

		ApplyItem item = mApp.getApplyData().getItemMap(2);
		// Agreeing sets apply_status to 1 in the app's data. The agree bar must hide afterwards,
		// so a decided apply cannot be decided twice.
		assertEquals(1, item.getApplyStatus());
		ListView list = layout((ListView) detail.findViewById(R.id.apply_data_list));
		assertTrue(texts(list).toString(), texts(list).contains("同意，注意安全"));
		assertEquals(View.GONE, detail.findViewById(R.id.ok_layout).getVisibility());
	}

	@Test
	public void aDecisionRedrawsTheListAtOnceAndItsRowOpensIt() throws Exception {
		// A second pending apply for user 101, so the to-approve list has two rows.
		mServer.getSeed().getJSONObject("stores").getJSONArray("applies").put(apply(4, 2, 104, 101, 0));
		ApplyFragmentActivity activity = openApply();
		awaitRows(list(activity, 1), 2).performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		InfoApplyActivity detail = open(InfoApplyActivity.class, shadowOf(activity).getNextStartedActivity());
		ApplyReplyActivity reply = open(ApplyReplyActivity.class, tap(detail, detail.findViewById(R.id.ok_layout)));
		// Sends without typing an opinion.
		reply.findViewById(R.id.complete_text).performClick();
		awaitFinish(reply);

		// No result is handed back here; the list must show the decision by itself, and the
		// asserts expect the decided apply, id 2, as the first row.
		ListView list = list(activity, 1);
		assertTrue(texts(list.getChildAt(1)).toString(), texts(list.getChildAt(1)).contains(activity.getString(R.string.apply_status_ok)));
		list.performItemClick(null, 1, 0);
		// The row's intent carries the apply id as a long extra, row_id.
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getLongExtra("row_id", 0));
	}

	@Test
	public void approverPassesItOnToTheNextApprover() throws Exception {
		ApplyFragmentActivity activity = openApply();
		InfoApplyActivity detail = openDetail(activity, 1, 1);

		Intent intent = tap(detail, detail.findViewById(R.id.ok_layout));
		ApplyReplyActivity passOn = open(ApplyReplyActivity.class, intent);
		// next_layout starts the staff picker; its faked result names staff 107 as the next
		// approver.
		Intent next = tap(passOn, passOn.findViewById(R.id.next_layout));
		shadowOf(passOn).receiveResult(next, ApplySelectUserActivity.Select_ResultCode,
				new Intent().putExtra(ApplySelectUserActivity.Value_Select_StaffId, 107));
		passOn.findViewById(R.id.complete_text).performClick();
		awaitFinish(passOn);
		ApplyItem item = mApp.getApplyData().getItemMap(2);
		// Passing on leaves the apply pending (0) with approver 107 instead of deciding it.
		assertEquals(0, item.getApprovalStatus());
		assertEquals(107, item.getApprovalId());
	}

	@Test
	public void copyToAddsTheChosenStaff() throws Exception {
		ApplyFragmentActivity activity = openApply();
		// Tab 0 holds apply 1, the user's own apply, whose detail offers copy-to.
		InfoApplyActivity detail = openDetail(activity, 0, 1);

		Intent intent = tap(detail, detail.findViewById(R.id.cc_layout));
		CopySelectUserActivity copy = open(CopySelectUserActivity.class, intent);
		ListView staff = layout((ListView) copy.findViewById(R.id.depart_data_list));
		assertTrue(texts(staff).toString(), texts(staff).contains("体验用户"));
		// Selects list position 1, which is expected to be staff 108 per the assertion below;
		// create_group_text confirms the choice.
		staff.performItemClick(null, 1, 0);
		copy.findViewById(R.id.create_group_text).performClick();
		awaitFinish(copy);
		assertEquals(CopySelectUserActivity.Select_ResultCode, shadowOf(copy).getResultCode());
		assertTrue(mApp.getApplyData().getItemMap(1).getCcList().contains(108));
	}

	@Test
	public void approverSendsItBackAndTheApplicantSeesItSentBack() throws Exception {
		ApplyFragmentActivity activity = openApply();
		InfoApplyActivity detail = openDetail(activity, 1, 1);
		Intent intent = tap(detail, detail.findViewById(R.id.back_layout));
		// The send-back bar starts the reply screen with status 2, and in that mode the reply
		// screen hides its pass-on row.
		assertEquals(2, intent.getIntExtra("status", 0));
		ApplyReplyActivity back = open(ApplyReplyActivity.class, intent);
		assertEquals(View.GONE, back.findViewById(R.id.next_layout).getVisibility());
		((EditText) back.findViewById(R.id.reply_edit)).setText("材料不全");
		back.findViewById(R.id.complete_text).performClick();
		awaitFinish(back);
		shadowOf(detail).receiveResult(intent, shadowOf(back).getResultCode(), null);

		assertEquals(2, mApp.getApplyData().getItemMap(2).getApplyStatus());
		assertEquals(2, mServer.getSeed().getJSONObject("stores").getJSONArray("applies").getJSONObject(1).getInt("apply_status"));
		ListView replies = layout((ListView) detail.findViewById(R.id.apply_data_list));
		assertTrue(texts(replies).toString(), texts(replies).contains("材料不全"));
		assertEquals(View.GONE, detail.findViewById(R.id.back_layout).getVisibility());

		// my own application comes back refused: the applicant may only delete it
		JSONObject refused = apply(1, 1, 101, 102, 2).put("approval_status", 2).put("reply_list", new JSONArray()
				.put(new JSONObject().put("reply_user_id", 102).put("reply_user_name", "王芳").put("reply_content", "请补充发票")));
		// Replaces apply 1 in the store, then pushes it so the app learns of it without a refresh.
		mServer.getSeed().getJSONObject("stores").getJSONArray("applies").put(0, refused);
		mServer.push(160, refused);
		// Waits until tab 0 shows the sent-back status text before opening the detail.
		await(() -> texts(list(activity, 0)).contains(activity.getString(R.string.apply_status_back)));
		InfoApplyActivity mine = openDetail(activity, 0, 1);
		ListView mineList = layout((ListView) mine.findViewById(R.id.apply_data_list));
		assertTrue(texts(mineList).toString(), texts(mineList).contains("请补充发票"));
		// For the applicant of a refused apply, only delete is offered; the agree bar stays
		// hidden.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ok_layout).getVisibility());
	}

	@Test
	public void aListSentInSeveralPacketsKeepsEveryPage() throws Exception {
		ApplyFragmentActivity activity = openApply();
		awaitRows(list(activity, 0), 1);
		// Two packets of the same list_type; is_finish_pkt 0 marks more to come and 1 the last.
		mServer.push(161, new JSONObject().put("result", 1).put("list_type", 1).put("is_finish_pkt", 0)
				.put("apply_list", new JSONArray().put(apply(21, 1, 101, 102, 0))));
		mServer.push(161, new JSONObject().put("result", 1).put("list_type", 1).put("is_finish_pkt", 1)
				.put("apply_list", new JSONArray().put(apply(22, 1, 101, 102, 0))));
		// The seeded apply plus one per packet: three rows only if the first packet's row is kept
		// when the last packet arrives.
		awaitRows(list(activity, 0), 3);
	}
}

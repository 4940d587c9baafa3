/*
 * Exercises the one-to-one staff chat against a test server. Each test signs in during setUp,
 * finds a colleague through the main screen's search, and builds the chat from the intent that
 * search starts. Outgoing text is checked through the status icons on its row. Pictures, voice,
 * files and places are checked through the type 109 json the app broadcasts, which sent reads
 * back. Incoming messages go through the app's JSON logic as type 110 via push, either before the
 * chat opens or while it is open.
 */
package com.quadalix.cn.news;

import static com.quadalix.stub.AppTestSupport.await;
import static com.quadalix.stub.AppTestSupport.signIn;
import static com.quadalix.stub.AppTestSupport.tap;
import static com.quadalix.stub.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.location.LocationActivity;
import com.quadalix.cn.location.NavigationActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.crm.R;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.talbenor.logic.FileLogic;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class StaffNewsActivityTest {

	private CrmServer mServer;
	/**
	 * The main screen from sign-in; openChat searches on it, and push reaches the app through it.
	 */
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

	/** The chat with the staff found by the main screen's search, typed again until the team's staff (after the sign-in) are in. */
	private StaffNewsActivity openChat(final String name) throws Exception {
		// The search text is set again inside each poll, so the search reruns on every check until
		// it lists a result.
		mMain.onShowTopAnimation();
		final ListView found = (ListView) mMain.findViewById(R.id.search_list);
		await(() -> {
			((EditText) mMain.findViewById(R.id.search_edit)).setText(name);
			return found.getAdapter().getCount() > 0;
		});
		// The first search result starts the chat, which is built visible.
		found.performItemClick(null, 0, 0);
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		return Robolectric.buildActivity(StaffNewsActivity.class, intent).setup().visible().get();
	}

	/** A message the server pushes (110). */
	private void push(String json) {
		((TeamApplication) mMain.getApplication()).getJsonLogic().switchJson(110, json);
		// Draining the main looper lets the work the pushed message posts reach the open chat
		// before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Measures and lays out the message list at 480 by 4000 px so rows exist as child views for
	 * findViewById and findViewWithTag; callers run it again after each change.
	 */
	private static View list(StaffNewsActivity chat) {
		View list = chat.findViewById(R.id.news_data_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/**
	 * The text box may be hidden behind voice input, and switch_image brings it back before
	 * typing.
	 */
	private static void send(StaffNewsActivity chat, String text) {
		if (chat.findViewById(R.id.send_edit).getVisibility() != View.VISIBLE) {
			chat.findViewById(R.id.switch_image).performClick();
		}
		((EditText) chat.findViewById(R.id.send_edit)).setText(text);
		chat.findViewById(R.id.send_text).performClick();
	}

	/** Waits until the row's spinner is gone and returns whether its failed icon shows. */
	private static boolean awaitStatus(final StaffNewsActivity chat, final String text) throws Exception {
		// Rows are found by tags built from the message text, such as txt_probar_ or txt_failed_
		// followed by the text, so each text must be unique within a chat. A false result means
		// the spinner is gone and the failed icon is hidden.
		return await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View bar = list(chat).findViewWithTag("txt_probar_" + text);
				return bar != null && bar.getVisibility() != View.VISIBLE;
			}
		}) && list(chat).findViewWithTag("txt_failed_" + text).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aTextIsEchoedAndMarkedSentAndAPictureArrives() throws Exception {
		StaffNewsActivity chat = openChat("王芳");
		assertEquals("王芳", ((android.widget.TextView) chat.findViewById(R.id.title_text)).getText().toString());
		send(chat, "明天见");
		assertTrue(texts(list(chat)).contains("明天见"));
		// false means the text was sent without the failed icon.
		assertEquals(false, awaitStatus(chat, "明天见"));

		// An incoming picture from sender 102 must add a row with a picture view.
		push("{\"send_id\":102,\"msg_type\":20,\"small_pic\":\"http://127.0.0.1:49851/s.jpg\",\"big_pic\":\"http://127.0.0.1:49851/b.jpg\"}");
		assertTrue(list(chat).findViewById(R.id.item_pic_image) != null);
	}

	@Test
	public void aRefusedSendIsMarkedFailedAndSentAgain() throws Exception {
		// The entry at index 1 of org_staff is removed before sending, and the send is then marked
		// failed; putting the entry back lets the resend succeed.
		JSONArray staff = mServer.getSeed().getJSONObject("stores").getJSONArray("org_staff");
		StaffNewsActivity chat = openChat("王芳");
		JSONObject wang = (JSONObject) staff.remove(1);
		send(chat, "在吗");
		assertTrue("failed icon", awaitStatus(chat, "在吗"));

		staff.put(wang);
		// Tapping the failed icon resends the same text.
		list(chat).findViewWithTag("txt_failed_在吗").performClick();
		assertEquals(false, awaitStatus(chat, "在吗"));
	}

	/** The json of the stand-in's reply (109) to the message of this type, once it came. */
	private static String sent(final int type) throws Exception {
		// Polls all broadcast intents for a type 109 json with the given msg_type; the trailing
		// comma in the match keeps, for example, type 3 from matching 30.
		return await(new Callable<String>() {
			@Override
			public String call() {
				for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					String json = intent.getStringExtra("org.crm.data.JsonClient.json");
					if (intent.getIntExtra("org.crm.data.JsonClient.type", 0) == 109 && json.contains("\"msg_type\":" + type + ",")) {
						return json;
					}
				}
				return null;
			}
		});
	}

	@Test
	public void aPictureAVoiceAndAFileReachTheServer() throws Exception {
		StaffNewsActivity chat = openChat("王芳");
		// FileLogic keeps the external storage path of the first test in this JVM
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileLogic.PIC_TEMP_FILE).getParent().getParent());
		// A 40 by 30 JPEG is written to FileLogic.PIC_FILE_TEMP before the camera result arrives.
		File photo = new File(FileLogic.PIC_FILE_TEMP);
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		chat.findViewById(R.id.camera_text).performClick();
		// A RESULT_OK with no data finishes the camera action, and the type 20 json must then
		// contain server.example.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(sent(20).contains("server.example"));

		// RECORD_AUDIO is granted before the press on the talk button.
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View talk = chat.findViewById(R.id.audio_text);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recording path is private, so it is read by reflection through the chat's
		// mAudioMedia field.
		Field media = ChatActivity.class.getDeclaredField("mAudioMedia");
		Field path = AudioMedia.class.getDeclaredField("mRecordPath");
		media.setAccessible(true);
		path.setAccessible(true);
		// the shadow recorder writes no file: the test writes what the microphone would
		Files.write(new File((String) path.get(media.get(chat))).toPath(), new byte[] { 35, 33, 65, 77, 82 });
		// The button is held for 2.1 s before release, and the type 30 json must then report
		// audio_time 3.
		Thread.sleep(2100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(sent(30).contains("server.example") && sent(30).contains("\"audio_time\":3"));

		// A 2048-byte file in the cache dir is returned as the file picker's data URI, and the
		// type 50 json must report file_size as the string 2048.
		File doc = new File(chat.getCacheDir(), "报价.pdf");
		Files.write(doc.toPath(), new byte[2048]);
		chat.findViewById(R.id.file_text).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		assertTrue(sent(50).contains("server.example") && sent(50).contains("\"file_size\":\"2048\""));
	}

	/** An album picture whose provider lists no file for it sends nothing. */
	@Test
	public void anAlbumPictureWithoutAFileSendsNothing() throws Exception {
		StaffNewsActivity chat = openChat("王芳");
		Intent pick = tap(chat, chat.findViewById(R.id.pic_text));
		// No picture row may appear after a result whose content URI resolves to no file.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(null, list(chat).findViewById(R.id.item_pic_image));
	}

	/** The place picker the chat's location action opens, once the device's place is listed. */
	private static LocationActivity pickPlace(StaffNewsActivity chat) throws Exception {
		// The location 31.23, 121.47 is fed to the shadow location manager; callers enable GPS
		// first so the picker lists a place for it.
		Intent pick = tap(chat, chat.findViewById(R.id.location_text));
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final ListView places = (ListView) picker.findViewById(R.id.location_list);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return places.getAdapter().getCount() > 0;
			}
		});
		return picker;
	}

	/**
	 * Counts the laid-out rows that contain a location image, which are the location messages in
	 * view.
	 */
	private static int placeRows(StaffNewsActivity chat) {
		ListView list = (ListView) list(chat);
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			rows += list.getChildAt(i).findViewById(R.id.item_location_image) != null ? 1 : 0;
		}
		return rows;
	}

	/** The device's place is only offered: backing out sends nothing, the row tapped goes once. */
	@Test
	public void onlyThePlaceTappedIsSentOnce() throws Exception {
		StaffNewsActivity chat = openChat("王芳");
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationActivity picker = pickPlace(chat);
		// Back leaves whatever result the picker holds; feeding that result to the chat must add
		// no location row.
		picker.findViewById(R.id.back_image).performClick();
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(0, placeRows(chat));

		// In a second picker, tapping the first place returns a result that adds one row and sends
		// a type 40 json containing 31.23.
		picker = pickPlace(chat);
		ListView places = (ListView) picker.findViewById(R.id.location_list);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(1, placeRows(chat));
		assertTrue(sent(40).contains("31.23"));
	}

	/** A received file the user downloads tells the chat, by its row. */
	@Test
	public void aReceivedFilesDownloadIsToldToTheChat() throws Exception {
		// 2048 bytes are uploaded, and a type 50 message with that URL is pushed before the chat
		// opens.
		String url = AppTestSupport.upload("quote.pdf", new byte[2048]);
		push("{\"send_id\":102,\"msg_type\":50,\"content\":\"" + url + "\",\"file_name\":\"quote.pdf\",\"file_size\":2048}");
		StaffNewsActivity chat = openChat("王芳");
		// The file row starts FileRecvCheck with a RowId extra; tapping its state text must
		// broadcast org.crm.data.File.Action with the same RowId.
		Intent open = tap(chat, list(chat).findViewById(R.id.item_file_layout));
		FileRecvCheck file = Robolectric.buildActivity(FileRecvCheck.class, open).setup().get();
		file.findViewById(R.id.file_state_text).performClick();
		assertEquals(open.getLongExtra("RowId", 0), AppTestSupport.broadcast("org.crm.data.File.Action").getLongExtra("org.crm.data.JsonClient.RowId", -1));
	}

	@Test
	public void aReopenedChatKeepsTheDetailsOfVoiceLocationAndFileRows() throws Exception {
		// Voice, location and file messages arrive before the chat opens; the rows must show 7''
		// for audio_time 7, the file name, and 2048 bytes as 2.00KB.
		push("{\"send_id\":102,\"msg_type\":30,\"content\":\"http://127.0.0.1:49851/v.amr\",\"audio_time\":7}");
		push("{\"send_id\":102,\"msg_type\":40,\"content\":\"人民广场\",\"latitude\":31.23,\"longitude\":121.47}");
		push("{\"send_id\":102,\"msg_type\":50,\"content\":\"http://127.0.0.1:49851/f.pdf\",\"file_name\":\"报价.pdf\",\"file_size\":2048}");
		StaffNewsActivity chat = openChat("王芳");

		List<String> shown = texts(list(chat));
		assertTrue(shown.toString(), shown.contains("7''") && shown.contains("报价.pdf") && shown.contains("2.00KB"));
		// The location row starts NavigationActivity with the pushed latitude and longitude as
		// double extras.
		list(chat).findViewById(R.id.item_location_image).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.23, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(121.47, map.getDoubleExtra("longitude", 0), 1e-9);
	}
}

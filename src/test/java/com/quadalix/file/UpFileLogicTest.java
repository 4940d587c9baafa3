/*
 * Drives UpFileLogic against the local CrmServer and the file store it starts beside it. Each test
 * writes picture files into the app's cache folder, hands one ImageUrlItem to onStartUp with a
 * Heard listener, and polls that listener through AppTestSupport.await until it reports an end. A
 * good run must replace the item's paths with urls whose stored bytes match the files. A stopped
 * file store must end in onFailed with the local path kept.
 */
package com.quadalix.file;

import static com.quadalix.stub.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.stub.AppTestSupport;
import com.quadalix.stub.CrmServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;

@RunWith(RobolectricTestRunner.class)
public class UpFileLogicTest {

	private CrmServer mServer;

	@Before
	public void setUp() throws Exception {
		// startServer binds port 49850 and starts the file store; AppTestSupport.stop also
		// destroys the app's TCP link, so each test starts unconnected.
		mServer = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop(mServer);
	}

	@Test
	public void pictureReachesTheFileStoreAndItsUrlsComeBack() throws Exception {
		byte[] small = { 1, 2, 3 };
		// The buffer is 40000 bytes and only its last byte is non-zero, so a truncated upload or a
		// comparison that stops early would miss the 7 at index 39999.
		byte[] big = new byte[40000];
		big[39999] = 7;
		ImageUrlItem item = new ImageUrlItem();
		item.setSmall_pic_url(picture("small.jpg", small));
		item.setBig_pic_url(picture("big.jpg", big));
		final Heard heard = upload(item);

		// await returns once Heard.call gives a non-null end; while end is null it keeps idling
		// the main looper, for about 30 s at most.
		assertEquals("complete", await(heard));
		assertTrue(item.getBig_pic_url(), item.getBig_pic_url().startsWith("http://server.example:"));
		assertArrayEquals(small, mServer.getFileServer().getFile(item.getSmall_pic_url()));
		assertArrayEquals(big, mServer.getFileServer().getFile(item.getBig_pic_url()));
		// onProgress stores its offset argument, so the last progress report must have been 100.
		assertEquals(100, heard.lastPercent);
	}

	@Test
	public void storeDownReachesTheFailurePath() throws Exception {
		// Only the file store is stopped; the CRM port stays open, so the failure must come from
		// the upload itself.
		mServer.getFileServer().stop();
		ImageUrlItem item = new ImageUrlItem();
		String path = picture("small.jpg", new byte[] { 1 });
		item.setSmall_pic_url(path);
		item.setBig_pic_url(path);

		assertEquals("failed", await(upload(item)));
		// On failure the item keeps its local path instead of a url.
		assertEquals(path, item.getSmall_pic_url());
	}

	private static String picture(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file.getPath();
	}

	private static Heard upload(ImageUrlItem item) {
		ArrayList<ImageUrlItem> items = new ArrayList<ImageUrlItem>();
		items.add(item);
		Heard heard = new Heard();
		new UpFileLogic((TeamApplication) RuntimeEnvironment.getApplication()).onStartUp(items, heard);
		return heard;
	}

	/** What the listener heard last: "complete" or "failed" once the upload ends. */
	private static class Heard implements OnUpFileListener, Callable<String> {
		String end;
		/**
		 * The value is -1 until the first progress report arrives.
		 */
		int lastPercent = -1;

		@Override
		public void onStarted() {
		}

		@Override
		public void onProgress(int index, int offset, long len) {
			lastPercent = offset;
		}

		@Override
		public void onComplete() {
			end = "complete";
		}

		@Override
		public void onFailed() {
			end = "failed";
		}

		@Override
		public String call() {
			return end;
		}
	}
}

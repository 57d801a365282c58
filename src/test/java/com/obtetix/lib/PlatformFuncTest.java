/*
 * Each test gets a freshly started game activity and then calls PlatformFunc's static methods as
 * native code would, checking their effects through Robolectric shadows. Areas covered are
 * dialogs, hashing, the clipboard, file and folder handling, alarm-driven notifications, the web
 * view overlay and manifest data. Native callbacks are observed as messages logged under the
 * "cocos2dcpp" tag. Because a click result reaches that log only after passing through the main
 * looper and then the GL thread, click() drains both before it reads the log.
 */
package com.obtetix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.obtetix.pocketfootball.football;

/**
 * The game is started, then each test calls PlatformFunc as the native code would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformFuncTest {

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards, so file tests cannot see
	 * one another's leftovers.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private football game;

	@Before
	public void startGame() {
		// A new activity per test re-runs PlatformFunc.init, so each test sees that activity's
		// views and services.
		game = Robolectric.buildActivity(football.class).setup().get();
	}

	private AlertDialog showDialog(String positive, String negative, String neutral, int tag) {
		PlatformFunc.showDialogWithButtons("Quit?", "Leave the match?", positive, negative, neutral, tag);
		// Idling the main looper runs any work that was posted, so the dialog exists before
		// getLatestAlertDialog returns it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button, then waits for the GL thread and returns what the native side logged. */
	private String click(AlertDialog dialog, int which) throws InterruptedException {
		dialog.getButton(which).performClick();
		// Runs the click handling that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The GL executor is single-threaded and runs tasks in order, so this latch counts down
		// only after any GL work queued by the click has finished; the 5-second wait bounds a
		// hang.
		CountDownLatch gl = new CountDownLatch(1);
		game.runOnGLThread(gl::countDown);
		assertTrue(gl.await(5, TimeUnit.SECONDS));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("cocos2dcpp");
		// Returns the newest message for the tag, or null when nothing was logged.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void dialogClickReachesTheNativeSide() throws InterruptedException {
		AlertDialog dialog = showDialog("Yes", "No", "Later", 7);
		assertTrue(dialog.isShowing());
		// Not cancelable, so the dialog can only be closed through one of its buttons.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Quit?", shadowOf(dialog).getTitle());
		assertEquals("Leave the match?", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());

		// Button indexes are positive 1, negative 2 and neutral 3; here the negative button sends
		// index 2 along with tag 7.
		assertEquals("nativeSetDialogWithButtonsClickResult index=2 tag=7", click(dialog, AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void dialogButtonsFollowTheLabelsAndSendTheirIndex() throws InterruptedException {
		// Both null and the empty string count as a missing label.
		for (String missing : new String[] { null, "" }) {
			AlertDialog dialog = showDialog(missing, "", missing, 8);
			// A missing positive label falls back to "OK", while missing negative and neutral
			// labels leave those buttons hidden (GONE).
			assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		}
		// The latest dialog is the one from the "" pass; its positive button sends index 1 and tag
		// 8.
		assertEquals("nativeSetDialogWithButtonsClickResult index=1 tag=8", click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE));
		assertEquals("nativeSetDialogWithButtonsClickResult index=3 tag=9", click(showDialog("Yes", "No", "Later", 9), AlertDialog.BUTTON_NEUTRAL));
	}

	@Test
	public void md5GivesHexDigits() throws Exception {
		// The MD5 of "abc" as lowercase hex; the string variant with true gives the same digest in
		// uppercase.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PlatformFunc.getMD5String("abc".getBytes("UTF-8"), false));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", PlatformFunc.getCharsToMD5String("abc", true));
	}

	@Test
	public void copyPutsTextOnTheClipboard() {
		PlatformFunc.copyStringToClipboard("GOAL 2:1");
		ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
		assertEquals("GOAL 2:1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void folderListingGivesRelativeFilePaths() throws Exception {
		File root = tmp.newFolder("res");
		new File(root, "a/d").mkdirs();
		// An empty folder adds nothing to the listing, since only files are expected in it.
		new File(root, "empty").mkdirs();
		new File(root, "a/b.png").createNewFile();
		new File(root, "a/d/e.bin").createNewFile();
		new File(root, "c.txt").createNewFile();
		List<String> expected = Arrays.asList("a/b.png", "a/d/e.bin", "c.txt");

		// Paths are relative to root and joined with '/'; their order is not fixed, which is why
		// the list is sorted.
		List<String> listed = PlatformFunc.getAllDirFiles(root.getPath());
		Collections.sort(listed);
		assertEquals(expected, listed);
		// A path that names a file rather than a folder lists nothing.
		assertTrue(PlatformFunc.getAllDirFiles(new File(root, "c.txt").getPath()).isEmpty());

		// Caching returns the file count and keeps the list for lookup by index 0..2.
		assertEquals(3, PlatformFunc.cacheAllDirFiles(root.getPath()));
		List<String> cached = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			cached.add(PlatformFunc.getCacheDirFileName(i));
		}
		Collections.sort(cached);
		assertEquals(expected, cached);
		PlatformFunc.removeCacheDirFiles();
		// After removal the cached list is gone, so a lookup by index throws NullPointerException.
		assertThrows(NullPointerException.class, () -> PlatformFunc.getCacheDirFileName(0));
	}

	@Test
	public void foldersAreCreatedOnceAndRemovedAsATree() throws Exception {
		String root = tmp.getRoot().getPath();
		assertTrue(PlatformFunc.createSingleDirectory(root + "/x"));
		// createSingleDirectory makes one level only: it returns false when the folder already
		// exists or when its parent is missing.
		assertFalse(PlatformFunc.createSingleDirectory(root + "/x"));
		assertFalse(PlatformFunc.createSingleDirectory(root + "/y/z"));
		// createDirectory also makes the missing parents, and returns false once the path exists.
		assertTrue(PlatformFunc.createDirectory(root + "/y/z"));
		assertFalse(PlatformFunc.createDirectory(root + "/y/z"));

		new File(root, "y/z/f.txt").createNewFile();
		// Removes the whole tree, including folders that still contain files.
		PlatformFunc.removeDirectory(root + "/y");
		assertFalse(new File(root, "y").exists());
	}

	@Test
	public void filesAreSavedCopiedMovedAndDeleted() throws Exception {
		String root = tmp.getRoot().getPath();
		PlatformFunc.saveFile(root + "/s/t/f.bin", new byte[] { 1, 2, 3 });
		// saveFile creates the missing parent folders and replaces the file's content, so the
		// second write leaves {4} rather than {4, 2, 3}.
		PlatformFunc.saveFile(root + "/s/t/f.bin", new byte[] { 4 });
		assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(new File(root, "s/t/f.bin").toPath()));

		// The copy creates the destination folder u as well.
		PlatformFunc.copyFile(root + "/s/t/f.bin", root + "/u/g.bin");
		assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(new File(root, "u/g.bin").toPath()));

		assertTrue(PlatformFunc.moveFile(root + "/u/g.bin", root + "/v/h.bin"));
		assertFalse(new File(root, "u/g.bin").exists());
		assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(new File(root, "v/h.bin").toPath()));

		// The destination's folder is taken by a file, so the copy fails and the source stays.
		new File(root, "w").createNewFile();
		assertFalse(PlatformFunc.moveFile(root + "/v/h.bin", root + "/w/h.bin"));
		assertTrue(new File(root, "v/h.bin").exists());

		assertTrue(PlatformFunc.deleteFile(root + "/v/h.bin"));
		// Deleting returns true for an existing file and false once it is gone.
		assertFalse(PlatformFunc.deleteFile(root + "/v/h.bin"));
	}

	@Test
	public void notificationAlarmFiresIntoANotificationThatOpensTheGame() {
		ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
		// In "Since1970" mode the time is given in seconds since the epoch, so 1798761600 becomes
		// a trigger at 1798761600000 ms; an empty repeat word gives a one-shot alarm with interval
		// 0.
		PlatformFunc.showLocalNotification("Since1970", 1798761600, "", "Kick-off!", "match");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(1798761600000L, alarm.getTriggerAtMs());
		assertEquals(0, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
		// The alarm's intent carries the key "match" at the end of its data URI, which keeps
		// alarms with different keys apart.
		assertEquals("content://calendar/calendar_alerts/match", fired.getDataString());

		// Delivers the alarm's intent by hand; the receiver then posts a notification tagged with
		// the key, id 0, with the app name as its title and a tap target of the game activity.
		new LocalNotificationReceiver().onReceive(game.getApplicationContext(), fired);
		Notification shown = shadowOf(game.getSystemService(NotificationManager.class)).getNotification("match", 0);
		assertEquals("Pocket Football", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Kick-off!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(football.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationRepeatsByIntervalCountsFromNowAndCancels() {
		ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
		String[] words = { "day", "hour", "min", "sec" };
		// Each repeat word maps to its interval in ms; "min", for example, gives 60000.
		long[] intervals = { 86400000L, 3600000L, 60000L, 1000L };
		for (int i = 0; i < words.length; i++) {
			long now = System.currentTimeMillis();
			// In "Now" mode the 60 is seconds from now, so the trigger is about now + 60000 ms;
			// the 5-second tolerance covers clock drift during the call.
			PlatformFunc.showLocalNotification("Now", 60, words[i], "Training", "train");
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(intervals[i], alarm.getIntervalMs());
			assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 60000)) < 5000);
			PlatformFunc.cancelLocalNotification("train");
			// Cancelling by key must leave no alarm behind, so each pass starts from an empty
			// schedule.
			assertNull(alarms.peekNextScheduledAlarm());
		}
	}

	@Test
	public void webViewShowsTheUrlInPlaceAndHides() {
		// x, y, width and height become the container's left and top margins and its size.
		PlatformFunc.showWebView(10, 20, 300, 200, "http://localhost/news");
		ViewGroup content = game.findViewById(android.R.id.content);
		FrameLayout web = (FrameLayout) content.getChildAt(1);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertArrayEquals(new int[] { 10, 20, 300, 200 }, new int[] { place.leftMargin, place.topMargin, place.width, place.height });
		WebView view = (WebView) web.getChildAt(0);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals("http://localhost/news", shadowOf(view).getLastLoadedUrl());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// The client loads http links in the same view and returns true.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost/table"));
		assertEquals("http://localhost/table", shadowOf(view).getLastLoadedUrl());
		// A tel: link is also consumed (true) but is not loaded, so the last URL stays the same.
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:123456"));
		assertEquals("http://localhost/table", shadowOf(view).getLastLoadedUrl());

		PlatformFunc.hideWebView();
		assertEquals(0, web.getChildCount());
		// Hiding the overlay empties the container and hands focus back to the GL view.
		assertTrue(content.getChildAt(0).isFocused());
	}

	@Test
	public void appInfoComesFromTheManifest() {
		// Version name, version code and app label come from the test build's manifest and
		// resources.
		assertEquals("1.0", PlatformFunc.getAppVersionName());
		assertEquals(1, PlatformFunc.getAppVersionCode());
		assertEquals("Pocket Football", PlatformFunc.getAppName());
	}
}

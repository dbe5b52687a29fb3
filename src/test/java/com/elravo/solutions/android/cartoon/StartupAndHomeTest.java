/*
 * Robolectric tests that drive the app from its launch screen through the top video, the home
 * screen, the content update and the group list. Each test opens a screen through the base class,
 * acts on it, and then checks three things: files under the private storage folder (sd) against
 * the stub server's files (served), stored preferences, and the intents, dialogs and toasts that
 * follow. Screens pass state to each other through static Parameter flags, so several tests set
 * those flags by hand to the value the earlier screen would have left. Tests that stop the server
 * call server() again in a finally block, so later tests do not start with it stopped.
 */
package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, top video, home, content update and group list, each run from where it starts. */
public class StartupAndHomeTest extends AppTestBase {

	/**
	 * Message of the content update dialog; prompt() matches dialogs on this exact text.
	 */
	private static final String PROMPT = "New figures, quickly download.";
	/**
	 * Message of the exit dialog that the back key opens on TopVideo and on the home screen.
	 */
	private static final String EXIT = "Are you sure to exit APP?";

	@Test
	public void firstRunCopiesTheSampleFetchesTopTxtAndPlaysTheSample() throws Exception {
		// First run: there is no stored top.txt and no time stamp, so Loading uses the bundled
		// sample video and fetches top.txt from the server.
		server();
		Loading loading = open(Loading.class, new Intent(Intent.ACTION_MAIN));
		snap(loading.getWindow().getDecorView(), "Loading");
		// startedNext waits because Loading starts TopVideo after work that is not finished when
		// open returns.
		TopVideo video = (TopVideo) startedNext();
		assertTrue(loading.isFinishing());
		assertEquals("default_sample.mp4", video.topmp4);
		// The bundled asset must be copied byte for byte into the top folder, since TopVideo plays
		// the video from there.
		assertArrayEquals(bytes(new File("src/main/assets/default_sample.mp4")), bytes(sd("top/default_sample.mp4")));
		assertEquals(text(served("top.txt")), text(sd("top.txt")));
		// This stamp is what the next test sets by hand to choose between the stored list and a
		// fresh fetch.
		assertNotNull(prefs("datetime_info").getString("datetimeinfo", null));
		snap(video.getWindow().getDecorView(), "TopVideo");
	}

	@Test
	public void withinTheHourPlaysAVideoOfTheStoredListAfterTheHourFetchesTopTxtAgain() throws Exception {
		server();
		// A stored top.txt with one entry, so the within-the-hour path must play that entry and
		// download its video from upload/0.
		write(sd("top.txt"), "v,2\nt,105_ckw05_ckw2.mp4,Kept from the last run\n");
		// A stamp of the current time, so Loading sees less than an hour since the last fetch.
		String lastRun = Util.getCurDateTimeStr();
		prefs("datetime_info").edit().putString("datetimeinfo", lastRun).commit();
		open(Loading.class, new Intent(Intent.ACTION_MAIN));
		TopVideo video = (TopVideo) startedNext();
		assertEquals("105_ckw05_ckw2.mp4", video.topmp4);
		assertArrayEquals(bytes(served("upload/0/105_ckw05_ckw2.mp4")), bytes(sd("top/105_ckw05_ckw2.mp4")));
		// The stored list is not replaced: it still starts with v,2 and not with the served file's
		// content.
		assertTrue(text(sd("top.txt")).startsWith("v,2"));
		assertEquals(lastRun, prefs("datetime_info").getString("datetimeinfo", null));
		// Within the hour Loading leaves the flag at 1, which tells the home screen to skip its
		// list check.
		assertEquals(1, Parameter.SAYSOMETHING_MAINLIST_CHECK);

		// 7200000 ms is two hours, written in the same yyyy-MM-dd HH:mm:ss form, so the next start
		// counts as more than an hour later.
		String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 7200000));
		prefs("datetime_info").edit().putString("datetimeinfo", twoHoursAgo).commit();
		open(Loading.class, new Intent(Intent.ACTION_MAIN));
		video = (TopVideo) startedNext();
		// After the new fetch, the video comes from the served top.txt instead of the stored
		// one-line list.
		assertEquals("101_ckw01_ckw1.mp4", video.topmp4);
		assertTrue(sd("top/101_ckw01_ckw1.mp4").isFile());
		assertEquals(text(served("top.txt")), text(sd("top.txt")));
		assertNotEquals(twoHoursAgo, prefs("datetime_info").getString("datetimeinfo", null));
		// Once the hour has passed the flag drops to 0, so the home screen will check the list
		// again.
		assertEquals(0, Parameter.SAYSOMETHING_MAINLIST_CHECK);
	}

	@Test
	public void serverDownWithNoTopTxtOpensHome() {
		// With the server stopped and no stored top.txt, there is no video to play, so Loading
		// goes straight to the home screen.
		server().stop();
		try {
			open(Loading.class, new Intent(Intent.ACTION_MAIN));
			assertTrue(startedNext() instanceof Saysomething);
			assertFalse(sd("top.txt").exists());
		} finally {
			// Runs even when an assertion fails.
			server();
		}
	}

	@Test
	public void topVideoGoesHomeWhenItEndsOrOnABottomBarTapAndBackAsksToExit() throws Exception {
		// TopVideo reads the named file from the top folder, so the file must be placed there
		// before the screen opens.
		copy(new File("src/main/assets/default_sample.mp4"), sd("top/default_sample.mp4"));
		Intent intent = new Intent().putExtra("topmp4", "default_sample.mp4");
		TopVideo video = open(TopVideo.class, intent);
		// The VideoView is looked up by the numeric id 111 that the screen gives it.
		VideoView player = (VideoView) video.findViewById(111);
		assertEquals(sd("top/default_sample.mp4").getPath(), shadowOf(player).getVideoURIString());
		// Calling the completion listener directly acts as the end of the video, with no real
		// playback.
		shadowOf(player).getOnCompletionListener().onCompletion(null);
		assertWentHome(video);

		// A fresh screen for each case, because the one before it is already finishing.
		video = open(TopVideo.class, intent);
		tap(video.bottomiv);
		assertWentHome(video);

		video = open(TopVideo.class, intent);
		back(video);
		assertEquals(EXIT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Back only shows the dialog, and the screen stays open until the user picks an answer.
		assertFalse("the prompt decides", video.isFinishing());
		snap(latestDialog().getWindow().getDecorView(), "TopVideo_exit");
	}

	@Test
	public void homeButtonsOpenTheirScreensShareOpensOncePerDayAndBackAsksToExit() {
		Parameter.SAYSOMETHING_MAINLIST_CHECK = 1; // as Loading leaves it within the hour: no list check
		Saysomething home = open(Saysomething.class, new Intent());
		// The first visit of the day opens the share dialog by itself.
		Dialog share = latestDialog();
		assertTrue(share.isShowing());
		assertNotNull(share.findViewById(R.id.iv_wechat));
		snap(home.getWindow().getDecorView(), "Saysomething");
		snap(share.getWindow().getDecorView(), "ShareDialogLoading");
		share.dismiss();

		tap(home.bottomiv);
		// The bundled banner has no link to open, so the tap starts nothing and home stays open.
		assertNull("the bundled banner has no link", nextStarted());
		assertFalse(home.isFinishing());
		tap(home.findViewById(R.id.voice1));
		assertEquals("makevoice", started(SelectItem.class).getStringExtra("selectTop"));
		tap(home.findViewById(R.id.camera1));
		assertEquals("photo", started(SelectItem.class).getStringExtra("selectTop"));
		tap(home.findViewById(R.id.topcup1));
		started(TopList.class);
		tap(home.findViewById(R.id.shareversion));
		// The share button opens a new dialog rather than showing the dismissed one again.
		assertNotSame(share, latestDialog());
		assertTrue(latestDialog().isShowing());
		assertNotNull(latestDialog().findViewById(R.id.iv_wechat));
		latestDialog().dismiss();

		back(home);
		assertEquals(EXIT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse("the prompt decides", home.isFinishing());

		Dialog last = latestDialog();
		open(Saysomething.class, new Intent());
		// The stored share date equals today, so no dialog is opened and the latest dialog is
		// still the old one.
		assertSame("a second visit the same day opens no share dialog", last, latestDialog());
		// A stored date that differs from today makes the next visit open the share dialog again.
		prefs("date_shareinfo").edit().putString("dateshareinfo", "2000-01-01").commit();
		open(Saysomething.class, new Intent());
		assertNotSame(last, latestDialog());
		assertNotNull(latestDialog().findViewById(R.id.iv_wechat));
	}

	@Test
	public void contentUpdateDownloadsTheNewFiguresAndHomeShowsThemFromStorage() throws Exception {
		server();
		Saysomething home = open(Saysomething.class, new Intent());
		// null accepts any update prompt, because this is the first one in the test.
		AlertDialog prompt = prompt(null);
		snap(prompt.getWindow().getDecorView(), "UpdatePrompt");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// SDCARD_NOTED becomes 1 once the download has finished and storage content is in use.
		waitFor("the download", () -> Parameter.SDCARD_NOTED == 1);
		assertEquals(text(served("list.txt")), text(sd("list.txt")));
		// The list is fetched into a .tmp file, and that file is gone once list.txt is in place.
		assertFalse(sd("list.txt.tmp").exists());
		for (String f : new String[] {"ckw1/cup1.png", "ckw2/top_up2.png", "ckw1/ckw03/ckw030006_mouth.png",
				"ckw2/ckw05/ckw05.png", "ckw4/ckw4.png", "banner/bottom_banner_02.png"})
			assertArrayEquals(f, bytes(served(f)), bytes(sd(f)));

		// The image views' ids mark which theme and banner index they show, so id 2 means the
		// second theme and the second banner have been loaded.
		waitFor("the second theme and banner", () -> home.top_cupiv.getId() == 2 && home.bottomiv.getId() == 2);
		// The expected bitmaps are decoded through the same Util call at width 720, so sameAs
		// compares like with like.
		assertTrue(shows(home.top_cupiv, Util.resizeBitmapForScreenFromSD(home, sd("ckw2/cup2.png").getPath(), 720)));
		assertTrue(shows(home.top_upiv, Util.resizeBitmapForScreenFromSD(home, sd("ckw2/top_up2.png").getPath(), 720)));
		assertTrue(shows(home.bottomiv, Util.resizeBitmapForScreenFromSD(home, sd("banner/bottom_banner_02.png").getPath(), 720)));
		snap(home.getWindow().getDecorView(), "Saysomething_from_storage");
		tap(home.bottomiv);
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The banner link comes from the b line of the stored list.txt.
		assertEquals("list.txt's second banner link", "http://www.cartoonvoice.example/banner/2", link.getDataString());
	}

	@Test
	public void sameListSaysNothingToUpdateOlderListPromptsTheIconChecksAgainAndOnlyNewFiguresDownload() throws Exception {
		server();
		// A stored list equal to the served one leaves nothing to download.
		write(sd("list.txt"), text(served("list.txt")));
		open(Saysomething.class, new Intent());
		waitFor("the check", () -> "nothing to update.".equals(ShadowToast.getTextOfLatestToast()));
		// Only the toast appears, and the update prompt is not shown.
		assertNotEquals(PROMPT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, Parameter.SDCARD_NOTED);

		Parameter.SAYSOMETHING_MAINLIST_CHECK = 0; // as Loading sets it once the hour has passed
		// an older list without the group ckw4, the character ckw05 and the banners that the newer one adds
		write(sd("list.txt"), text(served("list.txt")).replaceFirst("v,2", "v,1").replaceAll("(g,ckw4|c,ckw05|b,).*\n", ""));
		Saysomething home = open(Saysomething.class, new Intent());
		AlertDialog prompt = prompt(null);
		// Declining the prompt keeps the app on the home screen and shows the new-version icon.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, home.new_versioniv.getVisibility());
		tap(home.new_versioniv);
		// Passing the declined prompt makes prompt() wait for a new dialog rather than return the
		// old one.
		prompt(prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Equal file lengths mean the updated list has been written in full.
		waitFor("the update", () -> sd("list.txt").length() == served("list.txt").length());
		assertEquals(text(served("list.txt")), text(sd("list.txt")));
		assertArrayEquals(bytes(served("ckw4/ckw4.png")), bytes(sd("ckw4/ckw4.png")));
		assertArrayEquals(bytes(served("ckw2/ckw05/ckw050006_mouth.png")), bytes(sd("ckw2/ckw05/ckw050006_mouth.png")));
		assertArrayEquals(bytes(served("banner/bottom_banner_02.png")), bytes(sd("banner/bottom_banner_02.png")));
		// cup1.png was never stored in this test, and it stays absent because ckw1 did not change
		// between the two lists.
		assertFalse("unchanged figures are not fetched again", sd("ckw1/cup1.png").exists());
	}

	@Test
	public void serverStoppedHalfWayOrAMissingArchiveKeepsTheListAndSaysDownloadFailed() throws Exception {
		server();
		Saysomething home = open(Saysomething.class, new Intent());
		prompt(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		File firstZip = sd("zipfiles/ckw1.zip");
		// The loop waits up to 60000 ms (one minute) for the first archive, and the assertion ends
		// the test if it never comes.
		long end = System.currentTimeMillis() + 60000;
		while (!firstZip.exists())
			assertTrue("no zip was fetched", System.currentTimeMillis() < end);
		// Stopping the server here breaks the download partway through.
		server().stop();
		try {
			waitFor("the download to end", () -> !home.pDialog.isShowing());
			assertEquals("download failed", shadowOf(home.pDialog).getMessage().toString());
			// A failed download writes no list.txt, so the next start still sees an update to
			// make.
			assertFalse(sd("list.txt").exists());
			assertFalse(sd("list.txt.tmp").exists());
			// The flag stays 0, so screens keep using bundled content.
			assertEquals(0, Parameter.SDCARD_NOTED);

			// a list whose first group has no archive on the server: the later archives don't hide that
			File data = Files.createTempDirectory("server-data").toFile();
			try (Stream<Path> files = Files.walk(new File("stubs/server-data").toPath()).skip(1)) {
				for (Path f : (Iterable<Path>) files::iterator)
					Files.copy(f, data.toPath().resolve(new File("stubs/server-data").toPath().relativize(f)));
			}
			File list = new File(data, "content/list.txt");
			// Inserts a g,ckw0,2 line before ckw1, which names a group that has no archive on the
			// server.
			write(list, text(list).replaceFirst("g,ckw1", "g,ckw0,2\ng,ckw1"));
			// A second server is started on the edited copy.
			ContentServer.start(data, new File("target/uploads"));
			// Deleting this file shows whether the archives after the missing one are still
			// fetched.
			sd("ckw4/ckw4.png").delete();
			Saysomething again = open(Saysomething.class, new Intent());
			prompt(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the download to end", () -> !again.pDialog.isShowing());
			assertTrue("the later archives came", sd("ckw4/ckw4.png").isFile());
			assertEquals("download failed", shadowOf(again.pDialog).getMessage().toString());
			assertFalse(sd("list.txt").exists());
			// Stops the copy's server before the finally block brings back the normal one.
			server().stop();
		} finally {
			server();
		}
	}

	@Test
	public void unZipFolderUnpacksInPlaceAndRefusesEntriesOutsideItsFolder() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File out = new File(dir, "ckw1");
		out.mkdirs();
		// The sibling ckw1x catches a check that compares path text only: the path of
		// ../ckw1x/evil.png begins with the text of the ckw1 path, yet it lies outside that
		// folder.
		new File(dir, "ckw1x").mkdirs();
		for (String outside : new String[] {"../evil.png", "../ckw1x/evil.png"}) {
			File zip = new File(dir, "crafted.zip");
			try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
				z.putNextEntry(new ZipEntry("cup1.png"));
				z.write(new byte[] {1, 2, 3});
				z.putNextEntry(new ZipEntry(outside));
				z.write(new byte[] {4});
			}
			// Each crafted zip holds one entry inside the folder and then one entry that resolves
			// outside it.
			assertThrows(IOException.class, () -> DownloadActive.UnZipFolder(zip.getPath(), out.getPath()));
			// The entry before the bad one has already been written when the exception is thrown.
			assertArrayEquals(new byte[] {1, 2, 3}, bytes(new File(out, "cup1.png")));
			// The outside path is resolved to its canonical form, so the check looks at the real
			// target and not the path with .. in it.
			assertFalse(new File(out, outside).getCanonicalFile().exists());
		}
	}

	@Test
	public void groupListShowsBundledGroupsBeforeADownloadAndTheListsGroupsAfterItOfWhichCfOpen() throws Exception {
		SelectItem select = open(SelectItem.class, new Intent().putExtra("selectTop", "makevoice"));
		ImageView[] rows = rows(select);
		for (int i = 0; i < 4; i++) {
			// With no list stored, the rows show the bundled drawables ckw1 to ckw4, looked up by
			// name.
			int id = select.getResources().getIdentifier("ckw" + (i + 1), "drawable", select.getPackageName());
			assertTrue(shows(rows[i], Util.resizeBitmapForScreen(select, id, 720)));
		}
		snap(select.getWindow().getDecorView(), "SelectItem_bundled");
		tap(select.bottomiv);
		assertEquals("the shown first banner's page", "https://play.google.com/store/apps/details?id=com.example.android.wallpaper",
				nextStarted().getDataString());
		tap(rows[1]);
		// The bundled ckw2 row does not open a screen.
		assertNull("bundled ckw2 does not open", nextStarted());
		tap(rows[0]);
		assertEquals("ckw1", started(MakeVoiceList.class).getStringExtra("selectGroup"));

		// Places list.txt and the group icons as a finished download would leave them.
		write(sd("list.txt"), text(served("list.txt")));
		for (String f : new String[] {"ckw1/ckw1.png", "ckw2/ckw2.png", "ckw3/ckw3.png", "ckw4/ckw4.png", "banner/bottom_banner_01.png"})
			copy(served(f), sd(f));
		Parameter.SDCARD_NOTED = 1; // as the download leaves it
		select = open(SelectItem.class, new Intent().putExtra("selectTop", "photo"));
		rows = rows(select);
		for (int i = 0; i < 4; i++)
			assertTrue(shows(rows[i], Util.resizeBitmapForScreenFromSD(select, sd("ckw" + (i + 1) + "/ckw" + (i + 1) + ".png").getPath(), 720)));
		snap(select.getWindow().getDecorView(), "SelectItem_from_list");
		tap(rows[2]);
		// Only cf groups open a screen, and ckw3 is not one.
		assertNull("ckw3 is not a cf group", nextStarted());
		tap(rows[1]);
		Intent photo = started(PhotoTake.class);
		assertEquals("ckw2", photo.getStringExtra("selectGroup"));
		assertEquals("photo", photo.getStringExtra("selectTop"));
	}

	// --- helpers ---

	/** The back key pressed and let go. */
	private static void back(Activity screen) {
		// Sends both key-down and key-up, as a real press would, so the screen gets the press
		// whichever event it handles.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private Activity startedNext() {
		// Waits until the application has an activity start queued, then next() takes it.
		waitFor("the next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	private Intent started(Class<?> screen) {
		Intent intent = nextStarted();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
		// Compares the full class name of the started intent's component with the expected screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void assertWentHome(TopVideo video) {
		// Going home means TopVideo finishes and Saysomething is the next started screen.
		assertTrue(video.isFinishing());
		started(Saysomething.class);
	}

	/** Waits for the update prompt (another than the one given) and returns it. */
	private static AlertDialog prompt(AlertDialog other) {
		waitFor("the update prompt", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog only counts if it differs from other, is showing and carries the update
			// message; String.valueOf turns a null message into text that does not match.
			return d != other && d != null && d.isShowing() && PROMPT.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ImageView[] rows(SelectItem select) {
		// The ListView is the first child of the ll_banner layout.
		ListView list = (ListView) ((ViewGroup) select.findViewById(R.id.ll_banner)).getChildAt(0);
		// Waits until all four group rows are laid out before reading them.
		waitFor("four groups", () -> list.getChildCount() == 4);
		ImageView[] rows = new ImageView[4];
		for (int i = 0; i < 4; i++)
			rows[i] = (ImageView) list.getChildAt(i).findViewById(R.id.imageView1);
		return rows;
	}

	private static boolean shows(ImageView view, Bitmap expected) {
		// Compares pixels with sameAs; the view's drawable must be a BitmapDrawable, or the cast
		// fails.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
	}

	private static File sd(String path) {
		// The app's private folder under external storage; its name starts with a dot.
		return new File(Environment.getExternalStorageDirectory(), ".saysomethingserver/" + path);
	}

	private static File served(String path) {
		// The stub server's content folder, used as the expected copy of every downloaded file.
		return new File("stubs/server-data/content/" + path);
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static byte[] bytes(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	private static String text(File f) throws IOException {
		return new String(bytes(f), "UTF-8");
	}

	private static void write(File f, String text) throws IOException {
		// Creates the parent folders first, because Files.write does not create them.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		// Files.copy without options throws FileAlreadyExistsException if the target already
		// exists.
		Files.copy(from.toPath(), to.toPath());
	}
}

/*
 * Tests of the top list screen: paging by pull, playing, sharing with its vote, recording, and how
 * top.txt entries are filtered. openTop starts the server, makes the top folder and opens TopList
 * in "recorded" mode, then waits until the adapter holds the expected number of rows. writeTopTxt
 * writes a top.txt with a v,3 header so a test can control the entries. Each later pull() scrolls
 * to the top and drags down, which loads the next page or shows a toast when nothing is left.
 */
package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.stay.pull.lib.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The top list from Saysomething's cup: pages, pull, play, share with its vote, record, back. */
public class TopListTest extends AppTestBase {
	/**
	 * The served videos and icons; each downloaded file is compared with its copy here.
	 */
	static final File SERVER_VIDEOS = new File("stubs/server-data/content/upload/0");

	@Test
	public void cupOpensListFivePerPullThenNothingToUpdateAndBackGoesHome() {
		server();
		File top = topFolder();
		Activity home = open(Saysomething.class, new Intent());
		tap(home.findViewById(R.id.topcup1));
		TopList list = (TopList) next();
		// The first page holds five rows.
		ListView rows = waitForRows(list, 5);
		assertTrue("top.txt fetched", new File(top.getParentFile(), "top.txt").isFile());
		assertEquals(List.of("Top video 101 by ckw01", "Top video 102 by ckw02", "Top video 103 by ckw03",
				"Top video 104 by ckw04", "Top video 105 by ckw05"), descriptions(rows));
		for (int i = 0; i < 5; i++) {
			View row = rows.getChildAt(i);
			assertNotNull("icon " + i, picture(row, R.id.item_img));
			assertNotNull("rank " + i, picture(row, R.id.iv_number));
		}
		// One png icon is downloaded into the top folder for each row shown.
		assertEquals("icons downloaded", 5, top.list((dir, name) -> name.endsWith(".png")).length);
		snap(list.getWindow().getDecorView(), "toplist_page1");

		// One pull adds the two entries that are left, so 5 rows become 7.
		pull(list);
		waitForRows(list, 7);
		assertEquals("Top video 107 by ckw02", desc(rows.getChildAt(rows.getChildCount() - 1)));
		pull(list);
		waitFor("nothing to update.", () -> "nothing to update.".equals(ShadowToast.getTextOfLatestToast()));
		// The pull that finds no more entries leaves the count at 7.
		assertEquals(7, rows.getAdapter().getCount());

		// A key-down alone is enough to finish the list, and the home screen below it stays open.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void playDownloadsTheVideoThenOpensMakeVoiceInPlayMode() throws IOException {
		TopList list = openTop();
		File video = new File(topFolder(), "101_ckw01_ckw1.mp4");
		// The video is not present before the tap; the play button downloads it first.
		assertFalse(video.exists());
		row(list, 0).findViewById(R.id.play_img).performClick();
		// MakeVoice starts only after the download, so once it is queued the file must be
		// complete.
		waitFor("MakeVoice", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertArrayEquals(Files.readAllBytes(new File(SERVER_VIDEOS, video.getName()).toPath()), Files.readAllBytes(video.toPath()));
		Activity play = next();
		assertTrue(play instanceof MakeVoice);
		assertEquals("play", play.getIntent().getStringExtra("selectAction"));
		assertEquals(video.getName(), play.getIntent().getStringExtra("topmp4"));
		VideoView videoView = (VideoView) play.findViewById(111);
		assertEquals(Uri.fromFile(video).toString(), shadowOf(videoView).getVideoURIString());

		// a video that cannot be fetched: the server is down
		server().stop();
		row(list, 1).findViewById(R.id.play_img).performClick();
		waitFor("failure toast", () -> "Loading Failed ,please Try it Again later .".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
		// A failed fetch leaves no partial file under that name.
		assertFalse(new File(topFolder(), "102_ckw02_ckw1.mp4").exists());
		server();
	}

	@Test
	public void shareSavesUnderGroupCharacterDateThenAppShareVotes() throws IOException {
		installApp("com.whatsapp", "com.whatsapp.ContactPicker");
		TopList list = openTop();
		// The vote count for entry 102 before sharing; the share to an app must raise it by
		// exactly one.
		int before = server().votes("102");
		row(list, 1).findViewById(R.id.share_img).performClick();
		waitFor("share dialog", () -> latestDialog() != null && latestDialog().isShowing());
		Dialog dialog = latestDialog();
		// The share dialog's list has the numeric id 12.
		ListView items = (ListView) dialog.findViewById(12);
		byte[] served = Files.readAllBytes(new File(SERVER_VIDEOS, "102_ckw02_ckw1.mp4").toPath());

		items.getChildAt(0).findViewById(R.id.imageView1).performClick(); // share_save
		idle();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "saysomethingserver").listFiles();
		assertEquals(1, saved.length);
		// Row 1 is 102_ckw02_ckw1.mp4, so the saved name is made of the group ckw1, then the
		// character ckw02, then 14 digits: ckw1_ckw02_ followed by the digits.
		assertTrue(saved[0].getName(), saved[0].getName().matches("ckw1_ckw02_\\d{14}\\.mp4"));
		assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));
		assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());

		items.getChildAt(3).findViewById(R.id.imageView1).performClick(); // share_whatsapp
		idle();
		Intent sent = nextStarted();
		assertEquals("com.whatsapp", sent.getComponent().getPackageName());
		// The share sends the file in the top folder as EXTRA_STREAM.
		assertEquals(Uri.fromFile(new File(topFolder(), "102_ckw02_ckw1.mp4")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		waitFor("the vote", () -> server().votes("102") == before + 1);
		// The vote request is checked in the log, and it must carry the entry id 102 and c=3 for
		// this share target.
		assertTrue("vote sent with WhatsApp's channel 3", ShadowLog.getLogs().stream()
				.anyMatch(l -> l.msg.contains("upload_content_vote.php?id=102&") && l.msg.contains("&c=3 ")));
	}

	@Test
	public void recordOpensMakeVoiceWithTheRowsCharacterAndGroup() {
		TopList list = openTop();
		// Row 4 is 105_ckw05_ckw2.mp4, which gives the character ckw05 and the group ckw2 passed
		// to MakeVoice.
		row(list, 4).findViewById(R.id.record_img).performClick();
		Activity record = next();
		assertTrue(record instanceof MakeVoice);
		assertEquals("record", record.getIntent().getStringExtra("selectAction"));
		assertEquals("ckw05", record.getIntent().getStringExtra("selectID"));
		assertEquals("ckw2", record.getIntent().getStringExtra("selectGroup"));
		assertFalse(record.isFinishing());
	}

	@Test
	public void topTxtEntriesNotPlainOrWithoutIconSkippedAndShortNamesRefused() throws IOException {
		File top = topFolder();
		// A local icon for the two-part name, so the icon check does not drop that entry.
		Files.copy(new File(SERVER_VIDEOS, "101_ckw01_ckw1.png").toPath(), new File(top, "109_ckw01.png").toPath());
		// Of these five entries, the ./ path and the entry whose icon the server lacks are
		// skipped, which leaves 3 rows.
		writeTopTxt("t,101_ckw01_ckw1.mp4,first", "t,./102_ckw02_ckw1.mp4,not a plain name",
				"t,108_ckw01_ckw1.mp4,icon not on the server", "t,109_ckw01.mp4,too few parts", "t,103_ckw03_ckw1.mp4,fifth");
		TopList list = openTop(3);
		assertEquals(List.of("first", "too few parts", "fifth"), descriptions(list(list)));
		// A skipped entry leaves no icon file behind.
		assertFalse(new File(top, "108_ckw01_ckw1.png").exists());

		View shortRow = row(list, 1);
		// 109_ckw01.mp4 has only two underscore parts, and share and record both expect this
		// exception from reading a part the name lacks.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> shortRow.findViewById(R.id.share_img).performClick());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> shortRow.findViewById(R.id.record_img).performClick());
		idle();
		// Neither tap opens a dialog or a screen.
		assertNull(latestDialog());
		assertNull(nextStarted());
	}

	@Test
	public void sixEntriesShowFiveThenTheSixthAndARowWithoutIconShowsNothing() throws IOException {
		File top = topFolder();
		writeTopTxt("t,101_ckw01_ckw1.mp4,one", "t,102_ckw02_ckw1.mp4,two", "t,103_ckw03_ckw1.mp4,three",
				"t,104_ckw04_ckw2.mp4,four", "t,105_ckw05_ckw2.mp4,five", "t,106_ckw01_ckw1.mp4,six");
		// The first page shows five of the six entries.
		TopList list = openTop();
		// Removes the first row's icon after it has been shown, so a later redraw of that row
		// finds no icon.
		assertTrue(new File(top, "101_ckw01_ckw1.png").delete());
		pull(list);
		ListView rows = waitForRows(list, 6);
		View last = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals("six", desc(last));
		assertNotNull(picture(last, R.id.item_img));
		// Scrolling back to the top makes row 0 bind again, now without its icon, so it shows an
		// empty text and no picture.
		rows.setSelection(0);
		idle();
		assertEquals("", desc(rows.getChildAt(0)));
		assertNull(picture(rows.getChildAt(0), R.id.item_img));
		assertEquals("two", desc(rows.getChildAt(1)));
		pull(list);
		waitFor("nothing to update.", () -> "nothing to update.".equals(ShadowToast.getTextOfLatestToast()));
	}

	// the top folder Loading makes at start-up
	static File topFolder() {
		// Makes the folder if it is missing and returns it either way.
		File dir = new File(Environment.getExternalStorageDirectory(), ".saysomethingserver/top");
		dir.mkdirs();
		return dir;
	}

	static void writeTopTxt(String... entries) throws IOException {
		// v,3 is written as the first line, ahead of the given entries.
		List<String> lines = new ArrayList<String>(List.of("v,3"));
		lines.addAll(List.of(entries));
		// Files.write with a list writes each entry as its own line in UTF-8.
		Files.write(new File(topFolder().getParentFile(), "top.txt").toPath(), lines);
	}

	TopList openTop() {
		return openTop(5);
	}

	TopList openTop(int rows) {
		server();
		topFolder();
		// An explicit intent with selectTop set to "recorded", the same mode every test here uses.
		TopList list = open(TopList.class, new Intent(RuntimeEnvironment.getApplication(), TopList.class).putExtra("selectTop", "recorded"));
		waitForRows(list, rows);
		return list;
	}

	static ListView list(TopList list) {
		// The rows live in the ListView inside the pull-to-refresh view.
		return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static View row(TopList list, int i) {
		return list(list).getChildAt(i);
	}

	static String desc(View row) {
		return ((TextView) row.findViewById(R.id.text_desc)).getText().toString();
	}

	static Bitmap picture(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	static List<String> descriptions(ListView rows) {
		List<String> texts = new ArrayList<String>();
		// Counts only the child views laid out now, which can be fewer than the adapter's count.
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(desc(rows.getChildAt(i)));
		}
		return texts;
	}

	static ListView waitForRows(TopList list, int n) {
		ListView rows = list(list);
		// Waits until the adapter holds exactly n items, then runs idle() so the rows are laid
		// out.
		waitFor(n + " rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == n);
		idle();
		return rows;
	}

	// the user scrolls the list back to its top and drags it down
	static void pull(TopList list) {
		// Scrolls to row 0 first, because the drag below is the pull gesture only when the list is
		// at its top.
		list(list).setSelection(0);
		idle();
		View pull = list.findViewById(R.id.pull_refresh_list);
		// The touch moves down from y 10 to 60 and then to 200, a drag of 190 pixels in all.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 60);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 200);
		touch(pull, MotionEvent.ACTION_UP, 100, 200);
		idle();
	}
}

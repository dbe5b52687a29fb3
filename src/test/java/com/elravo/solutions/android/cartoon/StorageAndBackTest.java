/*
 * Tests of the storage path and cleanup helpers in Util, and of the back key that closes the
 * stacked screens, run through the screens that use them. Each test copies served content into the
 * private folder as a finished download would leave it. The first test then walks home, group
 * list, grid and MakeVoice, and the second calls the Util path helpers directly.
 */
package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/** Util's list and storage rules and ScreenManager's back, through the screens that use them. */
public class StorageAndBackTest extends AppTestBase {
	/**
	 * The stub server's content folder, copied into storage by stored().
	 */
	static final Path CONTENT = Paths.get("stubs/server-data/content");

	/**
	 * A path inside the app's private folder under external storage.
	 */
	static File pri(String name) {
		return new File(Environment.getExternalStorageDirectory(), ".saysomethingserver/" + name);
	}

	/** Puts the server's file or folder into the private folder, as a finished download leaves it. */
	static void stored(String name) throws IOException {
		// Creates the root first, because the walk below starts at the named entry and not at the
		// root.
		pri("").mkdirs();
		// Files.walk lists each folder before its contents, so every folder is created before
		// files are copied into it.
		try (Stream<Path> files = Files.walk(CONTENT.resolve(name))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				File to = pri(CONTENT.relativize(p).toString());
				if (Files.isDirectory(p)) to.mkdirs();
				else Files.copy(p, to.toPath());
			}
		}
	}

	/**
	 * Waits until the list or grid has laid out child i, then returns that child's view with the
	 * given id.
	 */
	static View row(ViewGroup list, int i, int id) {
		waitFor("row " + i, () -> list.getChildCount() > i);
		return list.getChildAt(i).findViewById(id);
	}

	/**
	 * The server's list.txt on storage: home reads v (storage content on), the group list g, cf and b, the
	 * grid c; then SelectItem's back key pops every screen but the home screen.
	 */
	@Test
	public void storedListDrivesTheScreensAndBackReturnsHome() throws IOException {
		for (String name : new String[] {"list.txt", "ckw1", "ckw2", "banner"}) stored(name);
		// A flag of 1 skips the list check on the home screen, so no update prompt gets in the
		// way.
		Parameter.SAYSOMETHING_MAINLIST_CHECK = 1;
		Saysomething home = open(Saysomething.class, new Intent());
		assertEquals("v,2 turns storage content on", 1, Parameter.SDCARD_NOTED);

		home.findViewById(R.id.voice1).performClick();
		SelectItem groups = (SelectItem) next();
		// Two banners, the number of banners that the b line gives.
		assertEquals("the b line's banner count", 2, groups.totalbannersNew);
		ListView list = (ListView) ((ViewGroup) groups.findViewById(R.id.ll_banner)).getChildAt(0);
		row(list, 3, R.id.imageView1);
		// The adapter holds the g group names in the order the lines appear.
		for (int i = 0; i < 4; i++) assertEquals("g lines in order", "ckw" + (i + 1), list.getAdapter().getItem(i));
		row(list, 2, R.id.imageView1).performClick();
		assertNull("ckw3 is no cf group", nextStarted());
		row(list, 1, R.id.imageView1).performClick();
		MakeVoiceList grid = (MakeVoiceList) next();
		assertEquals("ckw2", grid.selectGroup);

		ViewGroup cells = (ViewGroup) grid.findViewById(R.id.gridView1);
		// Waits for the second cell; the grid must then have exactly two cells, one for each c
		// line of ckw2.
		View record = row(cells, 1, R.id.imageView2);
		assertEquals("ckw2's c lines", 2, cells.getChildCount());
		record.performClick();
		MakeVoice voice = (MakeVoice) next();
		assertEquals("ckw05", voice.selectID);
		for (List<Bitmap> band : Arrays.asList(voice.mouthAssetlist020, voice.mouthAssetlist2050, voice.mouthAssetlist50100)) {
			assertEquals("c fields 5..10: frames 1-2, 3-4, 5-6", 2, band.size());
			assertFalse("each frame read from storage", band.contains(null));
		}

		// The key goes to the group list, which is below the grid and MakeVoice on the stack, yet
		// all three screens must finish while home stays.
		groups.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (Activity a : new Activity[] {groups, grid, voice}) assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		assertFalse("home stays", home.isFinishing());
	}

	@Test
	public void storagePaths() throws IOException {
		File ext = Environment.getExternalStorageDirectory();
		// Returns null while the folder does not exist.
		assertNull(Util.checkDirPathFromSD(".saysomethingserver", "top", null, null));
		String top = Util.newDirPathFromSD(".saysomethingserver", "top", null, null, true);
		assertEquals(new File(ext, ".saysomethingserver/top").getAbsolutePath(), top);
		// A second call with create set returns the same path for the folder that is now there.
		assertEquals(top, Util.newDirPathFromSD(".saysomethingserver", "top", null, null, true));
		assertEquals(top, Util.checkDirPathFromSD(".saysomethingserver", "top", null, null));

		// Returns null until the video is in the top folder.
		assertNull(Util.getTopMP4PathFromSD("101_ckw01_ckw1.mp4"));
		Files.copy(CONTENT.resolve("upload/0/101_ckw01_ckw1.mp4"), new File(top, "101_ckw01_ckw1.mp4").toPath());
		assertEquals(top + "/101_ckw01_ckw1.mp4", Util.getTopMP4PathFromSD("101_ckw01_ckw1.mp4"));
		String copy = Util.copyMP4("101_ckw01_ckw1.mp4", "ckw1_ckw01_x.mp4");
		// The copy goes into a public folder whose name has no leading dot.
		assertEquals(new File(ext, "saysomethingserver/ckw1_ckw01_x.mp4").getAbsolutePath(), copy);
		assertEquals(copy, Util.getFilePathFromSDPUB("ckw1_ckw01_x.mp4"));
		assertArrayEquals(Files.readAllBytes(CONTENT.resolve("upload/0/101_ckw01_ckw1.mp4")), Files.readAllBytes(Paths.get(copy)));

		// Two sticker files ending in _camera.png, next to a plain png and the list.
		for (String f : new String[] {"ckw01_camera.png", "ckw12_camera.png", "ckw01.png", "list.txt"}) pri(f).createNewFile();
		Util.deleteMouthListBySticker();
		// Only the _camera.png files are removed; the folder listing is sorted because list()
		// gives no fixed order.
		assertEquals(Arrays.asList("ckw01.png", "list.txt", "top"), Arrays.asList(pri("").list()).stream().sorted().toList());
	}
}

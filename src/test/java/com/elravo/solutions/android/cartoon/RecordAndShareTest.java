/*
 * Robolectric tests that drive the character grid, the recording screen and its share dialog,
 * checking what the user sees against the files the app writes. Most tests go through record(),
 * which opens the grid, records from the first character and waits for recordTask, then share(),
 * which opens the dialog whose rows are tapped by position. The tests share the PCM file written
 * by recording: bandsOfThePcm reads it back and one test truncates it. The helpers give each mouth
 * frame one flat index across the quiet, medium and loud lists, so recorded, shown and rendered
 * frames can be compared by band.
 */
package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The character grid, record and play back, and sharing a recording. */
public class RecordAndShareTest extends AppTestBase {
	// the share dialog's rows, in ShareDialog's order
	static final int SAVE = 0, UPLOAD = 1, FACEBOOK = 2, WHATSAPP = 3, WECHAT = 4, LINE = 5, EMAIL = 6;

	@Test
	public void gridShowsTheBundledCharactersAndRecordOpensMakeVoice() {
		MakeVoiceList list = openGrid();
		GridView grid = (GridView) list.findViewById(R.id.gridView1);
		assertEquals(12, grid.getChildCount());
		for (int i = 0; i < 12; i++) {
			assertNotNull(shown((ImageView) grid.getChildAt(i).findViewById(R.id.imageView1)));
		}
		snap(list.getWindow().getDecorView(), "MakeVoiceList");

		// The fifth cell (index 4) should open MakeVoice for ckw05 in group ckw1.
		tap(grid.getChildAt(4).findViewById(R.id.imageView2));
		MakeVoice mv = (MakeVoice) next();
		assertEquals("ckw05", mv.selectID);
		assertEquals("record", mv.selectAction);
		assertEquals("ckw1", mv.selectGroup);
		// Before anything is recorded, the mouth shows the first quiet frame and the share button
		// stays hidden.
		assertSame(mv.mouthAssetlist020.get(0), shown(mv.saysomethingiv));
		assertEquals(View.INVISIBLE, mv.but_shareiv.getVisibility());
		snap(mv.getWindow().getDecorView(), "MakeVoice");
	}

	@Test
	public void downloadedGroupListsOnlyTheCharactersWhosePictureIsOnStorage() throws IOException {
		// list.txt names ckw01..ckw03 in ckw1; only ckw01 and ckw03 were unpacked
		for (String part : new String[] {"list.txt", "ckw1/ckw01", "ckw1/ckw03"}) {
			// Files.walk also yields the root itself, so for list.txt the relative path is empty
			// and the file is copied straight onto its target. The parent directories are created
			// first because Files.copy does not create them.
			Path from = new File("stubs/server-data/content", part).toPath();
			Path to = new File(Environment.getExternalStorageDirectory(), ".saysomethingserver/" + part).toPath();
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.createDirectories(to.resolve(from.relativize(f)).getParent());
					Files.copy(f, to.resolve(from.relativize(f)));
				}
			}
		}
		Parameter.SDCARD_NOTED = 1;
		GridView grid = (GridView) openGrid().findViewById(R.id.gridView1);
		// ckw02 has no picture on storage, so the grid holds two cells and cell 1 is ckw03.
		assertEquals(2, grid.getCount());
		assertNotNull(shown((ImageView) grid.getChildAt(1).findViewById(R.id.imageView1)));

		tap(grid.getChildAt(1).findViewById(R.id.imageView2));
		MakeVoice mv = (MakeVoice) next();
		assertEquals("ckw03", mv.selectID);
		// the bands' frames as list.txt gives them: 1-2 quiet, 3-4 medium, 5-6 loud
		assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(mv.mouthAssetlist020.size(),
				mv.mouthAssetlist2050.size(), mv.mouthAssetlist50100.size()));
		assertNotNull(mv.mouthAssetlist50100.get(1));
	}

	@Test
	public void recordFollowsTheLoudnessAndPlayReplaysItWithTheSameMouth() throws IOException {
		MakeVoice mv = record();
		assertEquals(View.VISIBLE, mv.but_shareiv.getVisibility());
		assertSame(mv.but_recordbd, shown(mv.but_recordiv));
		// totalMouthBufferer counts 16-bit samples, two bytes each in the file.
		assertEquals(2L * mv.totalMouthBufferer, new File(Util.getAudioFilePath("saysometing.pcm")).length());
		// one mouth frame per recorded 1/12 s, in the band of that 1/12 s's loudness
		List<Integer> bands = bandsOfThePcm(mv);
		// The microphone's tone is expected to reach all three bands.
		assertTrue(bands.containsAll(Arrays.asList(0, 1, 2)));
		assertEquals(bands, bandsOf(mv, mv.mouthRecordList));

		// The mouth view is replaced by one that keeps every bitmap set on it, in order, so the
		// play back can be compared frame by frame.
		List<Bitmap> played = new ArrayList<Bitmap>();
		mv.saysomethingiv = new ImageView(mv) {
			@Override
			public void setImageBitmap(Bitmap bm) {
				played.add(bm);
			}
		};
		// View 77 is the play button; it shows the playing picture until playTask finishes.
		tap(mv.findViewById(77));
		assertSame(mv.but_playingbd, shown((ImageView) mv.findViewById(77)));
		waitFor("the play back", () -> finished(mv.playTask));
		assertSame(mv.but_playbd, shown((ImageView) mv.findViewById(77)));
		List<Integer> frames = new ArrayList<Integer>();
		// The first bitmap set is left out. indexOf maps each later one to its flat index, and a
		// bitmap that is not a mouth frame gives -1, which bandsOf counts as quiet.
		for (Bitmap bm : played.subList(1, played.size())) {
			frames.add(allFrames(mv).indexOf(bm));
		}
		assertEquals(bands, bandsOf(mv, frames));
		assertEquals(bands.size(), mv.mouthRecordList.size());

		tap(mv.backiv);
		assertTrue(mv.isFinishing());
	}

	@Test
	public void loudnessBandsPickTheMouthAndRecordAFlatIndexAcrossTheThreeLists() throws InterruptedException {
		// Opens MakeVoice directly with the extras the grid would pass.
		MakeVoice mv = open(MakeVoice.class, new Intent().putExtra("selectID", "ckw02").putExtra("selectAction", "record")
				.putExtra("selectGroup", "ckw1").putExtra("selectTop", "makevoice"));
		// as the record task sets them: the last index of each band
		mv.mouthAssetSize020 = mv.mouthAssetlist020.size() - 1;
		mv.mouthAssetSize2050 = mv.mouthAssetlist2050.size() - 1;
		mv.mouthAssetSize50100 = mv.mouthAssetlist50100.size() - 1;
		mv.mouthRecordList = new ArrayList<Integer>();
		// quiet 0-1, medium 2-3, loud 4-5; a band starts on its last frame and holds it for 350 ms
		int[][] cases = {{0, 1}, {1499, 1}, {1500, 3}, {7999, 3}, {8000, 5}, {32767, 5}};
		List<Integer> expected = new ArrayList<Integer>();
		for (int[] c : cases) {
			mv.showMouthFrame(c[0], 0);
			assertSame("loudness " + c[0], allFrames(mv).get(c[1]), shown(mv.saysomethingiv));
			expected.add(c[1]);
		}
		// after 350 ms it steps down a frame, and from the first it starts over at the last
		Thread.sleep(360);
		mv.showMouthFrame(9000, 0);
		Thread.sleep(360);
		mv.showMouthFrame(9000, 0);
		expected.addAll(Arrays.asList(4, 5));
		assertEquals(expected, mv.mouthRecordList);
		// playing back shows the mouth but records nothing
		mv.IsRecord = 1;
		mv.showMouthFrame(2000, 0);
		assertSame(allFrames(mv).get(2), shown(mv.saysomethingiv));
		assertEquals(expected, mv.mouthRecordList);
	}

	@Test
	public void saveRendersTheRecordingIntoThePublicFolder() throws Exception {
		MakeVoice mv = record();
		ListView rows = share(mv);
		tapRow(rows, SAVE);
		waitFor("the render", () -> finished(adapter(rows).MP4Task));
		// The render lands in saysomethingserver, without the dot used by the downloaded content
		// folder.
		File mp4 = new File(Environment.getExternalStorageDirectory(), "saysomethingserver/" + mv.mp4);
		// The name is group, character and then a part free of spaces, colons, slashes and
		// underscores.
		assertTrue(mv.mp4, mv.mp4.matches("ckw1_ckw01_[^ :/_]+\\.mp4"));
		assertEquals("Converted successfully and Saved to " + mp4.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		FFmpegFrameGrabber video = new FFmpegFrameGrabber(mp4);
		video.start();
		try {
			assertTrue(video.hasVideo());
			assertTrue(video.hasAudio());
			assertEquals(1, video.getAudioChannels());
			assertEquals(44100, video.getSampleRate());
			// one frame per recorded 1/12 s, then the end card ten times
			assertEquals(mv.mouthRecordList.size() + 10, video.getLengthInFrames(), 1);
		} finally {
			video.stop();
		}
	}

	@Test
	public void renderStoppedOrFailedHalfWayDeletesItsFile() throws IOException {
		MakeVoice mv = record();
		ListView rows = share(mv);
		ShareItemListviewAdapter adapter = adapter(rows);
		File mp4 = new File(Util.getFilePathFromSDPUB(mv.mp4));
		boolean[] written = new boolean[1];
		// the user stops the render at its fourth frame
		adapter.mouthRecordList = new ArrayList<Integer>(mv.mouthRecordList) {
			@Override
			public Integer get(int i) {
				if (i == 3) {
					written[0] = mp4.exists();
					adapter.mDialog.isMP4ing = 2;
				}
				return super.get(i);
			}
		};
		tapRow(rows, SAVE);
		waitFor("the render", () -> finished(adapter.MP4Task));
		assertTrue(written[0]);
		assertFalse(mp4.exists());
		// No toast has been shown in this test yet, so any toast here would be a success message.
		assertNull("no success is reported", ShadowToast.getTextOfLatestToast());

		// a recording cut short on disk: the render fails at its end, and that is not reported as saved
		try (RandomAccessFile pcm = new RandomAccessFile(Util.getAudioFilePath("saysometing.pcm"), "rw")) {
			pcm.setLength(pcm.length() / 2);
		}
		tapRow(rows, SAVE);
		waitFor("the render", () -> finished(adapter.MP4Task));
		assertFalse(mp4.exists());
		assertNull("no success is reported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadStoresTheRecordingOnTheServerOnce() throws Exception {
		server();
		MakeVoice mv = record();
		ListView rows = share(mv);
		tapRow(rows, UPLOAD);
		// The render runs first, and UploadVideo is only started after it.
		waitFor("the render and UploadVideo", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		UploadVideo upload = (UploadVideo) next();
		assertEquals(mv.mp4, upload.getIntent().getStringExtra("topmp4"));
		File stored = new File("target/uploads", mv.mp4);
		// Any earlier copy kept under this name is deleted, so the byte comparison can only pass
		// on this upload.
		stored.delete();
		upload.findViewById(R.id.btnUploadVideo).performClick();
		waitFor("the upload", upload::isFinishing);
		assertEquals("Video uploaded.", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(Util.getFilePathFromSDPUB(mv.mp4)).toPath()), Files.readAllBytes(stored.toPath()));

		// A second upload of the same video is refused with a toast and starts nothing.
		tapRow(rows, UPLOAD);
		assertEquals("It has been uploaded, so can't upload", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void facebookAndInstalledAppsGetTheVideo() {
		// These packages are installed so that the share intents for WhatsApp, WeChat and email
		// resolve to them.
		installApp("com.whatsapp", "com.whatsapp.ContactPicker");
		installApp("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		installApp("com.android.email", "com.android.email.activity.ComposeActivityEmail");
		MakeVoice mv = record();
		ListView rows = share(mv);
		tapRow(rows, FACEBOOK);
		waitFor("the render and Facebook", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent facebook = nextStarted();
		assertEquals(ShareToFacebookNew.class.getName(), facebook.getComponent().getClassName());
		assertEquals(mv.mp4, facebook.getStringExtra("MP4"));
		// The default of -9 makes a missing channel extra fail the check.
		assertEquals(1, facebook.getIntExtra("channel", -9));

		Uri video = Uri.parse("file://" + Util.getFilePathFromSDPUB(mv.mp4));
		int[] appRows = {WHATSAPP, WECHAT, EMAIL};
		String[] apps = {"com.whatsapp", "com.tencent.mm", "com.android.email"};
		for (int i = 0; i < apps.length; i++) {
			tapRow(rows, appRows[i]);
			Intent sent = nextStarted();
			assertEquals(apps[i], sent.getComponent().getPackageName());
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("video/*", sent.getType());
			assertEquals(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		// No app is installed for LINE's row, and tapping it only shows a toast.
		tapRow(rows, LINE);
		assertEquals("Does not support.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	private MakeVoiceList openGrid() {
		return open(MakeVoiceList.class, new Intent().putExtra("selectTop", "makevoice").putExtra("selectGroup", "ckw1"));
	}

	/** From the grid: the first character's record, about 1.5 s of the microphone's tone, stop. */
	private MakeVoice record() {
		tap(((GridView) openGrid().findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.imageView2));
		MakeVoice mv = (MakeVoice) next();
		microphone();
		tap(mv.findViewById(66));
		// the user watches the mouth move for about a second
		waitFor("the mouth", () -> mv.mouthRecordList != null && mv.mouthRecordList.size() >= 12);
		tap(mv.findViewById(66));
		waitFor("the recording", () -> finished(mv.recordTask));
		return mv;
	}

	private ListView share(MakeVoice mv) {
		tap(mv.but_shareiv);
		// The share dialog's list has view id 12.
		return (ListView) latestDialog().findViewById(12);
	}

	private static void tapRow(ListView rows, int row) {
		tap(rows.getChildAt(row).findViewById(R.id.imageView1));
	}

	private static ShareItemListviewAdapter adapter(ListView rows) {
		return (ShareItemListviewAdapter) rows.getAdapter();
	}

	/**
	 * The field is cast to AsyncTask, so a task that was never created gives a
	 * NullPointerException here.
	 */
	private static boolean finished(Object task) {
		return ((AsyncTask<?, ?, ?>) task).getStatus() == AsyncTask.Status.FINISHED;
	}

	private static Bitmap shown(ImageView view) {
		// Returns null for an empty view. Any drawable other than a BitmapDrawable makes the cast
		// throw.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Gives flat indices in the order quiet, medium, loud; with two frames per list, indices 0 to
	 * 5.
	 */
	private static List<Bitmap> allFrames(MakeVoice mv) {
		List<Bitmap> all = new ArrayList<Bitmap>(mv.mouthAssetlist020);
		all.addAll(mv.mouthAssetlist2050);
		all.addAll(mv.mouthAssetlist50100);
		return all;
	}

	/**
	 * Example with two quiet and two medium frames: 1 is quiet, 3 is medium, 4 is loud.
	 */
	private static List<Integer> bandsOf(MakeVoice mv, List<Integer> frames) {
		List<Integer> bands = new ArrayList<Integer>();
		for (int f : frames) {
			int quiet = mv.mouthAssetlist020.size();
			bands.add(f < quiet ? 0 : f < quiet + mv.mouthAssetlist2050.size() ? 1 : 2);
		}
		return bands;
	}

	/** The loudness band (<1500, <8000, louder) of each recorded 1/12 s in the PCM file. */
	private static List<Integer> bandsOfThePcm(MakeVoice mv) throws IOException {
		List<Integer> bands = new ArrayList<Integer>();
		short[] before = null;
		try (DataInputStream pcm = new DataInputStream(new FileInputStream(Util.getAudioFilePath("saysometing.pcm")))) {
			// mouthBufferList gives the samples in each 1/12 s, in recording order, and the frames
			// are read back to back.
			for (int n : mv.mouthBufferList) {
				short[] frame = new short[n];
				long sum = 0;
				for (int j = 0; j < n; j++) {
					short s = frame[j] = pcm.readShort();
					// One square is at most 32768², which fits in an int; the sum is kept as a
					// long.
					sum += s * s;
				}
				// the microphone's sound goes on: no 1/12 s is the one before it again
				assertFalse(Arrays.equals(before, frame));
				before = frame;
				// sum / n is whole-number division before the square root: a sum of 10 over 3
				// samples gives 3, so the result is about 1.73.
				double rms = Math.sqrt(sum / n);
				// Uses the same thresholds as showMouthFrame: 1499 is quiet and 1500 is medium.
				bands.add(rms < 1500 ? 0 : rms < 8000 ? 1 : 2);
			}
		}
		return bands;
	}
}

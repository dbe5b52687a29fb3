package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A photo from the gallery or the camera (PhotoTake, PhotoAction) and the sticker editor
 * (PhotoSticker, MouthBounces2, PhotoCartoonList) up to MakeVoice recording with the combined frames.
 */
public class PhotoStickerTest extends AppTestBase {
	/**
	 * BAR is 1224, the first pixel row of the bottom buttons.
	 */
	static final int W = 720, H = 1280, BAR = 1280 - 56; // the screen; the buttons' top (button height 56)
	private File priv; // the app's private folder (fresh storage each test)
	private ActivityController<PhotoTake> take;

	/** The device's MediaStore: the files it scanned, each row's DATA being the file's path. */
	public static class Media extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) { // scan_file
			files.add(path);
			Bundle out = new Bundle();
			// The row id is the file's index in files, so query and path() can map the Uri back.
			// The first scanned file gets id 0.
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
			return out;
		}
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// An id past the list gives an empty cursor, like an unknown pick.
			if (ContentUris.parseId(uri) < files.size())
				c.addRow(new Object[] {files.get((int) ContentUris.parseId(uri))});
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void device() {
		Media.files.clear();
		// Registered under the "media" authority, so MediaStore calls and queries reach this
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
		priv = new File(Environment.getExternalStorageDirectory(), ".saysomethingserver");
		priv.mkdirs(); // made by Loading on the app's first run
	}

	@After
	public void closeTake() {
		try {
			// take is null when a test never called photoAction; the NullPointerException is
			// caught here too.
			take.destroy();
		} catch (RuntimeException e) {
			// not opened, or already gone
		}
	}

	/** PhotoTake as SelectItem opens it; taps its button (cn_title's child 4: select a photo, 5: take a picture). */
	PhotoAction photoAction(int button) {
		take = Robolectric.buildActivity(PhotoTake.class,
				new Intent().putExtra("selectTop", "photo").putExtra("selectGroup", "ckw1")).setup();
		RelativeLayout rl = (RelativeLayout) take.get().findViewById(R.id.cn_title);
		tap(rl.getChildAt(button));
		PhotoAction action = (PhotoAction) next();
		// PhotoTake is paused and stopped so its lifecycle matches a screen covered by another.
		take.pause().stop(); // covered by PhotoAction, as on the device
		return action;
	}

	/** The intent the screen sent to another app (the gallery or the camera) for a result. */
	IntentForResult toApp(Activity caller) {
		// A start for a result is recorded both on the application and on the caller. This drops
		// the application's copy, so a later nextStarted() sees only newer starts.
		nextStarted();
		return shadowOf(caller).getNextStartedActivityForResult();
	}

	/** Plays the gallery: the user picks the picture at path. */
	void pick(Activity caller, int requestCode, String path) {
		IntentForResult asked = toApp(caller);
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(requestCode, asked.requestCode);
		// Goes through Media.call, which records the path and returns its Uri.
		Uri picked = MediaStore.scanFile(caller.getContentResolver(), new File(path));
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	static String path(Uri uri) {
		return Media.files.get((int) ContentUris.parseId(uri));
	}

	static String picture(File file, int color) {
		// A solid 900 x 1200 JPEG. JPEG changes colours slightly, so checks on it use near().
		Bitmap b = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file.getAbsolutePath();
	}

	static File dcim(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
	}

	/** The editor laid out at the screen's size with its surface created, as the device shows it. */
	static MouthBounces2 shown(PhotoSticker sticker) {
		MouthBounces2 view = sticker.mouth;
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		surface(view, true);
		return view;
	}

	static void surface(MouthBounces2 view, boolean created) {
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				c.surfaceCreated(view.getHolder());
			} else {
				c.surfaceDestroyed(view.getHolder());
			}
		}
	}

	/** What the editor shows (its onDraw onto a Bitmap's canvas), saved under target/screens. */
	static Bitmap screen(MouthBounces2 view, String name) {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return b;
	}

	static void press(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Two fingers on the view, apart by the distance given (one move of a pinch). */
	static void pinch(View view, float apart) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			ids[i].id = i;
			// Centred on x 360. With apart 100, the fingers are at 310 and 410.
			at[i].x = 360 + (i == 0 ? -apart : apart) / 2;
			at[i].y = 500;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Compares red, green and blue within 12 each and ignores alpha. For example, 0xFFFF0000 and
	 * 0xFFF40A03 differ by 11, 10 and 3, so they count as near.
	 */
	static boolean near(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 12) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void pickedOrTakenPhotoOpensInTheStickerEditor_cancelledPickCloses() {
		PhotoAction action = photoAction(4);
		pick(action, 0, picture(dcim("red.jpg"), Color.RED));
		assertTrue(action.isFinishing());
		PhotoSticker sticker = (PhotoSticker) next();
		assertEquals(dcim("red.jpg").getAbsolutePath(), sticker.PhotoPath);
		assertTrue(near(Color.RED, screen(shown(sticker), "photo_picked").getPixel(360, 600)));

		action = photoAction(4);
		IntentForResult asked = toApp(action);
		shadowOf(action).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertTrue(action.isFinishing());
		assertNull(nextStarted());

		// a pick the MediaStore has no row for closes the same way
		action = photoAction(4);
		asked = toApp(action);
		Uri unknown = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99);
		shadowOf(action).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(unknown));
		assertTrue(action.isFinishing());
		assertNull(nextStarted());

		action = photoAction(5);
		asked = toApp(action);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The gallery is asked with request 0 and the camera with request 1.
		assertEquals(1, asked.requestCode);
		// the camera writes its picture into the MediaStore entry the output file was given
		File shot = new File(path((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "saysomethingserver"), shot.getParentFile());
		picture(shot, Color.BLUE);
		shadowOf(action).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertTrue(action.isFinishing());
		sticker = (PhotoSticker) next();
		assertEquals("take", sticker.selectAction);
		assertTrue(near(Color.BLUE, screen(shown(sticker), "photo_taken").getPixel(360, 600)));
	}

	@Test
	public void chosenCartoonOnThePhotoIsSavedAsTheMouthOfARecording() {
		PhotoAction action = photoAction(4);
		pick(action, 0, picture(dcim("red.jpg"), Color.RED));
		PhotoSticker sticker = (PhotoSticker) next();
		MouthBounces2 view = shown(sticker);

		PhotoCartoonList list = cartoonList(sticker, view);
		View ok = list.findViewById(R.id.iv_bottom);
		tap(ok);
		assertEquals("please choose a cartoon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(list.isFinishing());
		choose(sticker, list, 1); // ckw02
		// Destroying and recreating the surface repeats what happens when the editor's screen
		// returns, so it draws the chosen sticker.
		surface(view, false); // the editor's screen returns
		surface(view, true);
		Bitmap shown = screen(view, "sticker_on_photo");
		int pink = BitmapFactory.decodeResource(sticker.getResources(), R.drawable.ckw020001_mouth).getPixel(5, 5);
		// Sampled 5 pixels inside the sticker's top-left corner. (250, 270) lies just outside it,
		// on the photo.
		assertTrue(near(pink, shown.getPixel(255 + 5, 275 + 5))); // the sticker at PhotoTake's (255, 275)
		assertTrue(near(Color.RED, shown.getPixel(250, 270)));

		touch(view, MotionEvent.ACTION_DOWN, 360, 500);
		// The pinch widens from 100 to 150, a rate of 1.5, so the 210 x 275 sticker becomes 315 x
		// 413.
		pinch(view, 100);
		pinch(view, 150);
		touch(view, MotionEvent.ACTION_MOVE, 300, 500); // one finger left: the sticker follows it
		touch(view, MotionEvent.ACTION_UP, 300, 500);
		shown = screen(view, "sticker_moved_scaled");
		// The left edge is 300 - 157.5 and the top is 500 - 206.5, which give 143 and 294 here.
		assertTrue(near(pink, shown.getPixel(143 + 3, 294 + 3))); // 315 x 413 centred on (300, 500)
		assertTrue(near(Color.RED, shown.getPixel(143 - 3, 294 - 3)));
		// The last pixels inside the 315 x 413 sticker are at +311 and +409; +318 and +416 fall
		// outside it.
		assertTrue(near(pink, shown.getPixel(143 + 311, 294 + 409)));
		assertTrue(near(Color.RED, shown.getPixel(143 + 318, 294 + 416)));

		press(view, 60, H - 28); // the photo button
		IntentForResult asked = shadowOf(sticker).getNextStartedActivityForResult();
		// The photo button asks PhotoAction for result 22, and PhotoAction answers with result
		// code 22.
		assertEquals(22, asked.requestCode);
		action = (PhotoAction) next();
		pick(action, 0, picture(dcim("green.jpg"), Color.GREEN));
		assertEquals(22, shadowOf(action).getResultCode());
		shadowOf(sticker).receiveResult(asked.intent, 22, shadowOf(action).getResultIntent());
		surface(view, false);
		surface(view, true);
		assertTrue(near(Color.GREEN, screen(view, "photo_changed").getPixel(143 - 3, 294 - 3)));

		Intent record = save(sticker, view);
		assertEquals("record", record.getStringExtra("selectAction"));
		assertEquals("ckw02", record.getStringExtra("selectID"));
		// Each frame carries mouth frame i at the pinched rate of 1.5, placed where the sticker
		// was moved, over the green photo that replaced the red one.
		frames(record, i -> Util.resizeMouthBitmap(sticker,
				sticker.getResources().getIdentifier("ckw02000" + i + "_mouth", "drawable", sticker.getPackageName()), 1.5f),
				143, 294, Color.GREEN);

		MakeVoice voice = (MakeVoice) next();
		Bitmap home = snap(voice.getWindow().getDecorView(), "makevoice_sticker");
		assertTrue(near(Color.GREEN, home.getPixel(40, 200)));
		assertTrue(near(pink, home.getPixel(160, 400))); // the frame scaled into MakeVoice's mouth area
		voice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Going back from MakeVoice deletes the combined frames.
		for (int i = 1; i <= 6; i++) {
			assertFalse(new File(priv, "ckw0" + i + "_camera.png").exists());
		}
	}

	@Test
	public void afterAContentUpdateTheGroupsCartoonsAndTheirFramesComeFromStorage() throws IOException {
		// what the content update leaves in the private folder
		File content = new File("stubs/server-data/content");
		Files.copy(new File(content, "list.txt").toPath(), new File(priv, "list.txt").toPath());
		for (File c : new File(content, "ckw1").listFiles(File::isDirectory)) {
			new File(priv, "ckw1/" + c.getName()).mkdirs();
			for (File f : c.listFiles()) {
				Files.copy(f.toPath(), new File(priv, "ckw1/" + c.getName() + "/" + f.getName()).toPath());
			}
		}
		// Set as it is after a content update, so groups and cartoons are read from the private
		// folder.
		Parameter.SDCARD_NOTED = 1;
		PhotoAction action = photoAction(4);
		pick(action, 0, picture(dcim("red.jpg"), Color.RED));
		PhotoSticker sticker = (PhotoSticker) next();
		MouthBounces2 view = shown(sticker);
		PhotoCartoonList list = cartoonList(sticker, view);
		assertEquals(3, ((GridView) list.findViewById(R.id.gridView1)).getCount()); // ckw1's ckw01..ckw03
		choose(sticker, list, 2);
		surface(view, false);
		surface(view, true);
		Intent record = save(sticker, view);
		assertEquals("ckw03", record.getStringExtra("selectID"));
		// No pinch and no move, so the frames use rate 1 at the starting place (255, 275).
		frames(record, i -> Util.resizeMouthBitmapFromSD(sticker, new File(priv, "ckw1/ckw03/ckw03000" + i + "_mouth.png").getPath(), 1f),
				255, 275, Color.RED);
	}

	@Test
	public void bottomBarHitAreas_photoLeft_cartoonCentred_saveRight_backTopLeft() {
		PhotoAction action = photoAction(5);
		IntentForResult asked = toApp(action);
		picture(new File(path((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), Color.BLUE);
		shadowOf(action).receiveResult(asked.intent, Activity.RESULT_OK, null);
		PhotoSticker sticker = (PhotoSticker) next();
		MouthBounces2 view = shown(sticker);
		// buttons 120 x 56 on a 720 x 1280 screen: photo x <= 120, cartoon 300..420, save x >= 600
		float[][] outside = {{121, H - 1}, {299, BAR}, {421, BAR}, {599, H - 1}, {60, BAR - 1}, {660, BAR - 1}, {103, 10}, {10, 65}};
		for (float[] at : outside) {
			press(view, at[0], at[1]);
			assertNull(nextStarted());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(sticker.isFinishing());
		}
		// Both edges, 300 and 420, are inside the cartoon button.
		for (float x : new float[] {300, 420}) {
			press(view, x, BAR);
			assertEquals(11, shadowOf(sticker).getNextStartedActivityForResult().requestCode);
			assertEquals(PhotoCartoonList.class.getName(), nextStarted().getComponent().getClassName());
		}
		// no sticker is chosen yet, so the save button isn't drawn, and its corner asks nothing
		press(view, 600, BAR);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		press(view, 102, 64);
		assertTrue(sticker.isFinishing());
		// Cleared so the next press is checked on its own.
		shadowOf(sticker).resetIsFinishing();
		// a taken photo: the photo button closes the editor and asks the camera again, keeping the sticker's place
		press(view, 120, BAR);
		assertTrue(sticker.isFinishing());
		Intent again = nextStarted();
		assertEquals(PhotoAction.class.getName(), again.getComponent().getClassName());
		assertEquals("take", again.getStringExtra("selectAction"));
		assertEquals(1, again.getIntExtra("status", 0));
		assertEquals(255, again.getIntExtra("mMouthX", 0));
	}

	@Test
	public void pinchScalesTheStickerFromTheRateTheLastPinchLeft() {
		PhotoSticker sticker = open(PhotoSticker.class, new Intent().putExtra("PhotoPath", picture(dcim("red.jpg"), Color.RED))
				.putExtra("selectAction", "upload").putExtra("selectTop", "photo").putExtra("selectGroup", "ckw1")
				.putExtra("mMarkSelected", "ckw01").putExtra("mMouthX", 255).putExtra("mMouthY", 275));
		MouthBounces2 view = shown(sticker);
		// Each rate multiplies the rate the last pinch left: 150/100 gives 1.5, then 200/100
		// doubles it to 3, which makes 630 x 825.
		float[][] pinches = {{100, 150}, {100, 200}}; // the second scales the first's 1.5 by 2
		float[] rates = {1.5f, 3f};
		for (int i = 0; i < 2; i++) {
			// 310 is where the first finger of a pinch 100 apart lands.
			touch(view, MotionEvent.ACTION_DOWN, 310, 500);
			pinch(view, pinches[i][0]);
			pinch(view, pinches[i][1]);
			touch(view, MotionEvent.ACTION_UP, 310, 500);
			assertEquals(Math.round(210 * rates[i]), view.mouthzoomW);
			assertEquals(Math.round(275 * rates[i]), view.mouthzoomH);
		}
	}

	/** The cartoon button: PhotoCartoonList opens for result 11. */
	PhotoCartoonList cartoonList(PhotoSticker sticker, MouthBounces2 view) {
		press(view, 360, H - 28);
		// Peeked, not taken, so choose() can still take the intent and answer it.
		assertEquals(11, shadowOf(sticker).peekNextStartedActivityForResult().requestCode);
		return (PhotoCartoonList) next();
	}

	/** Chooses the grid's cell and OK; the editor gets the result and its screen returns. */
	static void choose(PhotoSticker sticker, PhotoCartoonList list, int cell) {
		GridView grid = (GridView) list.findViewById(R.id.gridView1);
		tap(grid.getChildAt(cell).findViewById(R.id.imageView1));
		tap(list.findViewById(R.id.iv_bottom));
		assertTrue(list.isFinishing());
		assertEquals(11, shadowOf(list).getResultCode());
		// Hands the list's result to the editor as its onActivityResult for request 11.
		shadowOf(sticker).receiveResult(shadowOf(sticker).getNextStartedActivityForResult().intent, 11, shadowOf(list).getResultIntent());
	}

	/** Save, "Are you sure to do it ?", YES: returns the MakeVoice intent once the frames are written. */
	static Intent save(PhotoSticker sticker, MouthBounces2 view) {
		press(view, 660, H - 28);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to do it ?", shadowOf(sure).getMessage());
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Peeked so that next() in the test still opens MakeVoice.
		waitFor("MakeVoice", () -> shadowOf(sticker.getApplication()).peekNextStartedActivity() != null);
		Intent record = shadowOf(sticker.getApplication()).peekNextStartedActivity();
		assertEquals(MakeVoice.class.getName(), record.getComponent().getClassName());
		return record;
	}

	/** Frames ckw01_camera.png..ckw06_camera.png in the private folder, named in order by mouthPlist: each the
	 * photo (the editor's size) with mouth frame i at the sticker's place. */
	void frames(Intent record, IntFunction<Bitmap> mouth, int x, int y, int photo) {
		String names = "";
		for (int i = 1; i <= 6; i++) {
			String name = "ckw0" + i + "_camera.png";
			names += (i > 1 ? "," : "") + name;
			Bitmap frame = BitmapFactory.decodeFile(new File(priv, name).getPath());
			assertEquals(W, frame.getWidth());
			// Each frame is H - 116 = 1164 pixels high.
			assertEquals(H - 116, frame.getHeight());
			Bitmap m = mouth.apply(i);
			// The mouth frame must be copied pixel for pixel at (x, y).
			assertTrue(name, same(m, Bitmap.createBitmap(frame, x, y, m.getWidth(), m.getHeight())));
			assertTrue(near(photo, frame.getPixel(x - 3, y - 3)));
		}
		// The names are joined by commas in frame order, with no trailing comma.
		assertEquals(names, record.getStringExtra("mouthPlist"));
	}

	static boolean same(Bitmap a, Bitmap b) {
		int[] pa = new int[a.getWidth() * a.getHeight()], pb = new int[pa.length];
		a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
		// b is read with a's width as its stride, so b must be at least as large as a; frames()
		// cuts it to a's size.
		b.getPixels(pb, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
		return Arrays.equals(pa, pb);
	}
}

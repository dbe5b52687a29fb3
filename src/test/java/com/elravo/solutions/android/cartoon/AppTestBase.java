package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Drives the app's screens under Robolectric the way a user and the device do: opens the activities the
 * app starts, taps views, waits for the app's background tasks, and plays the content server's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void resetAppState() {
		// These static fields can keep their values from one test to the next, so each test starts
		// from the same state.
		Parameter.IS_HOME_STOP = 0;
		Parameter.IS_NOTCOMPLETED_FILE = null;
		Parameter.SDCARD_NOTED = 0;
		Parameter.SAYSOMETHING_MAINLIST_CHECK = 0;
		Parameter.SAYSOMETHING_UPLOADVIDEO_CHECK = 0;
	}

	@After
	public void closeScreens() {
		// Newest first, the order the back stack would close them.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed by the app itself
			}
		}
	}

	static ContentServer server() {
		return ContentServer.start(new File("stubs/server-data"), new File("target/uploads"));
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** Opens the activity the app started last (as the device would) and returns it. */
	Activity next() {
		// Takes the intent off the started list, so each started activity is opened once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Null when nothing was started. The intent is consumed.
	 */
	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Plays the microphone: a 440 Hz tone whose loudness rises from silence to loud and falls back every
	 * two seconds, delivered at the real sample rate.
	 */
	static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long sample;
			long start;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// The clock starts at the first read, so the pacing counts from when recording
				// begins.
				if (start == 0) {
					start = System.currentTimeMillis();
				}
				for (int i = 0; i < sizeInShorts; i++, sample++) {
					// 88200 samples are two seconds at 44100 Hz. Loudness rises from 0 at phase 0
					// to 20000 at phase 0.5 (sample 44100, one second in) and falls back to 0.
					double phase = (sample % 88200) / 88200.0;
					double loudness = 20000 * (1 - Math.abs(2 * phase - 1));
					// The peak of 20000 stays inside a short's range of ±32767.
					audioData[offsetInShorts + i] = (short) (loudness * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
				}
				// the samples arrive no faster than a real microphone gives them
				pause(start + sample * 1000 / 44100 - System.currentTimeMillis());
				return sizeInShorts;
			}
		});
	}

	/** Installs another app whose activity takes video shares (ACTION_SEND of video/*). */
	static void installApp(String packageName, String activityName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pm.installPackage(pkg);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), info);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's background tasks work. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 60 seconds of real time.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The real sleep lets the background threads work. idleFor then moves Robolectric's
			// clock, so delayed main-thread posts become due.
			pause(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Real time passing (Robolectric's SystemClock.sleep only moves its own clock). */
	static void pause(long millis) {
		try {
			// Clamped because Thread.sleep throws on a negative time.
			Thread.sleep(Math.max(0, millis));
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** A finger down and up on the view's centre. */
	static void tap(View view) {
		// Down and up at the same point, so the view sees a click rather than a drag.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		idle();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Draws the view into a PNG under target/screens and returns the picture. */
	static Bitmap snap(View root, String name) {
		// A view that was never laid out has width 0. It is laid out at 720 x 1280, the screen
		// size PhotoStickerTest uses.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
		}
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return picture;
	}
}

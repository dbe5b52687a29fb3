package com.elravo.solutions.android.cartoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command (mvn -Pstart test), not part of the tests: starts the content server, launches the
 * app's launcher activity under Robolectric and plays the device's part until the home screen shows,
 * printing each screen and saving it as target/screens/N_Name.png.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// This uses the first activity that answers the launcher intent, and it throws if none
		// does.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, launcher.activityInfo.name);
		Activity screen = open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
		// The loop only ends at Saysomething, the home screen.
		for (int n = 1; ; n++) {
			String name = screen.getClass().getSimpleName();
			System.out.println("Screen " + n + ": " + name);
			snap(screen.getWindow().getDecorView(), n + "_" + name);
			if (screen instanceof Saysomething) {
				break;
			}
			if (screen instanceof TopVideo) {
				// the device plays the video to its end
				VideoView video = (VideoView) screen.findViewById(111);
				// Robolectric does not play video, so completion is fired by hand to let TopVideo
				// move on.
				shadowOf(video).getOnCompletionListener().onCompletion(null);
			}
			// The loop waits until the current screen starts the next activity.
			waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
			screen = next();
		}
	}
}

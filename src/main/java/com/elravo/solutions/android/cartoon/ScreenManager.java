package com.elravo.solutions.android.cartoon;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's stack of open screens: a screen pushes itself when it opens; back and exit pop it.
 */
public class ScreenManager {
	/**
	 * Created on the first call and kept for the life of the process, so every screen shares one
	 * stack.
	 */
	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	// Finishes the screen and takes it off the stack.
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	// Finishes every screen on the stack except those of the given class.
	public void popAllActivityExceptOne(Class cls) {
		// This walks a copy because popActivity removes from activityStack, which would break
		// iterating the stack itself.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// The class must match exactly, so subclasses of cls are popped too.
			if (!activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}
}

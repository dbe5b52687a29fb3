// Stands in for Facebook SDK 3's UiLifecycleHelper: tells a resumed screen's callback of the session's state and changes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		session.callbacks.add(callback);
		if (session.state != SessionState.CREATED) {
			callback.call(session, session.state, null);
		}
	}

	public void onPause() {
		Session.getActiveSession().callbacks.remove(callback);
	}

	// The session lives in memory and the Facebook app's answer to a dialog carries nothing the
	// caller reads, so there is nothing to restore, save or match in these.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}

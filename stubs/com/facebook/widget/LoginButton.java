// Stands in for Facebook SDK 3's LoginButton: a tap opens the active session, or closes an open one, with no real sign-in.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(Session.getActiveSession().isOpened() ? "Log out" : "Log in");
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	// The user is the local one; null once logged out.
	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			session.close();
		} else {
			session.open();
		}
		setText(session.isOpened() ? "Log out" : "Log in");
		if (userInfoChangedCallback != null) {
			// Runs at once; the SDK calls it after fetching the user.
			userInfoChangedCallback.onUserInfoFetched(session.isOpened() ? () -> System.getProperty("user.name") : null);
		}
		return super.performClick();
	}
}

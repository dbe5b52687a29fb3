// Stands in for Facebook SDK 3's SessionState: where the stand-in session is, created, opened or closed.
package com.facebook;

public enum SessionState {
	/**
	 * Only three states; the SDK also has OPENING and token-updated ones.
	 */
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}

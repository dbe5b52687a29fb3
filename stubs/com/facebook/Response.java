// Stands in for Facebook SDK 3's Response: an upload's status (-1 failed, 200 taken) and what was read.
package com.facebook;

public class Response {
	private final int status;
	private final String body;

	Response(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public FacebookRequestError getError() {
		return status == 200 ? null : new FacebookRequestError();
	}

	@Override
	public String toString() {
		return "{Response: HttpStatus: " + status + ", " + body + "}";
	}
}

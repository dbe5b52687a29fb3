// Stands in for the old JavaCV's FrameRecorder: only its Exception, which FFmpegFrameRecorder's calls throw.
package com.googlecode.javacv;

public abstract class FrameRecorder {

	public static class Exception extends java.lang.Exception {
		public Exception(Throwable cause) {
			super(cause);
		}
	}
}

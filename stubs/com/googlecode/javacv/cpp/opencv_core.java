// Stands in for the old JavaCV's opencv_core.IplImage: a plain holder of an image's pixels in a direct ByteBuffer, no OpenCV natives.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

	public static class IplImage {
		public final int width;
		public final int height;
		public final int nChannels;
		private final ByteBuffer pixels;

		private IplImage(int width, int height, int depth, int channels) {
			this.width = width;
			this.height = height;
			this.nChannels = channels;
			// No row padding, unlike OpenCV, which aligns rows to 4 bytes.
			pixels = ByteBuffer.allocateDirect(width * height * channels * depth / 8);
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		// A new view at position 0 each time, since a copy into the buffer moves its position.
		public ByteBuffer getByteBuffer() {
			return pixels.duplicate();
		}
	}
}

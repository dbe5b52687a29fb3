// Stands in for the old JavaCV's FFmpegFrameRecorder: hands the recording on to its served successor, org.bytedeco.javacv.FFmpegFrameRecorder.
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.ShortBuffer;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;

public class FFmpegFrameRecorder extends FrameRecorder {
	private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight, audioChannels);
	}

	public void setFormat(String format) {
		recorder.setFormat(format);
	}

	public void setFrameRate(double frameRate) {
		recorder.setFrameRate(frameRate);
	}

	// 0, YUV420P, has the same number in the old FFmpeg and the served one.
	public void setPixelFormat(int pixelFormat) {
		recorder.setPixelFormat(pixelFormat);
	}

	// The old FFmpeg numbered MPEG-4 13; the served one names it AV_CODEC_ID_MPEG4.
	public void setVideoCodec(int videoCodec) {
		recorder.setVideoCodec(videoCodec == 13 ? avcodec.AV_CODEC_ID_MPEG4 : videoCodec);
	}

	public void setSampleRate(int sampleRate) {
		recorder.setSampleRate(sampleRate);
	}

	public void start() throws Exception {
		call(recorder::start);
	}

	// The samples, in the recorder's channels and sample rate, go to the audio stream.
	public void record(ShortBuffer[] samples) throws Exception {
		call(() -> recorder.recordSamples(samples));
	}

	// One video frame from 8-bit R,G,B,A pixels of any size; the recorder scales it to its own.
	public void record(IplImage image) throws Exception {
		call(() -> recorder.recordImage(image.width, image.height, Frame.DEPTH_UBYTE, image.nChannels,
				image.width * image.nChannels, avutil.AV_PIX_FMT_RGBA, image.getByteBuffer()));
	}

	public void stop() throws Exception {
		call(recorder::stop);
	}

	public void release() throws Exception {
		call(recorder::release);
	}

	private interface Call {
		void run() throws org.bytedeco.javacv.FrameRecorder.Exception;
	}

	private static void call(Call call) throws Exception {
		try {
			call.run();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e);
		}
	}
}

// Stands in for Facebook SDK 3's Request: a video upload that reads the file off the main thread and answers from what it read.
package com.facebook;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Request {
	private final InputStream video;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	private Request(InputStream video, Callback callback) {
		this.video = video;
		this.callback = callback;
	}

	public static Request newUploadVideoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
		return new Request(new FileInputStream(file), callback);
	}

	/**
	 * Unlike the SDK, which sends the video to Facebook, this only reads the file and counts its
	 * bytes; the session argument is ignored.
	 */
	public void executeAsync() {
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				long count = 0;
				byte[] buffer = new byte[8192];
				try {
					for (int n; (n = video.read(buffer)) != -1;) {
						count += n;
					}
					video.close();
				} catch (IOException e) {
					return new Response(-1, e.toString());
				}
				return count == 0 ? new Response(-1, "empty video") : new Response(200, count + " bytes");
			}

			@Override
			protected void onPostExecute(Response response) {
				callback.onCompleted(response);
			}
		}.execute();
	}
}

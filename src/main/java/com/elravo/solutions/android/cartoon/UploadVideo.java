/*
 * Shows a screen with an upload button and a close button. Tapping upload disables the button and
 * starts UploadTask. The task shows a progress dialog that can't be cancelled and posts the named
 * MP4 from the public work folder on a background thread. Back on the main thread, it either
 * records success and closes the screen, or shows a failure toast and enables the button again.
 * The only state shared between the screen and the task is the mp4 name, read once from the
 * "topmp4" extra, and the task's status field.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Uploads a rendered video from the public folder to the app's server, once per recording.
 */
public class UploadVideo extends Activity {
    Button uploadButton,
    closeButton;
    /**
     * Kept so the inner task can build its ProgressDialog on this activity, since a dialog needs
     * an activity context rather than the application's.
     */
    Activity act;
    /**
     * Empty until onCreate reads the "topmp4" extra; it stays empty when the screen opens with no
     * extras at all.
     */
    String mp4 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.upload_video);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            mp4 = extra.getString("topmp4");
        }
        uploadButton = (Button) findViewById(R.id.btnUploadVideo);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled before the task starts so a second tap can't begin a parallel upload;
                // onPostExecute enables it again only after a failure.
                uploadButton.setEnabled(false);
                new UploadTask().execute();
            }
        });
        // In this layout the close button has the id btnLogoutFacebook; it only finishes the
        // screen.
        closeButton = (Button) findViewById(R.id.btnLogoutFacebook);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Posts the video's bytes with its name in the query; the server answers 1 once it has stored them.
    private class UploadTask extends AsyncTask<String, String, String> {
        /**
         * 1 means the server stored the video; 0 remains when the response has no body, -1 when
         * the body isn't an integer, -2 on any IOException; only 1 counts as success.
         */
        int uploadstatus;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Uploading Video...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The name is URL-encoded so spaces or ampersands can't break the query, e.g. "a
                // b.mp4" becomes "a+b.mp4".
                String urlstr = "http://vote-server.example/s/upload_content.php?name=" + URLEncoder.encode(mp4, "UTF-8");
                HttpPost httppost = new HttpPost(urlstr);
                // getFilePathFromSDPUB returns the path even when no file is there; the body is
                // then read during execute, which fails with an IOException and ends in the -2
                // branch.
                httppost.setEntity(new FileEntity(new File(Util.getFilePathFromSDPUB(mp4)), "video/mp4"));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                Log.e("", response.getStatusLine() + "");
                if (resEntity != null) {
                    // trim removes whitespace around the server's number, so a body of "1"
                    // followed by a newline still parses as 1.
                    uploadstatus = Integer.valueOf(EntityUtils.toString(resEntity).trim());
                    Log.e("", "response >>>" + uploadstatus);
                }
                httpclient.getConnectionManager().shutdown();
            } catch (NumberFormatException e) {
                Log.e("", "Upload error >>>" + e.getMessage());
                uploadstatus = -1;
            } catch (IOException e) {
                Log.e("", "Upload error >>>" + e.getMessage());
                uploadstatus = -2;
            }
            return null;
        }

        /**
         * Runs on the main thread once doInBackground returns, which is why the dialog is
         * dismissed and the views are touched here.
         */
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if (uploadstatus == 1) {
                // Success is kept in a static flag, which AppTestBase sets back to 0 before each
                // test.
                Parameter.SAYSOMETHING_UPLOADVIDEO_CHECK = 1;
                Toast.makeText(getApplicationContext(), "Video uploaded.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Video upload failed.", Toast.LENGTH_SHORT).show();
                uploadButton.setEnabled(true);
            }
        }
    }
}

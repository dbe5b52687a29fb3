/*
 * Lets a signed-in Facebook user share a comic. After login through the SDK's LoginButton the
 * upload button appears, and a touch either opens a link share dialog (channel -1) or uploads the
 * local MP4 named by the launching intent. UiLifecycleHelper receives every lifecycle call and
 * session change, keeping the active Session in step with the activity. The video upload runs
 * asynchronously and its callback posts a message to mPostHandler. On success the handler either
 * finishes the activity, or for channel 0 with a positive channel_marked first runs VoteTask to
 * send an HTTP GET to the server and then finishes.
 */
package com.elravo.solutions.android.cartoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ShareToFacebookNew extends Activity {
    String LOG_TAG = "ShareToFacebookNew";

    LoginButton loginButton;
    Button uploadButton,
    closeButton;
    Activity act;
    ProgressDialog mProgressDlg;

    /**
     * Name of the video, taken from the "MP4" extra. It stays empty when the intent has no extras,
     * and VoteTask splits it on underscores to get the id.
     */
    String mp4 = "";

    UiLifecycleHelper uiHelper;
    /**
     * Publish permission asked for before posting; hasPublishPermission checks the session for the
     * same string.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    File videofile;

    int isposted;
    /**
     * Chooses the share route: -1 opens the share dialog, 0 uploads from Util.getTopMP4PathFromSD
     * and allows the vote, and any other value uploads from Util.getFilePathFromSDPUB. It is 0
     * when the intent has no extras.
     */
    int channel;
    /**
     * Sent to the server as the c parameter; a value above 0 together with channel 0 is what
     * starts VoteTask after a successful post.
     */
    int channel_marked;

    /**
     * Hands every session state change reported through UiLifecycleHelper to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Shows the upload button when the session opens and hides it when it closes; states that are
     * neither, such as opening, leave the button as it is.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.e(LOG_TAG, "Logged in...");
            uploadButton.setVisibility(View.VISIBLE);
        } else if (state.isClosed()) {
            Log.e(LOG_TAG, "Logged out...");
            uploadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created and given onCreate before anything else touches the session, and
        // every later lifecycle method forwards to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        act = this;
        // Built once and reused by postVideoonWall, mPostHandler and the back key handler.
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share_facebook);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent i = getIntent();
        Bundle extra = i.getExtras();
        if (extra != null) {
            mp4 = extra.getString("MP4");
            channel=extra.getInt("channel");
            channel_marked=extra.getInt("channel_marked");
        }

        loginButton = (LoginButton) findViewById(R.id.login_button); // find the
                                                                        // facebook
                                                                        // login
                                                                        // button
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                // User info arrives after login or is cleared on logout; a null user hides the
                // upload button, in the same way as a closed session does.
                Log.e(LOG_TAG, "onUserInfoFetched user>>>" + user);
                if (user != null) {
                    uploadButton.setVisibility(View.VISIBLE);
                } else {
                    uploadButton.setVisibility(View.GONE);
                }
            }
        });
        uploadButton = (Button) findViewById(R.id.btnUploadVideo);
        uploadButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // isposted gates the upload so only the first touch event runs it; touch fires for
                // down, move and up, so without the counter one tap would start several uploads.
                // It is reset to 0 only when the upload response reports an error, which
                // allows another try.
                isposted++;
                if (isposted == 1) {

                    Log.v(LOG_TAG, "setOnTouchListener");
                    // When there is no active session, or it is not open, nothing is posted, yet
                    // isposted has already moved past 1, so later touches do nothing until an
                    // error response resets it.
                    Session session = Session.getActiveSession();
                    if (session != null) {
                        // Check for publish permissions
                        if (!hasPublishPermission()) {
                            // A permission request is issued when publish_actions is missing, and
                            // the code below still goes on in this same touch if the session is
                            // open.
                            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                    act, PERMISSIONS);
                            session.requestNewPublishPermissions(newPermissionsRequest);
                        }
                        if (session.isOpened()) {
                            Log.v(LOG_TAG, "session is valid");
                            // Hiding the button during a post keeps it out of reach until a
                            // session change or user info callback shows it again.
                            uploadButton.setVisibility(View.GONE);
                            switch (channel) {
                            case -1:
                                postMessageonWall();
                                break;

                            default:
                                postVideoonWall();
                                break;
                            }

                        }
                    }
                }
                return true;
            }
        });
        closeButton = (Button) findViewById(R.id.btnLogoutFacebook);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // finish runs on the first touch event, normally the press, without waiting for
                // the release.
                finish();
                return true;
            }
        });

    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // False both when there is no active session and when the session lacks publish_actions.
        return session != null && session.getPermissions().contains("publish_actions");
    }

    public void postVideoonWall() {
        // Path lookup depends on channel: 0 uses getTopMP4PathFromSD, any other value uses
        // getFilePathFromSDPUB. The progress dialog shown below is dismissed by mPostHandler for
        // either outcome.
        String videopath="";
        if(channel==0)
        {
            videopath=Util.getTopMP4PathFromSD(mp4);
        }
        else
        {
            videopath=Util.getFilePathFromSDPUB(mp4);
        }
        videofile = new File(videopath);
        mProgressDlg.setMessage("Posting Video to Facebook...");
        mProgressDlg.show();
        Request request = null;
        try {
            // newUploadVideoRequest opens the file here, so a missing file lands in the catch
            // below before anything is sent; the callback runs later, once the server answers.
            request = Request.newUploadVideoRequest(Session.getActiveSession(), videofile,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                        	Log.e(LOG_TAG, "response>>>" + response);
                            
                            // A response with an error, whatever its status, is a failed post and
                            // sends message 1; only an answer without one sends message 0.
                            if(response.getError() != null)
                            {
                                isposted=0;
                                mPostHandler.sendEmptyMessage(1);
                            }
                            else
                                mPostHandler.sendEmptyMessage(0);
                            
                        }
                    });
        } catch (FileNotFoundException e) {
            // Failure path: message 1 shows the failure toast. The dialog is dismissed here and
            // again in the handler.
            mProgressDlg.dismiss();
            e.printStackTrace();
            mPostHandler.sendEmptyMessage(1);
            return;
        }
        // Sends the request without blocking the UI thread; onCompleted reports the outcome
        // through mPostHandler.
        request.executeAsync();
    }

    public void postMessageonWall() {
        
        // Used for channel -1: shares a fixed description, link and picture through the Facebook
        // share dialog instead of uploading a file.
        FacebookDialog fd = new FacebookDialog.ShareDialogBuilder(act).
        setDescription("Say Something – Online Comics").
        setLink("www.comicshare.example").
        setPicture("http://www.comicshare.example/images/icon_share_b.png").
        build();
        // present starts the share, and tracking the pending call lets uiHelper match its result
        // when it comes back through onActivityResult.
        uiHelper.trackPendingDialogCall(fd.present());
        
    }

    

    /**
     * Created as a field while the activity is built on the UI thread, so messages from the
     * request callback are handled there, where dismissing the dialog and showing toasts works.
     * Message 0 means success, 1 failure and 2 a general Facebook error.
     */
    @SuppressLint("ShowToast")
    private Handler mPostHandler = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(final Message msg) {
            mProgressDlg.dismiss();
            if (msg.what == 0) {
                Toast.makeText(getApplicationContext(), "Video Posted on Facebook Success.", 5).show();
                //非公共channel，执行与服务器的交互
                if(channel==0&&channel_marked>0)
                {
                    new VoteTask().execute();
                }
                else
                {
                    finish();
                }
                
            } else if (msg.what == 1) {
                // On failure the activity stays open, so the user can touch upload again now that
                // isposted has been reset.
                Toast.makeText(getApplicationContext(), "Video Posted on Facebook Failed.", 5).show();
            } else if (msg.what == 2) {
                Toast.makeText(getApplicationContext(), "Facebook error.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes; an empty stream
     * yields an empty array. The stream is not closed here.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the
        // byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();

    }

    protected void onResume() {
        super.onResume();
        // Each lifecycle method calls super first and then forwards to uiHelper, keeping the
        // Facebook session in step with the activity.
        uiHelper.onResume();
        Log.v(LOG_TAG, "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        Log.v(LOG_TAG, "onSaveInstanceState");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of login, permission requests and the share dialog come back here and must reach
        // uiHelper for the session and the pending dialog call to complete.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult requestCode>>>" + requestCode + " resultCode>>>" + resultCode
                + " data>>>" + data);
    }

    @Override
    public void onPause() { 
        super.onPause();
        uiHelper.onPause();
        Log.v(LOG_TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        Log.v(LOG_TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses any progress dialog and finishes, then still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mProgressDlg.dismiss();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
  //与服务器交互，给当前视频+1赞
    private class VoteTask extends AsyncTask<String, String, String> {

        /**
         * Server answer: the integer from the body, -1 for a body that is not an integer, -2 for a
         * network or I/O failure.
         */
        int uploadstatus;
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Sharing Video...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        protected String doInBackground(String... args) {
            // Sends the vote as an HTTP GET with the video id, SDK level, URL-encoded device
            // model, device id and channel_marked. The id is the text before the first underscore
            // of mp4; for example "42_7_3" gives id 42.
            Log.e("", "VoteTask doInBackground>>>OK");
            HttpClient httpclient = new DefaultHttpClient();
            try {
                String id = mp4.split("_")[0];
                String p = mp4.split("_")[1];
                String c = mp4.split("_")[2];
                String pv = String.valueOf(Build.VERSION.SDK_INT);
                // The model is encoded because it can contain spaces and other characters that a
                // query string does not allow.
                String m = URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8");
                String u = getTelephonyDeviceId();
                String urlstr = "http://comicshare.example/s/upload_content_vote.php?id=" + id + "&p=" + "1" + "&pv="
                        + pv + "&m=" + m + "&u=" + u + "&c=" + channel_marked;
                HttpGet httpget = new HttpGet(urlstr);

                Log.e("", "request >>>" + httpget.getRequestLine());
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity resEntity = response.getEntity();
                Log.e("", response.getStatusLine() + "");
                if (resEntity != null) {
                    String recvstr = EntityUtils.toString(resEntity);
                    // The response body must be an integer, otherwise it counts as a parse error.
                    uploadstatus = Integer.valueOf(recvstr.trim());
                    Log.e("", "response >>>" + uploadstatus);
                } else
                    Log.e("", "response >>> null");
                if (resEntity != null) {
                    resEntity.consumeContent();
                }
            } catch (ParseException | NumberFormatException e) {
                Log.e("", "Upload error >>>" + e.getMessage());
                uploadstatus = -1;
            } catch (IOException e) {
                Log.e("", "Upload error >>>" + e.getMessage());
                uploadstatus = -2;
            } finally {
                // Shutting down the connection manager releases the client's connections whether
                // the request succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            // Finishes the activity whatever value uploadstatus ended up with.
            finish();
        }

    }
    
    /**
     * 获取设备的deviceID
     */
    public String getTelephonyDeviceId() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when the telephony service is absent; VoteTask puts the value into the
        // query as it is.
        return tm != null ? tm.getDeviceId() : null;
    }

}

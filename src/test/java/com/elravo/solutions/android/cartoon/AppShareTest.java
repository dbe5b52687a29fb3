/*
 * The tests start the stub content server and register fake WeChat and Facebook packages with
 * Robolectric's package manager. They then drive the home screen's share dialog,
 * ShareToFacebookNew and ShareToWechatNew by taps, clicks and direct lifecycle calls. Results are
 * checked through the intents the app starts, the latest toast, whether the screen is finishing,
 * and the server's vote count. Each test starts with the Facebook session closed and with
 * AppTestBase's static flags reset. The share dialog is shown at most once a day, a rule kept in a
 * shared preference; one test exercises it by changing that preference.
 */
package com.elravo.solutions.android.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.tencent.mm.sdk.openapi.BaseResp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app share dialog (WeChat timeline, Facebook link share), ShareToFacebookNew's upload and
 * vote, and the screen WeChat calls back.
 */
public class AppShareTest extends AppTestBase {
	/**
	 * Copied from the stub server's upload data into the top folder; the test counts its votes
	 * under "101".
	 */
	private static final String TOP_VIDEO = "101_ckw01_ckw1.mp4";

	@Before
	public void closeFacebookSession() {
		// The active session is shared across tests, so every test starts with it closed before
		// facebook() clicks login.
		Session.getActiveSession().close();
	}

	private static void installWechat() {
		// Registers only a package named like WeChat, with no resolvable activity, unlike
		// installApp, which also answers video sends.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** Opens the home screen and waits for its content check against the content server. */
	private Saysomething home() {
		// The server is started before the screen opens, so the content check made in onCreate has
		// something to reach.
		server();
		Saysomething home = open(Saysomething.class, new Intent());
		waitFor("the content check", () -> !home.pDialog.isShowing());
		return home;
	}

	/** ShareDialogLoading's dialog when it is on screen. */
	private static Dialog shareDialog() {
		// getShownDialogs also keeps dismissed dialogs, so a dialog is matched only if it is still
		// showing and holds the iv_wechat view.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.iv_wechat) != null) {
				return dialog;
			}
		}
		return null;
	}

	private ShareToFacebookNew facebook(String mp4, int channel, int marked) {
		// The MP4 name, channel and mark go in as extras; the login click is followed by idle so
		// any work it posts to the main looper runs before the screen is returned.
		Intent intent = new Intent().putExtra("MP4", mp4).putExtra("channel", channel).putExtra("channel_marked", marked);
		ShareToFacebookNew screen = open(ShareToFacebookNew.class, intent);
		screen.findViewById(R.id.login_button).performClick();
		idle();
		return screen;
	}

	private static void waitForToast(String text) {
		// Polls instead of checking once, because the post finishes on a background task and its
		// toast arrives later.
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static File video(String folder, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		// Parent folders are made so that Files.copy or createNewFile can write there on fresh
		// test storage.
		file.getParentFile().mkdirs();
		return file;
	}

	@Test
	public void homeShareDialogSendsWechatTimelineAndSharesLinkOnFacebook() {
		installWechat();
		installApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
		Saysomething home = home();
		Dialog shown = shareDialog();
		// The first home visit opens the dialog on its own; closing it must leave IS_HOME_STOP at
		// 0.
		assertNotNull("the first visit of the day shows the share dialog", shown);
		tap(shown.findViewById(R.id.iv_close2));
		assertFalse(shown.isShowing());
		assertEquals(0, Parameter.IS_HOME_STOP);

		tap(home.findViewById(R.id.shareversion));
		Dialog dialog = shareDialog();
		tap(dialog.findViewById(R.id.iv_wechat));
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("wx0000000000000000", sent.getStringExtra("appId"));
		assertEquals(1, sent.getIntExtra("scene", 0));
		assertEquals("http://www.cartoon-share.example", sent.getStringExtra("webpageUrl"));
		// The thumbnail in the WeChat intent is decoded back to check its width and two sample
		// pixels, one at the centre and one near the corner.
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		Bitmap icon = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(108, icon.getWidth());
		assertEquals(0xFFFFCA28, icon.getPixel(54, 54));
		assertEquals(0xFF0D47A1, icon.getPixel(1, 1));

		tap(dialog.findViewById(R.id.iv_facebook));
		ShareToFacebookNew screen = (ShareToFacebookNew) next();
		// Opened from the dialog with no channel extra, the screen keeps channel -1, unlike the
		// screens facebook() opens.
		assertEquals(-1, screen.channel);
		View upload = screen.findViewById(R.id.btnUploadVideo);
		screen.findViewById(R.id.login_button).performClick();
		assertEquals(View.VISIBLE, upload.getVisibility());
		// In this path the upload button sends a text link to the Facebook package instead of
		// posting a video.
		tap(upload);
		Intent link = nextStarted();
		assertEquals("com.facebook.katana", link.getPackage());
		assertEquals("www.comicshare.example", link.getStringExtra(Intent.EXTRA_TEXT));
		tap(screen.findViewById(R.id.btnLogoutFacebook));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutWechatOrFacebookSaysNotSupportedAndDialogShowsOncePerDay() {
		Saysomething home = home();
		Dialog dialog = shareDialog();
		tap(dialog.findViewById(R.id.iv_wechat));
		// With neither package installed, each share button only toasts; nextStarted returning
		// null shows that nothing was launched.
		assertEquals("Does not support.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(dialog.findViewById(R.id.iv_facebook));
		assertEquals("Does not support.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		tap(dialog.findViewById(R.id.iv_close2));

		// A second visit on the same day opens a new home screen; the stored day blocks the dialog
		// until the preference is set to an earlier day.
		home();
		assertNull("not twice a day", shareDialog());
		home.getSharedPreferences("date_shareinfo", 0).edit().putString("dateshareinfo", "2000-01-01").commit();
		home();
		assertNotNull("again on another day", shareDialog());
	}

	@Test
	public void facebookUploadPostsTopVideoAndVotes() throws Exception {
		// The count is read before the post so the check below stays true whatever votes the stub
		// data already holds.
		int votes = server().votes("101");
		Files.copy(new File("stubs/server-data/content/upload/0/" + TOP_VIDEO).toPath(), video(".saysomethingserver/top", TOP_VIDEO).toPath());
		ShareToFacebookNew screen = facebook(TOP_VIDEO, 0, 1);
		tap(screen.findViewById(R.id.btnUploadVideo));
		waitForToast("Video Posted on Facebook Success.");
		waitFor("the vote", () -> screen.isFinishing());
		assertEquals(votes + 1, server().votes("101"));
	}

	@Test
	public void missingVideoFailsAndBackFinishes() {
		// No file of this name is written, so the post fails and the screen stays open until back
		// is pressed.
		ShareToFacebookNew screen = facebook("ckw1_ckw01_20240101.mp4", 1, 1);
		tap(screen.findViewById(R.id.btnUploadVideo));
		waitForToast("Video Posted on Facebook Failed.");
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedPostAllowsAnotherTry() throws Exception {
		// A zero-byte file with the expected name makes the first post fail; its contents are then
		// replaced with a real video before the retry.
		File empty = video("saysomethingserver", "ckw1_ckw01_20240101.mp4");
		empty.createNewFile();
		ShareToFacebookNew screen = facebook(empty.getName(), 1, 1);
		View upload = screen.findViewById(R.id.btnUploadVideo);
		tap(upload);
		waitForToast("Video Posted on Facebook Failed.");
		assertFalse(screen.isFinishing());

		// the upload button shows again once the user logs out and in
		Files.copy(new File("stubs/server-data/content/upload/0/" + TOP_VIDEO).toPath(), empty.toPath(), StandardCopyOption.REPLACE_EXISTING);
		View login = screen.findViewById(R.id.login_button);
		login.performClick();
		login.performClick();
		idle();
		tap(upload);
		waitForToast("Video Posted on Facebook Success.");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wechatScreenSendsTextAndClosesOnResponse() {
		installWechat();
		ShareToWechatNew screen = open(ShareToWechatNew.class, new Intent());
		LinearLayout title = (LinearLayout) screen.findViewById(R.id.ll_title);
		// The first child of ll_title sends the text share; the screen stays open until WeChat's
		// response arrives through onNewIntent.
		tap(title.getChildAt(0));
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("OK", sent.getStringExtra("text"));
		assertFalse(screen.isFinishing());
		screen.onNewIntent(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK));
		assertEquals("亲，分享成功了", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wechatResponsesShowTheirToastAndRequestsClose() {
		// -5 isn't one of the named codes, so it is expected to produce the unknown-code toast;
		// each code both toasts and closes the screen.
		int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -5};
		String[] toasts = {"取消分享", "认证失败", "errcode_unknown"};
		for (int i = 0; i < codes.length; i++) {
			Activity screen = open(ShareToWechatNew.class, new Intent().putExtra("errCode", codes[i]));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		}
		ShadowToast.reset();
		// An intent carrying only a type and no errCode closes the screen without showing any
		// toast.
		Activity screen = open(ShareToWechatNew.class, new Intent().putExtra("type", 4));
		assertTrue(screen.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}

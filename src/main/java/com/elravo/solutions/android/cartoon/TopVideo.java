/*
 * Full-screen screen that plays one ranked clip from external storage, named by the "topmp4"
 * extra, between a title image and a bottom bar. initAddViews derives a scale from the screen
 * width and places the images. initVideoview then fills the gap between them with a VideoView, so
 * it must run second. Lifecycle callbacks start playback, save the position on pause and resume
 * from it. Playback end or a tap on the bar returns to Saysomething; Back asks whether to exit the
 * app.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.math.BigDecimal;

/** 播放本单元素材视频的类 */

public class TopVideo extends Activity {

	private static final String LOG_TAG = "TopVideo";

	int screenHeight;
	int screenWidth;
	int videoWidth;
	int videoHeight;
	boolean resize = false;
	VideoView mVideoView;
	Uri mUri;
	String selectAction, mp4;
	private MediaController mMediaController;
	/**
	 * Declared final but not read anywhere in this class.
	 */
	final int number = 3;

	boolean IsRecorded;
	double scalex;
	RelativeLayout rl;
	LinearLayout ll_title;
	Activity context;
	AlertDialog.Builder builder;
	String topmp4;
	double scale, backw, backh, bottomw, bottomh, cartoonw, cartoonh,
			saysomethingw, saysomethingh, titleh;
	AnimationDrawable background;
	ImageView titleiv, saysomethingiv, bottomiv;
	boolean isVideoing;
	LinearLayout ll_share;
	
	public void initAddViews() {
		// Ratio of screen width to the design width; a screen 1.5 times the design width gives
		// 1.5, and the title height becomes 116 × 1.5 = 174 px.
		scalex = ((double) screenWidth) / Parameter.full_w;

		// 算出缩放比例
		scale = new BigDecimal(scalex).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		titleh = 116d * scale;
		cartoonw = Parameter.cartoon_w * scale;
		cartoonh = Parameter.cartoon_h * scale;
		bottomw = Parameter.bottom_bg_w * scale;
		bottomh = Parameter.bottom_bg_h * scale;
		backw = Parameter.back_w * scale;
		backh = Parameter.back_h * scale;
		// The middle area takes the full width and whatever height the title and bottom bar leave.
		saysomethingw= screenWidth;
		saysomethingh=(int)(screenHeight - titleh - bottomh);
		

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = 0;
		lp1.topMargin =0;
		titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(titleiv, lp1);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.leftMargin =0;
		// Placed directly under the title.
		lp2.topMargin = (int) titleh;
		saysomethingiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(saysomethingiv, lp2);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the parent's bottom, with a top margin of the screen height minus the bar
		// height.
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp3.leftMargin = 0;
		lp3.topMargin =(int)(screenHeight - bottomh);
		bottomiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(bottomiv, lp3);
	}
	
	
	public void initVideoview(){
		videoWidth = screenWidth;
		// Depends on titleh and bottomh from initAddViews; a 1920 px screen with a 174 px title
		// and a 200 px bar gives 1546 px.
		videoHeight = (int) (screenHeight - titleh - bottomh);
		mVideoView = new VideoView(this);
		LinearLayout.LayoutParams videoviewlp = new LinearLayout.LayoutParams(screenWidth,videoHeight);
		mVideoView.setLayoutParams(videoviewlp);
		mVideoView.invalidate();
		
		RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(screenWidth,videoHeight);
		lpv.leftMargin = 0;
		lpv.topMargin = (int) titleh;
		mVideoView.setId(111);
		rl.addView(mVideoView, lpv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		// These pixel sizes drive all of the layout arithmetic below.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		context = this;
		setContentView(R.layout.top_video);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Stays null when the activity is started without extras.
			this.topmp4 = bundle.getString("topmp4");
		}
		
		rl = (RelativeLayout) findViewById(R.id.cn_title);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		
		// for conten view 
		titleiv=new ImageView(this);
		saysomethingiv=new ImageView(this);
		bottomiv=new ImageView(this);
		
		Bitmap bgbp = Util.resizeBitmapForScreen(this,
				R.drawable.top_mp4, screenWidth);
		Bitmap  bgbp2 = Util.resizeBitmapForScreen(this,
				R.drawable.bottom_mp4, screenWidth);
		titleiv.setImageBitmap(bgbp);
		titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		bottomiv.setImageBitmap(bgbp2);
		bottomiv.setScaleType(ImageView.ScaleType.MATRIX);
		// Order matters: initVideoview reads the heights that initAddViews computes.
		initAddViews();
		initVideoview();
		mUri = Uri.parse(Util.getTopMP4PathFromSD(topmp4));
		mMediaController = new MediaController(this);
		// The controller is linked to the player, but the view is given none.
		mVideoView.setMediaController(null);
		mMediaController.setMediaPlayer(mVideoView);
		mVideoView.setVideoURI(mUri);
		mVideoView.requestFocus();
		// When the clip ends, this activity closes and Saysomething is brought up;
		// FLAG_ACTIVITY_SINGLE_TOP reuses that screen if it is already on top of the stack.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {

				finish();
				Intent intent = new Intent();
				intent.setClass(TopVideo.this,
						Saysomething.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}                            		
		});
		bottomiv.setOnTouchListener(new View.OnTouchListener (){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on the first touch; returning true consumes the rest of the gesture.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					finish();
					Intent intent = new Intent();
					intent.setClass(TopVideo.this,
							Saysomething.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				return true;
			}
		});
		// Set last so that onStart, which runs right after onCreate, starts playback.
		isVideoing=true;
		builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure to exit APP?");
		builder.setCancelable(false);
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Guards so playback is stopped only once before the process ends.
						if(isVideoing){
							isVideoing=false;
							mVideoView.stopPlayback();
						}
						TopVideo.this.finish();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// Ends the whole process after the home screen has been requested.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		
		// Resets a shared static flag each time this screen is created.
		Parameter.IS_HOME_STOP = 0;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onStart() {
		// Reloads the URI and plays from the start; onResume then seeks if a paused position was
		// saved.
		if (isVideoing) {
			mVideoView.setVideoURI(mUri);
			mVideoView.start();
		}
		super.onStart();

	}

	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * -1 means no paused position is saved.
	 */
	private int mPositionWhenPaused = -1;

	public void onPause() {
		
		if (isVideoing) {

			// Read before stopPlayback, since stopping releases the player and its position.
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			mVideoView.stopPlayback();
		}
			super.onPause();
	}

	@Override
	protected void onResume() {
		if (isVideoing) {
			if (mPositionWhenPaused >= 0) {
				// onPause's stopPlayback released the player, also when onStart did not run.
				mVideoView.setVideoURI(mUri);
				mVideoView.seekTo(mPositionWhenPaused);
				mVideoView.start();
				// Cleared so a later resume without a pause does not seek again.
				mPositionWhenPaused = -1;
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The exit prompt is shown and the key is consumed, so the prompt decides.
			builder.show();
			// Returning true keeps the system from closing the activity itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

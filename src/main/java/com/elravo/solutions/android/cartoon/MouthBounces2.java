/*
 * Shows a photo with a mouth sticker on top that the user can drag and pinch-zoom, plus a bar of
 * buttons along the bottom. A background GameThread redraws it about sixty times a second.
 * surfaceCreated loads the sticker when a mark is set and starts the thread; surfaceDestroyed
 * stops the thread and waits for it to end. Touch handling updates mouthX, mouthY and
 * mCurrentRate, and a finger lifted over a button opens another activity. After the user confirms
 * a save, SaveRecordingTask draws each mouth frame onto the background, saves each result as a PNG
 * and passes the comma-joined file names to MakeVoice.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MouthBounces2 extends SurfaceView implements SurfaceHolder.Callback {
	GameThread thread;
	int screenH;
	int screenW;
	/**
	 * The size the background is scaled to: full view width, and view height minus the bottom bar.
	 */
	int mMouthW;
	int mMouthH;
	View view;
	List<Bitmap> listMouth;
	int initialY;
	float acc;
	float dY;
	int dBgrY;
	int mouth_number;
	int zoomcount;

	long timeNow;
	long timeDelta;
	long now;

	boolean ActionMove;
	int mouthW = 0;
	int mouthH = 0;
	/**
	 * Size of the sticker as it is now scaled, used to centre it under a dragging finger; until a
	 * sticker loads it equals mouthW and mouthH.
	 */
	int mouthzoomW = 0;
	int mouthzoomH = 0;
	int saveW = 0;
	int saveH = 0;
	int backW = 0;
	int backH = 0;
	int bgrScroll;
	int bgrW, bgrH;
	int framesCount = 0;
	int framesCountAvg = 0;
	long framesTimer = 0;
	long timePrev = 0;
	long timePrevFrame = 0;
	ProgressDialog pDialog;

	/**
	 * Comma-joined names of the composited frame files, built by SaveRecordingTask and sent to
	 * MakeVoice.
	 */
	String mouthPlist = "";
	Bitmap bgr, mouth, mouthzoom, saveAsrecordingBtn, chooseCartoonBtn,
			selectAphotoBtn, backBtn, bottombg;
	int bottombgW, bottombgH;
	float x_temp01 = 0;
	float y_temp01 = 0;
	float x_temp02 = 0;
	float y_temp02 = 0;
	int saysomethingW, saysomethingH;
	int screenWidth;
	String selectAction;
	String mMarkSelected;
	int mouthX, mouthY;
	String mPhotoPath;
	float moveRight, moveRightT;
	float moveLeft, moveLeftT;
	float moveT = 0;
	float keepT = 0;
	boolean moveBottom;
	SurfaceHolder surfaceHolder;
	AlertDialog.Builder builder;
	Activity mouthcontext;
	String selectGroup;
	String selectTop;
	/**
	 * isSelected means a sticker bitmap is loaded and drawn; saveShow makes the save button
	 * visible and touchable.
	 */
	boolean isSelected, saveShow, MouthFingerMove;
	float x, y;

	/**
	 * Pinch state: mOriginalLength is the finger distance when a pinch starts, and mOldRate is the
	 * zoom rate in force before it; both combine into mCurrentRate.
	 */
	private float mCurrentLength;
	private float mOldRate = 1.0f;
	private float mCurrentRate = 1.0f;
	private float mOriginalLength;
	private boolean mIsFirst = true;

	/**
	 * A Java Thread cannot be started twice, so a new GameThread is built each time.
	 */
	public void restartThread() {
		thread = new GameThread(surfaceHolder, this);
		thread.setRunning(true);
		thread.start();
	}

	
	@Override
	// if the size of the view changes, this event is fired
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// mouthH was set to the bottom bar's height in the constructor, so the photo fills the
		// area above the bar; e.g. a 720×1280 view with a 116-pixel bar scales it to 720×1164.
		screenW = w;
		screenH = h;
		mMouthW = w;
		mMouthH = h - mouthH;
		bgr = Util.scaleBitmap(bgr, mMouthW, mMouthH);
		bgrW = bgr.getWidth();
		bgrH = bgr.getHeight();

	}

	/**
	 * Draws c at the origin and o at the current sticker position onto a new ARGB bitmap the size
	 * of c, then saves it as PNG in the private work folder on external storage. The index becomes
	 * two digits in the name, so 3 gives "ckw03_camera.png" and 12 gives "ckw12_camera.png".
	 */
	public String combineImages(Bitmap c, Bitmap o, Context con, int index) {
		Bitmap cs = null;
		int width, height = 0;
		
		width = c.getWidth();
		height = c.getHeight();
		// create a bitmap for the result 
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// create a new canvas 
		Canvas comboImage = new Canvas(cs);
		// add the first bitmap to the nex bitmap canvas
		comboImage.drawBitmap(c, 0f, 0f, null);
		// add the second bitmap to the new bitmap canvas
		comboImage.drawBitmap(o, mouthX, mouthY, null); 
		// save the new bitmap
		String filename = "ckw"+(index<10?"0"+index:index)+"_camera.png";
		try {
			String pathis = Environment.getExternalStorageDirectory()
						+ File.separator + Parameter.SAYSOMETHING_WORK_FOLDER_PRI
						+ File.separator + filename;
				OutputStream os = new FileOutputStream(pathis);
				cs.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
		} catch (IOException e) {
			// The filename is returned even after this error, so the caller cannot tell whether
			// the file was written.
			Log.e("combineImages", "problem combining images", e);
		}
		return filename;

	}

	public MouthBounces2(Activity context, Bitmap bitmap, View vV,
			int screen_w, int saysomething_w, int saysomething_h,
			String selectAction, String mMarkSelected, int mMouthX,
			int mMouthY, float mCurrentRate, String mPhotoPath,
			String selectGroup, String selectTop) {
		super(context);
		this.mouthcontext = context;
		this.saysomethingW = saysomething_w;
		this.saysomethingH = saysomething_h;
		this.screenWidth = screen_w;
		this.selectAction = selectAction;
		this.mMarkSelected =  mMarkSelected;
		this.mouthX = mMouthX;
		this.mouthY = mMouthY;
		this.mPhotoPath = mPhotoPath;
		this.selectGroup = selectGroup;
		this.selectTop = selectTop;

		this.view = vV;
		// A null photo falls back to the bundled background image.
		if(bitmap==null){
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.background);
		}else{
			bgr = bitmap;
		}
		saveAsrecordingBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.but_save_as_recording);
		saveW = saveAsrecordingBtn.getWidth();
		saveH = saveAsrecordingBtn.getHeight();
		if (this.selectGroup.equals("ckw1")) {
			chooseCartoonBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.but_cartoon1);
		} else if (this.selectGroup.equals("ckw2")) {
			chooseCartoonBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.but_cartoon2);
		} else if (this.selectGroup.equals("ckw3")) {
			chooseCartoonBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.but_cartoon3);
		} else if (this.selectGroup.equals("ckw4")) {
			// The ckw4 group's button comes from external storage; the PNG is tried first, then
			// the JPG.
			String filepath = Util.getFilePathFromSD(selectGroup
					+ File.separator + "but_cartoon4.png");
			if (filepath == null) {
				filepath = Util.getFilePathFromSD(selectGroup + File.separator
						+ "but_cartoon4.jpg");
			}
			chooseCartoonBtn = BitmapFactory.decodeFile(filepath);
		}
		if (selectAction.equals("upload")) {
			selectAphotoBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.but_select_a_photo);
		} else {
			selectAphotoBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.but_take_a_picture);
		}
		backBtn = Util.resizeBitmapForScreen(context,
				com.elravo.solutions.android.cartoon.R.drawable.back,
				screen_w);
		backW = backBtn.getWidth();
		backH = backBtn.getHeight();
		bottombg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bottom_bg_sticker);
		bottombgW = bottombg.getWidth();
		bottombgH = bottombg.getHeight();

		// register focus
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);

		// Before any zoom the sticker's working size is a fixed 165 pixels wide and as tall as the
		// bottom bar.
		mouthW = 165;
		mouthH = bottombgH;
		mouthzoomW = mouthW;
		mouthzoomH = mouthH;

		// Confirmation dialog for saving: YES starts SaveRecordingTask and NO only closes the
		// dialog.
		builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure to do it ?");
		builder.setCancelable(false);
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SaveRecordingTask ahtt = new SaveRecordingTask();
						ahtt.execute();
					}
				});
		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create();
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		 
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.ActionMove = false;
			x_temp01 = x;
			y_temp01 = y;
			break;
		case MotionEvent.ACTION_UP:
			// Keeps the finished pinch's rate as the base for the next one, and mIsFirst makes the
			// next two-finger move measure a new starting distance.
			mOldRate = mCurrentRate;
			mIsFirst = true;
			moveLeft = 0;
			moveRight = 0;
			ActionMove = false;
			moveBottom = false;
			// Hit areas match where onDraw places the buttons: back at top left, save at bottom
			// right (only while it is shown), photo at bottom left, cartoon choice centered between
			// them.
			if (y <= backH && x <= backW) {
				// Stops the drawing loop before the activity finishes so the thread does not draw
				// onto a surface that is going away.
				thread.setRunning(false);
				mouthcontext.finish();
			} else if (y >= (this.screenH - this.saveH)
					&& x >= (this.screenW - this.saveW)) {
				if (saveShow)
					builder.show();
			} else if (y >= (this.screenH - this.saveH) && x <= (this.saveW)) {
				thread.setRunning(false);
				// With no sticker loaded the next screen gets an empty mark, so surfaceCreated
				// will not try to load one.
				if(!isSelected) mMarkSelected = "";
				// In upload mode this screen stays open and waits for request 22; otherwise it
				// finishes and opens PhotoAction with status 1.
				if (selectAction.equals("upload")) {
					thread.setRunning(false);
					Intent intent = new Intent();
					intent.setClass(mouthcontext,
							com.elravo.solutions.android.cartoon.PhotoAction.class);
					intent.putExtra("selectAction", selectAction);
					intent.putExtra("selectTop", selectTop);
					intent.putExtra("mMarkSelected", mMarkSelected);
					intent.putExtra("mMouthX", mouthX);
					intent.putExtra("mMouthY", mouthY);
					intent.putExtra("mCurrentRate", mCurrentRate);
					intent.putExtra("selectGroup", selectGroup);
					mouthcontext.startActivityForResult(intent, 22);
				} else {
					thread.setRunning(false);
					mouthcontext.finish();
					Intent intent = new Intent();
					intent.setClass(mouthcontext,
							com.elravo.solutions.android.cartoon.PhotoAction.class);
					intent.putExtra("selectAction", selectAction);
					intent.putExtra("selectTop", selectTop);
					intent.putExtra("mMarkSelected", mMarkSelected);
					intent.putExtra("mMouthX", mouthX);
					intent.putExtra("mMouthY", mouthY);
					intent.putExtra("mCurrentRate", mCurrentRate);
				    intent.putExtra("selectGroup", selectGroup);
				    intent.putExtra("status", 1);
					mouthcontext.startActivity(intent);
				}

			} else if (y >= (this.screenH - this.saveH)
					&& x >= (this.saveW) + (this.screenW - this.saveW * 3) / 2
					&& x <= (this.saveW) * 2 + (this.screenW - this.saveW * 3)
							/ 2) {
				thread.setRunning(false);
				Intent intent = new Intent();

				intent.setClass(mouthcontext,
						com.elravo.solutions.android.cartoon.PhotoCartoonList.class);
				intent.putExtra("selectAction", selectAction);
				intent.putExtra("selectTop", selectTop);
				intent.putExtra("mMarkSelected", mMarkSelected);
				intent.putExtra("mMouthX", mouthX);
				intent.putExtra("mMouthY", mouthY);
				intent.putExtra("mCurrentRate", mCurrentRate);
				intent.putExtra("PhotoPath", mPhotoPath);
				intent.putExtra("selectGroup", selectGroup);
				mouthcontext.startActivityForResult(intent, 11);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2) {
				zoomcount++;
				if (zoomcount > 2) {
					zoomcount = 1;
				}
				if (mIsFirst) {
					// The first two-finger move only records the starting distance between the
					// fingers; later moves compare against it.
					mOriginalLength = (float) Math.sqrt(Math.pow(
							event.getX(0) - event.getX(1), 2)
							+ Math.pow(event.getY(0) - event.getY(1), 2));
					mIsFirst = false;
				} else {

					mCurrentLength = (float) Math.sqrt(Math.pow(
							event.getX(0) - event.getX(1), 2)
							+ Math.pow(event.getY(0) - event.getY(1), 2));

					// E.g. a previous rate of 1.2 with fingers moving from 200 to 300 pixels apart
					// gives 1.2 × 1.5 = 1.8.
					mCurrentRate = mOldRate * (mCurrentLength / mOriginalLength);
					invalidate();// 重绘
				}
				// no sticker has been loaded yet, so there is nothing to zoom
				if (mouth != null) {
					// The sticker is always rescaled from the unscaled mouth bitmap, so repeated
					// moves do not stack scaling losses.
					mouthzoom = scale(mouth, mCurrentRate, mCurrentRate, 0, 0);

					mouthzoomW = mouthzoom.getWidth();
					mouthzoomH = mouthzoom.getHeight();
				}

			} else {
				this.ActionMove = true;
				// Dragging is ignored over the button bar; otherwise the sticker is centred on the
				// finger, e.g. a finger at (400, 500) with a 210×275 sticker gives position (295,
				// 363).
				if (y < (this.screenH - this.saveH)) {
					mouthX = ((int) event.getX()) - (mouthzoomW / 2);
					mouthY = ((int) event.getY()) - (mouthzoomH / 2);
					moveBottom = false;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Loads the first mouth frame as the sticker and sets mouth_number, the number of frames the
	 * save will composite, which defaults to 6.
	 */
	public void initMouthByMark() {
		this.mouth_number = 6;
		if (com.elravo.solutions.android.cartoon.Parameter.SDCARD_NOTED != 0) {
			String selectID = mMarkSelected;
			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String dirpath = root + File.separator
					+ Parameter.SAYSOMETHING_WORK_FOLDER_PRI;
			// Keys of list.txt entries are "sticker:group"; the matching entry's eleventh
			// comma-separated field gives the frame count.
			Map<String,String> cMapTmp = Util.ReadListTxtCSVfromSD(dirpath
					+ File.separator + "list.txt","c");
			Set<String> cTmps = cMapTmp.keySet();
			for (String cTmp : cTmps) {
				String[] arrTmp = cTmp.split(":");
				String gdir = arrTmp[1];
				String cdir = arrTmp[0];
				if (cdir.equals(selectID)&&gdir.equals(selectGroup)) {
					this.mouth_number = Integer.valueOf((cMapTmp
							.get(cTmp).split(","))[10]);
				}
			}
			// For a mark X the first frame is named X0001_mouth, looked up under the group and
			// mark folders, PNG before JPG.
			String fnid = selectID
					+ "0001"
					+ "_mouth";
			String filepath = Util.getFilePathFromSD(selectGroup
					+ File.separator + selectID + File.separator + fnid+".png");
			if(filepath == null){
				filepath = Util.getFilePathFromSD(selectGroup
						+ File.separator + selectID + File.separator + fnid+".jpg");
			}
			mouth = Util.resizeBitmapToSizeFromSD(mouthcontext,
					filepath,
					Parameter.MOUTH_STICKER_WIDTH, Parameter.MOUTH_STICKER_HEIGHT);
		} else {
			String fnid = mMarkSelected + "0001"
					+ "_mouth";
			// Bundled frames are found by resource name, so the drawable must be named exactly
			// mark + "0001_mouth".
			int tmpid = getResources().getIdentifier(fnid, "drawable",
					mouthcontext.getPackageName());
			mouth = Util.resizeBitmapToSize(mouthcontext, tmpid,
					Parameter.MOUTH_STICKER_WIDTH, Parameter.MOUTH_STICKER_HEIGHT);
		}
		// Applies the zoom rate the constructor received, so a rate passed back from another
		// screen is kept.
		mouthzoom = scale(mouth, mCurrentRate, mCurrentRate, mouthX, mouthX);
		isSelected = true;
		mouthzoomW = mouthzoom.getWidth();
		mouthzoomH = mouthzoom.getHeight();

	}

	/**
	 * Drawn in layer order: background, bottom bar, sticker, the bottom buttons, then the back
	 * button on top. GameThread calls this with the canvas it locked.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgr != null)
			canvas.drawBitmap(bgr, 0, 0, null);

		canvas.drawBitmap(bottombg, 0, (this.screenH - bottombg.getHeight()),
				null);

		if (isSelected) {
			canvas.drawBitmap(mouthzoom, mouthX, mouthY, null);
		}
		canvas.drawBitmap(selectAphotoBtn, 0, (this.screenH - this.saveH), null);
		canvas.drawBitmap(chooseCartoonBtn, (this.saveW)
				+ (this.screenW - this.saveW * 3) / 2,
				(this.screenH - this.saveH), null);
		if (saveShow) {
			canvas.drawBitmap(saveAsrecordingBtn, (this.screenW - this.saveW),
					(this.screenH - this.saveH), null);
		}
		canvas.drawBitmap(backBtn, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);

		// Calling restore() to revert the changes to last save state
		canvas.restore();
	}

	/**
	 * Bitmap.createBitmap moves the transformed pixels to the origin, so the result is about width
	 * × scalex by height × scaley; e.g. 210×275 at 1.5 becomes about 315×413.
	 */
	public Bitmap scale(Bitmap mBitmap, float scalex, float scaley, float px,
			float py) {
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setScale(scalex, scaley, px, py);
		Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), matrix, true);
		return b;
	}

	class GameThread extends Thread {
		/*
		 * Stuff for refreshing the SurfaceView
		 */
		private volatile boolean run = false;
		private SurfaceHolder surfaceHolder;
		private MouthBounces2 gameView;

		public GameThread(SurfaceHolder surfaceHolder, MouthBounces2 gameView) {
			this.surfaceHolder = surfaceHolder;
			this.gameView = gameView;
		}

		public void setRunning(boolean run) {
			this.run = run;
		}

		public SurfaceHolder getSurfaceHolder() {
			return surfaceHolder;
		}

		
		@Override
		public void run() {
			while (run) {
				Canvas c = null;
				timeNow = System.currentTimeMillis();
				timeDelta = timeNow - timePrevFrame;
				// Keeps frames at least 16 ms apart (about 60 per second); e.g. if 5 ms have
				// passed since the last frame started, it sleeps 11 ms.
				if (timeDelta < 16) {
					try {
						Thread.sleep(16 - timeDelta);
					} catch (InterruptedException e) {

					}
				}
				timePrevFrame = System.currentTimeMillis();

				try {
					c = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						gameView.onDraw(c);
					}
				} finally {
					// Unlocking in finally posts the canvas even if drawing throws, so the surface
					// is not left locked.
					if (c != null)
						surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// An empty mark means no sticker has been chosen yet, so nothing is loaded and the save
		// button stays hidden.
		if(!mMarkSelected.equals("")){
			initMouthByMark();
			saveShow = true;
			isSelected = true;
		}
		// A fresh thread is made each time the surface is created, since the previous one has
		// ended in surfaceDestroyed.
		thread = new GameThread(surfaceHolder, this);
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setRunning(false);
		// Blocks until the draw loop has ended, retrying after interrupts, so nothing draws on the
		// surface after it is gone.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	private class SaveRecordingTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread; the progress dialog cannot be cancelled, so it stays until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(mouthcontext);
			pDialog.setMessage("do processing...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String filename;
			Bitmap bp;
			if (com.elravo.solutions.android.cartoon.Parameter.SDCARD_NOTED == 0) {
				for (int i = 1; i <= mouth_number; i++) {
					// The frame number is padded to four digits: 7 gives "0007" and 12 gives
					// "0012".
					String fnid = mMarkSelected + (i < 10 ? "000" + i : "00" + i)
							+ "_mouth";
					int tmpid = getResources().getIdentifier(fnid, "drawable",
							mouthcontext.getPackageName());
					bp = Util.resizeMouthBitmap(mouthcontext, tmpid,
							mCurrentRate);
					filename = combineImages(bgr, bp, mouthcontext, i);
					// For three frames the list becomes
					// "ckw01_camera.png,ckw02_camera.png,ckw03_camera.png".
					if(i==1) mouthPlist = filename;
					else mouthPlist = mouthPlist+","+filename;
				}
			} else {
				for (int i = 1; i <= mouth_number; i++) {
					String fnid = mMarkSelected + (i < 10 ? "000" + i : "00" + i)
							+ "_mouth";
					// The folder under the group is the first five characters of the frame name;
					// the PNG is tried before the JPG.
					String filepath = Util.getFilePathFromSD(selectGroup
							+ File.separator + fnid.substring(0, 5) + File.separator + fnid+".png");
					if(filepath == null){
						filepath = Util.getFilePathFromSD(selectGroup
								+ File.separator + fnid.substring(0, 5) + File.separator + fnid+".jpg");
					}
					bp = Util.resizeMouthBitmapFromSD(mouthcontext,
							filepath,
							mCurrentRate);
					filename = combineImages(bgr, bp, mouthcontext, i);
					if(i==1) mouthPlist = filename;
					else mouthPlist = mouthPlist+","+filename;
				}
			}
			// Stops the draw loop once every frame is written, since the next screen replaces this
			// one.
			thread.setRunning(false);
			return null;
		}

		/**
		 * Runs on the UI thread once all files are written and opens MakeVoice in record mode with
		 * the frame file list.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(mouthcontext, MakeVoice.class);
			intent.putExtra("selectID", mMarkSelected);
			intent.putExtra("selectAction", "record");
			intent.putExtra("selectGroup", selectGroup);
			intent.putExtra("selectTop", selectTop);
			intent.putExtra("IsRecorded", true);
			intent.putExtra("mouthPlist", mouthPlist);
			mouthcontext.startActivity(intent);
		}
	}
}

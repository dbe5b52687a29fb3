/*
 * Records microphone audio into a PCM file and animates a mouth picture by the loudness of each
 * recorded or replayed chunk; when opened to play, it shows a video in the same area instead.
 * onCreate reads the intent extras, builds the image views and their touch listeners, then calls
 * initAddViews before initmouthAssetlist, because the mouth bitmaps are scaled to the sizes
 * initAddViews computes, and initVideoview before the play branch that uses mVideoView.
 * RecordAudioTast writes fixed-size frames to the file and logs each frame's length in
 * mouthBufferList; PlayAudioTast later reads the file back frame by frame using those lengths.
 * Both tasks publish each frame's RMS level, which their onProgressUpdate passes to showMouthFrame
 * on the UI thread, and they publish -999 as an end marker. The touch handlers and the tasks share
 * the isRecording, isPlaying and isVideoing flags, and clearing a flag is how a running loop is
 * told to stop.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MakeVoice extends Activity {
    private final static String LOG_TAG = "MakeVoice";
    ImageView but_recordiv;
    ImageView but_recordingiv;
    ImageView but_playiv;
    ImageView but_shareiv;
    Bitmap but_recordbd;
    Bitmap but_stopbd;
    Bitmap but_playbd;
    Bitmap but_playingbd;
    Bitmap saysomething_endbd;
    ImageView titleiv;
    ImageView saysomethingiv;
    ImageView bottom_bgiv;
    ImageView backiv;
    /**
     * Pixel sizes of the screen parts, each being the matching Parameter base size times scale;
     * all are set in initAddViews.
     */
    double titleh;
    double cartoonw;
    double cartoonh;
    double but_recordw;
    double but_recordh;
    double bottomw;
    double bottomh;
    double backw;
    double backh;

    /**
     * Size of the mouth and video area: the full screen width by the height left between the title
     * bar and the bottom bar. Every mouth bitmap is scaled to this size.
     */
    double saysomethingw;
    double saysomethingh;

    AnimationDrawable background;

    int screenWidth;
    int screenHeight;

    RelativeLayout rl;
    LinearLayout ll_title;
    LinearLayout ll_share;
    boolean IsRecorded;

    /**
     * Intent extras read in onCreate. selectAction "record" starts ready to record and any other
     * value plays topmp4; the first five characters of selectID name the built-in mouth frames and
     * the saved video.
     */
    String selectID;
    String selectAction;
    String selectTop;
    String selectGroup;
    String mouthPlist;
    Activity context;
    boolean resize = false;
    final int number = 3;
    /**
     * scalex is screenWidth divided by Parameter.full_w, and scale is the same ratio rounded to
     * two decimals. Layout sizes use scale, while ShareDialog receives the unrounded scalex.
     */
    double scalex;
    double scale;
    boolean isRecording;
    boolean isVideoing;
    boolean isPlaying;
    /**
     * Current frame index within each loudness band's list. showMouthFrame counts each one down
     * toward 0 and restarts it from the band's last index. The values carry over between bands and
     * between recording and playback.
     */
    protected int count020;
    protected int count2050;
    protected int count50100;
    /**
     * These stay 0 until the record task's first level update sets them, so before that every band
     * starts at index 0.
     */
    protected int mouthAssetSize020;
    protected int mouthAssetSize2050;
    protected int mouthAssetSize50100;
    List<Bitmap> mouthAssetlist;
    List<Bitmap> mouthAssetlist020;
    List<Bitmap> mouthAssetlist2050;
    List<Bitmap> mouthAssetlist50100;
    /**
     * Flat frame index shown for each recorded audio frame, in order. Quiet frames keep their own
     * index, medium ones are shifted past the quiet list, and loud ones past both. The list is
     * filled only while recording and is handed to ShareDialog.
     */
    List<Integer> mouthRecordList;
    /**
     * Sample count of each frame written to the PCM file, in file order: usually 3675, or less for
     * a final frame flushed when a read returns no data. Playback reads exactly these counts back,
     * so the list must stay in step with the file.
     */
    List<Integer> mouthBufferList;
    AudioRecord audioRecord;
    PlayAudioTast playTask;
    RecordAudioTast recordTask;
    int bufferReadResult;
    int bufferSize;
    int bufferLength;
    VideoView mVideoView;
	Uri mUri;
    /**
     * Time of the last frame change for each band, so that a band moves to a new frame at most
     * once every 350 ms.
     */
    protected long curtime;
    protected long lasttime;
    protected long curtime2;
    protected long lasttime2;
    protected long curtime3;
    protected long lasttime3;
    protected int markcount1;
    protected int markcount2;
    protected int markcount3;
	private MediaController mMediaController;
	String mp4;
	/**
	 * Milliseconds from the start of recording to the last read that returned data. Because reads
	 * past 60000 ms end the recording, this is at most slightly above 60000.
	 */
	long totalminseconds;
	/**
	 * -1 means no paused video position is waiting to be restored.
	 */
	private int mPositionWhenPaused = -1;
	int videoWidth;
	int videoHeight;
	/**
	 * Sum of the mouthBufferList entries, which is the number of samples the last recording wrote
	 * to the PCM file.
	 */
	int totalMouthBufferer;
    int item_number=7;
    String topmp4;
    int channelConfiguration=AudioFormat.CHANNEL_CONFIGURATION_MONO;
    int audioEncoding=AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The record task sets this to 0, and only while it is not 1 do level updates extend
     * mouthRecordList.
     */
    int IsRecord = 0;
    protected byte[] m_in_bytes;
    protected LinkedList<byte[]> m_in_q;
	/**
	 * Loads the mouth frames into three lists by loudness band: quiet (020), medium (2050) and
	 * loud (50100). showMouthFrame picks from these by index, so each list must be non-empty.
	 */
	public void initmouthAssetlist() {
		int tmpid;
		String fnid;
		Bitmap bp;
		mouthAssetlist020=new ArrayList<Bitmap>();
		mouthAssetlist2050=new ArrayList<Bitmap>();
		mouthAssetlist50100=new ArrayList<Bitmap>();
		// Three sources, checked in this order: a comma-separated mouthPlist of files; otherwise
		// built-in drawables when Parameter.SDCARD_NOTED is 0; otherwise a frame-range entry from
		// list.txt on external storage.
		if (this.mouthPlist==null) {
		if (Parameter.SDCARD_NOTED==0) {
			// Drawable names are the first five characters of selectID plus a four-digit frame
			// number; frame 3, for example, gives that prefix followed by 0003_mouth. Frames 1–2
			// are quiet, 3–4 medium and 5–6 loud, so the two-zero form for frames of 10 and above
			// is never reached here.
			String cid=selectID.substring(0, 5);
			for (int m=1;m<=2;m++) {
				if (m<10) fnid=cid+"000"+m+"_mouth";
				else fnid=cid+"00"+m+"_mouth";
				tmpid=getResources().getIdentifier(fnid, "drawable",  getPackageName());
				bp=Util.resizeBitmapForScreen(this,tmpid,screenWidth);
				bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
				mouthAssetlist020.add(bp);
			}
			for (int m=3;m<=4;m++) {
				if (m<10) fnid=cid+"000"+m+"_mouth";
				else fnid=cid+"00"+m+"_mouth";
				tmpid=getResources().getIdentifier(fnid, "drawable",  getPackageName());
				bp=Util.resizeBitmapForScreen(this,tmpid,screenWidth);
				bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
				mouthAssetlist2050.add(bp);
			}			
			for (int m=5;m<=6;m++) {
				if (m<10) fnid=cid+"000"+m+"_mouth";
				else fnid=cid+"00"+m+"_mouth";
				tmpid=getResources().getIdentifier(fnid, "drawable",  getPackageName());
				bp=Util.resizeBitmapForScreen(this,tmpid,screenWidth);
				bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
				mouthAssetlist50100.add(bp);
			}			
		} else {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirpath=root+File.separator+".saysomethingserver";
			String filepath="";
			// Each list.txt entry is keyed "id:group", and only the entry matching selectID and
			// selectGroup is used. Value fields 5 to 10 hold inclusive first and last frame
			// numbers for the quiet, medium and loud bands, so 1,2,3,4,5,6 there would reproduce
			// the built-in layout.
			Map<String, String> cMapTmp = Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list"+".txt","c");
			for (String cTmp :  cMapTmp.keySet()) {
				String[] arrTmp=cTmp.split(":");
				String gdir=arrTmp[1];
				String cdir=arrTmp[0];
				if (cdir.equals(selectID)&&gdir.equals(selectGroup)) {
					arrTmp = cMapTmp.get(cTmp).split(",");	
					String mfile;
					int m020_0=Integer.valueOf(arrTmp[5]);
					int m020_1=Integer.valueOf(arrTmp[6]);
					int m2050_0=Integer.valueOf(arrTmp[7]);
					int m2050_1=Integer.valueOf(arrTmp[8]);
					int m50100_0=Integer.valueOf(arrTmp[9]);
					int m50100_1=Integer.valueOf(arrTmp[10]);					
					for (int m=m020_0;m<=m020_1;m++) {
						if (m<10) mfile=cdir+"000"+m+"_mouth";
						else mfile=cdir+"00"+m+"_mouth";
						// The .png file is tried first, and the .jpg only if no path comes back
						// for the .png.
						filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+mfile+".png");
						if (filepath==null) filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+mfile+".jpg");
						bp=Util.resizeBitmapForScreenFromSD(this,filepath,screenWidth);
						bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
						mouthAssetlist020.add(bp);
					}
					for (int m=m2050_0;m<=m2050_1;m++) {
						if (m<10) mfile=cdir+"000"+m+"_mouth";
						else mfile=cdir+"00"+m+"_mouth";
						filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+mfile+".png");
						if (filepath==null)filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+mfile+".jpg");
						bp=Util.resizeBitmapForScreenFromSD(this,filepath,screenWidth);
						bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
						mouthAssetlist2050.add(bp);
					}										
					for (int m=m50100_0;m<=m50100_1;m++) {
						if (m<10) mfile=cdir+"000"+m+"_mouth";
						else mfile=cdir+"00"+m+"_mouth";
						
						filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+mfile+".png");
						if (filepath==null)filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+mfile+".jpg");
						bp=Util.resizeBitmapForScreenFromSD(this,filepath,screenWidth);
						bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
						mouthAssetlist50100.add(bp);
					}														
				}
			}
		}
		} else {
			// Entries 0 and 1 become quiet frames, 2 and 3 medium, and every later entry loud. A
			// name not found as given is looked up again under the group/id folder.
			String[] tmparr=mouthPlist.split(",");
			if (tmparr==null||tmparr.length<=0) return;
			for (int i=0;i<tmparr.length;i++) {
				String filepath=Util.getFilePathFromSD(tmparr[i]);
				if (filepath==null) filepath=Util.getFilePathFromSD(selectGroup+File.separator+selectID+File.separator+tmparr[i]);
				bp=Util.resizeBitmapForScreenFromSD(this,filepath,screenWidth,Parameter.full_w);
				bp = Util.scaleBitmap(bp, (int)(saysomethingw),(int)(saysomethingh));				
				if (i<=1) mouthAssetlist020.add(bp);
				else if (i<=3) mouthAssetlist2050.add(bp);
				else mouthAssetlist50100.add(bp);
			}
		}
	}

	public void initAddViews()
    {
        // Example: a 720-pixel-wide screen with a full_w of 640 gives scalex 1.125, which rounds
        // half-up to a scale of 1.13; every base size below is multiplied by that rounded value.
        scalex = ((double) screenWidth) / Parameter.full_w;
        scale = new BigDecimal(scalex).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		// Views get fixed ids (1, 66 and 77 here, 111 for the video) because the touch handlers
		// and the tasks fetch them again with rl.findViewById.
		titleiv.setId(1);
		titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		ll_title.addView(titleiv);
		titleh=Parameter.title_h*scale;
		cartoonw=Parameter.cartoon_w*scale;
		cartoonh=Parameter.cartoon_h*scale;
		but_recordw=Parameter.but_record_w*scale;
		but_recordh=Parameter.but_record_h*scale;
		bottomw=Parameter.bottom_bg_w*scale;
		bottomh=Parameter.bottom_bg_h*scale;
		backw=Parameter.back_w*scale;
		backh=Parameter.back_h*scale;

		// saysomethingh is truncated to whole pixels before it is stored as a double.
		saysomethingw=screenWidth;
		saysomethingh=(int)(screenHeight-titleh-bottomh);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The back button sits flush with the right edge and is vertically centred in the title
		// bar.
		lp1.leftMargin = (int)(screenWidth-backw);
		lp1.topMargin = (int)((titleh-backh)/2);
		backiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(backiv, lp1); 

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
			    ViewGroup.LayoutParams.WRAP_CONTENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.leftMargin = 0;
			lp2.topMargin = (int)(titleh);
			saysomethingiv.setScaleType(ImageView.ScaleType.MATRIX);
			rl.addView(saysomethingiv, lp2); 
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp3.leftMargin = 0;
			lp3.topMargin = (int)(screenHeight-bottomh);
			bottom_bgiv.setScaleType(ImageView.ScaleType.MATRIX);
			rl.addView(bottom_bgiv, lp3); 			

		
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
			// Because saysomethingw equals screenWidth, this margin is 0 and the record button
			// starts at the left edge.
			lp4.leftMargin = (int)((screenWidth-saysomethingw)/2);
			// All three buttons use this top margin, which centres them vertically in the bottom
			// bar.
			lp4.topMargin = (int)(screenHeight-bottomh+(bottomh-but_recordh)/2);
			but_recordiv.setId(66);
			but_recordiv.setScaleType(ImageView.ScaleType.MATRIX);
			rl.addView(but_recordiv, lp4); 			

			  
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
				// The three buttons share the width with two equal gaps of (width − 3 × button)/2.
				// With a width of 720 and a button width of 200 the gap is 60, so play starts at
				// 260 and share at 520, ending exactly at 720.
				lp5.leftMargin = (int)((screenWidth-saysomethingw)/2+but_recordw+(saysomethingw-but_recordw*3)/2);
				lp5.topMargin = (int)(screenHeight-bottomh+(bottomh-but_recordh)/2);
				but_playiv.setId(77);
				but_playiv.setScaleType(ImageView.ScaleType.MATRIX);
				rl.addView(but_playiv, lp5); 			
				
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
				lp6.leftMargin = (int)((screenWidth-saysomethingw)/2+but_recordw*2+(saysomethingw-but_recordw*3)/2*2 );
				lp6.topMargin = (int)(screenHeight-bottomh+(bottomh-but_recordh)/2);
			but_shareiv.setScaleType(ImageView.ScaleType.MATRIX);
			rl.addView(but_shareiv, lp6); 
    }
	public void initVideoview() {
		// The video size is set in both modes and later passed to ShareDialog, but the view exists
		// only in play mode. The handlers use mVideoView only while isVideoing is true, and that
		// flag is set only in play mode.
		videoWidth=screenWidth;
		videoHeight=(int)(screenHeight-titleh-bottomh);
		if (selectAction.equals("play")) {
			mVideoView=new VideoView(this); 
			RelativeLayout.LayoutParams videoviewlp = new RelativeLayout.LayoutParams(screenWidth,videoHeight);
			mVideoView.setLayoutParams(videoviewlp);
			mVideoView.invalidate();
			RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(
					screenWidth, videoHeight);
			lpv.leftMargin = 0;
			lpv.topMargin = (int)(titleh);		
			// Id 111 lets the record and share handlers look the video view up again.
			mVideoView.setId(111);
			rl.addView(mVideoView, lpv); 
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both window settings come before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels; 
		screenHeight = dm.heightPixels;


		context=this;
		setContentView(R.layout.makevoice);
		
		Parameter.SAYSOMETHING_UPLOADVIDEO_CHECK = 0;
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();		
        // The extras are required in practice: selectTop and selectAction are dereferenced below
        // without a null check.
        if (bundle != null) {
            selectID = bundle.getString("selectID");
            selectAction = bundle.getString("selectAction");
            IsRecorded = bundle.getBoolean("IsRecorded");
            selectTop = bundle.getString("selectTop");
            selectGroup = bundle.getString("selectGroup");
            mouthPlist = bundle.getString("mouthPlist");
			topmp4 = bundle.getString("topmp4");
        }		
		rl = (RelativeLayout) this.findViewById(R.id.cn_title);
		ll_title = (LinearLayout) this.findViewById(R.id.ll_title);	

		titleiv = new ImageView(this);
		saysomethingiv =  new ImageView(this);		
    	but_recordiv= new ImageView(this);
    	but_recordingiv= new ImageView(this);
    	but_playiv= new ImageView(this);
    	but_shareiv= new ImageView(this);
        bottom_bgiv = new ImageView(this);
       backiv = new ImageView(this);

        // selectTop picks the title picture; any value other than the three listed gets the plain
        // title.
        if (selectTop.equals("makevoice")) {
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title_mic, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);
        } else if (selectTop.equals("photo")) {
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title_camera, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);        	
        } else if (selectTop.equals("recorded")) {
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title_example, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);        	
        } else {
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);
        }
		
        // The record and play buttons each keep two bitmaps and swap between them to show their
        // state.
        but_recordbd = Util.resizeBitmapForScreen(this, R.drawable.but_record, screenWidth);
		 but_stopbd = Util.resizeBitmapForScreen(this, R.drawable.but_stop, screenWidth);
		 
        but_recordiv.setImageBitmap(but_recordbd);		
		but_recordiv.setScaleType(ImageView.ScaleType.MATRIX);               
        but_playbd = Util.resizeBitmapForScreen(this, R.drawable.but_play, screenWidth);
        but_playingbd = Util.resizeBitmapForScreen(this, R.drawable.but_playing, screenWidth);
		but_playiv.setImageBitmap(but_playbd);	
		but_playiv.setScaleType(ImageView.ScaleType.MATRIX);	        
        but_shareiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.but_share, screenWidth));
    	but_shareiv.setScaleType(ImageView.ScaleType.MATRIX);        
        bottom_bgiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.bottom_bg, screenWidth));
        bottom_bgiv.setScaleType(ImageView.ScaleType.MATRIX);
        backiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.back, screenWidth));
        backiv.setScaleType(ImageView.ScaleType.MATRIX);
        saysomething_endbd = Util.resizeBitmapForScreen(this, R.drawable.saysomething_end, screenWidth);        
		// Only ACTION_UP acts, so one tap toggles once, and returning true consumes the whole
		// gesture.
		but_recordiv.setOnTouchListener(new View.OnTouchListener()  
        {  
            public boolean onTouch(View v, MotionEvent event)  
            {  
            	if (event.getAction() == MotionEvent.ACTION_UP)  
                {//when user finish touch
            		// Pressing record switches the activity out of play mode for good; the share
            		// handler checks this value later.
            		selectAction = "record";
            		if (isVideoing)  {           			
            			mVideoView = (VideoView) rl.findViewById(111);
            			mVideoView.setVisibility(View.INVISIBLE);
            			isVideoing = false;
                		mVideoView.stopPlayback();
            		}
            		// Clearing isPlaying is what ends a running playback loop. The icon is reset
            		// here right away rather than waiting for that task's end marker.
            		if (isPlaying) {
						but_playiv = (ImageView) rl.findViewById(77);					
						but_playiv.setImageBitmap(but_playbd);
						but_playiv.setScaleType(ImageView.ScaleType.MATRIX);
						isPlaying = false;
            		}
            		if (!isRecording) {
                    	saysomethingiv.setImageBitmap(mouthAssetlist020.get(0));
            			saysomethingiv.setVisibility(View.VISIBLE);            			

						but_recordiv = (ImageView) rl.findViewById(66);
            			but_recordiv.setImageBitmap(but_stopbd);
            			but_recordiv.setScaleType(ImageView.ScaleType.MATRIX);
            			but_playiv = (ImageView) rl.findViewById(77);
            			but_playiv.setVisibility(View.VISIBLE);
                		but_shareiv.setVisibility(View.INVISIBLE);                		
            			isRecording = true;
            			// A fresh task is created each time, because an AsyncTask instance can be
            			// executed only once.
            			recordTask = new RecordAudioTast();
           				recordTask.execute();
            		} else {
            			saysomethingiv.setImageBitmap(mouthAssetlist020.get(0));
            			saysomethingiv.setVisibility(View.VISIBLE);

						but_recordiv = (ImageView) rl.findViewById(66);
            			but_recordiv.setImageBitmap(but_recordbd);  
						but_recordiv.setScaleType(ImageView.ScaleType.MATRIX);
                		but_shareiv.setVisibility(View.VISIBLE);
            			// Clearing isRecording ends the task's read loop, after which the task
            			// stops and releases the recorder itself. stopAudioRecorder does nothing
            			// while the task is still running.
            			isRecording = false;  
            			stopAudioRecorder(); 
            		}
                }
                return true;  
            }  
        });  
		but_shareiv.setOnTouchListener(new View.OnTouchListener()  
        {  
            public boolean onTouch(View v, MotionEvent event)  
            {  
            	if (event.getAction() == MotionEvent.ACTION_UP)  
                {//when user finish touch
            		if (isVideoing)  {           			
            			mVideoView = (VideoView) rl.findViewById(111);
            			mVideoView.setVisibility (View.INVISIBLE);
                    	saysomethingiv.setImageBitmap(mouthAssetlist020.get(0));
            			saysomethingiv.setVisibility(View.VISIBLE);            			
            			isVideoing = false;
                		mVideoView.stopPlayback();
            		}
            		if (isPlaying) {
						but_playiv = (ImageView) rl.findViewById(77);					
						but_playiv.setImageBitmap(but_playbd);
						but_playiv.setScaleType(ImageView.ScaleType.MATRIX);
						isPlaying = false;
            		}
					int channel=1;
					// channel is 0 only for a play-mode video that the extras marked as recorded.
					// Recording on this screen sets selectAction to "record" and so gives 1.
					if (selectAction.equals("play")&&IsRecorded) channel=0;
					ShareDialog dialog = new ShareDialog(MakeVoice.this,screenWidth,screenHeight,scalex,channel,mp4,videoWidth,videoHeight,mouthAssetlist020,mouthAssetlist2050,mouthAssetlist50100,mouthRecordList,totalMouthBufferer,totalminseconds);
					dialog.show();
                }
                return true;  
            }  
        });  
		but_playiv.setOnTouchListener(new View.OnTouchListener()  
        {  
            public boolean onTouch(View v, MotionEvent event)  
            {  
            	if (event.getAction() == MotionEvent.ACTION_UP)  
                {
            		if (isVideoing) {
            			isVideoing = false;
                		mVideoView.stopPlayback();
            		}
            		// Recording is stopped before playback begins, so its loop ends and the PCM
            		// file gets closed.
            		if (isRecording) {
            			but_recordiv = (ImageView) rl.findViewById(66); 
            			but_recordiv.setImageBitmap(but_recordbd);
            			but_recordiv.setScaleType(ImageView.ScaleType.MATRIX);
            			isRecording = false;
            			stopAudioRecorder();
            		}
            		if (!isPlaying) {
						but_playiv = (ImageView) rl.findViewById(77);
            			
						but_playiv.setImageBitmap(but_playingbd);
						but_playiv.setScaleType(ImageView.ScaleType.MATRIX);
            			isPlaying = true;
            			// execute() queues the task on AsyncTask's default serial executor. If a
            			// record task is still finishing, playback therefore begins only after
            			// that task has closed the PCM file.
            			playTask = new PlayAudioTast();
           				playTask.execute();   
                    	saysomethingiv.setImageBitmap(mouthAssetlist020.get(0));
            			saysomethingiv.setVisibility(View.VISIBLE);
            		} else {
                    	saysomethingiv.setImageBitmap(mouthAssetlist020.get(0));
            			saysomethingiv.setVisibility(View.VISIBLE);
 						but_playiv = (ImageView) rl.findViewById(77);
            			but_playiv.setImageBitmap(but_playbd);
            			but_playiv.setScaleType(ImageView.ScaleType.MATRIX);
            			// Clearing isPlaying stops the playback loop after its current frame, and
            			// the task then sends the end marker.
            			isPlaying = false;
                		but_shareiv.setVisibility(View.VISIBLE);
            		}	
                }
                return true;  
            }  
        }); 
		backiv.setOnTouchListener(new View.OnTouchListener()  
        {  
            public boolean onTouch(View v, MotionEvent event)  
            {  
            	if (event.getAction() == MotionEvent.ACTION_UP)  
                {
            		if (isVideoing) {
            			isVideoing = false;
                		mVideoView.stopPlayback();
            		}
            		// Clearing both flags ends whichever task loop is running before the activity
            		// leaves.
            		isRecording = false;  
        			isPlaying = false;
        			stopAudioRecorder();             		
            		// Util.deleteMouthListBySticker runs only when the frames came from
            		// mouthPlist.
            		if (mouthPlist!=null) Util.deleteMouthListBySticker();
            		ScreenManager sm = ScreenManager.getScreenManager();
            		sm.popActivity(context);
            	}
                return true;  
            }  
        });        
		initAddViews();
		initmouthAssetlist();
		initVideoview();
		// Record mode shows the first quiet frame and hides share until something is recorded.
		// Play mode hides the play button and prepares topmp4, which onStart then starts.
		if (selectAction.equals("record")) {
			but_shareiv.setVisibility(View.INVISIBLE);
			saysomethingiv.setImageBitmap(mouthAssetlist020.get(0));
		} else {
			but_playiv = (ImageView) rl.findViewById(77);
			but_playiv.setVisibility(View.INVISIBLE);
			mp4=topmp4;
			mUri = Uri.parse("file://" + Util.getTopMP4PathFromSD(topmp4));
			mMediaController = new MediaController(this);
			// The controller is bound to the player but never attached to the view, so no
			// on-screen controls appear.
			mVideoView.setMediaController(null);
			mMediaController.setMediaPlayer(mVideoView);
			mVideoView.setVideoURI(mUri);
			mVideoView.requestFocus();
			
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
				}
			});
			isVideoing = true;
		}
		
		// pushActivity here pairs with the popActivity calls in both back handlers.
		ScreenManager sm = ScreenManager.getScreenManager();
		sm.pushActivity(context);				
	}

	/**
	 * Safe to call repeatedly; after the first call audioRecord is null and later calls do
	 * nothing. A running record task stops and releases the recorder itself once isRecording is
	 * false.
	 */
	public void stopAudioRecorder() {
		// recordTask is read only when audioRecord is set, and only the record task sets
		// audioRecord, so recordTask cannot be null here.
		if (audioRecord != null && recordTask.getStatus() != AsyncTask.Status.RUNNING) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

    @Override 
    public void onWindowFocusChanged(boolean hasFocus) { 
        super.onWindowFocusChanged(hasFocus); 
    } 
    @Override 
    protected void onStart() { 
    	
			// The URI is reloaded each time because onPause's stopPlayback releases the player. On
			// the first start this begins the video prepared in onCreate.
			if (isVideoing) {
				mVideoView.setVideoURI(mUri);
				mVideoView.start();
			}
        super.onStart(); 
    } 
    


	@Override 
    protected void onRestart() { 
        super.onRestart();  
    }     

	@Override
	public void onPause() {
		if (isVideoing) {
			// The position is saved before stopPlayback, which discards it.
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
 
    @Override 
    public boolean onCreateOptionsMenu(Menu menu)  {
        super.onCreateOptionsMenu(menu);
        return true;        
    }
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
             // Mirrors the on-screen back button, then still passes the key on to the default
             // handling.
             if (keyCode == KeyEvent.KEYCODE_BACK)  { 
        		if (isVideoing) {
        			isVideoing = false;
            		mVideoView.stopPlayback();
        		}
        		isRecording = false;  
    			isPlaying = false;
    			stopAudioRecorder();             		
        		if (mouthPlist!=null) Util.deleteMouthListBySticker();             	
        		ScreenManager sm = ScreenManager.getScreenManager();
        		sm.popActivity(context);        		
                } 
             return super.onKeyDown(keyCode, event);   
        }
    /**
     * vint is the frame's RMS level; vint2 is not read. Levels under 1500 use the quiet list,
     * 1500–7999 the medium list, and 8000 and above the loud list.
     */
    public void showMouthFrame(int vint,int vint2) {
		markcount1=0; markcount2=0; markcount3=0;		
		if (vint < 1500) {
			markcount1++;
			markcount2=0; markcount3=0;
			curtime = System.currentTimeMillis();
			// A counter of 0 jumps back to the band's last frame; otherwise the current frame is
			// kept, and the index steps down by one once 350 ms have passed since the last change.
			// With two frames (last index 1), the first call shows 1, later calls within 350 ms
			// show 1, the next call shows 0, and the call after that sees 0 and shows 1 again, so
			// frame 0 lasts one update.
			if (count020==0) {
				saysomethingiv.setImageBitmap(mouthAssetlist020.get(mouthAssetSize020));
				// For the quiet band, the recorded value is the list index itself.
				if (IsRecord!=1)mouthRecordList.add(mouthAssetSize020);
				lasttime=curtime;
				count020=mouthAssetSize020; 				
			} else {
				if (curtime-lasttime>=350L) {
			           count020--;
			           saysomethingiv.setImageBitmap(mouthAssetlist020.get(count020));
			           if (IsRecord!=1)mouthRecordList.add(count020);
					   lasttime=curtime;   						
				} else {
					saysomethingiv.setImageBitmap(mouthAssetlist020.get(count020));
					if (IsRecord!=1)mouthRecordList.add(count020); 					
				}
    		}   
		} else if (vint>=1500 && vint < 8000) {
			markcount1=0; 
			markcount3=0; 
			markcount2++;
			curtime2 = System.currentTimeMillis();
			if (count2050==0) {
				saysomethingiv.setImageBitmap(mouthAssetlist2050.get(mouthAssetSize2050));
				// Medium indices are shifted past the quiet list: with two quiet frames (last
				// index 1), medium frame 0 is stored as 2.
				if (IsRecord!=1)mouthRecordList.add(mouthAssetSize2050+mouthAssetSize020+1);
				lasttime2=curtime2;
				count2050=mouthAssetSize2050; 
			} else {
				if (curtime2-lasttime2>=350L) {
			           count2050--;
			           saysomethingiv.setImageBitmap(mouthAssetlist2050.get(count2050));
			           if (IsRecord!=1)mouthRecordList.add(count2050+mouthAssetSize020+1);
			           lasttime2=curtime2;
				} else {
					saysomethingiv.setImageBitmap(mouthAssetlist2050.get(count2050));
			        if (IsRecord!=1)mouthRecordList.add(count2050+mouthAssetSize020+1);
				}
    		}			
		} else if (vint>=8000) {
			markcount1=0;
			markcount2=0;
			markcount3++;
			curtime3 = System.currentTimeMillis();
			if (count50100==0) {
				saysomethingiv.setImageBitmap(mouthAssetlist50100.get(mouthAssetSize50100));
				// Loud indices are shifted past both lists. With two frames per band, loud frame 0
				// is stored as 4, so the stored values run 0–5 across the three lists.
				if (IsRecord!=1)mouthRecordList.add(mouthAssetSize50100+mouthAssetSize020+mouthAssetSize2050+2);
				lasttime3=curtime3;
				count50100=mouthAssetSize50100; 
			} else {
				if (curtime3-lasttime3>=350L) {
			           count50100--;
			           saysomethingiv.setImageBitmap(mouthAssetlist50100.get(count50100));
			           if (IsRecord!=1)mouthRecordList.add(count50100+mouthAssetSize020+mouthAssetSize2050+2);
			           lasttime3=curtime3;
				} else {
					saysomethingiv.setImageBitmap(mouthAssetlist50100.get(count50100));
			        if (IsRecord!=1)mouthRecordList.add(count50100+mouthAssetSize020+mouthAssetSize2050+2);
				}
    		}					
		}		
    } 
    /**
     * Replays the recorded PCM file through AudioTrack and drives the same mouth animation that
     * recording showed.
     */
    private class PlayAudioTast extends AsyncTask<Void, Integer, Void> {  
    @Override
        protected Void doInBackground(Void... params) {
          	// IsRecord 1 stops showMouthFrame from appending to mouthRecordList while playing
          	// back.
          	IsRecord = 1;
           markcount1=0; markcount2=0; markcount3=0;    
           lasttime=curtime=0;
           isPlaying = true;
           // bufferSize is a shared field that the record task also sets; here it serves only as
           // the AudioTrack buffer size.
           bufferSize = AudioTrack.getMinBufferSize(Parameter.Sample_Audio_RateInHz,channelConfiguration, audioEncoding);
           short[] buffer = new short[3675]; // the largest recorded frame (44100/12 samples)
           long sum=0;
           AudioTrack audioTrack = null;
           // try-with-resources closes the file both on a normal end and on failure.
           try (DataInputStream dis = new DataInputStream(
           	new BufferedInputStream(new FileInputStream(Util.getAudioFilePath("saysometing.pcm"))))) {
               audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Parameter.Sample_Audio_RateInHz,channelConfiguration, audioEncoding, bufferSize,AudioTrack.MODE_STREAM);
               audioTrack.play();
               int k,j;               
               // Each pass reads exactly one recorded frame's length, so the level and mouth band
               // match what was seen while recording. The loop also ends as soon as a button
               // clears isPlaying.
               for (k=0;isPlaying&&k<mouthBufferList.size();k++) {
            	   bufferReadResult = mouthBufferList.get(k).intValue();
            	   sum=0;
	               for (j = 0; j < bufferReadResult; j++) {
	       				// readShort reads big-endian samples, matching the writeShort calls in the
	       				// record task.
	       				buffer[j] = dis.readShort();
	       				sum += buffer[j] * buffer[j];
	               }
	               // In streaming mode, write blocks until the samples are queued, which paces the
	               // loop and its level updates to playback speed.
	               audioTrack.write(buffer, 0, bufferReadResult);	
	               // The mean square uses integer division before the square root: samples all at
	               // ±2000 give 4,000,000 and a vint of 2000, which is a medium frame.
	               double amplitude = sum / bufferReadResult;  
	              int vint = (int) Math.sqrt(amplitude);
	              publishProgress(vint,vint);
               }
               isPlaying = false;   			
      		   audioTrack.stop();
      		   audioTrack.release();
      		   publishProgress(-999,-999);
           }
           catch (Throwable t)
           {
        	   // With no recording yet, mouthBufferList is null and the loop throws. This catch
        	   // still sends the end marker, so the play button resets.
        	   Log.e("AudioTrack", "Playback Failed");
        	   t.printStackTrace();
        	   if (audioTrack != null) audioTrack.release();
        	   publishProgress(-999,-999);
           }
           return null;
    }
    
       @Override
          protected void onProgressUpdate(Integer... progress) {
    	   int vint=progress[0];
    	   // -999 is the end marker, and share reappears only if a recording exists.
    	   if (vint==-999) {
    		   	but_playiv = (ImageView) rl.findViewById(77);
    			but_playiv.setImageBitmap(but_playbd);
    			but_playiv.setScaleType(ImageView.ScaleType.MATRIX);
    			isPlaying = false;
    			if (mouthBufferList != null) but_shareiv.setVisibility(View.VISIBLE);
    	   } else {
    		   showMouthFrame(vint,0);
    	   }
       }  
    }     	   
	
    /**
     * Reads the microphone in chunks, regroups the samples into 3675-sample frames, writes each
     * frame to the PCM file and publishes its RMS level. At 44100 Hz, one frame is 1/12 s.
     */
    private class RecordAudioTast extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
        	int totalbufferReadResult;
        	int framebuffer;
        	int leftbufferReadResult;
        	int k,i;
        	short []keepbuffer;
        	int keepsize;
        	totalMouthBufferer=0;
        	// The video file name is built from the group, the first five characters of selectID
        	// and the current date string.
        	mp4 = selectGroup+"_"+selectID.substring(0, 5) +"_"+ Util.dateToString(new Date())+".mp4";
        	markcount1=0; markcount2=0; markcount3=0;   
        	lasttime=curtime=0;
    		bufferReadResult=0;
    		DataOutputStream dos = null;
        	     		
            try {
            	// New lists are created each time, so a new recording replaces the previous one's
            	// frame data, just as the PCM file at the same path is overwritten.
            	mouthRecordList = new ArrayList<Integer>();
            	mouthBufferList = new ArrayList<Integer>();
            	markcount1=0;
            	isRecording = true;
        		IsRecord = 0;            	
        		long starttime=0;
        		long updatetime=0;
        		long status=0;
                // writeShort stores each sample big-endian, and the playback task reads the
                // samples back with readShort in the same order.
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(Util.getAudioFilePath("saysometing.pcm"))));
                bufferSize = AudioRecord.getMinBufferSize(Parameter.Sample_Audio_RateInHz,
                		channelConfiguration, audioEncoding);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                		Parameter.Sample_Audio_RateInHz, channelConfiguration, audioEncoding,
                		bufferSize);
                short[] buffer = new short[bufferSize];
        		framebuffer=3675;
		        totalbufferReadResult=0; 
		        leftbufferReadResult=0;
		        bufferReadResult=0;
		        keepsize=0;
		        i=0;
		        // keepbuffer holds up to one frame of leftover samples plus one new read.
		        keepbuffer = new short[framebuffer+bufferSize];		        
                audioRecord.startRecording();
	            starttime=System.currentTimeMillis();
	            updatetime=starttime;
                // The loop runs until a button or the 60 s limit clears isRecording.
                while (isRecording) {       
                            bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
 					        if (bufferReadResult>0) {
 						        updatetime=System.currentTimeMillis();
 						          status=updatetime-starttime;
					        	   // A read that comes after 60000 ms from the start ends the
					        	   // recording instead of being stored.
					        	   if (status<=60000) { //60s
							        	   totalbufferReadResult+=bufferReadResult;
							        	// Example with 2048-sample reads: the first read gives a
							        	// total of 2048 and is kept. The second makes 4096, so one
							        	// 3675-sample frame is written and the 421 leftover
							        	// samples move to the front. The third brings the total to
							        	// 2469 and is kept again.
							        	if (totalbufferReadResult<framebuffer) {
							        		// not a full frame yet: keep collecting samples
							        		if (keepsize==0) {
							        			for (i=0,k=0;i<bufferReadResult;i++) { 
							        				keepbuffer[k]=buffer[i];
							        				k++;
							        			}
							        			keepsize=k;
							        		} else {
							        			for (i=0,k=keepsize;i<bufferReadResult;i++) {
							        				keepbuffer[k]=buffer[i];
							        				k++;							        				
							        			}
							        			keepsize=k;
							        		}
							        		continue;
							        	} else {
							        		for (i=0,k=keepsize;i<bufferReadResult;i++) {
						        				keepbuffer[k]=buffer[i];
						        				k++;							        				
						        			}
							        		// leftbufferReadResult counts the samples past the
							        		// written frame; they sit at
							        		// keepbuffer[framebuffer..total-1] until they are
							        		// moved to the front.
							        		leftbufferReadResult=totalbufferReadResult-framebuffer;
							        		keepsize=0;
                							long sum = 0;
                							for (i = 0; i < framebuffer; i++) {   
                								dos.writeShort(keepbuffer[i]);
                								sum += keepbuffer[i] * keepbuffer[i];								    
	                                }
	                                double amplitude = sum / framebuffer;  
	                                int vint2=0;
	                                int vint = (int) Math.sqrt(amplitude);
	                                // The frame length is logged before the level is published,
	                                // keeping mouthBufferList, totalMouthBufferer and the file in
	                                // step.
	                                mouthBufferList.add(framebuffer);
	                                totalMouthBufferer+=framebuffer;
	                                publishProgress(vint,vint2);
	                                if (leftbufferReadResult>0) {
	                                		for (i=framebuffer,k=0;i<totalbufferReadResult;i++) {			                                	 
		    							    keepbuffer[k]=keepbuffer[i];
		    							    k++;
	                                	}
	                                	   keepsize=k;
	                                }
							        } 
					        	   } else {
					        		   isRecording = false;	
					        	   }
							        
							        // A large read can leave more than one full frame. Frames are
							        // written here while more than a frame remains, so a remainder
							        // of exactly one frame is kept for the next read.
							        if (leftbufferReadResult>0) {
								        while (leftbufferReadResult>framebuffer) {
					                			long sum = 0;
					                			for (i = 0; i < framebuffer; i++) {   
					                				dos.writeShort(keepbuffer[i]);
					                				sum += keepbuffer[i] * keepbuffer[i];							   
					                            }
					                            double amplitude = sum / framebuffer;  
					                            int vint = (int) Math.sqrt(amplitude);
					                            int vint2=0;
					                            mouthBufferList.add(framebuffer);
					                            totalMouthBufferer+=framebuffer;					                            
					                            publishProgress(vint,vint2);
					                            leftbufferReadResult-=framebuffer;
					                            System.arraycopy(keepbuffer, framebuffer, keepbuffer, 0, leftbufferReadResult);
					                            keepsize=leftbufferReadResult;
								        }
							        }
					                // The carried remainder becomes the running total for the next
					                // read.
					                totalbufferReadResult=leftbufferReadResult;							        
							        } else { //雖是0,把剩餘的bufferReadResult補齊
							        	
							        // Full leftover frames are written first, then the rest as one
							        // shorter frame whose own length is logged, so playback reads
							        // the same count. framebuffer then keeps that shorter length
							        // for any later reads.
							        if (leftbufferReadResult>0) {
								        while (leftbufferReadResult>framebuffer) {
						              			long sum = 0;
						              			for (i = 0; i < framebuffer; i++) {   
						              				dos.writeShort(keepbuffer[i]);
						              				sum += keepbuffer[i] * keepbuffer[i];							     
						                          }
						                          double amplitude = sum / framebuffer;  
						                          int vint = (int) Math.sqrt(amplitude);
	                                               int vint2=0;
						                          mouthBufferList.add(framebuffer);
						                          totalMouthBufferer+=framebuffer;						                          
						                          publishProgress(vint,vint2);
						                          leftbufferReadResult-=framebuffer;
						                          System.arraycopy(keepbuffer, framebuffer, keepbuffer, 0, leftbufferReadResult);
								        }
								        framebuffer=leftbufferReadResult;
							        if (framebuffer>0) {
							        	long sum = 0;
							        	for (i = 0; i < framebuffer; i++) {   
							        		dos.writeShort(keepbuffer[i]);
								            sum += keepbuffer[i] * keepbuffer[i];				
	                                    }
						                double amplitude = sum / framebuffer;  
						                int vint = (int) Math.sqrt(amplitude);
	                                    int vint2=0;
							        	  mouthBufferList.add(framebuffer);
							        	  totalMouthBufferer+=framebuffer;							        	  
							        	  publishProgress(vint,vint2);
							        	}
							        }						        
							        }
                }
                // The duration runs to the last read that returned data, not to the moment the
                // loop ended.
                totalminseconds=updatetime-starttime;
                dos.close();
                // The task releases the recorder itself, because stopAudioRecorder skips it while
                // this task is running.
                if (audioRecord != null) {
                	audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                // On this end marker the UI restores the record button and shows share.
                publishProgress(-999,-999);
                return null;		                
            }catch (Throwable t){ 
            	Log.e("MakeVoice", "Recording Failed"); 
            	t.printStackTrace();	            	
            	try {
            		if (dos != null) dos.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
				if (audioRecord != null)  {
					// A recorder that could not start (no microphone permission) has nothing to stop.
					if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
					Log.v("MakeVoice", "audioRecord released");					
				}
				// The end marker restores the record button and shows share, as a stop does.
				isRecording = false;
				publishProgress(-999,-999);
            }
            return null;		            
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            int vint=progress[0];
            int vint2=progress[1];
            if (vint==-999) {
            	 but_recordiv = (ImageView) rl.findViewById(66); 
         		but_recordiv.setImageBitmap(but_recordbd);
         		but_recordiv.setScaleType(ImageView.ScaleType.MATRIX);
         		but_shareiv.setVisibility(View.VISIBLE);
            } else {
            	   // Last valid index of each band list, used by showMouthFrame as the countdown
            	   // start. Playback reuses the values set here.
            	   mouthAssetSize020=mouthAssetlist020.size()-1;
            	   mouthAssetSize2050=mouthAssetlist2050.size()-1;   
            	   mouthAssetSize50100=mouthAssetlist50100.size()-1;
            	   showMouthFrame(vint,vint2);
            }
        }
        @Override
        protected void onPostExecute(Void result) {
        }        
    }     
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    }	
}

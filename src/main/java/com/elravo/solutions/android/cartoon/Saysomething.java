/*
 * Runs the app's home screen: it scales the bundled pictures to the screen, syncs a content list
 * and zip archives from the server to external storage, and then cycles theme and banner pictures
 * taken from those files. A first visit in the process runs CheckUpdatedTask, which fetches a new
 * list and compares its version with the stored list; later visits run CheckCurrentTask, which
 * reads only the stored list. When a newer version exists and the user agrees, DownloadTask passes
 * both lists to handleList with status 1, and on success the new list replaces the old one.
 * enableFilesFromSDCard then starts SwitchThemeTask and SwitchBannerTask, which loop in the
 * background and swap bitmaps on the UI thread until switchtheme and switchbanner go false or the
 * tasks are cancelled. Parameter.IS_HOME_STOP decides whether onStop exits the whole process.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Saysomething extends Activity{
	/**
	 * Not read anywhere in this class.
	 */
	boolean resize=false;
	RelativeLayout cn_title;
	/**
	 * top_downiv and bottomiv are built in onCreate, not taken from the layout. top_cupiv and
	 * bottomiv also use their view id to record which theme or banner they are showing.
	 */
	ImageView cameraiv,bottomiv,top_downiv,top_upiv,top_leftiv,top_rightiv,top_cupiv;
	/**
	 * Index 1 holds the bundled picture or the theme 1 picture from the card, and index 2 holds
	 * the theme 2 picture. They are filled lazily and kept, so each file is decoded only once.
	 */
	Bitmap camerabp1,camerabp2,voicebp1,voicebp2;
	Bitmap top_downbp1,top_downbp2,cupbp1,cupbp2,top_upbp1,top_upbp2,top_leftbp1,top_leftbp2,top_rightbp1,top_rightbp2;
	/**
	 * bannerbpN caches the picture for banner slot N. It stays null until that slot is first
	 * shown.
	 */
	Bitmap bannerbp1,bannerbp2,bannerbp3,bannerbp4,bannerbp5,bannerbp6,bannerbp7,bannerbp8,bannerbp9,bannerbp10;
	
	Activity context;
	ImageView voiceiv;
	/**
	 * marktheme and markbanner hold the current step of the two animation loops. Each loop resets
	 * its own value to 1 when it starts.
	 */
	int screenWidth,screenHeight,marktheme,markbanner;
	/**
	 * scale is scalex rounded to two decimals. The other values are layout constants from
	 * Parameter multiplied by scale.
	 */
	double scale,scalevoicew,scalevoiceh,scaletopw,scalex;
	AlertDialog.Builder builder,builderExit,buildererror;
	String datetime;
	DownloadTask downloadTask;
	DownloadActive downloadActive;
	/**
	 * bannerList holds the link strings read from the banner entries of the list. bottomiv's click
	 * handler uses the shown banner's id minus one as the index into it.
	 */
	List<String> grouplist,personlist,bannerList,mouthlist,samplelist,activelist,bannerlist,gdownloadlist;
	Map<String, String> pdownloadmap,mdownloadmap;
	ImageView new_versioniv,share_versioniv;
	/**
	 * Reset to zero at the start of every update check.
	 */
	long downloadgroupsize,downloadpersonsize,downloadmouthsize,downloadtotalsize,downloadfullsize;
	long fileLen;
	ProgressDialog pDialog;
	
	/**
	 * Per-kind maps read from the stored list.txt, one for each of the kinds "v", "g", "c" and
	 * "b".
	 */
	Map<String, String> vMap,gMap,cMap,bMap;
	/**
	 * The same four maps, read from the freshly downloaded list.txt.tmp.
	 */
	Map<String, String> vMapTmp,gMapTmp,cMapTmp,bMapTmp;
	/**
	 * personMap maps a group directory to a comma-joined list of its item directories. sampleMap
	 * does the same, but only for items whose sample flag is 1.
	 */
	Map<String, String> personMap,sampleMap;
	
	ShareDialogLoading sdl;
	/**
	 * Read from the launching intent's extras. It stays 0 when the intent has no extras.
	 */
	int backHome;
	/**
	 * Counts the loops use: totalbanners is the size of bannerList, and totalthemes is the number
	 * of groups in personMap.
	 */
	int totalthemes,totalbanners;
    /**
     * While switchbanner or switchtheme is true, the matching background loop keeps running.
     * Setting it to false stops that loop after its current sleep.
     */
    boolean isfirstrun,switchbanner,switchtheme;
    SwitchThemeTask themeTask;
    SwitchBannerTask bannerTask;
    
    /**
     * Version numbers taken from the "v" entry of the stored list (fullversion) and of the
     * downloaded list (fullversionTmp). An update is offered only when fullversionTmp is greater
     * than fullversion and greater than 0.
     */
    int fullversion=0,fullversionTmp=0;
    /**
     * The root folder on external storage. The background part of CheckUpdatedTask assigns it, and
     * onPostExecute reads it.
     */
    String dirpath;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        
		super.onCreate(savedInstanceState);        
		// Window features have to be requested before setContentView, or the framework throws, so
		// this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The screen size in pixels sets the target width for every bitmap and the value of
		// scalex.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;	
		setContentView(R.layout.saysomething);
		context=this;
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// getExtras returns null when the intent carries no extras, so backHome keeps its default
		// of 0.
		if(bundle!=null){
			backHome=bundle.getInt("backHome");
		}
		cn_title=(RelativeLayout)findViewById(R.id.cn_title);
		
		LinearLayout top_content=(LinearLayout)findViewById(R.id.ll_top);
		LinearLayout down_content=(LinearLayout)findViewById(R.id.ll_down);
		LinearLayout ltVoicearecord=(LinearLayout)findViewById(R.id.ll_voicerecord);
		LinearLayout ll_bottom=(LinearLayout)findViewById(R.id.ll_bottom);
		
		top_upiv=(ImageView)findViewById(R.id.topup1);
		top_leftiv=(ImageView)findViewById(R.id.topleft1);
		top_rightiv=(ImageView)findViewById(R.id.topright1);
		// These two views are created in code and later appended to ll_down and ll_bottom.
		top_downiv=new ImageView(this);
		bottomiv=new ImageView(this);
		voiceiv=(ImageView)findViewById(R.id.voice1);
		cameraiv=(ImageView)findViewById(R.id.camera1);
		top_cupiv=(ImageView)findViewById(R.id.topcup1);
		new_versioniv=(ImageView)findViewById(R.id.newversion);
		share_versioniv=(ImageView)findViewById(R.id.shareversion);
		// The ratio of the screen width to a base width from Parameter. It is passed to
		// ShareDialogLoading without rounding.
		scalex=(double)screenWidth/Parameter.full_w_480;
		// BigDecimal uses the double's exact binary value, so the HALF_UP rounding to two places
		// is applied once. For example, 1.3333… becomes 1.33 and 1.335 rounds to 1.34 only if its
		// binary form is at or above 1.335.
		BigDecimal b1 = new BigDecimal(scalex);  
		scale = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//结果四舍五入保留两位小数
		// With ScaleType.MATRIX and the default identity matrix, each bitmap is drawn at its own
		// pixel size from the top-left corner, so it must be resized to the screen width before it
		// is set.
		top_upbp1=Util.resizeBitmapForScreen(this, R.drawable.top_up1,screenWidth);
		top_upiv.setImageBitmap(top_upbp1);
  		top_upiv.setScaleType(ScaleType.MATRIX);

		top_leftbp1=Util.resizeBitmapForScreen(this, R.drawable.top_mid_left1,screenWidth);
		top_leftiv.setImageBitmap(top_leftbp1);
  		top_leftiv.setScaleType(ScaleType.MATRIX);
		
		top_rightbp1=Util.resizeBitmapForScreen(this, R.drawable.top_mid_right1,screenWidth);
		top_rightiv.setImageBitmap(top_rightbp1);
  		top_rightiv.setScaleType(ScaleType.MATRIX);
  		
  		// A local variable, so cupbp1 stays null and the first theme tick loads the cup picture
  		// from the card.
  		Bitmap top_cupbp1=Util.resizeBitmapForScreen(this, R.drawable.top_cup1,screenWidth);
  		top_cupiv.setImageBitmap(top_cupbp1);
  		top_cupiv.setScaleType(ScaleType.MATRIX);
  		
  		top_downbp1=Util.resizeBitmapForScreen(this, R.drawable.top_down1,screenWidth);
  		top_downiv.setImageBitmap(top_downbp1);
		top_downiv.setScaleType(ScaleType.MATRIX);
  		down_content.addView(top_downiv);

		voicebp1=Util.resizeBitmapForScreen(this, R.drawable.voice1,screenWidth);
		voiceiv.setImageBitmap(voicebp1);
		voiceiv.setScaleType(ScaleType.MATRIX);
		
		scaletopw=Parameter.top_w*scale;
		scalevoicew=Parameter.voice_w*scale;
		scalevoiceh=Parameter.voice_h*scale;

		camerabp1=Util.resizeBitmapForScreen(this, R.drawable.camera1,screenWidth);
		cameraiv.setImageBitmap(camerabp1);
		cameraiv.setScaleType(ScaleType.MATRIX);
		
  		// The banner uses a different Util resize call from the other pictures.
  		bannerbp1=Util.resizeBitmapToScreenWidth(this, R.drawable.bottom_banner,screenWidth);
		bottomiv.setImageBitmap(bannerbp1);
		bottomiv.setScaleType(ScaleType.MATRIX);
  		ll_bottom.addView(bottomiv);

//views listener begin

  		top_cupiv.setOnTouchListener(new OnTouchListener()
		{

			// Acts on release only. The ACTION_DOWN branch does nothing, but returning true keeps
			// the gesture so that ACTION_UP arrives.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
    		  {
    		
    		  }
   		  if(event.getAction()==MotionEvent.ACTION_UP)
		      {
		    	  // Stopping both loops here, and setting IS_HOME_STOP to 1, keeps onStop from
		    	  // treating the switch to another screen as leaving the app.
		    	  switchbanner=false;
	   		      switchtheme=false;
		    	  Parameter.IS_HOME_STOP=1;
			      	Intent toListName=new Intent(); 
					toListName.setClass(Saysomething.this, TopList.class);
			    	toListName.putExtra("selectTop", "recorded"); 
			    	startActivity(toListName);
		     }
			return true;
			}			 
		 });   
  		
  		bottomiv.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
   		  // bottomiv starts with no id (View.NO_ID, -1), so taps do nothing until the banner loop
   		  // has called setId. The range check then keeps id-1 inside bannerList.
   		  if(event.getAction()==MotionEvent.ACTION_UP&&bannerList!=null&&bottomiv.getId()>0&&bottomiv.getId()<=bannerList.size())
		      {
				int id=bottomiv.getId();
		    	  Parameter.IS_HOME_STOP=1;
			      	// For example, id 3 opens bannerList.get(2) as a URI with ACTION_VIEW.
			      	Uri uri = Uri.parse(bannerList.get(id - 1));    
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
			        startActivity(intent);											
			     }
			return true;
			}			 
		 });   

  		new_versioniv.setOnTouchListener(new OnTouchListener()
  		{
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  			   if(event.getAction()==MotionEvent.ACTION_UP)
  			   {
  			    // downloadActive is created only on the first-check path in onCreate, so a check
  			    // started from this button after CheckCurrentTask needs it created here before the
  			    // background code uses it.
  			    if(downloadActive==null)
  			    {
  			     downloadActive=new DownloadActive(); 
  			    }
	     		   // A new task object is needed for each run, because an AsyncTask can be
	     		   // executed only once.
	     		   CheckUpdatedTask ck=new CheckUpdatedTask();
	     		   ck.execute();
  			  } 
  			return true;
  			}
  		});

  		share_versioniv.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		      if(event.getAction()==MotionEvent.ACTION_UP){
		    	  Parameter.IS_HOME_STOP=1;
		    	  new ShareDialogLoading(Saysomething.this,screenWidth,screenHeight,scalex).show();
		      }
   		  
			return true;
			}			 
		 });   

  		
   //views listener end      		
  		
		//check and download list file form server begin
  		if(Parameter.SAYSOMETHING_MAINLIST_CHECK==0)
  		{
  	  		// The check flag is static in Parameter, so only the first creation of this screen in
  	  		// a process goes to the network. Later creations read the stored list without a
  	  		// download.
  	  		downloadActive=new DownloadActive();
     		CheckUpdatedTask ck=new CheckUpdatedTask();
     		ck.execute();
  		}
  		else{
  			CheckCurrentTask();
  		}
  		
//		check and download list file form server end
  		
		ScreenManager sm=ScreenManager.getScreenManager();
		// Registers this activity so the exit paths can pop it from ScreenManager.
		sm.pushActivity(this);
		
  		// The result of create() is not kept. Each builder.show() later builds and shows a new
  		// dialog from this builder.
  		builder = new  AlertDialog.Builder(this); 
		builder.setTitle("Prompt");
		builder.setCancelable(false);
		// Starts the archive download for the list fetched by the last check. It depends on
		// gMapTmp and the other Tmp maps already being filled.
		builder.setPositiveButton("download", 
				new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						downloadTask=new DownloadTask();
				   		downloadTask.execute();

					}  
				} 
		);
		// Declining leaves the new-version button visible so the user can run the check again
		// later.
		builder.setNegativeButton("do not", 
				new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						new_versioniv.setVisibility(View.VISIBLE);
					} 
				} 
		) 
		.create();
		
		buildererror = new  AlertDialog.Builder(this); 
		buildererror.setTitle("Prompt");
		buildererror.setCancelable(false);
		// Runs the whole list check again after a failed check.
		buildererror.setPositiveButton("try again", 
				new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						CheckUpdatedTask ck=new CheckUpdatedTask();
			     		ck.execute();

					}  
				} 
		);
		buildererror.setNegativeButton("cancel", 
				new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						//do nothing
					} 
				} 
		) 
		.create();
		
		// The confirmation shown when the back key is pressed.
		builderExit = new  AlertDialog.Builder(context); 
		builderExit.setMessage("Are you sure to exit APP?");
		builderExit.setCancelable(false);
		
		builderExit.setPositiveButton("YES", 
				new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Stops both loops and cancels a running download before the process is
						// killed.
						switchbanner=false;
				   		switchtheme=false;
						if(downloadTask!=null&&downloadTask.getStatus()!=AsyncTask.Status.FINISHED)
						{
							downloadTask.cancel(true);
						}
				    	ScreenManager sm=ScreenManager.getScreenManager();
				    	sm.popActivity(context);
				       	// Brings up the home screen before killing the process, so the user ends
				       	// up on the launcher instead of another screen of this app.
				       	Intent i = new Intent(Intent.ACTION_MAIN);
				       	i.addCategory(Intent.CATEGORY_HOME);
				       	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				       	startActivity(i);
				       	android.os.Process.killProcess(android.os.Process.myPid());
					}  
				} 
		);
		builderExit.setNegativeButton("NO", 
				new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						//do nothing

					} 
				} 
		) 
		.create();
		
		// The share dialog appears at most once per date string from Util.getCurDateStr. It shows
		// when no date is stored yet or when the stored date differs from today's, and the new
		// date is stored before the dialog opens.
		String sharedate=readDateFromPrefer();
		
		if(sharedate!=null)
		{
			String curdate=Util.getCurDateStr();
			if(!sharedate.equals(curdate))
			{
			Parameter.IS_HOME_STOP=1;
			writeDateForPrefer(curdate);
	    	new ShareDialogLoading(Saysomething.this,screenWidth,screenHeight,scalex).show();
			}
		}
		else {
			Parameter.IS_HOME_STOP=1;
			writeDateForPrefer(Util.getCurDateStr());
	    	new ShareDialogLoading(Saysomething.this,screenWidth,screenHeight,scalex).show();
		}
  	}
	public void onVoiceButtonClicked(View v) {

		switchbanner=false;
		switchtheme=false;
		
		// Like the other navigation handlers, it marks the stop as intentional and stops both
		// loops before opening SelectItem in "makevoice" mode.
		Parameter.IS_HOME_STOP=1;
    	Intent toListName=new Intent(); 
		toListName.setClass(Saysomething.this, SelectItem.class);
    	toListName.putExtra("selectTop", "makevoice"); 
    	startActivity(toListName);
	}

	/**
	 * Same as the voice button, but it opens SelectItem in "photo" mode.
	 */
	public void onCameraButtonClicked(View v) {

		Parameter.IS_HOME_STOP=1;
		switchbanner=false;
		switchtheme=false;
		
    	Intent toListName=new Intent(); 
		toListName.setClass(Saysomething.this, SelectItem.class);	    	
    	toListName.putExtra("selectTop", "photo"); 
    	startActivity(toListName);
	}	
 	  
 		/**
 		 * The online check. onPreExecute shows a blocking progress dialog, doInBackground
 		 * downloads the list to list.txt.tmp and reads both the old and the new list, and
 		 * onPostExecute either offers the download or enables the files already stored.
 		 */
 		private class CheckUpdatedTask extends AsyncTask<String, String, String> {
            /**
             * Before starting background thread Show Progress Dialog
             * */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(Saysomething.this.context);
                pDialog.setMessage("checking files...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... args) 
            {
            	// Keeps 0 if the download call throws before returning, and becomes -2 in the
            	// catch. Only a value of exactly 1 counts as success at the end.
            	int returnstatus=0;
            	
         		Log.e("", "CheckTask doInBackground>>>OK");

         		downloadgroupsize=0;
         		downloadpersonsize=0;
         		downloadmouthsize=0;
         		downloadtotalsize=0;
         		downloadfullsize=0;

    			// Both the root folder and the zip folder under it are created when missing,
    			// before anything is downloaded into them.
    			String sdcardpaht=Environment.getExternalStorageDirectory().getAbsolutePath();    		    		

    			dirpath=sdcardpaht+File.separator+".saysomethingserver";
 				String listTxtPathTmp=Util.checkDirPathFromSD(".saysomethingserver",null,null,null);
 				if(listTxtPathTmp==null)
 				{
 				Util.newDirPathFromSD(".saysomethingserver", null,null,null,true); 
 				}
 				String listTxtPathTmpZip=Util.checkDirPathFromSD(".saysomethingserver",Parameter.SAYSOMETHING_ZIPFILES_FOLDER,null,null);
 				if(listTxtPathTmpZip==null)
 				{
 				Util.newDirPathFromSD(".saysomethingserver", Parameter.SAYSOMETHING_ZIPFILES_FOLDER,null,null,true);
 				}
 				
 				try
 				{
        			// A failed download (a negative status) removes any partial list.txt.tmp, so a
        			// half-written file is never read as the new list below.
        			returnstatus=downloadActive.downloadFileToSD("http://www.cartoonvoice.example/content/list.txt","list.txt.tmp",null,"txt");
     				if(returnstatus<0)
     				{
     				listTxtPathTmp=Util.checkDirPathFromSD(".saysomethingserver","list.txt.tmp",null,null);
     				if(listTxtPathTmp!=null)
     				{
     					Util.deleteFile(listTxtPathTmp);										
     				}
     				}
     			}
     			catch (Exception e) {
     				e.printStackTrace();
     				returnstatus=-2;//download list failed
     			}
    				
    				// The stored list is read whether or not the download worked, so fullversion
    				// reflects the files already on the card.
    				String listTxtPath=Util.checkDirPathFromSD(".saysomethingserver","list.txt",null,null);
     				
					if(listTxtPath!=null){
    				vMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","v");
    				gMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","g");
    				cMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","c");
    				bMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","b");
					}

					if(vMap!=null){
    				// A missing "v" entry counts as version 0. A value that is not a number throws
    				// NumberFormatException.
    				String vString=vMap.get("v")==null?"0":vMap.get("v");
    				fullversion=Integer.valueOf(vString);
					}

     			// The new list is parsed only when the download fully succeeded (status 1).
     			if(returnstatus==1)
     			{
     				listTxtPathTmp=Util.checkDirPathFromSD(".saysomethingserver","list.txt.tmp",null,null);
         			if(listTxtPathTmp!=null)
         			{
     				Log.e("", "listTxtPathTmp>>>OK");

        				vMapTmp=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt.tmp","v");
        				gMapTmp=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt.tmp","g");
        				cMapTmp=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt.tmp","c");
        				bMapTmp=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt.tmp","b");
         			}

     			}
         		if(vMapTmp!=null){
        				String vString=vMapTmp.get("v")!=null?vMapTmp.get("v"):"0";
        				fullversionTmp=Integer.valueOf(vString);
         		}
         		
            	// onPostExecute only needs success or failure, so the numeric status collapses to
            	// "OK" or "NO".
            	return returnstatus==1?"OK":"NO";
            }

            /**
             * After completing background task Dismiss the progress dialog
             * **/
            protected void onPostExecute(String file_url) {
            	// The progress dialog is dismissed on the UI thread, before any other dialog is
            	// shown.
            	pDialog.dismiss();

            		// For example, stored version 3 and downloaded version 4 prompts the user,
            		// while downloaded version 3, or a downloaded version of 0, falls through to
            		// the stored files.
            		if(fullversionTmp>fullversion&&fullversionTmp>0)//ok then update
            		{
	        			builder.setMessage("New figures, quickly download.");  
	        			builder.show();  
            		}
            		else
            		{
            			// With a valid stored list, handleList runs with status 0, which only
            			// rebuilds the person, sample and banner lists without downloading. After
            			// that the loops start and the leftover temp list and zip folder are
            			// removed.
            			if(fullversion>0)
            			{
            			handleList(gMap,null,cMap,null,bMap,null,0);
            			enableFilesFromSDCard();
            			Util.deleteFile(dirpath+File.separator+"list.txt.tmp");
            			Util.deleteDirectory(dirpath+File.separator+Parameter.SAYSOMETHING_ZIPFILES_FOLDER);
            			}
            			else{
            			// With no stored list, onResume will not restart the loops.
            			Parameter.SDCARD_NOTED=0;
            			}
            			// Set in both cases, so later visits use CheckCurrentTask. A failed check
            			// still shows the retry dialog.
            			Parameter.SAYSOMETHING_MAINLIST_CHECK=1;
            			if(file_url.equals("NO"))
            				buildererror.show();
            			else
            				Toast.makeText(getApplicationContext(), "nothing to update.", Toast.LENGTH_SHORT).show();  
            		}
            }
 		}
 		
 		
 		/**
 		 * The offline counterpart of CheckUpdatedTask's onPostExecute. It reads list.txt on the
 		 * calling thread and, when its version is above 0, rebuilds the lists and starts the
 		 * loops. It never uses the network.
 		 */
 		public void CheckCurrentTask(){

				String sdcardpaht=Environment.getExternalStorageDirectory().getAbsolutePath();  	    		
       			// A local dirpath, separate from the field, because the field is set only by
       			// CheckUpdatedTask.
       			String dirpath=sdcardpaht+File.separator+".saysomethingserver";
  				
  				String listTxtPath=Util.checkDirPathFromSD(".saysomethingserver","list.txt",null,null);
  	     		// When list.txt is missing, the maps keep whatever values a previous check left in
  	     		// these fields.
  	     		if(listTxtPath!=null)
  	     		{
  				vMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","v");
  				gMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","g");
  				cMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","c");
  				bMap=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","b");
  	    		}
  				if(vMap!=null){
  				fullversion=vMap.get("v")==null?0:Integer.valueOf(vMap.get("v"));
  				}

  				if(fullversion>0)
        		{
  					handleList(gMap,null,cMap,null,bMap,null,0);
  					enableFilesFromSDCard();

        			Util.deleteFile(dirpath+File.separator+"list.txt.tmp");
        			Util.deleteDirectory(dirpath+File.separator+Parameter.SAYSOMETHING_ZIPFILES_FOLDER);
        			
        		}
     			else
     			{
        			// Without a valid list, card files stay disabled, and a leftover temp list is
        			// removed.
        			Parameter.SDCARD_NOTED=0;
     				Util.deleteFile(dirpath+File.separator+"list.txt.tmp");
     			}
 			
 		}
 		
 		/**
 		 * Sets the static SDCARD_NOTED flag that onResume checks. It also makes sure the theme and
 		 * banner loops are running with counts that match the current lists.
 		 */
 		public void enableFilesFromSDCard(){
 			Parameter.SDCARD_NOTED=1;

            // switchbanner works as a guard, so calling this method twice starts the loops only
            // once. On the second call only the counts change, and the running banner loop picks
            // them up on its next cycle.
            if(!switchbanner)
            {
            	switchbanner=true;
               	switchtheme=true;
            	 // For example, two banner entries whose link fields add up to 4 strings give
            	 // totalbanners 4, so the banner loop cycles through slots 1 to 4.
            	 totalbanners=bannerList==null?0:bannerList.size();
            	 totalthemes=personMap==null?0:personMap.size();
            	themeTask=new SwitchThemeTask();
            	themeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          		bannerTask=new SwitchBannerTask();
              	bannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else{
            	totalbanners=bannerList==null?0:bannerList.size();
               	totalthemes=personMap!=null?personMap.size():0;
            }
            // Theme 1 and banner 1 start from the bundled pictures; the loops load the card's ones.
            top_upbp1=null;
            if(totalbanners>0) bannerbp1=null;
 			
 		}
 		
 		// status 1 downloads every archive newer than the current list; otherwise only the lists are rebuilt
 		public int handleList(Map<String, String> gmaptmp,Map<String, String> gmap,Map<String, String> cmaptmp,Map<String, String> cmap,Map<String, String> bmaptmp,Map<String, String> bmap,int status)
 		{
 			// Starting at 99 lets Math.min bring in each download's status. For example, with
 			// results 1 and 1 the value stays 1, but one result of -1 makes it -1. With status 0
 			// nothing is downloaded, so success returns 99.
 			int returnstatus=99;
 			// The three lists are rebuilt from scratch on every call. An exception partway through
 			// leaves them partly filled.
 			personMap=new HashMap<String, String>();
 			sampleMap=new HashMap<String, String>();
 			bannerList=new ArrayList<String>();
 			String sdcardpaht=Environment.getExternalStorageDirectory().getAbsolutePath();
 			try{
 		        // Group entries: field 2 of each comma-separated value is the version. A group's
 		        // archive is downloaded only with status 1 when its version is newer than the old
 		        // list's version, or the old list does not have the group.
 		        Iterator gentries = gmaptmp.keySet().iterator();  
 		 		int newversion1=0,oldversion1=0;
     		   while (gentries.hasNext()) 
     		   {
     				String key1 = (String) gentries.next();
 		        	   newversion1=Integer.valueOf(gmaptmp.get(key1).split(",")[2]);

 						if(status==1)
 						{
 						      // When gmap is null, oldversion1 stays 0, so every group with a
 						      // version above 0 counts as new.
 						      if(gmap!=null)
 						      {
 						       oldversion1=gmap.containsKey(key1)?Integer.valueOf(gmap.get(key1).split(",")[2]):0;

 						      }
 						      // The archive is fetched only if the target directory could be
 						      // created, that is, if the call returned a non-null path.
 						      if((newversion1>oldversion1)&&Util.newDirPathFromSD(".saysomethingserver",key1,null,null,true)!=null)
 						      { 
 						       
 						       String fileurl="http://www.cartoonvoice.example/content/"+key1+".zip";
 						       // Message 8 is handled on the UI thread and replaces the progress
 						       // dialog's text with the URL, shown with its host part shortened.
 						       Message message = new Message();  
 							     message.what = 8;  
 							     message.obj="downloading file from URL : "+fileurl.replace("http://www.cartoonvoice.example", "...");  
 							     handler.sendMessage(message);
 						       returnstatus=Math.min(returnstatus,downloadActive.downloadZip(fileurl, key1, null));
 						      } 
 						}
 		      }
 	      
     				// Any failed group download stops the item and banner stages, and the failure
     				// status is returned.
     				if(returnstatus>0)
 	     			   {
 	     						Iterator centries = cmaptmp.keySet().iterator();  
 	 	     		   		while (centries.hasNext()) {  
 	 	     		   			String key = (String)centries.next();  
 	 	     		   			// Item entries: field 2 is the version and field 4 is the sample
 	 	     		   			// flag. Fields 5 to 10 are parsed as integers too, so a value with
 	 	     		   			// fewer than 11 fields, or with text in those places, throws and
 	 	     		   			// the whole call returns -1.
 	 	     		   			String[] valuelist=cmaptmp.get(key).split(",");

 		     				    int newversion=Integer.valueOf(valuelist[2]);
 			     			    int hassample=Integer.valueOf(valuelist[4]);
 			     			 
 		     				    int largeW=Integer.valueOf(valuelist[5]);
 		     				    int largeH=Integer.valueOf(valuelist[6]);
 		     				    int largeX=Integer.valueOf(valuelist[7]);
 		     				    int largeY=Integer.valueOf(valuelist[8]);
 		     				    int centerW=Integer.valueOf(valuelist[9]);
 		     				   int centerH=Integer.valueOf(valuelist[10]);
 		     				  
 			     				   // The key has the form item:group. For example, key "c1:g1"
 			     				   // gives gdir "g1" and cdir "c1", and the archive path is
 			     				   // g1/c1.zip.
 			     				   valuelist=key.split(":");
 		     				    
 		     				    String gdir=valuelist[1];
 		     				    String cdir=valuelist[0];
 		     				    int oldversion=0;
 		     				    if(status==1)
 		        				{
 		     				    if(cmap!=null&&cmap.containsKey(key)){
 			 		     				oldversion=Integer.valueOf((cmap.get(key)).split(",")[2]);
 		     				    }

 		     	     		   if(newversion>oldversion&&Util.newDirPathFromSD(".saysomethingserver",gdir,cdir,null,true)!=null)
 		     	     		   { 
 		     	     		   String fileurl="http://www.cartoonvoice.example/content/"+gdir+"/"+cdir+".zip";
 		     	     		  Message message = new Message();  
 						     message.what = 8;  
 						     message.obj="downloading file from URL : "+fileurl.replace("http://www.cartoonvoice.example", "...");  
 						     handler.sendMessage(message);
 		     					returnstatus=Math.min(returnstatus,downloadActive.downloadZip(fileurl, gdir, cdir));		     					
 		     	     		   }

 		        				}
 		     				    
 		     				    // Groups items by group. Entries "a:g" and "b:g" give personMap g
 		     				    // = "a,b" in the order the map iterates them. Items are added with
 		     				    // status 0 as well as 1.
 		     				    if(personMap.containsKey(gdir))
 		     				    {
 		     				    	String pdirlist=personMap.get(gdir);
 		     				    	pdirlist+=","+cdir;
	     				    		personMap.put(gdir, pdirlist);
 		     				    }
 		     				    else
 		     				    {
 		     				    	personMap.put(gdir, cdir);
	     				    		
 		     				    }
 		    					// Only items with sample flag 1 go into sampleMap, grouped the
 		    					// same way.
 		    					if(hassample==1)
 		    					{
 		     				    if(sampleMap.containsKey(gdir))
 		     				    {
 		     				    	String pdirlist=sampleMap.get(gdir);
 		     				    	pdirlist+=","+cdir;
	     				    		sampleMap.put(gdir, pdirlist);
 		     				    }
 		     				    else
 		     				    {
 		     				    	sampleMap.put(gdir, cdir);
	     				    		
 		     				    }
 		    					}

 			    		}
 			      }


     				if(returnstatus>0)
 	     			{
 	     			    	Iterator bentries = bmaptmp.keySet().iterator();  
 	     		   		while (bentries.hasNext()) {  
 	     		   			String key = (String)bentries.next();  
 	     		   			String[] valuelist=bmaptmp.get(key).split(",");
 		     				    // Banner entries: field 1 is the version. Each entry whose version
 		     				    // is newer fetches the same banner.zip into the banner folder.
 		     				    int newversion=Integer.valueOf(valuelist[1]);
 			     			    
 		     				   if(status==1)
 		     	     			{
 		     	     		   int oldversion=0;
 		     	     		   if(bmap!=null&&bmap.containsKey(key)){
 		 		     				oldversion=Integer.valueOf(bmap.get(key).split(",")[1]);
 		     				   }

 		     	     		   if(newversion>oldversion&&Util.newDirPathFromSD(".saysomethingserver","banner",null,null,true)!=null)
 		     	     		   { 
 		     	     		   String fileurl="http://www.cartoonvoice.example/content/banner.zip";
 		     	     		  Message message = new Message();  
 						     message.what = 8;  
 						     message.obj="downloading file from URL : "+fileurl.replace("http://www.cartoonvoice.example", "...");  
 						     handler.sendMessage(message);
 		     					returnstatus=Math.min(returnstatus,downloadActive.downloadZip(fileurl, Parameter.SAYSOMETHING_BANNER_FOLDER, null));		     					
 		     	     		   }
 		     	     			}
 		     				   
 		     				  // Every field from index 3 onward is one link. They are added in
 		     				  // order, so banner slot N opens the Nth link collected over all
 		     				  // entries.
 		     				  for(int i=3;i<valuelist.length;i++)
 		     				  {
 		     					  bannerList.add(valuelist[i]);
 		     				  }
 		    		}	     					
 	     		   


 	     			}

 			}
 			catch (Exception e) 
 			{
 				e.printStackTrace();  
 				Log.e("", "download error : "+e.getMessage());
 		        // Any parse or download exception ends the call with -1, which callers treat as
 		        // failure.
 		        returnstatus=-1;
 			}       		      

			return returnstatus;
 		}
 		
        /**
         * Downloads the archives named in the fetched list. On success the fetched list becomes
         * the stored list, and onPostExecute enables the new files. It must run after
         * CheckUpdatedTask has filled the Tmp maps.
         */
        private class DownloadTask extends AsyncTask<String, String, String> {

            /**
             * Before starting background thread Show Progress Dialog
             * */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(Saysomething.this.context);
                pDialog.setMessage("downloading the files...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            /**
             * Downloading file in background thread
             * */
            @Override
            protected String doInBackground(String... args) {
     			// Stays 0 if anything throws before handleList returns, and the task then reports
     			// "NO".
     			int returnstatus=0;
           			try
                			{

           				// Creates a directory for each group in the new list, and the banner
           				// folder, before any archive is downloaded into them.
           				Iterator entries = gMapTmp.keySet().iterator();  
           		        while (entries.hasNext()) {  
           		        	String key = (String) entries.next();
           		        	Util.createGroupDir(key);
           		        }	
           		      Util.createGroupDir(Parameter.SAYSOMETHING_BANNER_FOLDER);
           		     String sdcardpaht=Environment.getExternalStorageDirectory().getAbsolutePath();
       			     String dirpath=sdcardpaht+File.separator+".saysomethingserver";
           			 // Status 1 compares each entry with the stored list, so only newer archives
           			 // are fetched.
           			 returnstatus=handleList(gMapTmp,gMap,cMapTmp,cMap,bMapTmp,bMap,1);
           			if(returnstatus>0)
           			{
           			  	Message message = new Message();  
    				      message.what = 8;  
    				      message.obj="download is complete";  
    				      handler.sendMessage(message);
           			// list.txt is replaced only after every download succeeded. Otherwise the
           			// stored list keeps its old versions, and the next check offers the update
           			// again.
           			Util.deleteFile(dirpath+File.separator+"list.txt");
           			Util.renameFile((dirpath+File.separator+"list.txt.tmp"), (dirpath+File.separator+"list.txt"));

           			 }
           			 else
           			 {
           			  	Message message = new Message();  
   				      message.what = 8;  
   				      message.obj="download failed";  
   				      handler.sendMessage(message);
           			 }
           			// Runs on both outcomes, so every new check starts by fetching a fresh list.
           			Util.deleteFile(dirpath+File.separator+"list.txt.tmp");
         				
     			}
     			catch (Exception e) {
     					e.printStackTrace();
     			}
     		
           			return returnstatus>0?"OK":"NO";
            }

            /**
             * After completing background task Dismiss the progress dialog
             * **/
            protected void onPostExecute(String file_url) {
            	pDialog.dismiss();
            	// On failure, nothing is enabled and the check flag stays as it was, so the next
            	// visit checks online again.
            	if(file_url.equals("OK"))
            	{
            		enableFilesFromSDCard();
            		Parameter.SAYSOMETHING_MAINLIST_CHECK=1;
            	}
	
            }
        }
        
        
      //banner animation begin
        
 	private class SwitchThemeTask extends AsyncTask<Void, Integer, Void> { 
         /**
          * Switches the top theme every 3 seconds. The background loop only counts and sleeps, and
          * the bitmaps are loaded and set in onProgressUpdate on the UI thread. cancel(true)
          * interrupts the sleep, and the following isCancelled check ends the loop.
          */
         @Override 
         protected Void doInBackground(Void... params) { 
      
         //第几张图片
        	 marktheme=1;
        	 // switchtheme is read again on each pass, so clearing it stops the loop within one
        	 // sleep.
        	 while(switchtheme&&!isCancelled())
        	 {
        	 
		           // marktheme runs 1, 2, 1, 2…, so the two themes alternate every 3 seconds.
		           if(marktheme>2)
		           {
		           	marktheme=1;
		           }

		            switch(marktheme)
		            { 
		           	case 1:
		           		publishProgress(1);
		           		break;
		           	case 2:
		           		publishProgress(2);
		           		break;
		           	case 3:
		           		publishProgress(3);
		           		break;
		           	case 4:
		           		publishProgress(4);
		           		break;
		           	default:
		           		break;
		            } 


             //休息3秒 
             try { 
            	 // An interruption is logged and the loop goes on to its condition, where a
            	 // cancelled task stops.
            	 Thread.sleep(3000); 
             } catch (InterruptedException e) { 
                 e.printStackTrace(); 
             } 

             //切换到下一张图片 
             marktheme++; 
        
        	 }
         return null; 
         } 
      
         @Override 
         protected void onPostExecute(Void result) { 
      
         } 
      
         @Override 
         protected void onProgressUpdate(Integer... progress) { 

        	 // Each theme reads its pictures from folder "ckw1" or "ckw2" on the card, trying .jpg
        	 // before .png. A picture is decoded only while its cache field is null.
        	 switch(progress[0])
             { 
      
             case 1: 
            	
             if(cupbp1==null)
             {
             String filename="cup1";
         	 String filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
         	 if(filepath==null)
         	 {
         		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
         	 }
             cupbp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
             }
             
             // top_upbp1 acts as the marker for the whole top set. When enableFilesFromSDCard
             // clears it, all four top parts are reloaded from the card together.
             if(top_upbp1==null){
            	 
 				String filename="top_up1";
 				String filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
             	 if(filepath==null)
             	 {
             		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
             	 }
             	top_upbp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
             	
 				filename="top_mid_left1";
 				filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
             	 if(filepath==null)
             	 {
             		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
             	 }
             	top_leftbp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);


 				filename="top_mid_right1";
 				filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
             	 if(filepath==null)
             	 {
             		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
             	 }
             	top_rightbp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
 
 				filename="top_down1";
 				filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
             	 if(filepath==null)
             	 {
             		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
             	 }
             	top_downbp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
         	 }
             if(voicebp1==null)
             {
             String filename="voice1";
         	 String filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
         	 if(filepath==null)
         	 {
         		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
         	 }
       		voicebp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
             }
             
             if(camerabp1==null)
             {
            	 String filename="camera1";
          	 String filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".jpg");
          	 if(filepath==null)
          	 {
          		 filepath=Util.getFilePathFromSD("ckw1"+File.separator+filename+".png");
          	 }
             camerabp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
             }
             // All five top views are updated together so the theme changes at once.
             top_upiv.setImageBitmap(top_upbp1);
             top_leftiv.setImageBitmap(top_leftbp1);
             top_rightiv.setImageBitmap(top_rightbp1);
             top_downiv.setImageBitmap(top_downbp1);
             top_cupiv.setImageBitmap(cupbp1);
             // The id records the theme on show.
             top_cupiv.setId(1);
 		    break;
 		    
             case 2: 

            if(cupbp2==null)
            {
            String filename="cup2";
        	 String filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
        	 if(filepath==null)
        	 {
        		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
        	 }
            cupbp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
            }
              
            if(top_upbp2==null){
           	 
				String filename="top_up2";
				String filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
            	 if(filepath==null)
            	 {
            		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
            	 }
            	top_upbp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
            	
				filename="top_mid_left2";
				filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
            	 if(filepath==null)
            	 {
            		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
            	 }
            	top_leftbp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);


				filename="top_mid_right2";
				filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
            	 if(filepath==null)
            	 {
            		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
            	 }
            	top_rightbp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);

				filename="top_down2";
				filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
            	 if(filepath==null)
            	 {
            		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
            	 }
            	top_downbp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
        	 }
            if(voicebp2==null)
            {
            String filename="voice2";
        	 String filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
        	 if(filepath==null)
        	 {
        		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
        	 }
      		voicebp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
            }
            
            if(camerabp2==null)
            {
           	 String filename="camera2";
         	 String filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".jpg");
         	 if(filepath==null)
         	 {
         		 filepath=Util.getFilePathFromSD("ckw2"+File.separator+filename+".png");
         	 }
            camerabp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
            }
            top_upiv.setImageBitmap(top_upbp2);
            top_leftiv.setImageBitmap(top_leftbp2);
            top_rightiv.setImageBitmap(top_rightbp2);
            top_downiv.setImageBitmap(top_downbp2);
            top_cupiv.setImageBitmap(cupbp2);
            top_cupiv.setId(2);
		    break;
	 
             } 
         } 
     } 
 	
 	/**
 	 * Cycles the bottom banner through slots 1 to totalbanners every 3 seconds, on the same plan
 	 * as SwitchThemeTask. The background loop counts and sleeps, and onProgressUpdate loads and
 	 * shows each slot's picture on the UI thread.
 	 */
 	private class SwitchBannerTask extends AsyncTask<Void, Integer, Void> { 
        @Override 
        protected Void doInBackground(Void... params) { 
     
        //第几张图片
       	 markbanner=1;
       	 while(switchbanner&&!isCancelled())
       	 {

       	 
	           // totalbanners is read again on each pass. For example, with 3 banners the slots go
	           // 1, 2, 3, 1…
	           if(markbanner>totalbanners)
	           {
	          	 markbanner=1;
	           }

	            switch(markbanner)
	            { 
	          	case 1:
	          		publishProgress(1);
	          		break;
	          	case 2:
	          		publishProgress(2);
	          		break;
	          	case 3:
	          		publishProgress(3);
	          		break;
	          	case 4:
	          		publishProgress(4);
	          		break;
	          	case 5:
	          		publishProgress(5);
	          		break;
	          	case 6:
	          		publishProgress(6);
	          		break;
	          	case 7:
	          		publishProgress(7);
	          		break;
	          	case 8:
	          		publishProgress(8);
	          		break;
	          	case 9:
	          		publishProgress(9);
	          		break;
	          	// Every slot above 9 is published as 10, so banner 10 stands in for all of them.
	          	default:
	          		publishProgress(10);
	          		break;
	            } 


            //休息3秒 
            try { 
           	 Thread.sleep(3000); 
            } catch (InterruptedException e) { 
                e.printStackTrace(); 
            } 

            //切换到下一张图片 
            markbanner++; 
       
       	 }
        return null; 
        } 
     
        @Override 
        protected void onPostExecute(Void result) { 
     
        } 
     
        @Override 
        protected void onProgressUpdate(Integer... progress) { 

       	 // A local copy of the published slot, separate from the loop's field.
       	 int markbanner=progress[0];
       	 switch(markbanner)
            { 
     
            case 1: 
           	
            // Each slot loads bottom_banner_NN from the banner folder, trying .jpg before .png,
            // and keeps it in its own field for later cycles.
            if(bannerbp1==null)
            {
            String filename="bottom_banner_01";
     	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
     	 if(filepath==null)
     	 {
     		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
     	 }
         bannerbp1=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
            }
            
            bottomiv.setImageBitmap(bannerbp1);
            // The id equals the slot number, so a tap on the banner opens bannerList.get(slot-1).
            // For example, slot 2 opens the second link.
            bottomiv.setId(1);
             
           break; 
          
            case 2: 
              if(bannerbp2==null)
              {
            	String filename="bottom_banner_02";
              	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
              	 if(filepath==null)
              	 {
              		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
              	 }
                  bannerbp2=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
              }
              
              bottomiv.setImageBitmap(bannerbp2);
              bottomiv.setId(2);
              
                break;  
           case 3: 
             if(bannerbp3==null)
             {
           	 String filename="bottom_banner_03";
           	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
           	 if(filepath==null)
           	 {
           		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
           	 }              	
                 bannerbp3=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
             }
             
            bottomiv.setImageBitmap(bannerbp3);
            bottomiv.setId(3);
              
                 break;             
           case 4: 
               if(bannerbp4==null)
               {
              	String filename="bottom_banner_04";
              	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
              	 if(filepath==null)
              	 {
              		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
              	 }                 	
                   bannerbp4=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
               }
               
               bottomiv.setImageBitmap(bannerbp4);
               bottomiv.setId(4);
                 
              break;             
            case 5: 
              if(bannerbp5==null)
              {
            	 String filename="bottom_banner_05";
            	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
            	 if(filepath==null)
            	 {
            		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
            	 }             	
                  bannerbp5=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
              }
              
              
              bottomiv.setImageBitmap(bannerbp5);
              bottomiv.setId(5);
                
                break;  
           case 6: 
              if(bannerbp6==null)
              {
             	String filename="bottom_banner_06";
             	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
             	 if(filepath==null)
             	 {
             		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
             	 }                 	
                  bannerbp6=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
              }
              
              
              bottomiv.setImageBitmap(bannerbp6);
              bottomiv.setId(6);
                
               break;             
           case 7: 
               if(bannerbp7==null)
               {
              	 String filename="bottom_banner_07";
              	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
              	 if(filepath==null)
              	 {
              		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
              	 }
                   bannerbp7=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
               }
               
               bottomiv.setImageBitmap(bannerbp7);
               bottomiv.setId(7);
                 
              break; 
            case 8: 
               if(bannerbp8==null)
               {
              	 String filename="bottom_banner_08";
              	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
              	 if(filepath==null)
              	 {
              		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
              	 }
                   bannerbp8=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
               }
               
               bottomiv.setImageBitmap(bannerbp8);
               bottomiv.setId(8);
                 
              break; 
           case 9: 
              if(bannerbp9==null)
              {
             	 String filename="bottom_banner_09";
             	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
             	 if(filepath==null)
             	 {
             		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
             	 }
             	 bannerbp9=Util.resizeBitmapForScreenFromSD(Saysomething.this.context,filepath,screenWidth);
              }
              
              bottomiv.setImageBitmap(bannerbp9);
              bottomiv.setId(9);
                
             break; 
           // Slot 10 and any value above it show bottom_banner_10 and set id 10.
           default: 
               if(bannerbp10==null)
               {
              	String filename="bottom_banner_10";
              	 String filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".jpg");
              	 if(filepath==null)
              	 {
              		 filepath=Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER+File.separator+filename+".png");
              	 }               	
                   bannerbp10=Util.resizeBitmapForScreenFromSD(Saysomething.this.context, filepath,screenWidth);
               }
               
               bottomiv.setImageBitmap(bannerbp10);
               bottomiv.setId(10);
                 
               break; 
               
 		}
            
       } 
    } 
 	
 	
        @Override    
 		public void onWindowFocusChanged(boolean hasFocus) {    
 		      super.onWindowFocusChanged(hasFocus);    
 		}  
		@Override
		protected void onStart() {    	
			super.onStart();   		    		
		}   

		@Override    
		public void onPause() {    	
			super.onPause();    
		}   

		@Override    
		protected void onRestart() {    	
			super.onRestart();    
		}   
		@Override    
		protected void onResume() {
			super.onResume();

            // Restarts whichever loop onStop or a navigation handler stopped, but only after card
            // files were enabled. Each flag is set before its task starts, so the guard works even
            // if this runs again.
            if(!switchbanner&&Parameter.SDCARD_NOTED==1)
            {
            	switchbanner=true;
	      		bannerTask=new SwitchBannerTask();
	         	bannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);            	}
           if(!switchtheme&&Parameter.SDCARD_NOTED==1)
           {
           	switchtheme=true;
	        themeTask=new SwitchThemeTask();
	        themeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
           }

		}   

		@Override    
		protected void onStop() {
			super.onStop();
			// Clearing the flags ends both loops and stops later calls from assuming they are
			// still running.
			switchbanner=false;
	   		switchtheme=false;
			// onResume starts new loops; the old ones end now, not after their sleep.
			if(bannerTask!=null) bannerTask.cancel(true);
			if(themeTask!=null) themeTask.cancel(true);
			if(downloadTask!=null&&downloadTask.getStatus()!=AsyncTask.Status.FINISHED)
			{
				downloadTask.cancel(true);
			}
			// A stop with IS_HOME_STOP still at 0 is treated as leaving the app. The activity is
			// popped, the home screen shown and the process killed, just like the exit dialog's
			// YES.
			if(Parameter.IS_HOME_STOP==0)
			{
		    	ScreenManager sm=ScreenManager.getScreenManager();
		    	sm.popActivity(context);
		       	Intent i = new Intent(Intent.ACTION_MAIN);   
		       	i.addCategory(Intent.CATEGORY_HOME);   
		       	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       	startActivity(i);
		       	android.os.Process.killProcess(android.os.Process.myPid());
		
			}
		}   

		/**
		 * Stops the loops and cancels an unfinished download when the activity is destroyed.
		 */
		@Override    
		protected void onDestroy() {    	
			super.onDestroy();    
			switchbanner=false;
	   		switchtheme=false;
			if(downloadTask!=null&&downloadTask.getStatus()!=AsyncTask.Status.FINISHED)
			{
				downloadTask.cancel(true);
			}
		}   
		/**
		 * Returning true without adding items gives an empty options menu.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return true;
		}


        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
          switch (keyCode)
          {
            // Back asks for exit confirmation instead of finishing the activity. Other keys get
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
              {
                builderExit.show();
                return true;
              }
            default:
              break;
          }
          return super.onKeyDown(keyCode, event);
        }
        
        /**
         * Returns the last stored share date, or null when none is stored yet or reading fails.
         * onCreate treats null as a first run.
         */
        public String readDateFromPrefer(){
        	String configDate=null;
		        	try {
						SharedPreferences userInfo = getSharedPreferences("date_shareinfo", MODE_PRIVATE);
					  if(userInfo.contains("dateshareinfo")){
						  configDate=userInfo.getString("dateshareinfo", null);
					  }
					} 
		        	catch (Exception e) {
						e.printStackTrace();
					} 
		    return configDate;	
	     }
		    
	     /**
	      * commit writes at once, so the date is saved before the share dialog opens. It returns
	      * the stored string, or null if writing threw.
	      */
	     public String writeDateForPrefer(String configStr){
		    	String rtnresult;
		    	try {

					SharedPreferences userInfo = getSharedPreferences("date_shareinfo", MODE_PRIVATE);
					userInfo.edit().putString("dateshareinfo", configStr).commit();

					rtnresult=configStr;
					} 
		    	catch (Exception e) {
					e.printStackTrace();
					rtnresult=null;
				} 
			  return rtnresult;	
	     }		    
    	  
     	  /**
     	   * Created along with the activity on the main thread, so messages sent from background
     	   * tasks are handled on the UI thread.
     	   */
     	  private Handler handler = new Handler() {  
    		    @Override  
    		    public void handleMessage(Message msg) {  
    		     switch (msg.what) {  
    		     // Keeps the total length from the message's bundle for the completion check in
    		     // case 1.
    		     case 0:  
    		      Bundle temp = msg.getData();  
    		      fileLen = temp.getLong("fileLen");  
    		      Log.e("", "fileLen>>>>>>>>>>>>>>>>"+fileLen);
    		      break;  
    		     case 1:  
    		      Long done = msg.getData().getLong("done");  
    		      // Both values are compared as Long objects, and the toast shows only when the
    		      // reported byte count equals the stored length.
    		      if (done.equals(fileLen)) {  
    		       Toast.makeText(getApplicationContext(), " 下载完成", Toast.LENGTH_SHORT).show();  
    		     }  
    		      break;  
    		      
    		     // Replaces the progress dialog's text. It expects pDialog to be showing, as it is
    		     // while a task's background part runs.
    		     case 8:  
    		    	 pDialog.setMessage(msg.obj.toString());
    		      break;  

    		     }  
    		    }  
    		   };  

}

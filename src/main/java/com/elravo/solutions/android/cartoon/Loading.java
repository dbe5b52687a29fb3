/*
 * A splash screen that animates the text "Loading" while a background task prepares the top video,
 * then opens the next activity. The counting task posts numbers 1 to 7 to a UI handler until
 * IsCounting is cleared. The loading task decides from a stored timestamp whether to refresh:
 * copying bundled sample videos, downloading a new top.txt list as a temp file and comparing
 * version numbers. It then picks a video name, downloads the video if it is missing, and swaps in
 * the newer list. onPostExecute opens TopVideo with the chosen name, or Saysomething when there is
 * none.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Loading extends Activity {
 
	
	/**
	 * The exit confirmation dialog is built once in onCreate and shown by the Back key.
	 */
	AlertDialog.Builder builder;
	private static final String LOG_TAG = "MakeVoice";	
	Activity context;	
	String loadingTxt;
	/**
	 * Set true in onResume, and cleared by Back, by the exit button and by onPostExecute. The
	 * counter loop runs only while it is true.
	 */
	boolean IsCounting;
	/**
	 * The name of the chosen top video, or null. It is the loading task's result and decides which
	 * activity comes next.
	 */
	String mp4;
	DownloadActive downloadActive;
	
	/**
	 * Created on the UI thread, so messages sent from the counter's worker thread update the
	 * TextView safely there. A message value n shows the first n letters of "Loading".
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {           
            switch (msg.what) {
                    case 1: 
                    	 loadingiv.setText("L");
                    	 break;
                    case 2:
                    	 loadingiv.setText("Lo");
                    	 break;
                    case 3: 
                    	 loadingiv.setText("Loa");
                    	 break;
                    case 4:
                    	 loadingiv.setText("Load");
                    	 break;
                    case 5:
                    	 loadingiv.setText("Loadi");
                    	 break;
                    case 6:
                    	 loadingiv.setText("Loadin");
                    	 break;
                    case 7:
                    	 loadingiv.setText("Loading");
                      	 break;
                      
                  
            }
        }

    };
	
    TextView loadingiv;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loading);
		
		context = this;
		
		loadingiv = (TextView)findViewById(R.id.tv_loading);
		
		builder = new AlertDialog.Builder(this.context);

		builder.setMessage("Are you sure to exit APP?");

		builder.setCancelable(false);

		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// YES stops the counter, finishes the activity, sends the user to the home
						// screen and then kills the process.
						IsCounting = false;
						
						finish();
						
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					
					}
		}).setNegativeButton("NO",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create();
		
		Parameter.IS_HOME_STOP = 0;
	}

	/**
	 * Copies until read returns -1 and closes neither stream; the caller's try-with-resources
	 * closes both.
	 */
	public void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	/**
	 * Returns null when the key is absent or the read throws; the loading task treats null as a
	 * first run.
	 */
	public String readDatetimeFromPrefer() {
		
		String datetimeStr = null;
		
		try{
			SharedPreferences mySharedPreferences = getSharedPreferences("datetime_info",Activity.MODE_PRIVATE);

			if(mySharedPreferences.contains("datetimeinfo"))
				datetimeStr = mySharedPreferences.getString("datetimeinfo", null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return datetimeStr;
	}
	/**
	 * Returns the given string once commit has written it synchronously, or null if an exception
	 * occurs.
	 */
	public String writeDatetimeForPrefer(String datetimeStr) {
		try {
			SharedPreferences mySharedPreferences = getSharedPreferences("datetime_info",Activity.MODE_PRIVATE);
			
			mySharedPreferences.edit().putString("datetimeinfo", datetimeStr).commit();

		} catch (Exception e) {
			e.printStackTrace();
			datetimeStr = null;
		}
		
		return datetimeStr;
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
	protected void onRestart() {
		
		super.onRestart();	
	}
	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume(){
		
		super.onResume();
		
		// The guard stops a repeated onResume from starting a second pair of tasks while the first
		// pair is still running.
		if(!IsCounting) {	
			
			 IsCounting = true;
				
		     CountingTast counttask = new CountingTast();
			 // The thread pool executor lets the counter run beside the loading task instead of
			 // queuing behind it on the default serial executor.
			 counttask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 
			 LoadingTast loadingtask = new LoadingTast();
			 loadingtask.execute();
		}
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Deletes a video or image that DownloadActive marked as unfinished, looking for it in the
		// top folder.
		if(Parameter.IS_NOTCOMPLETED_FILE != null){
			
			String mp4path = Util.checkDirPathFromSD(".saysomethingserver",Parameter.SAYSOMETHING_TOP_FOLDER,Parameter.IS_NOTCOMPLETED_FILE,null);
            
			if(mp4path != null)
			  Util.deleteFile(mp4path);
        }
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
	
		return true; 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed: the counter stops and the dialog appears. Choosing NO does not restart
		// the counter.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			IsCounting = false;
				
		    builder.show();
		    return true;
		}
			
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Every 500 ms the count advances and wraps from 8 back to 1 (7 → 8 → 1), so the text cycles
	 * every 3.5 seconds.
	 */
	private class CountingTast extends AsyncTask<String, String, String> {
		
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
		@SuppressWarnings("unchecked")
		protected String doInBackground(String... params) {
			
			int count = 0;
			
			while(IsCounting){
				
				try {
					Thread.sleep(500);
				
					count ++;
				
					if(count > 7) count = 1;
				 
					mHandler.sendEmptyMessage(count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
	}
	
	private class LoadingTast extends AsyncTask<String, String, String>{
		
		boolean firstRun;
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
		@SuppressWarnings("unchecked")
		protected String doInBackground(String... params) {
			
			
			// firstRun becomes true only when no timestamp has been stored yet.
			firstRun = false;
				
			
			List<String> vList = null;
			List<String> tList = null;
			List<String> vListTmp = null;
			List<String> tListTmp = null;
			long fullversion = 0;
			long fullversionTmp = 0;
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirpath = root+File.separator+".saysomethingserver";
			int returnstatus = 0;
			
			
			
			String datetime = null;
			
			datetime = readDatetimeFromPrefer();
			
			
			if(datetime == null)
				firstRun = true;
			
			// 从New安装或者是超过1小时时候，让datetime变成null；
			if(datetime != null) {
				
				String curdatetime = Util.getCurDateTimeStr();
				
				// Within CHECK_PERIOD_MSEC, and with top.txt present, datetime becomes the current
				// time and no refresh happens. Otherwise datetime becomes null, which triggers the
				// refresh branches below.
				if(Util.compareDateTimeRange(datetime,curdatetime) < Parameter.CHECK_PERIOD_MSEC) {	//is in the limit range, but still need check the "top.txt" file exist or not					
					if(Util.checkDirPathFromSD(".saysomethingserver", "top.txt", null, null) == null) {						
						datetime = null;
					}else datetime = curdatetime;
					
				}else {					
					datetime = null;
				}					
			}
					
			
			if(Util.checkDirPathFromSD(".saysomethingserver",Parameter.SAYSOMETHING_TOP_FOLDER,null,null) == null){
				
				Util.newDirPathFromSD(".saysomethingserver",Parameter.SAYSOMETHING_TOP_FOLDER,null,null,true);
			}
			
			if(Util.checkDirPathFromSD("saysomethingserver",null,null,null) == null) {
				
				Util.newDirPathFromSD("saysomethingserver",null,null,null,true);
			}			
		
			if(datetime == null){				
			
				AssetManager am = context.getAssets();
		        String[] files = null; 

		        try { 
		            files = am.list(""); 
		        } 
		        catch (IOException e) { 
		            e.printStackTrace(); 
		            Log.e("tag", e.getMessage()); 
		        }
				for(int j=0; j<files.length; j++){
				
					
					   String filename=files[j];
					   // Only assets whose names start with "default_sample" and are not already
					   // in the top folder are copied.
					   if(!filename.startsWith("default_sample")) continue;
					   if(Util.getTopMP4PathFromSD(filename)!=null) continue;

					   try (InputStream 	in = am.open(filename);
				            OutputStream  out = new FileOutputStream(Util.NewTopMP4PathFromSD(filename))) {
				            copyFile(in, out);
				            
				            out.flush();
				          }catch(Exception e){
				            e.printStackTrace();
				            Log.e("","Copyed Asset file "+filename+" to sdCard Failed");
				          }
					   
				}
				
				Util.deleteMouthListBySticker();
				Util.deleteDirectory(dirpath+File.separator+Parameter.SAYSOMETHING_ZIPFILES_FOLDER);
				
				try {
					
					if(downloadActive == null)
					  downloadActive = new DownloadActive();
					
					// The list is saved as top.txt.tmp so the existing top.txt stays readable. Any
					// negative status removes the partial temp file.
					returnstatus = downloadActive.downloadFileToSD("http://downloads.example/content/top.txt", "top.txt.tmp", null,"txt");
					
					 if(returnstatus < 0){
						 String listtxtpathtmp = Util.checkDirPathFromSD(".saysomethingserver","top.txt.tmp",null,null);
						  
				    	  if(listtxtpathtmp != null)
				    		  Util.deleteFile(listtxtpathtmp);
					 }
					 
					
				} catch (Exception e) {
					e.printStackTrace();
					
					returnstatus = -2;
				}
				
			}
				
		    String listtxtpath = Util.checkDirPathFromSD(".saysomethingserver","top.txt",null,null);
			 
	    		if(listtxtpath != null){
	    		
		   		     vList = Util.ReadTopTxtCSVfromSD(dirpath+File.separator+"top.txt","v");
		   		     tList = Util.ReadTopTxtCSVfromSD(dirpath+File.separator+"top.txt","t");
		   		     
				}
			
		   // The version is the first value of the "v" column, and it stays 0 when top.txt is
		   // absent.
		   if(vList != null)
				fullversion = Long.valueOf(vList.get(0));
					
           if(datetime == null){
		   		 // The temp list is read only after a refresh whose download returned 1.
		   		 if(returnstatus == 1){
		   	    	
		  	    	  String listtxtpathtmp = Util.checkDirPathFromSD(".saysomethingserver","top.txt.tmp",null,null);
		  	    	  
		  	    	  if(listtxtpathtmp != null){
		  		    		
		  	    		   vListTmp = Util.ReadTopTxtCSVfromSD(dirpath+File.separator+"top.txt.tmp","v");
		  			       tListTmp = Util.ReadTopTxtCSVfromSD(dirpath+File.separator+"top.txt.tmp","t");
		  			      
		  			   }
		 
			
		   		 }
		   	     
		 		if(vListTmp != null)
		 		   fullversionTmp = Long.valueOf(vListTmp.get(0));
           } 
		 		
	 	   // Action 2 means the downloaded version is newer and positive, 1 means the existing
	 	   // version is positive, and 0 skips the video step. For example: 3 vs 5 gives 2; 3 vs 0
	 	   // gives 1; 0 vs 0 gives 0.
	 	   int action = 0;
			
	 	   if(fullversionTmp > fullversion && fullversionTmp > 0){ //update
	 		   
	 		   action = 2;
	 		   
	 		   
	 		   vList = vListTmp;
	 		   tList = tListTmp;
	 		   
	 	   }else if(fullversion > 0){
	 		   
	 		   action = 1;
	 	   }
	 	
	 	  if(action != 0){
			  
			  if(action == 1 || action == 2){
				  
				   // A first run uses the bundled default_sample.mp4, which was copied out of the
				   // assets above.
				   if(firstRun) {
				    	
				    	mp4 = "default_sample.mp4";				    
				    	
				   }else {
					   
				    	int random = 0;
				    	
				    	// Without a refresh, the index is random among the first min(10, size)
				    	// rows, so a list of 4 yields 0 to 3. After a refresh, row 0 is used.
				    	if(datetime != null) {
				    		
				    		int maxCount = 10;
				    		
				    		if(tList.size() < 10) maxCount = tList.size();
				    		
				    		random = (int)(Math.random()*maxCount);
				    	}
						
						// Only the name is taken, so the video stays inside the top folder.
						mp4 = new File(tList.get(random).split(",")[0]).getName();		
			    		
				   }
				    
				    String mp4path = Util.checkDirPathFromSD(".saysomethingserver", Parameter.SAYSOMETHING_TOP_FOLDER, mp4, null);
		    	
	    	    	// The video is fetched only if it is absent. A negative status deletes the
	    	    	// partial file and sets mp4 to null, so Saysomething opens instead.
	    	    	if(mp4path == null){
		    			
		    			
		    	    	 try {
		    	    		 
		    	    		 if(downloadActive == null)
		    	       	 	    downloadActive = new DownloadActive();
		    	    	     
		    	    		 if(downloadActive.downloadFileToSD("http://downloads.example/content/upload/0/"+mp4, mp4, Parameter.SAYSOMETHING_TOP_FOLDER,"downloadmp4") < 0){
		    	    			  mp4path = Util.checkDirPathFromSD(".saysomethingserver", Parameter.SAYSOMETHING_TOP_FOLDER, mp4, null);
		    	    		      if(mp4path != null)
		    	    		    	  Util.deleteFile(mp4path);
		    	    		      
		    	    		      mp4 = null;
		    	    		 }
		    	    		 
		    				 
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
	    	    	}
			    	
					// The old top.txt is replaced only after the video step, so the chosen name
					// comes from the new list.
					if(action == 2){
						
						 Util.deleteFile(dirpath+File.separator+"top.txt");
	 					
	 					 Util.renameFile(dirpath+File.separator+"top.txt.tmp", dirpath+File.separator+"top.txt");
						
					}
					 
				 }
			 	 
		   }
	 	   
		 // Both temp files are removed on every path, whether or not they were used.
		 Util.deleteFile(dirpath+File.separator+"top.txt.tmp");
		 Util.deleteFile(dirpath+File.separator+"list.txt.tmp");
		 
		 // The timestamp is rewritten only after a refresh. SAYSOMETHING_MAINLIST_CHECK is set to
		 // 0 after a refresh and to 1 when cached data was used.
		 if(datetime == null) {
			 writeDatetimeForPrefer(Util.getCurDateTimeStr());
			 
			 Parameter.SAYSOMETHING_MAINLIST_CHECK = 0;
			 
		 }else {			 
			 
			 Parameter.SAYSOMETHING_MAINLIST_CHECK = 1;
		 }
		 
		 return mp4;
	}
	
	/**
	 * Stopping the counter ends its loop. The result picks the next screen and is passed along as
	 * the "topmp4" extra.
	 */
	protected void onPostExecute(String result){
		 
			 IsCounting = false;
			 
			 finish();
			 
			 Intent intent=new Intent();  
			 
			 if(result == null)
			   intent.setClass(Loading.this, Saysomething.class);
			 else
			   intent.setClass(Loading.this, TopVideo.class);
			 
			 intent.putExtra("topmp4", result);
			 
			 startActivity(intent);  
	}

}
	
	
}

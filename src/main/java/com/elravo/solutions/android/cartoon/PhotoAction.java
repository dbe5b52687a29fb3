/*
 * Fetches one photo, either from the gallery or from the camera, and hands its file path on.
 * onCreate reads the caller's extras into fields, then starts a pick or capture activity for a
 * result; onActivityResult turns the returned image into a file path. When status is 1 it opens
 * PhotoSticker with that path plus the mark, mouth position and rate it was given; otherwise it
 * returns the path to its caller under result code 22. Every outcome finishes this activity, and
 * it never sets a layout of its own.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.math.BigDecimal;

public class PhotoAction extends Activity {
	
	/**
	 * Layout sizes derived in onCreate from the screen size and Parameter constants, using the
	 * same arithmetic as PhotoSticker.
	 */
	double scalex,scale,titleh,bottomh,saysomethingW,saysomethingH;
	int screenWidth,screenHeight;
	View view;
	Activity context;
	MouthBounces2 mouth;
	
	String selectAction="";
	String selectTop; 
	
	String mMarkSelected;
	int mMouthX;
	int mMouthY;
	float mCurrentRate;
	String selectGroup;
	
	/**
	 * A value of 1 forwards the photo to PhotoSticker; any other value returns it to the caller.
	 */
	int status;
	/**
	 * Target file handed to the camera in onCreate and read back in onActivityResult case 1, so
	 * the field has to keep its value between those two calls.
	 */
	String camerafilepath;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		view = getWindow().getDecorView();	
        
        // Width ratio against the reference width, rounded half up to two decimals: a ratio of
        // 1.3333 becomes 1.33 and 0.6667 becomes 0.67.
        scalex=(double)screenWidth/Parameter.full_w;
		BigDecimal bigDecimal = new BigDecimal(scalex);
		scale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();     

		titleh=scale*Parameter.title_h;
		bottomh=scale*Parameter.bottom_bg_h;
        saysomethingW=screenWidth;
		// Height left between the title bar and the bottom bar, truncated to whole pixels: a 1280
		// screen height with a 90 title and a 110 bottom bar gives 1080.
		saysomethingH=(int)(screenHeight - titleh - bottomh);
		
        Intent i=getIntent();
        Bundle bundle = i.getExtras();
        if (bundle!=null){
        	selectAction= bundle.getString("selectAction");
            selectTop=bundle.getString("selectTop");
            
            mMarkSelected=bundle.getString("mMarkSelected");
            mMouthX = bundle.getInt("mMouthX");
            mMouthY = bundle.getInt("mMouthY");
            mCurrentRate = bundle.getFloat("mCurrentRate");
            selectGroup = bundle.getString("selectGroup");
            status = bundle.getInt("status");
        }else{
        	// Without extras, selectAction is not "upload", so the camera branch below runs, and
        	// status 0 sends the result back to the caller.
        	selectAction="uploadx";
			selectTop= "makevoice";
			
        	mMarkSelected="";
        	mMouthX = 0;
			mMouthY = 0;
			mCurrentRate = 1;
			selectGroup = "";
			status = 0;
        }
		
		//upload
		if(selectAction.equals("upload")){
	    	Intent intent = new Intent(Intent.ACTION_PICK,
	    			android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	startActivityForResult(intent, 0);  
	    }else{ 
	    	//camera
	    	camerafilepath=Util.getWorkPathFromSDPUB()+File.separator+"ckw_camera_"+System.currentTimeMillis()+".jpg";
		 	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(camerafilepath)));
		    startActivityForResult(cameraIntent, 1); 
	    }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                
        switch (requestCode) { 
            case 0: 
                // A cancelled pick, or one with no result intent, just closes this activity.
                if (resultCode == RESULT_OK && null!= data) {  
                    
                    Uri selectedImage = data.getData();  
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
      
                    Cursor cursor = getContentResolver().query(
                                       selectedImage, filePathColumn, null, null, null);  
                    // The data column of the cursor's row gives the picked image's file path;
                    // without one the pick is closed like a cancelled one.
                    String savepath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                    	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
                    	if (columnIndex >= 0) savepath = cursor.getString(columnIndex);  
                    }
                    if (cursor != null) cursor.close();  
                    if (savepath == null) {
                    	this.finish();
                    	break;
                    }
                    
                    // Values from the bundle and from putExtra end up in the same extras, so
                    // PhotoSticker reads all of them from one Bundle.
                    if(status==1){
	                    Intent intent=new Intent();
	                	Bundle bundle = new Bundle();
	        		 	bundle.putString("PhotoPath", savepath); 
	        		 	bundle.putString("selectAction",selectAction);
	        		 	bundle.putString("selectTop",selectTop);
	        		 	bundle.putString("selectGroup", selectGroup);
	        		 	
	        		 	intent.putExtra("mMarkSelected", mMarkSelected);
	            		intent.putExtra("mMouthX", mMouthX);
	            		intent.putExtra("mMouthY", mMouthY);
	            		intent.putExtra("mCurrentRate", mCurrentRate);
	        		 	intent.putExtras(bundle);
	        		 	intent.setClass(PhotoAction.this, PhotoSticker.class);
	        			startActivity(intent);
                    }else{
                    	Intent intent=new Intent();
                    	intent.putExtra("PhotoPath", savepath);
                    	// The caller receives the picked file through result code 22 and the
                    	// PhotoPath extra.
                    	this.setResult(22, intent);
                    }	
        			this.finish();
                }else{ 
                	this.finish();
                }
                break; 
            case 1: 
                if (resultCode == RESULT_OK){  
                	// The camera reports success only through resultCode; the image sits at the
                	// path chosen in onCreate.
                	String savepath = camerafilepath;
                	
                	if(status==1){
	                    Intent intent=new Intent();
	                	Bundle bundle = new Bundle();
	        		 	bundle.putString("PhotoPath", savepath); 
	        		 	bundle.putString("selectAction",selectAction);
	        		 	bundle.putString("selectTop",selectTop);
	        		 	bundle.putString("selectGroup", selectGroup);
	        		 	
	        		 	intent.putExtra("mMarkSelected", mMarkSelected);
	            		intent.putExtra("mMouthX", mMouthX);
	            		intent.putExtra("mMouthY", mMouthY);
	            		intent.putExtra("mCurrentRate", mCurrentRate);
	        		 	intent.putExtras(bundle);
	        		 	intent.setClass(PhotoAction.this, PhotoSticker.class);
	        			startActivity(intent);
                	}else{
                		Intent intent=new Intent();
                		intent.putExtra("PhotoPath", savepath);
                    	this.setResult(22, intent);
                	}	
                	
                	this.finish();
                	
                }else{ 
                	this.finish();
                }
                break; 
	    } 
	}
	
	//back
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back closes this activity before the default key handling runs.
	   if(keyCode== KeyEvent.KEYCODE_BACK){  
		  this.finish();
	   }  
	   return super.onKeyDown(keyCode, event);
	} 
	
}

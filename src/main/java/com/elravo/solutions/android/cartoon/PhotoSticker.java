/*
 * Shows a photo inside a MouthBounces2 view, which becomes the whole content of this activity.
 * onCreate computes the drawing area and reads the photo path, selected cartoon, mouth position
 * and rate from the extras. It then loads the photo scaled to the screen and passes all of it to
 * MouthBounces2. Later results are written straight into that view's fields: request 11 replaces
 * the chosen cartoon and request 22 replaces the background photo. The activity is pushed onto
 * ScreenManager on creation and popped on Back, after the view's thread is told to stop.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.math.BigDecimal;

public class PhotoSticker extends Activity{
	
	double scalex,scale,titleh,bottomh,saysomethingW,saysomethingH;
	int screenWidth,screenHeight;
	View view;
	
	String selectAction;
	String selectTop; 
	String selectGroup;
	String PhotoPath;
	
	MouthBounces2 mouth;
	Bitmap photo;
	
	String mMarkSelected;
	int mMouthX;
	int mMouthY;
	float mCurrentRate;
	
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
        
        scalex=(double)screenWidth/Parameter.full_w;
		BigDecimal bigDecimal = new BigDecimal(scalex);
		scale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();     

		titleh=scale*Parameter.title_h;
		bottomh=scale*Parameter.bottom_bg_h;
        saysomethingW=screenWidth;
		// Height between the title bar and the bottom bar, truncated to whole pixels; it is passed
		// to MouthBounces2 along with the full screen width.
		saysomethingH=(int)(screenHeight - titleh - bottomh);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null){
			selectAction= bundle.getString("selectAction");
		    selectTop=bundle.getString("selectTop");
		    PhotoPath= bundle.getString("PhotoPath");
		    selectGroup= bundle.getString("selectGroup");
		    
		    mMarkSelected= bundle.getString("mMarkSelected");
		    mMouthX = bundle.getInt("mMouthX");
		    mMouthY = bundle.getInt("mMouthY");
		    mCurrentRate = bundle.getFloat("mCurrentRate");
		}else{
			// Without extras, PhotoPath and the mouth values keep their Java defaults of null,
			// zero and 0.0.
			selectAction="upload";
			selectTop= "makevoice";
			selectGroup= "ckw1";
		}
		
		if(selectAction.equals("upload")){
			photo=Util.resizeBitmapFromCamera(this,PhotoPath,
		    		screenWidth, screenHeight);
	    }else{ 
	    	photo=Util.resizeBitmapFromCamera(this,PhotoPath,
	    			screenWidth, screenHeight);
	    }
		
		mouth= new MouthBounces2(this,photo,view,screenWidth,(int)saysomethingW,(int)saysomethingH,
				selectAction,mMarkSelected,mMouthX,mMouthY,mCurrentRate,PhotoPath,selectGroup,selectTop);
		setContentView(mouth);
		
		// Registers this screen with ScreenManager; onKeyDown removes it again on Back.
		ScreenManager.getScreenManager().pushActivity(this); 
        
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Bundle bundle=null;
        String savepath;
        
        switch (requestCode) {
        	// Reads the same mMarkSelected key that PhotoCartoonList puts in its result. A result
        	// intent that lacks that extra makes toString throw.
        	case 11:
        		if (data!=null){  
        			bundle =data.getExtras();  
        			mouth.mMarkSelected=bundle.get("mMarkSelected").toString();
                } 
        		break;
        	case 22:
        		if (data!=null){  
        			bundle =data.getExtras();
        			// Uses the PhotoPath key that PhotoAction puts in its result intent.
        			savepath = bundle.get("PhotoPath").toString();
        			photo=Util.resizeBitmapFromCamera(this,savepath,
        	        		screenWidth, screenHeight);
        			// The new photo is scaled to the mouth area's size, and bgrW and bgrH are then
        			// taken from it, so the view's stored size matches the bitmap it draws.
        			photo=Util.scaleBitmap(photo, mouth.mMouthW, mouth.mMouthH);
        			
        			mouth.bgrW=photo.getWidth();
        			mouth.bgrH=photo.getHeight();
        			mouth.bgr=photo;
                } 
        		break;
        	default:
        		break;
				
		}
	}
	
	//back
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if(keyCode== KeyEvent.KEYCODE_BACK){	 	 
		  // Asks the view's thread to stop before this activity is popped from ScreenManager.
		  if (mouth.thread!=null)
			  mouth.thread.setRunning(false);
		  ScreenManager ssManager = ScreenManager.getScreenManager(); 
		  ssManager.popActivity(this); 			
	   }  
	   return super.onKeyDown(keyCode, event);
	} 
	
}

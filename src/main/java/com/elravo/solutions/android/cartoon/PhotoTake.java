/*
 * Shows a full-screen picker with a title image, a back icon, a gallery icon and a camera icon,
 * and a bottom banner that alternates between two images. Every icon size and offset is a
 * reference dimension from Parameter multiplied by one screen scale factor. The gallery and camera
 * icons both open PhotoAction with the same starting extras and differ only in the requested
 * action. A background task flips the banner every three seconds, and the switchbanner flag and
 * the view id connect it to the UI. onStop, onResume and the back key stop or restart that task,
 * and ScreenManager tracks the activity on its stack.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.math.BigDecimal;

public class PhotoTake extends Activity{
	int ITEM_NUMBER=4;
	String selectTop;
	String selectGroup;
	ImageView titleiv;
	ImageView bottomiv;
	ImageView photoiv;
	ImageView takeiv;
	ImageView backiv;
	Activity context;
	int screenWidth;
	int screenHeight;
	/**
	 * Screen width divided by the reference width, rounded to two decimals; every pixel size below
	 * is a reference dimension times this value.
	 */
	double scale;
	double scalew;
	double scaleh;
	//title scale
	double titleh;
	//Platform scale
	double camerah;
	//back scale
	double backw;
	double backh;
	
	
	/**
	 * Shared between the UI thread and the banner task: the loop runs while it is true, and
	 * onResume starts a new task only when it is false.
	 */
	boolean switchbanner;
	SwitchBannerTask bannerTask;
	/**
	 * Last banner number the task published; the task resets it to 2 so that its first update
	 * shows banner 1.
	 */
	int markbanner;
	int totalbanners;
	/**
	 * Both banners are decoded once here and reused on every switch, so the rotation never reloads
	 * resources.
	 */
	Bitmap bannerbp1,bannerbp2;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		 // The screen size is read before any image is resized, because every resize and margin
		 // below depends on it.
		 DisplayMetrics dm = new DisplayMetrics();    
		 getWindowManager().getDefaultDisplay().getMetrics(dm);    
		 screenWidth = dm.widthPixels;  
		 screenHeight = dm.heightPixels;
		
		setContentView(R.layout.photo_take);
		
		context=this;
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, selectTop and selectGroup stay null; that gives the default title and
		// forwards null to PhotoAction.
		if(bundle != null){
			//保存上次选择状况（makevoice，example）
			selectTop= bundle.getString("selectTop");
			//保存上次选择分组
			selectGroup= bundle.getString("selectGroup");
		}
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.cn_title);
		LinearLayout ll_all=(LinearLayout)findViewById(R.id.ll_all);
		LinearLayout layout=(LinearLayout)findViewById(R.id.ll_photo);
		LinearLayout ll_bottom=(LinearLayout)findViewById(R.id.ll_bottom);
		
		//初始化
		titleiv = new ImageView(this);
		bottomiv= new ImageView(this);
		backiv = new ImageView(this);
		photoiv = new ImageView(this);
		takeiv = new ImageView(this);
		
		//title图片按手机大小调整
		scale=(double)screenWidth/Parameter.full_w;
		BigDecimal bg = new BigDecimal(scale);
		// BigDecimal rounds the ratio half-up to two places, for example 0.4567 becomes 0.46, so
		// all scaled sizes use the same coarse factor.
		scale=bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		
		// The literal is the receiver of equals, so a null selectTop falls through every branch to
		// the default title image.
		if("makevoice".equals(selectTop)){
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(context,
	                R.drawable.title_mic, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);  
		}else if("photo".equals(selectTop)){
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(context,
	                R.drawable.title_camera, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);  
		}
		else if("recorded".equals(selectTop)){
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(context,
	                R.drawable.title_example, screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);  
		}else{
			 titleiv.setImageBitmap(Util.resizeBitmapForScreen(context,
		                R.drawable.title, screenWidth));
			 titleiv.setScaleType(ImageView.ScaleType.MATRIX);  
		}
		//bottom图片按手机大小调整
        bannerbp1=Util.resizeBitmapToScreenWidth(context,R.drawable.bottom_banner, screenWidth);
        bannerbp2=Util.resizeBitmapToScreenWidth(context,R.drawable.bottom_banner_text, screenWidth);
        // The first banner is shown at once, so the strip is not empty before the task's first
        // update arrives.
        bottomiv.setImageBitmap(bannerbp1);
        bottomiv.setScaleType(ImageView.ScaleType.MATRIX);
        backiv.setImageBitmap(Util.resizeBitmapForScreen(context,
                R.drawable.back, screenWidth));
        backiv.setScaleType(ImageView.ScaleType.MATRIX);
		//platform图片按手机大小调整
        photoiv.setImageBitmap(Util.resizeBitmapForScreen(context,
                R.drawable.icon_photo, screenWidth));
        photoiv.setScaleType(ImageView.ScaleType.MATRIX);
        takeiv.setImageBitmap(Util.resizeBitmapForScreen(context,
                R.drawable.icon_camera, screenWidth));
        takeiv.setScaleType(ImageView.ScaleType.MATRIX);
        
		//显示图片    
        bottomiv.setScaleType(ImageView.ScaleType.MATRIX);
		ll_bottom.addView(bottomiv);
		
		
		titleh=Parameter.title_h*scale;
		camerah=Parameter.icon_camera_h*scale;
		
		backw=Parameter.back_w*scale;
		backh=Parameter.back_h*scale;
		
		RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pulls the back icon left by its own scaled width so that it sits flush with the right
		// screen edge.
		lp1.leftMargin=(int)(screenWidth-backw);
		// Centres the icon vertically in the title bar, for example a title height of 100 and an
		// icon height of 60 give a top margin of 20.
		lp1.topMargin=(int)((titleh-backh)/2);
        backiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(backiv,lp1);
        titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		ll_all.addView(titleiv);
		
		RelativeLayout.LayoutParams lpp= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The cast applies to titleh before the division, so this is integer division: 101.7
		// becomes 101, then 50.
		lpp.leftMargin=(int)titleh/2;
		// Places the gallery icon half a title height below the title bar.
		lpp.topMargin=(int)(titleh+titleh/2);
        photoiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(photoiv,lpp);
		
		RelativeLayout.LayoutParams lpc= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The camera icon is shifted half an icon height further right and one icon height further
		// down than the gallery icon, which staggers it below.
		lpc.leftMargin=(int)(titleh/2+camerah/2);
		lpc.topMargin=(int)(titleh+titleh/2+camerah);
        takeiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(takeiv,lpc);
		
		//设置返回关于监听事件
		backiv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on release. Returning true for every event, ACTION_DOWN included, is
				// what lets this view receive the later ACTION_UP.
				if(event.getAction()==MotionEvent.ACTION_UP){
					ScreenManager sm = ScreenManager.getScreenManager();
					sm.popActivity(context);
				}
				return true;
			}
		});
		
		photoiv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					Intent intent = new Intent();  
		            intent.setClass(PhotoTake.this,PhotoAction.class);  
		            // The "upload" action is the only difference from the camera icon's intent;
		            // the other extras are the same starting state.
		            intent.putExtra("selectAction", "upload");
		            intent.putExtra("selectTop", selectTop);
		            intent.putExtra("selectGroup", selectGroup);
		            intent.putExtra("mMarkSelected", "");
		            // Centres the mouth sticker horizontally with integer division, for example a
		            // width of 720 and a sticker width of 200 give 260.
		            intent.putExtra("mMouthX", (screenWidth-Parameter.MOUTH_STICKER_WIDTH)/2);
		            intent.putExtra("mMouthY", 275);
		            intent.putExtra("mCurrentRate", 1);
		            intent.putExtra("status", 1);
		            startActivity(intent);
				}
				return true;
			}
		});
		
		takeiv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					Intent intent = new Intent();  
		            intent.setClass(PhotoTake.this,PhotoAction.class);  
		            intent.putExtra("selectAction", "take");
		            intent.putExtra("selectTop", selectTop);
		            intent.putExtra("selectGroup", selectGroup);
		            intent.putExtra("mMarkSelected", "");
		            intent.putExtra("mMouthX", (screenWidth-Parameter.MOUTH_STICKER_WIDTH)/2);
		            intent.putExtra("mMouthY", 275);
		            intent.putExtra("mCurrentRate", 1);
		            intent.putExtra("status", 1);
		            startActivity(intent);
				}
				return true;
			}
		});
		
		//设置事件响应
		bottomiv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This view reacts on press, unlike the icons above, which react on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int id = bottomiv.getId();
					// The view id records which banner is showing and is set in onProgressUpdate:
					// 1 opens the first banner's store page, and any other id opens the second.
					if (id == 1) {
						Uri uri = Uri
								.parse("https://play.google.com/store/apps/details?id=com.gpointteam.android.wallpaper");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else {
						Uri uri = Uri
								.parse("https://play.google.com/store/apps/details?id=com.gpointteam.android.wallpapertext");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
				return true;
			}
		});
		
		//循环更换底部banner和文本
		switchbanner=true;
		//启动banner切换任务
        bannerTask=new SwitchBannerTask();
        // The loop holds its thread for the activity's whole visible life. The thread pool lets it
        // run alongside tasks that use the default serial executor instead of blocking them.
        bannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		//将当前窗体加入堆栈  
		ScreenManager sm = ScreenManager.getScreenManager();
		// Registering here is what lets the back icon and the back key remove this activity
		// through popActivity.
		sm.pushActivity(context);
	}
	  @Override
	  public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	  }

	  @Override
	  protected void onStart() {
	    super.onStart();
	    // The activity is about to become visible.
	  }
	  @Override
	  protected void onRestart() {
	    super.onRestart();
	    // The activity is about to become visible.
	  }
	  @Override
	  protected void onResume() {
	    super.onResume();
	    // On the first resume after onCreate the flag is still true, so no second task starts.
	    // After onStop it is false, and a fresh task is needed because an AsyncTask cannot run
	    // twice.
	    if(!switchbanner) {
	    	   switchbanner = true;
	    //重新启动banner切换任务
	        bannerTask=new SwitchBannerTask();
	         bannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	       }
	    // The activity has become visible (it is now "resumed").
	  }
	  @Override
	  protected void onStop() {
	    super.onStop();
		// Clearing the flag and the cancel end the background loop while the activity is hidden.
		// onResume starts a fresh task when the activity returns.
		switchbanner = false;
		bannerTask.cancel(true);
	    // The activity is no longer visible (it is now "stopped")
	  } 
	  @Override 
	  protected void onDestroy() { 
	    super.onDestroy(); 
		// Only the flag is cleared here, because onStop has already cancelled the task.
		switchbanner = false;
	    // The activity is about to be destroyed. 
	  } 

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning true with no items added leaves the options menu empty.
	    return true;
	  }
	  
	   /** 返回键：停止切换banner并将当前窗体出栈 **/
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		   // Clearing the flag lets the banner loop end. popActivity removes this activity from
		   // ScreenManager's stack before the key is passed to the default handling.
		   switchbanner = false;
		  ScreenManager sm = ScreenManager.getScreenManager();
	      sm.popActivity(context);
	  }
	    return super.onKeyDown(keyCode, event);
	   }
	 //异步切换显示图片和文字底部
	    private class SwitchBannerTask extends AsyncTask<Void, Integer, Void>{

			@Override
			protected Void doInBackground(Void... arg0) {
				// Starting at 2 makes the first pass publish 1, so rotation begins from the banner
				// set in onCreate.
				markbanner=2;
				// The loop runs until the task is cancelled or switchbanner turns false. Because of
				// the 3-second sleep, it can take up to one sleep period to notice the flag and exit.
				while(switchbanner&&!isCancelled()){
					if(markbanner==1){
				          publishProgress(2);
				          markbanner=2;
					}else{
						 publishProgress(1);
						 markbanner=1;
					}
				
				    try {
						Thread.sleep(1000*3);
					} catch (InterruptedException e) {
						// cancel(true) from onStop interrupts this sleep. The exception is
						// swallowed, and the loop condition then sees isCancelled and exits.
						e.printStackTrace();
					}
				}
				return null; 
			}
			@Override    
			protected void onPostExecute(Void result){	
				
			} 
			@Override    
			protected void onProgressUpdate(Integer... progress){ 
				  // Runs on the UI thread, so the image change and the id change happen together,
				  // and the touch handler always reads an id that matches the banner shown.
				  int i=progress[0];
				  if(i==1){
					  bottomiv.setImageBitmap(bannerbp1);
					  bottomiv.setId(1);
				  }else{
					  bottomiv.setImageBitmap(bannerbp2);
					  bottomiv.setId(2);
				  }
			} 
		}
	}

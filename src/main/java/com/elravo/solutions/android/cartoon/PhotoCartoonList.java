/*
 * Lets the user choose one cartoon from a group and returns its name to the caller. onCreate reads
 * the caller's extras, builds the list of cartoon names with prepareList and hands it to
 * PhotoCartoonGridviewAdapter, which tracks the tapped item. The title bar, back button and OK bar
 * are images scaled to the screen width. Back finishes without a result. OK returns result code 11
 * with the adapter's selection, or shows a prompt dialog when nothing was tapped.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PhotoCartoonList extends Activity{
	private static final String LOG_TAG = "PhotoCartoonList";
	
	Activity context;
	boolean resize=false;
	
	double scale;
	int screenWidth,screenHeight;
	
	double titleh,playw,playh;	
	double cartoonw,cartoonh,textboxh,backw,backh;
	
	ImageView backiv,titleiv,bottomiv;
	
	private GridView gridView;
	private ArrayList<String> listImage;
	private PhotoCartoonGridviewAdapter igvAdapter;
	/**
	 * Number of bundled cartoons listed when names come from resources rather than the SD card.
	 */
	int item_number=12;
	
	String selectAction="";
	String selectTop; 
	
	String mPhotoPath;
	int mMouthX;
	int mMouthY;
	float mCurrentRate;
	int mMarkSelected;
	String selectGroup;
	
	AlertDialog.Builder builder;
	
	/**
	 * Fills listImage with names. With SDCARD_NOTED equal to 0 the names are generated; otherwise
	 * they are read from list.txt and filtered by selectGroup, so selectGroup must be set before
	 * this runs.
	 */
	public void prepareList(){
		listImage = new ArrayList<String>();
		
		String fnid="";
		if(Parameter.SDCARD_NOTED==0){
			item_number=12;
			
			for (int i = 0; i < item_number; i++){
				// Pads the number to two digits: i = 0 gives ckw01, i = 8 gives ckw09 and i = 11
				// gives ckw12.
				fnid="ckw"+(i+1<10?"0"+(i+1):(i+1));
				listImage.add(fnid);
			}
		}else{
			String root=Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirpath = root+File.separator+".saysomethingserver";
			
			String filepath;
			String[] arrTmp;
			String gdir;
			String cdir;
			
			//read the local cartoon list
			Map<String,String> cMapTmp=Util.ReadListTxtCSVfromSD(dirpath+File.separator+"list.txt","c");
			Iterator<String> it = cMapTmp.keySet().iterator();
			
			while(it.hasNext()){
				String s= it.next();
				arrTmp=s.split(":");
				gdir=arrTmp[1];
				cdir=arrTmp[0];
				
				// A cartoon is listed only if it belongs to the selected group and its PNG exists,
				// checked as group/cartoon/cartoon.png.
				if(gdir.equals(this.selectGroup)){
					filepath = Util.getFilePathFromSD(selectGroup+File.separator+cdir+File.separator+cdir+".png");
					if(filepath!=null){
						listImage.add(cdir);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.photocartoon_list);
		
		context=this;
    	
    	Intent i=getIntent();
        Bundle bundle = i.getExtras();
        if (bundle!=null){
        	selectAction= bundle.getString("selectAction");
            selectTop=bundle.getString("selectTop");
            
            mMarkSelected=bundle.getInt("mMarkSelected");
            mMouthX = bundle.getInt("mMouthX");
            mMouthY = bundle.getInt("mMouthY");
            mCurrentRate = bundle.getFloat("mCurrentRate");
            mPhotoPath = bundle.getString("PhotoPath");
            selectGroup = bundle.getString("selectGroup");
        }else{
        	selectAction="uploadx";
			selectTop= "makevoice";
        	mMarkSelected=0;
        	mMouthX = 0;
			mMouthY = 0;
			mCurrentRate = 1;
        }
        
    	RelativeLayout rl=(RelativeLayout)findViewById(R.id.cn_title);
		LinearLayout ll_title=(LinearLayout)findViewById(R.id.ll_title);
		
		// Runs after the extras are read, because the SD-card branch filters on selectGroup.
		prepareList();
		
		// Rounded to two decimals for the layout sizes below, while the adapter is given the
		// unrounded ratio.
		double scalex=(double)screenWidth/Parameter.full_w;
		BigDecimal bigDecimal = new BigDecimal(scalex);
		scale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();		

		double playheight=116*scale;
		double bottomheight=Parameter.bottom_bg_h*scale;
        
        igvAdapter=new PhotoCartoonGridviewAdapter(this,listImage,null,screenWidth,scalex,
        		selectAction,selectTop,mMouthX,mMouthY,mCurrentRate,mPhotoPath,selectGroup);
				
		gridView = (GridView)findViewById(R.id.gridView1);
		gridView.setAdapter(igvAdapter);
		// Cells handle taps through the adapter's click listener. The transparent selector keeps
		// the grid's own highlight from covering the white one the adapter draws.
		gridView.setClickable(false);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));   
	
		//Top title
		titleiv=new ImageView(this);	
		
		//bottom menu
		bottomiv=(ImageView)findViewById(R.id.iv_bottom);
		backiv=new ImageView(this);

		titleiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.bottom_bg_2,screenWidth));
		titleiv.setScaleType(ScaleType.MATRIX);

		Bitmap dobtn=Util.resizeBitmapForScreen(this,R.drawable.bottom_ok,screenWidth);
		bottomiv.setImageBitmap(dobtn);
		bottomiv.setScaleType(ScaleType.MATRIX);

		backiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.back,screenWidth));
		backiv.setScaleType(ScaleType.MATRIX); 	
	
		double titleh=Parameter.title_h*scale;		
		cartoonw=Parameter.cartoon_w*scale;
		cartoonh=Parameter.cartoon_h*scale;
		textboxh=Parameter.textbox_h*scale;
		playw=Parameter.play_w*scale;
		playh=Parameter.play_h*scale;
				
		backw=Parameter.back_w*scale;
		backh=Parameter.back_h*scale;
		
		titleiv.setId(1);
		titleiv.setScaleType(ScaleType.MATRIX); 
		ll_title.addView(titleiv);
				
		RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin=1;
		// Centres the back button vertically in the title bar: a 90 pixel title and a 60 pixel
		// button give a top margin of 15.
		lp1.topMargin=(int)((titleh-backh)/2);
		backiv.setScaleType(ScaleType.MATRIX);
		rl.addView(backiv,lp1);
		
		// Built once here and shown each time OK is pressed with no cartoon picked; its OK button
		// only dismisses it.
		builder = new AlertDialog.Builder(context);
		builder.setTitle("Prompt");
	 	builder.setMessage("please choose a cartoon.");
	 	builder.setCancelable(false);
	 	builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
	          public void onClick(DialogInterface dialog,int whichButton){ 
	        	  
	          }
	        });
		
		//back
		backiv.setOnTouchListener(new View.OnTouchListener(){
			// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
			// coming to this listener, so the release that finishes the activity is delivered
			// here.
			public boolean onTouch(View v,MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_UP){
					finish();
				}
			return true;
			}
		});
		
		//ok
		bottomiv.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_UP){
					// The choice comes from the adapter's mMarkSelected, which stays empty until a
					// grid cell is tapped.
					if(igvAdapter.mMarkSelected.equals("")){
						builder.show();
					}else{
						Intent intent=new Intent();
                	    intent.putExtra("mMarkSelected", igvAdapter.mMarkSelected);
                    	// Result code 11 with the mMarkSelected extra carries the chosen cartoon
                    	// name back to the caller.
                    	setResult(11, intent);
						finish();	
            	    }
				}
			return true;
			}
		});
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
    protected void onResume() {  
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back finishes without setting a result.
	   if(keyCode== KeyEvent.KEYCODE_BACK){  
		  this.finish();
	   }  
	   return super.onKeyDown(keyCode, event);
	} 
}

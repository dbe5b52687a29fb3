/*
 * Displays a pull-to-refresh list of clips built from a remote index file, top.txt, adding at most
 * five entries per load. onCreate sizes the layout from the screen width, builds the title image
 * and back button, reads a local top.txt if one exists and starts the first CheckUpdatedTask. That
 * task downloads top.txt when no local copy exists, walks the next window of index lines, fetches
 * missing icons and appends to three parallel lists. Its onPostExecute then rebuilds the adapter
 * from those lists. The lists, the iStart/iEnd cursor and the IsRunning flag are shared between
 * the UI thread and the task.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TopList extends Activity implements AbsListView.OnScrollListener{
    private static final String LOG_TAG = "TopList";
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private TopListviewAdapter ilvAdapter;
	/**
	 * Parallel lists: index i of iconList, topMP4List and topDescList describe the same row, so
	 * every append must add to all three together.
	 */
	private LinkedList<String> iconList;
	private List<String> topMP4List;
	private List<String> topDescList;;
	
	int screenWidth;
	int screenHeight;
	
	RelativeLayout rl;
	
    ImageView textboxiv;
    ImageView titleiv;
    ImageView playiv;
    ImageView shareiv;
    ImageView recordiv;
    ImageView backiv;
    
    double scalex;
    double scale;
    double titleh;
    double cartoonw;
    double cartoonh;
    double textboxh;
    double playw;
    double playh;
    double backw;
    double backh;
    
	ImageView[] textboxlistiv;
	ImageView[] playlistiv;
	ImageView[] sharelistiv;
	ImageView[] recordlistiv;
	

	String selectTop;
	String selectGroup;
	String datetime;
	
	boolean serverok;
	Activity context;
	
    AlertDialog.Builder builder;
    AlertDialog.Builder buildererror;
    ProgressDialog pDialog;
	
	List<String> topList;
    String listTxtPath;
    String dirpath;
    
    /**
     * Batch size: each CheckUpdatedTask run processes at most this many index lines.
     */
    int iLimit = 5;
    /**
     * iStart and iEnd form a window into topList. iStart advances after each batch and iEnd is the
     * line count, so iStart == iEnd means the list is exhausted.
     */
    int iStart;
    int iEnd;
    int iMark;
    
    /**
     * Set in the task's onPreExecute and cleared in onPostExecute, both on the UI thread, so a
     * pull-to-refresh cannot start a second task while one is running.
     */
    boolean IsRunning;
    LinearLayout ll_title;
    
    DownloadActive downloadActive;
    
    LinearLayout loadingLayout;
	
    public void initList() {   	
    	iconList = new LinkedList<String>();
    	topMP4List = new ArrayList<String>();
    	topDescList = new ArrayList<String>();    	
    }    
    public void prepareList(){
		// Skips 1, 5, 6, 7, 8 and 11, leaving six bundled entries, ckw02, ckw03, ckw04, ckw09,
		// ckw10 and ckw12. Numbers below 10 get a leading zero.
		for(int i = 1;i<=12;i++){			
			if(i == 1||i == 5||i == 6||i == 7||i == 8||i == 11){
				continue;
			}else{
				iconList.add("ckw"+(i<10?"0"+i:i));
				topMP4List.add("default_ckw"+(i<10?"0"+i:i)+"_ckw1.mp4");
				topDescList.add("\u6405\u9b3c\u97f3\u6548!Sound Effect!");
			}
		}
	}
    
    /**
     * Accepts a name only if it is one path segment: non-null, not "." or "..", and free of '/',
     * '\\' and NUL. A name read from top.txt therefore cannot resolve to a location outside the
     * download folder.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }
    
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3.3 dp at density
     * 2.0 gives 6.6 + 0.5 = 7.1, which becomes 7.
     */
    public int Dp2Px(Context context, float dp) {    
          
        final float scale = context.getResources().getDisplayMetrics().density;    
              
        return (int) (dp * scale + 0.5f);    
    }
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
        
		
		
        setContentView(R.layout.top_list);

        context = this;
        
        Intent intent = getIntent();   
        Bundle bundle = intent.getExtras();   
        if (bundle != null) {   
        	selectTop = bundle.getString("selectTop");
        	selectGroup = bundle.getString("selectGroup");
          }   
                
        rl = (RelativeLayout)findViewById(R.id.cn_title);  
        
        ll_title = (LinearLayout)findViewById(R.id.ll_title);
        
        titleiv = new ImageView(this);
        textboxiv = new ImageView(this);
        playiv = new ImageView(this);
        shareiv = new ImageView(this);
        recordiv = new ImageView(this);
        backiv = new ImageView(this);
        
		// Horizontal scale of this screen relative to the reference width that the Parameter sizes
		// are given in.
		scalex = (double)screenWidth/Parameter.full_w;
		
		double bottomh = Parameter.bottom_bg_h*scale;		

		int bodyh = (int)(screenHeight - titleh - bottomh);
		
		BigDecimal bg = new BigDecimal(scalex);
		// Rounds scalex half-up to two decimals, so 1.4375 becomes 1.44. All later Parameter sizes
		// are multiplied by this rounded value.
		scale = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		// The title image depends on selectTop from the launching intent's extras. Any value not
		// matched here falls back to the generic title.
		if (selectTop.equals("makevoice")) {		
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title_mic,screenWidth));	
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		}else if(selectTop.equals("photo")){
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title_camera,screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		}else if(selectTop.equals("recorded")){
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title_example,screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		}else {
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.title,screenWidth));
			titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		}
		
		backiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.back,screenWidth));
		backiv.setScaleType(ImageView.ScaleType.MATRIX);
		
		titleiv.setId(1);
		titleiv.setScaleType(ImageView.ScaleType.MATRIX);
		ll_title.addView(titleiv); 
		
		// titleh and the sizes below are assigned only here, after the title is added. bottomh and
		// bodyh above were computed before these assignments.
		titleh = Parameter.title_h*scale;
		cartoonw = Parameter.cartoon_w*scale;
		cartoonh = Parameter.cartoon_h*scale;
		textboxh = Parameter.textbox_h*scale;
		
        playw = Parameter.play_w*scale;
        playh = Parameter.play_h*scale;
        
        backw = Parameter.back_w*scale;
		backh = Parameter.back_h*scale;
		
		// Puts the back button flush with the right edge (screen width minus its width) and
		// centres it vertically in the title bar. For example, with titleh 60 and backh 40 the top
		// margin is 10.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = (int) (screenWidth - backw);
		lp1.topMargin = (int) ((titleh - backh)/2);
		backiv.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(backiv,lp1); 
        
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh() {
            	// Only one update task may run at a time; while one is running, a refresh just
            	// shows a toast.
            	if(!IsRunning){
                    new CheckUpdatedTask().execute();
            	}else{
                	Toast.makeText(getApplicationContext(), "Wait loading...", Toast.LENGTH_SHORT).show();
            	}
            }
        });
		
        ViewGroup.LayoutParams  mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams  FFlayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // Loading indicator: a small spinner beside an empty text view. The task attaches it to
        // the title bar while it runs and detaches it afterwards.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        ProgressBar progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
    	layout.addView(progressBar, mLayoutParams);
    	
    	TextView textView = new TextView(this);
    	textView.setText("");
    	textView.setGravity(Gravity.CENTER_VERTICAL);
    	
    	layout.addView(textView, FFlayoutParams);    	

    	layout.setGravity(Gravity.CENTER);
    	
    	loadingLayout = new LinearLayout(this);
    	loadingLayout.addView(layout, mLayoutParams);
    	
    	loadingLayout.setGravity(Gravity.CENTER);
    	
		
		// Every touch is consumed by returning true, but only the finger-up event leaves the
		// screen, through ScreenManager, after clearing IS_HOME_STOP.
		backiv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
	            if (e.getAction() == MotionEvent.ACTION_UP) {	            	
	            	Parameter.IS_HOME_STOP = 0;
	     			ScreenManager sm = ScreenManager.getScreenManager();
	     			sm.popActivity(context);
	            }
				return true;
			}
		});

		ImageView mTopImageView = (ImageView)findViewById(R.id.lv_backtotop);
		mPullRefreshListView.setBackToTopView(mTopImageView);
		
		listView = mPullRefreshListView.getRefreshableView();
        initList();    

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        // Holds the full path used to read top.txt, while listTxtPath only signals whether the
        // file exists. Both refer to the same hidden folder on external storage.
        dirpath = root + File.separator + ".saysomethingserver";
        listTxtPath = Util.checkDirPathFromSD(".saysomethingserver", "top.txt", null, null);
        
    	// With a cached top.txt the cursor covers every line from the start. Without one, iEnd
    	// stays 0 until the task downloads the file.
    	if (listTxtPath != null) {
    		
    		topList = Util.ReadTopTxtCSVfromSD(dirpath+File.separator+"top.txt", "t");
    		iStart=0;
    		iEnd = (topList!=null)?topList.size():0;
    		
		 }
    	
    	downloadActive = new DownloadActive();
    	// Loads the first batch immediately, without checking IsRunning, because no task can be
    	// running yet.
    	new CheckUpdatedTask().execute();
    	
    	ScreenManager sm = ScreenManager.getScreenManager();
    	// Registers this screen with ScreenManager so the back button and back key can pop it.
    	sm.pushActivity(context);
    	
    }
    
    /**
     * Creates a new adapter over the complete parallel lists on each call instead of updating the
     * old one. serverok is passed in so the adapter knows whether any server entry was added.
     */
    public void initListView(){
		ilvAdapter = null;		 	
		ilvAdapter = new TopListviewAdapter(context, iconList, screenWidth, screenHeight,scalex,selectGroup,selectTop, topMP4List,topDescList,serverok,iconList.size());
		listView.setAdapter(ilvAdapter);     
        listView.setClickable(false);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnScrollListener(this);	
        // Requests the position equal to the item count, aiming the view at the end of the list
        // where each batch has just been appended.
        listView.setSelection(iconList.size());
    	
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
		// Delete a partially downloaded file
		if(Parameter.IS_NOTCOMPLETED_FILE != null) {
			String mp4path = Util.checkDirPathFromSD(".saysomethingserver", Parameter.SAYSOMETHING_TOP_FOLDER, Parameter.IS_NOTCOMPLETED_FILE, null);
			if(mp4path != null) {
				Util.deleteFile(mp4path);
			}
		}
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
		// Clears every screen except Saysomething, then lets the default handling run, so the key
		// still finishes this activity as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Parameter.IS_HOME_STOP = 0;
 			ScreenManager sm = ScreenManager.getScreenManager();
     		sm.popAllActivityExceptOne(Saysomething.class);
		}
		return super.onKeyDown(keyCode, event); 
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * Fetches the index if needed and turns the next slice of index lines into list rows. IsEnd
	 * reports that no lines remained.
	 */
	private class CheckUpdatedTask extends AsyncTask<String,String,String> {
		boolean IsEnd;
		 @Override
		 protected void onPreExecute() { 
			super.onPreExecute();
			IsRunning = true;
			IsEnd = false;
			RelativeLayout.LayoutParams lploading = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Places the spinner half a button width to the left of the back button, slightly
			// above the title bar's vertical centre.
			lploading.leftMargin = (int) (screenWidth - backw - backw/2);
			lploading.topMargin = (int) (titleh/2 - backh/3);
			rl.addView(loadingLayout,lploading);
		 }
    
		@Override
		protected String doInBackground(String... args) {
			
			// Runs only when no top.txt was found at start-up or by an earlier run. After a
			// successful download, later runs reuse the stored cursor.
			if (listTxtPath == null) {
				// Get top.txt from Web
				try {
					int ifileok = downloadActive.downloadFileToSD("http://www.topfeed.example/content/top.txt", "top.txt", null, "txt");
					// A negative status means the download failed, so any partial file is deleted
					// to keep a broken index from being read later.
					if (ifileok < 0) {
						listTxtPath = Util.checkDirPathFromSD(".saysomethingserver", "top.txt", null, null);
						if (listTxtPath != null) {
							Util.deleteFile(listTxtPath);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After download top.txt from Website
				listTxtPath = Util.checkDirPathFromSD(".saysomethingserver", "top.txt", null, null);
				if (listTxtPath != null) {					
					topList = Util.ReadTopTxtCSVfromSD(dirpath+File.separator+"top.txt", "t");
					iStart=0;
					iEnd = (topList!=null)?topList.size():0;
				}
			}
  			
			// Worked trace with iLimit 5 and 12 lines: i 0 to 4 are processed with count 1 to 5.
			// At i 5 count becomes 6, so iMark is 5 and the loop breaks. iStart becomes 5, and
			// that line is handled first by the next run.
			if(iEnd > iStart) {
				int count = 0;
				for(int i = iStart;i< iEnd;i++){
					count++;
					iMark =i;
					if(count > iLimit) {
						break;
					}
					String[] toparr = topList.get(i).split(",");
					String mp4 = null;
					String mp4icon = null;
					String mp4desc = null;
					
					// Each line is "mp4,description"; the icon name is the clip name with .mp4
					// replaced by .png. The description is null when a line has no comma.
					if ((toparr != null) && (toparr.length >=1)) {
					    mp4 = toparr[0];
					    mp4icon = mp4.replace(".mp4", ".png");
					    if (toparr.length >=2) {
					        mp4desc = toparr[1];
					    }
					}
					
					// Lines whose names fail the single-segment check are skipped, but they still
					// use up one of the five slots in this batch.
					if (mp4 != null && (!isPlainFileName(mp4) || !isPlainFileName(mp4icon))) {
						continue;
					}
					
					// Starts positive, so an icon already on the SD card counts as success without
					// any download.
					int returnstatus = 1;
					if(mp4icon != null) {
						String mp4IconPath = Util.checkDirPathFromSD(".saysomethingserver", Parameter.SAYSOMETHING_TOP_FOLDER, mp4icon, null);
						if (mp4IconPath == null) {
							String fileurl="http://www.topfeed.example/content/upload/0/"+mp4icon;
							try {
								
								returnstatus = downloadActive.downloadFileToSD(fileurl,mp4icon, "top", "downloadpng");
								if (returnstatus < 0) {
									mp4IconPath = Util.checkDirPathFromSD(".saysomethingserver", Parameter.SAYSOMETHING_TOP_FOLDER, mp4icon, null);
									if(mp4IconPath != null) {
										Util.deleteFile(mp4IconPath);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								// A thrown download error is treated like a failed status, so the
								// row is not added.
								returnstatus = -2;
							}
							
						}
					}
					
					if(returnstatus > 0) {
						iconList.add(mp4icon);
						topMP4List.add(mp4);
						topDescList.add(mp4desc);
						serverok = true;
					}
				}
				
				// If the batch was cut short, iStart resumes at the first unprocessed line.
				// Otherwise every remaining line was read and iStart jumps to iEnd, so the next
				// run reports the end.
				iStart=(count > iLimit)?iMark:iEnd;
			}else {
				IsEnd = true;
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(String result) { 
			// The spinner is removed and the pull gesture is completed before the list is rebuilt
			// or the toast is shown.
			rl.removeView(loadingLayout);
			mPullRefreshListView.onRefreshComplete();
			if(IsEnd) {
	        	Toast.makeText(getApplicationContext(), "nothing to update.", Toast.LENGTH_SHORT).show();
	        }else{
	        	initListView();	
	        }	
			IsRunning = false;
			super.onPostExecute(result);
		}
		
		
	}
    /**
     * Shows the spinner, waits about 100 ms in the background, then removes it and rebuilds the
     * list from the current data. An interrupt just shortens the wait.
     */
    private class showListTask extends AsyncTask<Void,Void,String[]> {
    	 @Override
   		 protected void onPreExecute() { 
   			super.onPreExecute();
   			RelativeLayout.LayoutParams lploading = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   			lploading.leftMargin = (int) (screenWidth - backw - backw/2);
   			lploading.topMargin = (int) (titleh/2 - backh/3);
   			rl.addView(loadingLayout,lploading);
   			
   		 }
	 
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				Thread.sleep(100);  
			}catch(InterruptedException e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) { 
			rl.removeView(loadingLayout);
			initListView();    			
			super.onPostExecute(result);
		}
		
		
	}

}

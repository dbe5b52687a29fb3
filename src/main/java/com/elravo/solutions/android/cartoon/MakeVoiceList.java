/*
 * Shows a full-screen grid of cartoon entries for one group, each with a record button, under a
 * title picked by the launching mode. onCreate reads selectTop and selectGroup from the intent
 * extras, then prepareList builds two parallel lists: image keys and button drawable names. When
 * Parameter.SDCARD_NOTED is 0 the keys are the twelve built-in names. Otherwise they come from
 * list.txt in a folder on external storage, kept only when the entry's group matches and its PNG
 * is found. The lists go to MakevoiceGridviewAdapter, and the activity registers itself with
 * ScreenManager so that the back key or the back image can pop it.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class MakeVoiceList extends Activity  {

	private final static String LOG_TAG = "MakeVoiceList";

	/**
	 * listImage and listButton are parallel: index i of each describes the same grid cell, and the
	 * adapter reads both by position, so they must grow together.
	 */
	private ArrayList<String> listImage;
	private ArrayList<String> listButton;

	boolean resize = false;

	Activity context;
	/**
	 * Both values come from intent extras; selectTop chooses the title image, and both are passed
	 * on to the adapter and from there to MakeVoice.
	 */
	String selectTop;
	String selectGroup;

	int screenHeight;
	int screenWidth;

	double scale;

	/**
	 * Starts at 12 and is overwritten by prepareList with the real number of entries.
	 */
	int item_number = 12;

	/**
	 * Pixel sizes worked out in onCreate as Parameter base sizes times scale; titleh, backw and
	 * backh place the back image.
	 */
	double titleh;
	double cartoonw;
	double cartoonh;
	double textboxh;
	double playw;
	double playh;
	double backw;
	double backh;

	ImageView titleiv;
	ImageView backiv;

	private GridView gridView;
	private MakevoiceGridviewAdapter igvAdapter;

	/**
	 * Depends on selectGroup when reading from storage, so onCreate calls it only after the extras
	 * are read.
	 */
	public void prepareList() {
		listImage = new ArrayList<String>();
		listButton = new ArrayList<String>();

		if (Parameter.SDCARD_NOTED == 0) {
			for (int i = 1; i <= 12; ++i) {
				// Zero-pads to two digits: i = 7 gives "ckw07" and i = 12 gives "ckw12".
				listImage.add("ckw" + (i < 10 ? "0" + i : i));
				listButton.add("but_record");
			}
		} else {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirpath = root + File.separator + ".saysomethingserver";
			// Only the keys of the returned map are used; grid order follows the map's key
			// iteration order, not the order of the file.
			Map<String, String> cMapTmp = Util.ReadListTxtCSVfromSD(dirpath + File.separator + "list.txt", "c");
			for(String s : cMapTmp.keySet()) {
				// Each key holds cell and group joined by a colon: "a:b" gives cdir "a" and gdir
				// "b".
				String[] arrTmp = s.split(":");
				String gdir = arrTmp[1];
				String cdir = arrTmp[0];
				if (gdir.equals(selectGroup)) {
					String filepath = Util.getFilePathFromSD(selectGroup + File.separator + cdir + File.separator + cdir + ".png");
					// An entry whose PNG path lookup returns null is left out of the grid.
					if (filepath != null) {
						listImage.add(cdir);
						listButton.add("but_record");
					}
				}
			}
		}

		item_number = listImage.size();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Screen size in pixels; the width drives the scale factor and the width passed when
        // bitmaps are resized.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setContentView(R.layout.makevoice_list);

        context = this;

        Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			selectTop = bundle.getString("selectTop");
			selectGroup = bundle.getString("selectGroup");
		}

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.cn_title);
        LinearLayout ll_title = (LinearLayout) findViewById(R.id.ll_title);

        prepareList();

        // Scale is screen width over the design width. It is rounded half-up to two decimals for
        // the layout sizes, so 1.3333 becomes 1.33, but the adapter receives the unrounded scalex.
        double scalex = (double)screenWidth / Parameter.full_w;
        scale = (new BigDecimal(scalex)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        igvAdapter = new MakevoiceGridviewAdapter(context, listImage, listButton, screenWidth, scalex, selectGroup, selectTop);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(igvAdapter);
        // Clicks on the grid itself are turned off and the selector is transparent, so taps are
        // handled only by each cell's own views.
        gridView.setClickable(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);

        titleiv = new ImageView(this);
        backiv = new ImageView(this);

        // Any selectTop value other than the three named modes falls back to the plain title
        // image.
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

        backiv.setImageBitmap(Util.resizeBitmapForScreen(this, R.drawable.back, screenWidth));
        backiv.setScaleType(ImageView.ScaleType.MATRIX);

        titleiv.setId(1);
        titleiv.setScaleType(ImageView.ScaleType.MATRIX);
        ll_title.addView(titleiv);

        titleh = Parameter.title_h * scale;
        cartoonw = Parameter.cartoon_w * scale;
        cartoonh = Parameter.cartoon_h * scale;
        textboxh = Parameter.textbox_h * scale;
        playw = Parameter.play_w * scale;
        playh = Parameter.play_h * scale;
        backw = Parameter.back_w * scale;
        backh = Parameter.back_h * scale;

        // set back view position
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right-aligns the back image and centres it in the title bar: with titleh 100 and backh
        // 60 the top margin is (100 - 60) / 2 = 20.
        lp1.leftMargin=(int)(screenWidth-backw);
        lp1.topMargin = (int)((titleh-backh)/2);
        backiv.setScaleType(ImageView.ScaleType.MATRIX);
        rl.addView(backiv, lp1);

        // Pops only on ACTION_UP but returns true for every event, so the down event is consumed
        // and the later up event still reaches this listener.
        backiv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					 ScreenManager sm = ScreenManager.getScreenManager();
				     sm.popActivity(MakeVoiceList.this.context);
				}
				return true;
			}
		});

        // Registered here so that the later popActivity calls can find this activity.
        ScreenManager sm = ScreenManager.getScreenManager();
        sm.pushActivity(context);

    }

	/**
	 * These lifecycle overrides only pass through to the superclass.
	 */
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
    protected void onDestroy(){
        super.onDestroy();
    }

	/**
	 * Hook method called to initialized Options Menu
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

	/**
	 * Hook method called when a key is pressed; the back key pops this activity
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After popping, the key is still passed to the superclass, so its default back handling
        // also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenManager sm = ScreenManager.getScreenManager();
		    sm.popActivity(context);
        }
        return super.onKeyDown(keyCode, event);
    }

}

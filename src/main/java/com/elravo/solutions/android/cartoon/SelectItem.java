/*
 * Shows a full-screen list screen with a title image, a back button and a tappable bottom banner
 * that opens a store page. The item lists come from the list.txt file on external storage when
 * Parameter.SDCARD_NOTED is non-zero, otherwise from four built-in names. onCreate builds the
 * views, fills the lists through prepareList, hands them to the adapter, registers the activity
 * with ScreenManager and starts GetDataTask. onResume starts SwitchBannerTaskNew, which cycles
 * SD-card banner images every three seconds, and onStop cancels it. The banner tasks and the tap
 * listener share bottomiv's view id, which records the banner on screen and picks the link a tap
 * opens.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectItem extends Activity
{

	/**
	 * Item names given to the adapter: the keys of the "g" entries from list.txt, or ckw1 to ckw4
	 * when no SD data is used.
	 */
	private List<String> itemList;

	/**
	 * Names passed to the adapter as its second list: the keys of the "cf" entries, or only ckw1
	 * by default.
	 */
	private List<String> activeList;

	private ListView listView;

	int item_number = 4;

	private SelectItemListviewAdapter ilvAdapter;

	/**
	 * Screen width divided by Parameter.full_w, rounded to two decimals; sizes the title height
	 * and the back button.
	 */
	double scale;

	double scalew;

	double scaleh;

	double titleh;

	double backw;

	double backh;

	ImageView titleiv;

	ImageView bottomiv;

	ImageView backiv;

	/**
	 * bannerbp is the built-in first banner; bannerbp1 to bannerbp10 hold SD-card banners, loaded
	 * on first display and then reused.
	 */
	Bitmap bannerbp, bannerbp1, bannerbp2, bannerbp3, bannerbp4, bannerbp5,bannerbp6,bannerbp7,bannerbp8,bannerbp9,bannerbp10;

	Bitmap bannerbptext;

	boolean switchbanner;

	/**
	 * Loop condition for SwitchBannerTaskNew; set in onResume, cleared by onStop, onDestroy and
	 * the back key.
	 */
	boolean switchbannerNew;

	SwitchBannerTaskNew bannerTaskNew;

	int markbanner;

	/**
	 * Index of the next SD banner, read and written only on the background thread of
	 * SwitchBannerTaskNew.
	 */
	int markbannerNew;

	int totalbanners;

	/**
	 * Number of SD banners, from the third comma field of the "b" entry; it stays 0 when that
	 * entry is absent.
	 */
	int totalbannersNew;

	/**
	 * This activity, kept so the listeners and inner tasks can pass it to ScreenManager and Util.
	 */
	Activity context;
	
	int screenWidth;

	int screenHeight;

	/**
	 * Read from the "selectTop" intent extra; picks the title image and is passed on to the
	 * adapter.
	 */
	String selectTop;

	/**
	 * Rebuilds both lists from scratch, so it must run before the adapter is created with them. In
	 * SD mode both come from the same list.txt, under the tags "g" and "cf", and their order is
	 * the iteration order of the returned maps.
	 */
	public void prepareList()
	{
		itemList = new ArrayList<String>();
		activeList = new ArrayList<String>();

		
		if (Parameter.SDCARD_NOTED != 0)
		{
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirpath = root + File.separator + ".saysomethingserver";
			Map<String, String> gMap = Util.ReadListTxtCSVfromSD(dirpath + File.separator + "list.txt", "g");
			Map<String, String> cMap = Util.ReadListTxtCSVfromSD(dirpath + File.separator + "list.txt", "cf");
			Set<String> cMapKeySet = cMap.keySet();
			for(String c : cMapKeySet){
				activeList.add(c);
			}
			Set<String> gMapKeySet = gMap.keySet();
			for (String g : gMapKeySet)
			{
				itemList.add(g);
			}
		}
		else{
			activeList.add("ckw1");
			itemList.add("ckw1");
			itemList.add("ckw2");
			itemList.add("ckw3");
			itemList.add("ckw4");
		}
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 // Window features have to be requested before setContentView, which is why this comes
		 // first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		setContentView(R.layout.select_item);

		context = this;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			selectTop = bundle.getString("selectTop");

		}

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.cn_title);
		LinearLayout ll_all = (LinearLayout) findViewById(R.id.ll_all);
		LinearLayout ll_banner = (LinearLayout) findViewById(R.id.ll_banner);
		LinearLayout ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		titleiv = new ImageView(this);
		bottomiv = new ImageView(this);
		backiv = new ImageView(this);

		// The unrounded ratio goes to the adapter, while the rounded copy below sizes the title
		// and back button.
		double scalex = (double)screenWidth/Parameter.full_w;
		// For example, a 1080-pixel screen with full_w of 640 gives 1.6875, which rounds half up
		// to 1.69.
		scale = new BigDecimal(scalex).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		// Any value other than the three named ones falls through to the default title image.
		if (selectTop.equals("makevoice"))
		{
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.title_mic,screenWidth));
			titleiv.setScaleType(ScaleType.MATRIX);
		}
		else if (selectTop.equals("photo"))
		{
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.title_camera,screenWidth));
			titleiv.setScaleType(ScaleType.MATRIX);
		}
		else if (selectTop.equals("recorded"))
		{
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.title_example,screenWidth));
			titleiv.setScaleType(ScaleType.MATRIX);
		}
		else
		{
			titleiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.title,screenWidth));
			titleiv.setScaleType(ScaleType.MATRIX);
		}
		

		// Both built-in banners are sized to the screen width; bannerbp is the one shown first.
		bannerbp = Util.resizeBitmapToScreenWidth(this,R.drawable.bottom_banner,screenWidth);
		bannerbptext = Util.resizeBitmapToScreenWidth(this,R.drawable.bottom_banner_text,screenWidth);
		
		
		bottomiv.setImageBitmap(bannerbp);
		bottomiv.setId(1);
		bottomiv.setScaleType(ScaleType.MATRIX);
		backiv.setImageBitmap(Util.resizeBitmapForScreen(this,R.drawable.back,screenWidth));
		backiv.setScaleType(ScaleType.MATRIX);

		// Must come before the adapter below, which receives itemList and activeList.
		prepareList();

		ilvAdapter = new SelectItemListviewAdapter(this, itemList, activeList, screenWidth,scalex,selectTop);
		listView = new ListView(this);

		listView.setAdapter(ilvAdapter);
		// With the list not clickable and a transparent selector, pressing a row draws no
		// highlight.
		listView.setClickable(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		titleiv.setScaleType(ScaleType.MATRIX);
		ll_all.addView(titleiv);
		ll_banner.addView(listView);
		bottomiv.setScaleType(ScaleType.MATRIX);
		ll_bottom.addView(bottomiv);

		titleh = Parameter.title_h * scale;
		backw = Parameter.back_w * scale;
		backh = Parameter.back_h * scale;

		RelativeLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the back button flush with the right edge and centres it in the title bar; with
		// titleh 100 and backh 60 the top margin is (100 - 60) / 2 = 20.
		lp1.leftMargin = (int) (screenWidth - backw);
		lp1.topMargin = (int) ((titleh - backh) / 2);

		backiv.setScaleType(ScaleType.MATRIX);
		rl.addView(backiv, lp1);

		backiv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acts only on release; returning true for every event also consumes ACTION_DOWN,
				// which is what lets this listener go on to receive ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Parameter.IS_HOME_STOP = 0;
					ScreenManager sm = ScreenManager.getScreenManager();
					// Hands this activity to ScreenManager's popActivity to leave the screen,
					// after the shared IS_HOME_STOP flag is reset.
					sm.popActivity(context);
				}
				return true;
			}

		});

		bottomiv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				// Unlike the back button, the banner reacts on press, not on release.
				if (action == MotionEvent.ACTION_DOWN)
				{

					// The view id is set with the first banner in onCreate and by the banner tasks
					// in onProgressUpdate to mark which banner is showing; id 1 opens the first
					// store page and every other id opens the second.
					int id = bottomiv.getId();
					if (id == 1)
					{
						Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.wallpaper");
						Intent it=new Intent(Intent.ACTION_VIEW, uri); 
						startActivity(it); 
					}
					else
					{
						Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.wallpapertext");
						Intent it=new Intent(Intent.ACTION_VIEW, uri); 
						startActivity(it); 
					}
				}
				return true;
			}
		});

		// Reads the banner count in SD mode; for a "b" value such as "p,q,5", split gives three
		// fields and the count becomes 5. A third field that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		if (Parameter.SDCARD_NOTED != 0)
		{
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirpath = root + File.separator + ".saysomethingserver";
			Map<String, String> bMap = Util.ReadListTxtCSVfromSD(dirpath + File.separator + "list.txt", "b");
			if (bMap != null)
			{
				String[] bannerFields = bMap.get("b").split(",");
				totalbannersNew = Integer.valueOf(bannerFields[2]);

			}

		}

		// Registering here lets popActivity and popAllActivityExceptOne reach this screen later.
		ScreenManager sm = ScreenManager.getScreenManager();
		sm.pushActivity(context);

		new GetDataTask().execute();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Starts the SD banner rotation only when SDCARD_NOTED is exactly 1; the flag check keeps
		// a second resume from starting a second task while one is running, and onStop cancels
		// the running one.
		if (Parameter.SDCARD_NOTED == 1)
		{
			if (!switchbannerNew)
			{
				switchbannerNew = true;
				bannerTaskNew = new SwitchBannerTaskNew();
				// The thread-pool executor runs this endless loop alongside other AsyncTasks, such
				// as GetDataTask started with execute(), instead of holding the single serial
				// queue.
				bannerTaskNew.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Clearing the flags and the cancel end the running banner loop; onResume starts a fresh one.
		switchbanner = false;
		switchbannerNew = false;
		// cancel(true) interrupts the sleeping thread; the caught InterruptedException lets the
		// loop reach its isCancelled check and end.
		if (bannerTaskNew != null)
			bannerTaskNew.cancel(true);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the loop flags in case the screen is destroyed without onStop running first.
		switchbanner = false;
		switchbannerNew = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// No items are inflated, so the options menu is empty.
		return true;
	}

	/* 覆写物理按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The back key ends the banner loops, asks ScreenManager to pop every activity except
		// Saysomething, and still passes the key to super, whose default handling finishes this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Parameter.IS_HOME_STOP = 0;
			switchbanner = false;
			switchbannerNew = false;
			ScreenManager sm = ScreenManager.getScreenManager();
			sm.popAllActivityExceptOne(Saysomething.class);
		}

		return super.onKeyDown(keyCode, event);
	}

	private class SwitchBannerTask extends AsyncTask<Void, Integer, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			markbanner = 2;

			while (switchbanner)
			{
				if (markbanner == 1)
				{
					this.publishProgress(2);
					markbanner = 2;
				}
				else
				{
					this.publishProgress(1);
					markbanner = 1;
				}
				try
				{
					Thread.sleep(3000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{

			int markbanner = progress[0];
			if (markbanner == 1)
			{
				bottomiv.setImageBitmap(bannerbp);
				bottomiv.setId(1);

			}
			else
			{
				bottomiv.setImageBitmap(bannerbptext);
				bottomiv.setId(2);
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{

		}
	}

	// Rotates through the banners stored on the SD card every three seconds
	private class SwitchBannerTaskNew extends AsyncTask<Void, Integer, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Starts at the first banner each time a new task is created in onResume.
			markbannerNew = 1;

			// The loop runs until onStop cancels the task, or onDestroy or the back key clears
			// switchbannerNew; the flag is read between three-second sleeps, so then the task can
			// outlive the screen by up to one sleep.
			while (switchbannerNew && !isCancelled())
			{
				// Wraps after the last banner; with a count of 3 the display order is 1, 2, 3, 1
				// and so on. With a count of 0 or 1, the index resets to 1 on every pass, so only
				// banner 1 shows.
				if (markbannerNew > totalbannersNew)
				{
					markbannerNew = 1;

				}

				// Indexes above 9 all publish 10; with a count of 12, indexes 10, 11 and 12 each
				// show banner 10.
				switch (markbannerNew)
				{
					case 1:
						this.publishProgress(1);
						break;
					case 2:
						this.publishProgress(2);
						break;
					case 3:
						this.publishProgress(3);
						break;
					case 4:
						this.publishProgress(4);
						break;
					case 5:
						this.publishProgress(5);
						break;
					case 6:
						this.publishProgress(6);
						break;
					case 7:
						this.publishProgress(7);
						break;
					case 8:
						this.publishProgress(8);
						break;
					case 9:
						this.publishProgress(9);
						break;
					default:
						this.publishProgress(10);
						break;
				}

				try
				{
					Thread.sleep(3000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				// Advances only after the sleep, so each banner stays up for three seconds before
				// the next is chosen.
				markbannerNew++;
			}

			return null;

		}

		/**
		 * Runs on the UI thread for each published index. It loads that banner from the SD banner
		 * folder on first use, trying .jpg and then .png, and caches it in the matching field. It
		 * then shows the banner and sets bottomiv's id to the index, so only banner 1 opens the
		 * first store link.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress)
		{

			int markbanner = progress[0];
			String filepath = null;
			// If loading leaves a field null, the null check runs again the next time that index
			// comes round, so the load is retried.
			switch (markbanner)
			{
				case 1:
					if (bannerbp1 == null)
					{
						String filename = "bottom_banner_01";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp1 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp1);
					bottomiv.setId(1);
					break;

				case 2:
					if (bannerbp2 == null)
					{
						String filename = "bottom_banner_02";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp2 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp2);
					bottomiv.setId(2);
					break;
				case 3:
					if (bannerbp3 == null)
					{
						String filename = "bottom_banner_03";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp3 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp3);
					bottomiv.setId(3);
					break;

				case 4:
					if (bannerbp4 == null)
					{
						String filename = "bottom_banner_04";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp4 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp4);
					bottomiv.setId(4);
					break;
				case 5:
					if (bannerbp5 == null)
					{
						String filename = "bottom_banner_05";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp5 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp5);
					bottomiv.setId(5);
					break;
				case 6:
					if (bannerbp6 == null)
					{
						String filename = "bottom_banner_06";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp6 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp6);
					bottomiv.setId(6);
					break;
				case 7:
					if (bannerbp7 == null)
					{
						String filename = "bottom_banner_07";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp7 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp7);
					bottomiv.setId(7);
					break;
				case 8:
					if (bannerbp8 == null)
					{
						String filename = "bottom_banner_08";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp8 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp8);
					bottomiv.setId(8);
					break;
				case 9:
					if (bannerbp9 == null)
					{
						String filename = "bottom_banner_09";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp9 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp9);
					bottomiv.setId(9);
					break;
				// Handles index 10, which SwitchBannerTaskNew publishes for every index above 9.
				default:
					if (bannerbp10 == null)
					{
						String filename = "bottom_banner_10";
						filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".jpg");
						if (filepath == null)
							filepath = Util.getFilePathFromSD(Parameter.SAYSOMETHING_BANNER_FOLDER + File.separator + filename + ".png");
						bannerbp10 = Util.resizeBitmapForScreenFromSD(context, filepath,screenWidth);
					}
					bottomiv.setImageBitmap(bannerbp10);
					bottomiv.setId(10);
					break;
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{

		}
	}

	/**
	 * Waits 100 ms in the background and returns no data; the follow-up work happens in
	 * onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{

				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			// Runs on the UI thread and raises the adapter's count field three times, separated by
			// 50 ms pauses, with a notifyDataSetChanged call after each step so the list redraws
			// each time.
			try
			{
				ilvAdapter.count++;
				ilvAdapter.notifyDataSetChanged();
				Thread.sleep(50);
				ilvAdapter.count++;
				ilvAdapter.notifyDataSetChanged();
				Thread.sleep(50);
				ilvAdapter.count++;
				ilvAdapter.notifyDataSetChanged();
			}
			catch (InterruptedException e)
			{

			}

			// An interrupt during the pauses is caught and ignored, leaving any remaining steps
			// undone.
			super.onPostExecute(result);
		}
	}
}

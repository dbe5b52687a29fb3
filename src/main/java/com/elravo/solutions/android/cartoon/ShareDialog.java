/*
 * Builds a share dialog whose background panel holds a bottom-aligned list of seven share targets
 * and a close button. The list is driven by ShareItemListviewAdapter, which receives this dialog
 * together with the recording and video data passed in here. The panel height is computed from the
 * list's row count. The other methods toggle views by their fixed ids. showSharing and hideSharing
 * switch the list and its close button. showConvering adds, on first use, an overlay with the
 * chosen target's icon and a second close button, and hideConvering hides that overlay, so it
 * needs showConvering to have run first. Both the overlay close button and Back during a channel-1
 * conversion set isMP4ing to 2.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog {
	/**
	 * Created by initShareList, which the constructor calls before handing this adapter to the
	 * list view; the list would get a null adapter otherwise.
	 */
	ShareItemListviewAdapter miAdapter;
	
	private ArrayList<String> shareItemList;
	private ArrayList<String> packageItemList;
	private Map<String, String> shareItemMap;

	private int screenWidth;
	private int screenHeight;

	
	private Activity context;
	private Dialog mDialog;
	
	private RelativeLayout rl;
	
	private ImageView iv_selectitem;
	private ImageView iv_close2;
	private ImageView iv_close;
	
	private double scalex;
	
	double share_bgw;
	double share_bgh;
	
	private int channel;
	private String mp4;
	private int videoWidth;
	private int videoHeight;
	
	/**
	 * This class never sets it to 1. It only reads 1 in the key listener, and the overlay close
	 * tap and Back during a channel-1 conversion set it to 2.
	 */
	public int isMP4ing;
	
	List<Bitmap> mouthAssetlist020;
	List<Bitmap> mouthAssetlist2050;
	List<Bitmap> mouthAssetlist50100;
	List<Integer> mouthRecordList;
	int totalMouthBuffer;
	long totalminseconds;

	String LOG_TAG = "ShareDialog";
	public ShareDialog(Activity context, int screenWidth, int screenHeight, double scalex, int channel, String mp4, int videoWidth, int videoHeight, List<Bitmap> mouthAssetlist020, List<Bitmap> mouthAssetlist2050, List<Bitmap> mouthAssetlist50100, List<Integer> mouthRecordList, int totalMouthBuffer, long totalminseconds	) 
	{
		this.scalex = scalex;
		this.channel = channel;
		this.mp4 = mp4;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		
		this.context = context;
		this.mouthAssetlist020 = mouthAssetlist020;
		this.mouthAssetlist2050 = mouthAssetlist2050;
		this.mouthAssetlist50100 = mouthAssetlist50100;
		this.mouthRecordList = mouthRecordList;
		this.totalMouthBuffer = totalMouthBuffer;
		this.totalminseconds = totalminseconds;
		
		mDialog = new Dialog(context, R.style.dialog);
        mDialog.setContentView(R.layout.dialog_show);
        mDialog.setFeatureDrawableAlpha(0, 0);

        // The scale is rounded half-up to two decimals before sizing the panel, so 0.6667 becomes
        // 0.67 and 0.665 becomes 0.67.
        BigDecimal  bg  =  new  BigDecimal(scalex); 
        double scale = bg.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
        share_bgh = Parameter.share_bg_h * scale;
        share_bgw = Parameter.share_bg_w * scale;
        
		rl = (RelativeLayout) mDialog.findViewById(R.id.cn_title);
		rl.setBackgroundDrawable(new BitmapDrawable(Util.resizeBitmapForScreen(context, R.drawable.share_bg, screenWidth)));
		
		initShareList(this, context, screenWidth);
		
		final ListView listView = new ListView(context);
		listView.setAdapter(miAdapter);
		listView.setClickable(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setId(12);
		listView.setDividerHeight(0);
		
		RelativeLayout.LayoutParams lplv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lplv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		listView.setLayoutParams(lplv);
		
		
		
		// Each list row is taken as sfh pixels tall, and the panel gets two extra rows of room.
		// For example, 7 rows with sfh 100 give 7*100 + 2*100 = 900 px.
		int sfh=(int)(Parameter.share_facebook_h * scalex);
		
 	    int totalHeight = 0;
 	    int len=listView.getCount();
 	    for (int i =0;i<len;i++){
 	       totalHeight = totalHeight + sfh;
 	    }	
		
		ViewGroup.LayoutParams lp = rl.getLayoutParams();
		lp.height = sfh*2+totalHeight;
		rl.setLayoutParams(lp);
		rl.requestLayout();
		
 	    rl.addView(listView);

 	    iv_close = new ImageView(context);
		iv_close.setImageBitmap(Util.resizeBitmapForScreen(context, R.drawable.share_close, screenWidth));
		// Views here are found later by these fixed ids: 12 the list, 13 this close button, 21 and
		// 24 the conversion overlay. No view here has id 11 or 23, so those lookups may find none.
		iv_close.setId(13);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp4.rightMargin = 0;
		lp4.topMargin = 0;
		iv_close.setScaleType(ImageView.ScaleType.MATRIX);
		rl.addView(iv_close,lp4);
		
		// The dialog closes only on finger-up. Returning true consumes every touch on the button.
		iv_close.setOnTouchListener(new View.OnTouchListener() {
			
            public boolean onTouch(View v, MotionEvent event) {
            
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	mDialog.dismiss();
                }
                return true;
            }
        });
		
		

		
		// The listener returns true for every key, so the dialog's own key handling never runs.
		// Back only updates the cancelable flag, and if a conversion is running on channel 1 it
		// also sets isMP4ing to 2.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK){
					if (isMP4ing==1 && channel==1)
					{
						isMP4ing = 2;
						mDialog.setCancelable(false);
					}else{
						mDialog.setCancelable(true);
					}
				}
				return true;
			}
			
		}
		);
			

	}
	
	
	
    /**
     * Only the first call builds anything; later calls leave the lists and adapter as they are.
     * The two lists are index-aligned, so the target name at index i matches the package string at
     * index i, for seven entries.
     */
    public void initShareList(ShareDialog mDiaglog, Activity context, int screenwidth)
    {
    	if (shareItemList==null)
    	{
			shareItemList = new ArrayList<String>();
			shareItemList.add("share_save");
			shareItemList.add("share_upload");
			shareItemList.add("share_facebook");
			shareItemList.add("share_whatsapp");
			shareItemList.add("share_wechat");
			shareItemList.add("share_line");
			shareItemList.add("share_email");
			
			packageItemList = new ArrayList<String>();
			packageItemList.add("com.save");
			packageItemList.add("com.upload");
			packageItemList.add("com.facebook");
			packageItemList.add("com.whatsapp");
			packageItemList.add("com.tencent.mm");
			packageItemList.add("jp.naver.line");
			packageItemList.add(".email");
			
			
	    	miAdapter = new ShareItemListviewAdapter(mDiaglog, context, shareItemList, packageItemList, screenwidth, screenHeight, scalex, channel, mp4, videoWidth, videoHeight, 
	    			mouthAssetlist020, mouthAssetlist2050, mouthAssetlist50100, mouthRecordList, totalMouthBuffer, totalminseconds);
	
    	}	
		
    }
    
	/**
	 * Shows the list (id 12) and the close button (id 13). Id 11 is checked for null first because
	 * no view here carries it.
	 */
	public void showSharing()
	{	
		if (rl.findViewById(11) != null) rl.findViewById(11).setVisibility(View.VISIBLE);
		rl.findViewById(12).setVisibility(View.VISIBLE);
		rl.findViewById(13).setVisibility(View.VISIBLE);
	}


	public void hideSharing()
	{	
		if (rl.findViewById(11) != null) rl.findViewById(11).setVisibility(View.INVISIBLE);
		rl.findViewById(12).setVisibility(View.INVISIBLE);
		rl.findViewById(13).setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Ids 21 and 24 exist only after showConvering has run once, so this must follow at least one
	 * showConvering call.
	 */
	public void hideConvering()
	{	
		rl.findViewById(21).setVisibility(View.INVISIBLE);
		if (rl.findViewById(23) != null) rl.findViewById(23).setVisibility(View.INVISIBLE);
		rl.findViewById(24).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The first call builds the map of share targets to drawable names and adds the icon and
	 * second close button. Later calls only swap the icon for the new target and make the overlay
	 * visible again. The save and upload targets map to their own names, and the other targets map
	 * to icon_ drawables.
	 */
	public void showConvering(String selectitem)
	{
        if (shareItemMap==null)
        {
        	shareItemMap = new HashMap<String, String>();
        	shareItemMap.put("share_save","share_save");
			shareItemMap.put("share_upload","share_upload");
			shareItemMap.put("share_facebook","icon_facebook");
			shareItemMap.put("share_whatsapp","icon_whatsapp");
        	shareItemMap.put("share_wechat","icon_wechat");
			shareItemMap.put("share_line","icon_line");
			shareItemMap.put("share_email","icon_email");

			// Centers the icon horizontally, taking it to be 113*scalex wide. With screenWidth
			// 1080 and scalex 1.0, the left margin is 540 - 56.5 = 483.5, truncated to 483, and
			// the top margin is one seventh of the panel height.
			double iconWidth = 113.0 * scalex;
			
			iv_selectitem = new ImageView(context);
			int id = context.getResources().getIdentifier(shareItemMap.get(selectitem), "drawable", context.getPackageName());
			iv_selectitem.setImageBitmap(Util.resizeBitmapForScreen(context, id, screenWidth));
			iv_selectitem.setId(21);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = (int)(screenWidth/2.0-iconWidth/2.0);
			lp1.topMargin = (int) (share_bgh*1.0/7.0);
			iv_selectitem.setScaleType(ImageView.ScaleType.MATRIX);
			rl.addView(iv_selectitem,lp1);
			
			iv_close2 = new ImageView(context);
			iv_close2.setImageBitmap(Util.resizeBitmapForScreen(context, R.drawable.share_close, screenWidth));
			iv_close2.setId(24);
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the second close button at six sevenths of the width, so 1080*6/7 = 925.7
			// gives a margin of 925.
			lp4.leftMargin = (int)(screenWidth*6/7.0);
			lp4.topMargin = 0;
			iv_close2.setScaleType(ImageView.ScaleType.MATRIX);
			rl.addView(iv_close2,lp4);
			
			// This button does not dismiss the dialog; on finger-up it only sets isMP4ing to 2.
			iv_close2.setOnTouchListener(new View.OnTouchListener() {
				
	            public boolean onTouch(View v, MotionEvent event) {
	            
	                if (event.getAction() == MotionEvent.ACTION_UP) {
	                	isMP4ing = 2;
	                }
	                return true;
	            }
	        });
			
        }else
        {
			// Reuses the icon view created on the first call; only its bitmap changes.
			int id = context.getResources().getIdentifier(shareItemMap.get(selectitem), "drawable", context.getPackageName());
			iv_selectitem.setImageBitmap(Util.resizeBitmapForScreen(context, id, screenWidth));
			
			rl.findViewById(21).setVisibility(View.VISIBLE);
			if (rl.findViewById(23) != null) rl.findViewById(23).setVisibility(View.VISIBLE);
			rl.findViewById(24).setVisibility(View.VISIBLE);
			
        }
		
		
	}
	public void show() {
		mDialog.show();
	}
	
	
}

/*
 * Builds and shows, in the constructor itself, a small share dialog with three touch targets:
 * WeChat, Facebook and close. A WeChat tap builds an SDK client from the manifest's app id and
 * posts a webpage message with a thumbnail to the timeline, provided WeChat is installed and
 * supports the API. A Facebook tap starts ShareToFacebookNew when some video-send activity's class
 * name contains "com.facebook", and otherwise shows a toast. However the dialog is dismissed,
 * Parameter.IS_HOME_STOP is reset to 0. The WeChat callbacks onReq and onResp do nothing.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.internal.Validate;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public class ShareDialogLoading implements IWXAPIEventHandler{

	private int screenWidth;
	private int screenHeight;

	
	private Activity context;
	private Dialog mDialog;
	
	private RelativeLayout rl;
	
	private ImageView iv_selectitem;
	private ImageView iv_close2;
	private ImageView iv_close;
	private ImageView iv_wechat;
	private ImageView iv_facebook;
	
	double scalex;
	
	double share_bgw;
	double share_bgh;
	
	public int isMP4ing;
	
	/**
	 * Holds the result of the last api.sendReq call; it stays false until a WeChat post is
	 * attempted.
	 */
	public boolean sendReq;

	String LOG_TAG = "ShareDialog";
/**
 * A new client is created and registered on every WeChat tap, replacing the previous one.
 */
IWXAPI api = null;
	public ShareDialogLoading(Activity context, int screenWidth, int screenHeight, double scalex) 
	{
		this.scalex = scalex;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		this.context = context;
		
		mDialog = new Dialog(context, R.style.selectorDialog);
		mDialog.setCancelable(true);
		
        mDialog.setContentView(R.layout.dialog_show_loading);

        mDialog.setFeatureDrawableAlpha(0, 0);
        mDialog.setCanceledOnTouchOutside(true);
        // Runs on every dismissal, whether by the close button, touching outside or cancel.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				Parameter.IS_HOME_STOP = 0;
			}
		});
        // The dialog is shown as soon as it is built, so callers do not need to call show for the
        // first display.
        mDialog.show();


        // Rounds the scale half-up to two decimals, so 1.2345 becomes 1.23.
        BigDecimal  bg  =  new  BigDecimal(scalex); 
        double scale = bg.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
        share_bgh = Parameter.share_bg_h * scale;
        share_bgw = Parameter.share_bg_w * scale;
        
		rl = (RelativeLayout) mDialog.findViewById(R.id.cn_title);
		
		ImageView ivWechat = (ImageView) mDialog.findViewById(R.id.iv_wechat);
		
		ivWechat.setOnTouchListener(new View.OnTouchListener() {
			
            public boolean onTouch(View v, MotionEvent event) {
            
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	
                	pushToWechat();
                	
                }
                return true;
            }
            
        });
		
		

		ImageView ivFacebook = (ImageView) mDialog.findViewById(R.id.iv_facebook);
		
		ivFacebook.setOnTouchListener(new View.OnTouchListener() {
			
            public boolean onTouch(View v, MotionEvent event) {
            
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	
    				if (checkIsInstalledFacebook()){
	    				Intent intent = new Intent();
	    				intent.setClass(context, ShareToFacebookNew.class);
						// MP4 is the literal text "null", not a null reference, and both channel
						// extras are -1.
						intent.putExtra("MP4", "null");					
						intent.putExtra("channel", -1);
						intent.putExtra("channel_marked", -1);
						context.startActivity(intent);
    				}else{
    					Toast.makeText(context, "Does not support.", 5).show();
    				}
                	
                }
                return true;
            }
        });
 	    

		
		
		ImageView ivClose2 = (ImageView) mDialog.findViewById(R.id.iv_close2);
		
		ivClose2.setOnTouchListener(new View.OnTouchListener() {
			
            public boolean onTouch(View v, MotionEvent event) {
            
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	Parameter.IS_HOME_STOP = 0;
                	mDialog.dismiss();
                }
                return true;
            }
        });

	}
		
    
	private boolean checkIsInstalledFacebook()
	{
		boolean isInstalled = false;

        Intent intent = new Intent(Intent.ACTION_SEND);  
        intent.setType("video/*");
        PackageManager pm = context.getPackageManager();  
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        
        int len = activityList.size();
		for (int i = 0; i < len; i++) {
			ResolveInfo app = activityList.get(i);
			String actName =  app.activityInfo.name;
					
			if(actName.contains("com.facebook"))
			{
				isInstalled = true;
				break;
			}

        }
		
		return isInstalled; 
	}
    
    
    /**
     * Both checks must pass. When either fails, the method shows a toast and returns false.
     */
    private boolean isWXAppInstalledAndSupported(Context context, IWXAPI mIWXAPI) {
        boolean sIsWXAppInstalledAndSupported = mIWXAPI.isWXAppInstalled()
                && mIWXAPI.isWXAppSupportAPI();
        if (!sIsWXAppInstalledAndSupported){
        	Toast.makeText(context, "Does not support.", 5).show();
        }
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * Reads the app id from the manifest meta-data key. It returns null when there is no
     * meta-data, no such key or no such package. Validate.notNull throws if context is null.
     */
    public String getWechatApplicationId( Context context )
    {
    	Validate.notNull( context, "context" );
    	try {
    	    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
    	            context.getPackageName(), PackageManager.GET_META_DATA);
    	    if (ai.metaData != null) {
    	        return ai.metaData.getString("com.wechat.sdk.ApplicationId");
    	    }
    	} catch (PackageManager.NameNotFoundException e) {
    	    // if we can't find it in the manifest, just return null
    	}

    	return null;
    }

    
	private void pushToWechat(){
		String appID = getWechatApplicationId(context);
		api = WXAPIFactory.createWXAPI(context, appID,true);
		api.registerApp(appID);
		boolean sIsWXAppInstalledAndSupported = false;
		sIsWXAppInstalledAndSupported = isWXAppInstalledAndSupported(context, api);

		if (sIsWXAppInstalledAndSupported){
			
			// Prefers an icon.png from the external ".saysomethingserver" folder and falls back to
			// the bundled icon.
			String iconPath = Util.checkDirPathFromSD(".saysomethingserver", "icon.png", null, null);
			Bitmap bp;
			if (iconPath != null){
				bp = Util.resizeBitmapForScreenFromSD(context, iconPath, screenWidth);
			}else{
				bp = Util.resizeBitmapForScreen(context, R.drawable.icon, screenWidth);
			}
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.cartoon-share.example";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "\u4f60\u53ef\u4ee5\u7528\u4f60\u7684\u8072\u97f3\u4f86\u63a7\u5236\u4e00\u7cfb\u5217\u4eba\u7269\u7684\u60c5\u611f\u548c\u904b\u52d5\uff0c\u5206\u4eab\u4f60\u7684\u5feb\u6a02\u7d66\u4f60\u7684\u5bb6\u4eba\u8207\u670b\u53cb\u3002";
			msg.description = "\u52d5\u6f2b\u8aaa \u2013 \u7db2\u7d61";
			
			// The thumbnail bitmap is recycled after encoding, so bp must not be used past this
			// line.
			msg.thumbData = bmpToByteArray(bp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Posts to the WeChat timeline rather than to a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			sendReq = api.sendReq(req);

		}
		

	}
	
	 /**
	  * Encodes the bitmap as PNG, whose quality setting of 100 has no effect because PNG is
	  * lossless. Recycling happens after compress, so the bytes are already captured.
	  */
	 public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	            bmp.recycle();
	        }
	        
	        byte[] result = output.toByteArray();
	        try {
	            output.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return result;
	    }

	
	/**
	 * For "webpage" at 12345 ms this returns "webpage12345". A null type gives just the
	 * millisecond count, so calls in the same millisecond get equal strings.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
	

	public void show() {
		mDialog.show();
	}
	@Override
	public void onReq(BaseReq arg0) {
		
	}
	@Override
	public void onResp(BaseResp arg0) {
		
	}	
	
	
}

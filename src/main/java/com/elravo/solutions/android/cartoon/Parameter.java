/*
 * Constants and mutable static settings shared across the app: audio and video rates, folder
 * names, and design sizes in pixels for interface images. SDCARD_NOTED can be changed at run time:
 * when it is non-zero, MouthBounces2 loads stickers from external storage and reads frame counts
 * from list.txt; when it is zero, it uses the bundled drawables.
 */
package com.elravo.solutions.android.cartoon;

public class Parameter {
	
	static final int Sample_Audio_RateInHz = 44100;
	static final int MP4_Frame_Rate          = 12;
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, one hour.
	 */
	static final int CHECK_PERIOD_MSEC      = 60*60*1000;  // default = 1hour

	static final String SAYSOMETHING_WORK_FOLDER_PUB = "saysomethingserver";
	/**
	 * The leading dot makes a folder under external storage that media scanners skip;
	 * combineImages writes the frame PNGs here, and list.txt is read from here.
	 */
	static final String SAYSOMETHING_WORK_FOLDER_PRI = ".saysomethingserver";
	static String SAYSOMETHING_TOP_FOLDER = "top";
	static final String APP_WECHAT_KEY = "com.wechat.sdk.ApplicationId";
	static String SAYSOMETHING_BANNER_FOLDER = "banner";
	static String SAYSOMETHING_ZIPFILES_FOLDER = "zipfiles";
	static int IS_HOME_STOP = 0;
	static String IS_NOTCOMPLETED_FILE=null;
	static int SDCARD_NOTED=0;
	static int SAYSOMETHING_MAINLIST_CHECK = 0;
	static int SAYSOMETHING_UPLOADVIDEO_CHECK = 0;
	
	static final int but_record_w = 120;
	static final int but_record_h = 56;
	static final int menu_w       = 640;
	static final int menu_h       = 86;
	static final int full_w_480   = 480;
	static final int full_w       = 640;
	static final int cartoon_w    = 165;
	static final int cartoon_h    = 216;
	static final int cartoon_0001_w    = 420;
	static final int cartoon_0001_h    = 550;
	static final int top_w        = 157;
	static final int top_h        = 120;
	static final int play_w       = 120;
	static final int play_h       = 56;
	static final int title_w      = 640;
	static final int title_h      = 90;
	static final int back_w       = 91;
	static final int back_h       = 57;
	static final int voice_w      = 248;
	static final int voice_h      = 248;
	static final int record_w     = 248;
	static final int record_h     = 248;
	static final int textbox_w    = 381;
	static final int textbox_h    = 140;
	static final int bottom_bg_w  = 640;
	static final int bottom_bg_h  = 116;
	static final int share_bg_w   = 480;
	static final int share_bg_h   = 800;
	static final int icon_camera_w  = 376;
	static final int icon_camera_h  = 376;
	static final int icon_facebook_w  = 113;
	static final int icon_facebook_h  = 113;
	static final int share_facebook_w  = 383;
	static final int share_facebook_h  = 100;
	static final int share_close_w  = 84;
	static final int share_close_h  = 83;
	static final int banner_w=640;
	static final int banner_h=305;
	/**
	 * The box that mouth sticker images are resized to fit when they are loaded.
	 */
	static final int MOUTH_STICKER_WIDTH = 210;
	static final int MOUTH_STICKER_HEIGHT = 275;
}

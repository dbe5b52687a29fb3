/*
 * Shows the share targets as a list of icons and runs the chosen share when one is tapped. Each
 * tap records the item and package name at that row. If a finished video is needed and not yet
 * made, it starts an FFmpeg recorder and runs RecordMP4Tast, which writes the recorded PCM audio,
 * then mouth frames, then end frames. It then posts message 999 to shareToHandler. The handler
 * saves, opens the upload or a dedicated share activity, or sends the video through ACTION_SEND to
 * a matching app. For channel 0 it reports channel_marked to a server through VoteTask.
 * mDialog.isMP4ing is the state flag shared by the click listener, the task and the dialog: 1
 * while audio is read, 999 once the video is complete, 2 after a failure.
 */
package com.elravo.solutions.android.cartoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ShortBuffer;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Each row is one icon; the row at a given position reads itemList and packageList at that same
 * index.
 */
public class ShareItemListviewAdapter extends BaseAdapter {
    String LOG_TAG = ShareItemListviewAdapter.class.getSimpleName();
    
	/**
	 * Each entry is a drawable resource name, also compared with "share_save", "share_upload" and
	 * "share_email" to pick the action.
	 */
	private List<String> itemList;
	/**
	 * Parallel to itemList; getView indexes both lists with the same position, so this list must
	 * be at least as long.
	 */
	private List<String> packageList;
	private int screenWidth;
	private int screenHeight;
	private Activity activity;
	private double scalex;//Not used
	/**
	 * File name of the video. For channel 0, the handler and VoteTask split it on "_" and need at
	 * least three parts.
	 */
	private String mp4;
	/**
	 * 0 means the video already exists: it is shared directly with no recording, and a share can
	 * trigger the vote report. Any other value renders a new MP4 first.
	 */
	private int channel;
	/**
	 * Stays 0 until the handler matches a target, and is not reset afterwards; only values above 0
	 * start VoteTask.
	 */
	int channel_marked;//2:line, 3:whatsapp, 4:tencent, 5:email
	String selectitem;
	String packagename;
	int videoWidth;
	int videoHeight;
	
	ProgressDialog pDialog;
	
	ShareDialog mDialog;
	
	/**
	 * The three mouth lists are joined in the order 020, 2050, 50100 by initMouthList; with sizes
	 * 3, 4 and 5, index 3 of ociiarr is the first bitmap of mouthAssetlist2050.
	 */
	List<Bitmap> mouthAssetlist020;
	List<Bitmap> mouthAssetlist2050;
	List<Bitmap> mouthAssetlist50100;
	/**
	 * Holds indices into ociiarr, one per video frame, in playback order.
	 */
	List<Integer> mouthRecordList;
	/**
	 * Count of 16-bit samples read from the PCM file and recorded as one audio block.
	 */
	int totalMouthBuffer;
	long totalminseconds;
	protected int ssCount;
    protected long updatetime;
    protected long lasttime;
    protected long curtime;
    protected int marksize;
    protected int markcount1;
    protected int markcount2;
    protected int markcount3;
	opencv_core.IplImage ocii;
	opencv_core.IplImage[] ociiarr;
	opencv_core.IplImage img1;
	opencv_core.IplImage img2;
	opencv_core.IplImage img3;
	opencv_core.IplImage img4;
	opencv_core.IplImage img5;
	opencv_core.IplImage img6;
	/**
	 * Closing frame, appended ten times after the mouth frames.
	 */
	opencv_core.IplImage imgend;
	FFmpegFrameRecorder FFFRrecorder;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    ShortBuffer[] sound;
	byte[] audioData;
	RecordMP4Tast MP4Task;
	
	public ShareItemListviewAdapter(ShareDialog mDiaglog, Activity activity,List<String> itemList,List<String> packageList,int screenWidth,int screenHeight,double scalex,int channel,String mp4,int videoWidth,int videoHeight
			,List<Bitmap> mouthAssetlist020,List<Bitmap> mouthAssetlist2050,List<Bitmap> mouthAssetlist50100,List<Integer> mouthRecordList,int totalMouthBuffer,long totalminseconds) {
		  this.itemList = itemList;
		  this.packageList = packageList;
		  this.screenWidth = screenWidth;
		  this.screenHeight = screenHeight;
		  this.activity = activity;
		  this.scalex = scalex;
		  this.mp4 = mp4;
		  this.channel = channel;
		  this.videoWidth = videoWidth;
		  this.videoHeight = videoHeight;
		  this.mDialog = mDiaglog;
		  
		  this.mouthAssetlist020 = mouthAssetlist020;
		  this.mouthAssetlist2050 = mouthAssetlist2050;
		  this.mouthAssetlist50100 = mouthAssetlist50100;
		  this.mouthRecordList = mouthRecordList;
		  this.totalMouthBuffer = totalMouthBuffer;
		  this.totalminseconds = totalminseconds;
	}
	 
	
	
	@Override
	 public int getCount() {
	  return itemList.size();
	 }
	
	@Override
	 public String getItem(int position) {
	  return itemList.get(position);
	 }
	 
	@Override
	 public long getItemId(int position) {
	  return 0;
	 }
	 
	public static class ViewHolder {
		 public ImageView imgView;
	}

	@Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  ViewHolder view;
	  
	  LayoutInflater inflator = activity.getLayoutInflater();
	  
	  if (convertView == null) {
	   
	   view = new ViewHolder();
	   convertView = inflator.inflate(R.layout.shareitem_listview_row, null);
	   
	   view.imgView = (ImageView) convertView.findViewById(R.id.imageView1);
	   view.imgView.setScaleType(ImageView.ScaleType.MATRIX);
	   
	   convertView.setTag(view);
	  
	  } else {
	   view = (ViewHolder) convertView.getTag();
	  }
	   
	  // The item name is looked up as a drawable of this package; getIdentifier gives 0 when no
	  // drawable has that name.
	  int id = activity.getResources().getIdentifier( itemList.get(position), "drawable", activity.getPackageName());

	  view.imgView.setImageBitmap(Util.resizeBitmapForScreen(activity, id, screenWidth));
	  view.imgView.setScaleType(ImageView.ScaleType.MATRIX);
	    // The listener is set again on every bind, so a recycled view captures the position it now
	    // shows, not the one it was made for.
	    view.imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectitem = itemList.get(position);
				packagename = packageList.get(position);
				// Create MP4
				if(mDialog.isMP4ing == 999)
				{
					Message msg = new Message();
					msg.what=999;
					shareToHandler.sendMessage(msg);
				}else
				{
					if(channel == 0)
					{
						Message msg = new Message();
						msg.what=999;
						//Share directly
						shareToHandler.sendMessage(msg);
					}else
					{
						//Start FFmpeg Frame Recorder
						try {
							// The recorder must exist and be started before the task records into
							// it. An exception here is only logged, and the task still runs.
							initFFmpegRecorder();
							FFFRrecorder.start();
						} catch (FrameRecorder.Exception e) {
							e.printStackTrace();
						}
						// The task's audio loop runs only while this is 1; writing any other value
						// stops the task's loops.
						mDialog.isMP4ing = 1;
						MP4Task = new RecordMP4Tast();
						MP4Task.execute();
					}
				}
				
			}});
	  
	  return convertView;
	}
	
	/**
	 * Converts every mouth bitmap to an 8-bit, 4-channel IplImage of the same width and height by
	 * raw pixel copy, so the channel order stays the bitmap's. It must run before any frame index
	 * from mouthRecordList is recorded.
	 */
	public void initMouthList()
	{
		
		int count = 0;
		int mouth_asset_020_size = mouthAssetlist020.size();
		int mouth_asset_2050_size = mouthAssetlist2050.size();
		int mouth_asset_50100_size = mouthAssetlist50100.size();
		ociiarr = new opencv_core.IplImage[mouth_asset_020_size+mouth_asset_2050_size+mouth_asset_50100_size];

		for(Bitmap bm:mouthAssetlist020)
		{
			ocii = opencv_core.IplImage.create(bm.getWidth(), bm.getHeight(), 8, 4);
			bm.copyPixelsToBuffer(ocii.getByteBuffer());
			ociiarr[count] = ocii;
			count++;
		}
		
		for(Bitmap bm:mouthAssetlist2050)
		{
			ocii = opencv_core.IplImage.create(bm.getWidth(), bm.getHeight(), 8, 4);
			bm.copyPixelsToBuffer(ocii.getByteBuffer());
			ociiarr[count] = ocii;
			count++;
		}		
		
		for(Bitmap bm:mouthAssetlist50100)
		{
			ocii = opencv_core.IplImage.create(bm.getWidth(), bm.getHeight(), 8, 4);
			bm.copyPixelsToBuffer(ocii.getByteBuffer());
			ociiarr[count] = ocii;
			count++;
		}
		
		
		//imgend
		Bitmap bmend = BitmapFactory.decodeResource(activity.getResources(), R.drawable.saysomething_end);
		// The end frame takes the output video size rather than the decoded bitmap's size.
		imgend = opencv_core.IplImage.create(Parameter.cartoon_0001_w, Parameter.cartoon_0001_h, 8, 4);
        bmend.copyPixelsToBuffer(imgend.getByteBuffer());
        
        // The pixels now live in imgend, so the bitmap is released at once.
        if(bmend!=null && !bmend.isRecycled()) bmend.recycle();
        

	}
	
   //MP4
    public void initFFmpegRecorder()
	{
		// The frame size matches imgend, and the last argument gives one audio channel, matching
		// the mono sample block.
		FFFRrecorder = new FFmpegFrameRecorder(Util.NewMP4PathFromSDPUB(mp4), Parameter.cartoon_0001_w, Parameter.cartoon_0001_h, 1);
		FFFRrecorder.setFormat("mp4");
		FFFRrecorder.setFrameRate(Parameter.MP4_Frame_Rate);
		FFFRrecorder.setPixelFormat(0);
		FFFRrecorder.setVideoCodec(13);
		FFFRrecorder.setSampleRate(Parameter.Sample_Audio_RateInHz);
	}
    
	/**
	 * Stops and releases, then clears the field, so a second call does nothing.
	 */
	public void stopFFmpegRecorder()
	{
		if(FFFRrecorder!=null)
		{
			try {
				FFFRrecorder.stop();
				FFFRrecorder.release();
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}
			FFFRrecorder = null;
		}
	}
    
	/**
	 * Returns null when the telephony service is unavailable; VoteTask puts the value into the URL
	 * as it is.
	 */
	public String getDeviceId()
	{
		String deviceid = null;
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
		if (tm != null) {
			deviceid = tm.getDeviceId();
		}

		return deviceid;
	}
	
    @SuppressLint("HandlerLeak")
	 private Handler shareToHandler = new Handler(){
			@Override
		   public void handleMessage(Message msg) {
				
				boolean shareOK = false;
				int status = msg.what;
				if (status == 999) {
					if(selectitem.equals("share_save"))
					{
						if(channel == 0)
						{
							// Example: "3_17_555.mp4" gives "3_17_555", then ID 17 and phone 555,
							// so the copy is named "555_17_<date>.mp4".
							String file_name = mp4.replace(".mp4", "");
							String[] string_array = file_name.split("_");
							String shareTimes = string_array[0];
							String shareID = string_array[1];
							String sharePhone = string_array[2];
							String tmpmp4 = sharePhone + "_" + shareID + "_" + Util.dateToString(new Date())+ ".mp4";
							try {
								Toast.makeText(activity.getApplicationContext(), "Saved to " + Util.copyMP4(mp4,tmpmp4),Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else
						{
							Toast.makeText(activity.getApplicationContext(), "Saved to " + Util.getWorkPathFromSDPUB() + File.separator+ mp4,Toast.LENGTH_SHORT).show();
						}
						
					}else
					{
						// When the package name contains this marker, the share goes to a
						// dedicated activity, and channel_marked 1 is passed as an extra instead
						// of being set on the field.
						if(packagename.contains("facebook"))
						{	
							Intent intent = new Intent();
							intent.setClass(activity, ShareToFacebookNew.class);	
							intent.putExtra("MP4",mp4);
							intent.putExtra("channel",channel);
							intent.putExtra("channel_marked",1);
							activity.startActivity(intent);	
						}else
						{
							if(selectitem.equals("share_upload"))
							{
								// A channel 0 video counts as uploaded already; the return also
								// skips the vote check below.
								if(channel == 0)
								{
									Toast.makeText(activity,"It has been uploaded, so can't upload",Toast.LENGTH_SHORT).show();
									return;
								}else
								{
									// Upload opens only while this parameter is 0.
									if(Parameter.SAYSOMETHING_UPLOADVIDEO_CHECK == 0)
									{
										Intent intent = new Intent();
										intent.setClass(activity, UploadVideo.class);	
										intent.putExtra("channel",channel);
										intent.putExtra("topmp4",mp4);
										activity.startActivity(intent);	
									}else
									{
										Toast.makeText(activity,"It has been uploaded, so can't upload",Toast.LENGTH_SHORT).show();
									}
									
								}

							}else
							{
								try
								{
									Intent intent =  new Intent(android.content.Intent.ACTION_SEND); 
									
									String filepath;
									// A channel 0 video is read from the top-MP4 location; a
									// rendered one from the public work path where the recorder
									// wrote it.
									if(channel == 0)
									{
										filepath = "file://" + Util.getTopMP4PathFromSD(mp4);
									}else
									{
										filepath = "file://" + Util.getFilePathFromSDPUB(mp4);	
									}
									
									Uri mp4uri = Uri.parse(filepath); 
									intent.setType("video/*"); 
									intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");  
									intent.putExtra(android.content.Intent.EXTRA_TEXT, "I have successfully share my video through Saysomething");  
									intent.putExtra(android.content.Intent.EXTRA_STREAM, mp4uri);  
									PackageManager pm = activity.getPackageManager();
									// Lists every activity that accepts this video send intent;
									// the loop stops at the first one matched.
									List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
									int len = activityList.size();
									for (int i = 0; i < len; i++) {
										 ResolveInfo app = activityList.get(i);
										 if(selectitem.equals("share_email"))
										 {
											 // Email targets are found by activity class names
											 // containing these substrings, and the first match
											 // wins.
											 if (app.activityInfo.name.contains(".email")||app.activityInfo.name.contains(".mail")||app.activityInfo.name.contains(".gm")) {
												 	ActivityInfo targetInfo = app.activityInfo; 
													ComponentName name = new ComponentName(targetInfo.applicationInfo.packageName,targetInfo.name); 
													Intent sendIntent = new Intent(Intent.ACTION_SEND); 
													sendIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
													sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
													sendIntent.setComponent(name); 
													sendIntent.setType("video/*");
													sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share"); 
													sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I have successfully share my video through Saysomething");  
													sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, mp4uri); 
													activity.startActivity(sendIntent);
													
													shareOK = true;
													channel_marked = 5;
		
													break;
												} 
										 }else
										 {
												 // Matches the activity class name against the
												 // packagename text from packageList, not the app's
												 // package name. channel_marked is set only for the
												 // three markers tested below; other matches leave it
												 // unchanged.
												 if (app.activityInfo.name.contains(packagename)) {
														ActivityInfo targetInfo = app.activityInfo; 
														ComponentName name = new ComponentName(targetInfo.applicationInfo.packageName,targetInfo.name); 
														Intent sendIntent = new Intent(Intent.ACTION_SEND); 
														sendIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
														sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
														sendIntent.setComponent(name); 
														sendIntent.setType("video/*");
														sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share"); 
														sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I have successfully share my video through Saysomething");  
														sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, mp4uri); 
														activity.startActivity(sendIntent);
														if(packagename.contains("line"))
														{
															channel_marked = 2;
														}else if(packagename.contains("whatsapp"))
														{
															channel_marked = 3;
														}else if(packagename.contains("tencent"))
														{
															channel_marked = 4;
														}
														shareOK = true;
														break;
													} 
										 }
										
									}
									// With no matching activity nothing is launched, and
									// channel_marked keeps its earlier value.
									if(!shareOK)
									{
										Toast.makeText(activity,"Does not support.",5).show();
									}
									
									
								} catch (ActivityNotFoundException ex) { 
									ex.printStackTrace();
								} 
							}
							
						}
					}
					
				} 
				
				// Because channel_marked is never reset, a later message with no new match reports
				// the previous channel again.
				if(channel == 0)
				{
					if(channel_marked > 0)
					{
						new VoteTask().execute();
					}
					
				}
				
		   }
    };
    
	/**
	 * onPreExecute shows a blocking progress dialog on the UI thread. doInBackground writes the
	 * audio, then the frames, off the UI thread. onPostExecute posts the result to shareToHandler.
	 */
	private class RecordMP4Tast extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Converting Video...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			// A channel 0 video needs no rendering, so it is marked finished at once.
			if(channel == 0)
			{
				mDialog.isMP4ing = 999;
			}else
			{
				//Create Mouth List
				initMouthList();
				//Start process
				// readShort reads big-endian samples. If the file holds fewer than
				// totalMouthBuffer samples, it throws at end of file and the catch below stops
				// the recorder and deletes the video.
				try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(Util.getAudioFilePath("saysometing.pcm"))))) {
					// If isMP4ing changes mid-loop, reading stops early, and the check below then
					// skips recording the part-filled buffer.
					short[] buffer2 = new short[totalMouthBuffer];
					int j = 0;
					while(mDialog.isMP4ing == 1&&j < totalMouthBuffer)
					{
					   buffer2[j] = dis.readShort();
					   j++;
					}
                 
					
					// The whole audio track goes in as one block before any video frame.
					if(mDialog.isMP4ing == 1)
					{
	                    sound = new ShortBuffer[1];
	                    sound[0] = ShortBuffer.wrap(buffer2);
	                    FFFRrecorder.record(sound);
	    	    		mDialog.isMP4ing = 999;		
					}
					
					
					if(mDialog.isMP4ing == 999)
					{
						int record_total = mouthRecordList.size();
						int tmp = 0;
			    	  	// Each entry adds one frame, so the length is entries divided by
			    	  	// MP4_Frame_Rate; 50 entries at 25 fps give 2 seconds.
			    	  	for(int i = 0;i<record_total&&mDialog.isMP4ing == 999;i++)
			    	  	{
				    		tmp = mouthRecordList.get(i);
			    	  		FFFRrecorder.record(ociiarr[tmp]);
			    	  	}
					}
					if(mDialog.isMP4ing == 999)
					{
	    	    		// Ten end frames lengthen the video by ten frames.
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);
	    	    		FFFRrecorder.record(imgend);						
						
                        // stop finishes the file before release; clearing the field makes a later
                        // stopFFmpegRecorder call do nothing.
                        if(FFFRrecorder != null){
                        	FFFRrecorder.stop();
                        	FFFRrecorder.release();
                        	FFFRrecorder = null;
     						Log.v(LOG_TAG,"FFFRrecorder released");
                        }
					}else{
						// An interrupted render is released without stop.
						if(FFFRrecorder != null){
                        	FFFRrecorder.release();
                        	FFFRrecorder = null;
                        }
					}
					// Any state other than 999 means the file is incomplete, so it is deleted.
					if(mDialog.isMP4ing != 999)
					{
						Util.deleteMP4File(mp4);
					}
					
					//update media
					activity.sendBroadcast(new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Util.getWorkPathFromSDPUB())));
			    }catch (Throwable t) {
					Log.e("AudioTrack","Playback Failed");
					t.printStackTrace();
					
					//Stop MP4
					stopFFmpegRecorder();
					// 2, as for a stopped conversion: nothing was converted
					mDialog.isMP4ing = 2;
					Util.deleteMP4File(mp4);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
			// once.
			pDialog.dismiss();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(selectitem.equals("share_save"))
					{
						// Success is reported only for a finished video.
						if(mDialog.isMP4ing == 999)
							Toast.makeText(activity.getApplicationContext(), "Converted successfully and Saved to " + Util.getFilePathFromSDPUB(mp4),Toast.LENGTH_SHORT).show();
					}else
					{
						if(mDialog.isMP4ing == 999)
	        			{
							Toast.makeText(activity.getApplicationContext(), "Converted successfully",Toast.LENGTH_SHORT).show();
							Message msg = new Message();
	        				msg.what = 999;
	        				// The one-second delay lets the toast appear before the share starts.
	        				shareToHandler.sendMessageDelayed(msg, 1000);
	        			}else
	        			{
	    					Message msg = new Message();
	    					// Any what other than 999 skips the share branch; only the vote check
	    					// runs.
	    					msg.what = 2;
	    					shareToHandler.sendMessage(msg);
	        			}
					}

				}
			});
		}
	}
	
	
	/**
	 * Sends the file id, platform data, device id and channel_marked as a GET query, and parses
	 * the reply body as an integer into uploadstatus. It stores -1 for an unparsable reply and -2
	 * for a network error.
	 */
	private class VoteTask extends AsyncTask<String, String, String> {
		int uploadstatus;
		@Override
		protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Sharing Video...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
			}
		@Override
		protected String doInBackground(String... args) {
			Log.e("", "VoteTask doInBackground>>>OK");
			HttpClient httpclient = new DefaultHttpClient();
			try{
				// The id is the text before the first underscore: "3_17_555.mp4" gives id "3".
				String[] string_array = mp4.split("_");
				String id = string_array[0];
				String s = string_array[1];
				String s1 = string_array[2];
				String p = "1";
				String pv = Build.VERSION.SDK_INT + "";
				// Model names may contain spaces, which are not valid in a URL
				String m  = URLEncoder.encode(Build.MODEL + "", "UTF-8");
				String u = getDeviceId();
				String url = "http://vote-server.example/s/upload_content_vote.php?id="+id+"&p="+p+"&pv="+pv+"&m="+m+"&u="+u+"&c="+channel_marked;
				HttpGet httpget = new HttpGet(url);
				Log.e("", "request >>>" + httpget.getRequestLine());
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity resEntity = response.getEntity();
				Log.e("", response.getStatusLine() + "");
				if (resEntity != null) {
					// The trimmed body must be an integer, or NumberFormatException sets the
					// status to -1.
					uploadstatus = Integer.valueOf(EntityUtils.toString(resEntity).trim());
					Log.e("", "response >>>" + uploadstatus);
				}else
				{
					Log.e("", "response >>> null");
				}
				if (resEntity != null) {
					// Reads the rest of the body so the connection can be freed.
					resEntity.consumeContent();
				}
			}catch (ParseException | NumberFormatException e) {
				Log.e("", "Upload error >>>" + e.getMessage());
				uploadstatus = -1;
			} catch (IOException e) {
				Log.e("", "Upload error >>>" + e.getMessage());
				uploadstatus = -2;
			} finally {
				// Shuts down the connection manager after success and after either caught error.
				httpclient.getConnectionManager().shutdown();// close connection
			}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
		}
	}
}

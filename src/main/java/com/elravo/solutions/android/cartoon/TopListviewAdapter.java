/*
 * Shows a fixed number of ranked video rows, each with a thumbnail, a description, a rank badge
 * and play, share and record buttons. When serverok is false, thumbnails come from packaged
 * drawables named by iconList. Otherwise they come from files on external storage. Play and share
 * start a DownloadTask, which fetches the clip to storage when it is missing and then opens
 * MakeVoice in play mode or shows a ShareDialog. Record opens MakeVoice directly, taking the ID
 * and group from the underscore-separated clip name.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TopListviewAdapter extends BaseAdapter {
	private List<String> iconList;
	private List<String> topmp4List;
	private List<String> topDescList;
	private int screenWidth;
	private int screenHeight;
	private double scalex;
	private Activity activity;
	private String selectGroup;
	private String selectTop;
	/**
	 * Picks the thumbnail source in getView and decides whether DownloadTask fetches anything.
	 */
	private boolean serverok;
	/**
	 * Row count reported to the list; iconList must hold at least this many entries, because
	 * getView reads iconList.get(position) for every row.
	 */
	int count;
	/**
	 * Passed to TextView.setTextSize(float), so it is in scaled pixels.
	 */
	int textsize = 20;
	/**
	 * Holds the name of the clip most recently handed to the downloader; it is shared by every
	 * task of this adapter.
	 */
	String downloadMp4;
	/**
	 * Created lazily on the first needed download and then reused by later tasks.
	 */
	DownloadActive downloadActive;
	private int videoWidth;
	private int videoHeight;

	public TopListviewAdapter(final Activity activity,
			List<String> iconList, int screenWidth, int screenHeight,
			double scalex, String selectGroup, String selectTop,
			List<String> topmp4List, List<String> topDescList, boolean serverok, int count) {
		super();
		this.iconList = iconList;
		this.topmp4List = topmp4List;
		this.topDescList = topDescList;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.scalex = scalex;
		this.activity = activity;
		this.selectGroup = selectGroup;
		this.selectTop = selectTop;
		this.serverok = serverok;
		this.count=count;
	}

	@Override
	public int getCount() {
		// Independent of the list sizes, so every list read by position must cover indices 0 to
		// count-1.
		return this.count;
		
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed as an Integer, rather than any list entry.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public static class ViewHolder {
		public ImageView item_img,textbox_img,play_img,record_img,iv_number,share_img;
		public TextView text_desc;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final String item = iconList.get(position);
		LayoutInflater inflator = activity.getLayoutInflater();
		// A row is inflated only when there is no recycled view, and the holder kept in the tag
		// saves repeating the findViewById lookups; every child is rebound below because a
		// recycled row still shows its previous content.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.top_listview_row, null);
			viewHolder.item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			viewHolder.textbox_img = (ImageView) convertView
					.findViewById(R.id.textbox_img);
			viewHolder.iv_number = (ImageView) convertView
					.findViewById(R.id.iv_number);
			viewHolder.text_desc = (TextView) convertView
					.findViewById(R.id.text_desc);
			viewHolder.play_img = (ImageView) convertView.findViewById(R.id.play_img);
			viewHolder.share_img = (ImageView) convertView.findViewById(R.id.share_img);
			viewHolder.record_img = (ImageView) convertView.findViewById(R.id.record_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int playId = activity.getResources().getIdentifier("but_play", "drawable",  activity.getPackageName());
		int shareId = activity.getResources().getIdentifier("but_share", "drawable",  activity.getPackageName());
		int recordId= activity.getResources().getIdentifier("but_record", "drawable",  activity.getPackageName());
		// Positions 0 to 9 map to top_number1 through top_number10, so position 3 asks for
		// top_number4; from position 10 on, every row asks for top_number99, and getIdentifier
		// returns 0 if that drawable does not exist.
		int numberid=activity.getResources().getIdentifier("top_number"+(position < 10 ? (position+1) : 99), "drawable", activity.getPackageName());
		if(!serverok){
			 // The item string is used as a drawable name; getIdentifier returns 0 when there is
			 // no such resource, and the row is then blanked.
			 int tmpid = activity.getResources().getIdentifier(item, "drawable",  activity.getPackageName());
			 if(tmpid>0){
				viewHolder.item_img.setImageBitmap(Util.resizeBitmapToSize(activity,tmpid,Parameter.cartoon_w,Parameter.cartoon_h));
				// A null description list gives empty text; otherwise it needs an entry at this
				// position.
				viewHolder.text_desc.setText(topDescList==null?"":topDescList.get(position));
				viewHolder.text_desc.setTextSize((textsize));
			}else{
				// Clearing is needed so a recycled row does not keep the previous row's picture
				// and text.
				viewHolder.item_img.setImageBitmap(null);
				viewHolder.text_desc.setText(null);
			}
		}else{
			 // With the server available, the item is looked up as a file on external storage, and
			 // a null path blanks the row.
			 String filepath = Util.getTopIconPathFromSD(item);
			 if(filepath!=null){
				 viewHolder.item_img.setImageBitmap(Util.resizeBitmapToSizeFromSD(activity,filepath,Parameter.cartoon_w,Parameter.cartoon_h));
				 viewHolder.text_desc.setText(topDescList==null?"":topDescList.get(position));
				 viewHolder.text_desc.setTextSize(textsize);
			}else{
				viewHolder.item_img.setImageBitmap(null);
				viewHolder.text_desc.setText(null);
			}
		}
		viewHolder.item_img.setScaleType(ImageView.ScaleType.MATRIX);
		viewHolder.play_img.setImageBitmap(Util.resizeBitmapForScreen(activity,
				playId, screenWidth));
		viewHolder.play_img.setScaleType(ImageView.ScaleType.MATRIX);
		viewHolder.share_img.setImageBitmap(Util.resizeBitmapForScreen(activity,
				shareId, screenWidth));
		viewHolder.share_img.setScaleType(ImageView.ScaleType.MATRIX);
		viewHolder.record_img.setImageBitmap(Util.resizeBitmapForScreen(activity,
				recordId, screenWidth));
		viewHolder.record_img.setScaleType(ImageView.ScaleType.MATRIX);
		// Applies the zero result from getIdentifier described above by clearing the badge.
		if(numberid>0){
			viewHolder.iv_number.setImageBitmap(Util.resizeBitmapForScreen(activity,
					numberid, screenWidth));
		}else{
			viewHolder.iv_number.setImageBitmap(null);
		}
		viewHolder.iv_number.setScaleType(ImageView.ScaleType.MATRIX);
		// Listeners are replaced on every bind so a recycled row's buttons act on the position it
		// now shows.
		viewHolder.play_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mp4=topmp4List.get(position);
				new DownloadTask().execute(mp4,"play");
			}
		});
		viewHolder.share_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mp4=topmp4List.get(position);
				String sg=topmp4List.get(position).replace(".mp4", "").split("_")[2];
				new DownloadTask().execute(mp4,"share");
				
			}
		});
		viewHolder.record_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing ".mp4" and splitting on "_" needs at least three fields; for example,
				// "x_12_3.mp4" gives sid "12" and group "3".
				String mp4=topmp4List.get(position);
				mp4=mp4.replace(".mp4", "");
				String[] arr = mp4.split("_");
				String sid = arr[1];
				String sg = arr[2];
				// Recording needs no download, so MakeVoice opens at once in record mode.
				Intent intent = new Intent();
				intent.setClass(activity, MakeVoice.class);
				intent.putExtra("selectID", sid);
				intent.putExtra("selectAction","record");
				intent.putExtra("selectGroup",sg);
				intent.putExtra("selectTop",selectTop);
				intent.putExtra("IsRecorded",true);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}


	/**
	 * Wraps one description in a new single-element list.
	 */
	private List<String> getData(String desc) {
		List<String> data = new ArrayList<String>();
		data.add(desc);
		return data;
	}
	
	/**
	 * Takes the clip name and the action ("play" or "share") as its two arguments. It keeps them
	 * and the download status in fields so onPostExecute can use them on the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		int returnstatus;
		String mp4;
		String action;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("loading...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the row stays blocked until onPostExecute dismisses the dialog.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			mp4 = args[0];
			action=args[1];
			// Starts at 2, so the task counts as a success when the server is off or the clip is
			// already on storage.
			returnstatus=2;
			if (serverok) {
				String mp4Path = Util.checkDirPathFromSD(".saysomethingserver",
						Parameter.SAYSOMETHING_TOP_FOLDER, mp4, null);
				// Downloads only when the clip is not already on storage.
				if (mp4Path == null) {
					try {
						downloadMp4=mp4;
						if (downloadActive == null)
							downloadActive = new DownloadActive();
						returnstatus= downloadActive
								.downloadFileToSD("http://www.videohost.example/content/upload/0/" + mp4,
										mp4,"top","downloadmp4");
						// a failed download may leave a partial file behind
						if(returnstatus<0){
							mp4Path = Util.checkDirPathFromSD(".saysomethingserver",
									Parameter.SAYSOMETHING_TOP_FOLDER, mp4, null);
							if (mp4Path != null) {
								Util.deleteFile(mp4Path);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception becomes -2, which onPostExecute reports with the failure
						// toast.
						returnstatus=-2;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
				pDialog.dismiss();
				// Only statuses of 1 or more count as success; 0 and negative values show the
				// failure toast.
				if(returnstatus>=1){
					if(action.equals("play")){
						// Uses the same name layout as the record button: field 1 is the ID and
						// field 2 the group.
						String[] arr=mp4.replace(".mp4", "").split("_");
						String sid = arr[1];
						String sg = arr[2];
						Intent intent = new Intent();
						intent.setClass(activity, MakeVoice.class);
						intent.putExtra("selectID", sid);
						intent.putExtra("selectAction", "play");
						intent.putExtra("IsRecorded",true);
						intent.putExtra("selectGroup", sg);
						intent.putExtra("selectTop",selectTop);
						intent.putExtra("topmp4",mp4);
						activity.startActivity(intent);
					}else{
						// Any action other than "play" opens the share dialog for the clip name.
						new ShareDialog(activity, screenWidth, screenHeight,
								scalex, 0, mp4, videoWidth, videoHeight,
								null,null,null, null,0,0L).show();
					}
						
				}else{
					Toast.makeText(activity.getApplicationContext(),
						"Loading Failed ,please Try it Again later .", Toast.LENGTH_SHORT).show();
				}
		}
	}
	
}

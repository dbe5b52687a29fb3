/*
 * Feeds a grid of cartoon thumbnails and records which one the user tapped. Depending on
 * Parameter.SDCARD_NOTED, each cell is loaded either from a drawable resource or from a PNG or JPG
 * on external storage, then scaled to the cartoon size. A tap stores the cell's index and name in
 * selectItem and mMarkSelected, then redraws the grid so that only that cell has a white
 * background. PhotoCartoonList reads mMarkSelected directly when OK is pressed.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.util.ArrayList;

public class PhotoCartoonGridviewAdapter extends BaseAdapter {

	private int screenWidth;
	private Activity activity;
	private double scalex;
	private ArrayList<String> listImage;
	
	String selectAction="";
	String selectTop; 
	
	String mPhotoPath;
	int mMouthX;
	int mMouthY;
	float mCurrentRate;
	/**
	 * Name of the tapped cartoon; it stays empty until the first tap.
	 */
	String mMarkSelected="";
	
	/**
	 * A value of -1 means no cell is highlighted.
	 */
	private int selectItem=-1;
	private int pp;
	String selectGroup;
	
	public static class ViewHolder{
		public ImageView imgView;
		public ImageView btnView;
	}
	
	public PhotoCartoonGridviewAdapter(Activity act,ArrayList<String> image,ArrayList<String> button,
			int sw,double scale,String sa,String st,int mx,int my,float mcr,String mpp,String selectGroup) {
		this.listImage=image;
		this.screenWidth=sw;
		this.activity=act;
		this.scalex=scale;
		
		selectAction=sa;
		selectTop=st;
		
		mMouthX=mx;
    	mMouthY=my;
    	mCurrentRate=mcr;
    	
    	mPhotoPath = mpp;
    	this.selectGroup = selectGroup;
	}

	public int getCount() {
		return this.listImage.size();
	}

	@Override
	public String getItem(int position) {
		return this.listImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setSelectItem(int position) {
		selectItem = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String imgfile = this.listImage.get(position);
		
		LayoutInflater inflator = activity.getLayoutInflater();
		
		// Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a cell
		// is first inflated.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(
					R.layout.photocartoon_gridview_row, 
					null);
			holder.imgView = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.imgView.setScaleType(ScaleType.MATRIX);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag(); 
		}

		// The background is set on every call because a recycled cell may still carry the
		// highlight of another position.
		if(position == selectItem)
			convertView.setBackgroundColor(Color.WHITE);
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);
		
		String filepath;
		if(Parameter.SDCARD_NOTED==0){
			int photoId = activity.getResources().getIdentifier(
				imgfile,"drawable", activity.getPackageName());
		
			holder.imgView.setImageBitmap(Util.resizeBitmapToSize(activity,photoId,Parameter.cartoon_w,Parameter.cartoon_h));
			holder.imgView.setScaleType(ScaleType.MATRIX);
		}else{
			// Files live under the group folder, then under a folder named by the first five
			// characters of the name. For example, ckw01 in group G resolves to G/ckw01/ckw01.png,
			// and .jpg is tried next. A name shorter than five characters makes substring throw.
			filepath = Util.getFilePathFromSD(selectGroup+File.separator+imgfile.substring(0,5)+File.separator+imgfile+".png");
			if(filepath==null){
				filepath = Util.getFilePathFromSD(selectGroup+File.separator+imgfile.substring(0,5)+File.separator+imgfile+".jpg");
			}
			
			if(filepath!=null){	
				holder.imgView.setImageBitmap(Util.resizeBitmapToSizeFromSD(activity,filepath, Parameter.cartoon_w, Parameter.cartoon_h));
				holder.imgView.setScaleType(ScaleType.MATRIX);
			}else{
				// Clearing the image keeps a recycled cell from showing an earlier cartoon.
				holder.imgView.setImageBitmap(null);
			}
		}
		
		holder.imgView.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v){
				setSelectItem(position);
				mMarkSelected=listImage.get(position);

				setSelectItem(position);
				// Invalidating makes the grid rebuild its cells, which repaints both the old and
				// the new highlight.
				notifyDataSetInvalidated();
			}				
		});
		return convertView;
	}
}

/*
 * Shows a single-image list row and, on tap, opens the next screen for that image's group. getView
 * picks the image named by listImage at the row's position, from bundled drawables when
 * Parameter.SDCARD_NOTED is 0 and otherwise from external storage. A tap on the image does
 * something only when that name is also in listactive; selectTop then decides whether
 * MakeVoiceList or PhotoTake starts. Either screen receives the same two extras, selectTop and
 * selectGroup.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public class SelectItemListviewAdapter extends BaseAdapter {
	/**
	 * getCount returns this field, so while it stays 1 only position 0 of listImage is ever drawn,
	 * however long the list is.
	 */
	int count = 1;
	private List<String> listImage;
	/**
	 * Names in this list are the only ones whose tap leads anywhere; any other name is drawn but
	 * ignores taps.
	 */
	private List<String> listactive;
	
	private Activity activity;
	/**
	 * Target width handed to the Util resize calls for every row image.
	 */
	private int screenWidth;
	private double scalex;
	/**
	 * Only "makevoice" and "photo" start a screen on tap; any other value makes every tap a no-op.
	 */
	private String selectTop;
 
    public static class ViewHolder {
        public ImageView imgView;
    }
 
    public SelectItemListviewAdapter(Activity activity, List<String> listImage, List<String> listactive, int screenWidth, double scalex, String selectTop) {
        this.listImage = listImage;
        this.listactive = listactive;
        this.screenWidth = screenWidth;
        this.activity = activity;
        this.scalex = scalex;
        this.selectTop = selectTop;
    }
    
    @Override
    public int getCount() {
    	return this.count;
    }
    @Override
    public String getItem(int position) {
        return listImage.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        LayoutInflater inflator = activity.getLayoutInflater();
        // A recycled row keeps its ViewHolder in the tag, which saves a new inflate and
        // findViewById each time.
        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflator.inflate(R.layout.selectitem_listview_row, null);
 
            view.imgView = (ImageView) convertView .findViewById(R.id.imageView1);
            view.imgView.setScaleType(ImageView.ScaleType.MATRIX);
            convertView.setTag(view);
            
        } else {
            view = (ViewHolder) convertView.getTag();
        }
 
        // set item content
        String filename = listImage.get(position);
        if (Parameter.SDCARD_NOTED==0)
        {
        	int tmpid = activity.getResources().getIdentifier(filename, "drawable", activity.getPackageName());
        	view.imgView.setImageBitmap(Util.resizeBitmapForScreen(activity, tmpid, this.screenWidth));
        }else
        {
        	// For a name "cat" the lookup tries "cat/cat.png" first and then "cat/cat.jpg".
        	String filepath = Util.getFilePathFromSD(filename + File.separator + filename + ".png");
        	if (filepath==null)
        	{
        		filepath = Util.getFilePathFromSD(filename + File.separator + filename + ".jpg");
        	}
        	if (filepath!=null)
        	{
        		view.imgView.setImageBitmap(Util.resizeBitmapForScreenFromSD(activity, filepath, this.screenWidth));
        	}else
        	{
        		// Clearing the bitmap matters because a recycled row would otherwise still show
        		// the previous row's image.
        		view.imgView.setImageBitmap(null);
        	}

        }
        
        view.imgView.setScaleType(ImageView.ScaleType.MATRIX);
        
        
        
        // A new listener is set on every getView call so that it captures this call's position,
        // even when the row view is recycled.
        view.imgView.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				String group = SelectItemListviewAdapter.this.listImage.get(position);

				
				if ( SelectItemListviewAdapter.this.listactive.contains(group) )
				{
					if (SelectItemListviewAdapter.this.selectTop.equals("makevoice"))
					{
						Intent intent01 = new Intent();
						intent01.setClass(activity, MakeVoiceList.class);
						
						intent01.putExtra("selectTop", SelectItemListviewAdapter.this.selectTop);
						intent01.putExtra("selectGroup", SelectItemListviewAdapter.this.listImage.get(position));
						activity.startActivity(intent01);						
					}else if (SelectItemListviewAdapter.this.selectTop.equals("photo"))
					{
						Intent intent02 = new Intent();
						intent02.setClass(activity, PhotoTake.class);
						
						intent02.putExtra("selectTop", SelectItemListviewAdapter.this.selectTop);
						intent02.putExtra("selectGroup", SelectItemListviewAdapter.this.listImage.get(position));
						activity.startActivity(intent02);						
					}
					
				}

			}
		});

        
        
    	return convertView;
    }
}

/*
 * Supplies the cells of the voice-list grid: each position pairs a cartoon image named by
 * listImage with a button drawable named by listButton. When Parameter.SDCARD_NOTED is 0, images
 * are packaged drawables. Otherwise they are files in the group's folder on external storage,
 * tried as .png and then as .jpg. Tapping a cell's button starts MakeVoice in record mode for that
 * cell. Row views are recycled through a ViewHolder stored as the row's tag.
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
import java.util.ArrayList;

/**
 * Adapter used to bind Gridview data
 */
public class MakevoiceGridviewAdapter extends BaseAdapter {
    /**
     * The constructor stores these list references without copying, so the adapter reads the same
     * lists that the activity built.
     */
    private ArrayList<String> listImage;
    private Activity activity;
    private int screenWidth;
    private double scalex;
    private ArrayList<String> listButton;
    private String selectGroup;
    private String selectTop;

    public MakevoiceGridviewAdapter(Activity activity, ArrayList<String> listImage,
    		ArrayList<String> listButton, int screenWidth, double scalex, String selectGroup, String selectTop) {
        this.listImage = listImage;
        this.listButton = listButton;
        this.screenWidth = screenWidth;
        this.activity = activity;
        this.scalex = scalex;
        this.selectGroup = selectGroup;
        this.selectTop = selectTop;
    }

	@Override
	public int getCount() {
		return listImage.size();
	}

	@Override
	public String getItem(int position) {
		return listImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell cells apart.
		return 0;
	}

	 /**
     * Holder to Improve ListView Performance.
     */

   public static class ViewHolder {
        public ImageView imgView;
        public ImageView btnView;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder view;
        LayoutInflater inflator = activity.getLayoutInflater();

        // A new row is inflated only when there is no view to recycle; otherwise the holder comes
        // back from the view's tag.
        if (convertView == null) {
        	view = new ViewHolder();
            convertView = inflator.inflate(R.layout.makevoice_gridview_row, null);

            view.imgView = (ImageView) convertView.findViewById(R.id.imageView1);
            view.btnView = (ImageView) convertView.findViewById(R.id.imageView2);

            view.imgView.setScaleType(ImageView.ScaleType.MATRIX);
            view.btnView.setScaleType(ImageView.ScaleType.MATRIX);

            convertView.setTag(view);
        } else {
        	view = (ViewHolder) convertView.getTag();
        }

        String item = listImage.get(position);
		// Turns the button name into a drawable id at run time; getIdentifier gives 0 when no
		// drawable has that name.
		int id2 = activity.getResources().getIdentifier(listButton.get(position), "drawable", activity.getPackageName());

		if (Parameter.SDCARD_NOTED == 0) {
			int tmpid = activity.getResources().getIdentifier(item, "drawable", activity.getPackageName());
			view.imgView.setImageBitmap(Util.resizeBitmapToSize(activity, tmpid, Parameter.cartoon_w, Parameter.cartoon_h));
		} else {
			// Tries the PNG first and then the JPG with the same base name.
			String filepath = Util.getFilePathFromSD(selectGroup + File.separator + item + File.separator + item + ".png");
			if (filepath == null) {
				filepath = Util.getFilePathFromSD(selectGroup + File.separator + item + File.separator + item + ".jpg");
			}
			if (filepath != null) {
				view.imgView.setImageBitmap(Util.resizeBitmapToSizeFromSD(activity, filepath, Parameter.cartoon_w, Parameter.cartoon_h));
			} else {
				// Clears the image when neither file is found, so a recycled row does not keep the
				// previous cell's picture.
				view.imgView.setImageBitmap(null);
			}
		}

		view.imgView.setScaleType(ImageView.ScaleType.MATRIX);

		view.btnView.setImageBitmap(Util.resizeBitmapForScreen(activity, id2, screenWidth));
		view.btnView.setScaleType(ImageView.ScaleType.MATRIX);

		// The empty listener makes the image clickable, but a tap on it does nothing.
		view.imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// position is captured as final, so the click reads the key for this cell from listImage
		// at the moment of the tap.
		view.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
		        intent.setClass(activity, MakeVoice.class);
		        intent.putExtra("selectID", listImage.get(position));
		        // Opens MakeVoice in record mode, marked as not yet recorded, with the cell key,
		        // group and top mode as extras.
		        intent.putExtra("selectAction", "record");
		        intent.putExtra("selectGroup", selectGroup);
		        intent.putExtra("IsRecorded", false);
		        intent.putExtra("selectTop", selectTop);
		        activity.startActivity(intent);
			}
		});

		return convertView;
	}
}

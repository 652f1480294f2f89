/*
 * Binds a grid of music items, each a cover image and a name with a count, after a fixed first row
 * that shows the "all music" string with the total from setMusicTotal. getView maps position p to
 * list index p-1 and shows a bitmap already cached on the item; otherwise it starts an
 * RsImageLoader thread with this adapter as listener. onImageLoadFinished caches the bitmap on the
 * item. It then posts to the main looper to set the image on the row whose tag is that item, found
 * through the LocalResourceView given to setLoadView.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.ResItemImageAndText;
import com.jalvaza.launcher.bean.RsImageLoader;
import com.jalvaza.launcher.view.LocalResourceView;

import java.util.ArrayList;

public class MusicImageAndTextAdapter extends BaseAdapter implements RsImageLoader.RsImageLoadListener{

	

	public ArrayList<ResItemImageAndText> allResItemImageAndText;
	private int layout_id;
	private int imageView_id;
	private int textView_id;
	private boolean hasText=true;
	private Handler mUiHandler;
	public static final int APP_PAGE_SIZE = 9;
	public static final int VIDEO_PAGE_SIZE = 12;
	
	public static final  int GetBitmapMethod_image=1;
	public static final  int GetBitmapMethod_video=2; 
	
	private int mMusicTotal = 0;
	
	public MusicImageAndTextAdapter(Context context,ArrayList<ResItemImageAndText> allResItemImage,int layout_id,int imageView_id,int textView_id,boolean hasText){
		this.allResItemImageAndText=allResItemImage;
		this.layout_id=layout_id;
		this.imageView_id=imageView_id;
		this.textView_id=textView_id;
		this.mUiHandler = new Handler(Looper.getMainLooper());
		this.hasText = hasText;
	}
	
	public void setData(ArrayList<ResItemImageAndText> allRes){
		allResItemImageAndText = null;
		allResItemImageAndText = allRes;
	}
    
    public void setDataList(ArrayList<ResItemImageAndText> list){
    	allResItemImageAndText = list;
	}
    
    private LocalResourceView mLocalResourceView;

    public void setLoadView(LocalResourceView lrv){
    	mLocalResourceView = lrv;
    }
    
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	public void setMusicTotal(int total) {
		this.mMusicTotal = total;
	}
	
	@Override
	public int getCount() {
		// One more than the list size, for the header row: 5 items give a count of 6.
		return allResItemImageAndText.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return allResItemImageAndText.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	RsImageLoader newLoader;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(LauncherApplication.getInstance()).inflate(layout_id, null);
		}
		ImageView res_image = (ImageView) convertView.findViewById(imageView_id);
		TextView res_txt = (TextView) convertView.findViewById(textView_id);
		Bitmap bitmap=null;
		// The header row has no item, so its image is cleared and its tag nulled; a recycled view
		// then keeps no item tag that a finished load could match.
		if(position==0){
			res_image.setImageDrawable(null);
			convertView.setTag(null);
			String allMunsic = LauncherApplication.getInstance().getString(R.string.all_music);
			StringBuilder tipsMessage = new StringBuilder();
			tipsMessage.append(allMunsic).append("(").append(mMusicTotal).append(")");
			res_txt.setText(tipsMessage.toString());
		}else{
			if(allResItemImageAndText.get(position-1).bmp!=null){
				bitmap =  allResItemImageAndText.get(position-1).bmp;
			}
	        if(bitmap!=null){
	        	
	        	res_image.setImageBitmap(bitmap);
			}else{
				res_image.setImageDrawable(null);
				// bmp stays null until a load finishes, so each bind before then starts another
				// loader thread; newLoader keeps only the latest one.
				newLoader = new RsImageLoader(LauncherApplication.getInstance(),  allResItemImageAndText.get(position-1).song_id, allResItemImageAndText.get(position-1).album_id, allResItemImageAndText.get(position-1), this);
				new Thread(newLoader).start();
				convertView.setTag(R.id.about,newLoader);
			}
			if(hasText==true){
				// Names longer than three characters are cut to their first two plus "...": a name
				// "Blues" with total 12 shows as "Bl...(12)", while "Pop" with total 4 shows as
				// "Pop(4)".
				if(allResItemImageAndText.get(position-1).textName.length()>3){
					String srr=allResItemImageAndText.get(position-1).textName.substring(0, 2)+"...";
					StringBuilder tipsMessage = new StringBuilder();
					tipsMessage.append(srr).append("(").append(allResItemImageAndText.get(position-1).total).append(")");
					res_txt.setText(tipsMessage.toString());
				}else{
					StringBuilder tipsMessage = new StringBuilder();
					tipsMessage.append(allResItemImageAndText.get(position-1).textName).append("(").append(allResItemImageAndText.get(position-1).total).append(")");
					res_txt.setText(tipsMessage.toString());
				}
			}
			// The item becomes the plain tag, which the finished load uses to look up the row; the
			// loader stays under the R.id.about key, which the load clears.
			convertView.setTag(allResItemImageAndText.get(position-1));
		}
		return convertView;
	}
	
	@Override
	public void onImageLoadStart(Object tag) {
	}

	@Override
	public void onImageLoadFinished(final Object tag, final Bitmap bitmap) {
		
		// Caching before the post lets a later bind show the bitmap without a new load, even when
		// no row holds the item now; setLoadView must have been called before this, since the
		// posted code uses its view.
		ResItemImageAndText info = (ResItemImageAndText)tag;
		info.bmp = bitmap;

		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				
				View v = mLocalResourceView.findViewWithTag2(tag);
				
				if(v != null){
					ImageView img = (ImageView) v.findViewById(imageView_id);
					if (bitmap != null) {
						img.setImageBitmap(bitmap);
					} 
					v.setTag(R.id.about,null);
				}
				
				
			}
		});
		
	}
}

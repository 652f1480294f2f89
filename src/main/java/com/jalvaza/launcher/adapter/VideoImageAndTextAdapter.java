/*
 * Binds a grid of video thumbnails, one image per item with no text. getView shows the bitmap
 * cached on the item, or else starts an RsImageLoader thread for the item's image_id in video mode
 * with this adapter as listener. onImageLoadFinished caches the bitmap on the item. It then posts
 * to the main looper to set the image on the row whose tag is that item, found through the
 * LocalResourceView from setLoadView.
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

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.ResItemImageAndText;
import com.jalvaza.launcher.bean.RsImageLoader;
import com.jalvaza.launcher.view.LocalResourceView;

import java.util.ArrayList;

public class VideoImageAndTextAdapter extends BaseAdapter implements RsImageLoader.RsImageLoadListener {



	public ArrayList<ResItemImageAndText> allResItemImageAndText;
	private int layout_id;
	private int imageView_id;
	private Handler mUiHandler;
	public static final int APP_PAGE_SIZE = 9;
	public static final int VIDEO_PAGE_SIZE = 12;

	public static final  int GetBitmapMethod_image=1;
	public static final  int GetBitmapMethod_video=2;

	private static final int VIDEO = GetBitmapMethod_video;

	private int mType;

	public VideoImageAndTextAdapter(Context context,ArrayList<ResItemImageAndText> allResItemImage,int layout_id,int imageView_id,int getType,boolean isMusic, boolean isVideo){
		allResItemImageAndText = allResItemImage;
		this.layout_id=layout_id;
		this.imageView_id=imageView_id;
		// The loader type is always VIDEO, value 2, whatever getType is passed, and goes to every
		// RsImageLoader.
		this.mType = VIDEO;

		// The main-looper handler lets finished loads update views on the UI thread.
		this.mUiHandler = new Handler(Looper.getMainLooper());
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

	@Override
	public int getCount() {
		return allResItemImageAndText.size();
	}

	@Override
	public Object getItem(int position) {
		return allResItemImageAndText.get(position);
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
		Bitmap bitmap=null;

		if(allResItemImageAndText.get(position).bmp!=null){
			bitmap =  allResItemImageAndText.get(position).bmp;
		}
		if(bitmap!=null){
			res_image.setImageBitmap(bitmap);
		}else{
			res_image.setImageDrawable(null);
			newLoader = new RsImageLoader(LauncherApplication.getInstance(),  allResItemImageAndText.get(position).image_id, allResItemImageAndText.get(position), this,mType);
			new Thread(newLoader).start();
			// The loader is kept under the R.id.about key, apart from the plain tag holding the
			// item, and is cleared once its image arrives.
			convertView.setTag(R.id.about,newLoader);
		}
		convertView.setTag(allResItemImageAndText.get(position));
		return convertView;
	}

	@Override
	public void onImageLoadStart(Object tag) {
	}

	@Override
	public void onImageLoadFinished(final Object tag, final Bitmap bitmap) {
		ResItemImageAndText info = (ResItemImageAndText)tag;
		// Caching before the post means a later bind shows the bitmap without a new load, even if
		// no row is found now; until then, each bind of this item starts another loader.
		info.bmp = bitmap;
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {

				// setLoadView must have been called before any load finishes, since this line uses
				// its view.
				View v = mLocalResourceView.findViewWithTag2(tag);

				if(v != null) {
					ImageView img = (ImageView) v.findViewById(imageView_id);
					if (bitmap != null) {
						img.setImageBitmap(bitmap);
					}
					v.setTag(R.id.about, null);
				}

			}
		});
	}
}

/*
 * Loads one image for a list row on a worker thread. It reads a cached JPEG named after the id
 * from a directory picked by type, or else downloads the image. It then posts the bitmap to the
 * handler and writes a downloaded image back to the cache. The stop flag is checked before
 * loading, before posting and before saving.
 */
package com.jalvaza.store.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.jalvaza.store.downloadutill.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader implements WorkRunnable{
	private String url;
	private int pos;
	private boolean stop;
	private Handler handler;
	private int id;
	private int type;//1：图标；2：大图

	public ImageLoader(int pos, int id,int type, String url,Handler handler) {
		this.id = id;
		this.pos = pos;
		this.url = url;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public void run() {
		if(!stop){
			String prePath;
			// Type 2 uses Constant.picCache, 1 uses Constant.iconCache and any other value uses
			// Constant.zhuantiPicCache. save2File uses the same mapping, so a saved file is found
			// here next time.
			if (type==2) {
				prePath = Constant.picCache;
			}else if (type==1) {
				prePath = Constant.iconCache;
			}else{
				prePath =Constant.zhuantiPicCache;
			}
			boolean isFromNetwork = false;
			String filePath = prePath + id + ".jpg";
			File file = new File(filePath);
			Bitmap bitmap = null;
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}else{
				InputStream inputStream = getImageStream(url);
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				isFromNetwork = true;
			}
			// The bitmap is posted even when null, and before saving, so the row updates without
			// waiting for the disk write.
			if(!stop){
				invokeCompleted(bitmap);
				if(!stop && isFromNetwork && bitmap != null){
					try {
						save2File(bitmap, filePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends what 10086 with pos in arg1, which the adapter's handleMessage matches to fill the
	 * row.
	 */
	private void invokeCompleted(Bitmap bitmap) {
		Message message = new Message();
		message.what = 10086;
		message.arg1 = pos;
		message.obj = bitmap;
		handler.sendMessage(message);
	}

	@Override
	public void cancel() {

	}

	/**
	 * Returns the response stream only for HTTP 200, with a 5 s connect timeout. Any other status
	 * or exception gives null, which decodeStream turns into a null bitmap.
	 */
	public InputStream getImageStream(String path) {
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);//设置网络连接超时的时间为5s
			conn.setRequestMethod("GET");//设置请求的方式为GET
			if (conn.getResponseCode() == 200) {
				//得到输入流
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();//打印异常信息
		}
		return null;
	}


	public void save2File(Bitmap bm, String path) throws IOException {  
		File dirFile;
		if(type == 1){
			dirFile = new File(Constant.iconCache);
		} else if(type == 2){
			dirFile = new File(Constant.picCache);
		} else{
			dirFile = new File(Constant.zhuantiPicCache);
		}
		
		if (!dirFile.exists()) {// 不存在目录则创建  
			dirFile.mkdirs();  
		}  
		File myCaptureFile = new File(path);  
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));  
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
			bos.flush();  
		} finally {
			bos.close();  
		}
	}  
}

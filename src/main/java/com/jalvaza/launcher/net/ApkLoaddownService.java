package com.jalvaza.launcher.net;

import android.content.Context;
import android.os.Environment;

import com.jalvaza.launcher.context.ConnectionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK to jalvaza_download on the SD card in the background and hands the file
 * over for installation. The file is written as name.tmp and renamed when complete.
 */
public class ApkLoaddownService extends Thread {

	/**
	 * Called on the download thread with the finished file, or with null when the download
	 * failed or there was nothing to download.
	 */
	public interface InstallApk {
		void InstallApkFile(File savefile);
	}

	private final String mFileName;
	private final InstallApk mInstallApk;
	private final Context mContext;
	private final int mAttempts;
	private final String mUrl;

	/**
	 * @param fileName name of the APK on the SD card
	 * @param attempts how often the download is tried before giving up
	 * @param url where the APK is fetched from; with null nothing is downloaded
	 */
	public ApkLoaddownService(String fileName, InstallApk installApk, Context context, int attempts, String url) {
		mFileName = fileName;
		mInstallApk = installApk;
		mContext = context;
		mAttempts = attempts;
		mUrl = url;
	}

	@Override
	public void run() {
		File file = null;
		if (mUrl != null && ConnectionListener.detectConnection(mContext)) {
			for (int i = 0; i < mAttempts && file == null; i++) {
				file = download();
			}
		}
		mInstallApk.InstallApkFile(file);
	}

	private File download() {
		final File dir = new File(Environment.getExternalStorageDirectory(), "jalvaza_download");
		dir.mkdirs();
		final File tmp = new File(dir, mFileName + ".tmp");
		final File file = new File(dir, mFileName);
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(tmp);
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			file.delete();
			return tmp.renameTo(file) ? file : null;
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

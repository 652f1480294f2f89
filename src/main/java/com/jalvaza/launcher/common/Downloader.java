/*
 * Downloads one URL into a local file as a Runnable, copying the HTTP body through NIO channels in
 * chunks of up to 8192 bytes and reporting to a DownloadListener. stop() may be called from
 * another thread; run checks the flag before connecting and again after the response stream opens.
 * A 404, an I/O failure, a stop or a short transfer all end in onDownloadCanceled with no tags.
 * Progress reports carry the constructor's tags, and completion passes the file path as its only
 * tag.
 */
package com.jalvaza.launcher.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class Downloader implements Runnable {

	private volatile boolean mStopped;
	private final String mUrl;
	private final String mFile;
	private final Object[] mTag;
	private final DownloadListener mListener;
	private final int mNotifyStep;

	public interface DownloadListener {
		public void onDownloadStart();
		public void onDownloadProgress(int progress, Object... tags);
		public void onDownloadCanceled(Object... tags);
		public void onDownloadFinished(Object... tags);
	}
	
	public static class SimpleDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart() {			
		}

		@Override
		public void onDownloadProgress(int progress, Object... tags) {
		}

		@Override
		public void onDownloadCanceled(Object... tags) {
		}

		@Override
		public void onDownloadFinished(Object... tags) {
		}
		
	}

	public Downloader(String url, String file, DownloadListener listener,
			Object... tags) {
		// The default notifyStep of 1 reports every whole-percent change.
		this(url, file, listener, 1, tags);
	}

	public Downloader(String url, String file, DownloadListener listener,
			int notifyStep, Object... tags) {
		mUrl = url;
		mFile = file;
		mTag = tags;
		mListener = listener;
		mNotifyStep = notifyStep;
	}

	public void stop() {
		mStopped = true;
	}
	
	@Override
	public void run() {
		try {
			if (mStopped) {
				invokeStop();
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl)
						.openConnection();
				if (conn.getResponseCode() == 404) {
					invokeError();
				} else {
					// With no Content-Length, getContentLength returns -1, the copy loop never
					// runs, and position 0 differs from -1, so the listener is told canceled.
					int fileLen = conn.getContentLength();
					ReadableByteChannel rbc = Channels.newChannel(conn
							.getInputStream());
					if (mStopped) {
						rbc.close();
						conn.disconnect();
						invokeStop();
					} else {

						File file = new File(mFile);
						file.getParentFile().mkdirs();
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);

						FileChannel fileChannel = fos.getChannel();
						long position = 0;
						int last = 0;
						try {
							while (position < fileLen) {
								long transfered = fileChannel.transferFrom(rbc,
										position, 8192);
								if (transfered > 0) {
									position += transfered;
									// Example: with fileLen 1000 and notifyStep 10, after 250
									// bytes current is 25 and 25-0 >= 10, so 25 is reported and
									// becomes last. The product is computed in long, so large
									// files do not overflow it.
									int current = (int) (position * 100 / fileLen);
									if (current - last >= mNotifyStep) {
										last = current;
										invokeProgress(current);
									}
								} else {
									// A zero-byte transfer ends the loop; the size check below
									// then reports cancel if the file is short.
									break;
								}
							}
						} finally {
							fos.close();
							fileChannel.close();
							rbc.close();
							conn.disconnect();
						}

						// only a complete transfer counts as finished
						if (position == fileLen) {
							invokeFinished();
						} else {
							invokeError();
						}

					}
				}
			}
		} catch (MalformedURLException e) {
			invokeError();
			e.printStackTrace();
		} catch (IOException e) {
			invokeError();
			e.printStackTrace();
		}
	}

	private void invokeStop() {
		mListener.onDownloadCanceled();
	}
	
	private void invokeError() {
		mListener.onDownloadCanceled();
	}
	
	private void invokeProgress(int progress) {
		mListener.onDownloadProgress(progress, mTag);
	}

	private void invokeFinished() {
		mListener.onDownloadFinished(mFile);
	}
	
}

/*
 * Callbacks a download reports: start, byte progress, finish, error and cancel.
 */
package com.jalvaza.launcher.download;

public interface DownloadListener {
	public void onStart(String fileName, String currentTask);

	public void onProgressUpdate(long totalSize, long downloadedSize);

	public void onFinish(String fileName, String currentTask);

	public void onException(String msg);

	public void onCancel();
}

/*
 * Callbacks through which a download job reports its start, progress, install intent and numbered
 * errors.
 */
package com.jalvaza.store.downloadutill;

import android.content.Intent;

import java.io.File;

public interface SoftDownloadListener {

	public void onDownStart(int progress);

	public void onProgress(int progress,File file, int step);

	public void onComplete(Intent intent);
	
	public void onError(int which, int progress);
	
	public void onCancel();
}

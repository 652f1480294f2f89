/*
 * Keeps one lazily created, process-wide executor for download and image tasks, reached through
 * getInstance. Callers submit, execute or remove work through it. Runnables that are URLCarrier
 * instances are dropped when the executor already reports their URL as processing.
 */
package com.jalvaza.store.adapter;

import com.jalvaza.launcher.download.URLCarrier;
import com.jalvaza.utils.ThreadPoolExecutor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DownloadPool {
	private ThreadPoolExecutor mPoolExecutor;
	public static DownloadPool wPool;
	public static synchronized DownloadPool getInstance(){
		if (wPool == null) {
			wPool = new DownloadPool();
		}
		return wPool;
	}
	public DownloadPool() {
		// Three core and three maximum threads, a 30000 ms keep-alive and a queue bounded at 1000
		// tasks.
		mPoolExecutor = new ThreadPoolExecutor(3, 3, 30000, TimeUnit.MILLISECONDS,new ArrayBlockingQueue<Runnable>(1000));
		mPoolExecutor.allowCoreThreadTimeOut(true);
	}
	
	public Future<?> submit(Runnable task) {
		return mPoolExecutor.submit(task);
	}

	/**
	 * Java picks this overload for arguments typed as WorkRunnable, so they bypass the URL check
	 * in execute(Runnable).
	 */
	public void execute(WorkRunnable command) {
		mPoolExecutor.execute(command);
	}
	
	public void shutdown(){
		mPoolExecutor.shutdown();
	}

	public void remove(WorkRunnable task) {
		task.cancel();
		mPoolExecutor.remove(task);
	}
	
	public void execute(Runnable task) {
		System.out.println("task=" + task);
		if (task instanceof URLCarrier) {
			URLCarrier d=(URLCarrier)task;
			System.out.println("task is instanceof softdownload url="+d.getUrl());
			if (mPoolExecutor.isUrlProcessing(((URLCarrier) task).getUrl())) {
				return;
			}
			System.out.println("execute....");
			mPoolExecutor.execute(task);
		}else{
			System.out.println("not instanceof softDownload");
			mPoolExecutor.execute(task);
		}
	}

	public void remove(Runnable task) {
		mPoolExecutor.remove(task);
	}
}

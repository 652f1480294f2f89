/*
 * Spreads Runnables over three executors, each backed by an ArrayBlockingQueue of capacity 999 and
 * built with allowCoreThreadTimeOut(true). post uses the executor sized by the caller, postAndRun
 * uses one with 5 core and 10 maximum threads, and postInQueue uses one with a single core and
 * maximum thread. remove and removeWithTag are sent to all three, so callers need not track which
 * executor took a task.
 */
package com.jalvaza.launcher.common;

import com.jalvaza.utils.ThreadPoolExecutor;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AutoThreadPool {

	private ThreadPoolExecutor mCoreExecutor;
	private ThreadPoolExecutor mQuickExecutor;
	private ThreadPoolExecutor mQueueExecutor;

	public AutoThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime) {

		// keepAliveTime is read as milliseconds and is shared by all three executors.
		mCoreExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveTime, TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<Runnable>(999));
		mCoreExecutor.allowCoreThreadTimeOut(true);

		mQuickExecutor = new ThreadPoolExecutor(5, 10, keepAliveTime,
				TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(999));
		mQuickExecutor.allowCoreThreadTimeOut(true);

		mQueueExecutor = new ThreadPoolExecutor(1, 1, keepAliveTime,
				TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(999));
		mQueueExecutor.allowCoreThreadTimeOut(true);
	}

	public void post(Runnable command) {
		mCoreExecutor.execute(command);
	}

	public void postInQueue(Runnable command) {
		mQueueExecutor.execute(command);
	}
	
	public void postAndRun(Runnable command) {
		mQuickExecutor.execute(command);
	}

	public void remove(Runnable command) {
		mCoreExecutor.remove(command);
		mQuickExecutor.remove(command);
		mQueueExecutor.remove(command);
	}

	public void removeWithTag(Object tag) {
		mCoreExecutor.removeWithTag(tag);
		mQuickExecutor.removeWithTag(tag);
		mQueueExecutor.removeWithTag(tag);
	}

}

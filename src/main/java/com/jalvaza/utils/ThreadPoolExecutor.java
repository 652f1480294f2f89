package com.jalvaza.utils;

import com.jalvaza.launcher.common.TagRunnable;
import com.jalvaza.launcher.download.URLCarrier;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the tasks being run, so a download URL can be found whether it is queued or running.
 */
public class ThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {

    /** Tasks accepted by execute until they finish or are removed from the queue. */
    private final ArrayList<Runnable> mRunning = new ArrayList<Runnable>();

    public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    /**
     * Kept from here on, not from beforeExecute: a task handed straight to a new thread is
     * neither queued nor yet running.
     */
    @Override
    public void execute(Runnable command) {
        synchronized (mRunning) {
            mRunning.add(command);
        }
        super.execute(command);
    }

    @Override
    public boolean remove(Runnable task) {
        boolean removed = super.remove(task);
        if (removed) {
            synchronized (mRunning) {
                mRunning.remove(task);
            }
        }
        return removed;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        synchronized (mRunning) {
            mRunning.remove(r);
        }
        super.afterExecute(r, t);
    }

    /**
     * Drops the queued TagRunnables whose tag equals this one; tasks already running go on.
     */
    public void removeWithTag(Object tag) {
        for (Runnable r : getQueue().toArray(new Runnable[0])) {
            if (r instanceof TagRunnable && tag.equals(((TagRunnable) r).getTag())) {
                remove(r);
            }
        }
    }

    /**
     * True while a URLCarrier task for this URL waits in the queue or runs.
     */
    public boolean isUrlProcessing(String url) {
        synchronized (mRunning) {
            for (Runnable r : mRunning) {
                if (isForUrl(r, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isForUrl(Runnable r, String url) {
        return r instanceof URLCarrier && url.equals(((URLCarrier) r).getUrl());
    }
}

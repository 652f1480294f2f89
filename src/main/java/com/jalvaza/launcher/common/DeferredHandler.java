package com.jalvaza.launcher.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Runs posted Runnables on the main thread one per message, in posting order, so other main
 * thread work can run between them. A Runnable given to postIdle waits until everything posted
 * before it has run and the main thread is idle.
 */
public class DeferredHandler {

    private final LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
    private final Impl mHandler = new Impl();
    private boolean mWaitingForIdle;

    private class Impl extends Handler implements MessageQueue.IdleHandler {

        Impl() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            runNext(false);
        }

        public boolean queueIdle() {
            runNext(true);
            return false;
        }
    }

    private static class IdleRunnable implements Runnable {
        final Runnable mRunnable;

        IdleRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        public void run() {
            mRunnable.run();
        }
    }

    /**
     * Called on the main thread. An IdleRunnable at the head waits for the idle callback.
     */
    private void runNext(boolean idle) {
        final Runnable r;
        synchronized (mQueue) {
            if (mQueue.isEmpty()) {
                return;
            }
            if (idle) {
                mWaitingForIdle = false;
            } else if (mQueue.getFirst() instanceof IdleRunnable) {
                if (!mWaitingForIdle) {
                    mWaitingForIdle = true;
                    Looper.myQueue().addIdleHandler(mHandler);
                }
                return;
            }
            r = mQueue.removeFirst();
        }
        r.run();
        synchronized (mQueue) {
            scheduleNextLocked();
        }
    }

    public void post(Runnable runnable) {
        synchronized (mQueue) {
            mQueue.add(runnable);
            if (mQueue.size() == 1) {
                scheduleNextLocked();
            }
        }
    }

    public void postIdle(Runnable runnable) {
        post(new IdleRunnable(runnable));
    }

    private void scheduleNextLocked() {
        if (mQueue.size() > 0) {
            mHandler.sendEmptyMessage(1);
        }
    }
}

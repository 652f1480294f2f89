/*
 * Base class for message subscribers. Each receiver keeps a map from the what codes it accepts to
 * a per-code priority, which the dispatcher uses to filter and order delivery. It also holds a
 * run-once flag and an id used for removal. Subclasses implement handleMessage, and its return
 * value decides whether later receivers still see the message.
 */
package com.jalvaza.launcher.common.message;

import android.os.SystemClock;

import java.util.HashMap;

public abstract class MessageReceiver {

    private boolean mRunOnce;
    /**
     * Maps a what code to its priority, and the presence of a key is what makes the receiver
     * accept that code.
     */
    private HashMap<Integer, Integer> mAcceptMap = new HashMap<Integer, Integer>();
    /**
     * Runs before the constructor body increments sCount, so with three live receivers a new one
     * starts at 13.
     */
    private int mPriority = sCount + 10;
    private int mId;
    private volatile static int sCount = 0;

    public MessageReceiver(final int id) {
        sCount++;
        mId = id;
    };

    public MessageReceiver() {
        // The default id is the calling thread's CPU time in milliseconds, so receivers created
        // close together on one thread can end up with the same id.
        this((int) SystemClock.currentThreadTimeMillis());
    }

    @Override
    protected void finalize() throws Throwable {
        sCount--;
        super.finalize();
    }

    public MessageReceiver setRunOnce(final boolean t) {
        mRunOnce = t;
        return this;
    }

    public boolean isRunOnce() {
        return mRunOnce;
    }

    public MessageReceiver addMessageFilter(final int what) {
        if (mAcceptMap.containsKey(what)) {
            mAcceptMap.remove(what);
        }
        mAcceptMap.put(what, 0);
        return this;
    }

    public MessageReceiver addMessageFilter(final int what, final int priority) {
        if (mAcceptMap.containsKey(what)) {
            mAcceptMap.remove(what);
        }
        mAcceptMap.put(what, priority);
        return this;
    }

    public void removeWhatFilter(final int what) {
        mAcceptMap.remove(what);
    }

    public boolean acceptMessage(final int what) {
        return mAcceptMap.containsKey(what);
    }

    public int getMessagePriority(final int what) {
        final Integer integer = mAcceptMap.get(what);
        // -1 means the code is not accepted, while addMessageFilter without a priority stores 0.
        return integer != null ? integer : -1;
    }

    public void setPriority(final int priority) {
        this.mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getId() {
        return mId;
    }

    /**
     * @param msg the delivered message
     * @return true to stop delivering the message to further receivers
     */
    public abstract boolean handleMessage(final Message msg);
}

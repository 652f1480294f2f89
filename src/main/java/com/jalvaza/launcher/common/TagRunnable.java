/*
 * Runnable base class that carries one arbitrary tag object, which callers set and read around
 * running it.
 */
package com.jalvaza.launcher.common;

public abstract class TagRunnable implements Runnable {
    protected Object mTag;

    public void setTag(final Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}

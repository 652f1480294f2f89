/*
 * A Runnable that can also be told to stop through cancel.
 */
package com.jalvaza.store.adapter;

public interface WorkRunnable extends Runnable {

    public void cancel();
}

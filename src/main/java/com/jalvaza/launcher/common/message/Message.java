/*
 * Plain message carrying a what code, two ints and a tag. Each instance takes a sequence number
 * from a shared counter that resetNo sets back to zero.
 */
package com.jalvaza.launcher.common.message;

public class Message {

    private static final Object sLock = new Object();
    private static int sNo = 0;

    public int arg0;
    public int arg1;
    public Object tag;
    public int what;
    public MessageReceiver sender;
    public int no;

    private Message() {
        // For example, after resetNo the next two obtained messages get no 0 and then 1.
        no = sNo++;
    }

    public static Message obtainMessage(final int what) {
        synchronized (sLock) {
            final Message message = new Message();
            message.what = what;
            return message;
        }
    }

    public static synchronized void resetNo() {
        synchronized (sLock) {
            sNo = 0;
        }
    }
}

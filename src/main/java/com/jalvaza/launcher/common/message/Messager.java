/*
 * Static publish-subscribe dispatcher. init picks the handler that every send posts to, so it must
 * run before any message is sent. On that handler a WorkRunnable sorts the shared receiver list by
 * each receiver's priority for the message's what code. It then walks a copy in that order,
 * delivering to accepting receivers until one returns true, and finally drops the run-once
 * receivers that were reached. Registration, the sort and the removals all lock on the class.
 */
package com.jalvaza.launcher.common.message;

import android.os.Handler;
import android.os.Looper;

import com.jalvaza.launcher.common.AsyncHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Messager {

    private static final List<MessageReceiver> sReceiverList = new ArrayList<MessageReceiver>();

    private static Handler sHandler;

    public static void init(final boolean useAsyncTask) {
        if (useAsyncTask) {
            sHandler = new AsyncHandler();
        } else {
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static synchronized void addMessageReceiver(
            final MessageReceiver receiver) {
        // Duplicates are ignored, so a receiver appears at most once.
        if (!sReceiverList.contains(receiver)) {
            sReceiverList.add(receiver);
        }
    }

    public static synchronized void removeMessageReceiver(final MessageReceiver receiver) {
        sReceiverList.remove(receiver);
    }

    public static synchronized void cleanMessageReceivers() {
        sReceiverList.clear();
    }

    public static synchronized void removeMessageReceiver(final int id) {
        final List<MessageReceiver> notifillerList = sReceiverList;
        // Only the first receiver with the id is removed, and breaking right after the removal
        // avoids a ConcurrentModificationException from continuing the iteration.
        for (final MessageReceiver messageReceiver : notifillerList) {
            if (messageReceiver.getId() == id) {
                notifillerList.remove(messageReceiver);
                break;
            }
        }
    }

    public static void sendEmptyMessage(final int what) {
        sHandler.post(new WorkRunnable(Message.obtainMessage(what)));
    }

    public static void sendMessage(final Message message) {
        sHandler.post(new WorkRunnable(message));
    }

    public static void removeMessage(final int what) {

    }

    public static void removeMessage(final Message message) {

    }

    public static void resetMessageNo() {
        Message.resetNo();
    }

    private static class WorkRunnable implements Runnable {

        private Message msg;

        public WorkRunnable(final Message msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            final int what = msg.what;
            final Comparator<MessageReceiver> mc = new MyComparator(what);
            final List<MessageReceiver> notifillerList;
            synchronized (Messager.class) {
                // Sorts ascending, so lower priority values are delivered first, and this reorders
                // the shared list itself. The copy lets handlers register or remove receivers
                // while this loop runs.
                Collections.sort(sReceiverList, mc);
                notifillerList = new ArrayList<MessageReceiver>(sReceiverList);
            }
            final List<MessageReceiver> removes = new ArrayList<MessageReceiver>();
            for (final MessageReceiver messageReceiver : notifillerList) {
                if (!messageReceiver.acceptMessage(what)) {
                    continue;
                }
                // A run-once receiver is queued for removal before it handles the message, so it
                // is dropped even when it stops further delivery.
                if (messageReceiver.isRunOnce()) {
                    removes.add(messageReceiver);
                }
                if (messageReceiver.handleMessage(msg)) {
                    break;
                }
            }
            synchronized (Messager.class) {
                for (final MessageReceiver messageReceiver : removes) {
                    sReceiverList.remove(messageReceiver);
                }
            }
        }

    }

    private static final class MyComparator implements Comparator<MessageReceiver> {

        private final int what;

        public MyComparator(final int what) {
            this.what = what;
        }

        @Override
        public int compare(final MessageReceiver lhs, final MessageReceiver rhs) {
            // For example, priorities 0 and 5 give -5, which places the priority-0 receiver first.
            return lhs.getMessagePriority(what) - rhs.getMessagePriority(what);
        }

    }
}

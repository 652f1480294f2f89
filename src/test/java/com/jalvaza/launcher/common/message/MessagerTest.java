/*
 * Registers four receivers on the static message bus and sends the what codes 40, 10, 40 and 20.
 * It then idles the main looper once and checks the delivery log.
 */
package com.jalvaza.launcher.common.message;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The in-process message bus (J45): filters, per-message priority, stop on true, run-once. */
@RunWith(RobolectricTestRunner.class)
public class MessagerTest {

    /**
     * Logs the name followed by what, and returns stop; returning true keeps the message from
     * later receivers.
     */
    private static MessageReceiver receiver(final List<String> log, final String name, final boolean stop) {
        return new MessageReceiver() {
            @Override
            public boolean handleMessage(Message msg) {
                log.add(name + msg.what);
                return stop;
            }
        };
    }

    @Test
    public void deliversByPriorityUntilAReceiverStopsIt() {
        Messager.init(false);
        // The receiver list is static, so it is cleared before and after the test.
        Messager.cleanMessageReceivers();
        List<String> log = new ArrayList<String>();
        Messager.addMessageReceiver(receiver(log, "late", false).addMessageFilter(40, 9).addMessageFilter(10, 1));
        Messager.addMessageReceiver(receiver(log, "early", false).addMessageFilter(40, 1).addMessageFilter(10, 9));
        Messager.addMessageReceiver(receiver(log, "stopper", true).addMessageFilter(10, 5));
        Messager.addMessageReceiver(receiver(log, "once", false).setRunOnce(true).addMessageFilter(40, 5));

        Messager.sendEmptyMessage(40);
        Messager.sendEmptyMessage(10);
        Messager.sendEmptyMessage(40);
        Messager.sendEmptyMessage(20); // nobody listens
        shadowOf(Looper.getMainLooper()).idle();

        // For 40 the smaller priority runs first: early 1, once 5, late 9. For 10, late 1 runs and
        // then stopper 5, which stops the message before early 9. The second 40 skips the run-once
        // receiver, and 20 logs nothing.
        assertEquals("[early40, once40, late40, late10, stopper10, early40, late40]", log.toString());
        Messager.cleanMessageReceivers();
    }
}

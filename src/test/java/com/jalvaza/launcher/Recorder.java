/*
 * Supplies a LauncherCallbacks implemented as a dynamic proxy. Each call is appended to a
 * synchronized list as an array of the method name followed by its arguments, so a loader thread
 * and the test thread can share the list. await() polls that list while idling the main looper,
 * since calls posted to the main thread only arrive when it runs. Every recorded method returns
 * false, 0 or null according to its return type.
 */
package com.jalvaza.launcher;

import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;

/** LauncherCallbacks that record each call (name and arguments); waits run the main looper. */
public class Recorder {
    /** Run on the main thread right after finishBindingItems is recorded. */
    public volatile Runnable afterFinishBinding;
    /**
     * Reads that iterate over the list must hold its lock, as find() does, because the proxy may
     * append from another thread.
     */
    public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    public final LauncherCallbacks callbacks = (LauncherCallbacks) Proxy.newProxyInstance(
            LauncherCallbacks.class.getClassLoader(), new Class<?>[] { LauncherCallbacks.class },
            (proxy, method, args) -> {
                // The Object methods are answered without being recorded: equals compares
                // identity, hashCode uses the identity hash, and toString returns "Recorder".
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                            : "Recorder";
                }
                Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                call[0] = method.getName();
                if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                calls.add(call);
                // The hook runs inside the finishBindingItems call itself, before the proxy
                // returns to the caller.
                if (call[0].equals("finishBindingItems") && afterFinishBinding != null) {
                    afterFinishBinding.run();
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? false : type == int.class ? 0 : null;
            });

    /** The first recorded call of that name, running the main looper until it comes (5 s). */
    public Object[] await(String name) throws InterruptedException {
        // A 5 s deadline: each round idles the main looper, searches the calls, then sleeps 5 ms;
        // null is returned if nothing arrives in time.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] call = find(name);
            if (call != null) return call;
            Thread.sleep(5);
        }
        return null;
    }

    public Object[] find(String name) {
        synchronized (calls) {
            // Returns the earliest recorded call with this name, holding the list's lock while
            // iterating.
            for (Object[] call : calls) if (call[0].equals(name)) return call;
        }
        return null;
    }
}

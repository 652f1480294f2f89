package com.jalvaza.launcher;

import com.jalvaza.launcher.common.AutoThreadPool;
import com.jalvaza.launcher.common.message.Messager;
import com.jalvaza.launcher.icon.DefaultIconBuilder;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

/**
 * LauncherApplication as the host starts it for each test: the previous app's worker threads
 * stop, the crash handlers and message receivers of earlier starts are dropped, and the listed
 * singletons (the icon builder's canvases belong to the previous test's graphics) are made anew.
 */
public class FreshLauncherApplication extends LauncherApplication {
    private static final String[] SINGLETONS = {"com.jalvaza.launcher.bean.MenuBean",
            "com.jalvaza.launcher.bean.ActionList", "com.jalvaza.launcher.bean.NotificationBean",
            "com.jalvaza.launcher.bean.TaskBean", "com.jalvaza.launcher.bean.AppsMap",
            "com.jalvaza.launcher.common.theme.ThemeManager", "com.jalvaza.launcher.CrashHandler",
            "com.jalvaza.appwidgets.OneKeyCleanHandler", "com.jalvaza.store.context.MainTheme"};
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER =
            Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        try {
            AutoThreadPool old = getThreadPool();
            if (old != null) {
                for (String name : new String[] {"mCoreExecutor", "mQuickExecutor", "mQueueExecutor"}) {
                    ((ExecutorService) field(AutoThreadPool.class, name).get(old)).shutdownNow();
                }
            }
            field(DefaultIconBuilder.class, "sIconBuilder").set(null, null);
            for (String name : SINGLETONS) {
                field(Class.forName(name), "sInstance").set(null, null);
            }
            Messager.cleanMessageReceivers(); // the views of earlier starts no longer receive
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        super.onCreate();
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

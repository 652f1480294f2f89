package com.jalvaza.utils;

import com.jalvaza.launcher.common.TagRunnable;
import com.jalvaza.launcher.download.URLCarrier;
import com.jalvaza.store.adapter.DownloadPool;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThreadPoolExecutorTest {

    private final List<String> mRan = new CopyOnWriteArrayList<String>();
    private final CountDownLatch mGate = new CountDownLatch(1);

    /** Queued tasks with the tag are dropped; other tags, plain tasks and the running one stay. */
    @Test
    public void removeWithTagDropsOnlyQueuedTasksOfThatTag() throws Exception {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(10));
        Object folder = new Object();
        pool.execute(tagged("running", folder, true));
        pool.execute(tagged("queued", folder, false));
        pool.execute(tagged("other", new Object(), false));
        pool.execute(task("plain", false));

        pool.removeWithTag(folder);
        mGate.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals("[running, other, plain]", mRan.toString());
    }

    /** DownloadPool ignores a URL while it runs or waits, and takes it again once finished. */
    @Test
    public void downloadPoolIgnoresAUrlInProgress() throws Exception {
        DownloadPool pool = new DownloadPool();
        for (int i = 1; i <= 3; i++) pool.execute(download("http://store.test/" + i, true));
        pool.execute(download("http://store.test/4", false));   // queued behind three running
        pool.execute(download("http://store.test/1", false));   // running: ignored
        pool.execute(download("http://store.test/4", false));   // queued: ignored
        mGate.countDown();
        waitFor(4);
        Thread.sleep(100);
        assertEquals(1, count("http://store.test/1"));
        assertEquals(1, count("http://store.test/4"));

        pool.execute(download("http://store.test/1", false));
        waitFor(5);
        assertEquals(2, count("http://store.test/1"));
        pool.shutdown();
    }

    private Runnable task(final String name, final boolean block) {
        return new Runnable() {
            public void run() {
                ran(name, block);
            }
        };
    }

    private TagRunnable tagged(final String name, Object tag, final boolean block) {
        TagRunnable r = new TagRunnable() {
            public void run() {
                ran(name, block);
            }
        };
        r.setTag(tag);
        return r;
    }

    private Runnable download(final String url, final boolean block) {
        class Download implements Runnable, URLCarrier {
            public String getUrl() {
                return url;
            }

            public void run() {
                ran(url, block);
            }
        }
        return new Download();
    }

    private void ran(String name, boolean block) {
        try {
            if (block) mGate.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        mRan.add(name);
    }

    private int count(String name) {
        int n = 0;
        for (String s : mRan) if (s.equals(name)) n++;
        return n;
    }

    private void waitFor(int n) throws InterruptedException {
        for (int i = 0; i < 500 && mRan.size() < n; i++) Thread.sleep(10);
    }
}

package com.jalvaza.launcher.common;

import android.os.Environment;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.download.DownloadListener;
import com.jalvaza.launcher.download.DownloadWorker;
import com.jalvaza.store.parseJson.PhoneClient;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The project's own network code reaches the stand-in vendor servers (stubs/VendorServer.java). */
@RunWith(RobolectricTestRunner.class)
public class LauncherHttpServiceTest {

    @Test
    public void postedCommentComesBackFromGetcomment() throws Exception {
        String text = "nettest comment " + System.nanoTime();
        assertEquals(0, new JSONObject(PhoneClient.doPostcomment(1002, "nettest", 4, text)).getInt("status"));

        JSONObject page = new JSONObject(PhoneClient.doGetcomment(1002, 1, 20));
        assertTrue(page.getJSONArray("list").toString().contains(text));
    }

    @Test
    public void downloadGetsItsContentLength() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();   // a finished download opens the installer through it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject detail = new JSONObject(PhoneClient.doPostDetail("1", "480x800", 1001)).getJSONObject("resourceDetail");
        final long[] total = {-1};
        DownloadWorker worker = new DownloadWorker(detail.getString("downloadUrl"), "res1001.apk", "/nettest/", null,
                new DownloadListener() {
                    public void onStart(String fileName, String task) { }
                    public void onProgressUpdate(long totalSize, long downloaded) { total[0] = totalSize; }
                    public void onFinish(String fileName, String task) { }
                    public void onCancel() { }
                    public void onException(String msg) { }
                });
        worker.run();

        long size = detail.getLong("fileSize") * 1024;
        assertEquals(size, total[0]);
        assertEquals(size, new File(worker.getName()).length());
    }

    @Test
    public void doGetFetchesTheNewsFeed() throws Exception {
        JSONObject feed = new JSONObject(new LauncherHttpService()
                .doGet("http://apitest.newsfeed.example/themes/resource/sinanews"));
        JSONArray top = feed.getJSONArray("topnews");
        assertTrue(top.length() > 0);
        assertTrue(top.getJSONObject(0).getString("title").length() > 0);
    }
}

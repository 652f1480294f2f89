package com.jalvaza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class CommTool {

    private static final String TAG = "CommTool";

    /**
     * Hands the apk to the system package installer. NEW_TASK lets a non-Activity context start it.
     */
    public static void InstallFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Runs the command, e.g. {"chmod", "705", path}, and waits until it ends. A failure is only
     * logged.
     */
    public static void exec(String[] args) {
        try {
            Process process = Runtime.getRuntime().exec(args);
            process.waitFor();
        } catch (IOException e) {
            Logger.e(TAG, "exec failed: " + args[0], e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

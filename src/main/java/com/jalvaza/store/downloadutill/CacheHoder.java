package com.jalvaza.store.downloadutill;

import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceSubclass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State the store screens share while the process lives.
 */
public class CacheHoder {

    /** The app cache folder with a trailing "/", used when no SD card is mounted. */
    public static String appCache;

    /** Names (without ".apk") of the resources downloaded so far. */
    public static ArrayList<String> Alldownloaded = new ArrayList<String>();
    /** Package names of installed store resources. */
    public static ArrayList<String> AllinstallRes = new ArrayList<String>();

    /** Downloads by resource id: the running tasks, their resources, and finished ones. */
    public static HashMap<Integer, SoftDownload> downloadId = new HashMap<Integer, SoftDownload>();
    public static HashMap<Integer, Resource> downloadingResource = new HashMap<Integer, Resource>();
    public static HashMap<Integer, Resource> downloaded = new HashMap<Integer, Resource>();

    /** Resource id by package name, for the lists shown. */
    public static HashMap<String, Integer> cacheMap = new HashMap<String, Integer>();

    /** Subclasses by classOne id, per store part. */
    public static HashMap<String, ResourceSubclass> themeMap = new HashMap<String, ResourceSubclass>();
    public static HashMap<String, ResourceSubclass> plugMap = new HashMap<String, ResourceSubclass>();
    public static HashMap<String, ResourceSubclass> lockMap = new HashMap<String, ResourceSubclass>();
    public static HashMap<String, ResourceSubclass> bizhiMap = new HashMap<String, ResourceSubclass>();

    public static int ThemeTotal;
    public static int PlugsTotal;
    public static int bizhiTotal;

    public static boolean initTheme;
    public static boolean initPlug;
    public static boolean initBizhi;

    /** The resource a detail page shows, and the picture tapped in it. */
    public static Resource cacheResource;
    public static int cacheResourceId;
    public static int clickPreview;

    /** The topic (zhuanti) chosen in ZhuantiActivity, for ZhuantiDetail. */
    public static int cacheZhuantiId;
    public static String current_zhuanti;

    /** Set when a purchase sent the user to log in. */
    public static boolean isBackLogin;
}

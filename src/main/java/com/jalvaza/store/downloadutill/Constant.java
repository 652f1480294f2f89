package com.jalvaza.store.downloadutill;

/**
 * Store-wide values. LauncherApplication fills the screen and phone fields at start. The folders
 * end with "/" so a file name can be appended.
 */
public class Constant {

    private static final String DOWNLOAD = "/sdcard/jalvaza_download/";
    private static final String STORE = DOWNLOAD + "shangcheng/";

    /** Downloads by resource type: 50054 themes, 50058 plugs, 50096 wallpapers, other software. */
    public static final String PATHTheme = STORE + "themes/";
    public static final String PATHPlug = STORE + "plugs/";
    public static final String PATHBizhi = STORE + "bizhi/";
    public static final String PATHSoft = STORE + "soft/";
    /** Apps offered from folders (e.g. the reader), as DownloadWorker stores them. */
    public static final String PATHFolder = DOWNLOAD + "folderapp/";

    /** Downloaded store software lives with PATHSoft. */
    public static final String otherCache = PATHSoft;

    /** Image caches: icons, detail pictures and topic (zhuanti) pictures. */
    public static final String iconCache = STORE + "cache/icon/";
    public static final String picCache = STORE + "cache/pic/";
    public static final String zhuantiPicCache = STORE + "cache/zhuanti/";

    public static int screen_width;
    public static int screen_height;
    /** Build.MODEL, Build.VERSION.RELEASE and Build.BRAND. */
    public static String mType;
    public static String mSDk;
    public static String mPhoneType;

    /** Login state. Nothing signs in, so these stay null and paid resources stay locked. */
    public static String UID;
    public static String uid;
    public static String session;
    public static String sessionid;
    public static String mName;
}

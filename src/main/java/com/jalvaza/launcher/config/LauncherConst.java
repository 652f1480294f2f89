/*
 * Holds the launcher's package and process names, intent extras and actions, message codes and two
 * mutable runtime settings, all as static fields read without any setup.
 */
package com.jalvaza.launcher.config;

public final class LauncherConst {
    public static final String LAUNCHER_PKG = "com.jalvaza.launcher";
    /**
     * The process name equals the package name, and LauncherSettings.ThemeSettings.DEFAULT_THEME
     * also reuses LAUNCHER_PKG.
     */
    public static final String LAUNCHER_PROC = "com.jalvaza.launcher";

    public static final String PACKAGE_TQT = "sina.mobile.tianqitong.simple";
    public static final String SCREENLOCK_PKG = "com.lxf";
 
    /** 启动器 产生的Intent的Extra */
    public static final String EXTRA = "extra";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_USE_ICON_BASE = "useIconBase";

    /**
     * The field name says folder more but the action string ends in APPSTORE_LAUNCH; intent
     * matching goes by the string.
     */
    public static final String ACTION_FOLDER_MORE = "com.jalvaza.launcher.action.APPSTORE_LAUNCH";
    public static final String ACTION_SHORTCUT = "com.jalvaza.launcher.ACTION_SHORTCUT";
    public static final String ACTION_APPSTORE_ADD_PACKAGE = "com.jalvaza.launcher.action.APPSTORE_ADD_PACKAGE";
    public static final String reflashHour = "com.jalvaza.launcher.action.reflashHour";// 每小时数据更新。
    public static final String reflashDate = "com.jalvaza.launcher.action.reflashDate";// 每天数据更新。
    public static final String sinadayupdate = "com.jalvaza.launcher.action.sinadayupdate";// 天气日图更新。
    public static final String UpdateVesion ="com.jalvaza.launcher.action.UpdateVesion";
    
    /**
     * Not final, so any code can change this shared flag at runtime.
     */
    public static boolean DAYADVER_FLAG=true;
    /**
     * One day if read as milliseconds: 1000*60*60*24 = 86,400,000, computed in int without
     * overflow and then widened to long; also not final.
     */
    public static long sinaday_update=1000*60*60*24 ;
 
    public static final class MessageID {
        /**
         * Message codes are not contiguous (0 to 3, 10, 11, 20, 30, 40, 50), so a new code has to
         * avoid the ones already taken.
         */
        public static final int ON_CREATE = 0;
        public static final int ON_DESTROY = 1;
        public static final int ON_PAUSE = 2;
        public static final int ON_RESUME = 3;
        public static final int LAUNCHER_ACTION = 20;
        public static final int ON_THEME_CHANGED = 10;
        public static final int ON_THEME_LOADED = 11;
        public static final int SHOW_OR_HIDE_ALLAPPS = 30;
        
        public static final int ON_SHOW_MENU = 40;
        public static final int ON_BACK_PRESSED = 50;
    }
    
    public static final String DOWNLOAD_BASE_URI="http://vendor.example/store/get/app2?";
    public static final String DOWNLOAD_URL_TQT="http://vendor.example/download/get/tqt";
    

}

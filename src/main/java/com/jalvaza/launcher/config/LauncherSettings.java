/*
 * Describes the launcher's settings content provider: column names shared by its favorites,
 * recents and app drawer tables, their content URIs, and the integer codes stored in those
 * columns. BaseLauncherColumns carries the common columns, and each table class implements it and
 * declares its own CONTENT_URI, which hides the inherited one. Each getContentUri builds a per-row
 * URI from an id and a notify flag. ThemeSettings converts theme types between integer codes and
 * the ic, bg and others strings used as BR group names, and LauncherAction lists the launcher
 * action codes.
 */
package com.jalvaza.launcher.config;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherSettings {
 

    /**
     * Extends BaseColumns, so the _ID and _COUNT column names come with it alongside the launcher
     * columns below.
     */
    public interface BaseLauncherColumns extends BaseColumns {

        /**
         * Container codes are negative and distinct: desktop -100, dock bar -200, app drawer -300.
         */
        public static final int CONTAINER_DESKTOP = -100;

        public static final int CONTAINER_DOCKBAR = -200;
        public static final int CONTAINER_APPDRAWER = -300;

        /**
         * Root URI without a table path; each table class that implements this interface declares
         * its own CONTENT_URI and so hides this one, which makes Favorites.CONTENT_URI mean the
         * favorites table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalvaza.launcher.settings?notify=true");

        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON = "icon";

        /**
         * The Intent used to open <br>
         * Type: TEXT
         */
        public static final String INTENT = "intent";

        /**
         * The title displayed. <br>
         * Type: TEXT
         */
        public static final String TITLE = "title";

        /**
         * Column name with the same string as LauncherConst.EXTRA.
         */
        public static final String EXTRA = "extra";

        /**
         * The type of the item. <br>
         * Type: INTEGER
         */
        public static final String ITEM_TYPE = "itemType";

        /**
         * Item type codes shared by every table; Favorites adds 3, 4, 1002, 2000 and 2001 to 2008.
         */
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_USER_FOLDER = 2;

        /**
         * The container holding the favorite. <br>
         * Type: INTEGER
         */
        public static final String CONTAINER = "container";

        /**
         * The screen holding the favorite (if container is CONTAINER_DESKTOP). <br>
         * Type: INTEGER
         */
        public static final String SCREEN = "screen";

        /**
         * The X coordinate of the cell holding the favorite.
         * Type: INTEGER
         */
        public static final String CELLX = "cellX";

        /**
         * The Y coordinate of the cell holding the favorite.
         * Type: INTEGER
         */
        public static final String CELLY = "cellY";

        /**
         * The X span of the cell holding the favorite.
         * Type: INTEGER
         */
        public static final String SPANX = "spanX";

        /**
         * The Y span of the cell holding the favorite.
         * Type: INTEGER
         */
        public static final String SPANY = "spanY";

        /**
         * Indicates whether this favorite is an application-created shortcut or not.
         * Type: INTEGER
         */
        public static final String ISSHORTCUT = "isShortcut";

        /**
         * These columns carry no type note, unlike the documented columns above.
         */
        public static final String USAGE = "usage";
        public static final String ISHIDDEN = "isHidden";
        public static final String ISSYSTEM = "isSystem";
        public static final String CREATE_TIME = "createTime";
        public static final String LAST_VISIT = "lastVisit";

        public static final String ICON_NAME = "iconName";

        public static final String ICON_TYPE = "iconType";

        /**
         * Codes for the ICON_TYPE column: 0 for a resource icon, 1 for a bitmap.
         */
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;

    }

    public static final class Favorites implements BaseLauncherColumns {
        /**
         * Favorites-only item types 3 and 4 continue the base codes 0 to 2 without overlap.
         */
        public static final int ITEM_TYPE_APPWIDGET = 4;

        public static final int ITEM_TYPE_LIVE_FOLDER = 3;

        public static final Uri CONTENT_URI = Uri.parse("content://com.jalvaza.launcher.settings/favorites?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.jalvaza.launcher.settings/favorites?notify=false");

        /**
         * Appends the row id as a path segment and notify as a query value, so getContentUri(5,
         * false) yields .../favorites/5?notify=false; the recents and app drawer versions do the
         * same on their own tables.
         */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.jalvaza.launcher.settings/favorites/" + id + "?notify=" + notify);
        }

        /**
         * The URI associated with the shortcut or live folder. <br>
         * Type: TEXT
         */
        public static final String URI = "uri";

        /**
         * The display mode if the item is a live folder. <br>
         * Type: INTEGER
         */
        public static final String DISPLAY_MODE = "displayMode";

        public static final String ACTION = "action";

        /**
         * Type: INTEGER
         */
        public static final String APPWIDGET_ID = "appWidgetId";

        /**
         * Custom widget codes 2001 to 2008 sit just above ITEM_TYPE_BRWIDGET 2000, and the
         * sequence has no gaps, so the next free code is 2009.
         */
        public static final int BRWIDGET_WEATHERCLOCK42 = 2001;

        /**
         * 搜索
         */
        public static final int BRWIDGET_SEARCH = 2002;

        /**
         * 任务管理器
         */
        public static final int BRWIDGET_TASKMAN = 2003;
        /**
         * 快捷开关
         */
        public static final int BRWIDGET_SWITCHER = 2004;
        public static final int BRWIDGET_SADVER = 2005;
        public static final int BRWIDGET_BADVER = 2006;
        public static final int BRWIDGET_CLOCK = 2007;

        public static final int BRWIDGET_WEATHERCLOCK41 = 2008;

        /**
         * 自定义Widget
         */
        public static final int ITEM_TYPE_BRWIDGET = 2000;

        /**
         * 照片播放widget
         */
        public static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;

    }

   
    /**
     * Unlike Favorites and AppDrawer it is not final, so it can be subclassed; it adds no columns
     * of its own.
     */
    public static class Recents implements BaseLauncherColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalvaza.launcher.settings/recents?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.jalvaza.launcher.settings/recents?notify=false");

        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.jalvaza.launcher.settings/recents/" + id + "?notify=" + notify);
        }
    }

    /** 应用抽屉中的应用 */
    public static final class AppDrawer implements BaseLauncherColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.jalvaza.launcher.settings/appdrawer?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.jalvaza.launcher.settings/appdrawer?notify=false");

        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.jalvaza.launcher.settings/appdrawer/" + id + "?notify=" + notify);
        }
    }

    public static final class ThemeSettings {
        /**
         * Theme type codes: 1, 2 and 3 have string forms, while TYPE_NONE 0 and TYPE_ALL 6 have
         * none.
         */
        public final static int TYPE_NONE = 0;
        public final static int TYPE_IC = 1;
        public final static int TYPE_BG = 2;
        public final static int TYPE_OTHERS = 3;
        public final static int TYPE_ALL = 6;

        public final static String TYPE_IC_STRING = "ic";
        public final static String TYPE_BG_STRING = "bg";
        public final static String TYPE_OTHERS_STRING = "others";

        /**
         * The tag strings repeat the type strings ic, bg and others, so a tag and its type string
         * compare equal.
         */
        public final static String TAG_BG = "bg";
        public final static String TAG_IC = "ic";
        public final static String TAG_OTHERS = "others";
        public final static String TAG_THEMECHANGED = "themechanged";
        public final static String TAG_PACKAGE = "package";

        public final static String TAG_WALLPAPER_SET = "wallpaper_set";

        public static final String THEME_VIEW = "com.jalvaza.launcher.action.THEME_VIEW";
        public static final String PACKAGE_PRE = "com.jalvaza.launcher.theme";

        public final static String PREFERENCES = "theme_config";
        public final static String THEME_APPLIED = "com.jalvaza.launcher.action.THEME_APPLIED";
        public final static String THEME_ACTION = "com.jalvaza.launcher.ACTION_THEME";
        /**
         * The default theme is identified by the launcher's own package name.
         */
        public final static String DEFAULT_THEME = LauncherConst.LAUNCHER_PKG;

        /**
         * Maps 1, 2 and 3 to ic, bg and others through the switch; any other code, including
         * TYPE_NONE and TYPE_ALL, matches no case and returns null, so callers have to handle
         * null.
         */
        public static String toStringType(int tag) {
            String type = null;
            switch (tag) {
                case TYPE_IC:
                    type = TYPE_IC_STRING;
                    break;

                case TYPE_BG:
                    type = TYPE_BG_STRING;
                    break;

                case TYPE_OTHERS:
                    type = TYPE_OTHERS_STRING;
                    break;
            }
            return type;
        }

        /**
         * Reverse of toStringType using case-sensitive equals: "bg" gives 2, while null, "BG" or
         * any unknown string gives -1, which is neither TYPE_NONE nor TYPE_ALL.
         */
        public static int toIntType(String type) {
            int tag = -1;
            if (type != null) {
                if (type.equals(TYPE_IC_STRING)) {
                    tag = TYPE_IC;
                } else if (type.equals(TYPE_BG_STRING)) {
                    tag = TYPE_BG;
                } else if (type.equals(TYPE_OTHERS_STRING)) {
                    tag = TYPE_OTHERS;
                }
            }
            return tag;
        }
    }

    public static class LauncherAction {
        /**
         * ACTION_NONE is -1, so it stays outside the contiguous action codes 0 to 5.
         */
        public static final int ACTION_NONE = -1;
        public static final int ACTION_ALLAPPS = 0;
        public static final int ACTION_PREVIEWS = 1;
        public static final int ACTION_SYSTEMSETTINGS = 2;
        public static final int ACTION_DESKTOPSETTINGS = 3;
        public static final int ACTION_THEMESETTINGS = 4;
        public static final int ACTION_APPSTORE = 5;
    }
}

/*
 * Collects the string keys a theme is queried with, grouped into nested classes named like the
 * Android resource categories color, bool, string, integer, ic, bg and others. Every field is a
 * compile-time String constant, so callers share the keys without any state or call order. The
 * group names ic, bg and others match the type strings in LauncherSettings.ThemeSettings, which
 * maps them to and from the integer types 1, 2 and 3. Several field names differ from their
 * values, and some different fields hold the same value, so a lookup goes by the value and not the
 * field name.
 */
package com.jalvaza.launcher.config;

/**
 * 与主题相关的常量。
 */
public class BR {

    /**
     * 标题，颜色等
     */
    public static final class color {
        /** 快捷方式颜色 */
        public final static String desktop_text_color = "desktop_text_color";
        /** 快捷方式背景颜色 */
        public final static String desktop_text_bg_color = "desktop_text_bg_color";
        /**
         * Text color keys for the other launcher surfaces; each value equals its field name,
         * unlike several keys in the ic and bg groups.
         */
        public final static String drawer_text_color = "drawer_text_color";
        public final static String tab_text_color = "tab_text_color";
        public final static String menu_text_color = "menu_text_color";
        public final static String task_text_color = "task_text_color";
        public final static String move_text_color = "move_text_color";

        /**
         * Color key for the app counter text; its background partner in bg is counter_bg, whose
         * value is app_counter with no color suffix.
         */
        public final static String app_counter_text_color="app_counter_text_color";
        
    }

    /**
     * Boolean theme switches, such as whether desktop, drawer or tab labels are shown; each value
     * again equals its field name.
     */
    public static final class bool {
        public final static String desk_text_show = "desk_text_show";
        public final static String drawer_text_show = "drawer_text_show";
        public final static String tab_text_show = "tab_text_show";
        public final static String show_tabs = "show_tabs";
    }

    public static final class string {
        /**
         * The theme name is read under the key app_name, not theme_name, so changing this value
         * changes which entry a theme's name comes from.
         */
        public static final String theme_name = "app_name";
        public static final String theme_description = "theme_description";
    }

    /**
     * Holds no keys, so no integer theme values have names defined here.
     */
    public static final class integer {

    }

    /**
     * 程序中需要主题控制的图标
     */
    public static final class ic {
        /**
         * The field is ic_home but its key ends in _selector, as do several keys below whose field
         * names leave that suffix off.
         */
        public final static String ic_home = "ic_home_selector";
        public final static String search_input_selector = "search_input_selector";
        public final static String search_voice_selector = "search_voice_selector";
        public final static String search_button_selector = "search_button_selector";
        public final static String ic_delete = "ic_delete";
        public final static String folder_close_selector = "folder_close_selector";
        public final static String folder_addapp = "folder_addapp";
        public final static String dockbar_add = "dockbar_add";
        /**
         * This field and action_allapps further down both hold ic_allapps, so both fields look up
         * the same entry.
         */
        public final static String allapps = "ic_allapps";
        public final static String pager_dots = "pager_dots";

        public final static String func_pager_dots = "func_pager_dots";
        /**
         * The tab and task fields drop the _selector suffix that their values carry, so search by
         * value when tracing a key.
         */
        public final static String tab_allapps = "tab_allapps_selector";
        public final static String tab_running = "tab_running_selector";
        public final static String tab_recent = "tab_recent_selector";
        public final static String task_kill = "task_kill_selector";
        public final static String task_killall = "task_killall_selector";
        public final static String ic_clean = "ic_clean_selector";
        public final static String task_progress_layer = "task_progress_layer";

        /**
         * ic_app_pressed is its own key beside ic_app rather than being folded into one selector
         * key.
         */
        public final static String ic_app = "ic_app";
        public final static String ic_pic = "ic_pic";
        public final static String ic_music = "ic_music";
        public final static String ic_video = "ic_video";
        public final static String ic_app_pressed = "ic_app_pressed";

        /**
         * 系统程序图标
         */
        public static final String app_uninstall = "app_uninstall";
        /**
         * From here on, the application icon keys keep their values identical to their field
         * names.
         */
        public static final String app_delete = "app_delete";
        public static final String app_settings = "app_settings";
        public static final String app_browser = "app_browser";
        public static final String app_camera = "app_camera";
        public static final String app_calculator = "app_calculator";
        public static final String app_calendar = "app_calendar";
        public static final String app_dialer = "app_dialer";
        public static final String app_alarmclock = "app_alarmclock";
        public static final String app_contacts = "app_contacts";
        public static final String app_mms = "app_mms";
        public static final String app_email = "app_email";
        public static final String app_gmail = "app_gmail";
        public static final String app_maps = "app_maps";
        public static final String app_photogallery = "app_photogallery";
        public static final String app_music = "app_music";
        public static final String app_market = "app_market";

        /**
         * These menu keys append _default to the field name, except menu_preview, whose value is
         * menu_edit_default.
         */
        public static final String menu_preview = "menu_edit_default";
        public static final String menu_wallpaper = "menu_wallpaper_default";
        public static final String menu_add = "menu_add_default";
        public static final String menu_lock = "menu_lock_default";
        public static final String menu_theme = "menu_theme_default";
        public static final String menu_store = "menu_store_default";
        public static final String menu_desktop_settings = "menu_desktop_settings_default";
        public static final String menu_system_settings = "menu_system_settings_default";

        public static final String menu_sort = "menu_sort";
        public static final String menu_newfolder = "menu_newfolder";
        public static final String menu_hideapps = "menu_hideapps";
        /**
         * menu_allapps_settings breaks the naming pattern and reads the key menu_fun_settings.
         */
        public final static String menu_allapps_settings = "menu_fun_settings";
        public static final String menu_tasklock = "menu_tasklock";

        public static final String action_edit = "action_edit";
        /**
         * Same value as allapps above, ic_allapps, so changing only one of the two makes them look
         * up different entries.
         */
        public static final String action_allapps = "ic_allapps";

        public static final String action_theme_settings = "action_theme_settings";
        public static final String action_desktop_settings = "action_desktop_settings";
        public static final String action_system_settings = "action_system_settings";

        public final static String action_appstore="action_appstore";

    }

    /**
     * 程序中需要主题控制的背景。bg
     */
    public static final class bg {
        /**
         * bg_home and the folder keys that follow keep their values equal to their field names.
         */
        public final static String bg_home = "bg_home";
        public final static String folder_base = "folder_base";
        public final static String folder_bg = "folder_bg";
        public final static String folder_edit = "folder_edit";
        public final static String folder_arrow_down = "folder_arrow_down";
        public final static String folder_arrow_up = "folder_arrow_up";
        public final static String folder_shade_open = "folder_shade_open";
        public final static String folder_shade_close = "folder_shade_close";
        /**
         * The app background keys are stored as app_bg_ names, so app_base reads app_bg_base and
         * app_base1 to app_base3 read app_bg_base1 to app_bg_base3.
         */
        public final static String app_base = "app_bg_base";
        public final static String app_shade = "app_bg_shade";
        public final static String app_mask = "app_bg_mask";
        public final static String app_base1 = "app_bg_base1";
        public final static String app_base2 = "app_bg_base2";
        public final static String app_base3 = "app_bg_base3";
        /**
         * counter_bg reads app_counter, the same stem as app_counter_text_color in the color
         * group.
         */
        public final static String counter_bg = "app_counter";

        public final static String bg_drawer = "bg_drawer";
        /**
         * bg_menu_main carries a _default suffix like the main menu icons in ic, while
         * bg_menu_drawer does not.
         */
        public final static String bg_menu_main = "bg_menu_main_default";
        public final static String bg_menu_drawer = "bg_menu_drawer";

        public final static String openmenu = "openmenu";
        public final static String bg_dockbar = "bg_dockbar";
        /**
         * bg_delete reads bg_delete_selector, adding a suffix its field name lacks.
         */
        public final static String bg_delete = "bg_delete_selector";
        public final static String bg_move = "bg_move";
        public final static String search_bg = "search_bg";

        public final static String task_progress_bg = "task_progress_bg";
        public final static String task_ram_bg = "task_ram_bg";
        
        public final static String tabwidget_bg = "tabwidget_bg";

        public final static String menu_item_background = "menu_item_background";
        /**
         * res_menu_bg reads res_menu_item_bg, a different key from menu_item_background just
         * above.
         */
        public static final String res_menu_bg = "res_menu_item_bg";

        /**
         * Desktop, drawer and dock bar all share the key shortcut_selector, so one theme entry
         * serves all three places.
         */
        public static final String selector_desktop = "shortcut_selector";
        public static final String selector_drawer = "shortcut_selector";
        public static final String selector_dockbar = "shortcut_selector";

        /**
         * Per-tab selector keys, one for each tab name apps, pic, music and video, beside the
         * ic_app, ic_pic, ic_music and ic_video icons in ic.
         */
        public static final String tabs_apps_selector = "tabs_apps_selector";
        public static final String tabs_pic_selector = "tabs_pic_selector";
        public static final String tabs_music_selector = "tabs_music_selector";
        public static final String tabs_video_selector = "tabs_video_selector";
        public static final String bottom_tabwidget_bg = "bottom_tabwidget_bg";
        public static final String bottom_tab_selector = "bottom_tab_selector";
        
        public static final String tab_bg_selector = "tab_bg_selector";

    }

    /**
     * Keys of the others group, the group that ThemeSettings.TYPE_OTHERS_STRING names.
     */
    public static final class others {
        /**
         * preview_pre ends in an underscore, so unlike the other values it reads as the start of a
         * key rather than a whole one.
         */
        public static final String preview_pre = "preview_";
        public static final String wallpaper = "wallpaper";
        public static final String cover = "cover";
    }
}

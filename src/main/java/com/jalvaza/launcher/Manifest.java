package com.jalvaza.launcher;

/**
 * Permission name strings. The shortcut pair uses com.android.launcher names, while the settings
 * pair uses this package's name.
 */
public final class Manifest {

	public static final class permission {

		/**
		 * Allows an application to install a shortcut in Launcher.
		 */
		public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";

		/**
		 * <p>
		 * Allows an application to uninstall a shortcut in Launcher.
		 */
		public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";

		public static final String READ_SETTINGS = "com.jalvaza.launcher.permission.READ_SETTINGS";

		public static final String WRITE_SETTINGS = "com.jalvaza.launcher.permission.WRITE_SETTINGS";

		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

	}
}

/*
 * Defines the current launcher API version and three string keys, each prefixed with
 * "LauncherMetadata.Requirements.", for API version, scrolling and animation requirements.
 */
package com.jalvaza.launcher.common;

public final class LauncherMetadata {
    private static final String PNAME = "LauncherMetadata.";

    public static final int CurrentAPIVersion = 2;

    public static final class Requirements {
        public static final String APIVersion = "LauncherMetadata.Requirements.APIVersion";
        public static final String Scrollable = "LauncherMetadata.Requirements.Scrollable";
        public static final String Animation = "LauncherMetadata.Requirements.Animation";

        private static final String REQPNAME = "LauncherMetadata.Requirements.";
    }
}

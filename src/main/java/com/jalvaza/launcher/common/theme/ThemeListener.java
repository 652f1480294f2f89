/*
 * Callback the manager fires when apply is called after theme changes.
 */
package com.jalvaza.launcher.common.theme;

public interface ThemeListener {

	public void onThemeChanged();
}

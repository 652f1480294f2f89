/*
 * Callback a sub-user implements to react when the theme changes.
 */
package com.jalvaza.launcher.common.theme;

public interface SubThemeUser {

	/**
	 *  需要用户实现的，在theme改变时调用
	 */
	public void onThemeChanged();
}

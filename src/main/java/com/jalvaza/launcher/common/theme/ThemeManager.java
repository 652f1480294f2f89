/*
 * A process-wide singleton. It holds the list of known themes and one ThemeConfig that assigns
 * themes to slots. Callers fill the list, assign themes with setTheme, then call apply so that the
 * single registered ThemeListener can redraw. It also launches the system installer and
 * uninstaller for theme APKs.
 */
package com.jalvaza.launcher.common.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.MyArrayList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类用来管理换肤的操作！
 */
public class ThemeManager {

	private static ThemeManager sInstance = null;
	/**
	 * Lookups by package name pass a String to indexOf, contains and remove on this list. They
	 * depend on how MyArrayList compares entries with a String; the APK-based themes report equal
	 * to their package name.
	 */
	private ArrayList<Theme> mThemes = new MyArrayList<Theme>(); // 保存所有的Model

	private final ThemeConfig mThemeConfig = new ThemeConfig();
	private ThemeListener mListener;

	/**
	 * Synchronized so that only one instance is created. The context argument is not kept.
	 */
	public static synchronized ThemeManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ThemeManager(context);
		}
		return sInstance;
	}

	private ThemeManager(Context context) {
	}

	public void addThemes(List<Theme> themes) {
		
	}

	/**
	 * 添加Theme到List中.
	 * 
	 * @param theme
	 */
	public void addTheme(Theme theme) {
		mThemes.add(theme);
	}

	/**
	 * @param theme
	 * @return 是否移除成功
	 */
	public boolean removeTheme(Theme theme) {

		return mThemes.remove(theme);
	}

	/**
	 * 根据包名查找并移除theme
	 * 
	 * @param packageName
	 * @return 找到的theme
	 */
	public Theme removeTheme(String packageName) {
		Theme theme = null;
		try {
			// If no theme matches, any exception from remove is swallowed and null is returned.
			theme = mThemes.remove(mThemes.indexOf(packageName));
		} catch (Exception e) {
		}
		return theme;
	}
	
	public void clearConfigs(){
		mThemeConfig.clear();
	}

	/**
	 *  清空所有theme
	 */
	public void clearThemes(){
		mThemes.clear();
	}
	
	/**
	 *  设置完theme后，调用此方法进行更换皮肤！！！由设置的ThemeListener实现。
	 */
	public void apply() {
		if(mListener!=null){
			mListener.onThemeChanged();
		}
	}

	public ThemeConfig getThemeConfig() {
		return mThemeConfig;
	}

	/**
	 * 设置你的配置
	 * 
	 * @param type
	 * @param theme
	 */
	public void setTheme(int type, Theme theme) {
		mThemeConfig.setTheme(type, theme);
	}
	
	/**
	 * 设置你的配置
	 * 
	 * @param type
	 * @param packagename
	 */
	public void setTheme(int type, String packagename) {
		// If no theme in the list has this name, a null theme is stored in the slot.
		Theme theme = getTheme(packagename);
		setTheme(type, theme);
	}

	/**
	 * 设置你的主题<br/>
	 * 此方法本质上等于{@link ThemeConfig#setTheme(Theme)}
	 * @param theme
	 */
	public void setTheme(Theme theme) {
		mThemeConfig.setTheme(theme);
	}
	
	
	/**
	 * 设置你的主题<br/>
	 * 此方法本质上等于{@link ThemeManager#setTheme(Theme)}
	 * @param packageName
	 */
	public void setTheme(String packageName) {
		// A name not in the list fills all three slots with null.
		setTheme(getTheme(packageName));
	}
	
	/**
	 * 获取Model 套装的个数
	 * 
	 * @return 套装的个数
	 */
	public int getCount() {
		return mThemes.size();
	}

	/**
	 * 获取所有的 Themes
	 * @return 套装theme的list
	 */
	public List<Theme> getThemes() {
		// Returns the live list, not a copy.
		return mThemes;
	}

	/**
	 * 套装theme
	 * @param index
	 * @return 第index个theme 
	 */
	public Theme getTheme(int index) {
		// An index outside the list throws from get.
		return mThemes.get(index);
	}

	/**
	 * 查找Theme
	 * @param packagename
	 * @return 查找的skin
	 */
	public Theme getTheme(String packagename) {
		int index = mThemes.indexOf(packagename);
		return index!=-1?mThemes.get(index):null;
	}
	
	public boolean contains (String packagename){
		return mThemes.contains(packagename);
	}
	
	public int getThemeIndex(int type){
		return -1;
	}
	
	public void installTheme(String path){
		Intent i = new  Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LauncherApplication.getInstance().startActivity(i);
	}
	
	public void uninstallTheme(String packageName){
    	// The package: URI names the app for ACTION_DELETE to uninstall.
    	Uri package_ = Uri.parse("package:" + packageName);
    	Intent delIntent = new Intent(Intent.ACTION_DELETE,package_);
    	delIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	LauncherApplication.getInstance().startActivity(delIntent);
	}

	public void setThemeListener(ThemeListener l) {
		mListener = l;
	}
	
	
}

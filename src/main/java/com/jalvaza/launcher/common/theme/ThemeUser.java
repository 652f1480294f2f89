package com.jalvaza.launcher.common.theme;

import android.graphics.drawable.Drawable;

/**
 * getDrawable takes a ThemeConfig slot type and a resource name; sub-users are added through
 * addSubUser.
 */
public interface ThemeUser {

	
	/**
	 * 含有图片时，需要实现其getDrawble 
	 * @param type
	 * @param obj
	 * @return obj对象内部bitmapdrawable对象
	 */
	public Drawable getDrawable(int type,String obj);
	
	/**
	 * 当有多个子ThemeUser时，需要自己实现add逻辑！<br/>
	 * 根据themeUser引用类结构而定。
	 * @param model
	 */
	public void addSubUser(SubThemeUser model);
	
	
	/**
	 * 应用theme
	 */
	public void apply();
	
}

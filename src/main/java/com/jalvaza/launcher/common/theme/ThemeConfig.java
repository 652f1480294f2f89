/*
 * Maps numbered slots to themes so that different parts of the launcher can draw from different
 * theme packages. The value getters read fixed slots: 2 for booleans, 3 for colors, integers and
 * color lists. A slot must be filled before its getter is used.
 */
package com.jalvaza.launcher.common.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Set;

public final class ThemeConfig {

	private HashMap<Integer, Theme> mThemeMap = new HashMap<Integer, Theme>();

	public ThemeConfig() {
	}

	public void setTheme(int type, Theme theme) {
		mThemeMap.put(type, theme);
	}

	/**
	 * Clears every slot, then puts the same theme into slots 1, 2 and 3.
	 */
	public void setTheme(Theme theme) {
		mThemeMap.clear();
		mThemeMap.put(1, theme);
		mThemeMap.put(2, theme);
		mThemeMap.put(3, theme);
	}

	public Theme getTheme(int type) {
		return mThemeMap.get(type);
	}

	public Drawable getDrawable(int type,String name) {
		Theme skin = mThemeMap.get(type);
		// An empty slot gives null instead of an exception.
		return skin!=null? skin.getDrawable(name):null;
	}

	/**
	 * @param name
	 * @return getValue
	 */
	public int getBoolean(String name) {
		// Throws NullPointerException if slot 2 holds no theme.
		return mThemeMap.get(2).getBoolean(name);
	}
	
	/**
	 * @param obj 资源名
	 * @return color数值
	 */
	public int getColor(String obj) {
		// Slot 3 must hold a theme, or this throws NullPointerException.
		return mThemeMap.get(3).getColor(obj);
	}
	
	/**
	 * @param obj 资源名
	 */
	public int getInteger(String obj) {
		return mThemeMap.get(3).getInteger(obj);
	}
	
	public void clear(){
		mThemeMap.clear();
	}
	
	/**
	 * Returns the live map, so changes made through it alter this configuration.
	 */
	public HashMap<Integer, Theme> getThemeMap(){
		return mThemeMap;
	}
	
	/**
	 * 获取此皮肤被用到了哪个种类
	 * @param skin
	 * @return 返回该皮肤的类型，是多种组合
	 */
	public int getThemeConfigType(Theme skin){
		int type = 0;
		Set<Integer> keys = mThemeMap.keySet();
		// Adds up the keys of every slot whose theme equals skin. A theme set through
		// setTheme(Theme) fills slots 1, 2 and 3, so it gives 6; a theme in no slot gives 0.
		for(Integer key:keys){
			Theme theme = mThemeMap.get(key);
			if(theme!=null){
				if(skin.equals(theme)){
					type+=key;
				}
			}
		}
		return type;
		
	}

	/**
	 * 获取color的ColorStateList
	 * @param name
	 */
	public ColorStateList getColorStateList(String name) {
		return mThemeMap.get(3).getColorStateList(name);

	}

}

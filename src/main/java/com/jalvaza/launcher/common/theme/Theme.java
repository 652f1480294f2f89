package com.jalvaza.launcher.common.theme;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * 一个Theme就是一个皮肤包 
 */
public interface Theme {

	/**
	 * Resource type names passed to Resources.getIdentifier as defType; an unknown type finds
	 * nothing and gives id 0.
	 */
	public static final String TYPE_DRAWABLE = "drawable";
	public static final String TYPE_STRING = "string";
	public static final String TYPE_COLOR = "color";
	public static final String TYPE_BOOL = "bool";
	public static final String TYPE_SIZE = "dimen";
	public static final String TYPE_INT = "integer";
	
	public static final int NONE = Integer.MAX_VALUE;
	
	/**
	 * 根据资源名获取对应的Drawable
	 * 
	 * @param resname
	 *            资源名，以R.java中自动生成的为准
	 * @return 找到的Drawable
	 */
	public Drawable getDrawable(String resname);
	
	
	/**
	 * Decodes the named drawable to a Bitmap; implementations return null when the name is
	 * missing.
	 */
	public Bitmap getBitmap(String name) ;

	
	/**
	 * 从mResource获取图片然后转成Drawable
	 * @param name
	 */
	public Drawable getDrawablePreventOverflow(String name) ;
	
	
	/**
	 * 获取皮肤的名字
	 * 
	 * @return 皮肤名
	 */
	public String getThemeName();
	
	/**
	 * 获取皮肤包名
	 */
	public String getPackageName();
	
	/**
	 * 获取皮肤的封面图片
	 * 
	 * @return Drawable
	 */
	public Drawable getThemeCover();
	
	/**
	 * 获取多张预览图片
	 * @return 多张图片的Drawable
	 */
	public ArrayList<Drawable> getPreviews();


	/**
	 * 加载 String xml的配置
	 * @param name
	 */
	public String getString(String name);
	
	/**
	 * 加载 bool xml配置
	 * @param name
	 */
	public  int getBoolean(String name);
	
	/**
	 * 加载 color xml的配置
	 * @param name
	 */
	public  int getColor(String name);
	
	/**
	 * 加载 int xml的配置
	 * @param name
	 */
	public  int getInteger(String name);
	
	/**
	 * 是否存在对应的资源
	 * @param defType  资源类型
	 * @param name  name
	 */
	public boolean existRes(String defType, String name);
	
	/**
	 * 获取color的ColorStateList
	 * @param name
	 */
	public  ColorStateList getColorStateList(String name);
}

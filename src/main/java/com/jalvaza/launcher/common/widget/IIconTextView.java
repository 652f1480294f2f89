/*
 * Declares what callers use to drive a launcher icon view: icon and label content, label styling,
 * visibility, tag, and click, long-click and delete-click listeners, on top of the members it
 * inherits.
 */
package com.jalvaza.launcher.common.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface IIconTextView extends IDeleteView{
	/**
	 * setVisibility, setTag, getTag and the click-listener setters match View's signatures, so a
	 * View subclass satisfies them without extra code.
	 */
	public void setVisibility(int visibility);
	
	public void setTag(Object tag);
	public Object getTag();
	
	public void setIconDrawable(Drawable icon);
	public Drawable getIconDrawable();
	
	public void setSelector(Drawable selector);
	
	public void setTextBgColor(int color);
	public void setText(CharSequence title);
	public void setTextColor(int color);
	public void setTextBg(String string);
	public void setTextVisiblely(boolean visibility);
	public boolean isTextVisible();
	/**
	 * 设置字体大小
	 * @param textSize
	 */
	public void setTextSize(float textSize);
	
	/**
	 * 设置描边颜色
	 * @param textFucColor
	 */
	public void setTextFucColor(int textFucColor);
	
	public void setOnClickListener(View.OnClickListener listener);
	public void setOnLongClickListener(View.OnLongClickListener listener);

	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener listener);
	
}

/*
 * Lays out a launcher icon as a ViewGroup with two inflated children: a TextView that holds the
 * label and shows the icon as its top compound drawable, and an ImageView used as a delete badge.
 * Icon and badge drawables set before inflation are stored and then applied in onFinishInflate,
 * while the text setters reach the TextView directly and so need inflation to have finished.
 * Measuring takes the largest visible child plus padding, and layout centers the label and puts
 * the badge on the icon's top-right edge. Edit mode only toggles the badge, and a badge click is
 * passed to the delete listener.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.utils.Logger;

public class IconTextLayout extends ViewGroup implements IIconTextView , android.view.View.OnClickListener{

	protected TextView mTextView;
	protected ImageView mDeleteButton;
	private Drawable mDeleteDrawable;
	private Drawable mIconDrawable;

	private OnDeleteClickListener mDeleteClickListener;
	
	public IconTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
	}
	
	public IconTextLayout(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		init();
	}
	public IconTextLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		setClipToPadding(false);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		// Children are taken by position: child 0 must be the TextView and child 1 the ImageView,
		// or the casts fail.
		mTextView = (TextView) getChildAt(0);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, mIconDrawable, null, null);
		mDeleteButton = (ImageView) getChildAt(1);
		mDeleteButton.setImageDrawable(mDeleteDrawable);
		mDeleteButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the badge in onMeasure's loop, so onLayout always has a
		// measured size for it.
		mDeleteButton.setVisibility(View.INVISIBLE);
		// ViewGroups skip their own onDraw by default, and this turns drawing back on for the
		// layout.
		setWillNotDraw(false);
		requestDisallowInterceptTouchEvent(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int w = 0;
		int h = 0;
		
		int count = getChildCount();
		for(int i = 0; i < count; ++i) {
			View v = getChildAt(i);
			if(v.getVisibility() == View.GONE) continue;
			measureChild(v, widthMeasureSpec, heightMeasureSpec);
			w = Math.max(w, v.getMeasuredWidth());
			h = Math.max(h, v.getMeasuredHeight());
		}
		// Padding is already in pixels: 4px on each side adds 8 to the width.
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h,heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int layoutWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int layoutHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		// The icon is drawn inside the TextView, so the badge position uses the launcher app size
		// as the icon width.
		int iconWidth = LauncherDrawableHelper.getAppSize();
		
		int textWidth = mTextView.getMeasuredWidth();
		int textHeight = mTextView.getMeasuredHeight();
		
		int deleteWidth = mDeleteButton.getMeasuredWidth();
		int deleteHeight = mDeleteButton.getMeasuredHeight();
		
		int itemLeft = (layoutWidth - textWidth)/2;
		int itemTop = (layoutHeight - textHeight) /2;//暂时不适配图标高度问题
		
		// The badge is centered on the right edge of an icon centered in the content width: with
		// width 100, icon 48 and badge 20, that edge is (100+48)/2 = 74, so the badge spans 64 to
		// 84.
		int deleteLeft = (layoutWidth + iconWidth - deleteWidth)/2;
		int deleteRight = (layoutWidth + iconWidth + deleteWidth)/2;
		
		mTextView.layout(itemLeft, itemTop, itemLeft + textWidth, itemTop + textHeight);
		// The badge is pinned to the top of the view at its measured height.
		mDeleteButton.layout(deleteLeft,0,deleteRight,deleteHeight);
	}
	
	@Override
	public void setInEdit(boolean inEdit) {
		if(inEdit)
			mDeleteButton.setVisibility(View.VISIBLE);
		else
			mDeleteButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void setDeleteDrawable(Drawable drawable) {
		// Before onFinishInflate the button is null, so the drawable is only stored and applied
		// there.
		if(mDeleteButton != null)
			mDeleteButton.setImageDrawable(drawable);
		mDeleteDrawable = drawable;
	}

	@Override
	public boolean isInEdit() {
		return false;
	}

	@Override
	public void setIconDrawable(Drawable icon) {
		// As with the delete drawable, the icon is kept for onFinishInflate when the TextView does
		// not exist yet.
		if(mTextView != null)
			mTextView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		mIconDrawable = icon;
	}

	@Override
	public Drawable getIconDrawable() {
		return mIconDrawable;
	}

	@Override
	public void setSelector(Drawable selector) {
		
	}

	@Override
	public void setTextBgColor(int color) {
		
	}

	@Override
	public void setText(CharSequence title) {
		mTextView.setText(title);
		
	}

	@Override
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	@Override
	public void setTextBg(String string) {
		
	}

	@Override
	public void setTextVisiblely(boolean visibility) {
		// Hiding clears the label, which isTextVisible then reports as hidden; passing true leaves
		// the current text unchanged.
		if(!visibility)
			mTextView.setText("");
	}

	@Override
	public void setTextSize(float textSize) {
		mTextView.setTextSize(textSize);
	}

	@Override
	public void setTextFucColor(int textFucColor) {
	}

	@Override
	public void onClick(View v) {
		// Requires a listener set through setOnDeleteClickListener before the badge is clicked.
		if(v == mDeleteButton) {
			mDeleteClickListener.onDeleteClick(this);
			Logger.d("cwy_view","selected="+v.isSelected()+",pressed="+v.isPressed()+",focused="+v.isFocused());
		} 
	}

	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mDeleteClickListener = listener;
	}
	
	/**
	 * 不向子view传递按下状态
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean isTextVisible() {
		// False when the label is null or equals the empty string, as after
		// setTextVisiblely(false).
		return mTextView.getText()==null || "".equals(mTextView.getText()) ? false : true;
	}
}

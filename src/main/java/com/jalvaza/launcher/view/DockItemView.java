package com.jalvaza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.launcher.bean.AppsMap;
import com.jalvaza.launcher.bean.NotificationBean;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;

/**
 * One cell of the dock bar, drawn without child views: the icon centred in the cell, an optional
 * title under it, the delete badge on the icon's top right while in edit mode, and a counter
 * badge (missed calls, unread SMS) on the icon's top left while the count is positive.
 */
public class DockItemView extends View implements IIconTextView {
	/** Counter badge size, in dp. */
	private static final int COUNTER_SIZE = 26;

	private Drawable mIcon;
	private CharSequence mTitle;
	private final TextPaint mTextPaint;
	private final int mIconSize;

	private boolean mInEdit;
	private Drawable mDeleteDrawable;
	private OnDeleteClickListener mDeleteClickListener;
	private final Rect mDeleteRect = new Rect();
	/** Set while a touch that began on the delete badge is in progress. */
	private boolean mCheckTap;

	private int mCount;
	private volatile Drawable mCounterDrawable;
	private TextPaint mCountPaint;
	private final int mCounterSize;

	public DockItemView(Context context) {
		this(context, null);
	}

	public DockItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DockItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final float density = getResources().getDisplayMetrics().density;
		mIconSize = AlmostNexusSettingsHelper.getDockItemSize(context);
		mCounterSize = (int) (COUNTER_SIZE * density);

		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(12 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setShadowLayer(4f, 0f, 2f, 0xdd000000);

		mDeleteDrawable = LauncherDrawableHelper.getIcDrawable("app_delete");
	}

	/**
	 * As on the desktop icons, binding an item refreshes the counter: the dialer and SMS apps
	 * take the current counts, other apps keep theirs, and anything else (an empty cell)
	 * clears it.
	 */
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		if (tag instanceof ApplicationInfo) {
			NotificationBean notificationBean = NotificationBean.getInstance();
			if (notificationBean.getNotificationsEnabled()) {
				Intent intent = ((ApplicationInfo) tag).intent;
				if (AppsMap.getInstance().isDialApp(intent)) {
					setCounter(notificationBean.getMissedCallCount());
				} else if (AppsMap.getInstance().isMmsApp(intent)) {
					setCounter(notificationBean.getNewMmsCount());
				}
			}
		} else {
			setCounter(0);
		}
	}

	/**
	 * May be called off the UI thread.
	 */
	public void setCounter(int count) {
		mCount = count;
		if (count > 0 && mCounterDrawable == null) {
			TextPaint countPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			countPaint.setColor(LauncherDrawableHelper.getColor("app_counter_text_color"));
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);
			countPaint.setTextSize(mCounterSize / 2);
			countPaint.setTextAlign(Paint.Align.CENTER);
			mCountPaint = countPaint;
			mCounterDrawable = LauncherDrawableHelper.getIcDrawable("app_counter");
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		final int height = getHeight();
		final int iconSize = Math.min(mIconSize, Math.min(width, height));
		final boolean showText = isTextVisible();
		final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		final int textHeight = showText ? (int) (fm.descent - fm.ascent) : 0;

		// icon and title are centred together
		final int left = (width - iconSize) / 2;
		final int top = Math.max(0, (height - iconSize - textHeight) / 2);
		if (mIcon != null) {
			mIcon.setBounds(left, top, left + iconSize, top + iconSize);
			mIcon.draw(canvas);
		}
		if (showText) {
			CharSequence title = TextUtils.ellipsize(mTitle, mTextPaint, width,
					TextUtils.TruncateAt.END);
			canvas.drawText(title, 0, title.length(), width / 2f, top + iconSize - fm.ascent,
					mTextPaint);
		}

		if (mInEdit && mDeleteDrawable != null) {
			final int w = mDeleteDrawable.getIntrinsicWidth();
			final int h = mDeleteDrawable.getIntrinsicHeight();
			final int deleteLeft = Math.min(left + iconSize - w / 2, width - w);
			final int deleteTop = Math.max(top - h / 2, 0);
			mDeleteRect.set(deleteLeft, deleteTop, deleteLeft + w, deleteTop + h);
			mDeleteDrawable.setBounds(mDeleteRect);
			mDeleteDrawable.draw(canvas);
		}

		if (mCount > 0 && mCounterDrawable != null) {
			final int size = mCounterSize;
			final int counterLeft = Math.max(left - size / 2, 0);
			final int counterTop = Math.max(top - size / 2, 0);
			mCounterDrawable.setBounds(counterLeft, counterTop, counterLeft + size,
					counterTop + size);
			mCounterDrawable.draw(canvas);
			final Paint.FontMetrics cfm = mCountPaint.getFontMetrics();
			canvas.drawText(Integer.toString(mCount), counterLeft + size / 2f,
					counterTop + size / 2f - (cfm.ascent + cfm.descent) / 2, mCountPaint);
		}
	}

	/**
	 * In edit mode a touch that starts on the delete badge is kept from the click and long-click
	 * handling, and lifting the finger on the badge reports a delete click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			mCheckTap = mInEdit && mDeleteRect.contains(x, y);
		}
		if (mCheckTap) {
			if (action == MotionEvent.ACTION_UP) {
				mCheckTap = false;
				if (mDeleteClickListener != null && mDeleteRect.contains(x, y)) {
					mDeleteClickListener.onDeleteClick(this);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				mCheckTap = false;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setIconDrawable(Drawable icon) {
		mIcon = icon;
		invalidate();
	}

	@Override
	public Drawable getIconDrawable() {
		return mIcon;
	}

	@Override
	public void setSelector(Drawable selector) {
		setBackgroundDrawable(selector);
	}

	@Override
	public void setTextBgColor(int color) {
	}

	@Override
	public void setText(CharSequence title) {
		mTitle = title;
		invalidate();
	}

	@Override
	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	public void setTextBg(String string) {
	}

	/**
	 * Hiding clears the title; showing again needs a new setText.
	 */
	@Override
	public void setTextVisiblely(boolean visibility) {
		if (!visibility) {
			setText(null);
		}
	}

	@Override
	public boolean isTextVisible() {
		return !TextUtils.isEmpty(mTitle);
	}

	@Override
	public void setTextSize(float textSize) {
		mTextPaint.setTextSize(textSize);
		invalidate();
	}

	@Override
	public void setTextFucColor(int textFucColor) {
	}

	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mDeleteClickListener = listener;
	}

	@Override
	public void setInEdit(boolean editable) {
		mInEdit = editable;
		invalidate();
	}

	@Override
	public void setDeleteDrawable(Drawable drawable) {
		mDeleteDrawable = drawable;
		invalidate();
	}

	@Override
	public boolean isInEdit() {
		return mInEdit;
	}
}

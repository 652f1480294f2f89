package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.jalvaza.launcher.bean.AppsMap;
import com.jalvaza.launcher.bean.NotificationBean;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.view.Workspace;

/**
 * Icon text view that paints a rounded bubble behind the first line of its title and, while mCount
 * is positive, a counter badge in its top-left corner.
 */
public class BubbleIconTextView extends IconTextView3 {
	private Paint mPaint;

	private static final float PADDING_H = 8;
	private static final float PADDING_V = 1;

	private static final int COUNTER_SIZE = 26;

	private float mCornerRadius;

	private final RectF mRect = new RectF();

	private float mCustomCornerRadius = 8;

	private volatile int mCount;

	private Bitmap mCountBitmap;

	private TextPaint mCountPaint;

	private float mPaddingH;

	private float mPaddingV;

	private int mCounterSize;

	public BubbleIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public BubbleIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public BubbleIconTextView(Context context) {
		super(context);

		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Workspace.deskTextBgColor);

		// Sizes are in dp and scaled by density here. At density 2, the 8dp corner radius becomes
		// 16px, the horizontal padding 16px and the vertical padding 2px.
		float density = getContext().getResources().getDisplayMetrics().density;

		mCornerRadius = mCustomCornerRadius * density;
		mPaddingH = PADDING_H * density;
		mPaddingV = PADDING_V * density;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);

		// A non-ApplicationInfo or null tag clears the counter. For an ApplicationInfo, only dial
		// and MMS apps get a new count; any other app keeps its current count.
		if (tag != null && tag instanceof ApplicationInfo) {
			NotificationBean notificationBean = NotificationBean
					.getInstance();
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
	 * A positive count builds the badge bitmap and paint once and reuses them for later counts. A
	 * zero or negative count recycles the bitmap and drops the paint.
	 */
	public void setCounter(int count) {
		if (count > 0) {

			if (mCountBitmap == null) {
				Drawable d = LauncherDrawableHelper
						.getIcDrawable("app_counter");
				int size = (int) (COUNTER_SIZE * getResources()
						.getDisplayMetrics().density);
				mCountBitmap = Utilities.resizeImage(
						Utilities.drawable2Bitmap(d), size, size);

				mCounterSize = size;
			}
			if (mCountPaint == null) {
				mCountPaint = new TextPaint();
				mCountPaint.setAntiAlias(true);
				mCountPaint.setColor(LauncherDrawableHelper
						.getColor("app_counter_text_color"));
				mCountPaint.setTypeface(Typeface.DEFAULT_BOLD);
				// The text is half the badge size after int division. For example, 26dp at density
				// 3 is 78px, which gives 39px text.
				mCountPaint.setTextSize(mCounterSize / 2);
			}
			mCount = count;

		} else {
			mCount = count;
			if (mCountBitmap != null) {
				mCountBitmap.recycle();
				mCountBitmap = null;
			}
			if (mCountPaint != null) {
				mCountPaint = null;
			}
		}
		// postInvalidate rather than invalidate, so this may be called off the UI thread.
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// No bubble is drawn for empty text or when hideAppName is "2" or "3". setText already
		// empties the title for "3".
		if (getText().length() > 0) {
			// 当标题不隐藏时绘制背景气泡
			if (!Workspace.hideAppName.equals("3")
					&& !Workspace.hideAppName.equals("2")) {

				Layout layout = getLayout();

				RectF rect = mRect;

				int canvasPadding = getCompoundPaddingLeft();
				int top = getExtendedPaddingTop();
				// The bubble spans the first layout line, widened by the padding on each side. Its
				// right edge is capped at the visible right edge (scrollX plus width).
				rect.set(canvasPadding + layout.getLineLeft(0) - mPaddingH, top
						+ layout.getLineTop(0) - mPaddingV, Math.min(
						canvasPadding + layout.getLineRight(0) + mPaddingH,
						getScrollX() + getRight() - getLeft()), top
						+ layout.getLineBottom(0) + mPaddingV);

				canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mPaint);
			}
		}

		// The bubble is drawn before super.draw so the title sits on top of it. The badge is drawn
		// after, so it covers the icon.
		super.draw(canvas);

		if (mCount > 0) {
			canvas.drawBitmap(mCountBitmap, getScrollX(), 0, mCountPaint);

			int size = mCounterSize;
			final TextPaint paint = mCountPaint;

			// draw text
			final String string = Integer.toString(mCount);
			final float width = paint.measureText(string);
			final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			final float h = fontMetrics.bottom - fontMetrics.top;
			// Roughly centres the number in the badge. Because ascent is negative, subtracting it
			// moves the baseline down so the text box sits around size/2.
			canvas.drawText(string, getScrollX() + size / 2 - width / 2, size
					/ 2 - h / 2 - fontMetrics.ascent, paint);

		}
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		// Any colour passed in is ignored; the title always uses Workspace.deskTextColor.
		super.setTextColor(Workspace.deskTextColor);
	}

	public void setTextSz() {
		setTextSize(Workspace.deskTextSize);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// hideAppName "3" hides the title by storing empty text. In both branches the size is
		// reapplied from Workspace.deskTextSize.
		if (Workspace.hideAppName.equals("3")) {
			super.setText("", type);
			setTextSz();
		} else {
			super.setText(text, type);
			setTextSz();
		}
	}
}

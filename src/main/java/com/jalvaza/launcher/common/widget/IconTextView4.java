/*
 * Draws a launcher icon with a text label under it. The icon can have a base bitmap behind it and
 * a mask bitmap over it, and the label can sit on a translucent rounded bubble. onMeasure lays out
 * mIconRect and mTextRect, and onDraw and draw() read them. parseText splits the label into at
 * most two StringEntry lines, which are cached in mStringEntrys until a text or size setter clears
 * the cache and sets mTextInvalidate so the bubble is rebuilt. A separately held background
 * drawable is drawn in draw() beneath everything else, bounded by the icon and text areas.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.utils.Logger;

import java.util.ArrayList;

public class IconTextView4 extends View implements IIconTextView {

	/**
	 * Drawn by draw() under all other content, apart from View's own background; this view is its
	 * callback only while attached.
	 */
	private Drawable mBackgroundDrawable;

	/**
	 * Icon area computed in onMeasure; the base, icon and mask bitmaps are scaled into it, and its
	 * top also sets the background's top edge.
	 */
	private Rect mIconRect;
	/**
	 * Scratch rect reused each draw: mIconRect shrunk by mIconPadding on every side, for an icon
	 * framed by a base or mask.
	 */
	private Rect mIconRect2;
	/**
	 * Label area from onMeasure: as wide as the icon plus mIconExtraPadding on each side, starting
	 * mIconTextMargin below the icon.
	 */
	private RectF mTextRect;
	/**
	 * Rounded bubble behind the label; onDraw recomputes it only while mTextInvalidate is set and
	 * otherwise redraws the previous one.
	 */
	private RectF mBubbleRect;
	private Paint mTextBgPaint;

	private TextPaint mTextPaint;

	private Bitmap mIconBitmap;
	private Bitmap mBaseBitmap;
	private Bitmap mMaskBitmap;

	private CharSequence mText;

	/**
	 * Set in onSizeChanged and cleared by draw() once it has re-bounded the background.
	 */
	private boolean mSizeChanged;
	/**
	 * Set by the text setters; onDraw rebuilds mBubbleRect while it is true, then clears it.
	 */
	private boolean mTextInvalidate;

	/**
	 * These spacings are pixels, computed in initIconTextView as dp values times the display
	 * density.
	 */
	private int mIconTextMargin;
	private int mIconExtraPadding;
	private int mIconPadding;
	private int mLineSpacing;
	private int mBubblePaddingHorizontal;
	private int mBubulePaddingVertical;

	/**
	 * Side length of the square icon in pixels; the default of 72 is not density-scaled.
	 */
	private int mIconSize;

	private int mWidth;
	private int mHeight;
	private int mTextHeight;
	/**
	 * With 1, only the first line is drawn; any other value allows the two-line branch when
	 * parseText returns two entries.
	 */
	private int mMaxLines;
	/**
	 * Bubble corner radius in pixels, not density-scaled.
	 */
	private static final float CORNER_RADIUS = 12f;
	private float mCornerRadius = CORNER_RADIUS;

	private boolean mShowText;
	private boolean mTextHCenter;
	private boolean mTextVCenter;
	/**
	 * When true the label is drawn on the bubble, and its usable width shrinks by
	 * mBubblePaddingHorizontal on each side.
	 */
	private boolean mShowTextShadow;

	/**
	 * Cached line split of mText; null means onDraw splits again.
	 */
	private StringEntry[] mStringEntrys;

	public IconTextView4(Context context) {
		super(context);
		initIconTextView();
	}

	public IconTextView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIconTextView();
	}

	/**
	 * Delegates with a default style of 0.
	 */
	public IconTextView4(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initIconTextView() {
		mIconSize = 72;
		mMaxLines = 1;
		mShowText = true;
		mTextHCenter = true;
		mTextVCenter = false;

		mIconRect = new Rect();
		mIconRect2 = new Rect();
		mTextRect = new RectF();
		mBubbleRect = new RectF();

		mShowTextShadow = true;

		// Converts dp sizes to pixels; at density 2 the text is 26 px and mIconTextMargin is 12
		// px.
		float dens = Utilities.getDensity(getContext());

		mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(13 * dens);
		// Soft dark shadow with a 4 px blur, offset 2 px downward, applied to every label draw.
		mTextPaint.setShadowLayer(4f, 0f, 2f, 0xdd000000);

		mTextBgPaint = new Paint();
		mTextBgPaint.setAntiAlias(true);
		mTextBgPaint.setColor(Color.parseColor("#B2191919"));

		mIconTextMargin = (int) (6 * dens);
		mIconExtraPadding = (int) (12 * dens);
		mIconPadding = (int) (5 * dens);
		mLineSpacing = (int) (2 * dens);
		mBubblePaddingHorizontal = (int) (5 * dens);
		mBubulePaddingVertical = (int) (2 * dens);
	}

	/**
	 * For a non-EXACTLY width, the width is padding plus icon plus two extra paddings, and the
	 * icon starts at paddingL + mIconExtraPadding. For an EXACTLY width, the icon is centred in
	 * widthSize. For an EXACTLY height, the whole icon-and-text block is centred, e.g. heightSize
	 * 200, computedHeight 120, paddingT 10 gives an icon top of 40 + 10 = 50.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int paddingL = getPaddingLeft();
		int paddingR = getPaddingRight();
		int paddingT = getPaddingTop();
		int paddingB = getPaddingBottom();

		// The gap between icon and label only exists while text is shown.
		int iconTextMargin = mShowText ? mIconTextMargin : 0;
		int computedWidth = paddingL + mIconSize + mIconExtraPadding * 2 + paddingR;

		int textHeight = 0;
		FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// Line boxes plus leading between lines; ascent -12, descent 3, leading 0 and two lines
		// give 30 px.
		if (mShowText)
			textHeight = (int) ((fontMetrics.descent - fontMetrics.ascent) * mMaxLines + fontMetrics.leading
					* (mMaxLines - 1));

		int computedHeight = paddingT + mIconSize + iconTextMargin + textHeight + paddingB;

		int measuredWidth = 0;
		int measuredHeight = 0;

		// base on widthSize
		if (widthMode != MeasureSpec.EXACTLY) {
			mIconRect.left = mIconExtraPadding + paddingL;
			mIconRect.right = mIconRect.left + mIconSize;
		} else {
			mIconRect.left = (widthSize - mIconSize) / 2;
			mIconRect.right = mIconRect.left + mIconSize;
		}
		// The label area overhangs the icon by mIconExtraPadding on both sides, so labels can be
		// wider than the icon.
		mTextRect.left = mIconRect.left - mIconExtraPadding;
		mTextRect.right = mIconRect.right + mIconExtraPadding;

		// base on heightSize
		if (heightMode != MeasureSpec.EXACTLY) {
			mIconRect.top = paddingT;
			mIconRect.bottom = mIconRect.top + mIconSize;
		} else {
			mIconRect.top = (heightSize - computedHeight) / 2 + paddingT;
			mIconRect.bottom = mIconRect.top + mIconSize;
		}
		mTextRect.top = mIconRect.bottom + iconTextMargin;
		mTextRect.bottom = mTextRect.top + textHeight;

		// AT_MOST and UNSPECIFIED both take the computed size; only EXACTLY uses the spec size.
		measuredWidth = (widthMode != MeasureSpec.EXACTLY) ? computedWidth : widthSize;
		measuredHeight = (heightMode != MeasureSpec.EXACTLY) ? computedHeight : heightSize;

		setMeasuredDimension(measuredWidth, measuredHeight);

		// These keep the computed content size, not the measured size; onDraw uses mTextHeight for
		// vertical centring.
		mHeight = computedHeight;
		mWidth = computedWidth;
		mTextHeight = textHeight;
	}

	private String[] parseText2(CharSequence text, int width, TextPaint textPaint) {

		ArrayList<StringEntry> texts = new ArrayList<StringEntry>();

		int line1bp = 0;
		int line2ep = 0;
		boolean hasLineBp = false;
		boolean hasLineEp = false;

		int textLen = text.length();
		float[] charWidth = new float[textLen];
		textPaint.getTextWidths(text, 0, textLen, charWidth);

		float currentWidth = 0;
		int i = 0;
		for (i = 0; i < textLen; i++) {
			currentWidth += charWidth[i];
			if (currentWidth > width) {
				hasLineBp = true;
				line1bp = i;
				break;
			}
		}

		if (!hasLineBp) {

			StringEntry line = new StringEntry();
			line.charSequence = text;
			line.width = textPaint.measureText(text, 0, text.length());
			texts.add(line);
		} else {
			if (mMaxLines != 1) {

				currentWidth = 0;
				for (i = line1bp + 1; i < textLen; i++) {
					currentWidth += charWidth[i];
					if (currentWidth > width) {

						hasLineEp = true;
						line2ep = i - 1;
						break;
					}
				}

				if (!hasLineEp) {

					CharSequence s = text.subSequence(0, line1bp);
					CharSequence s1 = text.subSequence(line1bp, -1);

					int m = s.toString().lastIndexOf(' ');
					if (m != -1 && m != line1bp) {
						int n = s1.toString().indexOf(' ');
					}

					StringEntry line = new StringEntry();
					line.charSequence = text.subSequence(0, line1bp);
					line.width = textPaint.measureText(line.charSequence, 0,
							line.charSequence.length());
					texts.add(line);

					line = new StringEntry();
					line.charSequence = text.subSequence(line1bp, -1);
					line.width = textPaint.measureText(line.charSequence, 0,
							line.charSequence.length());
					texts.add(line);

					return null;
				}

				StringEntry line = new StringEntry();
				line.charSequence = text.subSequence(0, line1bp);
				line.width = textPaint.measureText(line.charSequence, 0, line.charSequence.length());
				texts.add(line);

				line = new StringEntry();
				line.charSequence = text.subSequence(line1bp, -1);
				line.width = textPaint.measureText(line.charSequence, 0, line.charSequence.length());
				texts.add(line);
			} else {

				StringEntry line = new StringEntry();
				line.charSequence = text.subSequence(0, line1bp);
				line.width = textPaint.measureText(line.charSequence, 0, line.charSequence.length());
				texts.add(line);
			}
		}
		return null;
	}

	private static StringEntry[] parseText(CharSequence text, int width, TextPaint textPaint) {

		StringEntry[] texts = null;

		if (text == null)
			return null;

		float[] cutWidth = new float[] { 0 };
		int len = text.length();
		// Returns how many characters fit within width and writes their pixel width into
		// cutWidth[0].
		int cl = textPaint.breakText(text, 0, len, true, width, cutWidth);

		if (cl < len) {
			StringEntry line1 = new StringEntry();
			StringEntry line2 = new StringEntry();
			texts = new StringEntry[] { line1, line2 };
			line1.width = cutWidth[0];
			line1.charSequence = text.subSequence(0, cl);
			// Reuses cutWidth, so line1.width must be copied out before this call overwrites it.
			int cl2 = textPaint.breakText(text, cl, len, true, width, cutWidth);
			line2.width = cutWidth[0];
			line2.charSequence = text.subSequence(cl, cl + cl2);
		} else {
			StringEntry line1 = new StringEntry();
			texts = new StringEntry[] { line1 };
			line1.width = cutWidth[0];
			line1.charSequence = text;
		}
		return texts;
	}

	/**
	 * Paints the base bitmap, the icon and the mask in that order, then the bubble and the label,
	 * so the mask lies over the icon.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		long time = SystemClock.currentThreadTimeMillis();

		// Adds anti-aliasing and bitmap filtering to every draw, which smooths bitmaps scaled into
		// the icon rects.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		// A base or mask frames the icon, so the icon is inset; a 72 px rect with 10 px padding
		// leaves a 52 px icon.
		boolean shouldPadding = (mBaseBitmap != null || mMaskBitmap != null);

		if (mBaseBitmap != null) {
			// A null source rect scales the whole bitmap into the destination rect.
			canvas.drawBitmap(mBaseBitmap, null, mIconRect, null);
		}
		if (mIconBitmap != null) {
			if (shouldPadding) {
				mIconRect2.set(mIconRect.left + mIconPadding, mIconRect.top + mIconPadding,
						mIconRect.right - mIconPadding, mIconRect.bottom - mIconPadding);
				canvas.drawBitmap(mIconBitmap, null, mIconRect2, null);
			} else {
				canvas.drawBitmap(mIconBitmap, null, mIconRect, null);
			}
		}
		if (mMaskBitmap != null) {
			canvas.drawBitmap(mMaskBitmap, null, mIconRect, null);
		}

		if (mShowText) {

			// Usable label width; a 96 px text rect with 10 px bubble padding leaves 76 px.
			int widthMax = mShowTextShadow ? (int) mTextRect.width() - mBubblePaddingHorizontal * 2
					: (int) mTextRect.width();
			// The line split is cached in mStringEntrys; setText, setIconAndText and setTextSize
			// clear it, setTextEx does not.
			if (mStringEntrys == null)
				mStringEntrys = parseText(mText, widthMax, mTextPaint);

			StringEntry[] strings = mStringEntrys != null ? mStringEntrys : parseText(mText,
					widthMax, mTextPaint);
			if (strings != null) {

				int txtTp = (int) mTextRect.top;
				int txtLeft = mShowTextShadow ? (int) mTextRect.left + mBubblePaddingHorizontal
						: (int) mTextRect.left;
				float x = 0;
				float y;

				// Draws only strings[0], even if two lines were split. Centring with widthMax 76,
				// line width 40 and txtLeft 10 gives x = 38 - 20 + 10 = 28, and the baseline sits
				// -ascent below the top.
				if (mMaxLines == 1) {
					float subWidth = strings[0].width;
					x = mTextHCenter ? widthMax / 2 - subWidth / 2 + txtLeft : txtLeft;
					y = -mTextPaint.ascent() + txtTp;

					if (mShowText && mShowTextShadow) {

						if (mTextInvalidate) {
							// The bubble hugs the single line horizontally, padded on both sides,
							// and spans the text area's height plus vertical padding.
							mBubbleRect.set(x - mBubblePaddingHorizontal, txtTp
									- mBubulePaddingVertical, x + subWidth + mBubblePaddingHorizontal,
									txtTp + mTextRect.height() + mBubulePaddingVertical);
						}
						canvas.drawRoundRect(mBubbleRect, mCornerRadius, mCornerRadius, mTextBgPaint);
					}
					canvas.drawText(strings[0].charSequence, 0, strings[0].charSequence.length(), x, y,
							mTextPaint);

				} else if (strings.length == 2) {

					if (mShowText && mShowTextShadow) {

						if (mTextInvalidate) {
							mBubbleRect.set(mTextRect.left - mBubblePaddingHorizontal, mTextRect.top
									- mBubulePaddingVertical, mTextRect.right, mTextRect.bottom
									+ mBubulePaddingVertical);
						}
						canvas.drawRoundRect(mBubbleRect, mCornerRadius, mCornerRadius, mTextBgPaint);
					}

					x = mTextHCenter ? widthMax / 2 - strings[0].width / 2 + txtLeft : txtLeft;
					y = -mTextPaint.ascent() + txtTp;
					canvas.drawText(strings[0].charSequence, 0, strings[0].charSequence.length(), x, y,
							mTextPaint);
					x = mTextHCenter ? widthMax / 2 - strings[1].width / 2 + txtLeft : txtLeft;
					y = -mTextPaint.ascent() + y + mLineSpacing;
					canvas.drawText(strings[1].charSequence, 0, strings[1].charSequence.length(), x, y,
							mTextPaint);
				} else {

					// A single line with mMaxLines other than 1 gets no bubble; with mTextVCenter
					// its baseline is half of mTextHeight below the text top.
					x = mTextHCenter ? widthMax / 2 - strings[0].width / 2 + txtLeft : txtLeft;
					y = mTextVCenter ? mTextHeight / 2 + txtTp : -mTextPaint.ascent() + txtTp;

					canvas.drawText(strings[0].charSequence, 0, strings[0].charSequence.length(), x, y,
							mTextPaint);
				}
			}
			// Cleared once per text draw, so later draws reuse the bubble until a setter flags it
			// again.
			mTextInvalidate = false;
		}
		super.onDraw(canvas);
		// Logs the thread CPU milliseconds spent in this draw.
		Logger.d("cwy", "" + (SystemClock.currentThreadTimeMillis() - time));
	}

	/**
	 * Neither setter requests layout or a redraw; the values take effect on the next measure or
	 * draw.
	 */
	public void setIconSize(int iconSize) {
		mIconSize = iconSize;
	}

	public void setIconPadding(int iconPadding) {
		mIconPadding = iconPadding;
	}

	/**
	 * Replaces all three bitmaps and the label together; postInvalidate lets callers run off the
	 * UI thread.
	 */
	public void setIconAndText(String txtId, Bitmap iconId, Bitmap baseId, Bitmap maskId) {
		mIconBitmap = iconId;
		mBaseBitmap = baseId;
		mMaskBitmap = maskId;
		mText = txtId;
		mStringEntrys = null;
		mTextInvalidate = true;
		postInvalidate();
	}

	/**
	 * Leaves the label and its cached line split untouched.
	 */
	public void setBitmaps(Bitmap iconId, Bitmap baseId, Bitmap maskId) {
		mIconBitmap = iconId;
		mBaseBitmap = baseId;
		mMaskBitmap = maskId;
		postInvalidate();
	}

	public void setIconBitmap(Bitmap iconId) {
		mIconBitmap = iconId;
		postInvalidate();
	}

	public void setBaseBitmap(Bitmap baseId) {
		mBaseBitmap = baseId;
		postInvalidate();
	}

	public void setMaskBitmap(Bitmap maskId) {
		mMaskBitmap = maskId;
		postInvalidate();
	}

	/**
	 * Posts no redraw, so the new text shows only after some other invalidation.
	 */
	public void setTextEx(String txtId) {
		mText = txtId;
		mTextInvalidate = true;
	}

	@Override
	public void setText(CharSequence text) {
		mText = text;
		mStringEntrys = null;
		mTextInvalidate = true;
		postInvalidate();
	}

	@Override
	public void setTextSize(float size) {
		mTextPaint.setTextSize(size);
		mStringEntrys = null;
		mTextInvalidate = true;
		postInvalidate();
	}

	/**
	 * Both values feed onMeasure, but neither setter requests layout, so the text height changes
	 * only on the next measure.
	 */
	public void setMaxLines(int maxLine) {
		mMaxLines = maxLine;
	}

	public void setShowText(boolean showText) {
		mShowText = showText;
	}

	/**
	 * Detaches the old drawable's callback and pending animations, and gives the new one the old
	 * bounds so it lines up before the next size change. It does not call super, so View's own
	 * background is untouched.
	 */
	@Override
	public void setBackgroundDrawable(Drawable d) {

		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setCallback(null);
			unscheduleDrawable(mBackgroundDrawable);
			if (d != null) {
				d.setBounds(mBackgroundDrawable.getBounds());
			}
			mBackgroundDrawable = null;
		}

		mBackgroundDrawable = d;

		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setCallback(this);
		}
		postInvalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets invalidations and scheduled frames coming from mBackgroundDrawable be accepted for
		// this view.
		return who == mBackgroundDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		// Forwards pressed and focused states so a stateful background, such as a selector, can
		// switch its image.
		Drawable d = mBackgroundDrawable;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setCallback(null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Flags a re-bound only when a dimension really differs.
		if (w != oldw || h != oldh)
			mSizeChanged = true;
	}

	/**
	 * Drawn before super.draw, so it lies under View's own background and under onDraw. Its bounds
	 * take the text area's full width, from the icon top minus paddingTop to the text bottom plus
	 * paddingBottom.
	 */
	@Override
	public void draw(Canvas canvas) {
		final Drawable background = mBackgroundDrawable;

		if (background != null) {
			final int scrollX = getScrollX();
			final int scrollY = getScrollY();

			if (mSizeChanged) {
				Rect first = mIconRect;
				RectF last = mTextRect;
				background.setBounds((int) last.left, first.top - getPaddingTop(), (int) last.right,
						(int) last.bottom + getPaddingBottom());
				mSizeChanged = false;
			}

			// Offsets by the scroll so the background stays fixed to the view while the content
			// scrolls.
			if ((scrollX | scrollY) == 0) {
				background.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				background.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}
		super.draw(canvas);
	}

	/**
	 * One label line and its pixel width, which onDraw uses for centring.
	 */
	private static final class StringEntry {
		float width;
		CharSequence charSequence;
	}

	@Override
	public void setInEdit(boolean isInEdit) {
	}

	@Override
	public void setDeleteDrawable(Drawable deleteDrawable) {
	}

	@Override
	public boolean isTextVisible() {
		return false;
	}

	@Override
	public boolean isInEdit() {
		return false;
	}

	/**
	 * d must be a non-null BitmapDrawable, since it is cast to one.
	 */
	@Override
	public void setIconDrawable(Drawable d) {
		setIconBitmap(((BitmapDrawable) d).getBitmap());
	}

	@Override
	public Drawable getIconDrawable() {
		return null;
	}

	/**
	 * Routing the selector through setBackgroundDrawable makes it draw behind the icon and label
	 * and follow state changes.
	 */
	@Override
	public void setSelector(Drawable selector) {
		setBackgroundDrawable(selector);
	}

	@Override
	public void setTextBgColor(int color) {
	}

	@Override
	public void setTextColor(int color) {
	}

	@Override
	public void setTextBg(String textBg) {
	}

	@Override
	public void setTextVisiblely(boolean visibly) {
	}

	@Override
	public void setTextFucColor(int color) {
	}

	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
	}

}

/*
 * Draws a launcher icon in a single View: up to three stacked icon layers (background, icon,
 * foreground), a rounded shadow behind the label, and a label cut into one or two lines with a
 * trailing ".." when it does not fit. A separate stateful background drawable is kept in place of
 * the View background and painted in draw() before onDraw runs. onMeasure fills mIconRect and
 * mTextRect, either from the spec size and the attribute icon size or, in auto-size mode, by
 * fitting the icon into what the measured size leaves after the label. Drawable bounds are
 * recomputed only while mSizeChanged is set; size changes and the icon setters set it, and the end
 * of onDraw clears it.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaza.launcher.R;
import com.jalvaza.utils.Logger;

public class IconTextView2 extends View {
	
	private static final String TAG = "IconTextView";
	private static final float CORNER_RADIUS = 4;
	private RectF mRect;
	private Paint mPaint;
	
	private float mCornerRadius = CORNER_RADIUS;
	private int mIconPadding = 5;
	private int mPaddingOfIconBg = 8;
	private int mLineSpacing = 3;
	private int mIconTextMargin = 3;
	
	private Drawable mIconDrawable;
	private Drawable mIconBgDrawable;
	private Drawable mIconFgDrawable;
	
	private String mText;
	private Paint mTextBgPaint;
	private boolean mTextHCenter = true;
	private boolean mShowTextShadow = true;
	/**
	 * Cleared at the end of onDraw, so layer bounds are computed once per change; the icon setters
	 * set it as well as onSizeChanged.
	 */
	private boolean mSizeChanged;
	private RectF mTextRect;
	private int mOffsetY;
	private int mWidth;
	private int mHeight;

	private int mTextWidth;
	private int mIconWidth;
	private int mIconHeight;
	private int mTextHeight;
	/**
	 * Largest icon box in auto-size mode, filled by measureIconRect; onDraw also uses
	 * mIconHeightMax as the label top for a single line.
	 */
	private int mIconHeightMax;
	private int mIconWidthMax;

	private float mTextSize;
	private boolean mShowText = false;
	private boolean mTextVCenter;
	private Drawable mBgDrawable;
	private Rect mIconRect;
	private boolean mAutoSize;
	private boolean mSingleLine;

	public IconTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(attrs != null) {
			// Attributes are read by index in styleable order: 0 show text, 1 single line, 2 text
			// shadow, 3 line spacing, 4 vertical centering, 5 and 6 icon width and height, 7
			// auto-size.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IIconTextView, 0, 0);
			mShowText = a.getBoolean(0, true);
			mSingleLine = a.getBoolean(1, true);
			// Icon width and height default to the platform app icon size when no attribute gives
			// them.
			int size = (int)getResources().getDimension(android.R.dimen.app_icon_size);
			Logger.d(TAG, "size=" + size);
			mIconWidth = a.getDimensionPixelSize(5, size);
			mIconHeight = a.getDimensionPixelSize(6, size);

			mShowTextShadow = a.getBoolean(2, true);
			mLineSpacing = a.getDimensionPixelSize(3,3);
			mTextVCenter = a.getBoolean(4, false);
			mAutoSize = a.getBoolean(7, false);
			a.recycle();
		}

		// Without attributes, mShowText stays false and mIconWidth stays 0, so init sets a text
		// size of 0.
		init();
	}
	
	public IconTextView2(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public IconTextView2(Context context) {
		this(context, null);
	}

	private void init() {
		mRect = new RectF();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		// Text size scales with the icon width: a 48px icon gives 48 / 3.5 ≈ 13.7px.
		mPaint.setTextSize(mIconWidth / 3.5f);
		
		mTextBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextBgPaint.setColor(Color.parseColor("#7f090002"));
		
		// Each instance starts with a default icon and background drawable from resources.
		mIconDrawable = getResources().getDrawable(R.drawable.app_dialer);
		if (mBgDrawable == null) {
			mBgDrawable = getResources().getDrawable(R.drawable.shortcut_selector);
		}
		// The callback lets the background invalidate this view when its state or animation
		// changes.
		mBgDrawable.setCallback(this);
	}
	
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Detaches the old drawable so it no longer invalidates or schedules on this view, and
		// gives the new one the old bounds, since draw() only sets bounds while mSizeChanged is
		// true.
		if (mBgDrawable != null) {
            mBgDrawable.setCallback(null);
            unscheduleDrawable(mBgDrawable);
            if (d != null) {
                d.setBounds(mBgDrawable.getBounds());
            }
        }
        mBgDrawable = d;
        if (d != null) {
            d.setCallback(this);
        }
        invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		Logger.d(TAG, "w=" + w + ",h=" + h);
		// Both rects are created on the first measure, and onDraw reads them, so drawing needs a
		// measure first.
		if(mTextRect == null) {
			mTextRect = new RectF();
			mIconRect = new Rect();
		}
		
		// Auto-size takes the size the superclass measures and derives label and icon sizes from
		// it; otherwise the spec sizes are used as they are, whatever their mode, with the icon
		// size from attributes.
		if(mAutoSize) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();
			measureTextRect();
			measureIconRect();
		} else {
			mWidth = w; 
			mHeight = h;
			if(mShowText) {
				if(!mSingleLine) {
					// Two lines take two line heights plus mLineSpacing: with ascent -13 and
					// descent 4, one line is 17px and two lines are 17*2 + 3 = 37px.
					mTextHeight = (int) ((mPaint.descent() - mPaint.ascent()) * 2 + mLineSpacing);
				} else {
					mTextHeight = (int) ((mPaint.descent() - mPaint.ascent()));
				}
			} else {
				mTextWidth = 0;
				mTextHeight = 0;
			}
	//         测量textRect;
			if(mShowText) {
				// Here the label box is the icon width plus mIconPadding on each side, e.g. 48 +
				// 2*5 = 58px.
				mTextWidth = mIconWidth + mIconPadding * 2 ;
			}
			setMeasuredDimension(mWidth,mHeight);
			mOffsetY = (mHeight - mIconHeight - mTextHeight - mIconTextMargin) / 2;
		}
		
		// Icon, margin and label are centered as one block: at 80x100 with icon 48, margin 3 and
		// text 17, the icon starts at (16, 16) and the label box at (11, 67), 58 wide and 17 high.
		int iconLeft = (mWidth - mIconWidth) / 2;
		int iconTop =  (mHeight - mIconHeight - mIconTextMargin - mTextHeight) / 2;
		mIconRect.set(iconLeft,iconTop,iconLeft + mIconWidth,iconTop + mIconHeight);
		
		int textLeft = iconLeft - mIconPadding;
		int textTop = iconTop + mIconHeight + mIconTextMargin;
		
		mTextRect.set(textLeft,textTop, textLeft + mTextWidth,textTop + mTextHeight);
	}
	
	private void measureTextRect() {
		if(mShowText) {
			if(!mSingleLine) {
				mTextHeight = (int) ((mPaint.descent() - mPaint.ascent()) * 2 + mLineSpacing);
			} else {
				mTextHeight = (int) ((mPaint.descent() - mPaint.ascent()));
			}

			// In auto-size mode the label may use the whole width inside the horizontal padding.
			mTextWidth = mWidth - getPaddingLeft() - getPaddingRight();
		} else {
			mTextHeight = 0;
			mTextWidth = 0;
		}
	}

	private void measureIconRect() {
		// The icon box leaves room for the label, margin, vertical padding and mIconPadding above
		// and below; horizontally mIconPadding is taken twice on each side.
		mIconHeightMax = mHeight - mTextHeight - mIconTextMargin - getPaddingBottom() - getPaddingTop() - mIconPadding * 2;
		mIconWidthMax = mWidth - getPaddingLeft() - getPaddingRight() - mIconPadding * 2 - mIconPadding * 2;
		
		//确定icon的宽高为icon背景的宽高
		Drawable drawable = null;
		// Falls back to the icon, then the foreground, when no background layer is set.
		if(mIconBgDrawable != null) {
			drawable = mIconBgDrawable;
		} else if(mIconDrawable != null) {
			drawable = mIconDrawable;
		} else if(mIconFgDrawable != null) {
			drawable = mIconFgDrawable;
		}
		if(drawable != null) {
			int h = drawable.getIntrinsicHeight();
			int w = drawable.getIntrinsicWidth();
			
			float ratio = (float)w / h;
			float ratio2 = (float)mIconWidthMax / mIconHeightMax;
			// Fits the drawable inside the box keeping its ratio: in a 60x50 box a 100x50 drawable
			// becomes 60x30 and a 50x100 drawable becomes 25x50.
			if(ratio >= ratio2) {
				w = mIconWidthMax;
				h = (int)(w / ratio);
			} else {
				h = mIconHeightMax;
				w = (int)(h * ratio);
			}
			mIconWidth = w;
			mIconHeight = h;
		} else {
			// With no layer to measure, the icon is a square of the maximum width.
			mIconWidth = mIconHeight = mIconWidthMax;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		long startTime = SystemClock.currentThreadTimeMillis();
		//绘制背景
		int paddingLeft = getPaddingLeft();
		// Layers are painted background, icon, foreground, then label shadow and text, so each
		// covers the one before.
		Drawable iconBgDrawable = mIconBgDrawable;
		int iconPadding = mIconPadding;
		if(iconBgDrawable != null) {
			// Bounds are set only in the first draw after a size change or after a new icon or
			// icon background drawable is set.
			if(mSizeChanged) {
				iconBgDrawable.setBounds(paddingLeft + iconPadding, mOffsetY, paddingLeft + iconPadding + mIconWidth, mOffsetY + mIconHeight);
				iconBgDrawable.setBounds(mIconRect);
			}
			
			iconBgDrawable.draw(canvas);
		}
		
		Drawable iconDrawable = mIconDrawable;
		//绘制icon
		if(iconDrawable != null) {
			if(mSizeChanged) {
					if(iconBgDrawable != null) {
						// The icon is fitted inside the background, inset by mPaddingOfIconBg and
						// centered: in a 48x48 background a 96x64 icon becomes 32x21, 8 in from
						// the left and 13 down from the top.
						int padding = mPaddingOfIconBg;
						int h = iconDrawable.getIntrinsicHeight();
						int w = iconDrawable.getIntrinsicWidth();
						
						float ratio = (float)w / h;
						Rect bounds = iconBgDrawable.getBounds();
						float bw = bounds.width();
						float bh = bounds.height();
						float ratio2 = (float)bw / bh;
						if(ratio >= ratio2) {
							w = (int)(bw - padding * 2);
							h = (int)(w / ratio);
							int top = (int) (bounds.top + (bh - h)/2);
							iconDrawable.setBounds(bounds.left + padding,top,bounds.left +padding + w,top + h);
						} else {
							h = (int)(bh - padding * 2);
							w= (int)(h * ratio);
							
							int left = (int)(bounds.left + (bw - w)/2);
							iconDrawable.setBounds(left,bounds.top + padding,left + w,bounds.top + padding + h);
						}
						
						Logger.d(TAG, iconDrawable.getBounds().toShortString() );
					} else {
						iconDrawable.setBounds(mIconRect);
					}
			}

			iconDrawable.draw(canvas);
		}
		
		Drawable iconFgDrawable = mIconFgDrawable;
		if(iconFgDrawable != null) {
			if(mSizeChanged) {
				// The foreground takes the background bounds, else the icon bounds, else
				// mIconRect, so it overlays whatever lies below it.
				if(iconBgDrawable != null) {
					iconFgDrawable.setBounds(iconBgDrawable.getBounds());
				} else if(iconDrawable != null) {
					iconFgDrawable.setBounds(iconDrawable.getBounds());
				} else {
					iconFgDrawable.setBounds(mIconRect);
				}
			}
			iconFgDrawable.draw(canvas);
		}
		
		//绘制text rect;
		if(mShowText && mShowTextShadow) {
			canvas.drawRoundRect(mTextRect, mCornerRadius, mCornerRadius, mTextBgPaint);
		}
		
		//绘制文本
		if(mShowText) {
			// mText must be set before a draw with the label shown, as parseText2 reads its
			// length.
			String[] texts = parseText2(mText);
			
			float centerX;
			int offsetY = (int) mTextRect.top;
			if(mSingleLine) {
				if(mTextHCenter) {
					String text = texts[0];
					float measureText = mPaint.measureText(text);
					// Baselines are top minus ascent, which is negative, so glyph tops line up
					// with the top of mTextRect.
					canvas.drawText(text, mWidth / 2 - measureText / 2, offsetY - mPaint.ascent(), mPaint);
				} else {
					canvas.drawText(texts[0], getPaddingLeft(), offsetY - mPaint.ascent(), mPaint);
				}
			} else {
				if(texts.length == 2) {
					if(mTextHCenter) {
						centerX = mWidth / 2 - mPaint.measureText(texts[0]) / 2;
					} else {
						centerX = getPaddingLeft();
					}
					float textTop = offsetY - mPaint.ascent();
					canvas.drawText(texts[0],centerX, textTop,mPaint);
					centerX = mWidth / 2 - mPaint.measureText(texts[1]) / 2;
					// The second baseline sits one ascent height plus mLineSpacing below the
					// first.
					textTop = textTop + mLineSpacing - mPaint.ascent();
					canvas.drawText(texts[1], centerX, textTop, mPaint);
				} else {
					if(mTextHCenter) {
						centerX = mWidth / 2 - mPaint.measureText(texts[0]) / 2;
					} else {
						centerX = getPaddingLeft();
					}
					float textTop;
					// With vertical centering the baseline is half the label height below its top;
					// otherwise the line starts at the label top, or in auto-size mode at
					// mIconHeightMax plus the margin.
					if(mTextVCenter) {
						textTop = offsetY + mTextHeight / 2;
					} else {
						textTop = (mAutoSize ? mIconHeightMax + mIconTextMargin : offsetY) - mPaint.ascent();
					}
					canvas.drawText(texts[0],
							centerX,textTop,
							mPaint);
				}
			}
		}
		
		//清除变动标志位
		mSizeChanged = false;
		Logger.d(TAG, "" + (SystemClock.currentThreadTimeMillis() - startTime));
	}

	/**
	 * Splits by estimate rather than per-glyph widths: total width over mTextWidth gives a line
	 * count capped at 2, and for two lines the cut is the length divided by that ratio, e.g. 12
	 * characters of 116px in a 58px box cut at 6, then move back to the last space at or before
	 * it.
	 */
	private String[] parseText(String text) {
		String[] texts = null;
		float textWidth = mPaint.measureText(text);
		float linesF = textWidth / mTextWidth; 
		int line1 = (int) Math.min(2, 1 + linesF);
		int end1 = text.length();
		if(line1 == 2) {
			end1 = (int) (end1 / linesF);
		}
		
		if(!mSingleLine) {
			//多行
			if(line1 == 2) {
				int index = text.lastIndexOf(" ", end1);
				if(index != -1) {
					end1 = index;
				}
				texts = new String[2];
				texts[0] = text.substring(0, end1);
				
				int start2 = end1;
				if(index != -1) {
					start2++;
				}
				int end2 = start2 + start2;
				int length = text.length();
				if(end2 > length) {
					end2 = length;
				}
				texts[1] = text.substring(start2, end2);
			} else {
				texts = new String[1];
				texts[0] = text;
			}
		} else {
			//单行
			texts = new String[1];
			String substring = text.substring(0, end1 -1);
			texts[0] = substring + "..";
		}
		
		return texts;
	}
	private String[] parseText2(String text) {
		String[] texts = null;
		int length = text.length();
		float[] widths = new float[length];
		mPaint.getTextWidths(text, widths);
		int width = mTextWidth;
		float ww = 0;
		int index = 0;
		boolean isOver = false;
		// Finds the first character whose glyph pushes the running width past mTextWidth.
		for (int i = 0; i < length; i++) {
			ww += widths[i];
			if(ww > width) {
				index = i;
				isOver = true;
				break;
			} 
		}
		
		// Text that fits, including empty text, comes back as one line.
		if(!isOver) {
			return new String[]{text};
		} else {
			if(!mSingleLine) {
				int index1 = index;
				int index2 = 0;
				ww = 0;
				isOver = false;
				// The second count starts after index1, so the overflowing character's own width
				// is not counted.
				for (int i = index1 + 1; i < length; i++) {
					ww += widths[i];
					if(ww > width) {
						index2 = i - 1;
						isOver = true;
						break;
					}
				}
				if(!isOver) {
					return new String[]{text.substring(0,index1),text.substring(index1)};
				} else {
					// With 10px glyphs in a 58px box, 12 characters overflow at 5 and again at 11,
					// giving "ABCDE" and "FGHI..".
					return new String[]{text.substring(0,index1),text.substring(index1,index2-1) + ".."};
				}
			} else {
				// One line keeps the characters before index - 1 to make room for "..": with 10px
				// glyphs in 58px, 8 characters become the first four plus "..".
				return new String[]{text.substring(0,index-1) + ".."};
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A real size change makes onDraw and draw recompute drawable bounds.
		if(oldw != w || oldh != h) {
			mSizeChanged = true;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected boolean verifyDrawable(Drawable dr) {
        // Accepting mBgDrawable lets it schedule animation frames and invalidate this view.
        return dr == mBgDrawable || super.verifyDrawable(dr);
    }
	
	@Override
	protected void drawableStateChanged() {
		// Passes pressed and other states to the background so a selector can change with them.
		Drawable d = mBgDrawable;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
	}
	
	@Override
	public void draw(Canvas canvas) {
		 Drawable d = mBgDrawable;
	        if (d != null) {
	            final int scrollX = getScrollX();
	            final int scrollY = getScrollY();
	            // Bounds must be set here, before super.draw runs onDraw, which clears
	            // mSizeChanged.
	            if (mSizeChanged) {
	                d.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
	            }
	            // When scrolled, the canvas is shifted by the scroll offset so the background
	            // stays fixed to the view's frame instead of moving with the content.
	            if ((scrollX | scrollY) == 0) {
	                d.draw(canvas);
	            } else {
	                canvas.translate(scrollX, scrollY);
	                d.draw(canvas);
	                canvas.translate(-scrollX, -scrollY);
	            }
	        }
		super.draw(canvas);
	}

	public Drawable getIconDrawable() {
		return mIconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		mIconDrawable = iconDrawable;
		// The flag makes the next onDraw refit all layers around the new drawable.
		mSizeChanged = true;
		invalidate();
	}
	
	public void setIconResource(int resId) {
		setIconDrawable(getResources().getDrawable(resId));
	}
	
	public void setIconBitmap(Bitmap bitmap) {
		setIconDrawable(new BitmapDrawable(bitmap));
	}
	

	public CharSequence getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
		// Only a redraw is needed, since measuring does not depend on the text itself.
		if(mShowText)
			invalidate();
	}
	
	public void setText(CharSequence text) {
		// Only String values work here; other CharSequence types fail the cast.
		setText((String)text);
	}
	
	public void setShowText(boolean showText) {
		// Stores the flag; the text size changes on the measure requested here.
		this.mShowText = showText;
		requestLayout();
	}

	public float getTextSize() {
		// Reports only sizes set through setTextSize, not the one init derives from the icon
		// width.
		return mTextSize;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
		mPaint.setTextSize(textSize);
		// A layout is requested because the label height comes from the paint's font metrics.
		requestLayout();
	}
	
	public void setTextColor(int textColor) {
		mPaint.setColor(textColor);
		invalidate();
	}

	public boolean isSingleLine() {
		return mSingleLine;
	}

	public void setSingleLine(boolean singleLine) {
		// No layout is requested, so the new line count reaches mTextHeight only at the next
		// measure.
		this.mSingleLine = singleLine;
	}

	public int getTextHeight() {
		// Value from the most recent measure.
		return mTextHeight;
	}

	public void setIconBgDrawable(Drawable drawable) {
		mIconBgDrawable = drawable;
		mSizeChanged = true;
		invalidate();
	}
	
	public void setIconFgDrawable(Drawable drawable) {
		mIconFgDrawable = drawable;
		mSizeChanged = true;
		invalidate();
	}

	/**
	 * Sets both overlay layers with a single redraw.
	 */
	public void setIconBgAndFg(Drawable bgDrawable, Drawable fgDrawable) {
		mIconBgDrawable = bgDrawable;
		mIconFgDrawable = fgDrawable;
		mSizeChanged = true;
		invalidate();
	}
}

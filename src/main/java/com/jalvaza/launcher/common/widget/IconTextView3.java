/*
 * A launcher icon view, a TextView whose icon is its top compound drawable, draws a blurred
 * coloured glow behind that icon while the view is pressed. drawableStateChanged builds the glow
 * through createBlurBack when the view is pressed and drops it when it is not. draw then positions
 * the glow just above the first line of text, recomputing its bounds only when setFrame or a new
 * press has raised mBackgroundSizeChanged. onTouchEvent reports taps that start and stay inside
 * mDeleteRect to the delete listener and gives all other touches to TextView.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalvaza.launcher.common.Utilities;

public class IconTextView3 extends TextView implements IIconTextView {

    /**
     * Raised by setFrame on any frame change and by each new glow, then cleared by draw once it
     * has recomputed the glow's bounds.
     */
    private boolean mBackgroundSizeChanged;
    /**
     * Glow shown while pressed; null whenever the view is not pressed.
     */
    private Drawable mBackground;
    /**
     * Blur spread in pixels, also used as the padding on each side of the glow bitmap and its
     * bounds; at density 2 this is 14.
     */
    private int mBlurRadius;

    /**
     * Intrinsic height of the icon, used in draw for both the glow's width and its height.
     */
    private int mIconSize;

    private Paint mPaint;

    private Drawable mDeleteDrawable;

    /**
     * True while the current gesture began inside mDeleteRect and has not left it.
     */
    private boolean mCheckTap;

    private  Rect mDeleteRect;

    private OnDeleteClickListener mDeleteClickListener;

    public IconTextView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView3(Context context) {
        super(context);
    }

    {
        // Instance initializers run after the superclass constructor, so every constructor gets
        // the paint and rect without calling init itself.
        init();
    }
    private void init(){
        mBlurRadius = (int)(7  * Utilities.getDensity(getContext()));
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#BAAE00"));
        // The mask filter makes extractAlpha return a blurred silhouette rather than a hard-edged
        // one.
        mPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
        mDeleteRect = new Rect();
    }

    @Override
    public void setIconDrawable(Drawable draw) {
        setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
    }

    private Drawable createBlurBack(){
        Drawable icon_draw = getCompoundDrawables()[1];
        // 创建模糊效果的bitmap
        final Drawable back;
        if (icon_draw == null) {
            back = null;
        } else {
            Bitmap icon_bitmap = Utilities.drawable2Bitmap(icon_draw);
            // The bitmap is the icon plus mBlurRadius on every side, so the blur has room to
            // spread; a 96 px icon with radius 14 gives 124 px.
            Bitmap back_bitmap = Bitmap.createBitmap(icon_bitmap.getWidth() + mBlurRadius * 2,
                    icon_bitmap.getHeight() + mBlurRadius * 2, Bitmap.Config.ARGB_8888);
            Canvas back_canvas = new Canvas(back_bitmap);
            // The offset that extractAlpha writes into this array is discarded; the silhouette is
            // drawn at 0,0 and centred by the padding in draw instead.
            Bitmap blur_alpha_icon = icon_bitmap.extractAlpha(mPaint, new int[]{
                    -mBlurRadius, -mBlurRadius});
            back_canvas.drawBitmap(blur_alpha_icon, 0, 0, mPaint);
            back = new BitmapDrawable(back_bitmap);
            // Only the pressed state maps to the glow, so the result shows nothing until
            // drawableStateChanged gives it the view's pressed state.
            StateListDrawable selectorBack = new StateListDrawable();
            selectorBack.addState(new int[]{android.R.attr.state_pressed}, back);
            final Drawable contain_icon_drw = icon_draw;
            mIconSize = contain_icon_drw.getIntrinsicHeight();
            return selectorBack;
        }
        return back;
    }
    @Override
    public void setSelector(Drawable selectorDrawable) {

    }

    @Override
    public void setTextBg(String bgColor) {

    }

    @Override
    public void setTextBgColor(int color) {

    }

    @Override
    public void setTextVisiblely(boolean visiblely) {
        if(!visiblely){
            this.setText("");
        }
    }

    @Override
    public void setTextFucColor(int color) {

    }

    @Override
    public void setInEdit(boolean inEdit) {

    }

    @Override
    public boolean isInEdit() {
        return false;
    }

    @Override
    public boolean isTextVisible() {
        return (getText() != null && !"".equals(getText()));
    }

    @Override
    public Drawable getIconDrawable() {
        return getCompoundDrawables()[1];
    }

    @Override
    public void setDeleteDrawable(Drawable drawable) {
        mDeleteDrawable = drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mDeleteRect.contains(x, y)) {
                    mCheckTap = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mDeleteRect.contains(x, y)) {
                    mCheckTap = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Returning here withholds the UP from TextView, so a delete tap does not also
                // count as a click.
                if (mCheckTap) {
                    if (mDeleteClickListener != null) {
                        mDeleteClickListener.onDeleteClick(this);
                    }
                    return result;
                }
                // not a delete tap: reset like a cancel and let the view handle it
            }
            case MotionEvent.ACTION_CANCEL: {
                mCheckTap = false;
                break;
            }
            default: {
                break;
            }
        }
        result = super.onTouchEvent(event);
        return result;
    }



    @Override
    public void draw(Canvas canvas) {
        final Drawable background = mBackground;
        if (background != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            if (mBackgroundSizeChanged) {
                // 背景框的上下左右边距计算
                int layoutTop = getExtendedPaddingTop() + getLayout().getLineTop(0);
                // The icon sits above the first text line, separated by the compound drawable
                // padding, so its bottom edge is the line top minus that padding.
                int bottom = layoutTop - this.getCompoundDrawablePadding();
                int top = bottom - mIconSize;
                int left = (this.getRight() - this.getLeft() - mIconSize) / 2;
                int right = left + mIconSize;
                // Widening by mBlurRadius makes the bounds match the padded bitmap; a 200 px wide
                // view with a 96 px icon and radius 14 spans 38 to 162, which is 124 px.
                background.setBounds(left - mBlurRadius, top - mBlurRadius, right + mBlurRadius, bottom + mBlurRadius);
                mBackgroundSizeChanged = false;
            }

            if ((scrollX | scrollY) == 0) {
                background.draw(canvas);
            } else {
                // The glow is moved by the scroll offset so that it stays with the view's frame
                // rather than moving with scrolled text.
                canvas.translate(scrollX, scrollY);
                background.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mDeleteClickListener = listener;
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getLeft() != l || getRight() != r || getTop() != t || getBottom() != b) {
            mBackgroundSizeChanged = true;
        }
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The glow's invalidation callbacks are accepted here because drawableStateChanged
        // registers this view as its callback.
        return mBackground == null ? super.verifyDrawable(who) : who == mBackground || super.verifyDrawable(who);
    }
    @Override
    protected void drawableStateChanged() {
        if(this.isPressed()){
            // Each state change while pressed builds a fresh glow from the icon that is current at
            // that moment.
            mBackground = createBlurBack();
            if(mBackground != null){
                mBackgroundSizeChanged = true;
                mBackground.setCallback(this);
                this.invalidate();
            }
        }else if(mBackground != null){
            mBackground.setCallback(null);
            // Detaching the callback and unscheduling before dropping the glow keeps a discarded
            // drawable from invalidating or animating this view.
            unscheduleDrawable(mBackground);
            mBackground = null;
            this.invalidate();
        }

        final Drawable d = mBackground;
        if (d != null && d.isStateful()) {
            // Without this call, the new StateListDrawable never selects its pressed entry and
            // draws nothing.
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }
}

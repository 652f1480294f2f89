/*
 * Draws one child of an EffectsLayout during page scrolling, using a transition effect driven by
 * that child's scroll progress. At progress exactly 0 or 1, it drops all cached effects and the
 * children's drawing cache and draws the child normally. In between, it takes the child's
 * drawing-cache bitmap, building one only for the current screen, its neighbours or the
 * wrap-around neighbour, and hands it to a BaseAnimation from AnimationFactory chosen by the
 * current flag. drawScreen needs the EffectsLayout given to the second constructor.
 */
package com.jalvaza.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalvaza.launcher.animation.AnimationFactory;
import com.jalvaza.launcher.animation.BaseAnimation;

public class ScrollLayout {

    int scrollX, height, width;
    float progress;

    /**
     * One cached effect per child index, so child indices must stay below 30.
     */
    BaseAnimation[] mDemo = new BaseAnimation[30];
    EffectsLayout mEffectsLayout;
    private int flag = 0, top, bottom;
    
	public ScrollLayout() {
		
	}
	
    public ScrollLayout(EffectsLayout effectsLayout) {
        mEffectsLayout = effectsLayout;
        top = mEffectsLayout.getMyPaddingTop();
        bottom = mEffectsLayout.getMyPaddingBottom();
    }
	
    /**
     * Example: index 0, count 5 gives true for i = 0, 1 and 4, since the last screen wraps around
     * to the first.
     */
    boolean needCache(int i, int index, int count) {
        if (i == index || i == index + 1 || i == index - 1)
            return true;
        if ((index == 0 && i == count - 1) || (index == count - 1 && i == 0))
            return true;
        return false;
    }
	
    public void drawScreen(Canvas canvas, int i, long drawingTime) {
        width = mEffectsLayout.getWidth();
        scrollX = mEffectsLayout.getScrollX();
        
        final View child= mEffectsLayout.getChildAt(i);
        float childProgress = mEffectsLayout.getScrollProgress(i);
        System.out.println("xxaachildProgress="+childProgress);
        if(childProgress == 0.0f || childProgress == 1.0f) {
        	for(int i1 = 0; i1 < mDemo.length; i1++) {
        		mDemo[i1] = null;
        	}
            mEffectsLayout.clearChildrenCache();
            mEffectsLayout.drawChild(canvas, child, drawingTime);
            return;
        }
        
        Bitmap bitmap = child.getDrawingCache(true);
        
        if (bitmap == null
                && needCache(i, mEffectsLayout.getCurrentScreen(), mEffectsLayout.getChildCount())) {
            child.buildDrawingCache(true);
            bitmap = child.getDrawingCache(true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // A new effect is built only when none exists or the cache bitmap has changed; the old
            // effect's bitmap is recycled first.
            if (mDemo[i] == null || mDemo[i].getBitmap() != bitmap) {
                if(mDemo[i] != null && mDemo[i].getBitmap() != null && !mDemo[i].getBitmap().isRecycled())
                    mDemo[i].getBitmap().recycle();
                mDemo[i] = AnimationFactory.getAnimation(flag, child,
                		mEffectsLayout.getNumRows(), mEffectsLayout.getNumColumns()); 
                mDemo[i].setTopAndBottomPading(top, bottom,i);
                mDemo[i].setBitmap(bitmap);
            }
            canvas.save();
            if(mDemo[i].isStackView())
            	canvas.translate(mEffectsLayout.getScrollX()-child.getLeft(), 0);
            canvas.translate(child.getLeft() - child.getScrollX(), child.getTop()
                    - child.getScrollY());
            mDemo[i].draw(canvas, childProgress);
            canvas.restore();
        } else {
        	mEffectsLayout.drawChild(canvas, child, drawingTime);
        }
    }
    
    /**
     * Only effects created afterwards use the new flag; cached ones keep their effect until their
     * bitmap changes or progress reaches 0 or 1.
     */
    public void setFlog(int flag) {
    	this.flag = flag;
    }
    
}

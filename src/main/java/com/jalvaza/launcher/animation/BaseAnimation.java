/*
 * Shared base for slice transitions: setBitmap stores the page image and cuts it into rowsNum by
 * columnsNum source rects. draw then paints each tile in row-major order under whatever transform
 * the subclass applies in animateCanvas. The touch timestamps and the build-up factor are static,
 * so every instance reads the same values.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.jalvaza.launcher.view.EffectsLayout;

public abstract class BaseAnimation {
	protected View mView;  // 将要应用此动画的view
	protected Bitmap mBitmap; // mView的Bitmap 后面制作动画的时候临时需要 的图片
	protected Rect srcRects[][];//图片制作动画是过程中，每一小块图片的坐标
	protected int rowsNum;// 将mBitmap切成rowsNum行，表示小块图片个数
	protected int columnsNum;// 将mBitmap切成columnsNum列，表示小块图片个数
	protected Paint mPaint;
	protected float scrollProgress;//view滚动到的位置
	protected int mWidth;//mBitmap的宽
	protected int mHeight;//mBitmap的高
	/**
	 * Static and rewritten by each constructor, so it holds the piece count of the most recently
	 * built instance.
	 */
	public static int SLICE_PIECE_COUNT;//小块图片的总数 rowsNum * columnsNum
	protected static  long sActionDownTime, sActionUpTime = -1;  //按下和抬起的时间，-1表示尚未抬起
	protected static float sConstructProgress;
	protected EffectsLayout mEffectsLayout;
	protected int currentScreen;
	protected  int top;
	protected int bottom;

	
	public BaseAnimation(View view ,int rowNum,int columnsNum) {
		this.mView = view;
		this.rowsNum = rowNum;
		this.columnsNum = columnsNum;
		srcRects = new Rect[rowsNum][columnsNum];
		SLICE_PIECE_COUNT = rowsNum * columnsNum;
		mPaint = new Paint();
	}

	/**
	 * A new press restarts the build-up ramp only if the previous one has not reached 1. In either
	 * case it marks the finger as down again.
	 */
	public static void setActionDownTime(long time) {
		if (sConstructProgress != 1.0f) {
			sActionDownTime = time;
		}
		sActionUpTime = -1;
	}

	public static void setActionUpTime(long time) {
		sActionUpTime = time;
	}
	public void setBitmap(Bitmap bs) {
		this.mBitmap = bs;
		incisionBitmap(bs);
		mWidth = bs.getWidth();
		mHeight = bs.getHeight();
	}
	/**
	 * Must be called before setBitmap for the margins to affect the cut, since incisionBitmap
	 * reads top and bottom.
	 */
	public void setTopAndBottomPading(int top,int bottom,int currentScreen){
		this.top=top;
		this.bottom=bottom;
		this.currentScreen=currentScreen;
		
	}
	protected void incisionBitmap(Bitmap b) {
		int left = 0;;
		//去掉顶部和底部的区域
		int wid = b.getWidth() / columnsNum;
		// Integer division drops leftover pixels. For example, a width of 720 over 4 columns gives
		// 180 each, and a height of 1280 with top 100, bottom 180 and 4 rows gives 250 per row.
		int hgt = (b.getHeight()-top-bottom ) / rowsNum;
		
		for (int row = 0; row < rowsNum; row++) {
			for (int col = 0; col < columnsNum; col++) {
				srcRects[row][col] = new Rect();
				srcRects[row][col].left = left + col * wid;
				srcRects[row][col].top = top+row * hgt;
				srcRects[row][col].right = srcRects[row][col].left + wid;
				srcRects[row][col].bottom = srcRects[row][col].top + hgt;
			}
		}
	}

	/**
	 * draw方法
	 * 真正的将动画效果绘制到canvas上
	 * 
	 * @param canvas  绘图面板，这个对象在onDraw()方法中传入
	 * @param scrollProgress 滚动进度
	 *  */
	public void draw(Canvas canvas, float scrollProgress) {
		this.scrollProgress = scrollProgress;
		for (int row = 0; row < rowsNum; row++) {
			for (int col = 0; col < columnsNum; col++) {
				canvas.save();
				animateCanvas(canvas, col, row);
				// Source and destination rects are the same, so an untransformed tile lands in its
				// own slot. save/restore keeps each tile's transform from carrying over to the
				// next tile.
				canvas.drawBitmap(mBitmap, srcRects[row][col], srcRects[row][col],
						mPaint);
				canvas.restore();
			}
		}
	}
	/**
	 * 这个方法确定了当前滑动到的位置与转场动画效果之间的一种对应的关系
	 * 比如当前的转场动画是翻转90度，上一屏滑动完过程中转过90度，下一屏滑动完成过程中也转90度
	 * 也可以是上一屏幕滑动完过程中转30度，下一屏滑动完成过程中转60度，这些需要根据需求，设置处理同一种动画效果下的不同变化方式
	 * 这个方法在子类中重写
	 * */
	public abstract void animateCanvas(Canvas canvas, int col, int row);
	/**
	 * 某一种转场效果的动画是否需要最下面的一层
	 * */
	public abstract boolean isStackView();

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Gets the bitmap which is animating.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}


}

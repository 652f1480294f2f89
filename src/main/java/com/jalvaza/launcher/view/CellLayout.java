package com.jalvaza.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

/**
 * One workspace screen: a grid of cells. Each child sits on a cell and may span several; the
 * grid size comes from the desktop rows and columns settings.
 */
public class CellLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;
	private final int mLongAxisStartPadding;
	private final int mLongAxisEndPadding;
	private final int mShortAxisStartPadding;
	private final int mShortAxisEndPadding;

	private final int mCountX;
	private final int mCountY;

	/**
	 * Which view covers each cell; null for a vacant cell.
	 */
	private final View[][] mViewMap;
	private boolean mViewMapLocked;

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
		mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 10);
		mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 10);
		mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 0);
		mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 0);
		mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 0);
		mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 0);
		a.recycle();

		mCountX = AlmostNexusSettingsHelper.getDesktopColumns(context);
		mCountY = AlmostNexusSettingsHelper.getDesktopRows(context);
		mViewMap = new View[mCountX][mCountY];
		setAlwaysDrawnWithCacheEnabled(false);
	}

	public int getCountX() {
		return mCountX;
	}

	public int getCountY() {
		return mCountY;
	}

	/**
	 * Keeps the cells of the next removed view marked, because a new view has just been put on
	 * them (the dock bar swaps an item this way).
	 */
	public void lockViewMap() {
		mViewMapLocked = true;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		markCells(lp, child, null);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		if (mViewMapLocked) {
			mViewMapLocked = false;
			return;
		}
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		markCells(lp, null, child);
	}

	/**
	 * Sets the cells of lp to view, touching only cells that now hold only (null for any).
	 */
	private void markCells(LayoutParams lp, View view, View only) {
		for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < mCountX; x++) {
			for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < mCountY; y++) {
				if (x >= 0 && y >= 0 && (only == null || mViewMap[x][y] == only)) {
					mViewMap[x][y] = view;
				}
			}
		}
	}

	/**
	 * The view covering the cell, or null.
	 */
	public View getChildAtCell(int cellX, int cellY) {
		if (cellX < 0 || cellY < 0 || cellX >= mCountX || cellY >= mCountY) {
			return null;
		}
		return mViewMap[cellX][cellY];
	}

	/**
	 * Moves child to a new cell and span.
	 */
	public void moveChild(View child, int cellX, int cellY, int spanX, int spanY) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		markCells(lp, null, child);
		lp.cellX = cellX;
		lp.cellY = cellY;
		lp.spanX = spanX;
		lp.spanY = spanY;
		markCells(lp, child, null);
		requestLayout();
	}

	/**
	 * Every vacant cell of this screen; the cells of ignoreView count as vacant. occupied is
	 * unused (the callers pass null).
	 */
	public CellInfo findAllVacantCells(boolean[][] occupied, View ignoreView) {
		CellInfo info = new CellInfo();
		info.countX = mCountX;
		info.countY = mCountY;
		info.occupied = new boolean[mCountX][mCountY];
		for (int x = 0; x < mCountX; x++) {
			for (int y = 0; y < mCountY; y++) {
				View v = mViewMap[x][y];
				info.occupied[x][y] = v != null && v != ignoreView;
			}
		}
		return info;
	}

	/**
	 * The vacant span-sized area nearest to the pixel (pixelX, pixelY), or null if none is left.
	 */
	public int[] findNearestVacantArea(int pixelX, int pixelY, int spanX, int spanY,
			View ignoreView, int[] recycle) {
		final boolean[][] occupied = findAllVacantCells(null, ignoreView).occupied;
		int[] best = recycle != null ? recycle : new int[2];
		double bestDistance = Double.MAX_VALUE;
		final int[] point = new int[2];
		for (int x = 0; x + spanX <= mCountX; x++) {
			for (int y = 0; y + spanY <= mCountY; y++) {
				if (!isAreaVacant(occupied, x, y, spanX, spanY)) {
					continue;
				}
				cellToPoint(x, y, point);
				double dx = point[0] + spanX * mCellWidth / 2 - pixelX;
				double dy = point[1] + spanY * mCellHeight / 2 - pixelY;
				double distance = dx * dx + dy * dy;
				if (distance < bestDistance) {
					bestDistance = distance;
					best[0] = x;
					best[1] = y;
				}
			}
		}
		return bestDistance < Double.MAX_VALUE ? best : null;
	}

	static boolean isAreaVacant(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The cell under the pixel (x, y), clamped to the grid.
	 */
	public void pointToCellExact(int x, int y, int[] result) {
		int cx = (x - getPaddingLeft() - mShortAxisStartPadding) / Math.max(1, mCellWidth);
		int cy = (y - getPaddingTop() - mLongAxisStartPadding) / Math.max(1, mCellHeight);
		result[0] = Math.max(0, Math.min(mCountX - 1, cx));
		result[1] = Math.max(0, Math.min(mCountY - 1, cy));
	}

	/**
	 * The top left pixel of a cell.
	 */
	public void cellToPoint(int cellX, int cellY, int[] result) {
		result[0] = getPaddingLeft() + mShortAxisStartPadding + cellX * mCellWidth;
		result[1] = getPaddingTop() + mLongAxisStartPadding + cellY * mCellHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The cells share the room left inside the paddings.
		mCellWidth = (width - getPaddingLeft() - getPaddingRight() - mShortAxisStartPadding
				- mShortAxisEndPadding) / mCountX;
		mCellHeight = (height - getPaddingTop() - getPaddingBottom() - mLongAxisStartPadding
				- mLongAxisEndPadding) / mCountY;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = Math.max(0, lp.spanX * mCellWidth - lp.leftMargin - lp.rightMargin);
			int h = Math.max(0, lp.spanY * mCellHeight - lp.topMargin - lp.bottomMargin);
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int[] point = new int[2];
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				cellToPoint(lp.cellX, lp.cellY, point);
				int left = point[0] + lp.leftMargin;
				int top = point[1] + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0, 1, 1);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		super.setChildrenDrawingCacheEnabled(enabled);
	}

	@Override
	public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}

	/**
	 * Where a child sits: its first cell and how many cells it spans.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int cellX;
		public int cellY;
		public int spanX = 1;
		public int spanY = 1;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.spanX = spanX;
			this.spanY = spanY;
		}
	}

	/**
	 * The vacancy of a whole screen as returned by findAllVacantCells.
	 */
	public static final class CellInfo {
		int countX;
		int countY;
		boolean[][] occupied;

		/**
		 * Finds the first vacant area of spanX by spanY cells, row by row; its cell goes to
		 * cellXY.
		 */
		public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
			for (int y = 0; y + spanY <= countY; y++) {
				for (int x = 0; x + spanX <= countX; x++) {
					if (isAreaVacant(occupied, x, y, spanX, spanY)) {
						cellXY[0] = x;
						cellXY[1] = y;
						return true;
					}
				}
			}
			return false;
		}
	}
}

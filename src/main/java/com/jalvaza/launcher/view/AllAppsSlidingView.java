/*
 * Lays out the drawer's pages from the adapter and, while they scroll, has a ScrollLayout draw
 * each visible page with the effect read from the app_effects setting. Touch events reload that
 * effect and give BaseAnimation the down and up times. A long press records the start position and
 * starts a drag through mDragger with this view as source. onDrop either reorders the adapter and
 * rewrites the drawer rows' cellX, or inserts an item coming from a FuncFolderSlidingView.
 * onDropCompleted then clears the drag state, and edit mode is passed to each child view and to a
 * DragAdapter.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.adapter.DragAdapter;
import com.jalvaza.launcher.animation.BaseAnimation;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.common.widget.SecondOnItemLongClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.RecentInfo;
import com.jalvaza.launcher.model.TaskInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

/**
 * The paged drawer (drawer style 1): the same items and actions as AllAppsGridView, shown
 * page by page. A tap launches an app or opens a folder, a long press drags the item; dropping
 * it on another cell moves it there, and an app dragged out of a drawer folder is put back in
 * the drawer at the cell it is dropped on. While pages move, the effect chosen in app_effects
 * draws them, as the Workspace draws its screens with mainScreen_effects.
 */
public class AllAppsSlidingView extends LocalResourceView implements Drawer, DragSource,
		DropTarget, AdapterView.OnItemClickListener, EffectsLayout {

	private ArrayAdapter<?> mAdapter;
	private SecondOnItemLongClickListener mSecondLongClickListener;
	private int mStartPosition;
	/**
	 * Draws the pages with the effect flag, which is set here and again on every finger down, so a
	 * changed setting applies from the next touch.
	 */
	private final ScrollLayout mScrollLayout;

	public AllAppsSlidingView(Context context) {
		this(context, null);
	}

	public AllAppsSlidingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllAppsSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without the pager_height attribute paginatorSpace keeps its inherited value, missing
		// spacings become 0, and the inherited selector stays unless the attribute supplies one.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllAppsSlidingView,
				defStyle, 0);
		paginatorSpace = a.getDimensionPixelSize(R.styleable.AllAppsSlidingView_pager_height,
				paginatorSpace);
		mCellHSpacing = a.getDimensionPixelSize(R.styleable.AllAppsSlidingView_cellHSpacing, 0);
		mCellVSpacing = a.getDimensionPixelSize(R.styleable.AllAppsSlidingView_cellVSpacing, 0);
		Drawable selector = a.getDrawable(R.styleable.AllAppsSlidingView_listSelector);
		if (selector != null) {
			mSelector = selector;
		}
		a.recycle();
		setOnItemClickListener(this);
		mScrollLayout = new ScrollLayout(this);
		mScrollLayout.setFlog(AlmostNexusSettingsHelper.getAppScreenEffects(context));
	}

	/** A finger down reads the chosen effect again and, with the lift, times the effect's build-up. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			BaseAnimation.setActionDownTime(ev.getEventTime());
			mScrollLayout.setFlog(AlmostNexusSettingsHelper.getAppScreenEffects(getContext()));
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			BaseAnimation.setActionUpTime(ev.getEventTime());
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void drawPages(Canvas canvas) {
		final int width = getWidth();
		// Outside scrolling, or before layout when width is 0 and the divisions below would fail,
		// the base class draws the pages.
		if (mLayoutMode != LAYOUT_SCROLLING || width == 0) {
			super.drawPages(canvas);
			return;
		}
		// Only the pages in view are drawn, taking scrollX / width as a page index: with width 480
		// and scrollX 720, first is 1 and last is (720 + 479) / 480 = 2; at scrollX 960 both are
		// 2.
		final int first = Math.max(0, getScrollX() / width);
		final int last = Math.min(getChildCount() - 1, (getScrollX() + width - 1) / width);
		for (int i = first; i <= last; i++) {
			mScrollLayout.drawScreen(canvas, i, getDrawingTime());
		}
	}

	// EffectsLayout

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Made public for EffectsLayout, so the effect can draw a page through the normal child
		// drawing.
		return super.drawChild(canvas, child, drawingTime);
	}

	public float getScrollProgress(int screen) {
		// How far the view has scrolled past the page, in page widths: page left 960, scrollX
		// 1200, width 480 gives 0.5; pages further off are clamped to -1 or 1.
		final float progress = (getScrollX() - getChildAt(screen).getLeft()) / (float) getWidth();
		return Math.max(-1f, Math.min(1f, progress));
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/** ScrollLayout builds the cache of each page it draws. */
	public void enableChildrenCache() {
	}

	public void clearChildrenCache() {
		// Drops the drawing cache of every page, the bitmaps ScrollLayout builds while drawing.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).destroyDrawingCache();
		}
	}

	public void postClearChildrenCache() {
		// Posted to the view's queue, so the caches go after the current event or frame rather
		// than during it.
		post(new Runnable() {
			public void run() {
				clearChildrenCache();
			}
		});
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public int getNumRows() {
		return mNumRows;
	}

	public int getMyPaddingTop() {
		return getPaddingTop();
	}

	public int getMyPaddingBottom() {
		return getPaddingBottom();
	}

	@Override
	public void setAdapter(ArrayAdapter<?> adapter) {
		// The ArrayAdapter is kept because onDrop needs ApplicationsAdapter's add and reorder
		// methods; the base class only gets it as a ListAdapter.
		mAdapter = adapter;
		super.setAdapter((ListAdapter) adapter);
	}

	@Override
	public ArrayAdapter<?> getAdapter() {
		return mAdapter;
	}

	@Override
	public PreviewPager getPreviewPager() {
		return mPreviewPager;
	}

	@Override
	public int getCurrentPage() {
		return mCurrentScreen;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		snapToScreen(currentPage);
	}

	@Override
	public void setSelector(Drawable drawable) {
		mSelector = drawable;
		invalidate();
	}

	@Override
	public void setPageHorizontalMargin(int margin) {
		// The horizontal margin becomes the left and right padding; the vertical padding is kept.
		setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
	}

	@Override
	public void setSecondOnItemLongClickListener(SecondOnItemLongClickListener listener) {
		mSecondLongClickListener = listener;
	}

	/** Pages lay themselves out from the adapter; there is nothing to hold back. */
	@Override
	public void blockLayouts() {
	}

	/** Pages have no text filter. */
	@Override
	public void setTextFilterEnabled(boolean enabled) {
	}

	@Override
	public void clearTextFilter() {
	}

	/** Drawer icons come with their own delete drawable from the adapter. */
	@Override
	public void setDeleteDrawable(String value) {
	}

	@Override
	public void updateAppList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void animeScroll(int fromX, int fromY) {
		// Only the vertical part is applied, so scrollY ends at fromY: from scrollY 0 with fromY
		// 40 this scrolls by 40. fromX is not used.
		scrollBy(0, fromY - getScrollY());
	}

	@Override
	protected View obtainView(int position) {
		View child = super.obtainView(position);
		// Each view from the base class gets the current edit state and delete listener, so views
		// made after setInEdit match the rest.
		applyEditState(child, mInEdit);
		((IIconTextView) child).setOnDeleteClickListener(mDeleteClickListener);
		return child;
	}

	/** System apps and locked tasks never show the delete badge. */
	@Override
	protected void applyEditState(View child, boolean inEdit) {
		Object info = child.getTag();
		// Folders can always be deleted, apps unless they are system apps, tasks unless locked;
		// any other tag, null included, cannot.
		boolean canDelete = info instanceof UserFolderInfo
				|| (info instanceof ApplicationInfo && !((ApplicationInfo) info).isSystemApp)
				|| (info instanceof TaskInfo && !((TaskInfo) info).locked);
		((IDeleteView) child).setInEdit(inEdit && canDelete);
	}

	@Override
	public void setInEdit(boolean inEdit) {
		super.setInEdit(inEdit);
		if (mAdapter instanceof DragAdapter) {
			((DragAdapter) mAdapter).setInEdit(inEdit);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions that hold no ItemInfo are ignored. In edit mode a tap on an app does nothing,
		// while a folder tap always goes to Launcher.onClick.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof ItemInfo)) {
			return;
		}
		ItemInfo itemInfo = (ItemInfo) item;
		if (itemInfo instanceof ApplicationInfo) {
			if (!mInEdit) {
				ApplicationInfo info = (ApplicationInfo) itemInfo;
				mLauncher.startActivitySafely(info.intent);
				if (!(info instanceof RecentInfo)) { // addRecentApplication updates its recents row
					// The launch count is stored in the item's drawer row.
					itemInfo.usage += 1;
					LauncherModel.addOrUpdateItemInDrawerDatabase(mLauncher, itemInfo);
				}
				Launcher.getModel().addRecentApplication(mLauncher, info);
			}
		} else if (itemInfo instanceof UserFolderInfo) {
			mLauncher.onClick(v);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Without touch mode or a dragger, false lets the normal long-press handling go on;
		// otherwise the second listener is told before the drag starts.
		if (!view.isInTouchMode() || mDragger == null) {
			return false;
		}
		if (mSecondLongClickListener != null) {
			mSecondLongClickListener.onItemLongClick(parent, view, position, id);
		}
		mDragInfo = (ItemInfo) view.getTag();
		// Kept for onDrop, which needs the cell the drag started from.
		mStartPosition = position;
		mDragger.startDrag(view, this, mDragInfo, 0);
		// The adapter learns which item is being dragged; onDropCompleted sets it back to null.
		if (mAdapter instanceof DragAdapter) {
			((DragAdapter) mAdapter).setDragInfo(mDragInfo);
		}
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if (mAdapter instanceof DragAdapter) {
			((DragAdapter) mAdapter).setDragInfo(null);
		}
		mDragInfo = null;
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		// Only drags from this view or from a FuncFolderSlidingView are accepted.
		return source == this || source instanceof FuncFolderSlidingView;
	}

	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		// Without an ApplicationsAdapter nothing moves; a drop from this view still counts as
		// done, a drop from a folder fails.
		if (!(mAdapter instanceof ApplicationsAdapter)) {
			return source == this;
		}
		final ApplicationsAdapter adapter = (ApplicationsAdapter) mAdapter;
		final ItemInfo item = (ItemInfo) dragInfo;
		// The hit test uses the drop point less the offsets; empty space gives INVALID_POSITION.
		final View hover = pointToView(x - xOffset, y - yOffset);
		int target = hover == null ? INVALID_POSITION : getPositionForView(hover);
		if (source == this) {
			final int start = mStartPosition;
			// A drop on empty space or on its own cell changes nothing.
			if (target == INVALID_POSITION || target == start) {
				return true;
			}
			adapter.changeItemIndex(start, target);
			// Items between the two cells shift by one; items never stored (cellX -1) keep it.
			final int from = Math.min(start, target);
			final int to = Math.max(start, target);
			for (int i = from; i <= to; i++) {
				ItemInfo info = adapter.getItem(i);
				// After changeItemIndex(2, 5) the dragged item sits at 5 and the former items 3 to
				// 5 sit at 2 to 4, so cells 2 to 5 are rewritten. The dragged item is written even
				// when its cellX was -1, which is why it uses add-or-update while the others are
				// only updated.
				if (info == item || info.cellX != -1) {
					info.cellX = i;
					if (info == item) {
						info.container = -300L;
						LauncherModel.addOrUpdateItemInDrawerDatabase(mLauncher, info);
					} else {
						LauncherModel.updateItemInDrawerDatabase(mLauncher, info);
					}
				}
			}
			adapter.notifyDataSetChanged();
			return true;
		}
		// An app dragged out of a drawer folder; the folder drops it in onDropCompleted.
		if (target == INVALID_POSITION) {
			// A drop on empty space appends the item: with 12 items it goes to index 12.
			target = adapter.getCount();
		}
		adapter.add(target, item);
		adapter.notifyDataSetChanged();
		// Moves the item's row into the drawer container at the new index.
		LauncherModel.moveItemInDrawerDatabase(mLauncher, item, -300L, target);
		return true;
	}
}

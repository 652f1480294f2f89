/*
 * Runs the app drawer's grid: taps launch applications or open folders, a long press starts a
 * drag, and hovering during a drag reorders icons or prepares a folder. onItemLongClick records
 * the start position and the dragged item. onDragOver then posts one delayed SortRunnable and
 * replaces it whenever the hovered cell or side changes: PreMoveItem animates neighbours and moves
 * the item in the adapter, and PreCreateFolder highlights the target. onDrop commits the result by
 * posting MoveItem, which rewrites cellX values in the drawer database, or CreateOrAddToFolder;
 * both end in releaseDrag. Items dragged out of a FuncFolderSlidingView are inserted in
 * onDragEnter. mLastPosition, mSortLocked and mSortRunnable are shared by these steps, which all
 * run from view callbacks and posts on the UI thread.
 */
package com.jalvaza.launcher.view;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.adapter.DragAdapter;
import com.jalvaza.launcher.common.SimpleAnimationListener;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.common.widget.IconTextLayout;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.common.widget.SecondOnItemLongClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.RecentInfo;
import com.jalvaza.launcher.model.TaskInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.utils.Logger;

public class AllAppsGridView extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DragSource, DropTarget, Drawer,
		UserFolder.AnchorSpace {

	/**
	 * Duration in milliseconds of every translate animation that slides cells to a neighbouring
	 * slot.
	 */
	private static final long ANIMTIME = 250L;

	private Launcher mLauncher;

	private SecondOnItemLongClickListener mSeconLongClickListener;
	private OnDeleteClickListener mDeleteClickListener;

	private DragController mDragger;

	/**
	 * Delay in milliseconds before a scheduled reorder, folder highlight or auto-scroll first
	 * runs, so a drag that only passes over a cell or edge triggers nothing.
	 */
	private final long MOVE_DELAY = 300;
	/**
	 * Height in pixels of the band at the top and bottom that starts auto-scrolling: 25 times the
	 * factor from Utilities.getDensity, so a factor of 2 gives 50.
	 */
	private final int MOVE_ZONE;
	/**
	 * Half-width of the centre band of a hovered cell: within OFFSET of the centre the hover asks
	 * for a folder, and outside it asks to insert on that side.
	 */
	private final int OFFSET;
	private final int VERTICAL_MARGIN;
	/**
	 * Adapter index the dragged item holds right now. PreMoveItem updates it after each shift and
	 * releaseDrag sets it to -1. onDrop compares it with mStartPosition to decide whether a move
	 * must be saved.
	 */
	private int mLastPosition;
	/**
	 * Index where the drag began, or where onDragEnter inserted an item taken out of a folder.
	 */
	private int mStartPosition;
	/**
	 * True while shift animations run. onDragOver ignores the middle zone until an animation
	 * listener sets it false again.
	 */
	private boolean mSortLocked;
	/**
	 * The single pending delayed step. It is cancelled and replaced each time the hover target
	 * changes.
	 */
	private SortRunnable mSortRunnable;
	/**
	 * Last hovered cell, with -1 meaning none.
	 */
	private int mLastHoverPosition;
	/**
	 * Last hovered side, with -2 meaning none. A computed side is only -1, 0 or 1, so after a
	 * reset the next hover always counts as a change.
	 */
	private int mLastHoverAlign = -2;

	private int mVerticalSpacing;
	private int mHorizontalSpacing;

	/**
	 * Item being dragged. Its view is found by tag to make it visible again when the drag ends.
	 */
	private Object mDragInfo;

	/**
	 * Copy of the column count kept by setNumColumns. A cell's column is its index % mNumColumns.
	 */
	private int mNumColumns;

	private DragAdapter mAdapter;

	/**
	 * Auto-scroll direction: -1 up, 1 down, 0 stop. ScrollRunnable reads it on every tick, so
	 * setting 0 ends the loop.
	 */
	private int mScrollDirection;
	private ScrollRunnable mScrollRunnable;

	private boolean mInEdit;

	public AllAppsGridView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setOnItemClickListener(this);
		setOnItemLongClickListener(this);

		// Each size is a constant scaled by the density factor and truncated to int.
		MOVE_ZONE = (int) (25 * Utilities.getDensity(context));
		OFFSET = (int) (15 * Utilities.getDensity(context));
		VERTICAL_MARGIN = (int) (20 * Utilities.getDensity(context));
	}

	public AllAppsGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	private int mBlurRadius;
	private Paint mBlurPaint;

	private Rect mHoverRect = new Rect();

	public AllAppsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A rows-and-columns setting of 3 gives five columns; any other value gives four.
		int size = AlmostNexusSettingsHelper.getAllAppsRowsAndColumns(context);
		if (size == 3) {
			setNumColumns(5);
		} else {
			setNumColumns(4);
		}

		MOVE_ZONE = (int) (25 * Utilities.getDensity(context));
		OFFSET = (int) (15 * Utilities.getDensity(context));
		VERTICAL_MARGIN = (int) (20 * Utilities.getDensity(context));

		setOnItemClickListener(this);
		setOnItemLongClickListener(this);

		setSelector(R.drawable.shortcut_selector);
		// The blur radius is also the padding set on every side of the pressed selector in
		// setPressed, so the glow has room around the icon.
		mBlurRadius = (int) (6 * Utilities.getDensity(getContext()));
		mBlurPaint = new Paint();
		mBlurPaint.setAntiAlias(true);
		mBlurPaint.setColor(Color.parseColor("#BAAE00"));
		mBlurPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius,
				BlurMaskFilter.Blur.NORMAL));

	}

	/**
	 * Each child added during layout takes its delete-badge state from its item. Non-system apps
	 * and folders follow mInEdit, and tasks follow it unless locked; anything else never shows the
	 * badge. Views that appear after setInEdit therefore match the current edit mode.
	 */
	@Override
	protected boolean addViewInLayout(View child, int index,
			ViewGroup.LayoutParams params, boolean preventRequestLayout) {

		IIconTextView iconText = (IIconTextView) child;
		Object info = iconText.getTag();
		if (info instanceof ApplicationInfo) {
			if (!((ApplicationInfo) info).isSystemApp) {
				((IDeleteView) child).setInEdit(mInEdit);
			} else {
				((IDeleteView) child).setInEdit(false);
			}
		} else if (info instanceof UserFolderInfo) {
			((IDeleteView) child).setInEdit(mInEdit);
		} else if (info instanceof TaskInfo) {
			((IDeleteView) child).setInEdit(mInEdit && !((TaskInfo) info).locked);
		} else {
			((IDeleteView) child).setInEdit(false);
		}

		// Attached on every add. Until setOnDeleteClickListener is called this passes null.
		iconText.setOnDeleteClickListener(mDeleteClickListener);

		return super.addViewInLayout(child, index, params,
				preventRequestLayout);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Logger.d("cwy_view", "gridview=" + isFocused() + ",view="
				+ v.isFocused() + ",visibly="
				+ ((IconTextLayout) v).getChildAt(0).getVisibility());
		// In edit mode, taps on apps do nothing. Otherwise the launch counts as one more use, and
		// that use is saved to the drawer database. A recent entry's row is in the recents table,
		// which addRecentApplication updates.
		Object item = parent.getItemAtPosition(position);
		// Only ItemInfo entries react; any other adapter item is ignored.
		if (!(item instanceof ItemInfo)) {
			return;
		}
		ItemInfo itemInfo = (ItemInfo) item;
		if (itemInfo instanceof ApplicationInfo) {
			if (!mInEdit) {
				ApplicationInfo info = (ApplicationInfo) itemInfo;
				mLauncher.startActivitySafely(info.intent);
				if (!(info instanceof RecentInfo)) {
					itemInfo.usage += 1;
					LauncherModel.addOrUpdateItemInDrawerDatabase(mLauncher,
							itemInfo);
				}
				Launcher.getModel().addRecentApplication(mLauncher, info);
			}
		} else if (itemInfo instanceof UserFolderInfo) {
			// 当点击了文件夹时，直接交给launcher处理
			mLauncher.onClick(v);
		}
	}

	/**
	 * A drag starts only in touch mode, and the method always returns true so the press is
	 * consumed. The second listener is told first. The drag controller then receives the view, and
	 * the item becomes both the adapter's drag info and mDragInfo. Hover state is reset so the
	 * first onDragOver counts as a change.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (view.isInTouchMode()) {
			if (mSeconLongClickListener != null) {
				mSeconLongClickListener
						.onItemLongClick(parent, view, position, id);
			}

			ItemInfo itemInfo = (ItemInfo) view.getTag();
			mDragger.startDrag(view, this, itemInfo, 0);

			mAdapter.setDragInfo(itemInfo);
			mDragInfo = itemInfo;

			mLastHoverPosition = -1;
			mLastHoverAlign = -2;
			mSortLocked = false;
			// Start and current index both begin at the pressed cell. If they are still equal in
			// onDrop, no move is saved.
			mStartPosition = mLastPosition = position;
		}

		return true;
	}

	@Override
	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	/**
	 * Builds the pressed-state selector. The view's bitmap is reduced to its alpha mask and drawn
	 * with the blurring mBlurPaint into a bitmap larger by mBlurRadius on each side. For example,
	 * a 96 by 96 view with radius 12 gives a 120 by 120 bitmap. Only the pressed state has a
	 * drawable, so other states draw nothing.
	 */
	private Drawable createBlurBack(View view) {
		Bitmap source = Utilities.getViewFullBitmap(view);
		int width = source.getWidth() + mBlurRadius * 2;
		int height = source.getHeight() + mBlurRadius * 2;
		Bitmap target = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);

		Bitmap extract = source.extractAlpha(mBlurPaint, new int[] {
				-mBlurRadius, -mBlurRadius });
		canvas.drawBitmap(extract, 0, 0, mBlurPaint);

		Drawable blur = new BitmapDrawable(target);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, blur);
		return bg;
	}

	/**
	 * On press, the AbsListView field mMotionPosition is read by reflection to find the touched
	 * child. A blur selector for that child is swapped in, and all four selection paddings are set
	 * to mBlurRadius so the selector extends past the icon. positionSelector is then tried by
	 * reflection with two argument lists.
	 */
	@Override
	public void setPressed(boolean pressed) {
		if (pressed) {
			Integer motionPosition = (Integer) Utilities.getDeclaredField(
					AbsListView.class, this, "mMotionPosition");
			if (motionPosition != null) {
				// Converts the adapter index to a child index. For example, index 13 with first
				// visible index 8 is child 5.
				View target = getChildAt(motionPosition - getFirstVisiblePosition());
				if (target != null) {
					// 选择器
					setSelector(createBlurBack(target));
					Utilities.setClassField(AbsListView.class, this,
							"mSelectionLeftPadding", mBlurRadius);
					Utilities.setClassField(AbsListView.class, this,
							"mSelectionTopPadding", mBlurRadius);
					Utilities.setClassField(AbsListView.class, this,
							"mSelectionRightPadding", mBlurRadius);
					Utilities.setClassField(AbsListView.class, this,
							"mSelectionBottomPadding", mBlurRadius);
					Utilities.invokeDeclaredMethod(this, "positionSelector",
							motionPosition, target);
					Utilities.invokeDeclaredMethod(this, "positionSelector",
							target);
				}
			}
		}
		// Runs for both press and release, after any selector change.
		super.setPressed(pressed);
	}

	/**
	 * Called on the source once a drop finishes. It clears the adapter's drag marker, shows the
	 * dragged item's view again (found by tag) and clears the folder-drag flag.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		mAdapter.setDragInfo(null);
		if (mDragInfo != null) {
			View view = findViewWithTag(mDragInfo);
			if (view != null)
				view.setVisibility(View.VISIBLE);
			mDragInfo = null;
		}

		mDragFromFolder = false;
	}

	@Override
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	/**
	 * The same object serves as the grid's ListAdapter and as mAdapter. An argument that is not a
	 * DragAdapter fails the cast.
	 */
	@Override
	public void setAdapter(ArrayAdapter<?> adapter) {
		setAdapter((ListAdapter) adapter);
		mAdapter = (DragAdapter) adapter;
	}

	/**
	 * Ignored: this grid scrolls as one page and always reports page 0.
	 */
	@Override
	public void setNumRows(int rows) {
	}

	@Override
	public void setPageHorizontalMargin(int margin) {
	}

	/**
	 * Assumes the adapter is an ApplicationsAdapter; nothing happens before an adapter is set.
	 */
	@Override
	public void updateAppList() {
		if (getAdapter() != null) {
			((ApplicationsAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Updates the badges of the children attached now, using the same rules as addViewInLayout,
	 * then passes the mode to the adapter. Children added later read mInEdit in addViewInLayout.
	 */
	@Override
	public void setInEdit(boolean inEdit) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			Object info = view.getTag();
			if (info instanceof ApplicationInfo) {
				if (!((ApplicationInfo) info).isSystemApp) {
					((IDeleteView) view).setInEdit(inEdit);
				} else {
					((IDeleteView) view).setInEdit(false);
				}
			} else if (info instanceof UserFolderInfo) {
				((IDeleteView) view).setInEdit(inEdit);
			} else if (info instanceof TaskInfo) {
				if (!((TaskInfo) info).locked)
					((IDeleteView) view).setInEdit(inEdit);
				else
					((IDeleteView) view).setInEdit(false);
			} else {
				((IDeleteView) view).setInEdit(false);
			}
		}

		mAdapter.setInEdit(inEdit);
		mInEdit = inEdit;
	}

	@Override
	public void setSecondOnItemLongClickListener(
			SecondOnItemLongClickListener l) {
		mSeconLongClickListener = l;
	}

	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener l) {
		mDeleteClickListener = l;
	}

	@Override
	public void setDeleteDrawable(String name) {
	}

	/**
	 * Narrows the return type. An adapter that is not an ArrayAdapter would fail the cast.
	 */
	@Override
	public ArrayAdapter<?> getAdapter() {
		return (ArrayAdapter<?>) super.getAdapter();
	}

	@Override
	public void blockLayouts() {
	}

	/**
	 * Saves a finished reorder to the drawer database. PreMoveItem has already reordered the
	 * adapter, so this only writes the dragged item's new cellX. An item with cellX -1 is inserted
	 * with container -300L instead of updated. Each item between the two indices then moves its
	 * cellX by one to match.
	 */
	private class MoveItem implements Runnable {

		private final int startPosition;
		private final int hoverPosition;
		private final ItemInfo dragInfo;

		public MoveItem(int startPosition, int hoverPosition, ItemInfo dragInfo) {
			this.startPosition = startPosition;
			this.hoverPosition = hoverPosition;
			this.dragInfo = dragInfo;
		}

		@Override
		public void run() {
			ApplicationsAdapter adapter = (ApplicationsAdapter) getAdapter();
			int start = startPosition;
			int hover = hoverPosition;
			ItemInfo info = dragInfo;

			if (info.cellX == -1) {
				info.container = -300L;
				info.cellX = hover;

				LauncherModel.addOrUpdateItemInDrawerDatabase(mLauncher, info);
			} else {
				info.cellX = hover;

				LauncherModel.updateItemInDrawerDatabase(mLauncher, info);
			}

			if (start > hover) {
				// 比如 6个元素 开始位置为4 结束位置为1
				// [1,1,3,4,5,6]变过来了
				// 那么位置照他原来的变：1-->2 3-->4
				for (int i = hover + 1; i <= start; i++) {
					ItemInfo item = adapter.getItem(i);
					// An item whose cellX is still -1 has no stored cell and is skipped.
					if (item.cellX != -1) {
						item.cellX += 1;
						LauncherModel
								.updateItemInDrawerDatabase(mLauncher, item);
					}
				}
			} else {
				// 比如 6个元素 开始位置为2 结束位置为4
				// [1,3,4,2,5,6]变过来了
				// 那么位置照他原来的变：3-->2 4-->3
				for (int i = start; i < hover; i++) {
					ItemInfo item = adapter.getItem(i);
					if (item.cellX != -1) {
						item.cellX -= 1;
						LauncherModel
								.updateItemInDrawerDatabase(mLauncher, item);
					}
				}
			}

			// Clears hover tracking and the pending step now that the move is stored.
			releaseDrag();
		}
	}

	/**
	 * A delayed hover step that can be undone. isStarted tells whether run has acted, reset undoes
	 * its visible effect, and cancel also removes a post that has not yet run.
	 */
	private interface SortRunnable extends Runnable {

		void reset();

		boolean isStarted();

		/**
		 * 出队时调用
		 */
		void cancel();
	}

	/**
	 * Reorders the grid live during a drag. When it runs, it turns the hovered cell and side
	 * (align -1 left, 1 right) into a target index. It then animates every cell between the old
	 * and new index one slot toward the gap and moves the item in the adapter.
	 */
	private class PreMoveItem implements SortRunnable {

		private final int startPosition;
		private final int hoverPosition;
		private final int align;
		private boolean started;

		private boolean stop;

		public PreMoveItem(int start, int hover, int align) {
			this.startPosition = start;
			this.hoverPosition = hover;
			this.align = align;
		}

		@Override
		public void run() {
			if (!stop) {
				started = true;
				int start = startPosition;
				int hover = -1;
				// Left of a cell inserts before it and right inserts after it, corrected for the
				// gap the item leaves. For example, start 2, hover 5, align -1 gives 4, and start
				// 6, hover 3, align 1 also gives 4.
				switch (align) {
				case -1:
					hover = hoverPosition + (startPosition < hoverPosition
							/* 从左边移动过来了 */? -1 /* 向后移 */: 0 /* 向前移 */);
					break;
				case 1:
					hover = hoverPosition + (startPosition < hoverPosition
							/* 从左边移动过来了 */? 0 /* 向后移 */: 1 /* 向前移 */);
					break;
				}
				int numColumns = mNumColumns;
				int firstPosition = getFirstVisiblePosition();

				// Every cell is treated as the size of the first visible child. One slot is its
				// width or height plus the spacing.
				View firstView = getChildAt(0);
				int hDistance = firstView.getMeasuredWidth()
						+ mHorizontalSpacing;
				int vDistance = firstView.getMeasuredHeight() + mVerticalSpacing;

				ApplicationsAdapter adapter = (ApplicationsAdapter) getAdapter();

				View v;
				Animation anim1 = null;
				Animation anim2 = null;
				// When the shift animation ends, refreshing the adapter redraws cells in their new
				// slots, and hover handling is unlocked.
				Animation.AnimationListener listener = new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						adapter.notifyDataSetChanged();
						mSortLocked = false;
					}
				};

				// Moving toward the front: cells from hover to start-1 slide one slot right,
				// except a last-column cell, which wraps to column 0 of the next row. With 4
				// columns, hover 2 and start 5, cell 2 slides right, cell 3 wraps down and cell 4
				// slides right.
				if (start > hover) {
					for (int i = hover; i < start; i++) {
						int column = i % numColumns;
						if (column == numColumns - 1) {
							if (anim2 == null) {
								anim2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, (1 - numColumns) * hDistance,
										Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, vDistance);

								anim2.setFillAfter(true);
								anim2.setDuration(ANIMTIME);
							}

							// Cells scrolled out of view have no child view and are skipped.
							v = getChildAt(i - firstPosition);
							if (v != null) {
								v.setAnimation(anim2);
							}
						} else {
							if (anim1 == null) {
								anim1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, hDistance,
										Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, 0.0f);

								anim1.setFillAfter(true);
								anim1.setDuration(ANIMTIME);
							}

							v = getChildAt(i - firstPosition);
							if (v != null) {
								v.setAnimation(anim1);
							}
						}
					}
				} else if (start < hover) {
					for (int i = hover; i > start; i--) {
						int column = i % numColumns;
						if (column == 0) {
							if (anim2 == null) {
								anim2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, (numColumns - 1) * hDistance,
										Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, -vDistance);

								anim2.setFillAfter(true);
								anim2.setDuration(ANIMTIME);
							}

							v = getChildAt(i - firstPosition);
							if (v != null) {
								v.setAnimation(anim2);
							}
						} else {
							if (anim1 == null) {
								anim1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, -hDistance,
										Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, 0.0f);

								anim1.setFillAfter(true);
								anim1.setDuration(ANIMTIME);
							}

							v = getChildAt(i - firstPosition);
							if (v != null) {
								v.setAnimation(anim1);
							}
						}
					}
				} else {
					// Same index: there is nothing to animate and the adapter is left unchanged.
					return;
				}

				// Only one animation gets the listener, so the refresh and unlock happen once;
				// anim2 gets it only when there is no anim1. Starting either animation locks
				// sorting.
				if (anim1 != null) {
					anim1.setAnimationListener(listener);
					anim1.start();
					mSortLocked = true;
				}
				if (anim2 != null) {
					if (anim1 == null) {
						anim2.setAnimationListener(listener);
					}

					anim2.start();
					mSortLocked = true;
				}

				// The adapter order changes now, while fill-after animations hold the cells in
				// their shifted places until the refresh. mLastPosition follows the item so the
				// next step and onDrop see its new index.
				adapter.changeItemIndex(start, hover);
				mLastPosition = hover;
			}
		}

		@Override
		public void reset() {
		}

		@Override
		public boolean isStarted() {
			return started;
		}

		@Override
		public void cancel() {
			// A run that still fires after this does nothing.
			stop = true;
			reset();
			removeCallbacks(this);
		}

	}

	/**
	 * Highlights the hovered cell as a folder target after the delay. An app cell gets the
	 * folder_base background, and a folder cell has its own icon set again. The previous
	 * background or icon is kept in oldBg for reset. isStarted is true only while the highlight
	 * shows, and onDrop uses that to build the folder.
	 */
	private class PreCreateFolder implements SortRunnable {

		private Drawable oldBg;
		private final View hoverView;
		private boolean created;
		private boolean stop;

		public PreCreateFolder(View hoverView) {
			this.hoverView = hoverView;
		}

		@Override
		public void run() {
			if (!stop) {
				ItemInfo info = (ItemInfo) hoverView.getTag();
				if (info instanceof ApplicationInfo) {
					oldBg = hoverView.getBackground();
					hoverView.setBackgroundDrawable(LauncherDrawableHelper
							.getBgDrawable("folder_base"));
				} else if (info instanceof UserFolderInfo) {
					IIconTextView iconText = (IIconTextView) hoverView;
					oldBg = iconText.getIconDrawable();
					iconText.setIconDrawable(((UserFolderInfo) info).getIcon());
				}
				created = true;
			}
		}

		@Override
		public void reset() {
			if (created) {
				ItemInfo info = (ItemInfo) hoverView.getTag();
				if (info instanceof ApplicationInfo) {
					hoverView.setBackgroundDrawable(oldBg);
				} else if (info instanceof UserFolderInfo) {
					((IIconTextView) hoverView).setIconDrawable(oldBg);
				}
				// Cleared so a second reset, or a later cancel, restores nothing twice.
				created = false;
			}
		}

		@Override
		public boolean isStarted() {
			return created;
		}

		@Override
		public void cancel() {
			stop = true;
			reset();
			removeCallbacks(this);
		}
	}

	/**
	 * Auto-scroll loop: each tick reposts itself 10 ms later and scrolls 20 px over 15 ms in
	 * mScrollDirection. Scrolling up stops once the scroll offset reaches 0. Scrolling down keeps
	 * reposting until the direction changes, and the next tick then removes the callbacks.
	 */
	private class ScrollRunnable implements Runnable {

		@Override
		public void run() {
			switch (mScrollDirection) {
			case -1:
				if (computeVerticalScrollOffset() > 0) {
					postDelayed(this, 10);
					smoothScrollBy(-20, 15);
				}
				break;
			case 1:
				postDelayed(this, 10);
				smoothScrollBy(20, 15);
				break;
			default:
				removeCallbacks(this);
			}
		}
	}

	/**
	 * Saves a folder drop. A folder target receives the dragged item. An app target is removed
	 * together with the dragged item, and both go into a new folder saved at the drop index.
	 * Visible cells after the dragged item's old index then slide back one slot to close its gap.
	 */
	private class CreateOrAddToFolder implements Runnable {

		private final View hoverView;
		private final int hoverPosition;
		private final int lastPosition;

		// 同时判断是新建文件夹还是添加到文件夹
		public CreateOrAddToFolder(View hoverView, int hoverPosition,
				int lastPosition) {
			this.hoverView = hoverView;
			this.hoverPosition = hoverPosition;
			this.lastPosition = lastPosition;
		}

		@Override
		public void run() {
			ApplicationsAdapter adapter = ((ApplicationsAdapter) getAdapter());
			// Stops the adapter edits below from refreshing the grid at once, so the slides run on
			// the old layout until the listener calls notifyDataSetChanged.
			adapter.setNotifyOnChange(false);

			int start = lastPosition;
			int end = getLastVisiblePosition();
			// The dragged item is read from the drag view's tag rather than from mDragInfo.
			ItemInfo dragitem = (ItemInfo) mDragger
				.getDragView().getTag();
			ItemInfo destItem = (ItemInfo) hoverView.getTag();
			if (destItem instanceof UserFolderInfo) {
				// 已经是文件夹了，直接添加到文件夹
				adapter.remove(dragitem);
				UserFolderInfo folder = (UserFolderInfo) destItem;
				folder.add(dragitem);
				folder.updateIcon();
				LauncherModel.addOrMoveItemInDrawerDatabase(mLauncher, dragitem,
						folder.id, -1);
				((IIconTextView) hoverView).setIconDrawable(folder.getIcon());

			} else {
				// 不是文件夹，创建新文件夹
				adapter.remove(dragitem);
				adapter.remove(destItem);
				// Removing the dragged item first lowers every later index by one. For example,
				// dragged item at 2 and target at 5 gives folder index 4, while dragged item at 6
				// and target at 3 keeps 3.
				int position = hoverPosition
						+ (hoverPosition > lastPosition ? -1 : 0);

				UserFolderInfo folder = new UserFolderInfo();
				folder.createTime = System.currentTimeMillis();
				folder.title = "\u6587\u4ef6\u5939";

				// The folder row is written before both items are moved under folder.id.
				LauncherModel.addItemToDrawerDatabase(mLauncher, folder,
						-300L, position,
						false);

				folder.add(dragitem);
				folder.add(destItem);

				LauncherModel.addOrMoveItemInDrawerDatabase(mLauncher, dragitem,
						folder.id, -1);
				LauncherModel.addOrMoveItemInDrawerDatabase(mLauncher,
						destItem, folder.id, -1);

				Launcher.getModel().addFolderInAppDrawer(folder);

				folder.updateIcon();
				((IIconTextView) hoverView).setIconDrawable(folder.getIcon());
				adapter.add(position, folder);
			}

			int numColumns = mNumColumns;
			int firstPosition = getFirstVisiblePosition();

			View firstView = getChildAt(0);
			int hDistance = firstView.getMeasuredWidth() + mHorizontalSpacing;
			int vDistance = firstView.getMeasuredHeight() + mVerticalSpacing;

			Animation anim1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, -hDistance, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f);

			anim1.setDuration(ANIMTIME);
			anim1.setFillAfter(true);

			Animation anim2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, (numColumns - 1) * hDistance,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, -vDistance);

			anim2.setDuration(ANIMTIME);
			anim2.setFillAfter(true);

			View v;
			boolean use1 = false, use2 = false;

			// Each visible cell after the old index slides one slot left, and first-column cells
			// wrap to the end of the row above. Only one animation gets the refresh listener, but
			// both are started.
			for (int i = start + 1; i <= end; i++) {
				int column = i % numColumns;

				v = getChildAt(i - firstPosition);
				if (v != null) {
					if (column == 0) {
						v.setAnimation(anim2);
						use2 = true;

					} else {
						v.setAnimation(anim1);
						use1 = true;

					}
				}
			}

			SimpleAnimationListener listerner = new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					adapter.notifyDataSetChanged();
				}
			};

			if (use1) {
				anim1.setAnimationListener(listerner);
			} else if (use2) {
				anim2.setAnimationListener(listerner);
			}

			anim1.start();
			anim2.start();
			releaseDrag();
		}
	}

	/**
	 * Decides what the drop means from the pending step. A shown folder highlight builds or fills
	 * a folder, a changed index saves the reorder, and otherwise any pending step is cancelled.
	 * The commit is posted to run on a later turn of the message loop. Only drags from this grid
	 * or from a folder return true, after the dragged view is shown again.
	 */
	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Stops auto-scroll; ScrollRunnable removes itself on its next tick.
		mScrollDirection = 0;
		SortRunnable lastQueue = mSortRunnable;
		if (lastQueue != null && lastQueue instanceof PreCreateFolder
				&& lastQueue.isStarted()) {
			PreCreateFolder pcf = ((PreCreateFolder) lastQueue);
			post(new CreateOrAddToFolder(pcf.hoverView, mLastHoverPosition,
					mLastPosition));
		} else if (mLastPosition != mStartPosition) {
			post(new MoveItem(mStartPosition, mLastPosition, (ItemInfo) mDragInfo));
		} else {
			if (lastQueue != null) {
				lastQueue.cancel();
				mSortRunnable = null;
			}
		}

		if (source == this || mDragFromFolder) {
			mDragFromFolder = false;

			mAdapter.setDragInfo(null);
			if (mDragInfo != null) {
				View view = findViewWithTag(mDragInfo);
				if (view != null)
					view.setVisibility(View.VISIBLE);
				mDragInfo = null;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * True once onDragEnter has inserted an item dragged out of a folder view; cleared on drop and
	 * on drop completion.
	 */
	private boolean mDragFromFolder;

	/**
	 * Handles only a FuncFolderSlidingView source. It also returns at once when there is no
	 * previous target and a folder item has already been inserted.
	 */
	@Override
	public void onDragEnter(final DragSource source, DropTarget lastTarget, int x,
			int y, int xOffset, int yOffset, final Object dragInfo) {
		int px = x - xOffset;
		int py = y - yOffset;

		// 只处理从文件夹里拖出来的元素
		if (lastTarget == null && mDragFromFolder
				|| !(source instanceof FuncFolderSlidingView)) {
			return;
		}

		final ItemInfo itemInfo = (ItemInfo) dragInfo;

		x = px;
		y = py;
		final int hoverPosition;

		// Finds a cell under the drag point, probing along a diagonal when the point falls in a
		// gap. The offsets on both axes run -5, +10, -15, +20 and so on. The search gives up once
		// the offset exceeds the larger of width and height.
		int i = 0;
		for (;;) {
			int index = pointToPosition(x, y);
			if (index != INVALID_POSITION) {
				hoverPosition = index;
				break;
			}

			i++;
			if (i * 5 > Math.max(getWidth(), getHeight())) {
				return;
			}

			x = px + i * (i % 2 == 0 ? 5 : -5);
			y = py + i * (i % 2 == 0 ? 5 : -5);
		}

		int lastPosition = getLastVisiblePosition();
		int numColumns = mNumColumns;

		Animation anim1 = null, anim2 = null;
		int firstPosition = getFirstVisiblePosition();

		View firstView = getChildAt(0);
		int hDistance = firstView.getMeasuredWidth() + mHorizontalSpacing;
		int vDistance = firstView.getMeasuredHeight() + mVerticalSpacing;

		// Opens a slot at hoverPosition: each visible cell from there on slides one slot right,
		// and last-column cells wrap to the next row.
		for (int position = hoverPosition; position <= lastPosition; position++) {
			int column = position % numColumns;

			View v = getChildAt(position - firstPosition);

			if (column == numColumns - 1) {
				if (anim2 == null) {
					anim2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, (1 - numColumns) * hDistance,
							Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, vDistance);

					anim2.setDuration(ANIMTIME);
					anim2.setFillAfter(true);
				}

				if(v != null )
				  v.setAnimation(anim2);
			} else {
				if (anim1 == null) {
					anim1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, hDistance,
							Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, 0.0f);

					anim1.setDuration(ANIMTIME);
					anim1.setFillAfter(true);
				}

				if( v != null)
				  v.setAnimation(anim1);
			}
		}

		// The item joins the grid only when the animation ends. It is removed from its folder,
		// added to the adapter and stored at hoverPosition under container -300L. Start, current
		// and hover indices all become hoverPosition, so a drop with no further motion saves no
		// extra move.
		Animation.AnimationListener listener = new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				((FuncFolderSlidingView) source).mFolder
						.removeAndUpdateFolderIcon(itemInfo);
				ApplicationsAdapter adapter = ((ApplicationsAdapter) getAdapter());
				adapter.add(hoverPosition,
						itemInfo);

				adapter.notifyDataSetChanged();

				mLastHoverPosition = mLastPosition = mStartPosition = hoverPosition;

				LauncherModel.moveItemInDrawerDatabase(mLauncher, itemInfo,
						-300L,
						hoverPosition);
				mSortLocked = false;
			}
		};

		if (anim1 != null) {
			anim1.setAnimationListener(listener);
		} else if (anim2 != null) {
			anim2.setAnimationListener(listener);
		}

		if (anim1 != null) {
			anim1.start();
		}

		if (anim2 != null) {
			anim2.start();
		}

		// Locks sorting until the listener has inserted the item, and marks it as the drag item so
		// drop and drop-completion code can find its view.
		if (anim1 != null || anim2 != null) {
			mDragFromFolder = true;
			mSortLocked = true;
			mDragInfo = itemInfo;
			mAdapter.setDragInfo(itemInfo);
		}
	}

	/**
	 * Three zones. Within MOVE_ZONE of the top, measured by the icon corner or the pointer, it
	 * starts scrolling up. Near the bottom it starts scrolling down. In the middle it stops
	 * scrolling and, unless sorting is locked, schedules a hover step.
	 */
	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		int px = x - xOffset;
		int py = y - yOffset;
		if (py < MOVE_ZONE || py + yOffset < MOVE_ZONE) {
			// The loop is posted only when the direction changes, so repeated drag events don't
			// stack scroll runnables.
			if (mScrollDirection != -1) {
				// 不是向上滚动状态，那么状态向上滚动状态
				mScrollRunnable = new ScrollRunnable();
				postDelayed(mScrollRunnable, MOVE_DELAY);
				mScrollDirection = -1;
			}
		} else if (py + MOVE_ZONE > getMeasuredHeight()) {
			if (mScrollDirection != 1) {
				// 不是向下滚动状态，那么状态向下滚动状态
				mScrollRunnable = new ScrollRunnable();
				postDelayed(mScrollRunnable, MOVE_DELAY);
				mScrollDirection = 1;
			}
		} else {
			if (!mSortLocked) {
				if (mScrollRunnable != null) {
					removeCallbacks(mScrollRunnable);
					mScrollRunnable = null;
				}
				mScrollDirection = 0;

				int position = pointToPosition(px, py);
				// -1 is a gap between cells. Hovering the item's own current cell also goes to the
				// else branch.
				if (position != -1 && position != mLastPosition) {

					Rect selfBounds = mHoverRect;
					View hoverView = getChildAt(position
							- getFirstVisiblePosition());
					hoverView.getHitRect(selfBounds);
					selfBounds.top += VERTICAL_MARGIN;
					selfBounds.bottom -= VERTICAL_MARGIN;

					int cX = selfBounds.centerX();
					// For example, with OFFSET 30 and centre 200, px 240 gives 1 (insert right),
					// px 160 gives -1 (insert left) and px 215 gives 0 (folder).
					int xAlign = (px - cX - OFFSET > 0 ? 1 : 0)
							+ (px - cX + OFFSET < 0 ? -1 : 0); // 是不是在正反OFFSET之间
					// A new step is scheduled only when the cell or side changes, so steady
					// hovering does not restart the delay.
					if (position != mLastHoverPosition
							|| xAlign != mLastHoverAlign) {
						if (mSortRunnable != null) {
							mSortRunnable.cancel();
							mSortRunnable = null;
						}

						SortRunnable next = null;

						if (xAlign == 0) {
							// 添加文件夹

							if (((ItemInfo) dragInfo).itemType != 2) {
								next = new PreCreateFolder(hoverView);
							}
						} else {
							// 排序
							if (xAlign != -2) {
								next = new PreMoveItem(mLastPosition, position,
										xAlign);
							}
						}

						if (next != null) {
							postDelayed(next, MOVE_DELAY);
							mSortRunnable = next;
						}
					}
					mLastHoverPosition = position;
					mLastHoverAlign = xAlign;
				} else {
					if (mSortRunnable != null) {
						mSortRunnable.cancel();
					}
					mLastHoverPosition = -1;
					mLastHoverAlign = -2;
				}
			}
		}
	}

	/**
	 * Ends a committed drop. It cancels any pending step (undoing a folder highlight), clears
	 * hover and index tracking, and drops focus.
	 */
	private void releaseDrag() {
		if (mSortRunnable != null) {
			mSortRunnable.cancel();
			mSortRunnable = null;
		}
		mLastHoverPosition = -1;
		mLastHoverAlign = -2;
		mLastPosition = -1;

		clearFocus();
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo, DropTarget newTarget) {
		// Stops auto-scroll; the loop removes itself on its next tick.
		mScrollDirection = 0;
		// A drop on this grid keeps the pending step: onDrop makes the folder of it.
		if (mSortRunnable != null && newTarget != this) {
			mSortRunnable.cancel();
			mSortRunnable = null;
		}

		// 显示图标
		if (newTarget != null && newTarget instanceof MoveZone) {
			View view = findViewWithTag(mDragInfo);
			if (view != null)
				view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Every drop is accepted; onDrop decides what it means.
		return true;
	}

	@Override
	public PreviewPager getPreviewPager() {
		return null;
	}

	@Override
	public void setPreviewPager(PreviewPager pager) {
	}

	@Override
	public void animeScroll(int from, int to) {
		// Scrolls by the difference over 400 ms. For example, from 100 to 340 scrolls down 240 px.
		smoothScrollBy(to - from, 400);
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		// Kept for the slot distance used by the shift animations.
		mHorizontalSpacing = horizontalSpacing;
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		super.setVerticalSpacing(verticalSpacing);
		// Kept for the row distance used by the wrap animations.
		mVerticalSpacing = verticalSpacing;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// Kept for the column arithmetic in every shift animation and in the drag-enter slot
		// opening.
		mNumColumns = numColumns;
	}

	@Override
	public int getCurrentPage() {
		return 0;
	}

	@Override
	public void setCurrentPage(int page) {
	}
}

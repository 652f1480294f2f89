/*
 * Runs a dock bar of mNumPage pages, each a LineLayout of mNumCells icon cells inflated once in
 * onFinishInflate; setItemInDockbar shows an item by tagging one of these cells with its ItemInfo,
 * and an empty cell has a null tag and the add drawable. Touch interception and FlingGesture page
 * it horizontally or vertically through a Scroller: snapToPage and snapScroll set mCurrentPage,
 * and computeScroll and dispatchDraw handle the loop wrap. As drag source and drop target it
 * tracks the dragged item (set in onDragStart, cleared in onDragEnd) and the hovered cell to
 * preview swaps, and onDrop writes the result to LauncherModel's database and lists. Clicking an
 * empty cell records mAddIndex for setItemFromAddDialog and onActivityResult; setLauncher and
 * setDragger must be called before any click or drag.
 */
package com.jalvaza.launcher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.ActionList;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.common.widget.LineLayout;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.IconBuilder;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LiveFolderInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.utils.Logger;

import java.net.URISyntaxException;

/**
 * Dock bar made of several scrollable pages of icon cells. Items can be
 * dragged between the dock bar, its folders and the workspace.
 */

public class Dockbar extends ViewGroup implements View.OnLongClickListener,
		DropTarget, DragSource, DragController.DragListener,
		FlingGesture.FlingListener, OnDeleteClickListener,
		View.OnClickListener {
	private static final String TAG = "Dockbar";
	/**
	 * Values match the orientation attribute read in the attribute constructor, so layout XML
	 * selects them by number.
	 */
	private static final int HORIZONTAL = 1;
	private static final int VERTICAL = 0;
	/**
	 * Marks mNextPage as having no pending snap; -2 is used because -1 is a real wrap target that
	 * computeScroll checks for.
	 */
	private static final int INVALID_SCREEN = -2;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Set by onTouchEvent on ACTION_DOWN; only TOUCH_STATE_SCROLLING actually moves the pages.
	 */
	private static final int TOUCH_STATE_DOWN = 2;

	private int mOrientation = HORIZONTAL;
	/**
	 * Default only; the attribute constructor replaces it with the dock bar screen count from
	 * settings, and onFinishInflate builds exactly this many pages.
	 */
	private int mNumPage = 3; // number of pages
	/**
	 * onLayout positions pages only while this is true and then clears it, so later layout passes
	 * keep the first positions.
	 */
	private boolean mNumPageChanged;
	private int mNumCells = 5; // cells per page
	private int mPageWidth;
	private int mPageHeight;
	/**
	 * Starting values, overwritten from attributes and again by every onMeasure from the measured
	 * size.
	 */
	private int mCellWidth = 36; // cell width
	private int mCellHeight = 36; // cell height
	/**
	 * Inset before the first cell; findItemDropPos subtracts it before dividing by the cell size,
	 * and onMeasure removes it from both ends.
	 */
	private int mPadding = 0; // padding

	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Duration in milliseconds given to every Scroller.startScroll call in snapToPage and
	 * snapScroll.
	 */
	private final int mScrollingSpeed = 600;
	private int mCurrentPage = 0;
	/**
	 * Set true by the constructor only when the loop setting is on and there is more than one
	 * page; setLoop writes it without that check.
	 */
	private boolean mLoop;
	/**
	 * Page the current snap animation is heading to; with looping it can be -1 or mNumPage, which
	 * computeScroll turns into a jump to the opposite end.
	 */
	private int mNextPage = INVALID_SCREEN;

	private Launcher mLauncher;
	private DragController mDragger;
	private final FlingGesture mFlingGesture;
	private Scroller mScroller;
	private int mTouchSlop;

	/**
	 * Computed in onLayout; only the vertical layout branch places cells with it.
	 */
	private int mCellPadding;

	private float mLastMotionX;
	private float mLastMotionY;

	private Drawable mAddDrawable;
	/**
	 * Item being dragged, recorded for every drag by onDragStart; onDragOver and releaseDragView
	 * use it to redraw the cell it came from.
	 */
	private ItemInfo mOriginalInfo;
	private IIconTextView mOriginalView;

	/**
	 * Occupied cell currently showing a swap preview during onDragOver; its icon is restored when
	 * the pointer leaves it or the drag exits.
	 */
	private ItemInfo mLastTargetInfo;
	private IIconTextView mLastTargetView;

	/**
	 * Dock bar cell a drag was started from in onLongClick; onDropCompleted either empties it or
	 * redraws it from its tag.
	 */
	private View mDragView;
	private Object mTagPopup;

	/**
	 * Edit state copied into each cell that setItemInDockbar fills later, so newly shown items
	 * match the current mode.
	 */
	private boolean mInEdit;

	/**
	 * Builds only the fling helper; scroller, touch slop, add icon, listener and the page count
	 * from settings are set up only by the attribute constructor.
	 */
	public Dockbar(Context context) {
		super(context);
		mFlingGesture = new FlingGesture(context);
	}

	/**
	 * Constructor called from XML.
	 */
	public Dockbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mFlingGesture = new FlingGesture(context);
		setChildrenDrawingCacheEnabled(false);
		setChildrenDrawnWithCacheEnabled(false);

		setHapticFeedbackEnabled(true);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Dockbar, defStyle, 0);
		// Attributes are read by index in R.styleable.Dockbar: 2 orientation, 3 cells per page, 0
		// and 1 cell width and height, 4 padding with a 20 pixel default.
		mOrientation = a.getInt(2, mOrientation);
		mNumCells = a.getInt(3, mNumCells);
		mCellWidth = (int) a.getDimension(0, mCellWidth);
		mCellHeight = (int) a.getDimension(1, mCellHeight);
		mPadding = (int) a.getDimension(4, 20);
		// The TypedArray must be recycled once read; nothing reads it after this.
		a.recycle();

		mScroller = new Scroller(getContext());
		// Distance a finger must move before onInterceptTouchEvent treats it as a page scroll.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFlingGesture.setListener(this);
		// Page count comes from settings; setting mNumPageChanged makes the first onLayout
		// position the pages.
		mNumPage = AlmostNexusSettingsHelper.getDockbarScreens(getContext());
		mNumPageChanged = true;

		setFocusable(true);
		setFocusableInTouchMode(true);

		mAddDrawable = LauncherDrawableHelper.getIcDrawable("dockbar_add");
		IconBuilder builder = LauncherApplication.getIconCache()
				.getIconBuilder();
		// The shared builder holds the icon between setIcon and getResult, so the whole chain runs
		// under its lock to keep other users from interleaving steps.
		synchronized (builder) {
			mAddDrawable = builder.setIcon(mAddDrawable).processPrepare()
					.processRawIcon().getResult();
		}
		
		// Looping is only kept with more than one page; one page would wrap onto itself.
		boolean loop = AlmostNexusSettingsHelper.getDockbarLoop(getContext());
		loop = loop && mNumPage > 1;
		mLoop = loop;
	}

	public Dockbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates mNumPage pages of mNumCells cells each; the page and cell count is fixed here
		// and nothing in this view adds pages later.
		LayoutInflater layoutInflter = LayoutInflater.from(getContext());
		for (int i = 0; i < mNumPage; i++) { // NumScreens
			LineLayout screen = (LineLayout) layoutInflter.inflate(
					R.layout.dockbar_screen, this, false);
			for (int j = 0; j < mNumCells; j++) { // NumCellsInRow
				View view = obtainView(screen);
				// Only the drawable is set, not a tag; the checks for the protected all-apps cell
				// elsewhere look for an ActionInfo tag with actionId 0 at index 2 of page 0.
				if (i == 0 && j == 2) // middle cell of the first page shows the all-apps icon
					((IIconTextView) view)
							.setIconDrawable(LauncherDrawableHelper
									.getIcDrawable("ic_allapps"));
				// addViewInLayout adds the child without requesting another layout pass, which
				// suits building the tree during inflation.
				screen.addViewInLayout(view, j, view.getLayoutParams());
			}
			addViewInLayout(screen, i, screen.getLayoutParams());
		}
	}

	/**
	 * Rechecks the page count because setLoop can turn mLoop on with a single page.
	 */
	public boolean isLoop() {
		boolean loop = mLoop;
		loop = loop && mNumPage > 1;
		return loop;
	}

	// DropTarget

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Accepts by type alone, whatever the position; onDrop still refuses the protected
		// all-apps cell and item types it does not handle.
		if (dragInfo instanceof ApplicationInfo
				|| dragInfo instanceof ActionInfo
				|| dragInfo instanceof UserFolderInfo)
			return true;
		return false;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	/**
	 * Maps a drop point to a cell index along the orientation. Example: horizontal, mPadding 20,
	 * mCellWidth 88, x 200 gives 180 / 88 = 2.04, cell 2. Points left of the padding give a small
	 * negative quotient that the int cast truncates to 0; points past the row are clamped to the
	 * last cell.
	 */
	private int findItemDropPos(int x, int y) {
		boolean isHorizontal = mOrientation == HORIZONTAL;
		int pos = (int) (isHorizontal ? (float) (x - mPadding) / mCellWidth
				: (float) (y - mPadding) / mCellHeight);
		if (pos >= mNumCells)
			pos = mNumCells - 1;
		return pos;
	}

	public boolean onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Handles item types 0, 1, 2 and 5 by the dragged item's source container: desktop (-100),
		// dock bar (-200), or any other container; every other type returns false and the drag
		// fails.
		LauncherModel model = Launcher.getModel();
		ItemInfo item = (ItemInfo) dragInfo;
		switch (item.itemType) {
		case 0:
		case 1:
		case 2:
		case 5:
			int dropPos = findItemDropPos(x - xOffset, y - yOffset);
			IIconTextView targetView = getCellView(mCurrentPage, dropPos);
			// A null tag means the drop cell is empty.
			ItemInfo targetInfo = (ItemInfo) targetView.getTag();

			// the all-apps cell of the first page can't be replaced
			if (dropPos == 2 && mCurrentPage == 0
					&& targetInfo instanceof ActionInfo
					&& ((ActionInfo) targetInfo).actionId == 0) {
				// Restores the dragged cell's appearance before refusing, since onDragOver may
				// have changed it.
				releaseDragView();
				return false;
			}

			// The dragged item's old place is saved before any move so a displaced target can be
			// put where the dragged item was.
			long container = item.container;
			int cellX = item.cellX;
			int cellY = item.cellY;
			int screen = item.screen;
			// Dropping an item on its own cell changes nothing and reports failure.
			if (targetInfo == item) {
				return false;
			}
			// -100: desktop, -200: dockbar
			if (container == -100L) {
				// From the desktop: a folder target takes an app or action in, or swaps with a
				// dragged folder; a placeholder is deleted and replaced; any other item is sent to
				// the dragged item's old desktop cell; an empty cell simply receives the item.
				if (targetInfo != null) {
					if (targetInfo instanceof UserFolderInfo) {
						UserFolderInfo target = (UserFolderInfo) targetInfo;
						if (item instanceof ApplicationInfo
								|| item instanceof ActionInfo) {
							// An item already in the folder is refused: a toast is shown, the
							// source view gets its icon back and the drop fails.
							if (target.contents.contains(item)) {
								Toast.makeText(this.mLauncher,
										R.string.contain_app, Toast.LENGTH_SHORT)
										.show();
								if (mOriginalView != null)
									mOriginalView.setIconDrawable(item
											.getIcon());
								return false;
							}
							// add into folder
							LauncherModel.moveItemInDesktopDatabase(mLauncher,
									item, target.id, 0, 0, 0);
							// The folder now owns the item, so it leaves the workspace list after
							// the database records the folder as its container.
							model.removeWorkspaceItem(item);
							target.add(item);
							target.updateIcon();
							// Redraws the folder cell so its icon reflects the new contents.
							targetView.setIconDrawable(target.getIcon());
						} else if (item instanceof UserFolderInfo) {
							// move the target to the workspace
							LauncherModel.moveItemInDesktopDatabase(mLauncher,
									targetInfo, -100L,
									screen, cellX, cellY);
							// remove from model
							model.removeDockbarItem(targetInfo);
							// add to model
							model.addWorkspaceItem(targetInfo);
							// add to workspace

							mLauncher.getWorkspace().addInScreen(screen,
									targetInfo);

							// move into dockbar
							LauncherModel
									.moveItemInDesktopDatabase(
											mLauncher,
											item,
											-200L,
											mCurrentPage, dropPos, -1);

							// remove from model
							model.removeWorkspaceItem(item);
							// add to model
							model.addDockbarItem(item);
							// add into dockbar
							setItemInDockbar(item);
						}
					} else if (targetInfo instanceof ActionInfo
							&& ((ActionInfo) targetInfo).actionId == -1) {
						// replace the placeholder with the dropped item
						LauncherModel.deleteItemFromDesktopDatabase(mLauncher,
								targetInfo);
						// delete from model
						model.removeDockbarItem(targetInfo);

						// move into dockbar
						LauncherModel
								.moveItemInDesktopDatabase(
										mLauncher,
										item,
										-200L,
										mCurrentPage, dropPos, -1);

						// add to model
						model.addDockbarItem(item);
						// add into dockbar
						setItemInDockbar(item);
					} else {
						// move the target to the workspace
						LauncherModel.moveItemInDesktopDatabase(mLauncher,
								targetInfo, -100L,
								screen, cellX, cellY);
						// remove from model
						model.removeDockbarItem(targetInfo);
						// add to model
						model.addWorkspaceItem(targetInfo);
						// add to workspace

						Workspace workspace = mLauncher.getWorkspace();
						// The displaced dock bar item goes to the same desktop screen and cell the
						// dragged item left, using the values saved before the move.
						workspace.addInScreen(screen, targetInfo);
						CellLayout cellLayout = (CellLayout) workspace
								.getChildAt(screen);
						cellLayout.lockViewMap();

						// move into dockbar
						LauncherModel
								.moveItemInDesktopDatabase(
										mLauncher,
										item,
										-200L,
										mCurrentPage, dropPos, -1);

						// remove from model
						model.removeWorkspaceItem(item);
						// add to model
						model.addDockbarItem(item);
						// add into dockbar
						setItemInDockbar(item);
					}
				} else {
					// move into dockbar
					LauncherModel.moveItemInDesktopDatabase(mLauncher, item,
							-200L,
							mCurrentPage, dropPos, -1);

					// add to model
					model.addDockbarItem(item);
					// add into dockbar
					setItemInDockbar(item);
				}
				// Reached by every desktop drop that was not refused above.
				mLauncher.exitEditModeIfNeed();
			} else if (container == -200L) {
				// moving inside the dockbar
				if (targetInfo != null) {
					// Inside the dock bar the old cell is addressed on the current page by the
					// dragged item's saved cellX. An app or action dropped on a folder joins it
					// and its old cell is emptied; a folder dropped on a folder swaps places with
					// it.
					if (targetInfo instanceof UserFolderInfo) {
						UserFolderInfo target = (UserFolderInfo) targetInfo;
						if (item instanceof ApplicationInfo
								|| item instanceof ActionInfo) {
							// Same duplicate refusal as for desktop drops: toast, restored source
							// icon, failed drop.
							if (target.contents.contains(item)) {
								Toast.makeText(this.mLauncher,
										R.string.contain_app, Toast.LENGTH_SHORT)
										.show();
								if (mOriginalView != null)
									mOriginalView.setIconDrawable(item
											.getIcon());
								return false;
							}
							// add into folder
							LauncherModel.addOrMoveItemInDesktopDatabase(mLauncher,
									item, target.id, 0, 0, 0);
							// The item is added to the folder's contents after its database row
							// points at the folder id, then the folder icon is rebuilt for the
							// cell.
							target.add(item);
							target.updateIcon();
							targetView.setIconDrawable(target.getIcon());
							// remove from model
							model.removeDockbarItem(item);
							// reset the old cell
							releaseCellView(mCurrentPage, cellX);
						} else if (item instanceof UserFolderInfo) { // swap positions
							// Swap: the target takes the dragged item's old cell and the dragged
							// folder takes the drop cell; setItemInDockbar then draws each by its
							// screen and cellX fields, so those must hold the new cells.
							LauncherModel
									.addOrMoveItemInDesktopDatabase(
											mLauncher,
											targetInfo,
											-200L,
											mCurrentPage, cellX, -1);
							LauncherModel
									.addOrMoveItemInDesktopDatabase(
											mLauncher,
											item,
											-200L,
											mCurrentPage, dropPos, -1);

							setItemInDockbar(targetInfo);
							setItemInDockbar(item);
						}
						mLauncher.exitEditModeIfNeed();
					} else if (targetInfo == item) {
						setItemInDockbar(item);
					} else { // change position
						// Two non-folder items trade cells the same way as two folders.
						LauncherModel
								.moveItemInDesktopDatabase(
										mLauncher,
										targetInfo,
										-200L,
										mCurrentPage, cellX, -1);
						LauncherModel
								.moveItemInDesktopDatabase(
										mLauncher,
										item,
										-200L,
										mCurrentPage, dropPos, -1);
						setItemInDockbar(targetInfo);
						setItemInDockbar(item);
						mLauncher.exitEditModeIfNeed();
					}
				} else {
					// cell must be reset, no info refers to it

					this.releaseCellView(screen, cellX);
					LauncherModel.moveItemInDesktopDatabase(mLauncher, item,
							-200L,
							mCurrentPage, dropPos, -1);
					setItemInDockbar(item);
				}
			} else {
				// From any other container the dragged item takes the cell; an existing non-folder
				// target is deleted from the database rather than moved elsewhere, while a folder
				// target takes an app or action in or is replaced by a dragged folder.
				if (targetInfo != null) {
					if (targetInfo instanceof UserFolderInfo) {
						UserFolderInfo target = (UserFolderInfo) targetInfo;
						if (item instanceof ApplicationInfo
								|| item instanceof ActionInfo) {
							// Same duplicate refusal as the other containers.
							if (target.contents.contains(item)) {
								Toast.makeText(this.mLauncher,
										R.string.contain_app, Toast.LENGTH_SHORT)
										.show();
								if (mOriginalView != null)
									mOriginalView.setIconDrawable(item
											.getIcon());
								return false;
							}
							// add into folder
							LauncherModel.addOrMoveItemInDesktopDatabase(mLauncher,
									item, target.id, 0, 0, 0);
							target.add(item);
							target.updateIcon();
							targetView.setIconDrawable(target.getIcon());
						} else if (item instanceof UserFolderInfo) {
							// reupdate data in db
							LauncherModel.deleteItemFromDatabase(mLauncher,
									targetInfo);
							LauncherModel
									.addOrMoveItemInDesktopDatabase(
											mLauncher,
											item,
											-200L,
											mCurrentPage, dropPos, -1);
							// remove from model
							model.removeDockbarItem(targetInfo);
							// add to model
							model.addDockbarItem(item);
							// add into dockbar
							setItemInDockbar(item);
						}
					} else {
						// reupdate data in db
						LauncherModel.deleteItemFromDatabase(mLauncher,
								targetInfo);
						LauncherModel
								.addOrMoveItemInDesktopDatabase(
										mLauncher,
										item,
										-200L,
										mCurrentPage, dropPos, -1);
						// remove from model
						model.removeDockbarItem(targetInfo);
						// add to model
						model.addDockbarItem(item);
						// add into dockbar
						setItemInDockbar(item);
					}
				} else {
					// update data
					LauncherModel
							.addOrMoveItemInDesktopDatabase(
									mLauncher,
									item,
									-200L,
									mCurrentPage, dropPos, -1);

					// add into model
					model.addDockbarItem(item);
					// add into dockbar
					setItemInDockbar(item);
				}
			}
			// Every handled type that was not refused above ends here as a successful drop.
			return true;
		default:
			return false;
		}
	}

	public void onDragEnter(DragSource source, DropTarget lastTarget, int x,
			int y, int xOffset, int yOffset, Object dragInfo) {
	}

	/**
	 * Previews the drop while dragging. Leaving a previewed cell restores its icon and resets the
	 * source: the add icon for a dock bar source, hidden for a desktop source. Entering an
	 * occupied cell shows a swap: the source shows the target's icon (and title and visibility for
	 * the desktop) and the target shows the add icon. An app or action over a folder only redraws
	 * the folder, since it would go inside.
	 */
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		int pos = findItemDropPos(x - xOffset, y - yOffset);
		IIconTextView targetView = getCellView(mCurrentPage, pos);
		ItemInfo targetInfo = (ItemInfo) targetView.getTag();

		// The protected all-apps cell is treated as empty so hovering over it never starts a swap
		// preview.
		if (pos == 2 && mCurrentPage == 0 && targetInfo instanceof ActionInfo
				&& ((ActionInfo) targetInfo).actionId == 0) {
			targetInfo = null;
		}

		ItemInfo item = mOriginalInfo;

		// Runs only when the pointer has moved off the cell previewed on the last call.
		if (mLastTargetInfo != null && mLastTargetInfo != targetInfo) { // out
			ItemInfo tempInfo = mLastTargetInfo;
			IIconTextView tempView = mLastTargetView;
			if (tempInfo instanceof UserFolderInfo)
				tempView.setIconDrawable(((UserFolderInfo) tempInfo).getIcon());
			else
				tempView.setIconDrawable(tempInfo.getIcon());
			// The source is reset only when the drag came from the desktop or the dock bar, the
			// containers onDragStart records a view for.
			if (mOriginalInfo != null && mOriginalView != null) {
				if (item.container == -200L) {
					mOriginalView.setIconDrawable(mAddDrawable);
				} else if (item.container == -100L) {
					mOriginalView.setVisibility(View.INVISIBLE);
				}
			}
			mLastTargetInfo = null;
			mLastTargetView = null;
		}

		if (targetInfo != null) { // in
			// Skips the preview while still over the same cell, or when hovering over the dragged
			// item's own cell.
			if (targetInfo != mLastTargetInfo && item != targetInfo) {
				if (targetInfo instanceof UserFolderInfo) { // app to folders
					if (item instanceof UserFolderInfo) {
						IIconTextView originalView = mOriginalView;
						if (item.container == -100L) {
							originalView.setVisibility(View.VISIBLE);
							originalView.setText(targetInfo.getTitle());
							originalView
									.setIconDrawable(((UserFolderInfo) targetInfo)
											.getIcon());
						} else if (item.container == -200L) {
							originalView
									.setIconDrawable(((UserFolderInfo) targetInfo)
											.getIcon());
						}
						// A folder dragged onto a folder previews a swap, so the target cell shows
						// the add icon as if emptied.
						targetView.setIconDrawable(mAddDrawable);
					} else {
						targetView.setIconDrawable(((UserFolderInfo) targetInfo)
								.getIcon());
					}
				} else {
					if (item.container == -100L) {
						IIconTextView originalView = mOriginalView;
						originalView.setVisibility(View.VISIBLE);
						originalView.setIconDrawable(targetInfo.getIcon());
						originalView.setText(targetInfo.getTitle());
					} else if (item.container == -200L) {
						IIconTextView originalView = mOriginalView;
						originalView.setIconDrawable(targetInfo.getIcon());
					}
					 // The target shows as emptied because the dragged item would take its place.
					 targetView.setIconDrawable(mAddDrawable);
				}
				// Remembered so the next call can tell when the pointer leaves this cell and undo
				// the preview.
				mLastTargetInfo = targetInfo;
				mLastTargetView = targetView;
			}
		} else {
			// An empty cell needs no restoring later, so nothing is remembered.
			mLastTargetInfo = null;
			mLastTargetView = null;
		}
	}

	/**
	 * Undoes both previews when the drag leaves the dock bar; the dragged item's data is not
	 * touched.
	 */
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo, DropTarget target) {
		releaseTargetView();
		releaseDragView();
		mLastTargetInfo = null; // out
		mLastTargetView = null;
	}

	/**
	 * A desktop source gets its title and icon back but stays invisible; a dock bar source shows
	 * the add icon because the item has left its cell.
	 */
	private void releaseDragView() {
		if (mOriginalInfo != null) {
			ItemInfo item = mOriginalInfo;
			IIconTextView iconTV = mOriginalView;
			if (item.container == -100L) {
				iconTV.setText(item.getTitle());
				if (item instanceof UserFolderInfo) {
					iconTV.setIconDrawable(((UserFolderInfo) item).getIcon());
				} else {
					Drawable icon = item.getIcon();
					iconTV.setIconDrawable(icon);
				}
				iconTV.setVisibility(View.INVISIBLE);
			} else if (item.container == -200L) {
				iconTV.setIconDrawable(mAddDrawable);
			}
		}
	}

	/**
	 * Restores the hovered cell's own icon; callers clear mLastTargetInfo and mLastTargetView
	 * afterwards.
	 */
	private void releaseTargetView() {
		if (mLastTargetInfo != null) {
			ItemInfo info = mLastTargetInfo;
			IIconTextView iconTV = mLastTargetView;
			if (info instanceof UserFolderInfo) {
				iconTV.setIconDrawable(((UserFolderInfo) info).getIcon());
			} else {
				iconTV.setIconDrawable(info.getIcon());
			}
		}
	}

	public void onDragStart(View v, DragSource source, Object info,
			int dragAction) {
		// Recorded for every drag; the view is kept only for desktop or dock bar sources that are
		// icon views, otherwise it stays as onDragEnd left it.
		mOriginalInfo = (ItemInfo) info;
		if ((mOriginalInfo.container == -100L || mOriginalInfo.container == -200L)
				&& v instanceof IIconTextView)
			mOriginalView = (IIconTextView) v;
	}

	public void onDragEnd() {
		// Clears all drag tracking so the next drag starts with no source or hovered cell.
		mOriginalInfo = null;
		mOriginalView = null;
		mLastTargetInfo = null;
		mLastTargetView = null;
	}

	/**
	 * Writes the item to the database at the given page and cell with the dock bar container, adds
	 * it to the model, then draws it. An out-of-range page is still written and added but not
	 * drawn, because setItemInDockbar ignores it.
	 */
	public void addItemInDockbar(ItemInfo item, int screen, int index) {
		LauncherModel.addItemToDesktopDatabase(mLauncher, item,
				-200L, screen, index, 0,
				false);
		Launcher.getModel().addDockbarItem(item);
		setItemInDockbar(item);
	}

	public void setItemInDockbar(ItemInfo item) {
		// The target cell comes from the item's screen and cellX; cellX must be below mNumCells
		// because getCellView does not check it.
		int screen = item.screen;
		if (screen < 0 || screen > mNumPage - 1)
			return;
		int x = item.cellX;
		IIconTextView iconTV = getCellView(screen, x);
		iconTV.setInEdit(mInEdit);
		// Filled cells send clicks to the launcher; empty cells send them to this view, which
		// opens the add dialog.
		iconTV.setOnClickListener(mLauncher);

		switch (item.itemType) {
		case 0:
		case 1:
			iconTV.setIconDrawable(item.getIcon());
			break;
		case 2:
			UserFolderInfo info = (UserFolderInfo) item;
			// A folder's icon is rebuilt from its current contents rather than taken as stored.
			iconTV.setIconDrawable(info.updateIcon());
			break;
		case 3:
			iconTV.setIconDrawable(item.getIcon());
			break;
		case 5:
			ActionInfo actionInfo = (ActionInfo) item;
			iconTV.setIconDrawable(item.getIcon());
			// The placeholder action (actionId -1) ignores clicks and never shows an edit badge.
			if (actionInfo.actionId == -1) {
				((View) iconTV).setClickable(false);
				iconTV.setInEdit(false);
			}
			break;

		}
		// The tag is what every other method reads as the cell's content.
		iconTV.setTag(item);
		((View) iconTV).invalidate();
	}

	private IIconTextView getCellView(int screen, int x) {
		// Pages are the direct children and cells the children of each page; both indexes are
		// unchecked.
		return ((IIconTextView) ((ViewGroup) getChildAt(screen)).getChildAt(x));
	}

	public void releaseCellViews() {
		// Empties every cell on every page; the database and model are not touched.
		for (int i = 0, count = getChildCount(); i < count; i++) {
			for (int j = 0; j < mNumCells; j++) {
				releaseCellView(i, j);
			}
		}
	}

	public void releaseCellView(int screen, int x) {
		// Resets a cell to the empty state: no tag, add icon, no edit badge, and clicks routed to
		// the add dialog.
		IIconTextView iconTV = getCellView(screen, x);
		iconTV.setTag(null);
		iconTV.setIconDrawable(mAddDrawable);
		iconTV.setInEdit(false);
		iconTV.setOnClickListener(this);
	}

	public void old_addItemInDockBar(ItemInfo item) {
		// Builds a new view through the launcher's factories and appends it as a direct child;
		// items from container -1 are first copied into a new info object. Type 4 and unknown
		// types show a toast and add nothing.
		View shortcut;
		switch (item.itemType) {
		case 0:
		case 1:
			if (item.container == -1L) {
				// make a copy
				item = new ApplicationInfo((ApplicationInfo) item);
			}
			shortcut = mLauncher.createDockbarShortcut(R.layout.item_dockbar,
					this, (ApplicationInfo) item);
			break;
		case 2:
			shortcut = mLauncher.createDockbarFolder(this,
					(UserFolderInfo) item);
			break;
		case 3:
			shortcut = mLauncher.createDockbarLiveFolder(
					R.layout.item_dockbar, this, (LiveFolderInfo) item);
			break;
		case 4:
			Toast t = Toast.makeText(getContext(),
					"Widgets not supported... sorry :-)", Toast.LENGTH_SHORT);
			t.show();
			return;
		case 5:
			if (item.container == -1L) {
				// make a copy
				item = new ActionInfo((ActionInfo) item);
			}
			shortcut = mLauncher.createDockbarActionView((ActionInfo) item,
					this);
			break;
		default:
			Toast t2 = Toast
					.makeText(getContext(),
							"Unknown item. We can't add unknown item types :-)",
							Toast.LENGTH_SHORT);
			t2.show();
			return;
		}
		shortcut.setLongClickable(true);
		shortcut.setOnLongClickListener(this);
		addView(shortcut);
		invalidate();
	}

	// override

	public boolean onLongClick(View v) {
		// The edit lock is checked before anything else, so a locked screen shows a notice and
		// consumes the long press.
		if (mLauncher.isEditLocked()) {
			Utilities.showNotification(mLauncher,
					mLauncher.getString(R.string.screen_lock));
			return true;
		}
		// Outside touch mode the long press is not handled.
		if (!v.isInTouchMode()) {
			return false;
		}
		ItemInfo info = (ItemInfo) v.getTag();

		// Long-pressing the placeholder opens the add dialog instead of dragging, and records
		// which cell of the page to fill.
		if (info instanceof ActionInfo
				&& ((ActionInfo) info).actionId == -1) {
			mLauncher.showDockbarAddDialog(true);
			mAddIndex = ((ViewGroup) v.getParent()).indexOfChild(v);
			return true;
		}

		// The all-apps action in cell 2 of page 0 cannot be dragged.
		if (info instanceof ActionInfo
				&& ((ActionInfo) info).actionId == 0) {
			if (((ViewGroup) v.getParent()).indexOfChild(v) == 2
					&& mCurrentPage == 0) {
				return false;
			}
		}

		// An occupied cell starts a drag and shows the add icon at once; its tag stays until
		// onDropCompleted decides whether to empty or redraw it. An empty cell falls through to a
		// click, which opens the add dialog.
		if (info != null) {
			mTagPopup = v.getTag(R.id.TAG_PREVIEW);

			mDragger.startDrag(v, this, info, 1);
			((IIconTextView) v).setIconDrawable(mAddDrawable);
			mDragView = v;
			mLauncher.isInEdit();
		} else {
			v.performClick();
		}
		return true;
	}

	// view

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Pages get the full width and an exact height without vertical padding. Cell size
		// follows: horizontal, width 480, mPadding 20, five cells gives (480 - 40) / 5 = 88 pixels
		// wide and the full height tall.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = super.getChildCount();
		// The pages get the full width and the height without padding

		int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightPadding = getPaddingTop() + getPaddingBottom();
		int heightSpecSize = contentHeight - heightPadding;
		int heightSpecMode = MeasureSpec.EXACTLY;
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				heightSpecSize, heightSpecMode);
		for (int i = 0; i < count; i++) {
			super.getChildAt(i).measure(widthMeasureSpec, childHeightMeasureSpec);
		}
		mPageWidth = getMeasuredWidth();
		mPageHeight = getMeasuredHeight();
		mCellWidth = mOrientation == HORIZONTAL ? (mPageWidth - mPadding * 2)
				/ mNumCells : mPageWidth;
		mCellHeight = mOrientation == HORIZONTAL ? mPageHeight
				: (mPageHeight - mPadding * 2) / mNumCells;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Horizontal pages are placed side by side, one measured width apart, so a width of 480
		// puts pages at 0, 480 and 960 and scrollX 480 shows page 1.
		if (mNumPageChanged) {
			int screenPadding = mOrientation == HORIZONTAL ? getPaddingLeft()
					: getPaddingTop();
			int screenRPadding = mOrientation == HORIZONTAL ? getPaddingRight()
					: getPaddingBottom();
			if (mOrientation == HORIZONTAL) {
				// Half the slack between each cell's share and the cell width. Example: width 480,
				// no side padding, five cells, mCellWidth 88 gives (96 - 88) / 2 = 4.
				mCellPadding = (int) (((mPageWidth - screenPadding - screenRPadding) / (float) mNumCells - mCellWidth) / 2);

				final int pageCount = getChildCount();
				final int widthHorizontal = mPageWidth;
				final int heightHorizontal = getMeasuredHeight();

				final int pageOffset = widthHorizontal;
				int offsetX = 0;
				for (int i = 0; i < pageCount; ++i) {
					LineLayout page = (LineLayout) getChildAt(i);
					page.layout(offsetX, 0, offsetX + pageOffset,
							heightHorizontal);
					offsetX += pageOffset;
				}
			} else {
				// Vertical layout stacks cells down each page, each with mCellPadding above and
				// below it, and centers them across the width.
				mCellPadding = (int) (((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / (float) mNumCells - mCellHeight) / 2);

				final int childCount = mNumPage;
				final int numCells = mNumCells;
				final int cellWidth = mCellWidth;
				final int cellHeight = mCellHeight;
				final int width = getMeasuredHeight();
				final int cellPadding = mCellPadding;
				// center the cells horizontally
				final int leftPadding = (getMeasuredWidth() - cellWidth) / 2;

				int offsetY;
				for (int j = 0; j < childCount; j++) {
					offsetY = j * width + getPaddingLeft();
					for (int i = 0; i < numCells; i++) {
						offsetY += cellPadding;
						View child = getChildAt(j * numCells + i);
						child.layout(leftPadding, offsetY, leftPadding
								+ cellWidth, offsetY + cellHeight);
						offsetY += cellHeight + cellPadding;
					}
				}
			}
			// Cleared so later layout passes, such as those after a child redraws, do not move the
			// pages again.
			mNumPageChanged = false;
		}
	}

	private View obtainView(ViewGroup parent) {
		// Each cell sends long clicks, clicks and delete clicks back to this view.
		IIconTextView child = (IIconTextView) LayoutInflater.from(getContext())
				.inflate(R.layout.item_dockbar, parent, false);
		child.setOnLongClickListener(this);
		child.setOnClickListener(this);
		child.setOnDeleteClickListener(this);
		return (View) child;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * Motion input is intercepted only while the pages are being
		 * scrolled.
		 */
		final int action = ev.getAction();
		// Once scrolling has begun every move is taken from the cells without further checks.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch landing while a snap animation runs is intercepted so the moving pages can
			// be caught.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);

			final int touchSlop = mTouchSlop;
			// Only movement past the slop along the bar's own orientation starts scrolling; a
			// cross movement only updates the last position.
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;

			if (xMoved || yMoved) {
				if (xMoved && mOrientation == HORIZONTAL) {
					mTouchState = TOUCH_STATE_SCROLLING;
					Logger.d(TAG, "in_move_HORIZONTAL");
				} else if (yMoved && mOrientation == VERTICAL) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}

				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Lifting or cancelling returns the cells to normal touch handling.
			mTouchState = TOUCH_STATE_REST;
			Logger.d(TAG, "in_up");
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Every event is also fed to the fling helper, which may call OnFling to choose the next
		// page.
		mFlingGesture.ForwardTouchEvent(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a running snap stops it where it is and leaves the touch state
			// unchanged.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				break;
			}
			mTouchState = TOUCH_STATE_DOWN;
			mLastMotionX = x;
			mLastMotionY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX, deltaY;
				if (mOrientation == HORIZONTAL) {
					// The delta is last minus current, so a finger moving left gives a positive
					// value and scrolls toward later pages.
					deltaX = (int) (mLastMotionX - x);
					deltaY = 0;
				} else {
					deltaX = 0;
					deltaY = (int) (mLastMotionY - y);
				}
				// Inside this branch the state is already scrolling, so the slop test does not
				// limit anything.
				if (Math.abs(deltaX) > mTouchSlop
						|| mTouchState == TOUCH_STATE_SCROLLING) {
					mTouchState = TOUCH_STATE_SCROLLING;
					mLastMotionX = x;
					mLastMotionY = y;
					if (mOrientation == HORIZONTAL) {
						scrollBy(deltaX, 0);
					} else {
						scrollBy(0, deltaY);
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// Lifting only ends the scroll and does no snapping itself.
			mTouchState = TOUCH_STATE_REST;
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;

		}
		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}

	public void OnFling(int Direction) {
		// Which direction codes mean back and forward depends on orientation; any other code snaps
		// to the nearest page.
		int flingLeft = mOrientation == HORIZONTAL ? 1 : 4;
		int flingRight = mOrientation == HORIZONTAL ? 2 : 3;

		if (Direction == flingLeft) {
			snapToPage(mCurrentPage - 1);
		} else if (Direction == flingRight) {
			snapToPage(mCurrentPage + 1);
		} else {
			snapScroll();
		}

	}

	private void snapToPage(int whichPage) {
		// Without looping the target is clamped to the valid pages; with looping it may be -1 or
		// mNumPage, animating past the end before computeScroll jumps to the other end.
		if (!mLoop) {
			if (whichPage < 0) {
				whichPage = 0;
			} else if (whichPage > mNumPage - 1) {
				whichPage = mNumPage - 1;
			}
		}

		int actualScroll = mOrientation == HORIZONTAL ? getScrollX()
				: getScrollY();
		int pageOffset = mOrientation == HORIZONTAL ? mPageWidth : mPageHeight;
		// Example: page width 480, scrollX 500, target page 2 gives 960 - 500 = 460 pixels over
		// 600 ms.
		final int newX = whichPage * pageOffset;
		final int delta = newX - actualScroll;
		if (mOrientation == HORIZONTAL)
			mScroller.startScroll(actualScroll, 0, delta, 0, mScrollingSpeed);
		else
			mScroller.startScroll(0, actualScroll, 0, delta, mScrollingSpeed);
		mCurrentPage = whichPage;
		mNextPage = whichPage;
		invalidate();
	}

	// snaps to the nearest page, moving on once 30% of a page is scrolled
	private void snapScroll() {
		// Moves one page only when the drag covered more than 30% of a page, clamped to the real
		// pages even when looping. Example: width 480, page 1 starts at 480; scroll 650 gives 170
		// > 144, so page 2 and a 310 pixel scroll; scroll 600 gives 120, so it returns to page 1
		// with -120.
		int actualScroll = mOrientation == HORIZONTAL ? getScrollX()
				: getScrollY();
		int pageOffset = mOrientation == HORIZONTAL ? mPageWidth : mPageHeight;
		int sPage = mCurrentPage * pageOffset;
		int ePage = mCurrentPage;
		int path = actualScroll - sPage;

		if (Math.abs(path) > pageOffset * 0.3) {
			if (path > 0) {
				ePage = Math.min(mCurrentPage + 1, mNumPage - 1);
			} else {
				ePage = Math.max(mCurrentPage - 1, 0);
			}
		}
		path = ePage * pageOffset;
		path = path - actualScroll;

		if (mOrientation == HORIZONTAL)
			mScroller
					.startScroll(actualScroll, 0, path, 0, mScrollingSpeed - 0);
		else
			mScroller
					.startScroll(0, actualScroll, 0, path, mScrollingSpeed - 0);
		mCurrentPage = ePage;
		mNextPage = ePage;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the animation runs the view follows the scroller and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextPage != INVALID_SCREEN) {
			// After a looped snap ends past either end, the view jumps without animation to the
			// real page with the same content.
			if (mLoop) {
				if (mNextPage == -1) {
					jumpToPage(mNumPage - 1);
				} else if (mNextPage == mNumPage) {
					jumpToPage(0);
				}
			}
			// Clearing it lets dispatchDraw go back to drawing only the current page.
			mNextPage = INVALID_SCREEN;
		}
	}

	private void jumpToPage(int whichPage) {
		// Moves along x only and at once; mNextPage is left for computeScroll to clear.
		scrollTo(mPageWidth * whichPage, 0);
		mCurrentPage = whichPage;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only the current page is drawn unless a finger is scrolling or a snap started by
		// snapToPage or snapScroll is still pending.
		boolean fastDraw = mTouchState != TOUCH_STATE_SCROLLING
				&& mNextPage == INVALID_SCREEN;
		// If we are not scrolling or flinging, draw only the current screen
		if (getChildCount() != 0) {
			if (fastDraw) {
				drawChild(canvas, getChildAt(mCurrentPage), getDrawingTime());
			} else {
				final long drawingTime = getDrawingTime();

				final int width = getWidth();
				// f is the scroll position in page widths. Example: width 480, scrollX 720 gives
				// 1.5, so pages 1 and 2 are drawn; with looping the right page wraps modulo the
				// page count.
				final float f = (float) getScrollX() / width;
				final boolean endlessScrolling = mLoop;

				int leftScreen = 0;
				int rightScreen = 0;

				final int cc = getChildCount();
				boolean endlessScrollingRight = false;

				// Scrolled before page 0 with looping: the last page is drawn shifted left by the
				// full strip width so it appears just before page 0.
				if (f < 0 && endlessScrolling) {
					leftScreen = cc - 1;
				} else {
					leftScreen = Math.min((int) f, cc - 1);
					rightScreen = leftScreen + 1;
					if (endlessScrolling) {
						rightScreen = rightScreen % cc;
						endlessScrollingRight = true;
					}
				}

				if (isScreenValid(leftScreen)) {

					if (rightScreen == 0 && !endlessScrollingRight) {
						int offset = cc * width;
						canvas.translate(-offset, 0);
						drawChild(canvas, getChildAt(leftScreen), drawingTime);
						canvas.translate(offset, 0);
					} else {

						drawChild(canvas, getChildAt(leftScreen), drawingTime);
					}
				}

				// When f is exactly a page index only that page is visible, so the right page is
				// skipped.
				if (f != leftScreen && isScreenValid(rightScreen)) {
					// Scrolled past the last page with looping: page 0 is drawn shifted right by
					// the strip width so it appears after the last page.
					if (endlessScrolling && rightScreen == 0
							&& endlessScrollingRight) {
						int offset = cc * width;
						canvas.translate(offset, 0);
						drawChild(canvas, getChildAt(rightScreen), drawingTime);
						canvas.translate(-offset, 0);
					} else {

						drawChild(canvas, getChildAt(rightScreen), drawingTime);
					}
				}
			}
		}
	}

	private boolean isScreenValid(int screen) {
		return (screen >= 0 && screen < getChildCount());
	}

	public void reloadIcons() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final ViewGroup page = (ViewGroup) getChildAt(i);
			for (int j = 0, cells = page.getChildCount(); j < cells; j++) {
				final View cell = page.getChildAt(j);
				final ItemInfo itemInfo = (ItemInfo) cell.getTag();
				// Only type 0 cells are refreshed; they are read as ApplicationInfo and their icon
				// rebuilt.
				if (itemInfo != null && itemInfo.itemType == 0) {
					ApplicationInfo info = (ApplicationInfo) itemInfo;
					info.updateIcon();
					((IIconTextView) cell).setIconDrawable(info.getIcon());
				}
			}
		}
	}

	public void onDropCompleted(View target, boolean success) {
		// A drop onto another target empties the source cell: the add icon is already showing, so
		// only the listener, badge and tag are reset. A drop back onto the dock bar leaves the
		// cells as onDrop set them.
		if (success) {
			if (target != this) {
				if (mDragView != null) {
					mDragView.setOnClickListener(this);
					((IDeleteView) mDragView).setInEdit(false);
					mDragView.setTag(null);
					mDragView = null;
				}
			}
		} else {
			if (mDragView != null) {
				// A failed drop redraws the source from its tag, which still holds the item
				// because the long press changed only its icon.
				setItemInDockbar((ItemInfo) mDragView.getTag());
			}
			mDragView = null;
		}
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	/**
	 * Redraws each cell holding a type 0 or 1 ApplicationInfo with a main-action intent whose
	 * component belongs to the package. Every ApplicationInfo tag must have a non-null intent,
	 * since getComponent is called on it.
	 */
	public void updateCounters(String packageName, int count, int color) {
		int N = getChildCount();
		for (int p = 0; p < N; p++) {
			final ViewGroup page = (ViewGroup) getChildAt(p);
			for (int c = 0, cells = page.getChildCount(); c < cells; c++) {
				final View infoView = page.getChildAt(c);
				final Object tag = infoView.getTag();
				if (tag instanceof ApplicationInfo) {
					ApplicationInfo info = (ApplicationInfo) tag;
					final Intent intent = info.intent;
					final ComponentName name = intent.getComponent();
					if ((info.itemType == 0 || info.itemType == 1)
							&& Intent.ACTION_MAIN.equals(intent.getAction())
							&& name != null && packageName.equals(name
							.getPackageName())) {
						infoView.invalidate();
					}
				}
			}
		}
	}

	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		// The touch area reaches 50 pixels below the bar's bounds.
		outRect.bottom += 50; // increase the touch area of the dockbar
	}

	public void addItems() {
	}

	public void setAddDrawable(Drawable drawable) {
		mAddDrawable = drawable;
	}

	public void updateUiWithTheme() {
		// Reloads the themed background and add icon, then repaints empty cells with the new icon.
		setBackgroundDrawable(LauncherDrawableHelper
				.getBgDrawable("bg_dockbar"));
		setAddDrawable(LauncherDrawableHelper.getIcDrawable("dockbar_add"));
		updateAdds();
	}

	private void updateAdds() {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			ViewGroup page = (ViewGroup) getChildAt(i);
			int count2 = page.getChildCount();
			for (int j = 0; j < count2; ++j) {
				IIconTextView itemView = ((IIconTextView) page.getChildAt(j));
				Object tag = itemView.getTag();
				// Only empty cells show the add icon, so cells holding items keep theirs.
				if (tag == null)
					itemView.setIconDrawable(mAddDrawable);
			}
		}
	}

	public void setInEdit(boolean edit) {
		// Stored so setItemInDockbar applies the same mode to cells filled later.
		mInEdit = edit;
		final int count1 = mNumPage;
		for (int i = 0; i < count1; ++i) {
			ViewGroup page = (ViewGroup) getChildAt(i);
			int count2 = page.getChildCount();
			for (int j = 0; j < count2; ++j) {
				IIconTextView itemView = ((IIconTextView) page.getChildAt(j));
				Object tag = itemView.getTag();
				// Empty cells, the placeholder action and the all-apps action in cell 2 of page 0
				// never show an edit badge.
				if (tag != null
						&& !(tag instanceof ActionInfo && ((ActionInfo) tag).actionId == -1)
						&& !(tag instanceof ActionInfo
								&& ((ActionInfo) tag).actionId == 0 && i == 0 && j == 2)) {
					itemView.setInEdit(edit);
				}
			}
		}
	}

	/**
	 * delete features related
	 * 
	 */

	@Override
	public void onDeleteClick(View view) {
		// Folders go through a confirmation step; every other item is deleted at once.
		ItemInfo item = (ItemInfo) view.getTag();
		if (item instanceof UserFolderInfo) {
			confirmDeleteUserFolder((IIconTextView) view,
					(UserFolderInfo) item);
		} else {
			deleteItem((IIconTextView) view, item);
		}
	}

	private void confirmDeleteUserFolder(final IIconTextView view,
			final UserFolderInfo folderInfo) {
		// An empty folder is deleted without asking; otherwise deletion happens only if the
		// positive button is pressed, and cancel leaves it untouched.
		if (folderInfo.contents.isEmpty()) {
			deleteItem(view, folderInfo);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mLauncher);
			dialog.setTitle(R.string.affirm);
			dialog.setMessage(R.string.not_null_folder);
			dialog.setPositiveButton(R.string.sure_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteItem(view, folderInfo);
						}
					});
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
		}
	}

	public void deleteItem(int screen, int cellX) {
		// Does nothing when the cell is already empty.
		IIconTextView iconTV = getCellView(screen, cellX);
		ItemInfo item = (ItemInfo) iconTV.getTag();
		if (item != null) {
			deleteItem(iconTV, item);
		}
	}

	public void deleteItem(IIconTextView iconTV, ItemInfo item) {
		// Resets the cell to the empty state first, then removes the item's database row, through
		// the folder-specific call for folders.
		iconTV.setTag(null);
		iconTV.setIconDrawable(mAddDrawable);
		iconTV.setInEdit(false);
		iconTV.setOnClickListener(this);
		if (item instanceof UserFolderInfo) {
			LauncherModel.deleteUserFolderFromDatabase(mLauncher,
					(UserFolderInfo) item);
		} else {
			LauncherModel.deleteItemFromDatabase(mLauncher, item);
		}
	}

	/**
	 * add features related
	 * 
	 */
	private int mAddIndex;

	public void onClick(View v) {
		// Records the clicked cell's index within its page; the page used later is whatever
		// mCurrentPage is when the dialog answer arrives.
		mLauncher.showDockbarAddDialog(false);
		mAddIndex = ((ViewGroup) v.getParent()).indexOfChild(v);
	}

	public void setItemFromAddDialog(int which) {
		// Choice 4 restores page 0's default item for the cell (dialer, contacts, all apps,
		// messages, browser by cell index) or empties the cell on other pages; 2 adds a new
		// folder, 3 an action with actionId 0, and 5 a placeholder. Other choices do nothing here.
		// If a URI fails to parse, the stack trace is printed and the item is still added without
		// an intent.
		switch (which) {
		case 4:
			if (mCurrentPage == 0) {
				// restore the default item of this cell
				ApplicationInfo item = new ApplicationInfo();
				switch (mAddIndex) {
				case 0:
					try {
						Intent intent = Intent
								.parseUri(
										"#Intent;action=android.intent.action.DIAL;launchFlags=0x10100000;end",
										0);
						item.intent = intent;
						item.isShortcut = true;
						item.iconName = "app_dialer";
						item.icon = LauncherDrawableHelper
								.getIcDrawable(item.iconName);
						item.title = mLauncher.getString(R.string.app_dialer);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					addItemInDockbar(item, mCurrentPage, mAddIndex);
					break;
				case 1:
					try {
						Intent intent = Intent
								.parseUri(
										"content://com.android.contacts/contacts#Intent;action=android.intent.action.VIEW;launchFlags=0x10100000;end",
										0);
						item.intent = intent;
						item.isShortcut = true;
						item.iconName = "app_contacts";
						item.icon = LauncherDrawableHelper
								.getIcDrawable(item.iconName);
						item.title = mLauncher.getString(R.string.app_contacts);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					addItemInDockbar(item, mCurrentPage, mAddIndex);
					break;
				case 2:
					ActionInfo actionInfo = new ActionInfo();
					actionInfo.actionId = 0;
					actionInfo.title = mLauncher.getString(R.string.all_apps);
					addItemInDockbar(actionInfo, mCurrentPage, mAddIndex);
					break;
				case 3:
					try {
						Intent intent = Intent
								.parseUri(
										"#Intent;action=android.intent.action.MAIN;type=vnd.android-dir/mms-sms;launchFlags=0x10100000;end",
										0);
						item.intent = intent;
						item.isShortcut = true;
						item.iconName = "app_mms";
						item.icon = LauncherDrawableHelper
								.getIcDrawable(item.iconName);
						item.title = mLauncher.getString(R.string.app_sms);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					addItemInDockbar(item, mCurrentPage, mAddIndex);
					break;
				case 4:
					try {
						Intent intent = Intent
								.parseUri(
										"#Intent;component=com.jalvaza.launcher/jongin.jalvaza.dh.dhActivity;launchFlags=0x10100000;end",
										0);
						item.intent = intent;
						item.isShortcut = true;
						item.iconName = "app_browser";
						item.icon = LauncherDrawableHelper
								.getIcDrawable(item.iconName);
						item.title = mLauncher.getString(R.string.app_browser);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					addItemInDockbar(item, mCurrentPage, mAddIndex);
					break;
				}
			} else {
				deleteItem(mCurrentPage, mAddIndex);
			}
			break;
		case 2:
			UserFolderInfo folderInfo = new UserFolderInfo();
			folderInfo.title = mLauncher.getString(R.string.folder_txt);
			addItemInDockbar(folderInfo, mCurrentPage, mAddIndex);
			break;
		case 3:
			ActionInfo actionInfo = new ActionInfo();
			actionInfo.actionId = 0;
			actionInfo.title = mLauncher.getString(R.string.function_table);
			actionInfo.updateIcon();
			addItemInDockbar(actionInfo, mCurrentPage, mAddIndex);
			break;
		case 5:
			ActionInfo removeActionInfo = new ActionInfo();
			removeActionInfo.actionId = -1;
			addItemInDockbar(removeActionInfo, mCurrentPage, mAddIndex);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; other request codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 26:
				// Request 26 fills the recorded cell with an application built from the returned
				// intent.
				ApplicationInfo info = Launcher.infoFromApplicationIntent(
						mLauncher, data);
				addItemInDockbar(info, mCurrentPage, mAddIndex);
				break;
			case 27:
				// Request 27 is passed on with 28 as the next request code, whose result the case
				// below handles.
				processShortcut(data, 6, 28);
				break;
			case 28:
				ApplicationInfo factoryInfo = Launcher
						.infoFromShortcutIntent(mLauncher, data);
				addItemInDockbar(factoryInfo, mCurrentPage, mAddIndex);
				break;
			}
		}
	}

	void processShortcut(Intent intent, int requestCodeApplication,
			int requestCodeShortcut) {
		String name = intent
				.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// One particular shortcut name opens the action list instead; any other result launches
		// the returned intent for a shortcut result.
		if ("宝软快捷方式".equals(name)) {
			showAddActions();
		} else {
			mLauncher
					.startActivityForResult(intent, requestCodeShortcut);
		}
	}

	private void showAddActions() {
		// The chosen entry's copy() is refreshed and added to the recorded cell on the current
		// page.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.group_action);
		final ListAdapter adapter = ActionList.getInstance()
				.getSelectActionAdapter();
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				ActionInfo info = ((ActionInfo) adapter.getItem(arg1)).copy();
				info.updateIcon();
				addItemInDockbar(info, mCurrentPage, mAddIndex);
			}
		});
		builder.show();
	}

	public void setLoop(boolean value) {
		// Unlike the constructor, this does not check the page count; isLoop adds that check when
		// read.
		mLoop = value;
	}

	public boolean isDefaultScreenShowing() {
		// Page 0 is treated as the default page.
		return mCurrentPage == 0;
	}

	public void moveToDefaultScreen() {
		// Animates rather than jumps, so the change goes through the same snap path as a fling.
		snapToPage(0);
	}
}

package com.jalvaza.launcher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.animation.BaseAnimation;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

/**
 * The home screens: a row of CellLayouts scrolled sideways, one screen wide each. While a page
 * moves, the transition effect chosen in the settings draws the screens.
 */
public class Workspace extends ViewGroup implements DropTarget, DragSource, EffectsLayout,
		UserFolder.AnchorSpace, View.OnLongClickListener, OnDeleteClickListener {

	/** Desktop and drawer label settings, read by the icon views. */
	public static int deskTextColor = 0xffffffff;
	public static int deskTextBgColor = 0x66000000;
	public static float deskTextSize = 12;
	public static int drawerTextColor = 0xffffffff;
	public static float drawerTextSize = 12;
	/** "mainScreen_set": "2" hides the label bubble, "3" also hides the label. */
	public static String hideAppName = "1";
	/** True shows the drawer labels. */
	public static boolean hideFucName = true;

	private static final int INVALID_SCREEN = -2;
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int EDGE_ZONE = 20;
	private static final int EDGE_DELAY = 600;

	private int mDefaultScreen;
	private int mCurrentScreen;
	private int mNextScreen = INVALID_SCREEN;
	private boolean mFirstLayout = true;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;
	private final int mTouchSlop;
	private final int mMaximumVelocity;

	private final ScrollLayout mScrollLayout;

	private Launcher mLauncher;
	private PreviewPager mIndicator;
	private DragController mDragger;
	private View mDragView;
	private boolean mInEdit;

	private int mEdgeDirection;
	private final Runnable mEdgeScroll = new Runnable() {
		public void run() {
			snapToScreen(mCurrentScreen + mEdgeDirection);
			mEdgeDirection = 0;
		}
	};

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace, defStyle, 0);
		mDefaultScreen = a.getInt(R.styleable.Workspace_defaultScreen, 0);
		a.recycle();
		mDefaultScreen = AlmostNexusSettingsHelper.getDefaultScreen(context);
		mCurrentScreen = mDefaultScreen;

		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setHapticFeedbackEnabled(false);

		mScrollLayout = new ScrollLayout(this);
		setEffect(AlmostNexusSettingsHelper.getMainScreenEffects(context));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int screens = AlmostNexusSettingsHelper.getDesktopScreens(getContext());
		for (int i = getChildCount(); i < screens; i++) {
			addView(inflateScreen());
		}
		mDefaultScreen = Math.max(0, Math.min(mDefaultScreen, getChildCount() - 1));
		mCurrentScreen = mDefaultScreen;
	}

	private CellLayout inflateScreen() {
		return (CellLayout) LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen,
				this, false);
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	/**
	 * The page indicator that follows the screens.
	 */
	public void setIndicator(PreviewPager indicator) {
		mIndicator = indicator;
		updateIndicator();
	}

	private void updateIndicator() {
		if (mIndicator != null) {
			mIndicator.setTotalItems(getChildCount());
			mIndicator.setCurrentItem(mCurrentScreen);
		}
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	/**
	 * Picks the screen-transition effect (the mainScreen_effects setting).
	 */
	public void setEffect(int effect) {
		mScrollLayout.setFlog(effect);
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public int getDefaultScreen() {
		return mDefaultScreen;
	}

	public void setDefaultScreen(int screen) {
		mDefaultScreen = screen;
	}

	public CellLayout getScreenLayout(int screen) {
		return (CellLayout) getChildAt(screen);
	}

	// screens

	/**
	 * Inserts an empty screen at index screen; the items of the screens after it move along.
	 */
	public void addScreen(int screen) {
		addView(inflateScreen(), screen);
		updateItemScreens();
		if (screen <= mCurrentScreen && getChildCount() > 1) {
			mCurrentScreen++;
			scrollTo(mCurrentScreen * getWidth(), getScrollY());
		}
		AlmostNexusSettingsHelper.setDesktopScreens(getContext(), getChildCount());
	}

	/**
	 * Removes a screen and deletes the items on it.
	 */
	public void removeScreen(int screen) {
		CellLayout layout = getScreenLayout(screen);
		final Context context = getContext();
		for (int i = layout.getChildCount() - 1; i >= 0; i--) {
			View child = layout.getChildAt(i);
			ItemInfo info = (ItemInfo) child.getTag();
			if (info != null) {
				deleteItem(child, info);
			}
		}
		removeView(layout);
		updateItemScreens();
		if (mCurrentScreen >= getChildCount()) {
			mCurrentScreen = getChildCount() - 1;
		} else if (mCurrentScreen > screen) {
			mCurrentScreen--;
		}
		if (mDefaultScreen >= getChildCount()) {
			mDefaultScreen = getChildCount() - 1;
		}
		scrollTo(mCurrentScreen * getWidth(), getScrollY());
		AlmostNexusSettingsHelper.setDesktopScreens(context, getChildCount());
	}

	/**
	 * Moves the screen at oldIndex to newIndex; every item keeps its place on its screen.
	 */
	public void moveScreen(int oldIndex, int newIndex) {
		View screen = getChildAt(oldIndex);
		removeViewInLayout(screen);
		addView(screen, newIndex);
		updateItemScreens();
	}

	/**
	 * Saves the screen index of every item whose screen moved.
	 */
	private void updateItemScreens() {
		updateIndicator();
		final Context context = getContext();
		for (int i = 0, n = getChildCount(); i < n; i++) {
			CellLayout layout = getScreenLayout(i);
			for (int j = 0, m = layout.getChildCount(); j < m; j++) {
				ItemInfo info = (ItemInfo) layout.getChildAt(j).getTag();
				if (info != null && info.screen != i) {
					LauncherModel.moveItemInDesktopDatabase(context, info, -100L, i, info.cellX,
							info.cellY);
				}
			}
		}
	}

	// items

	/**
	 * Makes the view of an item and puts it on its cell of screen.
	 */
	public void addInScreen(int screen, ItemInfo info) {
		if (screen < 0 || screen >= getChildCount()) {
			return;
		}
		View view = mLauncher.createItemView(info, getScreenLayout(screen));
		if (view != null) {
			addInScreen(view, screen, info.cellX, info.cellY, info.spanX, info.spanY);
		}
	}

	public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
		CellLayout group = getScreenLayout(screen);
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, Math.max(1, spanX),
				Math.max(1, spanY));
		child.setOnLongClickListener(this);
		if (child instanceof IDeleteView) {
			((IDeleteView) child).setOnDeleteClickListener(this);
			((IDeleteView) child).setInEdit(mInEdit);
		}
		group.addView(child, lp);
	}

	/**
	 * Takes the item off the desktop: its view, its model entry and its row.
	 */
	public void removeItem(View view, ItemInfo info) {
		deleteItem(view, info);
	}

	private void deleteItem(View view, ItemInfo info) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		Launcher.getModel().removeWorkspaceItem(info);
		if (info instanceof UserFolderInfo) {
			LauncherModel.deleteUserFolderFromDatabase(getContext(), (UserFolderInfo) info);
		} else {
			if (info instanceof LauncherAppWidgetInfo && mLauncher.getAppWidgetHost() != null) {
				mLauncher.getAppWidgetHost().deleteAppWidgetId(((LauncherAppWidgetInfo) info).appWidgetId);
			}
			LauncherModel.deleteItemFromDesktopDatabase(getContext(), info);
		}
	}

	/**
	 * Shows or hides the delete badges of the items.
	 */
	public void setInEdit(boolean inEdit) {
		mInEdit = inEdit;
		for (int i = 0, n = getChildCount(); i < n; i++) {
			ViewGroup layout = (ViewGroup) getChildAt(i);
			for (int j = 0, m = layout.getChildCount(); j < m; j++) {
				View child = layout.getChildAt(j);
				if (child instanceof IDeleteView) {
					((IDeleteView) child).setInEdit(inEdit);
				}
			}
		}
	}

	public void onDeleteClick(final View view) {
		final ItemInfo info = (ItemInfo) view.getTag();
		if (info instanceof UserFolderInfo && !((UserFolderInfo) info).contents.isEmpty()) {
			new AlertDialog.Builder(getContext()).setTitle(R.string.ensure_delete)
					.setMessage(R.string.not_null_folder)
					.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteItem(view, info);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		} else if (info != null) {
			deleteItem(view, info);
		}
	}

	/**
	 * Where an item of spanX by spanY cells would land for the pixel (pixelX, pixelY) of layout.
	 */
	public int[] estimateDropCell(int pixelX, int pixelY, int spanX, int spanY, View ignoreView,
			CellLayout layout, int[] recycle) {
		return layout.findNearestVacantArea(pixelX, pixelY, Math.max(1, spanX),
				Math.max(1, spanY), ignoreView, recycle);
	}

	// drag

	public boolean onLongClick(View v) {
		if (mLauncher.isEditLocked()) {
			Utilities.showNotification(mLauncher, mLauncher.getString(R.string.screen_lock));
			return true;
		}
		if (!v.isInTouchMode() || mDragger == null || !(v.getTag() instanceof ItemInfo)) {
			return false;
		}
		mLauncher.setInEdit(true);
		mDragView = v;
		mDragger.startDrag(v, this, (ItemInfo) v.getTag(), 1);
		v.setVisibility(INVISIBLE);
		return true;
	}

	public void onDropCompleted(View target, boolean success) {
		if (mDragView == null) {
			return;
		}
		if (success && target != this) {
			ViewGroup parent = (ViewGroup) mDragView.getParent();
			if (parent != null) {
				parent.removeView(mDragView);
			}
		}
		mDragView.setVisibility(VISIBLE);
		mDragView = null;
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		if (!(dragInfo instanceof ItemInfo)) {
			return false;
		}
		ItemInfo item = (ItemInfo) dragInfo;
		// Drawer folders stay in the drawer.
		return !(item instanceof UserFolderInfo && item.topContainer == -300L);
	}

	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		removeCallbacks(mEdgeScroll);
		ItemInfo item = (ItemInfo) dragInfo;
		final int screen = mCurrentScreen;
		final CellLayout layout = getScreenLayout(screen);
		final int localX = x + getScrollX() - layout.getLeft();
		final int localY = y + getScrollY() - layout.getTop();
		final View ignore = source == this ? mDragView : null;
		final Context context = getContext();
		final LauncherModel model = Launcher.getModel();

		int[] cell = new int[2];
		layout.pointToCellExact(localX, localY, cell);
		View over = layout.getChildAtCell(cell[0], cell[1]);
		if (over != null && over != ignore && over.getTag() instanceof UserFolderInfo
				&& (item instanceof ApplicationInfo || item instanceof ActionInfo)) {
			UserFolderInfo folder = (UserFolderInfo) over.getTag();
			if (folder.contents.contains(item)) {
				Toast.makeText(context, R.string.contain_app, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (item.topContainer == -300L) {
				item = new ApplicationInfo((ApplicationInfo) item);
				item.id = -1;
			}
			if (item.container == -100L) {
				model.removeWorkspaceItem(item);
				if (ignore != null) {
					((ViewGroup) ignore.getParent()).removeView(ignore);
				}
			} else if (item.container == -200L) {
				model.removeDockbarItem(item);
			}
			LauncherModel.addOrMoveItemInDesktopDatabase(context, item, folder.id, 0, 0, 0);
			folder.add(item);
			((IIconTextView) over).setIconDrawable(folder.updateIcon());
			return true;
		}

		cell = layout.findNearestVacantArea(localX, localY, Math.max(1, item.spanX),
				Math.max(1, item.spanY), ignore, null);
		if (cell == null) {
			Toast.makeText(context, R.string.out_of_space, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (source == this && mDragView != null) {
			CellLayout old = (CellLayout) mDragView.getParent();
			if (old != layout) {
				old.removeView(mDragView);
				addInScreen(mDragView, screen, cell[0], cell[1], item.spanX, item.spanY);
			} else {
				layout.moveChild(mDragView, cell[0], cell[1], Math.max(1, item.spanX),
						Math.max(1, item.spanY));
			}
			LauncherModel.moveItemInDesktopDatabase(context, item, -100L, screen, cell[0], cell[1]);
			return true;
		}

		if (item.topContainer == -300L) {
			// Items from the drawer are copied; the drawer keeps its own.
			if (!(item instanceof ApplicationInfo)) {
				return false;
			}
			item = new ApplicationInfo((ApplicationInfo) item);
			item.id = -1;
			item.container = -1L;
		} else if (item.container == -200L) {
			model.removeDockbarItem(item);
		}
		LauncherModel.addOrMoveItemInDesktopDatabase(context, item, -100L, screen, cell[0], cell[1]);
		model.addWorkspaceItem(item);
		addInScreen(screen, item);
		return true;
	}

	public void onDragEnter(DragSource source, DropTarget lastTarget, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	/**
	 * Near the left or right edge the workspace turns to the next screen after a short hover.
	 */
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		int direction = 0;
		if (x < EDGE_ZONE && mCurrentScreen > 0) {
			direction = -1;
		} else if (x > getWidth() - EDGE_ZONE && mCurrentScreen < getChildCount() - 1) {
			direction = 1;
		}
		if (direction != mEdgeDirection) {
			removeCallbacks(mEdgeScroll);
			mEdgeDirection = direction;
			if (direction != 0) {
				postDelayed(mEdgeScroll, EDGE_DELAY);
			}
		}
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo, DropTarget nextTarget) {
		removeCallbacks(mEdgeScroll);
		mEdgeDirection = 0;
	}

	// scrolling

	/**
	 * True when the desktop_loop setting is on and there is more than one screen.
	 */
	private boolean isLoop() {
		return getChildCount() > 1 && AlmostNexusSettingsHelper.getDesktopLoop(getContext());
	}

	public void snapToScreen(int whichScreen) {
		// Looping, one screen past either end may be the target; computeScroll then jumps to the
		// screen at the other end.
		final int loop = isLoop() ? 1 : 0;
		whichScreen = Math.max(-loop, Math.min(whichScreen, getChildCount() - 1 + loop));
		mNextScreen = whichScreen;
		enableChildrenCache();
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		mScroller.startScroll(getScrollX(), getScrollY(), delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	public void moveToDefaultScreen() {
		snapToScreen(mDefaultScreen);
	}

	/**
	 * Scrolls the screens vertically from one offset to another (an open folder makes room).
	 */
	public void animeScroll(int from, int to) {
		mScroller.startScroll(getScrollX(), from, 0, to - from);
		invalidate();
	}

	/**
	 * Leaves the screen previews: the current screen is shown at rest again.
	 */
	public void setSenseStatusClosed() {
		mTouchState = TOUCH_STATE_REST;
		scrollTo(mCurrentScreen * getWidth(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			if (mNextScreen == -1 || mNextScreen == getChildCount()) {
				mNextScreen = (mNextScreen + getChildCount()) % getChildCount();
				scrollTo(mNextScreen * getWidth(), getScrollY());
			}
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			clearChildrenCache();
			updateIndicator();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
				enableChildrenCache();
				cancelChildLongPress();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			BaseAnimation.setActionDownTime(ev.getEventTime());
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	private void cancelChildLongPress() {
		View screen = getChildAt(mCurrentScreen);
		if (screen != null) {
			screen.cancelLongPress();
			ViewGroup group = (ViewGroup) screen;
			for (int i = 0, n = group.getChildCount(); i < n; i++) {
				group.getChildAt(i).cancelLongPress();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			BaseAnimation.setActionDownTime(ev.getEventTime());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST) {
				if (Math.abs(x - mLastMotionX) > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
					enableChildrenCache();
				} else {
					break;
				}
			}
			final int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			final int loopX = isLoop() ? getWidth() : 0;
			final int maxX = (getChildCount() - 1) * getWidth() + loopX;
			final int newX = Math.max(-loopX, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, getScrollY());
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			BaseAnimation.setActionUpTime(ev.getEventTime());
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				final int width = Math.max(1, getWidth());
				final int nearest = floorDiv(getScrollX() + width / 2, width);
				if (velocityX > SNAP_VELOCITY && (mCurrentScreen > 0 || isLoop())) {
					snapToScreen(Math.min(nearest, mCurrentScreen - 1));
				} else if (velocityX < -SNAP_VELOCITY && (mCurrentScreen < getChildCount() - 1 || isLoop())) {
					snapToScreen(Math.max(nearest, mCurrentScreen + 1));
				} else {
					snapToScreen(nearest);
				}
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(mCurrentScreen);
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// layout and drawing

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();
		for (int i = 0, n = getChildCount(); i < n; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
		}
		if (mFirstLayout) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childLeft = 0;
		for (int i = 0, n = getChildCount(); i < n; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, getPaddingTop(), childLeft + childWidth,
					getPaddingTop() + child.getMeasuredHeight());
			childLeft += childWidth;
		}
		if (mFirstLayout) {
			scrollTo(mCurrentScreen * (right - left), 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final boolean moving = mTouchState != TOUCH_STATE_REST || mNextScreen != INVALID_SCREEN;
		final int width = getWidth();
		if (!moving || width == 0) {
			View current = getChildAt(mCurrentScreen);
			if (current != null) {
				drawChild(canvas, current, getDrawingTime());
			}
			return;
		}
		// Each screen that shows during the move is drawn through the transition effect. Looping,
		// the last screen shows left of the first and the first right of the last: each is moved
		// there while it is drawn.
		final int count = getChildCount();
		final int loop = isLoop() ? 1 : 0;
		final int first = Math.max(-loop, floorDiv(getScrollX(), width));
		final int last = Math.min(count - 1 + loop, floorDiv(getScrollX() + width - 1, width));
		for (int i = first; i <= last; i++) {
			final int screen = (i + count) % count;
			final View child = getChildAt(screen);
			child.offsetLeftAndRight((i - screen) * width);
			mScrollLayout.drawScreen(canvas, screen, getDrawingTime());
			child.offsetLeftAndRight((screen - i) * width);
		}
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	/** x / width rounded down, also for the negative scroll positions left of the first screen. */
	private static int floorDiv(int x, int width) {
		return x < 0 ? -((width - 1 - x) / width) : x / width;
	}

	// EffectsLayout

	public float getScrollProgress(int screen) {
		final int width = getWidth();
		if (width == 0) {
			return 0;
		}
		float progress = (getScrollX() - getChildAt(screen).getLeft()) / (float) width;
		return Math.max(-1f, Math.min(1f, progress));
	}

	public void enableChildrenCache() {
		for (int i = 0, n = getChildCount(); i < n; i++) {
			CellLayout layout = (CellLayout) getChildAt(i);
			layout.setChildrenDrawnWithCacheEnabled(true);
			layout.setChildrenDrawingCacheEnabled(true);
		}
	}

	public void clearChildrenCache() {
		for (int i = 0, n = getChildCount(); i < n; i++) {
			CellLayout layout = (CellLayout) getChildAt(i);
			layout.setChildrenDrawnWithCacheEnabled(false);
			layout.destroyDrawingCache();
		}
	}

	public void postClearChildrenCache() {
		post(new Runnable() {
			public void run() {
				clearChildrenCache();
			}
		});
	}

	public int getNumColumns() {
		return getChildCount() > 0 ? getScreenLayout(0).getCountX() : 1;
	}

	public int getNumRows() {
		return getChildCount() > 0 ? getScreenLayout(0).getCountY() : 1;
	}

	public int getMyPaddingTop() {
		return getPaddingTop();
	}

	public int getMyPaddingBottom() {
		return getPaddingBottom();
	}
}

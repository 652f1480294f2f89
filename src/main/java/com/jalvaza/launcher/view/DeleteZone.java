/*
 * Shows a drop target while an item is dragged on the launcher, and deletes or uninstalls whatever
 * is dropped on it. The drag controller calls onDragStart, which calls show. show slides the zone
 * in, gives its screen rectangle to the drag layer and enters full screen for the drag.
 * onDragEnter and onDragExit flip the background cross-fade, and onDrop removes the item from the
 * database and the in-memory model. onDragEnd calls dismiss, whose out animation restores the
 * screen mode when it ends. setLauncher, setDragController and a TransitionDrawable background
 * must all be set before the first drag.
 */
package com.jalvaza.launcher.view;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.SimpleAnimationListener;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.context.LauncherAppWidgetHost;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.CustomWidgetInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

/**
 * A view that is invisible and acts as a drop target for the object being dragged in Delete Mode.
 */
public class DeleteZone extends TextView implements DropTarget, DragController.DragListener {
	private static final String LOG_TAG = "DeleteZone";

	/**
	 * Orientation attribute value that makes the zone slide vertically; any other value makes it
	 * slide along x.
	 */
	private static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Length in milliseconds of the slide-in and slide-out sets; TRANSITION_DURATION is the
	 * background cross-fade length used on drag enter and exit.
	 */
	private static final int ANIMATION_DURATION = 200;
	private static final int TRANSITION_DURATION = 250;

	/**
	 * Built on the first show by createAnimations and reused for every later drag.
	 */
	private AnimationSet mInAnimation;
	private AnimationSet mOutAnimation;
	/**
	 * Set only through setBackgroundDrawable; onDragEnter and onDragExit each reverse it, so the
	 * two calls must stay paired.
	 */
	private TransitionDrawable mTransition;

	private Launcher mLauncher;

	private DragLayer mDragLayer;

	private int mOrientation;
	/**
	 * True between show and dismiss, so dismiss runs its teardown only once per show.
	 */
	private boolean mTrashMode;

	/**
	 * Reused buffers for the screen position and the delete rectangle given to the drag layer, so
	 * show allocates nothing per drag.
	 */
	private final int[] mLocation = new int[2];
	private final RectF mRegion = new RectF();

	/**
	 * Saved by fullScreenIfNeed and read by cancelFullScreenIfNeed, so only what show changed is
	 * undone.
	 */
	private boolean mFullScreen;
	private int mWorkspacePaddingTop;

	/**
	 * Leaves mOrientation at 0, which is not ORIENTATION_HORIZONTAL, so the zone slides along x.
	 */
	public DeleteZone(Context context) {
		super(context);
	}

	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads the first attribute of the DeleteZone styleable as the orientation, defaulting to
		// horizontal; recycle hands the TypedArray back to the framework.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeleteZone, defStyle, 0);
		mOrientation = a.getInt(0, ORIENTATION_HORIZONTAL);
		a.recycle();
	}

	public DeleteZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/* @inheritDoc */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		// Accepts every drop; onDrop then decides whether anything is actually removed.
		return true;
	}

	/* @inheritDoc */
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo, Rect recycle) {
		// This target gives no drop-location hint.
		return null;
	}

	/* @inheritDoc */
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		final ItemInfo item = (ItemInfo) dragInfo;

		// topContainer (-100 for desktop and dock alike) drives the keep rule; container tells the
		// dock (-200) from the desktop.
		final long container = item.topContainer;

		/*
		 * Items without a container (-1) and folders from container -300
		 * are not deleted.
		 */
		if (container == -1L || container == -300L && item instanceof UserFolderInfo) {
			return false;
		}

		// Uninstallable apps only start the system uninstall for their package and return false,
		// so nothing is removed from the database or model here.
		if (item.canUninstall()) {
			final ApplicationInfo app = (ApplicationInfo) item;
			Utilities.uninstallPackage(mLauncher, app.intent.getComponent().getPackageName());
			return false;
		}

		if (item instanceof UserFolderInfo) {
			// The folder's view is taken as the drag layer's current drag view; the dialog
			// listener captures it for the deferred removal.
			final View folderView = mLauncher.getDragLayer().getDragView();
			final UserFolderInfo folderInfo = (UserFolderInfo) item;
			// A non-empty folder is removed only after the user confirms: the method returns false
			// at once, and the deletion runs later in the positive-button callback.
			if (!folderInfo.contents.isEmpty()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mLauncher);
				dialog.setTitle(R.string.ensure_delete);
				dialog.setMessage(R.string.not_null_folder);
				dialog.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dock folders (container -200) are removed through the dock bar; any
						// other folder view is removed from its parent cell layout.
						if (folderInfo.container != -200L) {
							final ViewGroup cellLayout = (ViewGroup) folderView.getParent();
							cellLayout.removeView(folderView);
						} else {
							mLauncher.getDockbar().deleteItem((IIconTextView) folderView, folderInfo);
						}
						removeItem(folderInfo.container, folderInfo);
						LauncherModel.deleteUserFolderFromDatabase(mLauncher, folderInfo);
					}
				});
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
				return false;
			}
			if (folderInfo.container != -200L) {
				final ViewGroup cellLayout = (ViewGroup) folderView.getParent();
				cellLayout.removeView(folderView);
			} else {
				mLauncher.getDockbar().deleteItem((IIconTextView) folderView, folderInfo);
			}

			LauncherModel.deleteUserFolderFromDatabase(mLauncher, (UserFolderInfo) item);
			removeItem(folderInfo.container, item);
		} else if (item instanceof LauncherAppWidgetInfo) {
			// Widgets release their host id and lose their database row, then are removed from the
			// workspace model directly rather than through removeItem.
			LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) item;
			final LauncherAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
			if (appWidgetHost != null) {
				appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
			}
			LauncherModel.deleteItemFromDesktopDatabase(mLauncher, launcherAppWidgetInfo);
			final AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(mLauncher).getAppWidgetInfo(launcherAppWidgetInfo.appWidgetId);
			if (appWidgetInfo != null) {
				Utilities.uninstallPackage(mLauncher, appWidgetInfo.provider.getPackageName());
			}
			Launcher.getModel().removeWorkspaceItem(launcherAppWidgetInfo);
		} else if (item instanceof CustomWidgetInfo || item instanceof ActionInfo) {
			LauncherModel.deleteItemFromDesktopDatabase(mLauncher, item.id);
			removeItem(item.container == -200L ? -200L : -100L, item);
		} else {
			/* Remove the item from the workspace */
			LauncherModel.deleteItemFromDesktopDatabase(mLauncher, item);
			removeItem(item.container == -200L ? -200L : -100L, item);
		}
		// Returning true tells the drag source that the item was consumed.
		return true;
	}

	/**
	 * Chooses the model list by container id: -100 is the workspace, -200 the dock, and any other
	 * value is looked up as a user folder's id. For example, an item with container 42 is removed
	 * from folder 42's contents; if no such folder exists, nothing is removed.
	 */
	private void removeItem(long container, ItemInfo itemInfo) {
		if (container == -100L) {
			Launcher.getModel().removeWorkspaceItem(itemInfo);
		} else if (container == -200L) {
			Launcher.getModel().removeDockbarItem(itemInfo);
		} else {
			UserFolderInfo folderInfo = (UserFolderInfo) Launcher.getModel().findFolderById(container);
			if (folderInfo != null) {
				folderInfo.remove(itemInfo);
			}
		}
	}

	/* @inheritDoc */
	public void onDragEnter(DragSource source, DropTarget lastTarget, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Reversing here and again in onDragExit highlights the zone only while the dragged item
		// is over it.
		mTransition.reverseTransition(TRANSITION_DURATION);
	}

	/* @inheritDoc */
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	/* @inheritDoc */
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, DropTarget target) {
		mTransition.reverseTransition(TRANSITION_DURATION);
	}

	/* @inheritDoc */
	public void onDragStart(View v, DragSource source, Object info, int dragAction) {
		// Drags started while the all-apps view is open do not show the zone.
		if (!mLauncher.isAllAppsClosed()) {
			return;
		}
		final ItemInfo item = (ItemInfo) info;
		// A null drag payload shows nothing.
		if (item != null) {
			show((ItemInfo) info);
		}
	}

	/* @inheritDoc */
	public void onDragEnd() {
		// dismiss does nothing unless show ran since the last dismiss.
		dismiss();
	}

	/**
	 * Makes the delete zone appear on the screen if necessary.
	 */
	public void show(ItemInfo info) {
		mTrashMode = true;

		createAnimations();
		final int[] loc = mLocation;
		// The rectangle starts at the view's screen left and top and spans its current size; for
		// example, a zone at (0, 50) sized 480x60 gives (0, 50, 480, 110).
		getLocationOnScreen(loc);
		// The cast assumes the parent gives margin layout parameters; both margins are reset to
		// zero on every show.
		ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) getLayoutParams();
		layout.bottomMargin = 0;
		layout.rightMargin = 0;
		setLayoutParams(layout);
		mRegion.set(loc[0], loc[1], loc[0] + getRight() - getLeft(), loc[1] + getBottom() - getTop());
		// The drag layer keeps this rectangle as the delete region until dismiss clears it with
		// null.
		mDragLayer.setDeleteRegion(mRegion);
		// Puts the background back at its start state, so the paired reverse calls during this
		// drag begin from the same layer.
		mTransition.resetTransition();
		// A null item gets the uninstall label; only items that cannot be uninstalled read delete.
		if (info != null && !info.canUninstall()) {
			setText(R.string.delete);
		} else {
			setText(R.string.uninstall);
		}
		// Full screen is entered before the slide-in starts; the matching exit runs only when the
		// out animation ends.
		fullScreenIfNeed();
		startAnimation(mInAnimation);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the delete zone from the screen if necessary.
	 */
	public void dismiss() {
		if (mTrashMode) {
			mTrashMode = false;
			mDragLayer.setDeleteRegion(null);
			// The out animation's end listener calls cancelFullScreenIfNeed, so the screen mode is
			// restored after the slide-out finishes.
			startAnimation(mOutAnimation);
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Enters full screen for the drag unless the launcher already is full screen.
	 */
	private void fullScreenIfNeed() {
		// The current state is recorded first. If the launcher was not full screen, the
		// workspace's top padding is set to the status bar height while the drag runs full screen.
		mFullScreen = mLauncher.isFullScreen();
		mWorkspacePaddingTop = mLauncher.getWorkspace().getPaddingTop();
		if (!mFullScreen) {
			int statusHeight = Utilities.getStatusBarHeight(mLauncher);
			mLauncher.fullScreenForDrag(true);
			final Workspace workspace = mLauncher.getWorkspace();
			workspace.setPadding(workspace.getPaddingLeft(), statusHeight, workspace.getPaddingRight(), workspace.getPaddingBottom());
		}
	}

	/**
	 * Leaves the drag full screen if the launcher was not full screen before the delete zone showed.
	 */
	private void cancelFullScreenIfNeed() {
		// Restores the saved top padding only when fullScreenIfNeed changed the mode; a later show
		// overwrites the saved values.
		if (!mFullScreen) {
			mLauncher.fullScreenForDrag(false);
			final Workspace workspace = mLauncher.getWorkspace();
			workspace.setPadding(workspace.getPaddingLeft(), mWorkspacePaddingTop, workspace.getPaddingRight(), workspace.getPaddingBottom());
		}
	}

	/**
	 * With its top lowered by 100000, the rectangle counts any point above the zone within its
	 * horizontal span as a hit.
	 */
	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		// Make the touch area for this delete zone vertically much taller
		// so that it is easier to hit. Otherwise users tend to drag
		// the page into the header area, instead of the delete zone.
		outRect.top -= 100000;
	}

	/**
	 * Both sets are built once, and later calls do nothing. Horizontally, the zone enters by
	 * sliding from one own height above its place down to it (y from -1 to 0 times its height) and
	 * leaves the same way in reverse; otherwise it slides along x by its own width.
	 */
	private void createAnimations() {
		// We use a custom AnimationSet that has two animations: a translate and
		// an alpha. The custom classes report that they do not change bounds,
		// which keeps the cost of this animation down.

		AnimationSet animationSet;
		if (mInAnimation == null) {
			animationSet = mInAnimation = new FastAnimationSet();
			animationSet.setInterpolator(new AccelerateInterpolator());
			animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			if (mOrientation == ORIENTATION_HORIZONTAL) {
				animationSet.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
			} else {
				animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f));
			}
			animationSet.setDuration(ANIMATION_DURATION);
		}
		if (mOutAnimation == null) {
			animationSet = mOutAnimation = new FastAnimationSet();
			animationSet.setInterpolator(new AccelerateInterpolator());
			animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
			if (mOrientation == ORIENTATION_HORIZONTAL) {
				animationSet.addAnimation(new FastTranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f));
			} else {
				animationSet.addAnimation(new FastTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f));
			}
			animationSet.setDuration(ANIMATION_DURATION);
			animationSet.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					cancelFullScreenIfNeed();
				}
			});
		}
	}

	/**
	 * Must be called before any drag, since the drag callbacks use the launcher without null
	 * checks.
	 */
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	/**
	 * Stores the drag layer that show and dismiss give the delete region to.
	 */
	public void setDragController(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	/* @inheritDoc */
	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		// The background must be a TransitionDrawable, or this cast throws ClassCastException;
		// this is the only place mTransition is set.
		mTransition = (TransitionDrawable) d;
	}

	/**
	 * Translation that reports matrix-only changes and no bounds changes, so the framework can
	 * skip bounds-related invalidation.
	 */
	private static class FastTranslateAnimation extends TranslateAnimation {
		public FastTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
			super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		}

		/* @inheritDoc */
		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}

		/* @inheritDoc */
		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * super(false) means the children are not given the set's interpolator; like
	 * FastTranslateAnimation, it reports matrix-only changes.
	 */
	private static class FastAnimationSet extends AnimationSet {
		FastAnimationSet() {
			super(false);
		}

		/* @inheritDoc */
		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}

		/* @inheritDoc */
		@Override
		public boolean willChangeBounds() {
			return false;
		}

	}

	/**
	 * 更新UI
	 */
	public void updateUiWithTheme() {
		// Goes through setBackgroundDrawable, so mTransition is replaced too, and the themed
		// drawable must also be a TransitionDrawable.
		Drawable bg = LauncherDrawableHelper.getBgDrawable("bg_delete_selector");
		setBackgroundDrawable(bg);
	}
}

/*
 * A launcher folder popup that lays a full-screen overlay over the drag layer and places its
 * content panel above or below the anchor icon, with an arrow pointing at it. setAnchorView must
 * run before show() and before the first layout, since it supplies the folder info, the anchor
 * rectangle and the scroll host. show() attaches the overlay and marks the folder opened, the
 * first onLayout plays the open animation, and dismiss() plays the close animation before it
 * detaches the overlay and clears the opened flag. The folder also works as a drag source and as a
 * drop target for items dragged out of its panel.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.SimpleAnimationListener;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.context.OnResultConfirmListener;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.FolderInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class UserFolder extends FrameLayout implements View.OnClickListener, DragSource, DropTarget, OnDeleteClickListener,
		OnResultConfirmListener {
	public static final String TAG = "UserFolder";

	protected DragController mDragger;
	protected View mAnchorView;
	protected UserFolderInfo mFolderInfo;
	protected IIconTextView mFolderIcon;
	protected Launcher mLauncher;
	protected ItemInfo mDragItem;

	protected FolderSlidingView mDrawer;

	protected int mTextColor;
	private boolean mFirstLayout = true;
	private View mArrowUp;
	private View mArrowDown;
	private boolean mShowInUp;
	private TextView mTitleTextView;
	/**
	 * Visible window height, captured once at inflate, used to decide whether a panel placed below
	 * the anchor overflows.
	 */
	private int mWindowHeight;

	/**
	 * Reused scratch rect; after onLayout it holds the anchor's global rect, whose centre X later
	 * sets the animation pivot.
	 */
	private Rect mHoverRect;
	/**
	 * Vertical overlap between panel and anchor, in pixels.
	 */
	private int mOffsetY;
	private DragLayer mDragLayer;
	/**
	 * Computed lazily on the first drag-over and cached after that.
	 */
	private Rect contentRect;
	/**
	 * Set when dismiss starts so repeated clicks or drags do not call closeFolder again.
	 */
	private boolean mDismissing = false;
	private int mLastPaddingTop;
	private int mLastContentHeight;

	private AnchorSpace mAnchorSpace;
	/**
	 * Negative overflow (margin included) by which the anchor space was scrolled; only meaningful
	 * while mOutOfRange is true.
	 */
	private int mOut;
	private boolean mOutOfRange = false;

	public UserFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UserFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserFolder(Context context) {
		super(context);
		init();
	}

	private void init() {
		// 15 dp converted to pixels, e.g. density 2 gives 30.
		mOffsetY = (int) (15 * Utilities.getDensity(getContext()));
		mHoverRect = new Rect();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(this);
		mDrawer = (FolderSlidingView) findViewById(R.id.folder_drawer);
		mDrawer.setLauncher((Launcher) getContext());
		mDrawer.setDragger(((Launcher) getContext()).getDragLayer());
		mDrawer.setFolder(this);
		mDrawer.setNumRows(2);
		mDrawer.setOnDeleteClickListener(this);

		mArrowDown = findViewById(R.id.folder_arrow_down);
		mArrowUp = findViewById(R.id.folder_arrow_up);
		mTitleTextView = (TextView) findViewById(R.id.folder_title);
		findViewById(R.id.folder_edit).setOnClickListener(this);
		findViewById(R.id.folder_add).setOnClickListener(this);
		findViewById(R.id.folder_more).setOnClickListener(this);
		findViewById(R.id.folder_close).setOnClickListener(this);
		// Window height here excludes the status bar offset, matching the statusHeight subtraction
		// in onLayout.
		getWindowVisibleDisplayFrame(mHoverRect);
		mWindowHeight = mHoverRect.bottom - mHoverRect.top;
	}

	public FolderSlidingView getDrawer() {
		return mDrawer;
	}

	public void updateUiWithTheme() {

		View contentView = findViewById(R.id.folder_content);
		contentView.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("folder_bg"));
		((ImageView) mArrowDown).setImageDrawable(LauncherDrawableHelper.getBgDrawable("folder_arrow_up"));
		((ImageView) mArrowUp).setImageDrawable(LauncherDrawableHelper.getBgDrawable("folder_arrow_down"));
		mTitleTextView.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("folder_edit"));
		findViewById(R.id.folder_close).setBackgroundDrawable(LauncherDrawableHelper.getIcDrawable("folder_close_selector"));

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		int contentHeight = child.getMeasuredHeight();
		// Height changes under 40 px are treated as no change, e.g. last 300 and new 320 keeps
		// 300, so small re-measures do not re-place the panel.
		if (Math.abs(contentHeight - mLastContentHeight) < 40) {
			contentHeight = mLastContentHeight;
		}
		int paddingTop = 0;
		// Nothing moved, so the panel keeps its previous top and the anchor is not measured again.
		if (!changed && contentHeight == mLastContentHeight) {
			super.onLayout(changed, left, top, right, bottom);
			child.layout(0, mLastPaddingTop, getMeasuredWidth(), mLastPaddingTop + contentHeight);
			return;
		}

		Rect frame = mHoverRect;
		getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is taken as the status bar height.
		int statusHeight = Math.max(0, frame.top);
		mAnchorView.getGlobalVisibleRect(frame);
		final int offsetY = mOffsetY;
		// Room above the anchor, e.g. anchor top 500, status 50, offset 30, content 400: 480 >=
		// 400, so paddingTop is 80 and the panel's bottom overlaps the anchor by the offset.
		if (frame.top - statusHeight + offsetY >= contentHeight) {
			paddingTop = (frame.top - statusHeight) + offsetY - contentHeight;

			showArrow(R.id.folder_arrow_down, frame.centerX());
			mShowInUp = true;
		} else {
			// Free space left if the panel hangs below the anchor, e.g. window 1000, anchor bottom
			// 700, offset 30, content 400 gives -70, widened to -85; the host scrolls 85 px and
			// the panel top moves up 85.
			int out = mWindowHeight - (frame.bottom - offsetY + contentHeight);
			if (out < 0) {
				out -= 15;// show margin
				mAnchorSpace.animeScroll(0, -out);
				mOutOfRange = true;
				mOut = out;
			}
			paddingTop = frame.bottom - statusHeight - offsetY + Math.min(out, 0);
			showArrow(R.id.folder_arrow_up, frame.centerX());
			mShowInUp = false;
		}
		super.onLayout(changed, left, top, right, bottom);
		child.layout(0, paddingTop, getMeasuredWidth(), paddingTop + contentHeight);
		mLastPaddingTop = paddingTop;
		mLastContentHeight = contentHeight;
		// Only the first placement animates; the scale pivot is set to the anchor's centre X as a
		// fraction of the overlay width, and to the bottom (1) when shown above or the top (0)
		// when below.
		if (mFirstLayout) {
			AnimationSet loadAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.folder_open);

			// Relies on the open animation set having a ScaleAnimation as its first child.
			ScaleAnimation scaleAnimation = (ScaleAnimation) loadAnimation.getAnimations().get(0);
			Utilities.setClassField(ScaleAnimation.class, scaleAnimation, "mPivotXValue", (float) mHoverRect.centerX()
					/ getMeasuredWidth());
			float ponitY = mShowInUp ? 1f : 0f;
			Utilities.setClassField(ScaleAnimation.class, scaleAnimation, "mPivotYValue", ponitY);
			child.startAnimation(loadAnimation);
			mFirstLayout = false;
		}

	}

	@Override
	public void forceLayout() {
		super.forceLayout();
	}

	/**
	 * Sets the pointer to the icon textview this folder currently represents.
	 * 
	 * @param folderIcon
	 */
	public void setFolderIcon(IIconTextView folderIcon) {
		mFolderIcon = folderIcon;
	}

	/**
	 * Returns whether the folder is showing.
	 * 
	 * @return
	 */
	public boolean isShowing() {
		return mFolderInfo != null && mFolderInfo.opened;
	}

	/**
	 * Shows one arrow and hides the other, centring the shown arrow on x.
	 */
	private void showArrow(int whichArrow, int x) {
		final View arrowView;
		if (whichArrow == R.id.folder_arrow_up) {
			arrowView = mArrowUp;
		} else {
			arrowView = mArrowDown;
		}

		final View secondArrow = whichArrow == R.id.folder_arrow_up ? mArrowDown : mArrowUp;
		int arrowWidth = mArrowDown.getMeasuredWidth();
		// We know the arrow view's width
		Rect anchorRect = new Rect();
		mArrowDown.getGlobalVisibleRect(anchorRect);
		arrowView.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();

		// Subtracting the left paddings of the arrow's parent and grandparent turns the screen x
		// into a margin inside the panel; both arrows are assumed to share that container and
		// width.
		params.leftMargin = x - ((View) mArrowDown.getParent()).getPaddingLeft()
				- ((View) ((View) mArrowDown.getParent()).getParent()).getPaddingLeft() - arrowWidth / 2;
		secondArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Open the folders item.
	 */
	public void show() {
		// The adapter is built over the folder's own contents list.
		FolderSlidingAdapter adapter = new FolderSlidingAdapter(getContext(), mFolderInfo.contents, R.layout.item_folder);
		mDrawer.setAdapter(adapter);
		adapter.setParentView((View) mDrawer);

		mDragLayer = ((Launcher) getContext()).getDragLayer();
		// -1 is MATCH_PARENT, so the overlay covers the drag layer and taps outside the panel
		// reach onClick as this view.
		mDragLayer.addView(this, -1, -1);
		requestFocus();
		mFolderInfo.opened = true;

		// Refreshes the icon so it reflects the opened state.
		mFolderIcon.setIconDrawable(mFolderInfo.updateIcon());
	}

	public void setAnchorView(View mAnchor, AnchorSpace anchorSpace) {
		this.mAnchorView = mAnchor;
		// The anchor's tag must be a UserFolderInfo, or the cast throws.
		this.mFolderInfo = (UserFolderInfo) mAnchor.getTag();
		mTitleTextView.setText(mFolderInfo.title);
		mDrawer.setFolderInfo(mFolderInfo);
		mAnchorSpace = anchorSpace;
	}

	public void dismiss() {
		mDismissing = true;
		View child = getChildAt(0);
		AnimationSet loadAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.folder_close);
		child.startAnimation(loadAnimation);

		// The close animation set must hold a ScaleAnimation at index 1 and a TranslateAnimation
		// at index 2.
		ScaleAnimation scaleAnimation = (ScaleAnimation) loadAnimation.getAnimations().get(1);

		TranslateAnimation translateAnimation = (TranslateAnimation) loadAnimation.getAnimations().get(2);

		// Scrolls the host back by the amount used on open, and makes the panel translate by the
		// same distance so it follows the anchor.
		if (mOutOfRange) {
			mAnchorSpace.animeScroll(-mOut, 0);
			Utilities.setClassField(TranslateAnimation.class, translateAnimation, "mToYValue", -mOut);
		}

		Utilities.setClassField(ScaleAnimation.class, scaleAnimation, "mPivotXValue", (float) mHoverRect.centerX()
				/ getMeasuredWidth());
		float ponitY = mShowInUp ? 1f : 0f;
		Utilities.setClassField(ScaleAnimation.class, scaleAnimation, "mPivotYValue", ponitY);
		loadAnimation.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationEnd(Animation animation) {

				// The view is hidden at once, but removal from the drag layer waits 1000 ms,
				// outside the animation callback.
				setVisibility(View.GONE);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mDragLayer.removeView(UserFolder.this);
					}
				}, 1000);

				mDrawer.getAdapter().release();
				mFolderInfo.opened = false;

				mFolderIcon.setIconDrawable(mFolderInfo.updateIcon());
			}
		});
	}

	/**
	 * Removes the item from the folder and refreshes the folder icon.
	 * 
	 */
	public void removeAndUpdateFolderIcon(ItemInfo info) {
		// The adapter removes the item and redraws the grid, then the folder icon is rebuilt from
		// the folder info.
		ArrayAdapter<ItemInfo> adapter = mDrawer.getAdapter();
		adapter.remove(info);
		adapter.notifyDataSetChanged();
		updateFolderIcon();
	}

	public void updateFolderIcon() {
		mFolderInfo.updateIcon();
		mFolderIcon.setIconDrawable(mFolderInfo.getIcon());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Tapping the overlay background or the close button closes the folder unless a close is
		// already running.
		if (view == this || R.id.folder_close == id) {
			if (!mDismissing)
				mLauncher.closeFolder();
		} else if (R.id.folder_edit == id) {
			mLauncher.showRenameDialog(mFolderInfo, this);
		} else if (R.id.folder_add == id) {
			openAddWindow();
		} else if (R.id.folder_more == id) {
			openMore();
		}
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if (success) {
			removeAndUpdateFolderIcon(mDragItem);

		}
	}

	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Accepts every drop but handles none itself; while a drag is over the folder, its only
		// role is to close when the drag leaves.
		return false;

	}

	@Override
	public void onDragEnter(DragSource source, DropTarget lastTargetint, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {

	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// 25代表上下不露痕跡多出的。
		if (contentRect == null) {
			contentRect = new Rect();
			getChildAt(0).getGlobalVisibleRect(contentRect);
			// The cached panel rect is extended upward by 25 px so a drag just above the panel
			// still counts as inside.
			contentRect.top -= 25;
		}

		// The point checked is the drag position minus the touch offsets.
		int tempX = x - xOffset;
		int tempY = y - yOffset;

		if (!contentRect.contains(tempX, tempY) && !mDismissing) {
			mLauncher.closeFolder();
		}
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, DropTarget target) {

	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		return true;
	}

	public void openAddWindow() {

	}

	public void onEditComplete(ArrayList<ItemInfo> resultList) {

	}

	public FolderInfo getInfo() {
		return mFolderInfo;
	}

	@Override
	public void onDeleteClick(View view) {

	}

	@Override
	public void onEditApps(ArrayList<ItemInfo> resultList) {
		onEditComplete(resultList);
	}

	public void setFolderName(String title) {
		// The icon label changes only while it shows text; the popup title always updates.
		if (mFolderIcon.isTextVisible()) {
			mFolderIcon.setText(title);
		}
		mTitleTextView.setText(title);
	}

	public void setInEdit(boolean b) {
		mDrawer.setInEdit(b);
	}

	public void updatePackage(String pkgName) {

	}

	public void openMore() {
		// The store intent comes from a string resource; a missing resource or a bad URI is
		// printed and otherwise ignored.
		try {
			String uriS = getResources().getString(R.string.intent_appstore);
			Intent intent = Intent.parseUri(uriS, 0);
			getContext().startActivity(intent);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Host that scrolls the anchor area: called with (0, -out) when the panel opens past the
	 * window bottom and with (-out, 0) when it closes.
	 */
	public interface AnchorSpace {
		void animeScroll(int fromX, int fromY);
	}

}

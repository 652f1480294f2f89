/*
 * Shows a sliding strip of workspace screen thumbnails during a drag and acts as a drop target, so
 * an item can be placed on any screen without scrolling the desktop. show() snapshots every
 * workspace screen at quarter scale and, below nine screens, adds one extra entry that creates a
 * new screen. While the drag hovers, onDragOver scrolls the strip at its edges, checks once per
 * screen whether the item's span still fits, and animates the hovered thumbnail. onDrop maps the
 * drop point from thumbnail to workspace coordinates, stores and places the item, and dismiss()
 * closes the window and snaps the workspace to the screen that received it.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.SlidingAdapter;
import com.jalvaza.launcher.common.widget.SlidingView;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

import java.util.ArrayList;
import java.util.List;

public class QuickAddWindow extends SlidingView implements DropTarget {
    private LayoutInflater mInflater;
    /**
     * Width in pixels of the strip at each horizontal edge where hovering scrolls the thumbnails.
     */
    private static final int SCROLL_ZONE = 30;
    /**
     * Above this count, show() offers no entry for adding a new screen.
     */
    private static final int MAX_SCREEN = 9;
    /**
     * Screen that dismiss() snaps the workspace to; -1 means no drop has completed since the last
     * dismiss.
     */
    private int mTargetScreen = -1;
    private ScreenAdapter mAdapter;
    /**
     * The extra "new screen" entry; it is compared by identity and skips the free-space check.
     */
    private ScreenInfo mForAdd;
    private Workspace mWorkspace;
    private int mWidth;
    // all screens
    private ArrayList<ScreenInfo> mScreenInfos;

    /**
     * Workspace size captured in show(), used to scale a point inside a thumbnail up to workspace
     * coordinates.
     */
    private int mWorkspaceWidth;
    private int mWorkspaceHeight;

    /**
     * Thumbnail currently shown zoomed; null when none is, so the next hovered view gets the zoom
     * animation.
     */
    private View mLastHoverView;

    public QuickAddWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(getContext());
    }

    /**
     * Only this constructor sets the paging space, padding and clipping; with clipping off, zoomed
     * thumbnails can draw past their bounds and the padding.
     */
    public QuickAddWindow(Context context) {
        super(context);
        mInflater = LayoutInflater.from(getContext());
        paginatorSpace = 0;
        setPadding(5, 30, 5, 10);
        setClipChildren(false);
        setClipToPadding(false);
    }

    public QuickAddWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDragOver, where the right scroll zone starts at mWidth minus SCROLL_ZONE.
        mWidth = getMeasuredWidth();
    }

    public boolean onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        x -= xOffset;
        y -= yOffset;
        final View view = pointToView(x, y);
        if (view != null) {
            ScreenInfo tag = (ScreenInfo) view.getTag();
            // A hasSlot of 0 also rejects a screen whose space was never checked during hover, so
            // only screens confirmed to have room, or the new-screen entry, accept the drop.
            if (tag.hasSlot <= 0 && tag != mForAdd) {
                Toast.makeText(getContext(), R.string.t_movefull, Toast.LENGTH_SHORT).show();
                dismiss();
                return false;
            }
            
            //save drop info
            final ItemInfo itemInfo = ((ItemInfo)dragInfo).copy();            
            final int screen = tag.position;
            if (tag == mForAdd) {
                // Dropping on the new-screen entry creates the workspace screen first, at position
                // count, before the delayed placement uses it.
                mWorkspace.addScreen(screen);
                mWorkspace.requestLayout();
            }
            
            //save moving pos and calculate it in workspace,use postDelayed
            //because wait for addScreen to refresh
            final int xdiff = x - mTempRect.left;
            final int ydiff = y - mTempRect.top;
            mWorkspace.postDelayed(new Runnable() {
                public void run() {
                    // Re-reads the thumbnail's hit rectangle so the scale is based on its size
                    // after the layout pass.
                    view.getHitRect(mTempRect);
                    // Example: xdiff 60 in a 120 px wide thumbnail on a 480 px workspace gives
                    // realX 60 / 120 × 480 = 240.
                    int realX = (int) ((float) xdiff / mTempRect.width() * mWorkspaceWidth);
                    int realY = (int) ((float) ydiff / mTempRect.height() * mWorkspaceHeight);
                    int[] targetCell = new int[2];
                    targetCell = mWorkspace.estimateDropCell(realX, realY, itemInfo.spanX, itemInfo.spanY,
                                    null, mWorkspace.getScreenLayout(screen), targetCell);
                    itemInfo.cellX = targetCell[0];
                    itemInfo.cellY = targetCell[1];
                    
                    //do the accpet procedure
                    Context context = getContext();
                    // -100 is the desktop container
                    LauncherModel.addItemToDesktopDatabase(context, itemInfo, -100L, screen, itemInfo.cellX, itemInfo.cellY, false);
                    Launcher.getModel().addWorkspaceItem(itemInfo);
                    if (itemInfo instanceof UserFolderInfo) {
                        UserFolderInfo folderInfo = (UserFolderInfo) itemInfo;
                        List<ItemInfo> children = folderInfo.contents;
                        for (ItemInfo child : children) {
                            // Each folder child is stored with the folder's id as its container
                            // and -1 for screen and cells.
                            LauncherModel.addItemToDesktopDatabase(context, child, itemInfo.id, -1, -1, -1, false);
                        }
                        itemInfo.updateIcon();
                    }
                    mWorkspace.addInScreen(screen, itemInfo);
                    // Set before dismiss() so it snaps the workspace to the screen that received
                    // the item, then resets this to -1.
                    mTargetScreen = screen;
                    dismiss();
                }
            }, 1);
            
            // Returns true as soon as the drop is accepted; the item is stored and placed later in
            // the posted runnable.
            return true;
        } else {
            Toast.makeText(getContext(), R.string.t_movefailed, Toast.LENGTH_SHORT).show();
            dismiss();
            return false;
        }
       
    }

    public void onDragEnter(DragSource source, DropTarget lastTarget, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        Launcher launcher = (Launcher) getContext();
        // Closes the window at once if the drag layer reports that no drag is in progress.
        if (!launcher.getDragLayer().isDraging()) {
            dismiss();
        }
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo){
        x -= xOffset;
        y -= yOffset;
        // Example: with mWidth 480, x below 30 snaps one page left and x above 450 snaps one page
        // right; only the middle checks thumbnails.
        if (x < SCROLL_ZONE) {
            // scroll left
            snapToScreen(mCurrentScreen - 1);
        } else if (x > mWidth - SCROLL_ZONE) {
            snapToScreen(mCurrentScreen + 1);
        } else {
            final View view = pointToView(x, y);
            if (view != null) {
                ItemInfo item = (ItemInfo) dragInfo;
                ScreenInfo tag = (ScreenInfo) view.getTag();
                // The vacancy search runs at most once per screen; the result is cached as 1
                // (fits) or -1 (full), so later passes reuse it.
                if (tag.hasSlot == 0 && tag != mForAdd) {
                    CellLayout.CellInfo cellInfo = mWorkspace.getScreenLayout(tag.position).findAllVacantCells(null, null);
                    tag.hasSlot = cellInfo.findCellForSpan(new int[2], item.spanX, item.spanY) ? 1 : -1;
                }
                
                if (mLastHoverView != view) {
                    if (mLastHoverView != null) {
                        mLastHoverView.startAnimation(createAnimation(false));
                    }
                    // A full screen gets the disabled background and is never the zoomed view, so
                    // leaving it starts no zoom-out animation.
                    if (tag.hasSlot == -1) {
                        view.setBackgroundResource(R.drawable.preview_bg_disabled);
                        mLastHoverView = null;     
                    } else {
                        view.startAnimation(createAnimation(true));
                        mLastHoverView = view;
                    }    
                } 
            } else {
                // Moving off every thumbnail zooms the previous one back out.
                if (mLastHoverView != null) {
                    mLastHoverView.startAnimation(createAnimation(false));
                    mLastHoverView = null;
                }
            }
        }
    }
    
    /**
     * true loads zoom_in for the newly hovered view; false loads zoom_out for the view being left.
     */
    private Animation createAnimation(boolean out) {
        int id;
        if (out) {
            id = R.anim.zoom_in;
        } else {
            id = R.anim.zoom_out;
        }
        return AnimationUtils.loadAnimation(getContext(), id);
    }

    /**
     * Leaving the window's bounds ends the quick-add session.
     */
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, DropTarget target) {
        dismiss();
    }

    /**
     * Always accepts; onDrop decides whether the target screen can take the item.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo){
        return true;
    }

    public void show(Launcher launcher) {
        // Does nothing unless a drag is in progress, so the window only appears mid-drag.
        if (!launcher.getDragLayer().isDraging()) return;
        Workspace workspace = launcher.getWorkspace();
        int count = workspace.getChildCount();
        ArrayList<ScreenInfo> infos = new ArrayList<ScreenInfo>(count);
        for (int i = 0; i < count; i++) {
            CellLayout child = workspace.getScreenLayout(i);
            ScreenInfo info = new ScreenInfo();
            info.position = i;
            info.thumb = Utilities.getScaledViewBitmap(child, 0.25f);
            infos.add(info);
        }
        if(count < MAX_SCREEN) {
            mForAdd = new ScreenInfo();
            mForAdd.position = count;
            mForAdd.thumb = null;
            infos.add(mForAdd);
        }
        // Thumbnails keep the workspace's width-to-height ratio.
        float aspectRatio = (float) workspace.getWidth() / (float) workspace.getHeight();
        setAspectRatio(aspectRatio);
        
        ScreenAdapter adapter = new ScreenAdapter(launcher, infos);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewGroup parent = launcher.getDragLayer();
        // Inserted below the drag layer's top two children, so those stay drawn above the window.
        parent.addView(this, parent.getChildCount() - 2, lp);
        setAdapter(adapter);
        mAdapter = adapter;
        mWorkspace = workspace;
        mWorkspaceWidth = workspace.getWidth();
        mWorkspaceHeight = workspace.getHeight();
        mScreenInfos = infos;
        int id = R.anim.previews_fade_in;
        Animation animation = AnimationUtils.loadAnimation(launcher, id);
        startAnimation(animation);
    }
    
    public void dismiss() {
        ((Launcher) getContext()).getDragLayer().removeView(this);
        ((Launcher) getContext()).showDesktop();
        // Snaps only after a completed drop, and clears the target so a later dismiss does not
        // snap again.
        if (mTargetScreen != -1) {
            mWorkspace.snapToScreen(mTargetScreen);
            mTargetScreen = -1;
        }
    }
    
    private class ScreenAdapter extends SlidingAdapter<ScreenInfo> {

        public ScreenAdapter(Context context, List<ScreenInfo> objects) {
            super(context, 0, objects);
        }

        @Override
        public View innerGetView(int position, View convertView,
                ViewGroup parent) {
            // Reuses a recycled view when given; the image and background are reset below for the
            // new item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_quickadd, null);
            }
            ScreenInfo info = getItem(position);
            if (info == mForAdd) {
                ((ImageView) convertView).setImageResource(R.drawable.preview_add);
            } else {
                ((ImageView) convertView).setImageBitmap(info.thumb);
            }
            if (info.hasSlot == -1) {
                convertView.setBackgroundResource(R.drawable.preview_bg_disabled);
            } else {
                if (info != mForAdd) {
                    convertView.setBackgroundResource(R.drawable.preview_bg);
                }
            }
            // The ScreenInfo is kept as the view's tag so drag handlers can read it back from a
            // hit view.
            convertView.setTag(info);
            return convertView;
        }

    }
    
    /**
     * Per-thumbnail state: workspace screen index, its scaled snapshot (null for the new-screen
     * entry) and the cached free-space result.
     */
    private class ScreenInfo {
        int position;
        Bitmap thumb;
        //0 not calculated, 1 has slot, -1 no slot left
        int hasSlot = 0;
    }
    
    private int pointToPosition(int x, int y) {
        ViewGroup layout = (ViewGroup) getChildAt(mCurrentScreen);
        int childCount = layout.getChildCount();
        final Rect frame = mTempRect;
        for (int i = 0; i < childCount; i++) {
            final View child = layout.getChildAt(i);
            child.getDrawingRect(frame);
            if (frame.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Function folder popup for the app drawer. Adding apps sends the folder's contents to the
 * LeaveAppList picker, and onEditComplete compares the returned selection with them to update the
 * drawer database, the drawer model and this folder's pager. Delete taps uninstall the app. While
 * an item is dragged over the folder, a 250 ms timer closes the folder unless the drag leaves
 * first, and leaving onto a MoveZone closes it at once.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.context.LeaveAppList;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;

/**
 * 只有"功能"文件夹
 *
 *
 */
public class FuncFolder extends UserFolder implements Runnable {
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean mPostRunnable;

    private final float MOVE_ZONE_HEIGHT;

    /**
     * Movement threshold of 20 density-scaled pixels; moves at or below it keep the pending close
     * timer running.
     */
    private final int MOVE_SLOP;
    private final int MOVE_DELAY = 250;

    public FuncFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MOVE_ZONE_HEIGHT
                = context.getResources().getDimension(R.dimen.movezone_height);
        MOVE_SLOP= Utilities.getSizeWithDensity(context,20);
    }

    public FuncFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        MOVE_ZONE_HEIGHT
                = context.getResources().getDimension(R.dimen.movezone_height);
        MOVE_SLOP= Utilities.getSizeWithDensity(context,20);
    }

    public FuncFolder(Context context) {
        super(context);
        MOVE_ZONE_HEIGHT
                = context.getResources().getDimension(R.dimen.movezone_height);
        MOVE_SLOP= Utilities.getSizeWithDensity(context,20);
    }


    /**
     * The layout must inflate to a UserFolder, and the context must be the Launcher activity or
     * the cast fails.
     */
    public static UserFolder fromXml(Context context, View anchorView, AnchorSpace anchorSpace) {
        UserFolder folder = (UserFolder) LayoutInflater.from(context).inflate(R.layout.folder_func, null);
        folder.mLauncher = ((Launcher) context);
        folder.setAnchorView(anchorView, anchorSpace);
        return folder;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDrawer.setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_uninstall"));
        final PreviewPager indicator = (PreviewPager) findViewById(R.id.folder_drawer_indicator);
        indicator.setDotDrawable("func_pager_dots");
        mDrawer.setPreviewPager(indicator);
        mTextColor = Workspace.drawerTextColor;


    }


    @Override
    public void openAddWindow() {
        super.openAddWindow();
        // The picker reads its inputs from static fields, so they are set before the activity
        // starts. The checked list is the folder's own contents list, not a copy, and this folder
        // is registered to receive the confirmation.
        LeaveAppList.sCheckedList = mFolderInfo.contents;
        LeaveAppList.sResultConfirmListener = FuncFolder.this;
        LeaveAppList.sTitle = "添加应用";
        Utilities.startActivity(mLauncher, LeaveAppList.class);
    }


    @Override
    public void onDeleteClick(View v) {
        // The tapped view's tag must be an ApplicationInfo with an intent component; its package
        // is uninstalled rather than removed from the folder here.
        ItemInfo info = (ItemInfo) v.getTag();
        final ApplicationInfo applicationInfo = (ApplicationInfo) info;
        Utilities.uninstallPackage(getContext(), applicationInfo.intent.getComponent().getPackageName());
    }

    /**
     * 编辑完成
     */
    @Override
    public void onEditComplete(ArrayList<ItemInfo> checkedList) {
        // Example: contents [A, B, C] and checked [B, C, D] give notChangeList [B, C], removeList
        // [A] and addList [D]. addList is the caller's list itself, so it is trimmed in place.
        // When nothing changed, the method returns before touching the model.
        final ArrayList<ItemInfo> contents = mFolderInfo.contents;
        ArrayList<ItemInfo> removeList = new ArrayList<ItemInfo>(mFolderInfo.contents);
        ArrayList<ItemInfo> addList = checkedList;

        ArrayList<ItemInfo> notChangeList = new ArrayList<ItemInfo>();
        for (ItemInfo info : removeList) {
            if (addList.contains(info)) {
                notChangeList.add(info);
            }
        }

        removeList.removeAll(notChangeList);
        addList.removeAll(notChangeList);

        if (removeList.isEmpty() && addList.isEmpty()) {
            return;
        }
        LauncherModel model = Launcher.getModel();

        //移除部分
        contents.removeAll(removeList);
        // Removed items lose their rows under this folder in the drawer database and are then
        // handed back to the drawer model.
        for (ItemInfo info : removeList) {
            LauncherModel.deleteItemFromDrawerDatabase(mLauncher, info);
            //让这些项不认为是在文件夹中
            info.id = -1;
            info.container = -300;
        }
        model.addItemsFromFolderInDrawer((ArrayList) removeList);

        //新增加部分
        contents.addAll(addList);
        // Added items are written under this folder's id, the folder icon is rebuilt from the new
        // contents, and the items are then taken out of the drawer list.
        for (ItemInfo info : addList) {
            LauncherModel.addOrMoveItemInDrawerDatabase(mLauncher, info, mFolderInfo.id, -1);
        }
        mFolderInfo.updateIcon();
        model.removeItemsInDrawer((ArrayList) addList);
        model.updateItemsInDrawerDatabase(mLauncher);

        model.getApplicationsAdapter().removeCachedView(mFolderInfo);

        // drawer items need to be sorted
        model.sortDrawerItems();
        model.getApplicationsAdapter().notifyDataSetChanged();

        // A fresh adapter over the updated contents replaces the old one, and the pager returns to
        // page 0 because the page count may have changed.
        final FolderSlidingAdapter adapter=new FolderSlidingAdapter(getContext(),mFolderInfo.contents,R.layout.item_folder);

        mDrawer.setAdapter(adapter);
        mDrawer.snapToScreen(0);
    }


    @Override
    public void dismiss() {
        findFolderIcon();
        super.dismiss();
    }

    @Override
    public void removeAndUpdateFolderIcon(ItemInfo item) {
        findFolderIcon();
        super.removeAndUpdateFolderIcon(item);
    }

    /**
     * Looks up the drawer view tagged with this folder's info and makes it both the folder icon
     * and the anchor; if no view carries the tag, both become null. Called before dismiss and icon
     * updates so that they use the view currently in the drawer.
     */
    public void findFolderIcon() {
        mFolderIcon = (IIconTextView) ((View) mLauncher.getAllAppsLayout().getAllApps().getAppsLayout().getDrawer()).findViewWithTag(mFolderInfo);
        mAnchorView = (View) mFolderIcon;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // The bottom strip of height MOVE_ZONE_HEIGHT is left out of the reported hit area.
        super.getHitRect(outRect);
        //限制移动的范围
        outRect.bottom -= MOVE_ZONE_HEIGHT;
    }

    @Override
    public void onDragEnter(DragSource source, DropTarget lastTarget, int x, int y, int inWindowX, int inWindowY, Object dragInfo) {
        mLastMotionX = x;
        mLastMotionY = y;
        mPostRunnable = false;
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int inWindowX, int inWindowY, Object dragInfo) {

        // Moving past MOVE_SLOP on either axis restarts the timer from the new point; smaller
        // moves post it only if none is pending. Example: after entering at (100, 100), a move to
        // (130, 105) restarts it, but a move to (110, 105) does not.
        if (Math.abs(x - mLastMotionX) > MOVE_SLOP
                || Math.abs(y - mLastMotionY) > MOVE_SLOP) {
            removeCallbacks(this);
            postDelayed(this, MOVE_DELAY);
            mPostRunnable = true;
            mLastMotionX = x;
            mLastMotionY = y;
        } else {
            if (!mPostRunnable) {
                postDelayed(this, MOVE_DELAY);
                mPostRunnable = true;
            }
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object info, DropTarget target) {
        super.onDragExit(source, x, y, xOffset, yOffset, info, target);
        //退出落点是moveZone
        if (target instanceof MoveZone) {
            mLauncher.closeFolder();
        } else {
            removeCallbacks(this);
            mPostRunnable = false;
        }
    }

    @Override
    public void run() {
        // Fires MOVE_DELAY ms after the last move past the slop, or after the drag entered, unless
        // onDragExit cancelled it first.
        mLauncher.closeFolder();
        mPostRunnable = false;
    }
}

/*
 * Drop target strip: if a dragged item hovers on it for 100 ms without being dropped, it leaves
 * edit mode, closes the all-apps layout, hides itself and shows a QuickAddWindow. Leaving the
 * strip cancels the pending timer and dismisses a window it showed once the drag layer reports no
 * drag. FuncFolder closes its folder when a drag exits onto this view.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.model.ItemInfo;

public class MoveZone extends TextView implements DropTarget, Runnable {

    private static final long HOVER_TIME = 100;

    private boolean mDragEnd;
    private ItemInfo mDragInfo;
    private QuickAddWindow mQuickAddWindow;


    public MoveZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoveZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveZone(Context context) {
        super(context);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return true;
    }

    @Override
    public void onDragEnter(DragSource source, DropTarget lastTarget, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // dragInfo must be an ItemInfo. mDragEnd is reset so that run acts unless a drop arrives
        // first.
        mDragInfo = (ItemInfo) dragInfo;
        postDelayed(this, HOVER_TIME);
        mDragEnd = false;
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, DropTarget target) {
        removeCallbacks(this);
        mDragInfo = null;

        // A window shown by run is dismissed only when the drag layer reports no drag in progress.
        if (mQuickAddWindow != null && !((Launcher) getContext()).getDragLayer().isDraging()) {
            mQuickAddWindow.dismiss();
        }
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        mDragEnd = true;
        return false;
    }

    public void setLauncher(Launcher launcher) {

    }

    @Override
    public void run() {
        //悬停期间没有放下时，退出编辑并关闭抽屉，弹出快速添加窗口
        if (!mDragEnd) {//隐藏自己，添加图标
            ((Launcher) getContext()).setInEdit(false);
            ((Launcher) getContext()).getAllAppsLayout().close(false, -1);
            mDragInfo = null;
            setVisibility(GONE);

            QuickAddWindow quickAddWindow = new QuickAddWindow(getContext());

            quickAddWindow.show(((Launcher) getContext()));
            mQuickAddWindow = quickAddWindow;
        }
    }
}

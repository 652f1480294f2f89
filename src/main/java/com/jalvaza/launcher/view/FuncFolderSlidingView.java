/*
 * Paged view of a function folder's items that adds uninstall controls and a show-name setting to
 * the base sliding view. The show-name flag is read from settings at construction and applied to
 * every adapter that is set. Edit mode shows delete controls only on non-system apps, on both
 * existing and later-built item views. Reordering writes new positions to the drawer database.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;

/**
 * 功能文件夹中 ScrollView
 *
 */
public class FuncFolderSlidingView extends BaseFolderSlidingView {

    private boolean mShowAppName;

    public FuncFolderSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public FuncFolderSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FuncFolderSlidingView(Context context) {
        super(context);

        init();
    }

    private void init() {
        boolean showAppName = AlmostNexusSettingsHelper.getFunctionNameIsShow(getContext());
        setShowAppName(showAppName);
    }

    /**
     * Stores the flag for adapters set later and, if an adapter already exists, applies the flag
     * to it and refreshes it.
     */
    public void setShowAppName(boolean showAppName) {
        FolderSlidingAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setShowAppName(showAppName);
            adapter.notifyDataSetChanged();
        }
        mShowAppName = showAppName;
    }

    @Override
    public void setAdapter(FolderSlidingAdapter adapter) {
        if (adapter != null) {
            adapter.setShowAppName(mShowAppName);
        }
        super.setAdapter(adapter);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press first switches the whole launcher into edit mode, unless this view is
        // already in it.
        if (!mInEdit) {
            mLauncher.setInEdit(true);
        }
        return super.onItemLongClick(adapterView, view, position, id);
    }

    @Override
    protected View obtainView(int position) {
        // Each item view must implement IDeleteView. Every view gets the listener and the
        // uninstall icon, but only non-system apps take the current edit state; system apps are
        // left unchanged.
        View convertView = super.obtainView(position);
        final IDeleteView deleteView = (IDeleteView) convertView;
        deleteView.setOnDeleteClickListener(mDeleteClickListener);
        deleteView.setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_uninstall"));
        final Object o = convertView.getTag();
        if (o instanceof ApplicationInfo) {
            ApplicationInfo appInfo = (ApplicationInfo) o;
            if (!appInfo.isSystemApp) {
                deleteView.setInEdit(mInEdit);
            }
        }
        return convertView;
    }

    @Override
    protected void onSwapItem(ItemInfo item, int originalIndex, int targetScreen) {
        Launcher launcher = mLauncher;
        FolderSlidingAdapter adapter = mAdapter;

        //原位置比目标位置靠前的情况
        boolean original2target = originalIndex < targetScreen;

        // Positions in the range between the two indices are rewritten with their adapter index,
        // skipping items whose cellX is -1, and then the moved item gets targetScreen. Example:
        // moving from 1 to 4 rewrites indices 1 to 3 and gives the item 4; moving from 4 to 1
        // rewrites the same range and gives it 1.
        int fromIndex = original2target ? originalIndex : targetScreen;
        int numItems = original2target ? targetScreen : originalIndex;

        for (int i = fromIndex; i < numItems; i++) {
            ItemInfo info = adapter.getItem(i);
            if (info.cellX == -1) {
                continue;
            }
            info.cellX = i;

            LauncherModel.updateItemInDrawerDatabase(launcher, info);
        }

        item.cellX = targetScreen;

        LauncherModel.updateItemInDrawerDatabase(launcher, item);

        // The folder icon is refreshed only when the item actually changed position.
        if (fromIndex != numItems) {
            mFolder.updateFolderIcon();
        }
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        // A successful drop removes the item from the folder only when the target is an all-apps
        // view; a failed drop shows a toast. Either way, the drag info is cleared.
        if (success && target != this) {
            if (target instanceof AllAppsSlidingView || target instanceof AllAppsGridView) {
                mFolder.removeAndUpdateFolderIcon(mDragInfo);
            }
        } else if (!success) {
            Toast.makeText(mLauncher, R.string.t_movefailed, Toast.LENGTH_SHORT).show();
        }
        mDragInfo = null;
    }

    @Override
    public void setInEdit(boolean inEdit) {
        // Each child is a page ViewGroup whose children are item views tagged with ItemInfo. The
        // flag is stored so that obtainView applies it to views created later.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final ViewGroup gridView = (ViewGroup) getChildAt(i);
            final int childCount = gridView.getChildCount();
            for (int j = 0; j < childCount; j++) {
                final View view = gridView.getChildAt(j);
                final ItemInfo o = (ItemInfo) view.getTag();
                if (o instanceof ApplicationInfo) {
                    ApplicationInfo info = (ApplicationInfo) o;
                    if (!info.isSystemApp) {
                        final IDeleteView deleteView = (IDeleteView) view;
                        deleteView.setInEdit(inEdit);
                    }
                }
            }
        }
        mInEdit = inEdit;
    }
}

/*
 * Tab that holds a Drawer of recent applications, plus a button that clears the recent records
 * after confirmation. onFinishInflate inflates one of two drawer layouts chosen by the
 * drawer-style setting. The adapter arrives later through setRecents, and becoming visible asks
 * the shared model to start loading recents. setNumColumns, setNumRows and setDragController pass
 * straight to the drawer, so they need onFinishInflate to have run.
 */
package com.jalvaza.launcher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

public class TabRecentLayout extends TabLayout implements View.OnClickListener {
    private Drawer mRecentDrawer;
    /**
     * Index 0 is the old drawer, whose root view is itself the Drawer; index 1 is the new drawer,
     * where the Drawer is nested and paired with a PreviewPager.
     */
    private static final int[] mDrawerStyles = {
            R.layout.old_drawer,
            R.layout.new_drawer
    };

    public TabRecentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.tab_recent_clean).setOnClickListener(this);
        final ViewStub tmp = (ViewStub) findViewById(R.id.tab_recent_stub);
        int drawerStyle = AlmostNexusSettingsHelper.getDrawerStyle(getContext());
        // Math.min folds every style above 1 onto the new drawer; for example, style 2 selects
        // index 1.
        tmp.setLayoutResource(mDrawerStyles[Math.min(drawerStyle, 1)]);
        View view = tmp.inflate();
        if (drawerStyle > 0) {
            mRecentDrawer = (Drawer) view.findViewById(R.id.drawer_slidingView);
            PreviewPager pager = (PreviewPager) view.findViewById(R.id.newDrawer_indicator);
            mRecentDrawer.setPreviewPager(pager);
        } else {
            mRecentDrawer = (Drawer) view;
        }

        mRecentDrawer.setTextFilterEnabled(false);

        // Four rows on large screens, three otherwise.
        mRecentDrawer.setNumRows(LauncherApplication.isScreenLarge() ? 4 : 3);

        // Returning true marks long presses as handled without acting on them.
        mRecentDrawer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
        mRecentDrawer.setLauncher((Launcher) getContext());
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tab_recent_clean:
                confirmClean();
                break;
        }
    }

    /**
     * ask for confirmation, then clear all the recent records
     */
    private void confirmClean() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.theme_prompt);
        builder.setMessage(R.string.clean_app_record);
        // Only the positive button clears the records; cancel just closes the dialog.
        builder.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Launcher.getModel().cleanRecentApplications();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void setRecents(ApplicationsAdapter adapter) {
        mRecentDrawer.setAdapter(adapter);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            // Runs each time the tab becomes visible; hiding it does nothing.
            LauncherApplication.getInstance().getModel().startRecentLoaderIfNeed(getContext());
        }
    }

    @Override
    public void onShowOrHideMenu() {
    }

    public void setDragController(DragLayer dragLayer) {
        mRecentDrawer.setDragger(dragLayer);
    }

    @Override
    public Drawer getDrawer() {
        return mRecentDrawer;
    }

    @Override
    public void closeMenu() {
    }

    public void setNumColumns(int numColumns) {
        mRecentDrawer.setNumColumns(numColumns);
    }

    public void setNumRows(int numRows) {
        mRecentDrawer.setNumRows(numRows);
    }

    /**
     * The cast expects the adapter given to setRecents to be an ApplicationsAdapter; before any
     * adapter is set, nothing happens.
     */
    public void clearCacheView() {
        if(mRecentDrawer.getAdapter() != null){
            ((ApplicationsAdapter) mRecentDrawer.getAdapter()).clearViews();
            mRecentDrawer.getAdapter().notifyDataSetChanged();
        }
    }
}

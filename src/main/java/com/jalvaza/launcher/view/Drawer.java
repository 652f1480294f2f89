/*
 * Contract for the app drawer view that the launcher configures: it receives the Launcher, an
 * adapter of items, click, long-click, second long-click and delete listeners, a DragController,
 * grid rows and columns, page margin and current page, plus edit mode, text filtering and a
 * preview pager.
 */
package com.jalvaza.launcher.view;

import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.common.widget.SecondOnItemLongClickListener;

/**
 * Extends UserFolder.AnchorSpace, so any drawer can also be passed where that type is required.
 */
public interface Drawer extends UserFolder.AnchorSpace {


    void setLauncher(Launcher launcher);

    boolean requestFocus();

    boolean hasFocus();

    void blockLayouts();

    void setDeleteDrawable(String value);

    void setInEdit(boolean b);


    void setTextFilterEnabled(boolean b);

    void clearTextFilter();


    int getCurrentPage();

    void setCurrentPage(int currentPage);

    void setSelector(Drawable drawable);


    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener);

    /**
     * Typed ArrayAdapter<?> so adapters of any element type fit; getAdapter hands it back with the
     * same wildcard.
     */
    void setAdapter(ArrayAdapter<?> adapter);

    ArrayAdapter<?> getAdapter();

    void setDragger(DragController dragController);

    void setNumRows(int numRows);

    void setNumColumns(int numColumns);

    void setPageHorizontalMargin(int pageHorizontalMargin);

    void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener);

    void setSecondOnItemLongClickListener(
            SecondOnItemLongClickListener secondOnItemLongClickListener);

    PreviewPager getPreviewPager();

    void setPreviewPager(PreviewPager previewPager);

    void updateAppList();

    void requestLayout();


}

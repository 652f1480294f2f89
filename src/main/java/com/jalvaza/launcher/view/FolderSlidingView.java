/*
 * Contract for a paged view of a folder's items. Callers wire it to the launcher, drag controller,
 * owning folder and page indicator through setters, and supply content through a
 * FolderSlidingAdapter. Edit mode toggles per-item delete controls, and snapToScreen jumps to a
 * page.
 */
package com.jalvaza.launcher.view;

import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.model.UserFolderInfo;

public interface FolderSlidingView {

    void snapToScreen(int whichScreen);

    FolderSlidingAdapter getAdapter();

    void setAdapter(FolderSlidingAdapter adapter);


    void setLauncher(Launcher launcher);

    void setDragger(DragController dragger);


    void setDeleteDrawable(Drawable deleteDrawable);


    void setFolder(UserFolder folder);

    void setFolderInfo(UserFolderInfo info);

    void setNumRows(int numRows);

    void setOnDeleteClickListener(OnDeleteClickListener listener);

    void setPreviewPager(PreviewPager previewPager);

    void setInEdit(boolean inEdit);
}

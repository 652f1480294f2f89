package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A {@link RelativeLayout} that does not pass its pressed state on to its
 * children.
 */
public class ScreenPreviewItem extends RelativeLayout {
    /**
     * Only the XML constructor exists, so this view can only be inflated from a layout.
     */
    public ScreenPreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Always ignore dispatching pressed.
    }
}

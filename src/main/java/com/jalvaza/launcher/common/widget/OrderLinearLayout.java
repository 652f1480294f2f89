/*
 * LinearLayout that swaps the drawing order of its first two children, so child 1 is drawn under
 * child 0.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OrderLinearLayout extends LinearLayout {

    public OrderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public OrderLinearLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Three children draw in the order 1, 0, 2; at least two children are needed, since position 0
     * maps to child 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0) {
            i = 1;
        } else if (i == 1) {
            i = 0;
        } else if (i == 2) {
            i = 2;
        }

        return i;
    }
}

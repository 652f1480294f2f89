/*
 * Single-method callback that receives the View involved in a delete click.
 */
package com.jalvaza.launcher.common.widget;

import android.view.View;

public interface OnDeleteClickListener{
    public void onDeleteClick(View view);
}

/*
 * Adds no methods to the standard item long-click listener; it is a distinct type.
 */
package com.jalvaza.launcher.common.widget;

import android.widget.AdapterView;

public interface SecondOnItemLongClickListener extends AdapterView.OnItemLongClickListener {
	
	
}

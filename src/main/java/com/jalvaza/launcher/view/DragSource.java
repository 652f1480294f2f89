package com.jalvaza.launcher.view;

import android.view.View;

/**
 * A view a drag can start from. The drag layer tells it where the item went when the drag ends.
 */
public interface DragSource {

	/**
	 * @param target the view that took the drop, or null
	 * @param success whether the target accepted the item
	 */
	void onDropCompleted(View target, boolean success);
}

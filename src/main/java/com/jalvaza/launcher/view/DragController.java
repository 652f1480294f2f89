package com.jalvaza.launcher.view;

import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.launcher.model.ItemInfo;

/**
 * Starts and runs the drag of an item between the launcher's views.
 */
public interface DragController {

	/**
	 * Told when a drag starts and when it ends.
	 */
	public interface DragListener {
		void onDragStart(View v, DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	/**
	 * The view the current drag started from, kept after the drop for the steps it posts; its tag
	 * is the dragged item.
	 */
	View getDragView();

	/**
	 * @param v the view dragged; a bitmap of it follows the finger
	 * @param source where the item comes from
	 * @param info the dragged item
	 * @param dragAction 0 copies the item (drawer), 1 moves it
	 */
	void startDrag(View v, ViewGroup source, ItemInfo info, int dragAction);
}

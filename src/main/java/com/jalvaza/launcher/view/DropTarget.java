/*
 * Callbacks a view implements to take part in drag and drop: acceptDrop and onDrop return whether
 * the item is taken, while the enter, over and exit calls follow the pointer. Each receives the
 * source, position, offsets and dragged item.
 */
package com.jalvaza.launcher.view;

import android.graphics.Rect;

public abstract interface DropTarget {

	public abstract boolean onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo);

	public abstract void onDragEnter(DragSource source, DropTarget lastTarget,
			int x, int y, int xOffset, int yOffset, Object dragInfo);

	public abstract void onDragOver(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo);

	public abstract void onDragExit(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, DropTarget nextTarget);

	public abstract boolean acceptDrop(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo);

	/**
	 * Holds one drag's state in public fields; coordinates start at -1 and references at null
	 * until set.
	 */
	class DragObject {

		public int x = -1;
		public int y = -1;

		public int xOffset = -1;
		public int yOffset = -1;
		public boolean dragComplete = false;
		public boolean cancelled = false;

		public DragView dragView = null;

		public Object dragItem = null;

		public DragSource dragSource = null;

		public DropTarget lastDorpTarget = null;

		public Rect targetRegion = null;

	}
}

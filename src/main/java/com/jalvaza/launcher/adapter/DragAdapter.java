package com.jalvaza.launcher.adapter;

/**
 * Lets a drag controller mark the dragged item and switch edit mode on an adapter.
 */
public interface DragAdapter {
	
	/**
	 * Tells the Adapter which item is being dragged
	 * @param dragInfo
	 */
	abstract void setDragInfo(Object dragInfo);
	
	/**
	 * When in edit mode,the Adapter need know it
	 * @param isEdit
	 */
	abstract void setInEdit(boolean isEdit);
	
}

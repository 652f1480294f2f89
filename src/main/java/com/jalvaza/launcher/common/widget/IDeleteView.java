package com.jalvaza.launcher.common.widget;

import android.graphics.drawable.Drawable;

/**
 * Contract for views with an edit mode that take a delete drawable and a delete-click listener.
 */
public interface IDeleteView {
	abstract void setInEdit(boolean editable);

	abstract void setDeleteDrawable(Drawable drawable);

	abstract void setOnDeleteClickListener(OnDeleteClickListener listener);

	abstract boolean isInEdit();

}

/*
 * BaseAdapter whose subclasses must also regenerate their content and drop caches on request.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class ScrollableBaseAdapter extends BaseAdapter {

	public abstract void notifyToRegenerate();
	public abstract void dropCache(Context ctx);
	
}

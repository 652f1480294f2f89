/*
 * Resources subclass that only passes its assets, metrics and configuration to Resources, with no
 * behavior of its own.
 */
package com.jalvaza.launcher.context;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class CustomResources extends Resources {

	public CustomResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}

}

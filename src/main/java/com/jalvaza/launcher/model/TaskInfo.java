package com.jalvaza.launcher.model;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A running app in the task manager. Tasks of the same package are equal, so a package is
 * listed once however many of its activities and services run.
 */
public class TaskInfo {

	/** The running activity, or only the package for an app found through its services. */
	public ComponentName componentName;

	public CharSequence title;

	public Drawable iconDrawable;

	/** The ids of the app's processes. */
	public ArrayList<Integer> pids;

	/** Kept running by the task killer. */
	public boolean locked;

	@Override
	public int hashCode() {
		return componentName.getPackageName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TaskInfo
				&& componentName.getPackageName().equals(((TaskInfo) obj).componentName.getPackageName());
	}
}

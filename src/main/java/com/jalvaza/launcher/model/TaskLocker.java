package com.jalvaza.launcher.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the packages the user locked against the task killer, in the preferences file
 * "task_locker" (one boolean key per package).
 */
public class TaskLocker {

	private static final String PREFERENCES = "task_locker";

	private final SharedPreferences mPreferences;

	public TaskLocker(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean isLock(String packageName) {
		return mPreferences.getBoolean(packageName, false);
	}

	public void addLock(String packageName) {
		mPreferences.edit().putBoolean(packageName, true).commit();
	}

	public void removeLock(String packageName) {
		mPreferences.edit().remove(packageName).commit();
	}
}

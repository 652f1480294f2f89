/*
 * Holds an ordered list of names of Launcher methods that take no arguments and, when run, calls
 * each one on the Launcher by reflection. It holds the Launcher only through a soft reference.
 */
package com.jalvaza.launcher;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LauncherWorkerRunnable implements Runnable {

	private final SoftReference<Launcher> mLauncherRef;
	private final ArrayList<String> mOperationList;

	public LauncherWorkerRunnable(Launcher launcher) {
		mLauncherRef = new SoftReference<Launcher>(launcher);
		mOperationList = new ArrayList<String>();
	}

	public void addOperation(String method) {
		mOperationList.add(method);
	}

	private boolean isAlive() {
		return mLauncherRef.get() != null;
	}

	@Override
	public void run() {
		// The launcher is checked again before each call, so the run stops once it has been
		// cleared.
		for (int i = 0; i < mOperationList.size() && isAlive(); i++) {
			String methodName = mOperationList.get(i);
			try {
				// Only methods declared on Launcher itself with no parameters are found; any
				// failure is printed and the next name is tried.
				Method m = Launcher.class.getDeclaredMethod(methodName);
				m.setAccessible(true);// allow private methods
				m.invoke(mLauncherRef.get());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

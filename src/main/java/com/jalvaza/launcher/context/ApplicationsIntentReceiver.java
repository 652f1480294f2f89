/*
 * Receives broadcasts and does nothing with them, because onReceive is empty.
 */
package com.jalvaza.launcher.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApplicationsIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

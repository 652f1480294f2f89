package com.jalvaza.launcher.context;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.jalvaza.launcher.view.LauncherAppWidgetHostView;

/**
 * AppWidgetHost whose widget views are LauncherAppWidgetHostViews, so they get the edit-mode
 * delete badge and the launcher's long-press handling.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

	public LauncherAppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
			AppWidgetProviderInfo appWidget) {
		return new LauncherAppWidgetHostView(context);
	}
}

package com.jalvaza.launcher.bean;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.BubbleIconTextView;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.view.CellLayout;
import com.jalvaza.launcher.view.DockItemView;
import com.jalvaza.launcher.view.Dockbar;
import com.jalvaza.launcher.view.Workspace;

public class NotificationBean {
    public static final int NOTIFICATION_NONE = -1;
    public static final int NOTIFICATION_MISSEDCALLS = 0;
    public static final int NOTIFICATION_NEWSMS = 1;

    private static NotificationBean sInstance = null;

    private boolean mNotificationsEnabled;
    private int mMissedCallCount;
    private int mNewMmsCount;

    private MissedCallsObserver mMissedCallsObserver;
    private NewSmsObserver mNewMmsObserver;

    public void setLauncher(Launcher launcher) {

    }

    public static NotificationBean getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationBean();
        }
        return sInstance;
    }

    private NotificationBean() {
    }

    public void init(Context context) {
        mNotificationsEnabled = AlmostNexusSettingsHelper.getNotificationStats(context);
        setNotificationsEnabled(mNotificationsEnabled);
    }

    public void checkAll() {
        int callCount = Utilities.getMissedCallsCount(LauncherApplication.getInstance());
        int mmsCount = Utilities.getNewSmsCount(LauncherApplication.getInstance());

        Workspace workspace = Launcher.getInstance().getWorkspace();
        int wN = workspace.getChildCount();
        CellLayout cellLayout;
        View view;
        int cN;
        int j;
        ItemInfo itemInfo;
        AppsMap appsMap = AppsMap.getInstance();
        Intent intent;
        for (int i = 0; i < wN; i++) {
            cellLayout = (CellLayout) workspace.getChildAt(i);
            cN = cellLayout.getChildCount();
            for (j = 0; j < cN; j++) {
                view = cellLayout.getChildAt(j);
                if (view instanceof BubbleIconTextView) {
                    itemInfo = (ItemInfo) view.getTag();
                    if (itemInfo instanceof ApplicationInfo) {
                        intent = ((ApplicationInfo) itemInfo).intent;
                        if (appsMap.isDialApp(intent)) {
                            ((BubbleIconTextView) view).setCounter(callCount);
                        } else if (appsMap.isMmsApp(intent)) {
                            ((BubbleIconTextView) view).setCounter(mmsCount);
                        }
                    }
                }
            }
        }

        Dockbar dockbar = Launcher.getInstance().getDockbar();
        int dN = dockbar.getChildCount();
        int N;
        ViewGroup viewGroup;
        for (int i = 0; i < dN; i++) {
            viewGroup = (ViewGroup) dockbar.getChildAt(i);
            N = viewGroup.getChildCount();
            for (j = 0; j < N; j++) {
                view = viewGroup.getChildAt(j);
                itemInfo = (ItemInfo) view.getTag();
                if (itemInfo instanceof ApplicationInfo) {
                    intent = ((ApplicationInfo) itemInfo).intent;
                    if (appsMap.isDialApp(intent)) {
                        ((DockItemView) view).setCounter(callCount);
                    } else if (appsMap.isMmsApp(intent)) {
                        ((DockItemView) view).setCounter(mmsCount);
                    }
                }
            }
        }

        mMissedCallCount = callCount;
        mNewMmsCount = mmsCount;
    }

    public void checkMissedCalls() {

        int count = mMissedCallCount;

        Workspace workspace = Launcher.getInstance().getWorkspace();
        int wN = workspace.getChildCount();
        CellLayout cellLayout;
        View view;
        int cN;
        int j;
        ItemInfo itemInfo;
        AppsMap appsMap = AppsMap.getInstance();
        for (int i = 0; i < wN; i++) {
            cellLayout = (CellLayout) workspace.getChildAt(i);
            cN = cellLayout.getChildCount();
            for (j = 0; j < cN; j++) {
                view = cellLayout.getChildAt(j);
                if (view instanceof BubbleIconTextView) {
                    itemInfo = (ItemInfo) view.getTag();
                    if (itemInfo instanceof ApplicationInfo
                            && appsMap.isDialApp(((ApplicationInfo) itemInfo).intent)) {
                        ((BubbleIconTextView) view).setCounter(count);
                    }
                }
            }
        }

        Dockbar dockbar = Launcher.getInstance().getDockbar();
        int dN = dockbar.getChildCount();
        int N;
        ViewGroup viewGroup;
        for (int i = 0; i < dN; i++) {
            viewGroup = (ViewGroup) dockbar.getChildAt(i);
            N = viewGroup.getChildCount();
            for (j = 0; j < N; j++) {
                view = viewGroup.getChildAt(j);
                itemInfo = (ItemInfo) view.getTag();
                if (itemInfo instanceof ApplicationInfo
                        && appsMap.isDialApp(((ApplicationInfo) itemInfo).intent)) {
                    ((DockItemView) view).setCounter(count);
                }
            }
        }
    }

    public void checkNewSms() {
        int count = mNewMmsCount;

        Workspace workspace = Launcher.getInstance().getWorkspace();
        int wN = workspace.getChildCount();
        CellLayout cellLayout;
        View view;
        int cN;
        int j;
        ItemInfo itemInfo;
        AppsMap appsMap = AppsMap.getInstance();
        for (int i = 0; i < wN; i++) {
            cellLayout = (CellLayout) workspace.getChildAt(i);
            cN = cellLayout.getChildCount();
            for (j = 0; j < cN; j++) {
                view = cellLayout.getChildAt(j);
                if (view instanceof BubbleIconTextView) {
                    itemInfo = (ItemInfo) view.getTag();
                    if (itemInfo instanceof ApplicationInfo
                            && appsMap.isMmsApp(((ApplicationInfo) itemInfo).intent)) {
                        ((BubbleIconTextView) view).setCounter(count);
                    }
                }
            }
        }

        Dockbar dockbar = Launcher.getInstance().getDockbar();
        int dN = dockbar.getChildCount();
        int N;
        ViewGroup viewGroup;
        for (int i = 0; i < dN; i++) {
            viewGroup = (ViewGroup) dockbar.getChildAt(i);
            N = viewGroup.getChildCount();
            for (j = 0; j < N; j++) {
                view = viewGroup.getChildAt(j);
                itemInfo = (ItemInfo) view.getTag();
                if (itemInfo instanceof ApplicationInfo
                        && appsMap.isMmsApp(((ApplicationInfo) itemInfo).intent)) {
                    ((DockItemView) view).setCounter(count);
                }
            }
        }
    }

    public int getMissedCallCount() {
        return mMissedCallCount;
    }

    public int getNewMmsCount() {
        return mNewMmsCount;
    }

    public boolean getNotificationsEnabled() {
        return mNotificationsEnabled;
    }

    public void setNotificationsEnabled(boolean enabled) {
        mNotificationsEnabled = enabled;
        if (mNotificationsEnabled) {
            registerObservers();
            mMissedCallCount = Utilities.getMissedCallsCount(LauncherApplication.getInstance());
            mNewMmsCount = Utilities.getNewSmsCount(LauncherApplication.getInstance());
        } else {
            unregisterObservers();
        }
    }

    private class MissedCallsObserver extends ContentObserver {
        public MissedCallsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            mMissedCallCount = Utilities.getMissedCallsCount(LauncherApplication.getInstance());
            if (Launcher.getInstance() != null) {
                checkMissedCalls();

            }

        }
    }

    private class NewSmsObserver extends ContentObserver {

        public NewSmsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            mNewMmsCount = Utilities.getNewSmsCount(LauncherApplication.getInstance());
            if (Launcher.getInstance() != null) {
                checkNewSms();
            }
        }
    }

    private void registerObservers() {
        Context context = LauncherApplication.getInstance();
        context.getContentResolver().registerContentObserver(CallLog.CONTENT_URI, false,
                mMissedCallsObserver = new MissedCallsObserver());
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://mms-sms/conversations"), true,
                mNewMmsObserver = new NewSmsObserver());
    }

    private void unregisterObservers() {
        Context context = LauncherApplication.getInstance();
        if (mMissedCallsObserver != null) {
            context.getContentResolver().unregisterContentObserver(mMissedCallsObserver);
        }
        if (mNewMmsObserver != null) {
            context.getContentResolver().unregisterContentObserver(mNewMmsObserver);
        }
        mMissedCallsObserver = null;
        mNewMmsObserver = null;
    }

    public void destroy() {
        Context context = LauncherApplication.getInstance();
        if (mMissedCallsObserver != null) {
            context.getContentResolver().unregisterContentObserver(mMissedCallsObserver);
        }
        if (mNewMmsObserver != null) {
            context.getContentResolver().unregisterContentObserver(mNewMmsObserver);
        }

        mMissedCallsObserver = null;
        mNewMmsObserver = null;
        sInstance = null;
    }
}

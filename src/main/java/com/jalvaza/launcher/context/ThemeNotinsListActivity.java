/*
 * Lists theme APKs in the download folder whose package is not installed, shows each in a grid
 * with a cover image, and lets the user preview, install or delete them. onCreate sets up the
 * grid, registers two receivers and starts a ThemeListLoader thread that scans the folder and
 * posts each theme onto the UI thread, with refreshList redrawing the grid. ThemeAdapter binds
 * rows and queues CoverLoader tasks on the shared WorkerPool for covers not in the cache; these
 * report back through onCoverLoaded, which fills a soft-reference cache. addPackage and
 * removePackage keep mThemeList in step with installs, uninstalls, downloads and deletions
 * reported by broadcasts.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.theme.Theme;
import com.jalvaza.launcher.common.theme.ThemeNotinsFactory;
import com.jalvaza.store.adapter.WorkerPool;
import com.jalvaza.store.downloadutill.CacheHoder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加载外部未安装的主题列表，即/sdcard/jalvaza_download/shangcheng/themes/下尚未安装的主题apk。
 */
public class ThemeNotinsListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private GridView mThemeGridView;

    private WorkerPool mThreadPool;

    /**
     * Backing list handed to mAdapter, which reads it directly; changes made here show only after
     * notifyDataSetChanged.
     */
    private ArrayList<Theme> mThemeList;

    /**
     * 预览图缓存
     */
    private HashMap<Theme, SoftReference<Bitmap>> mIconCache;

    /**
     * Consulted in getView to withdraw a pending CoverLoader from the pool when its row is rebound
     * to another theme.
     */
    private HashMap<Theme, CoverLoader> mCoverLoaders;

    private ThemeAdapter mAdapter;

    private ThemeListLoader mThemeListLoader;

    private ThemePkgReceiver mThemePkgReceiver;
    private ThemeCusReceiver mThemeCusReceiver;

    private TextView emptyView;

    /**
     * Request code for the preview screen started from onItemClick.
     */
    public static final int RE_THEME_PREVIEW = 1000;
    public static final int RE_THEME_DELETE = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_theme_list);

        emptyView = (TextView) findViewById(R.id.new_empty);

        mThreadPool = WorkerPool.getInstance();
        mThemeGridView = (GridView) findViewById(R.id.theme_list_grid);
        mThemeGridView.setOnItemClickListener(this);

        mThemeList = new ArrayList<Theme>();
        mIconCache = new HashMap<Theme, SoftReference<Bitmap>>();
        mCoverLoaders = new HashMap<Theme, CoverLoader>();

        mAdapter = new ThemeAdapter(this, mThemeList);
        // With auto-notify off, the grid redraws only through notifyDataSetChanged in refreshList
        // or addPackage, so a batch of additions causes one redraw.
        mAdapter.setNotifyOnChange(false);
        mThemeGridView.setAdapter(mAdapter);

        // 注册接收应用程序的安装，删除
        mThemePkgReceiver = new ThemePkgReceiver();
        // Package broadcasts carry the package name in a package: data URI, so the filter must
        // declare that scheme for them to match.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mThemePkgReceiver, filter);

        // 注册接收主题删除、下载完成的广播
        mThemeCusReceiver = new ThemeCusReceiver();
        // Custom actions carrying a packageName extra; ThemeNotinsPreviewer sends delete_theme
        // before it deletes a file.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.intent.action.delete_theme");
        filter1.addAction("android.intent.action.theme_download");
        registerReceiver(mThemeCusReceiver, filter1);

        // The scan runs off the UI thread because it queries PackageManager and parses each APK;
        // results come back through runOnUiThread.
        mThemeListLoader = new ThemeListLoader(this);
        new Thread(mThemeListLoader).start();
    }

    @Override
    protected void onDestroy() {
        // The adapter was built over mThemeList, so both clears empty the same list.
        mThemeList.clear();
        mAdapter.clear();
        mIconCache.clear();
        mCoverLoaders.clear();

        // onCoverLoaded checks these nulls, so a cover that finishes after destroy is dropped.
        mThemeList = null;
        mIconCache = null;
        mCoverLoaders = null;

        // Both receivers registered in onCreate are unregistered here; otherwise Android reports a
        // leaked receiver.
        unregisterReceiver(mThemePkgReceiver);
        unregisterReceiver(mThemeCusReceiver);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previewer reloads the theme itself from the package name and APK file name passed as
        // extras.
        Intent intent = new Intent(this, ThemeNotinsPreviewer.class);
        String packageName = ((Theme) parent.getItemAtPosition(position)).getPackageName();
        intent.putExtra("packageName", packageName);
        String apkName = Utilities.getApkNameByPackage(this.getPackageManager(), packageName);
        intent.putExtra("apkName", apkName);
        startActivityForResult(intent, RE_THEME_PREVIEW);

    }

    /**
     * 安装或删除主题
     */
    public void onClick(View v) {
        // Both buttons carry the theme's package name as their tag, set in ThemeAdapter.getView.
        switch (v.getId()) {
            case R.id.item_theme_apply:
                String packageName = (String) v.getTag();
                // The package name is mapped to the APK file name, which installPackage receives.
                String apkName = Utilities.getApkNameByPackage(this.getPackageManager(),
                        packageName);
                Utilities.installPackage(this, apkName);
                break;
            case R.id.item_theme_delete:
                // Deletion waits for confirmation; the positive button removes the row, drops the
                // download record and deletes the file.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.ensure_delete_theme)
                        .setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = (String) v.getTag();
                                String apkName = Utilities.getApkNameByPackage(getPackageManager(),
                                        packageName);
                                // The row goes first, even when no APK name is found, so the grid
                                // updates regardless of the file step.
                                removePackage(packageName);

                                if (apkName != null) {
                                    // The key is the file name without its extension, e.g.
                                    // "ocean.apk" gives "ocean"; the name is expected to contain a
                                    // dot.
                                    int i = apkName.lastIndexOf(".");
                                    String key = apkName.substring(0, i);
                                    // 如果已下载列表里有此主题的记录，去除
                                    if (CacheHoder.Alldownloaded.contains(key)) {
                                        CacheHoder.Alldownloaded.remove(key);
                                    }
                                    Utilities.deleteThemeFile(apkName);

                                }

                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新列表界面
     */
    public void refreshList() {
        // Called from the loader thread and from UI-thread code alike, so the notification is
        // always posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only when a refresh finds the list empty, so it does
                // not appear while the scan is still filling the grid.
                if (mAdapter.isEmpty()) {
                    mThemeGridView.setEmptyView(emptyView);
                }
            }
        });
    }

    /**
     * 加载主题显示列表的线程
     */
    private class ThemeListLoader implements Runnable {

        /**
         * Held weakly; if the activity is gone when run starts, the scan is skipped.
         */
        final WeakReference<Context> mContext;

        public ThemeListLoader(Context context) {
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            // The same folder that addPackage and ThemeNotinsPreviewer read from.
            String apkPath = "/sdcard/jalvaza_download/shangcheng/themes/";
            Context context = mContext.get();
            if (context == null) {
                return;
            }

            PackageManager pm = context.getPackageManager();
            // Alias of the shared list, changed only inside the UI-thread runnable below, never
            // directly from this thread.
            final List<Theme> themes = mThemeList;

            int count = 0;
            // Installed themes are packages with an activity for this action; each APK's package
            // is checked against them so installed ones are left out.
            Intent intent = new Intent("com.jalvaza.launcher.ACTION_THEME");
            List<ResolveInfo> riList = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            List<String> filesPath = getFilesPath(apkPath, "apk");

            if (filesPath != null) {
                try {

                    for (String s : filesPath) {
                        boolean flag = true;
                        // Reads the APK's manifest without installing it.
                        PackageInfo pInfo = pm.getPackageArchiveInfo(s, PackageManager.GET_ACTIVITIES);
                        // not an APK (e.g. an unfinished download): skipped, the scan goes on
                        if (pInfo == null) {
                            continue;
                        }

                        // 已安装的主题不列出
                        for (ResolveInfo ri : riList) {
                            if (ri.activityInfo.packageName.equals(pInfo.packageName)) {
                                flag = false;
                                break;
                            }
                        }

                        if (flag) {
                            // The theme is built from the APK path; a null result skips the file.
                            final Theme theme = ThemeNotinsFactory.loadTheme(ThemeNotinsListActivity.this, pInfo.packageName, s);
                            if (theme != null) {
                                // The add is posted so mThemeList only changes on the UI thread,
                                // where the adapter reads it.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        themes.add(theme);
                                    }
                                });
                                // The test sees 0 through 7 before firing, so a refresh is posted
                                // after the 8th theme, then after every further 8; the final
                                // refresh below covers the rest.
                                if (count++ > 6) {
                                    count = 0;
                                    refreshList();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the scan early, but the final refreshList still runs and
                    // shows what was already added.
                    e.printStackTrace();
                }
            }
            // Shows the last partial batch and, if nothing was found, attaches the empty view.
            refreshList();
            mThemeListLoader = null;
        }

        /**
         * 根据文件路径和文件扩展名，返回该文件夹下符合文件扩展名的所有文件路径的列表
         *
         * @param strPath 文件路径
         * @param end     文件扩展名
         * @return 符合条件的所有文件的路径的列表
         */
        private List<String> getFilesPath(String strPath, String end) {
            List<String> filesPath = null;
            File dir = new File(strPath);
            File[] files = dir.listFiles();
            // listFiles gives null when the folder is missing or unreadable; null is returned then
            // and for an empty folder, and run skips the loop.
            if (files == null || files.length == 0) {
                return filesPath;
            } else {
                filesPath = new ArrayList<String>();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // Plain suffix match: "ocean.apk" passes, and so would a name ending in "apk"
                    // without a dot.
                    if (files[i].getName().endsWith(end)) {
                        filesPath.add(files[i].getPath());
                    }
                }
            }

            return filesPath;
        }
    }

    /**
     * 适配器
     */
    private class ThemeAdapter extends ArrayAdapter<Theme> {

        private LayoutInflater mInflater;

        public ThemeAdapter(Context context, List<Theme> objects) {
            // Resource id 0 is harmless because getView is overridden and inflates item_theme
            // itself.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_theme, null);
                viewHolder = new ViewHolder();

                viewHolder.preview = (ImageView) view.findViewById(R.id.item_theme_cover);
                viewHolder.name = (TextView) view.findViewById(R.id.item_theme_name);
                viewHolder.apply = (Button) view.findViewById(R.id.item_theme_apply);
                viewHolder.delete = (Button) view.findViewById(R.id.item_theme_delete);

                // The holder sits under a keyed tag because the plain tag holds the bound Theme.
                view.setTag(R.id.TAG_VIEWHOLDER, viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
            }

            // The plain tag names the theme this view last showed (null for a fresh view); if it
            // is the same theme, the cover step is skipped and the shown or loading cover is kept.
            Theme currTheme = (Theme) view.getTag();
            Theme newTheme = getItem(position);

            if (currTheme != newTheme) {

                if (currTheme != null) {
                    CoverLoader currLoader = mCoverLoaders.get(currTheme);
                    if (currLoader != null) {
                        mThreadPool.remove(currLoader);
                        mCoverLoaders.remove(newTheme);
                    }
                }

                Bitmap bitmap = null;
                // The soft reference may have been cleared under memory pressure, which leaves
                // bitmap null and triggers a reload.
                SoftReference<Bitmap> reference = mIconCache.get(newTheme);
                if (reference != null) {
                    bitmap = reference.get();
                }

                // A placeholder stays until onCoverLoaded finds this view through its Theme tag.
                if (bitmap == null) {
                    CoverLoader coverLoader = new CoverLoader();
                    coverLoader.theme = newTheme;
                    mThreadPool.execute(coverLoader);
                    viewHolder.preview.setImageResource(R.drawable.theme_loading);
                    viewHolder.preview.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    viewHolder.preview.setImageBitmap(bitmap);
                }
            }
            // Name and buttons are set on every bind, since a recycled view may still show another
            // theme's values.
            viewHolder.name.setText(newTheme.getThemeName());

            viewHolder.apply.setText(R.string.to_install);
            viewHolder.apply.setTag(newTheme.getPackageName());
            viewHolder.apply.setOnClickListener(ThemeNotinsListActivity.this);
            viewHolder.delete.setTag(newTheme.getPackageName());
            viewHolder.delete.setOnClickListener(ThemeNotinsListActivity.this);
            // The default theme package, the one ThemeReceiver falls back to, gets a greyed,
            // disabled delete button.
            if (newTheme.getPackageName().equals("com.jalvaza.launcher")) {
                viewHolder.delete.setEnabled(false);
                viewHolder.delete.setTextColor(Color.parseColor("#787878"));

            } else {
                viewHolder.delete.setEnabled(true);
                viewHolder.delete.setTextColor(Color.parseColor("#ffffff"));
            }

            // The tag is set last; onCoverLoaded locates this view with findViewWithTag using this
            // Theme.
            view.setTag(newTheme);

            return view;
        }
    }

    /**
     * Caches the child views of one inflated item so rebinding skips findViewById.
     */
    private static class ViewHolder {

        ImageView preview;

        TextView name;

        Button apply;
        Button delete;
    }

    /**
     * 主题包安装卸载的监听
     */
    private class ThemePkgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // For example, "package:com.example.theme" gives "com.example.theme" by cutting the
            // 8-character prefix.
            String packageName = intent.getDataString().substring("package:".length());

            // An installed package no longer belongs in a not-installed list; removePackage does
            // nothing if it is not listed.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // 应用程序新安装时
                removePackage(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // 应用程序卸载时
                String apkName = Utilities.getApkNameByPackage(context.getPackageManager(),
                        packageName);
                // After an uninstall, the theme is re-added only when an APK file name is found
                // for the package.
                if (apkName != null) {
                    addPackage(packageName, apkName);
                }
            }
        }
    }

    /**
     * 接收主题删除、下载完成的广播
     */
    private class ThemeCusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra may be absent; removePackage ignores null, and the download branch depends
            // on getApkNameByPackage finding a name.
            String packageName = intent.getStringExtra("packageName");

            if ("android.intent.action.delete_theme".equals(action)) {
                // 主题被删除
                removePackage(packageName);
            } else if ("android.intent.action.theme_download".equals(action)) {
                // 主题下载完成，加入列表
                String apkName = Utilities.getApkNameByPackage(context.getPackageManager(),
                        packageName);
                if (apkName != null) {
                    addPackage(packageName, apkName);
                }

            }
        }
    }

    /**
     * 加载主题列表中的预览图
     */
    private class CoverLoader implements Runnable {

        Theme theme;

        @Override
        public void run() {
            // Runs on a WorkerPool thread, so decoding and scaling stay off the UI thread and only
            // the finished bitmap is posted.
            Drawable drawable = theme.getThemeCover();
            Bitmap bitmap = Utilities.drawableScaleBitmap(drawable, ThemeNotinsListActivity.this);
            onCoverLoaded(theme, bitmap);
            theme = null;
        }
    }

    /**
     * 预览图加载完成后，回调
     *
     * @param theme  主题
     * @param bitmap 预览图
     */
    private void onCoverLoaded(final Theme theme, final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against fields nulled in onDestroy, since a cover may finish after the
                // activity is gone.
                if (mThemeGridView == null || mIconCache == null || theme == null) {
                    return;
                }

                // If the row now shows another theme, no view carries this tag and the bitmap is
                // neither shown nor cached, so the next bind loads it again.
                final View view = mThemeGridView.findViewWithTag(theme);
                if (view != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.item_theme_cover);
                    imageView.setImageBitmap(bitmap);
                    mIconCache.remove(theme);
                    mIconCache.put(theme, new SoftReference<Bitmap>(bitmap));
                }
            }
        });
    }

    /**
     * 将主题apk加入列表
     *
     * @param packageName 主题的包名
     * @param apkName     主题apk文件名
     */
    private void addPackage(String packageName, String apkName) {
        String path = "/sdcard/jalvaza_download/shangcheng/themes/";
        // Folder plus file name, e.g. "ocean.apk" becomes the full path under the themes folder.
        apkName = path + apkName;
        Theme theme = ThemeNotinsFactory.loadTheme(this, packageName, apkName);
        if (theme != null) {
            // Receivers registered with registerReceiver run on the main thread, so the list is
            // changed on the UI thread; new arrivals go to the top.
            mThemeList.add(0, theme);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 删除包名对应的主题
     *
     * @param packageName 主题的包名
     */
    private void removePackage(String packageName) {
        if (packageName != null) {
            Theme currTheme = null;
            // Only the first theme with the package is removed; a null package skips the search
            // entirely.
            for (Theme theme : mThemeList) {
                if (theme.getPackageName().equals(packageName)) {
                    currTheme = theme;
                    break;
                }

            }
            if (currTheme != null) {
                mThemeList.remove(currTheme);
                refreshList();
            }
        }
    }
}

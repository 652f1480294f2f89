/*
 * Shows the detail page for one store resource fetched from a server and keeps its action button
 * in step with install and download state. onCreate builds the views, registers one receiver for
 * package add/remove and two custom download actions, then starts a worker thread that scans
 * cached APKs, posts a detail request and parses the JSON with Gson into mResource. The thread
 * reports back through handler with arg1 set to 1 (loaded) or 2 (failed). The handler fills the
 * views, chooses the button mode from the shared static CacheHoder collections and adds screenshot
 * thumbnails. The receiver later rewrites the button when a matching package or download changes,
 * matching resource ids against the button's tag.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.store.Utile.CountLineTextView;
import com.jalvaza.store.dataCache.StoreDB;
import com.jalvaza.store.downloadutill.AsyncImageLoader;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.CallBackImpl;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.downloadutill.NotifyDownloadListener;
import com.jalvaza.store.downloadutill.SoftDownload;
import com.jalvaza.store.downloadutill.SoftDownloadListener;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

public class FigureStore extends Activity {

    /**
     * Shared by loadImage for the icon and every thumbnail.
     */
    public AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    /**
     * Line counts stored by CountLineImp when the text view reports them; type 1 fills introLine,
     * type 2 fills updateLine.
     */
    public int introLine;
    public int updateLine;
    /**
     * True while the description is expanded; flipped by the moreIntro click listener set in
     * onCreate.
     */
    public boolean moreContent;
    public LinearLayout moreIntro, updateMore;
    public boolean moreUpContent = false;
    public ImageView more, moreup;
    private RelativeLayout receiveView;
    private LinearLayout loadingView, preview;
    public StoreDB db = new StoreDB();
    private ImageView image;
    /**
     * Written by the worker thread before it sends message 1, then read on the main thread by the
     * handler and the button listeners.
     */
    private Resource mResource;
    /**
     * Raw JSON from the detail request; null means the request gave nothing and leads to message
     * 2.
     */
    private String result;
    private TextView plugName, plugSize, updateTime, vesion;
    private RatingBar star;
    private CountLineTextView description;
    /**
     * Its tag holds the shown resourceId once message 1 has been handled; every receiver branch
     * matches on that tag before touching the button.
     */
    private Button operate;
    /**
     * Registered twice in onCreate, once per filter, and unregistered once in onDestroy.
     */
    public updateBroadcast uBroadcast;
    /**
     * Error panel and its retry button, shown only after message 2.
     */
    LinearLayout new_false;
    Button new_reflash;

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views,
     * while the worker threads only post messages to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {


            // Only arg1 is used; the payload travels through the mResource field instead.
            int x = msg.arg1;

            // 1: detail loaded, 2: loading failed
            if (x == 1) {
                loadingView.setVisibility(View.GONE);
                receiveView.setVisibility(View.VISIBLE);

                loadImage(mResource.iconUrl, image);


                plugName.setText(mResource.resourceName);
                updateTime.setText(getString(R.string.update_date) + mResource.updateAt);

                // fileSize is a string in KB and parseInt throws on non-digits. "512" gives
                // "(512KB)"; "1500" gives 1500/1024f ≈ 1.4648, formatted with at most two decimals
                // as "(1.46MB)"; "2048" gives "(2MB)".
                if (Integer.parseInt(mResource.fileSize) < 1024) {
                    plugSize.setText("(" + mResource.fileSize + "KB)");
                } else {
                    float c = Integer.parseInt(mResource.fileSize) / 1024f;
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    plugSize.setText("(" + numberFormat.format(c) + "MB)");
                }

                star.setRating(mResource.star);

                // Type 1 marks this as the description, so CountLineImp hides the moreIntro toggle
                // when the text fits in six lines or fewer.
                CountLineImp countLineImp = new CountLineImp();
                description.setCountListener(countLineImp, 1);
                description.setText(mResource.description);


                // The receivers compare incoming ids with this tag, so a broadcast for another
                // resource leaves the button alone.
                operate.setTag(mResource.resourceId);

                // Branch order sets priority: installed beats downloaded, a downloaded APK with no
                // active download shows install, an active download shows a disabled button, and
                // anything else offers the download.
                if (CacheHoder.AllinstallRes.contains(mResource.packageName)) {
                    Logger.d("xu", "yianzhuan=");
                    operate.setBackgroundResource(R.drawable.store_list_button_disable);
                    operate.setText(R.string.theme_installed);
                    operate.setEnabled(false);
                } else if (CacheHoder.downloaded.containsKey(new Integer(mResource.resourceId))
                        && !CacheHoder.AllinstallRes.contains(mResource.packageName) && !CacheHoder.downloadId.containsKey(new Integer(mResource.resourceId))) {
                    // Reached when getDowndloadCache found an APK for this id, the package is not
                    // installed and no download for it is running.
                    operate.setBackgroundResource(R.drawable.store_list_button);
                    operate.setEnabled(true);
                    operate.setText(R.string.to_install);

                    operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without mounted external storage the name is joined to appCache by
                            // plain string concatenation; otherwise it becomes a child of the
                            // otherCache directory.
                            File myFile = null;
                            if (!Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                myFile = new File(CacheHoder.appCache + CacheHoder.downloaded.get(new Integer(mResource.resourceId)).resourceName + ".apk");

                            } else {
                                myFile = new File(Constant.otherCache, CacheHoder.downloaded.get(new Integer(mResource.resourceId)).resourceName + ".apk");

                            }

                            // make the apk readable for the package installer
                            String[] args1 = {"chmod", "705", myFile.getAbsolutePath()};
                            CommTool.exec(args1);
                            Intent mIntent = new Intent();
                            // NEW_TASK plus ACTION_VIEW with the APK MIME type hands the file to
                            // the system package installer.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.setAction(android.content.Intent.ACTION_VIEW);
                            mIntent.setDataAndType(Uri.fromFile(myFile), "application/vnd.android.package-archive");

                            startActivity(mIntent);

                        }
                    });

                } else if (CacheHoder.downloadId.containsKey(new Integer(mResource.resourceId))) {

                    // A download for this id is already in progress, so the button only shows
                    // status and takes no clicks.
                    operate.setBackgroundResource(R.drawable.store_list_button);
                    operate.setEnabled(false);
                    operate.setText(R.string.loading_now);

                } else {
                    operate.setEnabled(true);
                    operate.setBackgroundResource(R.drawable.store_list_button);
                    // Exact string match: a price of "0.00" shows the free label, while "0" or
                    // "0.0" would be shown as a price.
                    if (mResource.price.equals("0.00")) {
                        operate.setText(R.string.theme_free);
                    } else {
                        operate.setText("￥ " + mResource.price);
                    }


                    operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download id and resource go into the shared maps before the
                            // thread starts, so a handler run or a cancel broadcast already sees
                            // this id as downloading.
                            SoftDownloadListener nListener = new NotifyDownloadListener(FigureStore.this, mResource.resourceName,
                                    mResource.resourceId, mResource);
                            SoftDownload softDownload = new SoftDownload(nListener,
                                    mResource.downloadUrl,
                                    mResource.resourceName,
                                    mResource.resourceId, 0, true);

                            CacheHoder.downloadId.put(mResource.resourceId,
                                    softDownload);
                            CacheHoder.downloadingResource.put(
                                    mResource.resourceId, mResource);
                            // Disabling at once stops a second tap from starting a parallel
                            // download of the same id.
                            v.setEnabled(false);
                            ((Button) v).setText(R.string.loading_now);
                            new Thread(softDownload).start();
                        }
                    });

                }


                // Thumbnails are 85 by 150 density-independent units; at density 2.0 each is 170
                // by 300 pixels.
                float density = Utilities.getDensity(FigureStore.this);
                // Returning here skips only the thumbnails; the header and button are already set.
                if (mResource.smallPic == null || mResource.smallPic.length == 0)
                    return;
                for (int i = 0; i < mResource.smallPic.length; i++) {

                    // Final copy of the loop index, since the click listener cannot capture i.
                    final int y = i;
                    ImageView imageView = new ImageView(FigureStore.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (85 * density), (int) (150 * density), 1);
                    lp.leftMargin = 3;
                    lp.rightMargin = 3;
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Placeholder shown until the loader supplies the real bitmap.
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.theme_loading));
                    loadImage(mResource.smallPic[i], imageView);
                    preview.addView(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped index and the multiplePic array reach ImagePreview
                            // through static fields rather than intent extras.
                            CacheHoder.clickPreview = y;
                            Logger.d("po", "CacheHoder.clickPreview=" + CacheHoder.clickPreview);
                            ImagePreview.tempStrings = mResource.multiplePic;
                            Intent intent = new Intent(FigureStore.this, ImagePreview.class);
                            startActivity(intent);

                        }
                    });

                }


            } else if (x == 2) {
                // Failure path: swaps the spinner for the error panel and arms retry.
                loadingView.setVisibility(View.GONE);
                new_false.setVisibility(View.VISIBLE);
                // Retry runs the same scan, request and parse as onCreate and again ends in
                // message 1 or 2.
                new_reflash.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                        loadingView.setVisibility(View.VISIBLE);
                        new_false.setVisibility(View.GONE);

                        new Thread(new Runnable() {
                            public void run() {
                                getDowndloadCache(FigureStore.this);
                                Message msg = handler.obtainMessage();

                                result = PhoneClient.doPostAppStoreDetail(Constant.mType, Constant.mPhoneType);
                                Logger.d("koko", "result=" + result);
                                if (result == null) {
                                    msg.arg1 = 2;
                                    handler.sendMessage(msg);

                                } else {
                                    Gson gson = new Gson();
                                    try {
                                        // Malformed JSON throws inside fromJson, which the catch
                                        // turns into message 2.
                                        ResourceList mResourceList = gson.fromJson(result, ResourceList.class);
                                        mResource = mResourceList.resourceDetail;
                                        CacheHoder.cacheResource = mResourceList.resourceDetail;
                                        msg.arg1 = 1;
                                        handler.sendMessage(msg);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        msg.arg1 = 2;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }).start();
                    }
                });

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Toast.makeText(this, "riririririiri", Toast.LENGTH_SHORT).show();
        setContentView(R.layout.resource_preview);
        new_false = (LinearLayout) this.findViewById(R.id.new_false);
        new_reflash = (Button) this.findViewById(R.id.new_reflash);
        // Package broadcasts carry a "package:" data URI, so this filter needs that scheme to
        // match them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");

        // The download actions carry no data, and a filter with a data scheme would not match
        // them, so they get a filter of their own.
        IntentFilter DownFilter = new IntentFilter();
        DownFilter.addAction("com.jalvaza.download");
        DownFilter.addAction("com.jalvaza.download.cancel");

        uBroadcast = new updateBroadcast();
        registerReceiver(uBroadcast, intentFilter);
        registerReceiver(uBroadcast, DownFilter);

        moreIntro = (LinearLayout) this.findViewById(R.id.moreIntro);


        receiveView = (RelativeLayout) this.findViewById(R.id.receive_view);
        loadingView = (LinearLayout) this.findViewById(R.id.loading);
        image = (ImageView) this.findViewById(R.id.image);
        plugName = (TextView) this.findViewById(R.id.name);
        plugSize = (TextView) this.findViewById(R.id.size);
        updateTime = (TextView) this.findViewById(R.id.update_time);
        star = (RatingBar) this.findViewById(R.id.star);

        description = (CountLineTextView) this.findViewById(R.id.intro);
        preview = (LinearLayout) this.findViewById(R.id.show);

        operate = (Button) this.findViewById(R.id.download);
        more = (ImageView) this.findViewById(R.id.more);
        // Starts with the down arrow, as the description is collapsed at first.
        more.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.content_down));
        moreIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between the full description and the first six lines
                if (!moreContent) {
                    // 1000 lines serves as an effectively unlimited expansion; collapsing returns
                    // to six, the same limit CountLineImp uses.
                    description.setMaxLines(1000);
                    more.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_up));
                    moreContent = true;
                } else {
                    description.setMaxLines(6);
                    more.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_down));
                    moreContent = false;
                }
            }
        });

        // Stays hidden until message 1 arrives.
        receiveView.setVisibility(View.GONE);

        // Network and database work run off the main thread; results return only through handler.
        new Thread(new Runnable() {
            public void run() {
                // The cache scan runs before the request, so the downloaded map is filled by the
                // time the handler picks the button mode.
                getDowndloadCache(FigureStore.this);
                Message msg = handler.obtainMessage();

                result = PhoneClient.doPostAppStoreDetail(Constant.mType, Constant.mPhoneType);
                Logger.d("koko", "result=" + result);
                if (result == null) {
                    msg.arg1 = 2;
                    handler.sendMessage(msg);

                } else {
                    Gson gson = new Gson();
                    try {
                        ResourceList mResourceList = gson.fromJson(result, ResourceList.class);
                        mResource = mResourceList.resourceDetail;
                        CacheHoder.cacheResource = mResourceList.resourceDetail;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();

    }

    /**
     * Rebuilds CacheHoder.downloaded from APK files in otherCache. Each file name has its last
     * extension stripped and is looked up in StoreDB; every matching resource is stored under its
     * id. With no mounted external storage, f stays null and nothing is added. For example,
     * "Clock.apk" looks up "Clock"; "a.apk.bak" also passes the filter and looks up "a.apk".
     */
    public void getDowndloadCache(Context context) {

        File[] f = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Logger.d("xixixi", "8998");

        } else {
            File file = new File(Constant.otherCache);
            f = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    // indexOf(".apk") > 0 needs the text after the first character, so a file
                    // named just ".apk" is skipped.
                    return pathname.getName().indexOf(".apk") > 0;
                }
            });
        }
        if (f == null || f.length == 0)
            return;
        int len = f.length;
        for (int i = 0; i < len; i++) {
            int end = f[i].getName().lastIndexOf(".");
            String name = f[i].getName().substring(0, end);
            // One name can match several rows; all are stored, and a repeated id overwrites the
            // earlier entry.
            List<Resource> listTemp = db.getDownloadResources(context, name);
            Logger.d("xu", "listTemp=" + listTemp.toString());
            if (listTemp == null || listTemp.size() == 0)
                continue;

            for (int j = 0; j < listTemp.size(); j++) {
                CacheHoder.downloaded.put(
                        new Integer(listTemp.get(j).resourceId), listTemp.get(j));
            }
        }


    }

    @Override
    //当activity退出时，执行该方法
    protected void onDestroy() {
        // Clears the static map so stale entries are not kept; the next detail screen rebuilds it
        // through getDowndloadCache.
        CacheHoder.downloaded.clear();
        super.onDestroy();
        unregisterReceiver(uBroadcast);
    }

    @Override

    protected void onStart() {
        super.onStart();
    }


    /**
     * Sets the bitmap at once when the loader returns one; when it returns null, the view keeps
     * its current drawable and only the CallBackImpl holding this view can set a later image.
     */
    public void loadImage(String Url, ImageView imageView) {
        CallBackImpl callBackImpl = new CallBackImpl(imageView, this);
        Bitmap cacheImage = asyncImageLoader.loadDrawable(Url, callBackImpl,
                0, 1);
        if (cacheImage != null) {
            imageView.setImageBitmap(cacheImage);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so a folder "/x/cache" does not accept "/x/cache2/a.apk". Returns false for a null folder or
     * when either path cannot be resolved.
     */
    private static boolean isInsideFolder(File file, File folder) {
        if (folder == null) {
            return false;
        }
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Receives line counts from CountLineTextView once the text is laid out and hides the toggle
     * for short text.
     */
    class CountLineImp implements CountLineTextView.CountListener {
        @Override
        public void onCount(TextView text, int type) {

            if (type == 1) {
                introLine = text.getLineCount();
                Logger.d("gygy", "introLine=" + introLine);
                if (introLine <= 6) {
                    moreIntro.setVisibility(View.GONE);
                }
            } else if (type == 2) {
                updateLine = text.getLineCount();
                Logger.d("gygy", "updateLine=" + updateLine);
                if (updateLine <= 6) {
                    updateMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the button in step with system package changes and the custom download broadcasts;
     * each branch acts only when a resource id matches the button's tag.
     */
    class updateBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Logger.d("bii", "ii");
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

                // strip the "package:" prefix of the data string
                String packageName = intent.getDataString().substring(8);
                // Recording the package makes a later handler run show this resource as installed.
                CacheHoder.AllinstallRes.add(packageName);
                StoreDB db = new StoreDB();
                Logger.d("bii", "packageName=" + packageName);
                // Maps the package name back to store resources; only the one whose id equals the
                // tag changes the button.
                final List<Resource> list = db.getInstallResources(context, packageName);
                if (list == null || list.size() == 0)
                    return;
                for (int i = 0; i < list.size(); i++) {
                    // The tag is null until message 1 has been handled, so the check skips
                    // broadcasts that arrive while the page is still loading.
                    if (operate.getTag() != null && (Integer) operate.getTag() == list.get(i).resourceId) {
                        operate.setBackgroundResource(R.drawable.store_list_button_disable);
                        operate.setText(R.string.theme_installed);
                        operate.setEnabled(false);
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Removal takes the package out of the installed set and, for the shown resource,
                // restores the install action.
                String packageName = intent.getDataString().substring(8);
                if (CacheHoder.AllinstallRes.contains(packageName)) {
                    CacheHoder.AllinstallRes.remove(packageName);
                }
                StoreDB db = new StoreDB();
                Logger.d("bii", "packageName=" + packageName);
                final List<Resource> list = db.getInstallResources(context, packageName);
                if (list == null || list.size() == 0)
                    return;
                for (int i = 0; i < list.size(); i++) {
                    // Final copy so the listener can fetch the matching resource's name when
                    // clicked.
                    final int j = i;
                    if (operate.getTag() != null && (Integer) operate.getTag() == list.get(i).resourceId) {
                        operate.setBackgroundResource(R.drawable.store_list_button);
                        operate.setText(R.string.to_install);
                        operate.setEnabled(true);
                        operate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File myFile = null;
                                if (!Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    myFile = new File(CacheHoder.appCache + list.get(j).resourceName + ".apk");

                                } else {
                                    myFile = new File(Constant.otherCache, list.get(j).resourceName + ".apk");

                                }

                                String[] args1 = {"chmod", "705", myFile.getAbsolutePath()};
                                CommTool.exec(args1);
                                Intent mIntent = new Intent();
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mIntent.setAction(android.content.Intent.ACTION_VIEW);
                                mIntent.setDataAndType(Uri.fromFile(myFile), "application/vnd.android.package-archive");

                                // Uses the receiver's context; the NEW_TASK flag lets the
                                // installer start from it.
                                context.startActivity(mIntent);

                            }
                        });
                    }
                }
            } else if (intent.getAction().equals("com.jalvaza.download")) {

                // Missing extras give id 0 and a null name.
                final int resourceId = intent.getIntExtra("resourceId", 0);
                final String resourceName = intent.getStringExtra("resourceName");

                // With a null tag the cast and unboxing throw, and the catch absorbs it, so early
                // broadcasts change nothing.
                try {
                    if ((Integer) operate.getTag() == resourceId) {
                        operate.setBackgroundResource(R.drawable.store_list_button);
                        operate.setEnabled(true);
                        operate.setText(R.string.to_install);
                        operate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File myFile = null;
                                File folder = null;
                                if (!Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    myFile = new File(CacheHoder.appCache + resourceName + ".apk");
                                    // The folder is the parent directory a bare ".apk" file would
                                    // have, that is, the directory the APK is expected to sit in.
                                    // A resourceName such as "../x" resolves outside it, so the
                                    // click returns without running chmod or the installer.
                                    folder = new File(CacheHoder.appCache + ".apk").getAbsoluteFile().getParentFile();

                                } else {
                                    myFile = new File(Constant.otherCache, resourceName + ".apk");
                                    folder = new File(Constant.otherCache, ".apk").getAbsoluteFile().getParentFile();

                                }
                                if (!isInsideFolder(myFile, folder)) {
                                    return;
                                }

                                String[] args1 = {"chmod", "705", myFile.getAbsolutePath()};
                                CommTool.exec(args1);
                                Intent mIntent = new Intent();
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mIntent.setAction(android.content.Intent.ACTION_VIEW);
                                mIntent.setDataAndType(Uri.fromFile(myFile), "application/vnd.android.package-archive");
                                context.startActivity(mIntent);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.jalvaza.download.cancel")) {

                // Cancel restores the priced or free download button using the resource stored in
                // downloadingResource when the download started.
                final int cancelId = intent.getIntExtra("resourceId", 0);

                // The tag null check runs before unboxing, so this branch needs no try block for
                // that case.
                if (CacheHoder.downloadingResource.containsKey(cancelId)
                        && operate.getTag() != null && (Integer) operate.getTag() == cancelId) {
                    final Resource resource = CacheHoder.downloadingResource
                            .get(cancelId);

                    try {
                        operate.setBackgroundResource(R.drawable.store_list_button);
                        operate.setEnabled(true);
                        if (resource.price.equals("0.00")) {
                            operate.setText(R.string.theme_free);
                        } else {
                            operate.setText("￥ " + resource.price);
                        }


                        operate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same start sequence as the handler's download button, but built
                                // from the stored resource and the receiver's context.
                                SoftDownloadListener nListener = new NotifyDownloadListener(context, resource.resourceName,
                                        resource.resourceId, resource);
                                SoftDownload softDownload = new SoftDownload(nListener,
                                        resource.downloadUrl,
                                        resource.resourceName,
                                        resource.resourceId, 0, true);

                                CacheHoder.downloadId.put(resource.resourceId,
                                        softDownload);
                                CacheHoder.downloadingResource.put(
                                        resource.resourceId, resource);
                                v.setEnabled(false);
                                ((Button) v).setText(R.string.loading_now);
                                new Thread(softDownload).start();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

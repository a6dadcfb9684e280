/*
 * Feeds recommended apps into list rows that show an icon, a name and a size in megabytes. Icons
 * are fetched through ImageLoaderManager and kept in bitmapCache by URL, so a later bind of the
 * same app shows the icon at once. Tapping a row first reports the click. If the package has a
 * launcher activity, the user is offered the choice to open it. Otherwise an APK already on disk
 * of about the right size is installed. Failing that, a download dialog is shown when
 * CmccWifiUtils.isLoginRequired returns true, and installLocalApk runs when it returns false.
 * Downloads receive refreshHandler, and a message with what 1 posted to it redraws every row.
 */
package com.chinamobile.cmccwifi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.ApkFileUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ImageLoaderManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RecommendAppDownloader;
import com.chinamobile.cmccwifi.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAppAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RecommendAppInfoModule> apps;
    /**
     * Icons keyed by their URL. Only the image loader callback fills it, and both row binding and
     * the download dialog read it. Nothing in this class ever removes an entry, so it grows with
     * each distinct icon URL.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private CMCCManager cmccManager;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * notifyDataSetChanged runs there whoever posts the message. Only what 1 has an effect.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private PackageManager packageManager;

    /**
     * context must be an Activity because it is cast for the icon size lookup, and a plain Context
     * throws ClassCastException. The apps list is kept by reference.
     */
    public ActivityAppAdapter(Context context, List<RecommendAppInfoModule> apps, CMCCManager cmccManager) {
        this.apps = apps;
        this.context = context;
        this.cmccManager = cmccManager;
        new HashMap<String, Bitmap>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int iconSize = CmccWifiUtils.getIconSizePx((Activity) context);
        packageManager = this.context.getPackageManager();
    }

    /**
     * Only swaps the backing list. Callers must call notifyDataSetChanged themselves before the
     * rows change.
     */
    public void setApps(List<RecommendAppInfoModule> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // apps must be non-null, or this and getView throw.
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Reuse the recycled row when the list offers one. In that case every field below is
        // overwritten except an icon that is still loading.
        if (convertView == null) {
            view = inflater.inflate(R.layout.recommend_app_item_new, null);
        } else {
            view = convertView;
        }
        final RecommendAppInfoModule app = apps.get(position);
        final ImageView appIcon = (ImageView) view.findViewById(R.id.activities_app_icon);
        TextView appName = (TextView) view.findViewById(R.id.activities_app_name);
        TextView appTraffic = (TextView) view.findViewById(R.id.activities_app_traffic);
        final String appIconUrl = app.getAppIconUrl();
        // The tag records which URL this row wants. A load that finishes after the row has been
        // recycled for another app can compare against it and leave the newer icon alone.
        appIcon.setTag(appIconUrl);
        if (appIconUrl != null && appIconUrl.length() > 0) {
            if (bitmapCache.get(appIconUrl) != null) {
                appIcon.setImageBitmap(bitmapCache.get(appIconUrl));
            } else {
                // Clear any icon left from the recycled row's previous app while this one loads.
                appIcon.setImageDrawable(null);
                if (!TextUtils.isEmpty(appIconUrl)) {
                    ImageLoaderManager.getInstance(context).loadImage(appIconUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can answer at once with a null bitmap when the
                            // image is not yet cached. That call is skipped here, and the later
                            // call carries the real bitmap.
                            if (response.getBitmap() != null) {
                                // Only draw if the row still wants this URL. The bitmap is cached
                                // either way, so the next bind of that app hits the cache.
                                if (appIconUrl.equals(appIcon.getTag())) {
                                    appIcon.setImageBitmap(response.getBitmap());
                                }
                                bitmapCache.put(appIconUrl, response.getBitmap());
                            }
                        }
                    });
                }
            }
        }
        appName.setText(app.getAppName());
        // The size string is shown as given with M appended, so "12.5" displays as 12.5M. The same
        // string is parsed as a number on tap.
        appTraffic.setText(app.getAppFileSize() + "M");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported with the app name, a fixed code and the current account
                // name before any branch is chosen.
                String accountName = AccountProvider.getInstance(CMCCApplication.sharedApp).getAccountOfType(5).getName();
                CmccWifiUtils.reportEvent(context, "click_recommendApp", new String[]{app.getAppName(), "CP2000000005", accountName});
                // Whether the app counts as installed is decided by whether its package exposes a
                // launcher activity, checked at tap time.
                Boolean hasLauncherActivity = CmccWifiUtils.hasLauncherActivity(packageManager, app.getPackageName());
                if (hasLauncherActivity) {
                    // 已安装
                    CmccWifiUtils.showRewriteDialog(context,
                                                    context.getString(R.string.tips),
                                                    "您已安装该应用，是否打开?",
                                                    true,
                                                    context.getString(R.string.yes),
                                                    context.getString(R.string.no),
                                                    new RetryListener() {
                                                        @Override
                                                        public void onRetry() {
                                                            // Opening tries getLaunchIntent first. Any
                                                            // exception, including a null intent reaching
                                                            // setFlags, falls through to getMainLaunchIntent,
                                                            // and if that also fails a toast is shown.
                                                            try {
                                                                LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法一打开");
                                                                Intent intent = CmccWifiUtils.getLaunchIntent(packageManager, app.getPackageName());
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                            } catch (Exception e) {
                                                                try {
                                                                    LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法二打开");
                                                                    Intent intent = CmccWifiUtils.getMainLaunchIntent(packageManager, app.getPackageName());
                                                                    assert intent != null;
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    context.startActivity(intent);
                                                                } catch (Exception e2) {
                                                                    ToastUtil.showLongTip(context, "打开应用失败");
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onGiveUp() {
                                                        }
                                                    }).show();
                } else {
                    //未安装：先检查本地安装包
                    String appDownloadUrl = app.getAppDownloadUrl();
                    // The declared size is converted from megabytes to bytes: "5" gives 5 * 1024 *
                    // 1024 = 5242880. A size that is not numeric, or a null download URL on the
                    // next line, makes this handler throw.
                    double dDouble = Double.parseDouble(app.getAppFileSize()) * 1024 * 1024;
                    int apkSize = (int) dDouble;//apk大小
                    // The file name is the last path segment of the download URL, so
                    // ".../files/app.apk" gives "app.apk". A URL with no slash uses the whole
                    // string.
                    String fileName = appDownloadUrl.substring(appDownloadUrl.lastIndexOf("/") + 1);
                    String filePath = ApkFileUtil.getApkPath(context, fileName);
                    if (ApkFileUtil.isFileExists(filePath)) {
                        CmccWifiUtils.logMessage(": 本地apk文件已经存在" + filePath);
                        File apkFile = new File(filePath);
                        //校验文件大小是否正确（允许 0.2M 的误差）
                        if (apkFile.length() < apkSize - 209715.2 || apkFile.length() > apkSize + 209715.2) {
                            // After deleting a bad file nothing else runs, so the user must tap
                            // again to reach the download branch.
                            CmccWifiUtils.logMessage(": 本地apk文件大小不正确" + filePath);
                            //删除本地安装包
                            ApkFileUtil.deleteFile(filePath);
                        } else {
                            //正常
                            CmccWifiUtils.logMessage(": 安全本地apk文件" + filePath);
                            // The APK already on disk is handed to the downloader's installer as a
                            // file Uri, and no download is started.
                            RecommendAppDownloader.getInstance(context).installApk(Uri.fromFile(apkFile));
                            return;
                        }
                    } else if (CmccWifiUtils.isLoginRequired(context, cmccManager, false)) {
                        CmccWifiUtils.showRewriteDialog(context,
                                                        context.getString(R.string.tips),
                                                        "亲，确定下载" + app.getAppName() + "应用吗？",
                                                        true,
                                                        context.getString(R.string.ok),
                                                        context.getString(R.string.cancel),
                                                        new RetryListener() {
                                                            @Override
                                                            public void onRetry() {
                                                                // The cached icon may be null if it never loaded. It
                                                                // is passed with refreshHandler so the list can be
                                                                // redrawn through message 1.
                                                                Bitmap bitmap = bitmapCache.get(app.getAppIconUrl());
                                                                (RecommendAppDownloader.getInstance(context)).download(app,
                                                                                                                       bitmap,
                                                                                                                       refreshHandler);
                                                            }

                                                            @Override
                                                            public void onGiveUp() {
                                                            }
                                                        }).show();
                    } else {
                        //未登录，本地安装
                        installLocalApk(app);
                    }
                }
            }
        });
        return view;
    }

    //安装本地的apk
    private void installLocalApk(RecommendAppInfoModule app) {
        // installLocalApk repeats the path derivation from the click handler, but its size check
        // is one-sided. Any file of at least the declared size is installed, so 5 MB needs 5242880
        // bytes or more, while a shorter file is deleted and nothing is installed.
        String appDownloadUrl = app.getAppDownloadUrl();
        double dDouble = Double.parseDouble(app.getAppFileSize()) * 1024 * 1024;
        String fileName = appDownloadUrl.substring(appDownloadUrl.lastIndexOf("/") + 1);
        String filePath = ApkFileUtil.getApkPath(context, fileName);
        if (ApkFileUtil.isFileExists(filePath)) {
            CmccWifiUtils.logMessage("活动应用下载: 本地apk文件已经存在" + filePath);
            File apkFile = new File(filePath);
            //校验文件大小是否正确
            if (apkFile.length() < dDouble) {
                CmccWifiUtils.logMessage("活动应用下载: 本地apk文件大小不正确" + filePath);
                //删除本地安装包
                ApkFileUtil.deleteFile(filePath);
            } else {
                //正常
                CmccWifiUtils.logMessage("活动应用下载: 安装本地apk文件" + filePath);
                // A file at least as long as declared is installed directly from disk.
                RecommendAppDownloader.getInstance(context).installApk(Uri.fromFile(apkFile));
            }
        } else {
            //无网，弹出无网络提示
            ToastUtil.showShortTip(context, context.getString(R.string.score_no_internet));
        }
    }
}

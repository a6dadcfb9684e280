/*
 * Lists recommended apps with an icon, a name and a summary. Each icon URL missing from
 * bitmapCache starts an ImageDownloadTask on a new thread, and the task reports back through
 * onLoadSuccess. That callback caches the bitmap and posts to refreshHandler, so the next bind of
 * the row picks the icon up. Tapping a row launches the app when the module says it is installed,
 * and otherwise opens the download URL in a web view.
 */
package com.chinamobile.cmccwifi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RecommendAppListAdapter extends BaseAdapter implements ImageDownloadTask.ImageDownloadCallback {
    private List<RecommendAppInfoModule> apps;
    private LayoutInflater inflater;
    private Context context;
    private int iconSize;

    private Map<String, Bitmap> bitmapCache;
    private HttpDownloadHandler downloader = new HttpDownloadHandler();
    /**
     * Built with the no-argument constructor, so what 1 runs notifyDataSetChanged on the thread
     * that created the adapter, whichever thread calls onLoadSuccess.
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
    private int loadProgress = 0;
    /**
     * Each what 1 message adds 10 to loadProgress and reschedules itself one second later.
     * Starting from 0, ten messages bring it to 100, and the eleventh resets it to 0 and cancels
     * notification 13 through NotificationHelper.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (loadProgress >= 100) {
                    loadProgress = 0;
                    NotificationHelper.cancelNotification(context, 13);
                } else {
                    loadProgress += 10;
                    progressHandler.sendEmptyMessageDelayed(1,
                            1000);
                }

            }
        }
    };
    private PackageManager packageManager;

    @SuppressWarnings("unchecked")
    public RecommendAppListAdapter(Context context, List<RecommendAppInfoModule> apps) {
        this.apps = apps;
        this.context = context;
        new HashMap<String, Bitmap>();
        bitmapCache = new HashMap<String, Bitmap>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // context must be an Activity for this cast. The resulting pixel size is applied to every
        // row's icon.
        iconSize = CmccWifiUtils.getIconSizePx((Activity) context);
        packageManager = this.context.getPackageManager();

    }

    public void setApps(List<RecommendAppInfoModule> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Bitmap bitmapIcon = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.recommend_app_list_item, null);
        } else {
            view = convertView;
        }

        final RecommendAppInfoModule app = apps.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView appName = (TextView) view.findViewById(R.id.app_name);
        TextView appSummary = (TextView) view.findViewById(R.id.app_summary);

        String appIconUrl = app.getAppIconUrl();
        if (appIconUrl != null && appIconUrl.length() > 0) {
            // Cached entries are checked with containsKey. Until a download reports back, each
            // bind of that URL starts another task thread.
            if (bitmapCache.containsKey(appIconUrl)) {
                bitmapIcon = bitmapCache.get(appIconUrl);
            } else {
                ImageDownloadTask downloadTask = new ImageDownloadTask(appIconUrl, this);
                new Thread(downloadTask).start();
            }
        }
        // Fixing the icon at iconSize square keeps rows the same height whether or not the bitmap
        // has arrived.
        icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        if (bitmapIcon != null) {
            icon.setImageBitmap(bitmapIcon);

        }
        appName.setText(app.getAppName());
        appSummary.setText(app.getAppSummary());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isApkInstalled is read from the module, not queried from the system at tap time.
                if (app.isApkInstalled()) {
                    try {
                        LogUtil2.logInfo("RecommendAppListAdapter", "调用了方法一打开");
                        // Opening tries getLaunchIntent first. Any exception, including a null
                        // intent, falls back to getMainLaunchIntent, and a second failure shows a
                        // toast.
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
                } else {
                    CmccWifiUtils.openWebviewActivity(context, app.getAppDownloadUrl());
                }
            }
        });
        // The padding values are raw pixels, not density-scaled.
        view.setPadding(20, 20, 15, 15);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadSuccess(String url, Bitmap bitmap) {
        // Only the first bitmap for a URL is kept and triggers a redraw. Duplicate results from
        // repeated tasks are dropped.
        if (!bitmapCache.containsKey(url)) {
            bitmapCache.put(url, bitmap);
            refreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A failed load caches nothing, so the next bind of that row starts a fresh download.
     */
    @Override
    public void onLoadFailed(String url) {

    }

}
